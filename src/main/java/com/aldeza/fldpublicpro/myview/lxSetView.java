/*
 * Builds a settings panel: a full-size overlay with a centred rounded container that holds a
 * scrolling area and a fixed column of three tab buttons beside it. The scrolling area has three
 * stacked pages, and showTab shows one of them. init creates every child view, shows the first
 * page and then calls loadSettings, which restores control mode, gesture, map and the three slider
 * values from PrefsHelper. setLayoutParams then computes all positions and text sizes from the
 * pixel size it is given. User actions go through onClick and onSliderEvent, which write the
 * matching preference key and report a ChangeKind to the single listener. A short tap outside the
 * container hides the whole panel.
 */
package com.aldeza.fldpublicpro.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldeza.fldpublicpro.R;

import unnamed.HexLogger;
import unnamed.PrefsHelper;
import unnamed.LayoutUtils;

public class lxSetView extends FrameLayout implements View.OnClickListener, lxTBSlider.OnSliderEventListener {
    public enum ChangeKind {
        Nil,
        CtrlMode,
        Speed,
        Altitude,
        Distance,
        GyoCheck,
        GeoCheck,
        Mirror,
        Gesture,
        Map,
        ;
        /**
         * Returns a new array of all ten constants in declaration order, so a caller can change it
         * without affecting anyone else.
         */
        public static ChangeKind[] all() {
            return new ChangeKind[] {Nil, CtrlMode, Speed, Altitude, Distance, GyoCheck, GeoCheck, Mirror, Gesture, Map};
        }
    }

    /**
     * Called once per change made in this panel; the kind names what changed, and the getters on
     * setView give the new value.
     */
    public interface SetViewListener {
        public void onStateChanged(lxSetView setView, ChangeKind kind);
    }

    /**
     * Only one listener is supported, and every notification checks it for null, so leaving it
     * unset just disables callbacks. It is still null while the constructor runs, so the
     * notifications fired by loadSettings during construction reach nobody.
     */
    public SetViewListener listener = null;

    public Context         context         = null;
    public FrameLayout     container       = null;
    public ScrollView      scrollView      = null;
    public FrameLayout     scrollContent   = null;
    public FrameLayout     divider         = null;

    public FrameLayout     modeLayout      = null;
    public FrameLayout     fenceLayout     = null;
    public FrameLayout     optionLayout    = null;

    public lxBtn           ctrlBtn         = null;
    public lxBtn           flyBtn          = null;
    public lxBtn           ohtBtn          = null;

    public TextView  labelTop   = null;
    public TextView  labelRight = null;
    public TextView  labelBottom = null;
    public TextView  labelLeft  = null;
    public ImageView      imageTop = null;
    public ImageView      imageBottom   = null;

    public lxBtn           jpModeBtn       = null;
    public lxBtn           usModeBtn       = null;
    public TextView   mirrorText      = null;
    public lxBtn           mirrorBtn       = null;
    public TextView   gestureText     = null;
    public lxBtn           gestureBtn      = null;
    public TextView   mapText         = null;
    public lxBtn           mapBtn          = null;

    public lxTBSlider altitudeSlider     = null;
    public lxTBSlider distanceSlider     = null;
    public lxTBSlider aroundSlider       = null;

    /**
     * ctrlMode is always the last ctrlModeNo % 4 passed to updateCtrlMode.
     */
    public int     ctrlMode    = 0;
    public int     speed       = 0;
    public boolean mirror      = false;
    public boolean gesture     = false;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN. The count stops at 200 so a long drag
     * cannot overflow it, and onTouchEvent compares it with 8 to tell a tap from a drag.
     */
    public int touchCount      = 0;

    /**
     * Reads straight from the slider, so this is whatever a touch, setLimits or loadSettings set
     * last.
     */
    public float getAltitude() {
        return    altitudeSlider.getValue();
    }
    public float getDistance() {
        return    distanceSlider.getValue();
    }

