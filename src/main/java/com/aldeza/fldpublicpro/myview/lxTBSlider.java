/*
 * Draws a horizontal slider: a label button on the left, a track whose filled part reaches the
 * thumb, a draggable thumb with its value text, and min and max texts under the track ends. Each
 * constructor runs init, which inflates the layout and sends label taps to the listener as LBtn.
 * Non-negative layout params store the size and run relayout, which computes the geometry and then
 * calls setValue to clamp, truncate and place the thumb, fill and text. A touch that starts near
 * the thumb drags it through setOfsetX and reports TDown, TMove and TUp.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublicpro.R;

import java.util.Locale;

import unnamed.HexLogger;
import unnamed.ResourceImageSpan;
import unnamed.LayoutUtils;

public class lxTBSlider extends FrameLayout {
    public static enum SliderEvent
    {
        Nil,
        LBtn,
        OnOff,
        TDown,
        TMove,
        TUp,
        ReDef;

        public static SliderEvent[] getAll(){
            return new SliderEvent[] { Nil, LBtn, OnOff, TDown, TMove, TUp, ReDef };
        }
    }

    public interface OnSliderEventListener
    {
        void onSliderEvent(lxTBSlider sender, SliderEvent event);
    }

    public Context context = null;
    public View    root    = null;

    public FrameLayout mainView   = null;
    public FrameLayout sliderView = null;

    public View mainViewBg = null; // track background
    public View mainViewQj = null; // filled part of the track

    public ImageView thumbImage = null;
    public TextView  thumbText  = null; // value text above the thumb

    public TextView    lTextBtn        = null; // label button on the left
    public TextView    minText         = null;
    public TextView    maxText         = null;

    public OnSliderEventListener listener = null;

    public float widthRatio  = 0.7f;
    public float paddingRatio= 0.05f;
    public float thumbRatio  = 0.3f; // thumb size relative to the height
    public float offsetRatio = 0.37f;
    public float labelScale  = 2.5f; // label button width relative to the height

    public float Width = 0;
    public float height = 0;
    public float mainWidth = 0;
    public float mainHeight = 0;
    public float strokeWidth = 0;
    public float thumbWidth = 0;
    public float thumbOfs = 0;
    public float TTsize = 0;

    public float minValue = 0;
    public float maxValue = 100;
    public float initValue = 0;
    /**
     * The default lies in the default 0..100 range; setValue stores it as a whole number clamped
     * to minValue..maxValue.
     */
    public float value = 50;

    public boolean Enabled = true;
    /**
     * True while a drag that began near the thumb is active; it stays set after TUp until the next
     * ACTION_DOWN recomputes it.
     */
    public boolean    down   = false;

    public boolean    onOff  = true;

    public float Value_scl = 1; // factor applied to the displayed value
    public String unit      = ""; // unit appended to the min/max texts

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Negative sizes are the MATCH_PARENT and WRAP_CONTENT constants rather than pixel sizes,
        // so no geometry is computed for them.
        if(params.width < 0 || params.height < 0)
            return;

        Width  = params.width;
        height = params.height;

        relayout();
    }

    public final void relayout ()
    {
        // With height 100 and Width 600, the thumb tw is 30, the label pad is 250 and the track sw
        // is 600 - 250 - 30 = 320, leaving one thumb width after the track.
        float tw = height * thumbRatio  ;
        float pad= height * labelScale  ;

        float sw = Width - pad - tw;
        mainWidth  = sw;
        mainHeight = height;
        strokeWidth= 2;
        thumbWidth = tw;
        thumbOfs   = pad;
        TTsize     = height * 0.6f;

        LayoutUtils.placeView(0, 0     , Width, height, mainView);
        LayoutUtils.placeView(pad, 0   , sw  , height, sliderView);

        LayoutUtils.placeView(0, (height - strokeWidth)/2, sw, strokeWidth, mainViewBg);
        LayoutUtils.placeView(0, (height - strokeWidth)/2, sw, strokeWidth, mainViewQj);
        LayoutUtils.placeView(0, (height - tw)/2, tw, tw, thumbImage);

        LayoutUtils.placeView(0, 0, 3*tw, tw, thumbText);
        LayoutUtils.placeView(0, 0, pad, height, lTextBtn);
        // Min and max texts sit 1.2 thumb widths above the bottom, at y 64 in the example, and the
        // max text ends at the track end.
        LayoutUtils.placeView(pad, height - 1.2f*tw, 3*tw, tw, minText);
        LayoutUtils.placeView(pad + sw - 3*tw, height - 1.2f*tw, 3*tw, tw, maxText);

        float textSize = 0.7f * tw;
        lTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.25f);
        thumbText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        minText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        maxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        HexLogger.setRoundBackground(0xFFFFFFFF, 0, 0, tw/2, thumbImage);
        HexLogger.setRoundBackground(0xFFB6B6B6, 0, 0, 1, mainViewBg);
        HexLogger.setRoundBackground(0xFF4CDA64, 0, 0, 1, mainViewQj);

        // Re-applying the current value moves the thumb, fill and text to the new geometry;
        // otherwise they would keep their positions from the old size.
        setValue(this.value);
    }

    /**
     * Sets the label text, the display scale and the unit.
     * @param isHelp whether a help icon is appended to the label
     */
    public void setLabel(float Value_scl,String ComponetText, String Unit, boolean isHelp)
    {
        // Value_scl only affects the thumb text through setValueText; the stored value and the min
        // and max texts stay unscaled.
        this.Value_scl = Value_scl;
        this.unit = Unit;

        setValueText(this.value);

        if(!isHelp){
            lTextBtn.setText(ComponetText);
        }
        else{
            String normalText = String.format(Locale.ENGLISH, "%s %s" , ComponetText == null ? "":ComponetText , "*");
            ResourceImageSpan span = new ResourceImageSpan(context, R.drawable.carmersethelp_nor);

            // the trailing "*" is replaced by the help icon
            SpannableString spannableString = new SpannableString(normalText);
            spannableString.setSpan(span, normalText.length() - 1, normalText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            lTextBtn.setText(spannableString);
        }

        minText.setText(this.minValue + Unit);
        maxText.setText(this.maxValue + Unit);
    }

    public void setRange(float maxValue, float minValue, float initValue)
    {
        // Arguments come max first, and reversed bounds are swapped, so setRange(10, 50, 70) gives
        // min 10 and max 50.
        this.maxValue = Math.max(maxValue, minValue);
        this.minValue = Math.min(maxValue, minValue);
        this.initValue= initValue;
        // value is set raw here, but setValue clamps and truncates it at once; initValue keeps the
        // raw argument, so in the example initValue is 70 while value becomes 50.
        this.value    = initValue;
        setValue(initValue);

        minText.setText(this.minValue + this.unit);
        maxText.setText(this.maxValue + this.unit);
    }

    /**
     * Sets the range and clamps the initial value into it.
     */
    public void setRangeClamped(float maxValue, float minValue, float initValue)
    {
        this.maxValue = Math.max(maxValue, minValue);
        this.minValue = Math.min(maxValue, minValue);
        // The clamp matches setValue's own; unlike setRange, this method leaves initValue
        // unchanged.
        if(initValue < this.minValue){
            this.value    = this.minValue;
        }
        else if(initValue > this.maxValue){
            this.value     = this.maxValue;
        }
        else{
            this.value    = initValue;
        }
        setValue(this.value);

        minText.setText(this.minValue + this.unit);
        maxText.setText(this.maxValue + this.unit);
    }

    public boolean getOnOff(){
        return onOff;
    }

    public float getPercent(){
        return (this.value - this.minValue) / (this.maxValue - this.minValue);
    }

    public float getValue(){
        return this.value;
    }

    public void setEnable(boolean enable){
        this.Enabled = enable;
        setAlpha(enable ? 1.0f : 0.3f);
        setClickable(this.Enabled);
    }

    /** Negative aligns the label left, positive right, zero centers it. */
    public void setLTextGy(int gravity){
        this.lTextBtn.setGravity(gravity < 0 ? Gravity.START | Gravity.CENTER_VERTICAL
                : gravity > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    public void setLTextScl(float scale){
        // The label width is this scale times the height, so changing it also moves and shortens
        // the track, which is why a full relayout follows.
        this.labelScale = scale;
        relayout();
    }

    public void setOnOff(boolean onOff){
        this.onOff = onOff;
    }

    /**
     * Converts an x offset on the track into a value.
     */
    private void setOfsetX(float offset)
    {
        // The measured thumb and track widths give the travel, which is the track width minus the
        // thumb width; this is the same travel that setValue uses to place the thumb.
        float lIconWidth = thumbImage.getWidth();
        float totalOffset = mainViewBg.getWidth() - lIconWidth;

        if(offset <= 0)
        {
            offset = 0;
        }
        else if(offset >= totalOffset)
        {
            offset = totalOffset;
        }

        // With a track of 320 and a thumb of 30 the travel is 290, so offset 145 gives percent 0.5
        // and value 50 in 0..100; offsets past either end are pinned by the clamp above.
        float percent = (offset - 0) / (totalOffset - 0);
        float value = percent * (this.maxValue - this.minValue) + this.minValue;

        setValue(value);
    }

    public void setValue(float value)
    {
        float VAL = 0;

        if(value <= this.minValue)
        {
            VAL = this.minValue;
        }
        else if(value >= this.maxValue)
        {
            VAL = this.maxValue;
        }
        else {
            VAL = value;
        }

        // the value is truncated to a whole number
        int value_int = (int)VAL ;
        // The cast truncates toward zero, so 42.9 becomes 42 and -2.7 becomes -2.
        this.value = value_int;

        // The travel stops the thumb at the track end: with mainWidth 320, thumbWidth 30, a range
        // of 0..100 and value 50, the offset is 50/100 * 290 = 145.
        float totalWidth = mainWidth - thumbWidth;
        float offset = (this.value - this.minValue) / (this.maxValue - this.minValue) * (totalWidth - 0) + 0;

        thumbImage.setX(offset);
        // The label width thumbOfs is added because the text is placed from the outer frame; in
        // the example x = 250 + 145 - 45 + 15 = 365, which centres the 90-wide text at 410, over
        // the thumb centre.
        thumbText.setX(thumbOfs + offset - 1.5f*thumbWidth + thumbWidth / 2);
        LayoutUtils.placeView(0, (mainHeight - strokeWidth)/2, offset + thumbWidth / 2, strokeWidth, mainViewQj);

        setValueText(this.value);

    }

    private void setValueText(float value){
        // The shown number is value times Value_scl, truncated, so 42 with scale 0.1 shows 4.
        int txtV = (int)(value * Value_scl);
        thumbText.setText(String.format(Locale.ENGLISH, "%d" , txtV));
    }

    /**
     * Every constructor calls this, and relayout and setValue need the child fields it fills;
     * inflating with attachToRoot true returns this view, so root is the slider itself.
     */
    public final void init(Context context) {
        this.context = context;

        LayoutInflater mInflater = LayoutInflater.from(context);
        root = mInflater.inflate(R.layout.lx_tb_slder, this, true);

        this.mainView   = root.findViewById(R.id.lxTBSliderMainView);
        this.sliderView = root.findViewById(R.id.lxTBSliderView);
        this.mainViewBg = root.findViewById(R.id.lxTBSliderViewBg);
        this.mainViewQj = root.findViewById(R.id.lxTBSliderViewQj);
        this.thumbImage = root.findViewById(R.id.lxTBSliderViewThImg);
        this.thumbText  = root.findViewById(R.id.lxTBSliderViewThText);
        this.lTextBtn = root.findViewById(R.id.lxTBSliderViewLText);
        this.minText = root.findViewById(R.id.lxTBSliderViewMinTxt);
        this.maxText = root.findViewById(R.id.lxTBSliderViewMaxTxt);

        lTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSliderEventListener listener = lxTBSlider.this.listener;
                if(listener != null){
                    listener.onSliderEvent(lxTBSlider.this, SliderEvent.LBtn);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(!Enabled) return false;

        SliderEvent sEvent = SliderEvent.Nil;
        float pointX = event.getX() - sliderView.getLeft();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                // only start dragging when the touch is near the thumb
                float lIconWidth = thumbImage.getWidth();
                float totalOffset = mainViewBg.getWidth();
                float offset = 0 + thumbImage.getX();
                float centerOffset = offset + lIconWidth / 2;

                // The hit zone reaches 1.5 thumb widths on each side of the thumb centre; a
                // 30-wide thumb at x 145 has its centre at 160, so touches between 115 and 205
                // start a drag.
                float range = 1.5f*lIconWidth;

                down = pointX > centerOffset - range && pointX < centerOffset + range;

                // While a drag is active, a scrolling parent is asked not to take over the
                // gesture; UP and CANCEL release that request.
                getParent().requestDisallowInterceptTouchEvent(down);

                // TDown is chosen even when the touch misses, but the check before notifying drops
                // it because down is then false.
                sEvent = SliderEvent.TDown;

                break;
            case MotionEvent.ACTION_MOVE:

                if(!down) return true;

                this.setOfsetX(pointX);

                sEvent = SliderEvent.TMove;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if(!down) return true;

                this.setOfsetX(pointX);

                getParent().requestDisallowInterceptTouchEvent(false);

                sEvent = SliderEvent.TUp;

                break;
        }

        OnSliderEventListener listener = this.listener;
        if(listener != null)
        {
            if(down && sEvent != SliderEvent.Nil){
                listener.onSliderEvent(this, sEvent);
            }
        }

        return true;
    }

    public lxTBSlider(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxTBSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTBSlider(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
