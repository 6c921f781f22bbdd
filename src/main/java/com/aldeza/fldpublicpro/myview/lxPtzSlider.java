/*
 * Horizontal gimbal slider whose round thumb follows the finger and recentres on release. The
 * thumb is a square as tall as the slider, placed by setPercent. setLayoutParams supplies the
 * sizes, so it must get explicit pixel sizes before touches map correctly. Each down, move or up
 * touch sets percent first and only then calls the listener, so getPercent inside onPtzChanged
 * already reads the new place.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import unnamed.HexLogger;
import unnamed.LayoutUtils;

/**
 * Gimbal (PTZ) slider: the thumb follows the finger along the slider and springs back to the
 * middle when it is let go. getPercent gives the thumb's place, 0..1 with 0.5 at rest.
 */
public class lxPtzSlider extends FrameLayout {
    public enum PtzState {
        TDown,
        TMove,
        TUp
    }

    public interface Listener {
        void onPtzChanged(lxPtzSlider slider, PtzState state);
    }

    public Listener listener = null;
    public View thumb = null;
    public float percent = 0.5f;
    public float viewWidth = 0, viewHeight = 0;

    public lxPtzSlider(@NonNull Context context) {
        super(context);
        addView(thumb = new View(context));
    }

    public float getPercent() {
        return percent;
    }

    public final void setPercent(float p) {
        // Clamps to 0..1, so a finger past either end pins the thumb there instead of sliding it
        // off.
        percent = Math.max(0, Math.min(1, p));
        float size = viewHeight;
        // The thumb's left edge runs from 0 to viewWidth - size: width 300 and height 60 at
        // percent 0.5 puts it at 120.
        LayoutUtils.placeView((viewWidth - size) * percent, 0, size, size, thumb);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so those params keep the previous sizes.
        if (params.width < 0 || params.height < 0) return;
        viewWidth = params.width;
        viewHeight = params.height;
        // A corner radius of half the height makes the square thumb round.
        HexLogger.setRoundBackground(0xffffffff, 0, 0, viewHeight / 2, thumb);
        setPercent(percent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PtzState state;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = PtzState.TDown;
                break;
            case MotionEvent.ACTION_MOVE:
                state = PtzState.TMove;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = PtzState.TUp;
                break;
            default:
                // Other actions, such as a second finger, are consumed without moving the thumb or
                // calling the listener.
                return true;
        }
        // The centre of the thumb travels from viewHeight / 2 to viewWidth - viewHeight / 2.
        float travel = viewWidth - viewHeight;
        // Width 300 and height 60 give a travel of 240, so x = 150 gives (150 - 30) / 240 = 0.5.
        // If the slider is no wider than tall, or unsized, the thumb stays at 0.5 and there is no
        // division by zero.
        setPercent(state == PtzState.TUp || travel <= 0 ? 0.5f : (event.getX() - viewHeight / 2) / travel);
        if (listener != null) listener.onPtzChanged(this, state);
        return true;
    }
}
