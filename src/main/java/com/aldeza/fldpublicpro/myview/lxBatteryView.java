/*
 * Draws a battery icon from plain frame layouts: an outlined body, a small tip on the right, a
 * coloured fill whose width follows a 0..1 value, and two centred text views, of which only the
 * label shows. setLayoutParams derives every size from the width and centres the body. setValue
 * re-places the fill from those stored sizes, so the fill has a size only after layout parameters
 * arrive. The fill takes one of three colours, switching at 0.3 and 0.6.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import unnamed.HexLogger;
import unnamed.LayoutUtils;

public class lxBatteryView extends FrameLayout {
    public Context context = null;
    public FrameLayout levelFill = null;
    public FrameLayout bodyView = null;
    public FrameLayout tipView = null;

    public  TextView percentText = null;
    public TextView labelText = null;

    public float cornerRadius = 0;
    public float innerWidth  = 0;
    public float innerHeight = 0;

    public float totalWidth = 0;
    public float totalHeight = 0;

    public float value = 0.3f;


    public lxBatteryView(@NonNull Context context) {
        super(context);
        initViews(context);

    }

    public lxBatteryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxBatteryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }



    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        totalWidth  = params.width;
        totalHeight = params.height;
        // Body is 80% of width, half as tall as wide, corner radius 15% of its height: width 100
        // gives 80 x 40 with radius 6.
        innerWidth = totalWidth * 0.8f;
        innerHeight = innerWidth * 0.5f;
        cornerRadius = innerHeight * 0.15f;

        // Centres the body. Example: a 100x60 view with an 80x40 body gives offsets 10 and 10.
        float ofsX = (totalWidth - innerWidth)/2;
        float ofsY = (totalHeight - innerHeight)/2;

        LayoutUtils.placeView(ofsX, ofsY,innerWidth, innerHeight,this.bodyView);
        // The tip overlaps the body's right edge by 2 px, is 6 px wide, and covers the middle 40%
        // of the body's height. With a 40-px body it starts 12 px down and is 16 px tall.
        LayoutUtils.placeView(ofsX + innerWidth -2, ofsY + innerHeight * 0.3f,6, innerHeight*0.4f,this.tipView);;
        // Both text views cover the whole body, so their centre gravity centres the text on it.
        LayoutUtils.placeView(ofsX, ofsY,innerWidth, innerHeight,this.percentText);
        LayoutUtils.placeView(ofsX, ofsY,innerWidth, innerHeight,this.labelText);

        HexLogger.setRoundBackground(0,3,0xffffffff,cornerRadius,this.tipView);
        HexLogger.setRoundBackground(0,3,0xffffffff,cornerRadius,this.bodyView);

        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,innerHeight * 0.6f);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,innerHeight * 0.6f);

        // Re-runs setValue so the fill is placed with the new sizes.
        setValue(value);
    }

    public final void initViews(Context context){
        this.context = context;
//        水位
        levelFill = new FrameLayout(this.context);
        // In a FrameLayout, children added later draw on top, so the body outline, tip and texts
        // cover the fill.
        addView(levelFill);
//        外框
        bodyView = new FrameLayout(this.context);
        addView(bodyView);
//        电池头
        tipView = new FrameLayout(this.context);
        addView(tipView);

        // 百分比数值
        percentText = new TextView(this.context);
        percentText.setTextColor(0xffffffff);
        addView(percentText);

        labelText = new TextView(this.context);
        labelText.setTextColor(0xffffffff);
        addView(labelText);

        percentText.setGravity(Gravity.CENTER);
        labelText.setGravity(Gravity.CENTER);
        percentText.setVisibility(View.GONE);

    }

    public void setValueAndText(float value, String text){
        setValue(value);
        setText(text);
    }

    public void setText(String text){
        labelText.setText(text);
    }

    public void setValue(float value){
        if (value < 0.0f) {
            value = 0.0f;
        }else if (value > 1.0f) {
            value = 1.0f;
        }
        this.value = value;

        // The fill is inset 2 px on every side inside the body outline. Example: innerWidth 80 at
        // value 0.5 gives (80-4)*0.5 = 38 px.
        float ofsX = (totalWidth - innerWidth)/2+2;
        float ofsY = (totalHeight - innerHeight)/2+2;

        LayoutUtils.placeView(ofsX, ofsY,(innerWidth - 4)* value, innerHeight - 4, this.levelFill);

        int fillColor;
        // Below 0.3 takes the first colour, 0.3 up to 0.6 the second, and 0.6 or more the third.
        if (this.value < 0.3f) {
            fillColor  = 0xfff44236;
        }else if (this.value < 0.6f) {
            fillColor  = 0xffe9bb30;
        }else  fillColor  = 0xff43a047;

        HexLogger.setRoundBackground(fillColor,0,0,cornerRadius,this.levelFill);

        // Rounds to a whole percent, so 0.456 shows as "46%".
        percentText.setText(String.format(Locale.ENGLISH, "%.0f%%", (this.value)*100));


    }

    public float getValue() {
        return value;
    }
}
