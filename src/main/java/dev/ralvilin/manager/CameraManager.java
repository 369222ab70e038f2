/*
 * Drives photo capture and gallery selection for an activity on top of the MagicalCamera library,
 * then saves or compresses the result. A capture asks for CAMERA through MagicalPermissions,
 * points the library's path object at one fixed temp JPEG, and starts the system camera with a
 * FileProvider URI for that file. The host must forward onActivityResult to resultTakePhoto and
 * permission results to resultPermissionRequest; only after that does getPhotoAsBitmap hold the
 * decoded, resized picture. The shared magicalCameraObject carries the temp path, the resize
 * value, the current photo and the prepared fragment intent between these calls.
 */
package dev.ralvilin.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.frosquivel.magicalcamera.MagicalPermissions;
import com.frosquivel.magicalcamera.Objects.MagicalCameraObject;
import com.frosquivel.magicalcamera.Utilities.PictureUtils;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.FilesUtils;

import id.zelory.compressor.Compressor;

import java.io.File;

public class CameraManager {

    /**
     * Handed to the library as the resize value by the one-argument constructor.
     */
    public static final int DEFAULT_RESIZE_PHOTO_PIXELS_PERCENTAGE = 30;
    private Activity activity;

    private MagicalCameraObject magicalCameraObject;
    private MagicalPermissions magicalPermissions;

    public CameraManager(Activity activity) {
        this(activity, DEFAULT_RESIZE_PHOTO_PIXELS_PERCENTAGE);
    }

    public CameraManager(Activity activity, int resizePhotoPixels) {
        this.activity = activity;
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Zero or negative sizes fall back to 4000, so new CameraManager(a, 0) and new
        // CameraManager(a, -5) both hand 4000 to the library, while the one-argument form hands
        // 30.
        if (resizePhotoPixels <= 0)
            resizePhotoPixels = 4000;
        this.magicalCameraObject = new MagicalCameraObject(activity, resizePhotoPixels);
        this.magicalPermissions = new MagicalPermissions(activity, permissions);
    }

    private String getOutputMediaFilePath() {
        //Create the directories and the temp file path for saving our photo.
        File directory = new File(AppConstant.DIR_APP_ROOT);
        // The root is created before the tmp folder. The results of mkdirs are not checked, so a
        // failure only shows up when the camera or the decoder touches the file.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File storageDirectory = new File(AppConstant.DIR_APP_TMP);
        if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
        // Every capture uses this same name, so each new photo overwrites the previous temp.jpeg
        // instead of adding files.
        String path = storageDirectory.getPath() + File.separator + "temp.jpeg";
        return new File(path).getAbsolutePath();
    }

    /**
     * Stores the temp path in the library's path object, where capture and onTakePhotoResult read
     * it back later, then asks the library for image information on it. Every caller ignores the
     * boolean.
     */
    private boolean initImageInformation() {
        this.magicalCameraObject.getUriPaths().getUriPathsObject().setRealPath(getOutputMediaFilePath());
        return this.magicalCameraObject.getPrivateInformation().getImageInformation(this.magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());
    }

