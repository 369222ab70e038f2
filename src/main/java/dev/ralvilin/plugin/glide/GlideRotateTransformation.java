/*
 * Rotates a bitmap by 90 degrees inside Glide's load chain when built with orientation 90; any
 * other orientation maps to the normal EXIF value. The orientation also goes into the disk cache
 * key, equals and hashCode, so Glide treats two instances with the same value as one
 * transformation.
 */
package dev.ralvilin.plugin.glide;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRotateTransformation extends BitmapTransformation {
    private static final String ID = "dev.ralvilin.plugin.glide.GlideRotateTransformation";
    private int mOrientation;

    public GlideRotateTransformation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * The requested output width and height are ignored; only the orientation decides the result.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.rotateImageExif(pool, toTransform, getExifOrientation(mOrientation));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key holds the orientation, so an image rotated another way is cached apart.
        messageDigest.update((ID + mOrientation).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRotateTransformation && ((GlideRotateTransformation) o).mOrientation == mOrientation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mOrientation;
    }

    /**
     * Maps degrees to an EXIF constant: 90 gives ROTATE_90, and every other value, such as 180 or
     * 270, gives NORMAL.
     */
    private int getExifOrientation(int orientation) {
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        if (orientation == 90) {
            exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
        }
        return exifOrientation;
    }
}
