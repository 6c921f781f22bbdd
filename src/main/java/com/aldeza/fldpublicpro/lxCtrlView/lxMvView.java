package com.aldeza.fldpublicpro.lxCtrlView;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.aldeza.fldpublicpro.R;
import com.aldeza.fldpublicpro.myview.lxBtn;
import com.briviLio.lxEglView;
import com.briviLio.lxFilter.lxFilterWaterRipple;

import unnamed.HexLogger;
import unnamed.LayoutUtils;

/**
 * Effects (MV) panel that slides in over the video: a column of buttons for split (VR) view,
 * rolling picture and the water-ripple filter, and a close button. Split and ripple act on the
 * video view given to setGlView; the roll and the ripple's motion are driven by the caller's timer
 * through getBRoll, getWaterRippleFilter and setWaterRippleAddSpeed.
 */
public class lxMvView extends FrameLayout implements View.OnClickListener {
    public interface Callback {
        void onMvClose(lxMvView view);
    }

    public Callback callback = null;
    /** Bit rate of recordings, in bits per second. */
    public int encodeBitrate = 4000000;

    public lxEglView glView = null;
    public lxFilterWaterRipple waterFilter = null;
    public int split = 0;
    public boolean bRoll = false;
    public boolean waterRipple = false;

    public lxBtn closeBtn, splitBtn, rollBtn, rippleBtn;

    public lxMvView(@NonNull Context context) {
        super(context);
        closeBtn = createBtn(context, R.string.mv_close);
        splitBtn = createBtn(context, R.string.mv_split);
        rollBtn = createBtn(context, R.string.mv_roll);
        rippleBtn = createBtn(context, R.string.mv_ripple);
    }

    public final lxBtn createBtn(Context context, int textRes) {
        lxBtn btn = new lxBtn(context);
        btn.setText(context.getString(textRes));
        btn.setAllCaps(false);
        btn.setPadding(0, 0, 0, 0);
        btn.setSelWithColors(false, false, 0xffffffff, 0xffffffff);
        btn.setOnClickListener(this);
        addView(btn);
        return btn;
    }

    public void setGlView(lxEglView view) {
        glView = view;
    }

    public int getSplit() {
        return split;
    }

    /** Shows the split state set elsewhere; the video view is not touched. */
    public void setSplit(int s) {
        split = s;
        setBtnState(splitBtn, s == 1);
    }

    public boolean getBRoll() {
        return bRoll;
    }

    public boolean getWaterRippleFilter() {
        return waterRipple;
    }

    public void setWaterRippleAddSpeed(float speed) {
        if (waterFilter != null) waterFilter.addSpeed(speed);
    }

    public final void setBtnState(lxBtn btn, boolean sel) {
        btn.setSel(sel);
        HexLogger.setRoundBackground(sel ? 0xff1e8e3e : 0x80333333, 0, 0, btn.getLayoutParams() == null ? 0
                : btn.getLayoutParams().height / 5f, btn);
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn) {
            if (callback != null) callback.onMvClose(this);
        } else if (view == splitBtn) {
            setSplit(split == 1 ? 0 : 1);
            if (glView != null) glView.setVr3d(split == 1);
        } else if (view == rollBtn) {
            bRoll = !bRoll;
            setBtnState(rollBtn, bRoll);
            if (!bRoll && glView != null) glView.setRotate(0.0F);
        } else if (view == rippleBtn) {
            waterRipple = !waterRipple;
            setBtnState(rippleBtn, waterRipple);
            if (glView == null) return;
            if (waterFilter == null) waterFilter = new lxFilterWaterRipple();
            if (waterRipple) glView.addFilter(waterFilter);
            else glView.delFilter(waterFilter);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) return;
        // A column of square buttons at the right edge, 12% of the height each with 3% gaps.
        float size = params.height * 0.12f;
        float gap = params.height * 0.03f;
        float x = params.width - size - gap;
        lxBtn[] btns = {closeBtn, splitBtn, rollBtn, rippleBtn};
        for (int i = 0; i < btns.length; i++) {
            LayoutUtils.placeView(x, gap + i * (size + gap), size, size, btns[i]);
            btns[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.25f);
        }
        setBtnState(closeBtn, false);
        setBtnState(splitBtn, split == 1);
        setBtnState(rollBtn, bRoll);
        setBtnState(rippleBtn, waterRipple);
    }
}
