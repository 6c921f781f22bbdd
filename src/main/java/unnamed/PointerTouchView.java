/*
 * Keeps one active pointer during multi-touch so coordinates follow a single finger. onTouchEvent
 * updates the active pointer id on down, up, cancel and pointer-up, turns it into an index within
 * the current event, then passes the event to TouchView. getPointerX and getPointerY read at that
 * index and fall back to the first pointer.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 多点触摸控件
 */
public abstract class PointerTouchView extends TouchView {
    public int activePointerId = -1;
    public int activePointerIndex = 0;

    @Override
    public float getPointerX(MotionEvent event) {
        // findPointerIndex gives -1 when the id is not in the event, and getX then throws, so the
        // catch returns the first pointer's X.
        try {
            return event.getX(this.activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    public float getPointerY(MotionEvent event) {
        try {
            return event.getY(this.activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & 255;
        switch (action) {
            case 0:
                this.activePointerId = event.getPointerId(0);
                break;
            case 1:
            case 3:
                this.activePointerId = -1;
                break;
            case 6:
                int pointerIndex = TouchActions.getPointerIndex(event.getAction());
                if (event.getPointerId(pointerIndex) != this.activePointerId) {
                    break;
                } else {
                    // When the active finger lifts, the other of the first two pointers takes over
                    // and lastTouchX/Y are moved to its position.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    this.activePointerId = event.getPointerId(newIndex);
                    lastTouchX = event.getX(newIndex);
                    lastTouchY = event.getY(newIndex);
                    break;
                }
        }
        int pointerId = this.activePointerId;
        // After up or cancel no pointer is active, so id 0 is looked up instead.
        if (pointerId == -1) {
            pointerId = 0;
        }
        this.activePointerIndex = event.findPointerIndex(pointerId);
        return super.onTouchEvent(event);
    }

    public PointerTouchView(Context context) {
        super(context);
    }
}
