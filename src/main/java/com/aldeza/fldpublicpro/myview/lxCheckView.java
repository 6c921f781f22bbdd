/*
 * Builds a full-panel check screen in code for a gyro step followed by X and Z steps. It holds a
 * title bar with a return image button, a status message, a tip text, two images in a content
 * area, and check and next buttons. updateStatus drives it from completion flags and connection
 * state: it picks the message, enables the buttons, and compares each flag with its last-seen
 * state. When a step's flag rises it fires onStepDone with index 0, 1 or 2, swaps images or starts
 * and stops the spin, and hides the whole panel once Z completes. Positions come from
 * setLayoutParams.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublicpro.R;

import unnamed.HexLogger;
import unnamed.LayoutUtils;

public class lxCheckView extends FrameLayout implements View.OnClickListener{
    public OnCheckListener listener     = null;
    public Context         context     = null;

    public TextView        titleText           = null;
    public lxImg           closeImgBtn         = null;
    public TextView        messageText         = null;
    public TextView        tipText             = null;
    public lxBtn           checkBtn            = null;
    public lxBtn           nextBtn             = null;

    public ViewGroup       contentLayout       = null;
    public  ImageView      geoImgH             = null;
    public ImageView       geoImgV              = null;
    public RotateAnimation spinAnim            = null;

    public boolean         gyroMode            = false;
    /**
     * -1 means no status seen yet: the first updateStatus only records each flag and fires no step
     * event.
     */
    public int             gyroState           = -1;

    public int              xState              = -1;
    public int              zState              = -1;

    public interface OnCheckListener{
        void onButtonClick(lxCheckView sender, int index);
        void onStepDone(lxCheckView sender, int step);
    }

    public lxCheckView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxCheckView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Only the second image spins; clearing first detaches any animation before spinAnim is
     * attached again.
     */
    private void  setImgAnimation(boolean isStart){
        if(isStart){
            this.geoImgV.clearAnimation();
            this.geoImgV.setAnimation(this.spinAnim);
        }else  this.geoImgV.clearAnimation();
    }

    /**
     * Views draw in the order they are added, so the close button sits over the title bar.
     * setImages and setGyroMode run last because they need the image and text views created above.
     */
    public final void initViews(Context context){
        setBackgroundColor(0xffaaaaaa);
        this.context = context;;
        this.titleText = createTextView(this.context, this, null, 0xffffffff,0x50000000,0);
        this.closeImgBtn = createImageButton(this.context, this, R.drawable.return_btn, R.drawable.return_btn_sel, this);
        this.tipText = createTextView(this.context, this, null, 0xff333333,0,-1);

        this.contentLayout  = new FrameLayout(this.context);
        addView(this.contentLayout);

        this.geoImgH = createImageView(this.context, this.contentLayout);
        this.geoImgV = createImageView(this.context, this.contentLayout);
        this.messageText = createTextView(this.context, this, this.context.getString(R.string.plsConnect), 0xff333333,0,0);;
        this.nextBtn = createButton(this.context,this,this.context.getString(R.string.check_next),this);
        this.checkBtn = createButton(this.context,this,this.context.getString(R.string.check_btn),this);

        spinAnim = new RotateAnimation(
                0, -360,
                Animation.RELATIVE_TO_SELF, 0.5f,  // 旋转中心点 X 坐标（相对自身）
                Animation.RELATIVE_TO_SELF, 0.5f); // 旋转中心点 Y 坐标（相对自身）
            spinAnim.setInterpolator(new LinearInterpolator()); // 匀速
        spinAnim.setDuration(3000); // 每周期 3 秒
        spinAnim.setRepeatCount(RotateAnimation.INFINITE); // 无限循环
        spinAnim.setFillAfter(true); // 保持最后状态（无此行会闪回初始角度）
        spinAnim.setStartOffset(0); // 立即开始
        // No spin runs until the X step needs it.
        setImgAnimation(false);

        // The panel starts in gyro mode, where the image area is hidden.
        setImages(true);
        setGyroMode(true);
    }

    public final ImageView createImageView(Context context, ViewGroup parent){
        ImageView tmp = new ImageView(context);
        tmp.setScaleType(ImageView.ScaleType.FIT_CENTER);
        parent.addView(tmp);
        return tmp;
    }


    public final TextView createTextView(Context context, ViewGroup parent, String lvText, int lvTextColor, int lvBgColor, int lvGravity){
        TextView tmp = new TextView(context);
        tmp.setTextColor(lvTextColor);
        tmp.setText(lvText);
        // The sign picks alignment: negative aligns to the start, positive to the end, and zero
        // centres. tipText passes -1.
        tmp.setGravity(lvGravity < 0 ? Gravity.START|Gravity.CENTER_VERTICAL
                :    (lvGravity > 0 ? Gravity.END |Gravity.CENTER_VERTICAL :Gravity.CENTER));
        tmp.setBackgroundColor(lvBgColor);
        parent.addView(tmp);
        return tmp;
    }

    public final lxBtn createButton(Context context, ViewGroup parent,
                                       String lvTitle, OnClickListener receiver){
        lxBtn btn = new lxBtn(context);
        btn.setText(lvTitle);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0,0,0,0);
        // The text is set first so that this call, with no background ids, applies the white
        // normal text colour.
        btn.setSelWithColors(false, false, 0xffffffff,0xff999999);
        btn.setOnClickListener(receiver);
        btn.setAllCaps(false);
        parent.addView(btn);
        return btn;
    }

    public final lxImg createImageButton(Context context, ViewGroup parent,
                                    int bgNormalId, int bgSeledId, OnClickListener receiver){
        lxImg imgBtn = new lxImg(context);
        imgBtn.setSelWithBg(false,bgNormalId,bgSeledId);
        parent.addView(imgBtn);
        imgBtn.setOnClickListener(receiver);
        return imgBtn;
    }

    public boolean getGyroMode(){
        return  this.gyroMode;
    }


    // 更新状态
    public void updateStatus(boolean isGyro, boolean isGeoX, boolean isGeoZ, boolean isConneted) {
        // Disconnected shows the connect prompt; connected with all three done shows the connected
        // text. Otherwise the message names the first unfinished step, and gyro texts stay up only
        // while the gyro step is pending.
        boolean checkFinished = isGyro && isGeoX && isGeoZ;
        String info;
        if (!isConneted || isGyro && isGeoX && isGeoZ) {
            info = this.context.getString(isConneted ? R.string.Connected : R.string.plsConnect);
        } else {
            setGyroMode(!isGyro);
            if (!isGyro) {
                info = this.context.getString(R.string.check_gyo_cking);
            } else if (!isGeoX) {
                info = this.context.getString(R.string.check_geo_xycking);
            } else if (!isGeoZ) {
                info = this.context.getString(R.string.check_geo_zcking);
            } else info = "";
        }
        this.messageText.setText(info);

        // While connected and unfinished, next and close are disabled; check becomes usable only
        // after all steps are done.
        checkBtn.setEnable(isConneted && checkFinished);
        nextBtn.setEnable(!isConneted || checkFinished);
        closeImgBtn.setEnable(!isConneted || checkFinished);

        // Edge detection example: gyroState 0, then isGyro true sets it to 1, fires step 0 and
        // switches to the geo texts. A fall back to false only updates the state.
        if (this.gyroState < 0) this.gyroState = isGyro ? 1 : 0;
        if (this.gyroState != (isGyro ? 1 : 0)) {
            this.gyroState = (isGyro ? 1 : 0);
            if (isGyro) {
                if (this.listener != null) {;
                    this.listener.onStepDone(this, 0);
                }
                setGyroMode(false);
            }
        }
        // A falling X flag restores the first image pair and starts the spin; a rising one fires
        // step 1 and stops it.
        if (this.xState < 0) this.xState = (isGeoX ? 1 : 0);
        if (this.xState != (isGeoX ? 1 : 0)) {
            this.xState = isGeoX ? 1 : 0;
            if (isGeoX) {
                if (this.listener != null) {
                    this.listener.onStepDone(this, 1);
                }
                setImgAnimation(false);
            } else {
                setImages(true);
                setImgAnimation(true);
            }
        }

        if (this.zState < 0) this.zState = (isGeoZ ? 1 : 0);
        // Z changes count only once X is done; until then zState keeps its old value, so a pending
        // change is handled after X finishes. Rising Z fires step 2 and hides this panel.
        if (isGeoX && this.zState != (isGeoZ ? 1 : 0)) {
            this.zState = isGeoZ ? 1 : 0;
            if (isGeoZ) {
                if (this.listener != null) {
                    this.listener.onStepDone(this, 2);
                }
                setImgAnimation(false);
                setVisibility(GONE);
            } else {
                setImages(false);
                setImgAnimation(true);
            }
        }
    }

    /**
     * Stops the spin first; true selects the first pair of drawables and false the second.
     */
    public final void setImages(boolean showQx){
        setImgAnimation(false);

        int imgHid = showQx ? R.drawable.check_geo_h : R.drawable.check_geo_v;
        this.geoImgH.setImageResource(imgHid);
        int imgVid = showQx ? R.drawable.check_geo_h_0 : R.drawable.check_geo_v_0;
        this.geoImgV.setImageResource(imgVid );
    }

    /**
     * The image area is hidden in gyro mode, so the images appear only during the X and Z steps.
     */
    public void  setGyroMode(boolean mode){
        this.gyroMode = mode;
        titleText.setText(this.context.getString(mode ? R.string.check_gyo : R.string.check_geo));
        tipText.setText(this.context.getString(mode ? R.string.check_gyoTip : R.string.check_geoTip));
        contentLayout.setVisibility(mode ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Indices are 0 for close, 1 for check and 2 for next; listener has to be assigned before
        // any click, since it is called without a null check.
        if(view == closeImgBtn) {
            listener.onButtonClick(this, 0);
        }else if(view == checkBtn){
            listener.onButtonClick(this, 1);
        }else if(view == nextBtn) {
            listener.onButtonClick(this, 2);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float pw = params.width;
        float ph = params.height;
        if (pw <= 0 || ph <= 0) return;;

        // Heights are title 11%, message 9%, button row 9%, two 2% gaps, and the remaining 67%
        // split 60/40 between tip text and images. Example ph 1000: 110, 90, 90, 20, 20, leaving
        // 670, so 402 for the tip text and 268 for the images.
        float h11 = 0.11f * ph;
        float h2 = 0.02f * ph;
        float h09 = 0.09f * ph;
        float w25 = 0.25f * pw;

        float technicalH = ph - h11 - h09 - h09 - h2 - h2;
        float h60 = technicalH * 0.6f;
        float h40 = technicalH - h60;

        LayoutUtils.placeView( 0, 0, pw,h11,titleText);
        LayoutUtils.placeView( 0, 0, h11,h11,closeImgBtn);
        LayoutUtils.placeView( 0, h11, pw, h09,this.messageText);
        LayoutUtils.placeView( 0, h11+h09, pw, h60,this.tipText);

        // The image area holds two h40 squares side by side, centred: 536 wide at pw/2 - 268 in
        // the example.
        LayoutUtils.placeView( pw/2-h40, h11+h09+h60, h40*2, h40,contentLayout);

        LayoutUtils.placeView( 0,0, h40, h40,geoImgH);
        LayoutUtils.placeView( h40,0, h40, h40,geoImgV);

        // Both buttons sit h2 above the bottom edge. Example pw 800: check is 200 wide at x 300,
        // and next is 100 wide at x 680, 20 px from the right edge.
        LayoutUtils.placeView( (pw-w25) / 2, (ph-h09-h2), w25, h09,checkBtn);
        LayoutUtils.placeView( pw-w25/2-h2, (ph-h09-h2), w25/2, h09,nextBtn);

        // The tip text is inset by 12% of the width on each side.
        int paddingH = (int) (pw * 0.12f);
        tipText.setPadding(paddingH, 0, paddingH,0);

        // Font sizes are 40% of the height of the row each text sits in.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h11 * 0.4f);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h09 * 0.4f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h09 * 0.4f);
        checkBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, h09 * 0.4f);
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, h09 * 0.4f);

        HexLogger.setRoundBackground(0xff417bea, 0,0,h09 * 0.2f,checkBtn);
        HexLogger.setRoundBackground(0xff417bea, 0,0,h09 * 0.2f,nextBtn);
    }
}
