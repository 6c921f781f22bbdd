/*
 * Turns horizontal finger drags into a value clamped between minValue and maxValue, scaled so that
 * crossing trackWidth pixels spans the whole range. The constructor inflates a child layout, and
 * setLayoutParams supplies trackWidth from explicit pixel sizes. onTouchEvent moves value by the
 * finger's change in x and records the gesture phase in touchState: 1 on down, 2 on move, 3 on up,
 * 0 for other actions.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldeza.fldpublicpro.R;

public class lgTouchView extends FrameLayout {
    public boolean touchEnabled = true;
    public int touchState = 0;
    public float maxValue = 1.0f;
    public float minValue = 0.0f;
    public float value = 0.0f;
    public float trackWidth = 0.0f;
    public float trackHeight = 0.0f;
    public FrameLayout touchLayout = null;
    public float lastX = 0.0f;

    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchLayout = LayoutInflater.from(context).inflate(R.layout.view_touch, this, true)
                .findViewById(R.id.View_TouchLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // While disabled, the event is still consumed, and touchState and value keep their last
        // values.
        if (!touchEnabled) return true;
        float xValue = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                lastX = xValue;
                break;
            case MotionEvent.ACTION_MOVE:
                touchState = 2;
                float offsetX = xValue - lastX;
                // The value goes to a 0..1 fraction, then to pixels on the track, takes the finger
                // offset, and comes back. Example: range 0..1, value 0.5, trackWidth 200, finger
                // moved +20 px gives 0.5*200+20 = 120 px, then 0.6.
                float value1 = (value - minValue) / (maxValue - minValue);
                value1 = value1 * trackWidth + offsetX;
                value1 = value1 / trackWidth;
                value = value1 * (maxValue - minValue) + minValue;
                if (value < minValue) value = minValue;
                else if (value > maxValue) value = maxValue;
                // lastX advances on every move, so each step adds only the distance since the
                // previous event.
                lastX = xValue;
                break;
            case MotionEvent.ACTION_UP:
                touchState = 3;
                break;
            default:
                touchState = 0;
                break;
        }

        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float pw = params.width;
        float ph = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so they leave the previous track size in
        // place.
        if (pw < 0 || ph < 0) return;
        trackWidth = pw;
        trackHeight = ph;
    }


}
