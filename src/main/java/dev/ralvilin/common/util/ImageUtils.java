package dev.ralvilin.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import dev.ralvilin.common.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: read from a file, scale, rotate and save.
 */
public class ImageUtils {

    /**
     * Gives null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromFilePath(Context context, File file) {
        // Decodes at full size, which can take a lot of memory for large photos.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Scales the bitmap to newHeight dp high and keeps its aspect ratio; a null bitmap gives null.
     */
    public static Bitmap scaleDownBitmap(Context context, Bitmap bitmap, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // newHeight is in dp: 100 at density 2.0 gives 200 px.
        int height = (int) (newHeight * density);
        // Keeps the ratio: 400x300 scaled to 200 px high is 266.67, so 266 px wide.
        int width = (int) (height * bitmap.getWidth() / (double) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns a new bitmap turned clockwise by the angle in degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        // The result grows to hold the turned corners; 90 degrees swaps width and height.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to path in the given format, adding ".png" or ".jpeg" only when the file
     * name has no extension, then calls the listener with the written file's path. Failures
     * throw and the listener is not called.
     */
    public static void saveImageFile(Context context, String path, Bitmap bitmap, Bitmap.CompressFormat format,
                                     OnImageGeneratedListeners listener) throws IOException {
        File file = new File(path);
        // Any dot in the name counts as an extension, so "a.b" gets none added.
        if (!file.getName().contains(".")) {
            file = new File(path + (format == Bitmap.CompressFormat.PNG ? AppConstant.EXTENSION_PNG : AppConstant.EXTENSION_JPG));
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100; PNG ignores it because it is lossless.
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Cannot write image " + file.getAbsolutePath());
            }
            out.flush();
        } finally {
            // Closed even when compress fails, before the exception leaves.
            out.close();
        }
        // Reached only after a complete write.
        if (listener != null) {
            listener.onImageGenerated(file.getAbsolutePath());
        }
    }

    public interface OnImageGeneratedListeners {
        void onImageGenerated(String path);
    }
}
