/*
 * Filter fixed to TYPE_LUT, so its setBitmap calls reach native code.
 */
package com.briviLio.lxFilter;

public class lxFilterLookup extends lxFilter {
    public lxFilterLookup() {
        super(TYPE_LUT);
    }
}
