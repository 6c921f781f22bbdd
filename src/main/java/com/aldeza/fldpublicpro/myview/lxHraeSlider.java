package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import unnamed.LayoutUtils;

/**
 * Virtual stick for two of the four axes (H throttle, R rudder, A aileron, E elevator). Its round
 * base sits in the area left inside the margins and the thumb follows the finger over it. Values
 * run over the range given to setRange (kept inside setLimits); the percent getters give them as
 * 0..1 with 0.5 at the centre, X growing to the right and Y growing upwards. On release an axis
 * springs back to the centre from each side whose flag in setEnMg is set.
 */
public class lxHraeSlider extends FrameLayout {
    public enum HraeState {
        TDown,
        TMove,
        TUp
    }

    public interface Listener {
        void onHraeChanged(lxHraeSlider slider, HraeState state);
    }

    /** Where the base sits in the free area: -1 left/top edge, 0 centre, 1 right/bottom edge. */
    public static class Offset {
        public float x, y;

        public Offset(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /** Sides from which an axis springs back to the centre when the stick is let go. */
    public static class EnableFlags {
        public boolean left, right, up, down;

        public EnableFlags(boolean left, boolean right, boolean up, boolean down) {
            this.left = left;
            this.right = right;
            this.up = up;
            this.down = down;
        }
    }

    /** Space kept free at the edges of the view, in pixels. */
    public static class Margin {
        public float top, bottom, left, right;

        public Margin(float top, float bottom, float left, float right) {
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
        }
    }

    public Listener listener = null;
    /** Tilt steering: the stick is placed by setPosition and touches are ignored. */
    public boolean gyoOn = false;
    /** When set, the base picture is shown only while the stick is touched. */
    public boolean hidden = false;
    public boolean touching = false;

    public ImageView bgImage = null;
    public ImageView ptImage = null;

    public float minValue = 0, maxValue = 100;
    public float lowLimit = 0, highLimit = 100;
    public float xValue = 50, yValue = 50;
    public Offset ofst = new Offset(0, 0);
    public EnableFlags magnet = new EnableFlags(true, true, true, true);
    public Margin margin = new Margin(0, 0, 0, 0);

    public float viewWidth = 0, viewHeight = 0;
    public float baseSize = 0, centerX = 0, centerY = 0;

    public lxHraeSlider(@NonNull Context context) {
        super(context);
        addView(bgImage = new ImageView(context));
        addView(ptImage = new ImageView(context));
        bgImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ptImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setRange(float min, float max) {
        minValue = Math.min(min, max);
        maxValue = Math.max(min, max);
        xValue = yValue = (minValue + maxValue) / 2;
        refresh();
    }

    public void setLimits(float low, float high) {
        lowLimit = Math.min(low, high);
        highLimit = Math.max(low, high);
        setPosition(xValue, yValue);
    }

    public void setOfst(Offset offset) {
        ofst = offset;
        refresh();
    }

    public void setEnMg(EnableFlags flags) {
        magnet = flags;
    }

    public void setMargin(Margin m) {
        margin = m;
        refresh();
    }

    public void setPtImg(int res) {
        ptImage.setImageResource(res);
    }

    public void setBgImg(int res) {
        bgImage.setImageResource(res);
    }

    public void setThAlpha(float alpha) {
        ptImage.setAlpha(alpha);
    }

    public void setbHidden(boolean b) {
        if (hidden == b) return;
        hidden = b;
        refresh();
    }

    public float getXPercent() {
        return (xValue - minValue) / (maxValue - minValue);
    }

    public float getYPercent() {
        return (yValue - minValue) / (maxValue - minValue);
    }

    /** Places the stick at (x, y) in range units, kept inside the limits. */
    public void setPosition(float x, float y) {
        xValue = clamp(x);
        yValue = clamp(y);
        refresh();
    }

    public final float clamp(float v) {
        return Math.max(Math.max(minValue, lowLimit), Math.min(Math.min(maxValue, highLimit), v));
    }

    /** Lays out the base and the thumb from the size, margins, offset and current values. */
    public void refresh() {
        float areaW = viewWidth - margin.left - margin.right;
        float areaH = viewHeight - margin.top - margin.bottom;
        if (areaW <= 0 || areaH <= 0) return;
        baseSize = Math.min(areaW, areaH);
        centerX = margin.left + areaW / 2 + ofst.x * (areaW - baseSize) / 2;
        centerY = margin.top + areaH / 2 + ofst.y * (areaH - baseSize) / 2;
        LayoutUtils.placeView(centerX - baseSize / 2, centerY - baseSize / 2, baseSize, baseSize, bgImage);
        float thumb = baseSize * 0.4f;
        float tx = centerX + (getXPercent() - 0.5f) * baseSize;
        float ty = centerY - (getYPercent() - 0.5f) * baseSize;
        LayoutUtils.placeView(tx - thumb / 2, ty - thumb / 2, thumb, thumb, ptImage);
        bgImage.setVisibility(!hidden || touching || gyoOn ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        viewWidth = params.width;
        viewHeight = params.height;
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gyoOn || baseSize <= 0) return false;
        HraeState state;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = HraeState.TDown;
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                state = HraeState.TMove;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = HraeState.TUp;
                touching = false;
                break;
            default:
                return true;
        }
        float range = maxValue - minValue;
        // The finger's place over the base: one base width spans the whole range.
        float x = minValue + (0.5f + (event.getX() - centerX) / baseSize) * range;
        float y = minValue + (0.5f - (event.getY() - centerY) / baseSize) * range;
        if (state == HraeState.TUp) {
            float center = (minValue + maxValue) / 2;
            if (x < center ? magnet.left : magnet.right) x = center;
            if (y > center ? magnet.up : magnet.down) y = center;
        }
        setPosition(x, y);
        if (listener != null) listener.onHraeChanged(this, state);
        return true;
    }
}
