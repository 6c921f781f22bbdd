package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.HexLogger;

/**
 * Confirm prompt over a dimmed screen: a title, a message and two buttons, the first negative
 * (Cancel) and the second positive (Ok). It is GONE until show. Cancel closes the prompt before it
 * is reported; after Ok the caller decides whether to dismiss. A timeout above 0 cancels the prompt
 * when it runs out; 0 or -1 keeps it until a button is pressed.
 */
public class lxPromitView extends FrameLayout implements View.OnClickListener {
    public enum Choice {
        Ok,
        Cancel
    }

    public interface Callback {
        /** Called when the prompt is shown, with the message view, so the caller can style it. */
        void onBind(lxPromitView promit, TextView textView);

        void onButton(lxPromitView promit, Choice choice);
    }

    public LinearLayout box = null;
    public TextView titleText = null;
    public TextView messageText = null;
    public Button cancelBtn = null;
    public Button okBtn = null;
    public Callback callback = null;

    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onClick(cancelBtn);
        }
    };

    public lxPromitView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxPromitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        setBackgroundColor(0x80000000);
        setClickable(true);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(24, 16, 24, 16);
        HexLogger.setRoundBackground(0xff303030, 2, 0x80ffffff, 16, box);
        titleText = new TextView(context);
        titleText.setTextColor(0xffffffff);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setGravity(Gravity.CENTER);
        box.addView(titleText);
        messageText = new TextView(context);
        messageText.setTextColor(0xffdddddd);
        messageText.setPadding(0, 16, 0, 16);
        box.addView(messageText);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        cancelBtn = new Button(context);
        okBtn = new Button(context);
        cancelBtn.setAllCaps(false);
        okBtn.setAllCaps(false);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        row.addView(cancelBtn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(okBtn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        box.addView(row);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void show(String title, String message, String cancelText, String okText, long timeoutMs, Callback callback) {
        open(title, message, cancelText, okText, timeoutMs, callback, Gravity.CENTER);
    }

    /** The same prompt for a longer tip: the message is aligned to the start. */
    public void showTip(String title, String message, String cancelText, String okText, long timeoutMs, Callback callback) {
        open(title, message, cancelText, okText, timeoutMs, callback, Gravity.START);
    }

    public final void open(String title, String message, String cancelText, String okText, long timeoutMs,
                           Callback callback, int messageGravity) {
        removeCallbacks(timeoutTask);
        this.callback = callback;
        titleText.setText(title);
        messageText.setText(message);
        messageText.setGravity(messageGravity);
        cancelBtn.setText(cancelText);
        okBtn.setText(okText);
        setVisibility(VISIBLE);
        if (callback != null) callback.onBind(this, messageText);
        if (timeoutMs > 0) postDelayed(timeoutTask, timeoutMs);
    }

    public void dismiss() {
        removeCallbacks(timeoutTask);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        Callback cb = callback;
        if (view == cancelBtn) {
            dismiss();
            if (cb != null) cb.onButton(this, Choice.Cancel);
        } else if (view == okBtn) {
            removeCallbacks(timeoutTask);
            if (cb != null) cb.onButton(this, Choice.Ok);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The box takes half the width of the screen; the texts wrap inside it.
        box.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) / 2;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