    public float getAroundR() {
        return    aroundSlider.getValue();
    }
    public int getCtrlMode() {
        return    ctrlMode;
    }
    public int getSpeed() {
        return    speed;
    }
    public boolean getMirror() { return mirror; }
    public boolean getGesture() { return gesture; }
    /**
     * Unlike mirror and gesture, the map state has no field; the toggle's selection is its only
     * copy.
     */
    public boolean getStlMap() { return mapBtn.getSel(); }

    /** Shows the altitude and distance limits the drone reports (its reply to the limits sent). */
    public void setLimits(float altitude, float distance) {
        altitudeSlider.setValue(altitude);
        distanceSlider.setValue(distance);
    }

    public lxSetView(Context context) {
        super(context);
        init(context);
    }

    public lxSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inside container the divider is added before scrollView. The three pages share scrollContent
     * at the same origin, so showTab can switch between them by visibility alone. Construction
     * ends with showTab(0) and loadSettings, which write into these views, so every view must
     * exist before those two calls.
     */
    public final void init(Context context) {
        this.context = context;

        addView(container = new FrameLayout(context));
        container.addView(divider = new FrameLayout(this.context));
        divider.setBackgroundColor(0x80ffffff);
        container.addView(scrollView = new ScrollView(this.context));
        scrollView.addView(scrollContent = new FrameLayout(this.context));
        scrollContent.addView(modeLayout = new FrameLayout(this.context));
        scrollContent.addView(fenceLayout = new FrameLayout(this.context));
        scrollContent.addView(optionLayout = new FrameLayout(this.context));

        // The tab buttons live in container rather than in scrollContent, so they stay in place
        // while a page scrolls.
        ctrlBtn     =  createButton(this.context.getString(R.string.setView_ctrlbtn),container);
        flyBtn      =  createButton(this.context.getString(R.string.setView_flybtn),container);
        ohtBtn      =  createButton(this.context.getString(R.string.setView_ohtbtn),container);

        imageTop  =  createImageView(modeLayout);
        imageBottom  =  createImageView(modeLayout);
        labelTop   =  createTextView(null,0, modeLayout);
        labelRight =  createTextView(null,1, modeLayout);
        labelBottom =  createTextView(null,0, modeLayout);
        labelLeft  =  createTextView(null,-1, modeLayout);

        jpModeBtn   =  createButton(this.context.getString(R.string.setView_udrlMode_jp),modeLayout);
        usModeBtn   =  createButton(this.context.getString(R.string.setView_udrlMode_us),modeLayout);

        // Each slider starts at its minimum. loadSettings reapplies the first two ranges (10 to
        // 500 and 20 to 5000), so they must stay in step with these. The 0 to 50 range of the
        // third slider is set only here.
        altitudeSlider  =  createSlider(this.context.getString(R.string.setView_fenceH), 10, 500, fenceLayout);
        distanceSlider  =  createSlider(this.context.getString(R.string.setView_fenceD), 20, 5000, fenceLayout);
        aroundSlider   =  createSlider(this.context.getString(R.string.setView_fenceR), 0, 50, fenceLayout);

        mirrorText   =  createTextView(this.context.getString(R.string.setView_mirrorTxt), -1,optionLayout);
        // All three toggles use the same pair of drawables and send clicks to onClick, which tells
        // them apart by identity.
        mirrorBtn     =  createToggleButton(R.drawable.sel_nor, R.drawable.sel_sel, true, optionLayout);
        gestureText  =  createTextView(this.context.getString(R.string.setView_getureTxt), -1,optionLayout);
        gestureBtn    =  createToggleButton(R.drawable.sel_nor, R.drawable.sel_sel, true, optionLayout);
        mapText     =  createTextView(this.context.getString(R.string.setView_mapTxt), -1,optionLayout);
        mapBtn     =  createToggleButton(R.drawable.sel_nor, R.drawable.sel_sel, true, optionLayout);

        setBackgroundColor(0x80000000);
        // Being clickable makes the overlay consume touches, so views behind it get none. It also
        // accepts the down event, so the later move and up events reach onTouchEvent.
        setClickable(true);

        showTab(0);

        loadSettings();
    }

