package com.aldeza.fldpublicpro.lxCtrlView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Overlay for target tracking over the video. It draws two boxes given as fractions (0..1) of the
 * view: the detector's raw box (thin, yellow) and the box the app steers by (thick, green). A tap
 * is reported as the tapped point in the same fractions. An empty box (all zeros) is not drawn.
 */
public class lxRectView extends View {
    public interface Callback {
        void onPointTouched(PointF pct);
    }

    public Callback callback = null;
    public final RectF rawRect = new RectF();
    public final RectF rect = new RectF();
    public final Paint rawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxRectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        rawPaint.setStyle(Paint.Style.STROKE);
        rawPaint.setStrokeWidth(2);
        rawPaint.setColor(0xffffff00);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(6);
        rectPaint.setColor(0xff00ff00);
    }

    public void setRawRect(float left, float top, float right, float bottom) {
        rawRect.set(left, top, right, bottom);
        postInvalidate();
    }

    public void setRect(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
        postInvalidate();
    }

    public void clear() {
        rawRect.setEmpty();
        rect.setEmpty();
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && callback != null && getWidth() > 0 && getHeight() > 0) {
            callback.onPointTouched(new PointF(event.getX() / getWidth(), event.getY() / getHeight()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBox(canvas, rawRect, rawPaint);
        drawBox(canvas, rect, rectPaint);
    }

    public final void drawBox(Canvas canvas, RectF box, Paint paint) {
        if (box.left == 0 && box.top == 0 && box.right == 0 && box.bottom == 0) return;
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(box.left * w, box.top * h, box.right * w, box.bottom * h, paint);
    }
}
