/*
 * A button showing an icon above a label, with a normal and a selected style and a filter against
 * repeated clicks. init inflates the layout and makes the inner main view the click target,
 * handled by onClick. setStyle stores both styles and reapplies the current selection through
 * setSelectedState. setLayoutParams stores the size and runs relayout, which setImgSel also calls
 * with the stored size.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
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

import unnamed.HexLogger;
import unnamed.LayoutUtils;

public class lxVTextBtn extends FrameLayout implements View.OnClickListener {
    public interface OnTextBtnClickListener{
        void onTextBtnClick(lxVTextBtn sender);
    }

    public Context   context = null;
    public View      mainView = null;
    public ImageView icon    = null;
    public TextView  label   = null;

    public boolean selected = false;
    /**
     * -1, like any value that is not positive, means no icon; setSelectedState then clears the
     * image.
     */
    public int normalIcon = -1;
    public int selectedIcon = -1;
    public int normalColor = 0;
    public int selectedColor = 0;

    public OnTextBtnClickListener listener = null;

    public float paddingTop = 0;
    public float paddingBottom = 0;
    public float imgRatio = 0.6f;
    public float width = 0;
    public float height = 0;
    public long lastClickTime = 0;
    /**
     * The minimum gap, in milliseconds, between accepted clicks.
     */
    public long clickTimeout = 10;

    public final void init(Context context){
        this.context = context;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View root = mInflater.inflate(R.layout.lx_v_text_btn, this, true);

        this.mainView = root.findViewById(R.id.lxVTextBtn_mainView);
        this.icon     = root.findViewById(R.id.lxVTextBtn_img);
        this.label    = root.findViewById(R.id.lxVTextBtn_text);

        mainView.setOnClickListener(this);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /** Switches icon and text color between the normal and selected style. */
    public void setSelectedState(boolean selected){
        this.selected = selected;
        int ico  = this.normalIcon;
        int color= this.normalColor;
        if(selected){
            ico  = this.selectedIcon;
            color= this.selectedColor;
        }

        if(ico > 0){
            this.icon.setImageResource(ico);
        }else{
            this.icon.setImageResource(0);
        }

        this.label.setTextColor(color);
    }

    public void setStyle(int normalIconRes, int selectedIconRes,
                         String text,
                         int normalColor, int selectedColor){
        if(this.icon == null || this.label == null) return;

        this.normalIcon     = normalIconRes;
        this.selectedIcon   = selectedIconRes;

        this.normalColor    = normalColor;
        this.selectedColor  = selectedColor;

        this.label.setText(text);

        // Reapplies the current selection so the new icons and colors show at once.
        setSelectedState(this.selected);
    }


    public final void relayout(float width, float height){
        if(width <= 0 || height <= 0) return;

        float size   = Math.min(width,height);

        // The paddings shrink the content square, and offset splits the leftover height evenly
        // above and below it.
        float padding  = paddingTop + paddingBottom;

        size = size - padding;

        // For 120 x 200 with no padding and imgRatio 0.6: size 120, the icon is 72 tall at y 40,
        // the label is 48 tall at y 112, and the text size is 32 px.
        float iconSize = size * imgRatio;
        float labelSize= size - iconSize;
        float offset   = (height - size) / 2;


        LayoutUtils.placeView(0,offset,width,iconSize,icon);
        LayoutUtils.placeView(0,offset + iconSize,width,labelSize,label);

        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize / 1.5f);
    }

    @Override
    public void onClick(View v) {

        // ignore clicks that follow the previous one within the timeout
        long now = System.currentTimeMillis();
        // Only accepted clicks update lastClickTime: after one at 1000 ms, a click at 1008 is
        // dropped and one at 1011 passes; the gap is measured on the wall clock.
        if(now - lastClickTime > clickTimeout){
            lastClickTime = now;
        }else{
            return;
        }

        // Only clicks on the main view reach the listener.
        if(v == this.mainView){
            OnTextBtnClickListener listener = this.listener;
            if(listener != null){
                listener.onTextBtnClick(this);
            }
        }
    }

    public void setClickTimeOut(long timeOut){
        this.clickTimeout = timeOut;
    }

    /** Sets the share of the height used by the icon. */
    public void setImgSel(float sel){
        this.imgRatio = sel;
        // Before layout params arrive, width and height are 0, so relayout returns without
        // changing anything.
        relayout(this.width, this.height);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width < 0 || params.height < 0)
            return;

        this.width = params.width;
        this.height = params.height;

        relayout(this.width, this.height);
    }

    public void setText(String text){
        if(this.label != null)this.label.setText(text);
    }

    public lxVTextBtn(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxVTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
