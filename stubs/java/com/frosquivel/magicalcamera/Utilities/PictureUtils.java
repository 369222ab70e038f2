// Stand-in for com.frosquivel.magicalcamera.Utilities.PictureUtils.
package com.frosquivel.magicalcamera.Utilities;

import android.graphics.Bitmap;

public class PictureUtils {

    /**
     * Scales the photo to percent of its size, keeping its shape; 100 or more keeps it as it is.
     * filter smooths the scaled pixels.
     */
    public static Bitmap resizePhoto(Bitmap photo, int percent, boolean filter) {
        if (percent >= 100) {
            return photo;
        }
        int width = Math.max(1, photo.getWidth() * percent / 100);
        int height = Math.max(1, photo.getHeight() * percent / 100);
        return Bitmap.createScaledBitmap(photo, width, height, filter);
    }
}
