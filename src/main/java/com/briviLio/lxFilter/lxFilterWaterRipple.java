/*
 * TYPE_WATER filter whose addSpeed raises the intensity by val and returns 0.
 */
package com.briviLio.lxFilter;

public class lxFilterWaterRipple extends lxFilter {
    public lxFilterWaterRipple() { super(TYPE_WATER); }

    public int addSpeed(final float val)
    {
        setVl(getVl() + val);
        return 0;
    }
}
