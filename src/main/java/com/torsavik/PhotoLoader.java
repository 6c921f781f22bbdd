package com.torsavik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.HexLogger;

/**
 * Loads album bitmaps off the UI thread and keeps the recent ones in memory. A recording is shown
 * through its thumbnail, the JPEG saved next to it as "<recording>.pic".
 */
public class PhotoLoader {

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, String uri);
    }

    public static PhotoLoader instance = null;

    public static synchronized PhotoLoader getInstance() {
        if (instance == null) {
            instance = new PhotoLoader();
        }
        return instance;
    }

    public final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the cached bitmap of path, or null and then hands the decoded bitmap (null if it
     * cannot be read) to callback on the UI thread, with path as uri.
     */
    public Bitmap loadBitmap(final String path, final BitmapFactory.Options options, final LoadCallback callback) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String file = HexLogger.hasExtension(path, "mov", "mp4", "avi") ? path + ".pic" : path;
                final Bitmap decoded = BitmapFactory.decodeFile(file, options);
                if (decoded != null) {
                    cache.put(path, decoded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(decoded, path);
                        }
                    }
                });
            }
        });
        return null;
    }
}
