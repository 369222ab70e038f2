/*
 * Static helpers for signature bitmaps: wrapping one as a base64 PNG in an HTML img tag, reading
 * the screen height, turning dp into pixels, judging from compressed size whether a pad holds a
 * drawing, and writing a bitmap to a file. saveSignatureToFile writes and closes the file,
 * announces it to the media scanner, stamps an EXIF date for JPEG, then reports the final path to
 * the listener.
 */
package dev.ralvilin.plugin.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SignatureUtils {

    /**
     * The getSignatureForHtml overloads replace the {P_WIDTH} and {P_HEIGHT} placeholders, then
     * append the base64 data and the closing tag.
     */
    public static final String HTML_SIGNATURE_IMAGE_TAG_OPEN = "<img style='width:{P_WIDTH}px;height:{P_HEIGHT}px;' src='data:image/png;base64,";

    public static final String HTML_SIGNATURE_IMAGE_TAG_CLOSE = "' />";

    /**
     * Fixed-size overload: Double.toString(110) yields "110.0", so the style reads
     * width:110.0px;height:35.0px. A null bitmap returns null.
     */
    public static String getSignatureForHtml(Bitmap bitmap) {
        String htmlContent = null;
        if (bitmap == null) {
            return htmlContent;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        // Base64.DEFAULT inserts line breaks into the output, so the data URI text spans several
        // lines.
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        // width : 110px , height : 35 px
        htmlContent = HTML_SIGNATURE_IMAGE_TAG_OPEN.replace("{P_WIDTH}", Double.toString(110)).replace("{P_HEIGHT}", Double.toString(35));
        htmlContent = htmlContent + encodedImage + HTML_SIGNATURE_IMAGE_TAG_CLOSE;

        return htmlContent;
    }

    /**
     * For example, a width of 150 and a height of 50.5 give "width:150.0px;height:50.5px".
     */
    public static String getSignatureForHtml(Bitmap bitmap, double width, double height) {
        String htmlContent = null;
        if (bitmap == null) {
            return htmlContent;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        htmlContent = HTML_SIGNATURE_IMAGE_TAG_OPEN.replace("{P_WIDTH}", Double.toString(width)).replace("{P_HEIGHT}", Double.toString(height));
        htmlContent = htmlContent + encodedImage + HTML_SIGNATURE_IMAGE_TAG_CLOSE;

        return htmlContent;
    }

    /**
     * Height in pixels of the default display, as reported by Display.getSize.
     */
    public static int getScreenHeight(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int convertSizeToDP(Activity activity, float sizeInDp) {
        // The cast truncates toward zero: at density 2.0, 10.6 dp is 21.2 px and returns 21.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, activity.getResources().getDisplayMetrics());
        return pixels;
    }

    public static boolean signatureIsDrawn(Bitmap bitmapTemp) {
        boolean storeFlag = false;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not shrink the output; the byte count
        // depends on how much the bitmap holds.
        bitmapTemp.compress(Bitmap.CompressFormat.PNG, 10, baos);
        int length = baos.toByteArray().length;

        // a low-quality PNG of a nearly blank pad stays below this size
        if (length > 2900) {
            storeFlag = true;
        }

        return storeFlag;
    }

    /**
     * Reopens the written file and sets its DateTime tag to the current local date and time.
     */
    private static void setExifInterfaceData(String mOutputFilePath) throws Exception {
        File f = new File(mOutputFilePath);
        ExifInterface exifInterface = new ExifInterface(f.getAbsolutePath());

        Date date = new Date();
        // EXIF writes the date and time as "yyyy:MM:dd HH:mm:ss".
        String dateSystem = new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(date);
        String timeSystem = new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);

        exifInterface.setAttribute(ExifInterface.TAG_DATETIME, dateSystem + " " + timeSystem);
        exifInterface.saveAttributes();
    }

    /**
     * A missing matching extension is appended, so the path passed to the listener can differ from
     * the one given. A null type saves as JPEG.
     */
    public static void saveSignatureToFile(Context context, String pictureFilePath, Bitmap bitmapToSave, Bitmap.CompressFormat type, OnSignatureSavedToFileListeners signatureListeners) throws Exception {
        // A missing extension is appended: "sig" saved as PNG becomes "sig.png", and "sig.jpg"
        // saved as JPEG becomes "sig.jpg.jpeg" because only ".jpeg" matches. Other formats keep
        // the path unchanged.
        if (type == null) {
            type = Bitmap.CompressFormat.JPEG;
        }

        switch (type) {
            case PNG:
                if (!pictureFilePath.endsWith(".png")) {
                    pictureFilePath += ".png";
                }
                break;

            case JPEG:
                if (!pictureFilePath.endsWith(".jpeg")) {
                    pictureFilePath += ".jpeg";
                }
                break;

            default:
                break;
        }

        File file = new File(pictureFilePath);
        if (file.exists()) {
            file.delete();
        }

        // The stream is opened before the bitmap null check; the finally closes it on every path.
        FileOutputStream os = new FileOutputStream(file);
        try {
            if (bitmapToSave != null) {
                bitmapToSave.compress(type, 100, os);
                os.flush();
                os.close();
                // The scan request is sent after the stream is closed, so the scanner sees the
                // complete file.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                if (type == Bitmap.CompressFormat.JPEG) {
                    // EXIF is written only after close, because it reopens the finished file by
                    // its path.
                    setExifInterfaceData(pictureFilePath);
                }

                if (signatureListeners != null) {
                    signatureListeners.onSaved(pictureFilePath);
                }
            } else {
                if (signatureListeners != null) {
                    // A null bitmap still leaves an empty file at the path, and the listener
                    // receives null instead of the path.
                    signatureListeners.onSaved(null);
                }
            }
        } finally {
            os.close();
        }
    }
}
