package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Modal progress overlay: a spinner and a message over a dimmed screen. It is GONE until show,
 * swallows every touch while shown, and when the time given to show runs out it dismisses itself
 * and then calls the TimeoutCallback.
 */
public class lxLoadView extends FrameLayout {
    public interface TimeoutCallback {
        void onTimeout(lxLoadView loadView);
    }

    public TextView messageText = null;
    public TimeoutCallback timeoutCallback = null;

    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            TimeoutCallback cb = timeoutCallback;
            dismiss();
            if (cb != null) cb.onTimeout(lxLoadView.this);
        }
    };

    public lxLoadView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        setBackgroundColor(0x80000000);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        messageText = new TextView(context);
        messageText.setTextColor(0xffffffff);
        messageText.setGravity(Gravity.CENTER);
        box.addView(messageText);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /** A timeout of 0 or less never runs out. */
    public void show(String text, long timeoutMs, TimeoutCallback callback) {
        removeCallbacks(timeoutTask);
        messageText.setText(text);
        timeoutCallback = callback;
        setVisibility(VISIBLE);
        if (timeoutMs > 0) postDelayed(timeoutTask, timeoutMs);
    }

    public void setText(String text) {
        messageText.setText(text);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        removeCallbacks(timeoutTask);
        timeoutCallback = null;
        setVisibility(GONE);
    }
}
