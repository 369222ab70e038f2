/*
 * Static file helpers built on java.io: reading a whole file into bytes or text, creating files
 * and single directories, copying, recursive deletion, writing an HTML file and then notifying a
 * callback, and stamping an image's EXIF date-time with the current time. The creation helpers
 * return true when the target already exists, so true means present rather than newly made. Error
 * handling differs by method: some rethrow, some log and return false, and the delete helpers
 * ignore or only log failed deletes.
 */
package dev.ralvilin.common.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilesUtils {

    private static final String TAG = "SICR_FILE_UTILS";

    public static byte[] convertFileToByteArray(File f) throws Exception {
        RandomAccessFile randomAccessFile = new RandomAccessFile(f, "r");
        try {
            long longlength = randomAccessFile.length();
            // The int cast truncates large sizes; a 3,000,000,000-byte file becomes a negative
            // int, no longer equals the long, and is rejected before allocation.
            int length = (int) longlength;
            if (length != longlength) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] data = new byte[length];
            // Throws EOFException if the file shrinks after its length was read.
            randomAccessFile.readFully(data);
            return data;
        } catch (Exception e) {
            throw e;
        } finally {
            randomAccessFile.close();
        }
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static boolean createFile(String fileName, String path) {
        File file = new File(path + File.separator + fileName);
        // Returns true for any existing path, even one that is a directory.
        if (!file.exists()) {
            try {
                boolean isCreate = file.createNewFile();
                if (isCreate) {
                    Log.i(TAG, "CREATE FILE -> " + file.getPath());
                }
                return isCreate;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static boolean createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only the last path element, so it returns false when a parent
            // directory is missing.
            boolean isCreate = file.mkdir();
            if (isCreate) {
                Log.i(TAG, "CREATE DIRECTORY -> " + file.getPath());
            }
            return isCreate;
        }
        return true;
    }

    public static boolean createDirectory(String fileName, String path) {
        // Strips one leading separator so the concatenation below does not produce a doubled one.
        if (fileName.startsWith(File.separator)) {
            fileName = fileName.substring(1);
        }
        File file = new File(path + File.separator + fileName);
        if (!file.exists()) {
            return file.mkdir();
        }
        return true;
    }

    public static boolean isExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    @SuppressWarnings("unused")
    public static void copy(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Delete a directory together with all its content
     *
     * @param path - the path
     */
    public static void deleteDirectory(File path) {
        if (path.isDirectory()) {
            String[] children = path.list();
            for (int i = 0; i < children.length; i++) {
                File fileToDelete = new File(path, children[i]);
                if (fileToDelete.isDirectory()) {
                    // Depth-first, because File.delete removes a directory only once it is empty.
                    deleteDirectory(fileToDelete);
                    fileToDelete.delete();
                } else {
                    fileToDelete.delete();
                }
            }
            path.delete();
        }
    }

    /**
     * Unlike deleteDirectory, this also deletes path when it is a plain file, because the final
     * delete sits outside the isDirectory check, and it logs each outcome.
     */
    public static void deleteDirectoryRecursive(File path) {
        if (path.isDirectory()) {
            String[] children = path.list();
            for (int index = 0; index < children.length; index++) {
                File fileToDelete = new File(path, children[index]);
                if (fileToDelete.isDirectory()) {
                    deleteDirectoryRecursive(fileToDelete);
                } else {
                    String fileToDeletePath = fileToDelete.getPath();
                    boolean isDeleted = fileToDelete.delete();
                    if (!isDeleted) {
                        Log.i(TAG, "FILE DELETE FAILED :" + fileToDeletePath);
                    } else {
                        Log.i(TAG, "FILE DELETED : " + fileToDeletePath);
                    }
                }
            }
        }
        String parentDirToDeletePath = path.getPath();
        boolean isDeleted = path.delete();
        if (!isDeleted) {
            Log.i(TAG, "FILE DELETE FAILED :" + parentDirToDeletePath);
        } else {
            Log.i(TAG, "FILE DELETED : " + parentDirToDeletePath);
        }
    }

    /**
     * Check if a file exist and delete file
     *
     * @param file - the file
     */
    public static void checkExistFileAndDelete(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Decodes with the platform default charset and ends every line with a newline, so "a\r\nb"
     * becomes "a\nb\n".
     */
    public static String readFileToString(File file) throws Exception {
        FileInputStream fis = null;
        fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            throw e;
        }
        return builder.toString();
    }

    public static void generateHtmlFile(String content, String path, OnFileGeneratedListeners listener) throws Exception {
        // Adds the extension when missing, so "report" becomes "report.html", and that adjusted
        // path is what the listener receives.
        if (!path.endsWith(".html")) {
            path += ".html";
        }
        File outputHtmlFile = new File(path);
        checkExistFileAndDelete(outputHtmlFile);
        FileOutputStream fileOutput = new FileOutputStream(outputHtmlFile);
        // PrintWriter encodes the content with the platform default charset.
        PrintWriter pwText = new PrintWriter(fileOutput);
        pwText.write(content);
        pwText.flush();
        pwText.close();
        // Called only after the file is written and closed, so the callback can read it; a null
        // listener throws only after the file already exists.
        listener.onGenerated(path);
    }

    public static void setExifInterfaceData(String path, ExifInterface exif) throws Exception {
        File f = getFile(path);
        Date fDate = new Date();
        // The path is opened only when no ExifInterface is supplied; a passed-in instance is
        // written to whatever file it was created for.
        if (exif == null) {
            exif = new ExifInterface(f.getAbsolutePath());
        }
        // EXIF's own zero-padded form, for example "2021:03:05 09:07:04".
        String date = new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(fDate);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(fDate);
        exif.setAttribute(ExifInterface.TAG_DATETIME, date + " " + time);
        // Writes the changed tag back into the image file and throws if that fails.
        exif.saveAttributes();
    }

    /**
     * An exception thrown by onGenerated propagates out of generateHtmlFile.
     */
    public interface OnFileGeneratedListeners {
        public void onGenerated(String pathToFileGenerated) throws Exception;
    }
}
