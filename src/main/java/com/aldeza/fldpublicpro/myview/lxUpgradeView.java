/*
 * Shows a centred panel holding a progress bar and a line of text over a frame that takes all
 * clicks. init inflates the layout and installs an empty click listener, so taps stop at this
 * view. setLayoutParams sizes the panel from the frame size and places the bar and the text inside
 * it. setProgess passes the value on to the bar.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublicpro.R;

import unnamed.HexLogger;
import unnamed.LayoutUtils;

public class lxUpgradeView extends FrameLayout {

    public View        root         = null;
    public FrameLayout panel        = null;
    public ProgressBar progressBar  = null;
    public TextView    progressText = null;

    public final void init(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        root         = inflater.inflate( R.layout.lx_upgrade_view, this, true);
        panel        = root.findViewById(R.id.lxUpgradeView);
        progressBar  = root.findViewById(R.id.lxUpgradeProBar);
        progressText = root.findViewById(R.id.lxUpgradeText);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so they do not reach views underneath
            }
        });
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if(params.width < 0 || params.height < 0)
            return;

        float width  = params.width;
        float height = params.height;

        // The panel is 70% of the width, capped at 700 px, and half as tall; a 1080 x 1920 frame
        // gives a 700 x 350 panel at (190, 785).
        float panelWidth = Math.min(0.7f*width, 700);
        float panelHeight= panelWidth / 2f;
        float proWidth   = panelWidth*0.8f;
        float proHeight  = panelHeight/2;
        float textHeight = proHeight  /3;
        float padding    = proHeight  *0.1f;

        float panelOffsetX = (width - panelWidth) / 2;
        float panelOffsetY = (height- panelHeight) / 2;

        float proOffsetX = (panelWidth  - proWidth) / 2;
        // The bar sits in the upper half, its bottom one padding above the half line: for a
        // 350-tall panel, the bar is 58.3 tall at y 99.2 and the text fills the lower 175.
        float proOffsetY = proHeight  - textHeight - padding;

        LayoutUtils.placeView(panelOffsetX, panelOffsetY, panelWidth, panelHeight, panel);
        LayoutUtils.placeView(proOffsetX  , proOffsetY  , proWidth  , textHeight , progressBar);
        LayoutUtils.placeView(0           , proHeight   , panelWidth, proHeight  , progressText);

        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        progressText.setPadding(5,(int)padding,5,0);

        // panel background with border
        HexLogger.setRoundBackground(0xFF333333, 1, 0xFF999999, proHeight/6f, panel);
    }

    public void setProgess(int value)
    {
        // ProgressBar keeps the value within its own range.
        this.progressBar.setProgress(value);
    }

    public lxUpgradeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxUpgradeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
