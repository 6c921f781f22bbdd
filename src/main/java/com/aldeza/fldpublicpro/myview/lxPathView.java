package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger-drawn path: a touch gesture records its points (view pixels) and draws them as a line.
 * The callback gets every touch action as the event (MotionEvent codes: 0 down, 2 move, 1 up,
 * 3 cancel; 1 and 3 end the path) and, for each point added after the first, how far the finger
 * moved since the previous point.
 */
public class lxPathView extends View {
    public interface Callback {
        void onPathEvent(lxPathView view, int event);

        void onPointAdded(lxPathView view, PointF point);
    }

    public Callback callback = null;
    public final List<PointF> points = new ArrayList<>();
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxPathView(@NonNull Context context) {
        super(context);
        init();
    }

    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xff00c8ff);
    }

    /** A copy of the points of the path drawn so far. */
    public List<PointF> getPointList() {
        return new ArrayList<>(points);
    }

    public void clear() {
        points.clear();
        path.reset();
        invalidate();
    }

    public final void addPoint(float x, float y) {
        PointF point = new PointF(x, y);
        if (points.isEmpty()) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
            PointF last = points.get(points.size() - 1);
            if (callback != null) callback.onPointAdded(this, new PointF(x - last.x, y - last.y));
        }
        points.add(point);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clear();
                addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                addPoint(event.getX(), event.getY());
                break;
            default:
                break;
        }
        if (callback != null) callback.onPathEvent(this, action);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
