package shadows;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.welsaVex.lxHwEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native half of com.welsaVex.lxHwEncoder (liblxMediaEncoder, not in the tree),
 * as a Robolectric shadow. Its static initializer loads the library without a catch, so it is
 * shadowed and loads nothing. nativeCreate takes no key: it takes the video file's path (none:
 * frames are only counted) and hands out an input surface; the view stand-in (ShadowLxEglView)
 * renders each new frame into it while recording, and each frame is appended to the file as one
 * JPEG (a Motion-JPEG stream, not an MP4: there is no H.264 encoder here). The file is made with
 * the first frame; when it can't be written the encoder reports through postError. Audio samples
 * are not written. Record state: 1 created, 2 once frames are written; the recording time runs
 * from the first frame.
 */
@Implements(lxHwEncoder.class)
public class ShadowLxHwEncoder {
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Surface, ShadowLxHwEncoder> bySurface = new ConcurrentHashMap<>();

    @RealObject
    private lxHwEncoder encoder;
    int width, height;
    private String path = null;
    private FileOutputStream out = null;
    private Surface surface = null;
    private int state = 0;
    private int count = 0;
    private long firstFrameMs = 0;

    /** No native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    static ShadowLxHwEncoder forSurface(Surface s) {
        return s != null ? bySurface.get(s) : null;
    }

    @Implementation
    protected synchronized long nativeCreate(int width, int height, String videoPath, boolean hasAudio) {
        if (width <= 0 || height <= 0) return 0;
        path = videoPath;
        this.width = width;
        this.height = height;
        surface = new Surface(new SurfaceTexture(0));
        bySurface.put(surface, this);
        state = 1;
        return handles.incrementAndGet();
    }

    @Implementation
    protected Surface nativeGetInputSurface(long handle) {
        return surface;
    }

    void writeFrame(Bitmap bmp) {
        synchronized (this) {
            if (state == 0) return;
            try {
                if (out == null && path != null) out = new FileOutputStream(path);
                if (out != null) out.write(ShadowLxEglView.jpeg(bmp));
                if (state == 1) firstFrameMs = System.currentTimeMillis();
                state = 2;
                count++;
                return;
            } catch (IOException e) {
                path = null;
            }
        }
        encoder.postError();
    }

    @Implementation
    protected synchronized void nativeDestroy(long handle) {
        state = 0;
        if (surface != null) {
            bySurface.remove(surface);
            surface.release();
        }
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }

    @Implementation
    protected synchronized int nativeGetEncoderCount(long handle) {
        return count;
    }

    @Implementation
    protected synchronized long nativeRecTms(long handle) {
        return state == 2 ? System.currentTimeMillis() - firstFrameMs : 0;
    }

    @Implementation
    protected synchronized int nativeGetRecordState(long handle) {
        return state;
    }
}
