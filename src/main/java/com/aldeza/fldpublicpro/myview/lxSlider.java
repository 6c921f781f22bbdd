/*
 * Draws a horizontal value slider from plain FrameLayouts whose frames and rounded backgrounds are
 * set in code, and turns horizontal touch positions into a value. setLayoutParams sizes the bar,
 * thumb and track from explicit pixel sizes, then setValue places the thumb and the filled track
 * for the current value. setRange, setColors and touches all go back through setValue or redraw. A
 * single SliderListener gets an int for each touch phase: 1 on down, 2 on each move and 0 on up or
 * cancel, always after the value has been updated.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.HexLogger;
import unnamed.Log;
import unnamed.LayoutUtils;

/**
 * Horizontal slider. The bar is the full-width background, the track is the filled part up to the
 * thumb centre, and the thumb is on top. The value is clamped to [minValue, maxValue], snapped,
 * and kept inside that range.
 */
public class lxSlider extends FrameLayout {
    public interface    SliderListener  {
        void    onSliderEvent(lxSlider slider, int event);
    }

    public Context context         = null;
    public View    base            = null;
    public FrameLayout track       = null;
    public FrameLayout bar         = null;
    public FrameLayout thumb       = null;
    public SliderListener  listener    = null;

    public float   viewWidth       = 0f;
    public float   viewHeight      = 0f;
    /**
     * Replaced by setLayoutParams, which derives the thumb and bar sizes from the view height.
     */
    public float   thumbWidth      = 40f;
    public float   thumbHeight     = 40f;
    public float   barHeight       = 6.f;
    /**
     * setLayoutParams sets this to the view width. The thumb's left edge travels over trackLength
     * - thumbWidth.
     */
    public float   trackLength     = 0f;
    public int     thumbColor      = 0xff9b00fd;
    public int     trackColor      = 0xff9b00fd;
    public int     barColor        = 0xffb9b9b9;
    public float   maxValue        = 1;
    public float   minValue        = 0;
    public float   value           = 0;
    public boolean enabled         = true;
    public float   stepSize        = 1;            //  values snap to multiples of this; 0 disables snapping

    public lxSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * thumbColor is passed for the track as well, so the filled part matches the thumb. A null
     * group leaves the slider unattached.
     */
    public static  lxSlider     create(Context ctx, ViewGroup vg, float min, float max, int thumbColor, int barColor, SliderListener listener) {
        lxSlider    slider = new lxSlider(ctx);
        slider.setRange(min, max);
        slider.listener = listener;
        slider.setColors(thumbColor, thumbColor, barColor);
        if (vg != null) vg.addView(slider);
        return  slider;
    }

    public final void    init(Context context) {
        this.context = context;

        // Children added later draw on top, so the thumb covers the track and the track covers the
        // bar.
        addView(base = new FrameLayout(context));
        addView(bar = new FrameLayout(this.context));
        addView(track = new FrameLayout(this.context));
        addView(thumb = new FrameLayout(this.context));

        // Type 0 sets the initial colours and runs redraw once.
        setSwQjBgColor(0);
    }

    public final float   snap(float v) {
        // Math.round gives an int count of steps. For example, with stepSize 0.5, 4.6 / 0.5 = 9.2
        // rounds to 9, giving 4.5.
        return  stepSize == 0 ? v : Math.round(v / stepSize) * stepSize;
    }

    public void    setRange(float min, float max) {
        // Arguments in either order give the same range, so (10, 0) becomes 0..10. The current
        // value is then clamped again and redrawn.
        minValue    = Math.min(min, max);
        maxValue    = Math.max(min, max);
        setValue(value);
    }

    public void setColors(int thumbColor, int trackColor, int barColor) {
        this.trackColor = trackColor;
        this.barColor = barColor;
        this.thumbColor = thumbColor;

        redraw();
    }

    public final void    redraw() {
        // A radius of half the height gives round ends; the thumb is square, so it becomes a
        // circle.
        HexLogger.setRoundBackground(barColor, 0x00000000, 0, barHeight /2  , bar);
        HexLogger.setRoundBackground(trackColor, 0x00000000, 0, barHeight /2  , track);
        HexLogger.setRoundBackground(thumbColor, 0x00000000, 0, thumbHeight /2 , thumb);
    }

