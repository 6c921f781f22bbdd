package com.briviLio.lxFilter;

public class lxFilterGroup extends lxFilter {
    static {
        try {
            System.loadLibrary("lxEglView");
        } catch (UnsatisfiedLinkError e) {
            //ignore
        }
    }

    public lxFilterGroup() {
        // No single filter is created for a group; its type stays TYPE_NONE, which makes the
        // inherited setBitmap calls do nothing.
        super();
        nativePtr = ntvCreateGroup();
    }

    public void addFilter(final lxFilter vFilter) {
        if (0 != nativePtr && null != vFilter) {
            // Passes the child's native pointer; a child with pointer 0 is still passed.
            ntvAddFilter(nativePtr, vFilter.getNativePtr());
        }
    }

    private native void ntvAddFilter(long group, long filter);

    private native long ntvCreateGroup();
}
