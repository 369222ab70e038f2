// Stand-in for com.frosquivel.magicalcamera.Functionallities.ActionPicture: takes a picture with
// the platform's camera (ACTION_IMAGE_CAPTURE) and reads back the picture it returns.
package com.frosquivel.magicalcamera.Functionallities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.frosquivel.magicalcamera.Objects.ActionPictureObject;
import com.frosquivel.magicalcamera.Utilities.PictureUtils;

import java.io.File;

public class ActionPicture {

    /** The request code of the picture this class asks for. */
    private static final int REQUEST_CODE = 1;

    private final Activity activity;
    private final URIPaths uriPaths;
    private final ActionPictureObject actionPictureObject = new ActionPictureObject();

    public ActionPicture(Activity activity, URIPaths uriPaths) {
        this.activity = activity;
        this.uriPaths = uriPaths;
    }

    public ActionPictureObject getActionPictureObject() {
        return actionPictureObject;
    }

    /** Opens the camera; the picture comes back through resultPhoto. The camera has no header to show. */
    public void selectedPicture(String headerPopUpName) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }

    /**
     * Keeps the returned picture, resized, as the photo: the camera's "data" extra bitmap or, when it
     * has none, the file at the real path. Other results change nothing.
     */
    public void resultPhoto(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap picture = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        String realPath = uriPaths.getUriPathsObject().getRealPath();
        if (picture == null && realPath != null && new File(realPath).isFile()) {
            picture = BitmapFactory.decodeFile(realPath);
        }
        if (picture != null) {
            actionPictureObject.setMyPhoto(PictureUtils.resizePhoto(picture, actionPictureObject.getResizePhoto(), true));
        }
    }
}
