/*
 * Shows an icon with a line of text; each state in a list supplies an icon resource and a text
 * color. Constructors run init, which inflates the layout and left-aligns the text.
 * setLayoutParams stores a non-negative size and calls layoutContent. setText, setTextScl and
 * setIndScl call it again with the stored size, which stays -1 until layout params arrive, so
 * before that they only change the text or fields. setTextAndItems replaces the states and applies
 * the first one through setState.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublicpro.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.HexLogger;
import unnamed.LayoutUtils;

public class lxTextImg extends FrameLayout {

    /**
     * Image and text color for one state.
     */
    public static class ItemState{
        public int value;
        public int imageRes;
        public int textColor;

        public ItemState(int value, int imageRes, int textColor){
            this.value = value;
            this.imageRes = imageRes;
            this.textColor = textColor;
        }
    }

    public Context   context = null;
    public View      mainView = null;

    public ImageView icon    = null;
    public TextView  text    = null;

    public final List<ItemState> items = new ArrayList<>();

    /**
     * Both stay -1 until setLayoutParams gives a real size, and layoutContent returns early on
     * negative sizes.
     */
    public float width     = -1;
    public float height    = -1;
    public float iconSize  = 0;
    public float textSize  = 0;
    public float textScale = 1/4f;
    /**
     * Shifts the icon left, when there is no text, by half this fraction of the icon size.
     */
    public float indScale  = 0;

    public final void init(Context context){

        this.context = context;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View root = mInflater.inflate(R.layout.lx_h_text_btn, this, true);

        mainView = root.findViewById(R.id.lxHTextBtn_mainView);
        icon = root.findViewById(R.id.lxHTextBtn_img);
        text = root.findViewById(R.id.lxHTextBtn_text);

        mainView.setPadding(0,0,0,0);
        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setTextAndItems(String text, List<ItemState> items){
        if(this.icon == null || this.text == null) return;

        this.text.setText(text);
        // The fallback color stays when items is empty, because setState(0) below then returns
        // without changing anything.
        this.text.setTextColor(items != null && items.size() > 0 ? items.get(0).textColor : 0xFFFF6666);

        this.items.clear();
        // The states are copied into this view's own list, so later changes to the caller's list
        // do not change them.
        if(items != null) this.items.addAll(items);

        setState(0);
    }

    public final void layoutContent(float width, float height)
    {
        if(this.icon == null || this.text == null)return;
        if(width < 0 || height < 0) return;

        float iconSize = Math.min(width, height);
        // The size is also capped by the stored width; when called from setLayoutParams that
        // equals width, so the icon takes the smaller side, for example 100 in a 200 x 100 box.
        iconSize = this.iconSize = Math.min(this.width, iconSize);

        float textSize = iconSize * 0.5f;
        this.textSize = textSize;

        // The text box is half the icon size tall and sits a quarter of the icon size above
        // centre; in a 200 x 100 box it spans y 0 to 50.
        LayoutUtils.placeView(0, (height - textSize) / 2 - 0.5f*textSize, width, textSize, text);

        if(TextUtils.isEmpty(text.getText())) // no text: center the icon
        {
            float iSz = this.iconSize;
            // In a 200 x 100 box with indScale 0.2, the offset is 50 - 10 = 40.
            float offset = (width - iSz) / 2 - iSz * this.indScale / 2;
            LayoutUtils.placeView(offset, (height - iSz) / 2, iSz, iSz, icon);
        }
        else
        {
            float iSz = this.iconSize;
            // The icon starts 0.6 icon widths left of the center. The 48% left padding below
            // starts the text on the icon's right part, so in a square box the text sits on it.
            float padding = (width / 2) - 0.6f * iSz;
            // In a 200 x 100 box, the icon x is 100 - 60 = 40, the text padding is 96 and the font
            // is 100 times textScale, which is 25 px by default.
            LayoutUtils.placeView(padding, (height - iSz) / 2, iSz, iSz, icon);

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.iconSize * this.textScale);

            text.setPadding((int)(width * 0.48f), 0, 0, 0);
        }
    }

    public void setIndScl(float scl){
        this.indScale = scl;
        layoutContent(this.width, this.height);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width < 0 || params.height < 0)
            return;

        this.width = params.width;
        this.height = params.height;

        layoutContent(this.width, this.height);
    }

    /**
     * @param idx state index, clamped to the available states
     */
    public void setState(int idx){
        int size = this.items.size();
        if(size < 1) return;

        if(idx < 0){
            idx = 0;
        }
        else if(idx >= size){
            // Out-of-range indices are clamped: with three states, 5 selects index 2 and -1
            // selects index 0.
            idx = this.items.size() - 1;
        }

        ItemState m = this.items.get(idx);
        this.icon.setImageResource(m.imageRes);
        this.text.setTextColor(m.textColor);
    }

    public void setText(String text)
    {
        this.text.setText(text);
        layoutContent(this.width, this.height);
    }

    public void setTextScl(float scl){
        this.textScale = scl;
        layoutContent(this.width, this.height);
    }

    public lxTextImg(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxTextImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTextImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
