/*
 * A VideoView whose onMeasure takes the size from the measure specs directly; init only stores the
 * context.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class lxVideoView extends VideoView {

    public Context context = null;
    public int defaultWidth = 0;
    public int defaultHeight= 0;

    public final void init(Context context){
        this.context = context;
    }

    // fills the size given by the parent instead of keeping the video's aspect ratio
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and the default for
        // UNSPECIFIED, so an unconstrained parent gets zero size unless defaultWidth or
        // defaultHeight is set.
        int width=  View.getDefaultSize(defaultWidth,widthMeasureSpec);
        int height=  View.getDefaultSize(defaultHeight,heightMeasureSpec);
        setMeasuredDimension(width,height);

    }


    public lxVideoView(Context context) {
        super(context);
        init(context);
    }

    public lxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