    public float   getDxVl() { return  stepSize; }

    public float   getMaxValue() { return  maxValue; }

    public float   getMinValue() { return  minValue; }

    /**
     * If minValue equals maxValue, this is 0 / 0 and gives NaN.
     */
    public float   getPercent() {
        return (value - minValue) / (maxValue - minValue);
    }

    public float   getValue() { return  value; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first even when the slider is disabled. Returning false then ignores the rest
        // of the gesture, while returning true keeps move and up events coming.
        super.onTouchEvent(event);
        if (!enabled) return false;

        float   x = event.getX();
        int     action  = event.getAction();
        switch (action) {
            case  MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onSliderEvent(this, 1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Maps x so the thumb centre follows the finger. With trackLength 300, thumbWidth
                // 30 and range 0..10, x 150 gives (150 - 15) / 270 * 10 = 5.
                setValue((x - thumbWidth / 2) / (trackLength - thumbWidth) * (maxValue - minValue) + minValue);
                if (listener != null) listener.onSliderEvent(this, 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValue((x - thumbWidth / 2) / (trackLength - thumbWidth) * (maxValue - minValue) + minValue);
                if (listener != null) listener.onSliderEvent(this, 0);
                break;
        }
        return true;
    }

    public void setDxVl(float stepSize) {
        this.stepSize = stepSize;
    }

    public void setEnable(boolean enbl) {
        enabled = enbl;
        // A disabled slider is drawn at 30 percent opacity.
        setAlpha(enabled ? 1.0f : 0.3f);
        setClickable(enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit pixel sizes get
        // past this check; otherwise the previous sizes stay.
        if (params.width < 0  || params.height < 0) return;

        viewWidth  = params.width;
        viewHeight = params.height;

        trackLength = viewWidth;
        // The bar is 4 percent of the height, but never under 6 px.
        barHeight   = Math.max(viewHeight * 0.04f, 6);

        thumbWidth = thumbHeight = viewHeight  * 0.3f;

        float   w, h, mtb, mlr;

        w = trackLength;
        h = barHeight;

        mlr = (viewWidth - w) / 2.0f;
        mtb = (viewHeight - h) / 2.0f;
        // The track is first laid over the full width; the setValue call below shrinks it to the
        // filled part.
        LayoutUtils.placeView(mlr, mtb, w, h, track);
        // The bar is two pixels narrower than the full track.
        w   -= 2;
        LayoutUtils.placeView((viewWidth - trackLength) / 2f, (viewHeight - barHeight) / 2f, w, h, bar);

        setValue(value);

    }

    public void setSwQjBgColor(int colType)
    {
        if (colType == 0)
        {
            setColors(0xff9b00fd, 0xff9b00fd, 0xffb9b9b9);
        }
        else if (colType == 1)
        {
            setColors(0xffb9b9b9, 0xffb9b9b9, 0xffb9b9b9);
        }
        else
        {
            setColors(0xff9b00fd,0xffb9b9b9,0xff9b00fd);
        }

    }

    public void    setValue(float v) {
        // The value is clamped, snapped and clamped again, because snapping can leave the range.
        // With max 9.6 and step 1, 9.6 rounds to 10 and is pulled back to 9.6.
        if (v <= minValue) v = minValue;
        else if (v >= maxValue) v = maxValue;
        this.value = Math.min(maxValue, Math.max(minValue, snap(v)));
        // ofx is the thumb's left edge, and the track ends at the thumb centre. With the touch
        // example, value 5 gives ofx 135, a 150 px track and a thumb from 135 to 165.
        float   ofx = (trackLength - thumbWidth) * getPercent();
        // Logs on every call, including every move event.
        Log.debug("lxSclSlider", "setValue vl: %10.2f/%10.2f  pc:%5.2f   ofx:%8.2f/%8.2f  [%.1f~%.1f]", v, value, getPercent(), ofx, trackLength - thumbWidth, minValue, maxValue);
        LayoutUtils.placeView(0, (viewHeight  - barHeight) / 2, ofx + thumbWidth / 2, barHeight, track);

        LayoutUtils.placeView(ofx, (viewHeight - thumbHeight) / 2, thumbWidth, thumbHeight, thumb);
        redraw();
    }
}
