package shadows;

import android.graphics.Bitmap;
import android.view.Surface;

import com.briviLio.lxEglView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Stands in for the native half of com.briviLio.lxEglView (liblxEglView, not in the tree), as a
 * Robolectric shadow. The keyed init refuses (no LXLIB_SIGKEY is made), so the view has handle 0
 * and every call with it does nothing. Behind a non-zero handle (only tests and tries set one) it
 * is a plain software renderer: it keeps the last frame (a Bitmap, or YUV420P turned into one) and
 * the view's state (mirror, zoom, rotation, split count, content mode, filters); a render is the
 * frame scaled to the size asked for, zoomed to its centre, mirrored and repeated in each split
 * cell. Snapshots are such renders, written as JPEG to the path given and handed to the callback;
 * while recording, each new frame rendered goes to the encoder whose input surface was given
 * (ShadowLxHwEncoder). Filters are kept but not drawn. The clock readings (getTm, getTimeUs)
 * need no key and return real values.
 */
@Implements(lxEglView.class)
public class ShadowLxEglView extends ShadowSurfaceView {

    private Bitmap frame = null;
    private boolean frameRecorded = true;
    private boolean mirrorX = false, mirrorY = false;
    private float scale = 1.0f;
    private float rotate = 0.0f;
    private int split = 1;
    private int contentMode = 0;
    private final List<Long> filters = new ArrayList<>();
    private ShadowLxHwEncoder recorder = null;

    /** No native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Licence-keyed init: always refuses (no LXLIB_SIGKEY is made), so the view has no handle. */
    @Implementation
    protected long ntvInit(String key) {
        return 0;
    }

    /** The wall clock as a C struct tm, local time or UTC, plus the zone offset. */
    @Implementation
    protected static lxEglView.lxTm getTm(boolean bUtc) {
        TimeZone zone = bUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Calendar c = Calendar.getInstance(zone);
        lxEglView.lxTm tm = new lxEglView.lxTm();
        tm.tm_sec = c.get(Calendar.SECOND);
        tm.tm_min = c.get(Calendar.MINUTE);
        tm.tm_hour = c.get(Calendar.HOUR_OF_DAY);
        tm.tm_mday = c.get(Calendar.DAY_OF_MONTH);
        tm.tm_mon = c.get(Calendar.MONTH);
        tm.tm_year = c.get(Calendar.YEAR) - 1900;
        tm.tm_wday = c.get(Calendar.DAY_OF_WEEK) - 1;
        tm.tm_yday = c.get(Calendar.DAY_OF_YEAR) - 1;
        tm.tm_isdst = c.get(Calendar.DST_OFFSET) != 0 ? 1 : 0;
        int offsetMs = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        tm.tm_gmtoff = offsetMs / 1000L;
        tm.tz_minuteswest = -offsetMs / 60000;
        return tm;
    }

    @Implementation
    protected static long getTimeUs() {
        return System.nanoTime() / 1000;
    }

    @Implementation
    protected int ntvUpdateBitmap(long e, Bitmap bitmap) {
        if (e == 0) return -1;
        frame = bitmap;
        frameRecorded = false;
        return 0;
    }

    /** One YUV420P buffer (Y plane, then the quarter-size U and V planes) turned into an ARGB frame (BT.601). */
    @Implementation
    protected int ntvUpdateYuv420P(long e, int width, int height, byte[] data) {
        if (e == 0 || data.length < width * height * 3 / 2) return -1;
        int[] px = new int[width * height];
        int u0 = width * height, v0 = u0 + (width / 2) * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (y / 2) * (width / 2) + x / 2;
                float l = (data[y * width + x] & 0xFF) - 16, u = (data[u0 + c] & 0xFF) - 128, v = (data[v0 + c] & 0xFF) - 128;
                int r = clamp(1.164f * l + 1.596f * v), g = clamp(1.164f * l - 0.392f * u - 0.813f * v), b = clamp(1.164f * l + 2.017f * u);
                px[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return ntvUpdateBitmap(e, Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888));
    }

    private static int clamp(float f) {
        return f < 0 ? 0 : f > 255 ? 255 : (int) f;
    }

    /** A render: while recording, a frame not yet recorded goes to the encoder at its size. */
    @Implementation
    protected void ntvRequestRender(long e) {
        ShadowLxHwEncoder r = recorder;
        if (e == 0 || r == null || frame == null || frameRecorded) return;
        frameRecorded = true;
        r.writeFrame(render(r.width, r.height));
    }

