/*
 * Holds a native filter handle created by type, where nativePtr 0 means no handle or a released
 * one. Setters pass values such as "uIntensity" and LUT bitmaps to native code. release frees the
 * handle once, and subclasses either fix the type or install their own handle after the
 * no-argument constructor.
 */
package com.briviLio.lxFilter;

import android.graphics.Bitmap;

public class lxFilter {
    private static final String TAG = "lxFilter";
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GRAYSCALE = 1;
    public static final int TYPE_LUT = 2;
    public static final int TYPE_WATER = 3;

    static {
        // A load failure is swallowed, so it surfaces only when a native method is first called.
        try {
            System.loadLibrary("lxEglView");
        } catch (UnsatisfiedLinkError e) {
            //ignore
        }
    }

    /**
     * Protected so a subclass can install its own native handle.
     */
    protected long nativePtr;
    private int mType = TYPE_NONE;

    /**
     * Leaves nativePtr 0 and the type TYPE_NONE, so the guarded setters do nothing until a
     * subclass sets a handle.
     */
    public lxFilter() {

    }

    public lxFilter(final int pType) {
        mType = pType;
        nativePtr = ntvCreateFilter(pType);
    }

    public boolean ckFilterType(final int vType) {
        return (mType == vType);
    }

    public boolean getIsUse() {
        return ntvGetIsUse(nativePtr);
    }

    /**
     * Reads the native "uIntensity" value, the same name that setVl writes.
     */
    public float getVl() {
        return ntvGetFloat(nativePtr, "uIntensity");
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public void release() {
        // Setting the handle to 0 makes repeat calls do nothing and turns off the guarded setters.
        if (nativePtr != 0) {
            ntvReleaseFilter(nativePtr);
            nativePtr = 0;
        }
    }

    public void setBitmap(final Bitmap vBitmap) {
        // Only TYPE_LUT filters take a bitmap; other types ignore it.
        if (nativePtr != 0 && vBitmap != null && mType == TYPE_LUT) {
            ntvSetLut(nativePtr, vBitmap);
        }
    }

    public void setBitmap(final Bitmap vBitmap, final String jsonInf) {
        if (nativePtr != 0 && vBitmap != null && mType == TYPE_LUT) {
            ntvSetLutInfo(nativePtr, vBitmap , jsonInf);
        }
    }

    public void setFloat(final String vName, final float val) {
        if (nativePtr != 0) {
            ntvSetFloat(nativePtr, vName, val);
        }
    }

    public void setIsUse(boolean pUse) {
        ntvSetIsUse(nativePtr, pUse);
    }

    public void setVl(float val) {
        ntvSetFloat(nativePtr, "uIntensity", val);
    }

    private native long ntvCreateFilter(int pType);

    private native void ntvReleaseFilter(long pFilter);

    private native void ntvSetIsUse(long pFilter, boolean pUse);

    private native void ntvSetFloat(long pFilter, String uName, float value);

    private native boolean ntvGetIsUse(long pFilter);

    private native float ntvGetFloat(long pFilter, String uName);

    private native void ntvSetLut(long pFilter, Bitmap bitmap);

    private native void ntvSetLutInfo(long pFilter, Bitmap bitmap, String jsonInfo);
}
