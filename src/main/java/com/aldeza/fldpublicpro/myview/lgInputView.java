/*
 * Wraps a single-line EditText that fills this frame. Both constructors create it in init, so
 * setup and getText can use editText as soon as construction ends.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One-line text input: an EditText that fills this frame, set up with a type, a text and a hint.
 */
public class lgInputView extends FrameLayout {

    public enum InputType { TEXT }

    public EditText editText = null;

    public final void init(Context context) {
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setup(InputType type, String text, String hint) {
        // TEXT is the only type; any other value, null included, leaves the EditText's input type
        // unchanged while the text and hint are still set.
        if (type == InputType.TEXT) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        }
        editText.setText(text);
        editText.setHint(hint);
    }

    public String getText() {
        // Returns the current contents as a new String, not the live Editable.
        return editText.getText().toString();
    }

    public lgInputView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lgInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
