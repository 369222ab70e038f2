// Stand-in for com.frosquivel.magicalcamera.MagicalCamera. The app takes only its file format.
package com.frosquivel.magicalcamera;

import android.graphics.Bitmap;

public final class MagicalCamera {

    public static final Bitmap.CompressFormat JPEG = Bitmap.CompressFormat.JPEG;

    private MagicalCamera() {
    }
}
