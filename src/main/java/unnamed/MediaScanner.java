package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Adds a written photo or recording to the system's media store, so the gallery shows it.
 */
public final class MediaScanner {
    private MediaScanner() {
    }

    public static void scanFile(Context ctx, File f) {
        if (ctx == null || f == null) return;
        MediaScannerConnection.scanFile(ctx.getApplicationContext(), new String[]{f.getAbsolutePath()}, null, null);
    }
}
