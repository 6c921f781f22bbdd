package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldeza.fldpublicpro.myview.lxBtn;
import com.aldeza.fldpublicpro.myview.lxImg;

/**
 * Builds the views of code-laid-out screens and adds each to its parent; LayoutUtils.placeView
 * places them afterwards.
 */
public abstract class ViewFactory {

    /** Centred text; bgColor 0 leaves the background transparent. */
    public static TextView createTextView(Context context, ViewGroup parent, String text, int textColor, int bgColor, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setBackgroundColor(bgColor);
        view.setGravity(Gravity.CENTER);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        parent.addView(view);
        return view;
    }

    /**
     * Image button with a nor/sel pair. With mode false (a plain button) the sel image shows while
     * it is pressed; with mode true it shows while the button is selected.
     */
    public static lxImg createImageView(Context context, ViewGroup parent, boolean mode, int norRes, int selRes, View.OnClickListener listener) {
        lxImg view = new lxImg(context);
        view.setSelWithBg(false, norRes, selRes);
        if (!mode) {
            HexLogger.setBackgroundStates(context, view, norRes, selRes);
        }
        view.setOnClickListener(listener);
        parent.addView(view);
        return view;
    }

    public static FrameLayout createLayout(Context context, ViewGroup parent, int bgColor) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(bgColor);
        parent.addView(layout);
        return layout;
    }

    /** lxBtn with a nor/sel pair; the caller selects it (setSel). */
    public static lxBtn createToggleButton(Context context, ViewGroup parent, boolean mode, int norRes, int selRes, View.OnClickListener listener) {
        lxBtn btn = new lxBtn(context);
        btn.setSelWithBgMode(false, mode, norRes, selRes);
        btn.setOnClickListener(listener);
        parent.addView(btn);
        return btn;
    }
}
