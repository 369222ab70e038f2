// Stand-in for com.frosquivel.magicalcamera.Functionallities.PrivateInformation: looks at a photo
// file before it is used.
package com.frosquivel.magicalcamera.Functionallities;

import android.graphics.BitmapFactory;

import java.io.File;

public class PrivateInformation {

    /** True when the file holds a picture that can be read. */
    public boolean getImageInformation(String realPath) {
        if (realPath == null || !new File(realPath).isFile()) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, bounds);
        return bounds.outWidth > 0;
    }
}