    /**
     * Renders the last frame at width x height (0: the frame's size), writes it as JPEG to path
     * when one is given and calls back BitmapCbk.onBitmapCbk(bitmap, pixels, jpeg, width, height,
     * path, type, msg). -1 without a handle or a frame, -2 when the file can't be written.
     */
    @Implementation
    protected int ntvTakeSnapshot(long e, int width, int height, String path, int type, int contentMode, Object cbk) {
        if (e == 0 || frame == null) return -1;
        Bitmap bmp = render(width > 0 ? width : frame.getWidth(), height > 0 ? height : frame.getHeight());
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        byte[] jpeg = jpeg(bmp);
        if (path != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(jpeg);
            } catch (IOException ex) {
                return -2;
            }
        }
        if (cbk != null) ((lxEglView.BitmapCbk) cbk).onBitmapCbk(bmp, px, jpeg, bmp.getWidth(), bmp.getHeight(), path, type, "ok");
        return 0;
    }

    static byte[] jpeg(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The frame as the view shows it, at w x h: each split cell holds the zoomed, mirrored frame. */
    private Bitmap render(int w, int h) {
        int fw = frame.getWidth(), fh = frame.getHeight();
        int[] src = new int[fw * fh];
        frame.getPixels(src, 0, fw, 0, 0, fw, fh);
        int cols = split == 2 || split == 4 ? 2 : split == 3 || split >= 6 ? 3 : 1;
        int rows = split == 4 || split == 6 ? 2 : split == 9 ? 3 : 1;
        int cw = Math.max(1, w / cols), ch = Math.max(1, h / rows);
        float s = Math.max(1.0f, scale);
        float zw = fw / s, zh = fh / s, zx = (fw - zw) / 2, zy = (fh - zh) / 2;
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            int cy = Math.min(y % ch, ch - 1);
            int sy = Math.min(fh - 1, (int) (zy + (mirrorY ? ch - 1 - cy : cy) * zh / ch));
            for (int x = 0; x < w; x++) {
                int cx = Math.min(x % cw, cw - 1);
                int sx = Math.min(fw - 1, (int) (zx + (mirrorX ? cw - 1 - cx : cx) * zw / cw));
                dst[y * w + x] = src[sy * fw + sx];
            }
        }
        return Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected void ntvSetMirror(long e, boolean x, boolean y) {
        if (e == 0) return;
        mirrorX = x;
        mirrorY = y;
    }

    @Implementation
    protected void ntvTurnMirror(long e, boolean x, boolean y) {
        if (e == 0) return;
        mirrorX ^= x;
        mirrorY ^= y;
    }

    /** The zoom, 1 to 10. */
    @Implementation
    protected void ntvSetScale(long e, float f) {
        if (e == 0) return;
        scale = Math.max(1.0f, Math.min(10.0f, f));
    }

    @Implementation
    protected float ntvGetScale(long e) {
        return scale;
    }

    /** A pinch step multiplies the zoom. */
    @Implementation
    protected void ntvHandleScale(long e, float scaleFactor, float focusX, float focusY) {
        ntvSetScale(e, scale * scaleFactor);
    }

    @Implementation
    protected void ntvHandleDoubleTap(long e, float x, float y) {
        ntvSetScale(e, 1.0f);
    }

    @Implementation
    protected void ntvHandleRotate(long e, float f) {
        if (e != 0) rotate = f;
    }

    @Implementation
    protected void ntvSetRotateDx(long e, float dx) {
        if (e != 0) rotate = (rotate + dx) % 360.0f;
    }

    @Implementation
    protected float ntvGetRotate(long e) {
        return rotate;
    }

    @Implementation
    protected void ntvSetSplitScreen(long e, int splCount) {
        if (e != 0) split = splCount;
    }

    @Implementation
    protected int ntvGetSplitScreen(long e) {
        return split;
    }

    @Implementation
    protected void ntvSetContentMode(long e, int mode) {
        if (e != 0) contentMode = mode;
    }

    @Implementation
    protected int ntvGetContentMode(long e) {
        return contentMode;
    }

    @Implementation
    protected int ntvAddFilter(long e, long filter) {
        if (e == 0 || filter == 0) return -1;
        if (!filters.contains(filter)) filters.add(filter);
        return 0;
    }

    @Implementation
    protected int ntvDelFilter(long e, long filter) {
        return e != 0 && filters.remove(filter) ? 0 : -1;
    }

    /** The encoder's surface: recording starts with the next frame rendered. */
    @Implementation
    protected int ntvStartRec(long e, Surface surface, boolean bUseMic) {
        if (e == 0) return -1;
        recorder = ShadowLxHwEncoder.forSurface(surface);
        frameRecorded = false;
        return recorder != null ? 0 : -1;
    }

    /** Frees the view's state: its frame, filters and recording. */
    @Implementation
    protected void ntvRelease(long e) {
        if (e == 0) return;
        frame = null;
        filters.clear();
        recorder = null;
    }

    @Implementation
    protected int ntvStopRec(long e) {
        if (e == 0 || recorder == null) return -1;
        recorder = null;
        return 0;
    }
}
