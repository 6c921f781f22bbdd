package shadows;

import android.graphics.Bitmap;

import com.briviLio.lxFilter.lxFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native half of com.briviLio.lxFilter.lxFilter (in liblxEglView, not in the
 * tree), as a Robolectric shadow: a filter is its parameters (in use, float uniforms, LUT image)
 * under a handle that the view stand-in (ShadowLxEglView) keeps in its filter list. Creating one
 * takes no key. The software renderer does not draw filters.
 */
@Implements(lxFilter.class)
public class ShadowLxFilter {
    static final AtomicLong handles = new AtomicLong();

    private boolean inUse = true;
    private final Map<String, Float> floats = new HashMap<>();
    private Bitmap lut = null;

    @Implementation
    protected long ntvCreateFilter(int pType) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected void ntvSetIsUse(long pFilter, boolean pUse) {
        if (pFilter != 0) inUse = pUse;
    }

    @Implementation
    protected boolean ntvGetIsUse(long pFilter) {
        return pFilter != 0 && inUse;
    }

    @Implementation
    protected void ntvSetFloat(long pFilter, String uName, float value) {
        if (pFilter != 0) floats.put(uName, value);
    }

    @Implementation
    protected float ntvGetFloat(long pFilter, String uName) {
        Float f = floats.get(uName);
        return pFilter != 0 && f != null ? f : 0.0f;
    }

    @Implementation
    protected void ntvSetLut(long pFilter, Bitmap bitmap) {
        if (pFilter != 0) lut = bitmap;
    }

    @Implementation
    protected void ntvSetLutInfo(long pFilter, Bitmap bitmap, String jsonInfo) {
        ntvSetLut(pFilter, bitmap);
    }
}
