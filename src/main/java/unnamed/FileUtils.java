package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. The photo and recording folders live in the app's own external files directory,
 * which needs no storage permission.
 */
public abstract class FileUtils {

    public static String getStorageDir(Context context, String folderName) {
        return new File(context.getExternalFilesDir(null), folderName).getAbsolutePath();
    }

    public static void ensureDirectory(String path) {
        new File(path).mkdirs();
    }

    /** False for a null path. */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Deletes the file and has the media store look at the path again, which drops its entry. */
    public static void deleteFile(Context context, String path) {
        File file = new File(path);
        file.delete();
        MediaScanner.scanFile(context, file);
    }

    /** Copies the asset assetName to destPath; false if it could not be copied. */
    public static boolean copyFile(Context context, String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            android.util.Log.e("FileUtils", "copyFile " + assetName + " -> " + destPath, e);
            return false;
        }
    }
}
