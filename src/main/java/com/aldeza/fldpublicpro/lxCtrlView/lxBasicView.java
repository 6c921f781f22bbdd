/*
 * An abstract FrameLayout base for control-panel views. It stores three capability flags, which
 * default to true and have setters, and holds one public callback slot. It declares the state
 * getters and setters that each concrete panel must supply, so a caller can read and drive any
 * panel variant through this one type. onFlagChanged is the only method given an empty default
 * body, so subclasses may leave it alone.
 */
package com.aldeza.fldpublicpro.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.CoordinateUtils;
import unnamed.DeviceState;

public abstract class lxBasicView extends FrameLayout {
    /**
     * The three capability flags are public and start as true, so each capability counts as
     * supported until a caller clears it. None of this class's own code reads them.
     */
    public boolean supportStop = true;
    public boolean supportUdrl = true;
    public boolean supportPtz = true;

    /**
     * The three constructors pass straight through to FrameLayout's matching constructors: one for
     * creating the view in code, one for inflating it from XML attributes, and one that also takes
     * a default style attribute.
     */
    public lxBasicView(@NonNull Context context) {
        super(context);
    }

    public lxBasicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public lxBasicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each of these setters only assigns its field. Nothing here redraws the view or notifies
     * anyone, so clearing a flag after layout does not update the panel by itself.
     */
    public void setIsSuportStop(boolean isSuportStop) {
        this.supportStop = isSuportStop;
    }

    public void setIsSuportUdrl(boolean isSuportUdrl) {
        this.supportUdrl = isSuportUdrl;
    }

    public void setIsSuportPtz(boolean isSuportPtz) {
        this.supportPtz = isSuportPtz;
    }

    /**
     * The callback starts as null and is set only by assigning this public field directly, so any
     * code that calls through it must allow for null until then.
     */
    public lxCtrlView.ViewCallback viewCallback = null;

    /**
     * Subclasses receive the device state, the connection flag and a location in one call.
     */
    public abstract void bindDevice(DeviceState state, boolean connected, CoordinateUtils.LatLng2 location);

    public abstract boolean handleKey(boolean down);

    /**
     * The default does nothing, so a subclass that has no response to the video flag can skip
     * overriding it.
     */
    public void onFlagChanged(boolean video) {
    }

    public abstract void resetState();

    public abstract boolean getRecordBtnState();

    public abstract boolean getExitGpsModelState();

    public abstract boolean getVr3DBtnState();

    public abstract boolean getHandFlowState();

    public abstract boolean getSwCamBtnState();

    public abstract boolean getGestureBtnState();

    public abstract boolean getMoreBtnState();

    public abstract int getXyRollFlag();

    public abstract boolean getGpsFollowState();

    public abstract void setLandingBtnSetate(boolean landing);

    public abstract void setGoBackBtnState(boolean go_back);

    public abstract boolean getBackBtnState();

    public abstract int getSpeedBtnState();

    public abstract float getEaSliderYpercent();

    public abstract float getEaSliderXpercent();

    public abstract void setTrackPosition(float trackX, float trackY);

    public abstract float getTrSliderYpercent();

    public abstract float getTrSliderXpercent();

    public abstract float getPathPercentX();

    public abstract float getPathPercentY();

    public abstract int getPtzUpDnState();

    public abstract void setGestureBtnState(boolean open);

    public abstract void setCtrlUdrlRLmode(int rl);

    public abstract boolean getGyoBtnState();
    public abstract boolean getRollBtnState();
    public abstract boolean getPathBtnState();
    public abstract boolean getLockBtnState();
    public abstract boolean getStopBtnState();
    public abstract boolean getHeadlessBtnState();
    public abstract boolean getHiddenBtnState();
    public abstract boolean getHlBtnState();
    public abstract boolean getMirrorBtnState();
    public abstract boolean getGyoCheckBtnState();
    public abstract boolean getOnoffBtnState();
    /**
     * The view type comes from the enum nested in lxCtrlView, which lets callers tell panel
     * variants apart through the base type.
     */
    public abstract lxCtrlView.CtrlViewType getViewType();
    public abstract boolean getRouteBtnState();
    public abstract boolean getCtrlHidBtnState();
    public abstract boolean getUpBtnState();
    public abstract boolean getDownBtnState();

    public abstract void setPanelEnabled(boolean enabled);

    public abstract void setOverlayVisible(boolean visible);
    public abstract void setOnoffBtnState(boolean state);

    /**
     * The float progress and the int selector are the only inputs. The four float getters that
     * follow read the tuning values back.
     */
    public abstract void setTuningValue(float progress, int aetr);
    public abstract float getTTuningVpercent();
    public abstract float getRTuningVpercent();
    public abstract float getATuningVpercent();
    public abstract float getETuningVpercent();

    public abstract void setRecordText(String text);
    public abstract void setFunBtnMode(boolean isCfg);
    public abstract void setRecordBtnState(boolean state);
    public abstract void setPersonFlowBtnState(boolean state);
    public abstract void setHandFlowBtnState(boolean state);
    public abstract void setSwCamBtnState(boolean state);
    public abstract void setVr3DBtnState(boolean state);
    public abstract void setHlBtnState(boolean state);
    public abstract void setMirrorBtnState(boolean state);
    public abstract void setUpBtnState(boolean state);
    public abstract void setDownBtnState(boolean state);
    public abstract void setGyoBtnState(boolean state);
    public abstract void setRollBtnState(boolean state);
    public abstract void setLockBtnState(boolean state);
    public abstract void setStopBtnState(boolean state);
    public abstract void setHiddenBtnState(boolean state);
    public abstract void setMoreBtnState(boolean state);

    public abstract void setPathBtnState(boolean state);

    /**
     * The orientation arrives as a plain int, so the subclass decides how to interpret it.
     */
    public abstract void setDeviceOrientation(int orientation);

    public abstract void setGpsPtCount(int gpsPtCount);

    public abstract void setGpsPathMode(int mode);
}