    /**
     * Registers this view as the click listener. The toggle changes only when onClick reads its
     * selection and writes back the opposite.
     */
    public final lxBtn createToggleButton(int nor, int sel, boolean mode, FrameLayout layout) {
        lxBtn  btn  = new lxBtn(this.context);
        btn.setSelWithBgMode(false, mode, nor, sel);
        btn.setOnClickListener(this);
        layout.addView(btn);
        return  btn;
    }

    public final lxBtn createButton(String text, FrameLayout layout) {
        lxBtn    btn  = new lxBtn(this.context);
        btn.setText(text);
        btn.setAllCaps(false);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setSelWithColors(false, true, -1, 0xff4cda64);
        btn.setOnClickListener(this);
        layout.addView(btn);
        return btn;
    }


    public final ImageView   createImageView(FrameLayout layout) {
        ImageView image = new ImageView(context);
        layout.addView(image);
        return image;
    }

    /**
     * An align below zero puts text at the leading edge, above zero at the trailing edge, and zero
     * centres it. Colour -1 is opaque white as an ARGB int. A null text, as used for the four
     * direction labels, is filled in later by updateCtrlMode.
     */
    public final TextView   createTextView(String text, int align, FrameLayout layout) {
        TextView label    = new TextView(context);
        label.setGravity(align < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : align > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        label.setText(text);
        label.setTextColor(-1);
        layout.addView(label);
        return label;
    }

    /**
     * The slider starts at min and shows its value with the unit "m". Because this view becomes
     * its listener, release events reach onSliderEvent.
     */
    public final lxTBSlider createSlider(String msg, float min, float max, FrameLayout layout) {
        lxTBSlider slider     = new lxTBSlider(context);
        slider.setRange(min, max, min);
        slider.setLabel(1, msg, "m", false);
        slider.setLTextGy(Color.WHITE);
        slider.listener = this;
        layout.addView(slider);
        return slider;
    }

    public void onRangeChanged(float max, float min) {

    }

    @Override
    public void onSliderEvent(lxTBSlider tbSlider, lxTBSlider.SliderEvent se) {
        // Only the release (TUp) is acted on, so a drag gives one notification and one preference
        // write instead of one per move.
        if (se == lxTBSlider.SliderEvent.TUp) {
            if (tbSlider == altitudeSlider) {
                if (listener != null) {
                    // The listener is told before the value is saved; both use the same slider
                    // value.
                    listener.onStateChanged(this, ChangeKind.Altitude);
                }

                PrefsHelper.putValue(context, "eVlAltitude", altitudeSlider.getValue());
            }
            else if (tbSlider == distanceSlider) {
                if (listener != null) {
                    listener.onStateChanged(this, ChangeKind.Distance);
                }

                PrefsHelper.putValue(context, "eVlDistance", distanceSlider.getValue());
            }
            else if (tbSlider == aroundSlider) {
                PrefsHelper.putValue(context, "eVlAround", aroundSlider.getValue());
            }
        }
    }

    public final void   loadSettings() {
        // These defaults match the starting state elsewhere: control mode 1, and slider values
        // equal to the slider minimums 10 and 20, and zero.
        Object ctrlModeNo    = PrefsHelper.getValue(context, "eCtrlMode", 1);
        Object speedP        = PrefsHelper.getValue(context, "eSpeed", 0);
        Object gestureF      = PrefsHelper.getValue(context, "eGesture", false);
        Object mapF          = PrefsHelper.getValue(context, "eMap", false);
        Object altitudeVl    = PrefsHelper.getValue(context, "eVlAltitude", 10.0f);
        Object distanceVl    = PrefsHelper.getValue(context, "eVlDistance", 20.0f);
        Object aroundVl    = PrefsHelper.getValue(context, "eVlAround", 0.0f);

        // Each cast assumes PrefsHelper returns the same boxed type as its default. A value stored
        // as another type would throw ClassCastException, and null falls back to the default.
        ctrlMode                    = (ctrlModeNo != null) ? (Integer)ctrlModeNo : 1;
        speed                       = (speedP != null) ? (Integer) speedP : 0;
        gesture                     = (gestureF != null) ? (Boolean) gestureF : false;
        boolean map                 = (mapF != null) ? (Boolean) mapF : false;
        float altitudeValue         = (altitudeVl != null) ? (Float) altitudeVl   : 10.0f;
        float distanceValue         = (distanceVl != null) ? (Float) distanceVl   : 20.0f;
        float aroundValue           = (aroundVl != null) ? (Float) aroundVl : 0.0f;


        // Each of these setters notifies the listener, so a call to loadSettings after
        // construction reports CtrlMode, Mirror, Gesture and Map even if nothing changed.
        updateCtrlMode(ctrlMode);
        setMirrorBtnState(mirror);
        setGetureBtnState(gesture);
        setStlMapBtnState(map);

        // The first two sliders get their full ranges again together with the stored value.
        // aroundSlider keeps the range set in init and only gets its value.
        altitudeSlider.setRangeClamped(10, 500, altitudeValue);
        distanceSlider.setRangeClamped(20, 5000, distanceValue);
        aroundSlider.setValue(aroundValue);
    }

    /**
     * Tab numbers are 0, 1 and 3. Any other number deselects all three buttons and hides every
     * page. Page visibility is read back from the button selection, so the highlighted tab and the
     * visible page always agree.
     */
    public  void    showTab(int tab) {
        ctrlBtn.setSel(tab == 0);
        flyBtn.setSel(tab == 1);
        ohtBtn.setSel(tab == 3);
        modeLayout.setVisibility(ctrlBtn.getSel()? View.VISIBLE : View.GONE);
        fenceLayout.setVisibility(flyBtn.getSel() ? View.VISIBLE : View.GONE);
        optionLayout.setVisibility(ohtBtn.getSel() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets and saves gesture without notifying the listener, unlike the click path through
     * setGetureBtnState.
     */
    public void setSaveGetureBtnState(boolean gestureState) {
        gesture = gestureState;
        gestureBtn.setSel(gesture);
        PrefsHelper.putValue(context, "eGesture", gestureBtn.getSel());
    }

    /**
     * Chooses the texts and images for the two stick diagrams: mode 0 selects jpModeBtn and mode 1
     * selects usModeBtn. The two modes swap the top and bottom texts and the image pairs, while
     * the right and left texts stay the same.
     */
    public void    updateCtrlMode(int ctrlModeNo) {
        String  labelTopTxt     = "";
        String  labelRightTxt   = "";
        String  labelBottomTxt  = "";
        String  labelLeftTxt    = "";
        int     imageTopRID     = 0;
        int     imageBottomRID  = 0;

        // The modulo keeps any number within -3..3. For example, 5 becomes 1 and selects US mode.
        // A result of 2, 3 or below zero selects neither button, so every label gets an empty
        // string and both images get resource id 0.
        ctrlMode     = ctrlModeNo % 4;

        jpModeBtn.setSel(ctrlMode == 0);
        usModeBtn.setSel(ctrlMode == 1);

        if (jpModeBtn.getSel()) {
            labelTopTxt     = context.getString(R.string.setView_udrl_e);
            labelBottomTxt  = context.getString(R.string.setView_udrl_h);
            labelRightTxt   = context.getString(R.string.setView_udrl_r);
            labelLeftTxt    = context.getString(R.string.setView_udrl_a);
            imageTopRID     = R.drawable.udrl_er;
            imageBottomRID  = R.drawable.udrl_ha;

        } else if (usModeBtn.getSel()) {
            labelTopTxt     = context.getString(R.string.setView_udrl_h);
            labelBottomTxt  = context.getString(R.string.setView_udrl_e);
            labelRightTxt   = context.getString(R.string.setView_udrl_r);
            labelLeftTxt    = context.getString(R.string.setView_udrl_a);
            imageTopRID     = R.drawable.udrl_hr;
            imageBottomRID = R.drawable.udrl_ea;
        }

        imageTop.setImageResource(imageTopRID);
        imageBottom.setImageResource(imageBottomRID);
        labelTop.setText(labelTopTxt);
        labelRight.setText(labelRightTxt);
        labelBottom.setText(labelBottomTxt);
        labelLeft.setText(labelLeftTxt);

        // Fires on every call, even when the mode did not change.
        if (listener != null) {
            listener.onStateChanged(this, ChangeKind.CtrlMode);
        }
    }

    /**
     * Unlike setMirror, this also notifies the listener; neither of them saves the value.
     */
    private void  setMirrorBtnState(boolean mirrorState) {
        setMirror(mirrorState);

        if ( this.listener != null ) {
            this.listener.onStateChanged( this, ChangeKind.Mirror);
        }
    }

    public void  setMirror(boolean mirrorF) {
        mirror = mirrorF;
        mirrorBtn.setSel(mirrorF);
    }

    /**
     * Does not save the value; the click path in onClick writes eGesture itself.
     */
    private void  setGetureBtnState(boolean getureState) {
        gesture = getureState;
        gestureBtn.setSel(getureState);

        if ( this.listener != null ) {
            this.listener.onStateChanged( this, ChangeKind.Gesture);
        }
    }

    private void setStlMapBtnState(boolean state) {
        mapBtn.setSel(state);
        if (this.listener != null) {
            listener.onStateChanged(this, ChangeKind.Map);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the fields created in init. The tab numbers match
        // showTab, where the third tab is 3.
        if (view == ctrlBtn) showTab(0);
        else
        if (view == flyBtn) showTab(1);
        else
        if (view == ohtBtn) showTab(3);
        else
        if (view == jpModeBtn) {
            // The preference is written before updateCtrlMode, so it is already saved when the
            // listener is notified.
            PrefsHelper.putValue(context, "eCtrlMode", 0);
            updateCtrlMode(0);
        }
        else
        if (view == usModeBtn) {
            PrefsHelper.putValue(context, "eCtrlMode", 1);
            updateCtrlMode(1);
        }
        else
        if (view == mirrorBtn) setMirrorBtnState(!mirrorBtn.getSel());
        else
        if (view == gestureBtn) {
            // Both lines take the new state from the toggle's selection before it changes, so the
            // saved value and the shown value are the same negation.
            PrefsHelper.putValue(context, "eGesture", !gestureBtn.getSel());
            setGetureBtnState(!gestureBtn.getSel());
        }
        else
        if (view == mapBtn) {
            PrefsHelper.putValue(context, "eMap", !mapBtn.getSel());
            setStlMapBtnState(!mapBtn.getSel());
        }
    }

    /**
     * Runs for touches that no child consumed, which means on the overlay itself or on empty parts
     * of container; the outside test tells these apart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (touchCount < 200) touchCount ++;
                break;
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts counting from zero.
                touchCount  = 0;
                break;
            case MotionEvent.ACTION_UP:
                //  only a short tap (few move events) closes the panel
                if (touchCount < 8) {
                    // Event coordinates are relative to this view, and container is a direct
                    // child, so its edges are in the same coordinate space.
                    float   touchX  = event.getX();
                    float   touchY  = event.getY();
                    //  touchX touchY is outside of container area?
                    if (touchX < container.getLeft() || touchX > container.getRight() ||
                        touchY < container.getTop() || touchY > container.getBottom()) {
                        setVisibility(View.GONE);
                    }
                }
                break;
        }

        // The view is clickable, so super handles the click and returns true, which keeps the rest
        // of the gesture coming here.
        return super.onTouchEvent(event);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Every child frame is derived from these two numbers, so params must carry explicit pixel
        // sizes. Example with w 1000 and h 600: the container is 700 by 420 at 150,90, the margins
        // are 12, the scroll area is 501 by 396, and the tab column is 163 wide with 60 px buttons
        // and 24 px text.
        float   w = params.width;
        float   h = params.height;

        float   cnrW            = w * 0.7f;
        float   cnrH            = h * 0.7f;
        // Both margins come from the height, so horizontal and vertical gaps are equal.
        float   contentMarginW  = h * 0.02f;
        float   contentMarginH  = h * 0.02f;

        float   scrollContentW  = cnrW * 0.75f - contentMarginW * 2;
        float   scrollContentH  = cnrH - contentMarginH * 2;
        float   btnColW         = cnrW * 0.25f - contentMarginW;
        float   btnH            = h * 0.1f;
        float   btnColMargin    = contentMarginH;
        // Centres the stack of three buttons vertically. With cnrH 420 and btnH 60 this is (420 -
        // 180 - 24) / 2 = 108, and the gaps between buttons equal contentMarginH.
        float   btnColMTB       = (cnrH - btnH * 3 - contentMarginH * 2) / 2.0f;
        float   btnTextSize     = btnH * 0.4f;

        LayoutUtils.placeView((w - cnrW) / 2.0f, (h - cnrH) / 2.0f, cnrW, cnrH, container);

        // Draws a 2 px vertical line in the gap between the scroll area and the tab column. In the
        // example x is 700 - 163 - 18 = 519, between the scroll area's right edge at 513 and the
        // buttons at 525.
        LayoutUtils.placeView(cnrW  - btnColW - contentMarginW - contentMarginW / 2, contentMarginH, 2, scrollContentH, divider);

        LayoutUtils.placeView(contentMarginW, contentMarginH, scrollContentW, scrollContentH, scrollView);
        LayoutUtils.placeView(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, scrollContent);
        LayoutUtils.placeView(0, 0, scrollContentW, scrollContentH, modeLayout);
        LayoutUtils.placeView(0, 0, scrollContentW, scrollContentH, fenceLayout);
        LayoutUtils.placeView(0, 0, scrollContentW, scrollContentH, optionLayout);

        // The column starts after the scroll area plus both of its margins, at 525 in the example.
        LayoutUtils.placeView(scrollContentW + contentMarginW * 2, btnColMTB,  btnColW, btnH, ctrlBtn);
        LayoutUtils.placeView(scrollContentW + contentMarginW * 2, btnColMTB + btnH  + btnColMargin, btnColW, btnH, flyBtn);
        LayoutUtils.placeView(scrollContentW + contentMarginW * 2, btnColMTB + (btnH  + btnColMargin) * 2, btnColW, btnH, ohtBtn);
        ctrlBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        flyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        ohtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);

        HexLogger.setRoundBackground(0xff303030, 3, 0x80ffffff, contentMarginW, container);

        //  control mode tab: two stick images with direction labels, mode buttons below
        float udrlTxtSize       = btnH * 0.5f;

        // The two stick images are squares of 40 percent of the smaller page side, placed on
        // either side of the page centre with a margin gap. In the example they are 158.4 px, and
        // udrlMTB = (396 - 30 - 158.4 - 24 - 60) / 2 = 61.8 centres the stack of label, image and
        // mode button.
        float udrlWH            = Math.min(scrollContentW, scrollContentH) * 0.4f;
        float udrlMTB           = (scrollContentH - udrlTxtSize - udrlWH - contentMarginH * 2 - btnH) / 2.0f;
        float udrlCenter        = scrollContentW / 2.0f;

        LayoutUtils.placeView(udrlCenter - contentMarginW - udrlWH, udrlMTB, udrlWH, udrlTxtSize, labelTop);
        LayoutUtils.placeView(udrlCenter + contentMarginW, udrlMTB, udrlWH, udrlTxtSize, labelBottom);
        LayoutUtils.placeView(udrlCenter - contentMarginW - udrlWH, udrlMTB + udrlTxtSize, udrlWH, udrlWH, imageTop);
        LayoutUtils.placeView(udrlCenter + contentMarginW, udrlMTB + udrlTxtSize, udrlWH, udrlWH, imageBottom);
        // labelRight sits outside the left image and labelLeft outside the right image, both
        // centred vertically on the images.
        LayoutUtils.placeView(udrlCenter - contentMarginW - udrlWH * 2, udrlMTB + udrlTxtSize + udrlWH / 2 - udrlTxtSize / 2, udrlWH, udrlTxtSize, labelRight);
        LayoutUtils.placeView(udrlCenter + contentMarginW + udrlWH, udrlMTB + udrlTxtSize + udrlWH / 2 - udrlTxtSize / 2, udrlWH, udrlTxtSize, labelLeft);

        LayoutUtils.placeView(udrlCenter - contentMarginW - udrlWH , udrlMTB + udrlTxtSize + udrlWH + contentMarginH, udrlWH, btnH, jpModeBtn);
        LayoutUtils.placeView(udrlCenter + contentMarginW , udrlMTB + udrlTxtSize + udrlWH + contentMarginH, udrlWH, btnH, usModeBtn);

        float fenceSliderH          = btnH * 1.3f;
        // Stacks three slider rows of 78 px in the example, centred with margin gaps: (396 - 234 -
        // 24) / 2 = 69.
        float fenceSliderMTB        = (scrollContentH - fenceSliderH * 3 - contentMarginH * 2) / 2.0f;
        LayoutUtils.placeView(contentMarginW, fenceSliderMTB , scrollContentW - contentMarginW, fenceSliderH, altitudeSlider);
        fenceSliderMTB  += fenceSliderH + contentMarginH;
        LayoutUtils.placeView(contentMarginW, fenceSliderMTB , scrollContentW - contentMarginW, fenceSliderH, distanceSlider);
        fenceSliderMTB  += fenceSliderH + contentMarginH;
        LayoutUtils.placeView(contentMarginW, fenceSliderMTB , scrollContentW - contentMarginW, fenceSliderH, aroundSlider);

        // The option rows go map, mirror, gesture from the top. Each text fills the width to the
        // left of its square toggle, which sits at the right edge.
        float   switchMTB  = (scrollContentH - btnH * 3 - contentMarginH * 2) / 2.0f;
        LayoutUtils.placeView(contentMarginW, switchMTB, scrollContentW - contentMarginW * 2 - btnH, btnH, mapText);
        LayoutUtils.placeView(scrollContentW - btnH, switchMTB, btnH, btnH, mapBtn);
        switchMTB += contentMarginH + btnH;
        LayoutUtils.placeView(contentMarginW, switchMTB, scrollContentW - contentMarginW * 2 - btnH, btnH, mirrorText);
        LayoutUtils.placeView(scrollContentW - btnH, switchMTB, btnH, btnH, mirrorBtn);
        switchMTB += contentMarginH + btnH;
        LayoutUtils.placeView(contentMarginW, switchMTB, scrollContentW - contentMarginW * 2 - btnH, btnH, gestureText);
        LayoutUtils.placeView(scrollContentW - btnH, switchMTB, btnH, btnH, gestureBtn);

        // The direction labels use 55 percent of their row height.
        labelTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, udrlTxtSize * 0.55f);
        labelRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, udrlTxtSize * 0.55f);
        labelBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, udrlTxtSize * 0.55f);
        labelLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, udrlTxtSize * 0.55f);

        jpModeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.35f);
        usModeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.35f);

        mirrorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.35f);
        gestureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.35f);
        mapText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.35f);

        // The outline width of the mode buttons is one fifth of the button height.
        float modeBtnSelLineW   = btnH / 5.0f;
        HexLogger.setRoundBackground(0x00000000, 2, 0xffffffff, modeBtnSelLineW, jpModeBtn);
        HexLogger.setRoundBackground(0x00000000, 2, 0xffffffff, modeBtnSelLineW, usModeBtn);
    }
}
