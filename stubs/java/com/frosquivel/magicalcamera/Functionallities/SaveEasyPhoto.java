// Stand-in for com.frosquivel.magicalcamera.Functionallities.SaveEasyPhoto: writes a photo file.
package com.frosquivel.magicalcamera.Functionallities;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveEasyPhoto {

    /**
     * Writes the bitmap at full quality to directory/photoName with the format's extension, the
     * time in milliseconds added to the name when autoIncrementNameByDate is set. The directory is
     * made if missing; the activity is not needed. Returns the file's absolute path, or null when it
     * cannot be written.
     */
    public String writePhotoFile(Bitmap bitmap, String photoName, String directory, Bitmap.CompressFormat format,
                                 boolean autoIncrementNameByDate, Activity activity) {
        String name = autoIncrementNameByDate ? photoName + "_" + System.currentTimeMillis() : photoName;
        String extension = format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        File folder = new File(directory);
        folder.mkdirs();
        File file = new File(folder, name + extension);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