    public void takePhoto() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initImageInformation();
                capturePhoto();
            }
        };
        // The capture work is handed as a runnable to askPermissions for CAMERA. capturePhoto then
        // starts the camera with request code 0, so its result takes the decoding branch of
        // resultTakePhoto.
        magicalPermissions.askPermissions(runnable, Manifest.permission.CAMERA);
    }

    /**
     * Same flow as takePhoto() but the caller picks the request code. Avoid 1, since
     * resultTakePhoto routes code 1 to the library's picture selection instead of decoding the
     * temp file.
     */
    public void takePhoto(final int requestCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initImageInformation();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());
                Uri outputUri = FileProvider.getUriForFile(activity, "dev.ralvilin.provider", file);
                if (outputUri != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    // If no app can handle ACTION_IMAGE_CAPTURE, nothing is launched and no result
                    // ever arrives.
                    if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(cameraIntent, requestCode);
                    }
                }
            }
        };
        magicalPermissions.askPermissions(runnable, Manifest.permission.CAMERA);
    }

    public void takePhotoInFragment(final Fragment fragment, final int requestCode) {
        // Unlike the activity variants, the temp path and intent are prepared before permission is
        // asked. The permission request is skipped entirely when no URI or camera app is found.
        initImageInformation();
        if (captureFragmentPhoto()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Launching from the fragment sends the result to the fragment's
                    // onActivityResult, which still has to call resultTakePhoto.
                    fragment.startActivityForResult(magicalCameraObject.getActionPicture().getActionPictureObject().getIntentFragment(), requestCode);
                }
            };
            magicalPermissions.askPermissions(runnable, Manifest.permission.CAMERA);
        }
    }

    public void selectPhoto(final String headerPopUpName) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                magicalCameraObject.getActionPicture().selectedPicture(headerPopUpName);
            }
        };
        // Gallery selection needs READ_EXTERNAL_STORAGE rather than CAMERA, and its result is the
        // request code 1 case in resultTakePhoto.
        magicalPermissions.askPermissions(runnable, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * @return Bitmap Can be null if user did not take or select photo.<p>
     * WARNING: Size of this bitmap is determined by the resizePhotoPixels set while instantiating
     * this manager.
     */
    public Bitmap getPhotoAsBitmap() {
        return this.magicalCameraObject.getActionPicture().getActionPictureObject().getMyPhoto();
    }

    public void showPhotoToImageView(ImageView imageView) {
        // Does nothing when either the view or the photo is null, so the view keeps its current
        // image.
        if (imageView != null && getPhotoAsBitmap() != null) {
            imageView.setImageBitmap(getPhotoAsBitmap());
        }
    }

    /**
     * Stores percentage as the resize value that onTakePhotoResult applies to the next camera
     * result, then returns whatever photo the library already holds.
     */
    public Bitmap resizePhoto(int percentage) {
        this.magicalCameraObject.getActionPicture().getActionPictureObject().setResizePhoto(percentage);
        return this.magicalCameraObject.getActionPicture().getActionPictureObject().getMyPhoto();
    }

    public String savePhoto(String photoName, String directory, Bitmap.CompressFormat compressFormat) {
        String photoPath = null;
        Bitmap bitmap = getPhotoAsBitmap();
        // Returns null when there is no photo; otherwise the path is whatever the library's
        // writePhotoFile returns.
        if (BeanUtils.isNotEmpty(bitmap)) {
            photoPath = this.magicalCameraObject.getSaveEasyPhoto()
                    .writePhotoFile(bitmap, photoName, directory, compressFormat, false, activity);
        }
        return photoPath;
    }

    public String savePhoto(Bitmap bitmap, String photoName, String directory, Bitmap.CompressFormat compressFormat) {
        String photoPath = null;
        if (BeanUtils.isNotEmpty(bitmap)) {
            photoPath = this.magicalCameraObject.getSaveEasyPhoto()
                    .writePhotoFile(bitmap, photoName, directory, compressFormat, false, activity);
        }
        return photoPath;
    }

    /**
     * Writes the photo twice: first uncompressed through savePhoto, then as a Compressor copy in
     * the same directory bounded by maxWidth, maxHeight and quality. If the first file is a.jpeg,
     * the returned path ends in compressed_a.jpeg and a.jpeg stays on disk. Returns null when
     * there is no photo or the first save gives no path, and compressor failures propagate as
     * exceptions.
     */
    public String savePhotoWithCompress(String photoName, String directory, Bitmap.CompressFormat compressFormat, int quality, int maxWidth, int maxHeight) throws Exception {
        String imagePath = null;
        Bitmap bitmap = getPhotoAsBitmap();
        if (BeanUtils.isNotEmpty(bitmap)) {
            String temPath = savePhoto(bitmap, photoName, directory, compressFormat);
            if (!TextUtils.isEmpty(temPath)) {
                File srcImgFile = FilesUtils.getFile(temPath);
                File targetImgFile = new Compressor(activity)
                        .setMaxWidth(maxWidth)
                        .setMaxHeight(maxHeight)
                        .setQuality(quality)
                        .setCompressFormat(compressFormat)
                        .setDestinationDirectoryPath(directory)
                        .compressToFile(srcImgFile, "compressed_" + srcImgFile.getName());
                imagePath = targetImgFile.getAbsolutePath();
            }
        }
        return imagePath;
    }

    public void resultTakePhoto(int requestCode, int resultCode, Intent data) {
        // request code 1 is the library's picture selection, anything else is a camera capture
        if (requestCode == 1) {
            this.magicalCameraObject.getActionPicture().resultPhoto(requestCode, resultCode, data);
        } else {
            // A cancelled or failed capture leaves the previously held photo untouched.
            if (resultCode == Activity.RESULT_OK) {
                this.magicalCameraObject.getActionPicture().getActionPictureObject().setMyPhoto(onTakePhotoResult());
            }
        }
    }

    public void resultPermissionRequest(int requestCode, String[] permissions, int[] grantResults) {
        // The library only learns of grants or denials through this call, so the host's
        // onRequestPermissionsResult must forward here.
        magicalPermissions.permissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true whenever a content URI was built, even if no camera app was found and nothing
     * started.
     */
    private boolean capturePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(this.magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());
        Uri outputUri = FileProvider.getUriForFile(activity, "dev.ralvilin.provider", file);
        if (outputUri != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(cameraIntent, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike capturePhoto, this succeeds only if a camera app resolves. It stores the intent in
     * the library object for takePhotoInFragment to launch later.
     */
    private boolean captureFragmentPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(this.magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath());
        Uri outputUri = FileProvider.getUriForFile(activity, "dev.ralvilin.provider", file);
        if (outputUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                this.magicalCameraObject.getActionPicture().getActionPictureObject().setIntentFragment(intent);
                return true;
            }
        }
        return false;
    }

    private Bitmap onTakePhotoResult() {
        // Reads the same temp path the capture intent wrote to. The full-size file is decoded and
        // then passed to PictureUtils.resizePhoto with the stored resize value, for example 30
        // from the default constructor.
        Uri outputFileUri = Uri.fromFile(new File(this.magicalCameraObject.getUriPaths().getUriPathsObject().getRealPath()));
        if (outputFileUri != null) {
            Bitmap photo = BitmapFactory.decodeFile(outputFileUri.getPath());
            // decodeFile returns null when the file is missing or unreadable, and that ends in a
            // null photo.
            if (photo != null) {
                return PictureUtils.resizePhoto(photo,
                        this.magicalCameraObject.getActionPicture().getActionPictureObject().getResizePhoto(), true);
            }
        }
        return null;
    }
}
