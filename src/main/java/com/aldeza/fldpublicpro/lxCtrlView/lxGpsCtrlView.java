/*
 * Builds a flight-control overlay in code and keeps it in step with drone telemetry. The overlay
 * holds two touch sticks, a zoom slider, a gimbal slider, a top status bar and several button
 * bars, all positioned from the view's width and height. bindDevice picks one of two status
 * routines by controller type. Each routine sets button selection, the sensor readouts and a
 * prioritised status message with its colour. Clicks and slider moves go out through viewCallback,
 * while the host polls the getters for stick percentages and short-lived flags. A thread started
 * in init clears those flags about 1.2 s after they are set, and it stops once resetState moves
 * threadState from 1 to 2.
 */
package com.aldeza.fldpublicpro.lxCtrlView;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldeza.fldpublicpro.R;
import com.aldeza.fldpublicpro.myview.lxBatteryView;
import com.aldeza.fldpublicpro.myview.lxBtn;
import com.aldeza.fldpublicpro.myview.lxHraeSlider;
import com.aldeza.fldpublicpro.myview.lxPathView;
import com.aldeza.fldpublicpro.myview.lxPtzSlider;
import com.aldeza.fldpublicpro.myview.lxSlider;
import com.aldeza.fldpublicpro.myview.lxTextImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AnimUtils;
import unnamed.CoordinateUtils;
import unnamed.DeviceState;
import unnamed.DroneController;
import unnamed.DroneController2;
import unnamed.HexLogger;
import unnamed.PrefsHelper;
import unnamed.LayoutUtils;

/**
 * Acts as the listener for its own sticks, sliders, path view and buttons, so every child created
 * here reports back to this object. viewCallback and the supportPtz, supportStop and supportUdrl
 * flags are inherited.
 */
public class lxGpsCtrlView extends lxBasicView
        implements lxPtzSlider.Listener, lxSlider.SliderListener, lxHraeSlider.Listener, lxPathView.Callback, View.OnClickListener {

    @Override
    public void bindDevice(DeviceState device, boolean connected, CoordinateUtils.LatLng2 location) {
        // Dispatches on the runtime type of the device. A device of neither controller type leaves
        // the view unchanged.
        if (device instanceof DroneController) {
            updateFlightState((DroneController) device, connected, location);
            return;
        }
        if (device instanceof DroneController2) {
            updateXzState((DroneController2) device, connected, location);
        }
    }

    public final void updateFlightState(DroneController drone, boolean connected, CoordinateUtils.LatLng2 location) {
        // A null drone leaves every control and readout as it was.
        if (drone == null) return;

        boolean gyroOk = drone.isGyroChecked();
        boolean horizontalCheckOk = drone.isCompassHorizontalChecked();
        boolean verticalCheckOk = drone.isCompassVerticalChecked();
        int lowBatteryLevel = drone.getLowBatteryLevel();
        int lockState = drone.getLockState();
        int flightMode = drone.getFlightMode();
        int returnHomeState = drone.getReturnHomeState();
        boolean distanceOk = drone.isUltrasonicOk();
        int satellites = drone.getStepIndex();
        boolean gpsReady = drone.isGpsReady();
        int fixedPointState = drone.getFixedPointState();
        float height = drone.getHeight();
        float speed = drone.getSpeed();
        float humidity = drone.getHumidity();
        int magInterference = drone.getMagInterference();
        float batteryVoltage = drone.getBatteryVoltage();
        float baroAltitude = drone.getBestAltitude();
        // Passes the drone's flag to onFlagChanged every frame, so the circle button, the function
        // button and the path bar follow it.
        onFlagChanged(drone.isVdfDrone());

        // 返航状态
        if (lastReturnState != returnHomeState || flightMode == 1) {
            // The home button is refreshed when the return state changes, and on every frame while
            // flight mode is 1, so its selection keeps tracking mode 1.
            lastReturnState = returnHomeState;
            goHomeBtn.setSel(flightMode == 1);
        }

        // 飞行模式
        if (lastFlowMode != flightMode) {
            // Runs only when the mode changes. Mode 2 selects follow, mode 3 selects circle, and
            // mode 4 shows the trail button (hidden in every other mode).
            lastFlowMode = flightMode;
            gpsFollowBtn.setSel(flightMode == 2);  // 跟随
            circleBtn.setSel(lastFlowMode == 3);  // 环绕
            trailBtn.setVisibility(lastFlowMode == 4 ? View.VISIBLE : View.GONE); // 航线
        }

        // Lock state 0 disables rising and leaves lock unselected. State 1 enables both and
        // selects only lock. State 2 disables lock and selects rising, which shows the landing
        // image.
        lockBtn.setEnable(lockState != 2);
        risingBtn.setEnable(lockState != 0);
        risingBtn.setSel(lockState == 2);
        lockBtn.setSel(lockState != 0);

        // Stores the motor state as 1 or 0, so the -1 start value always differs on the first
        // frame.
        int workingState = lockState != 0 ? 1 : 0;
        if (lastMotorState != workingState) {
            lastMotorState = workingState;
        }

        // Battery level is interpolated between 6.8v and 8.3v
        float batProgress = batteryVoltage > 8.3F ? 1.0F : batteryVoltage < 6.8 ? 0.0F : (batteryVoltage - 6.8F) / 1.5F;
        // For example, 7.4 V gives (7.4 - 6.8) / 1.5 = 0.4 of the bar and the text "7.4v".
        // Voltages above 8.3 fill the bar and voltages below 6.8 empty it.
        batteryView.setValueAndText(batProgress, String.format(Locale.ENGLISH, "%.1fv", Float.valueOf(batteryVoltage)));
        // When disconnected, -1 is passed for satellites and interference so that both icons read
        // "N/A". The baro altitude fills the distance slot and humidity fills the unused slot.
        updateSensorText(height, baroAltitude, speed, humidity, !connected ? -1 : satellites, !connected ? -1 : magInterference);

        // This message stays only when disconnected, because every connected branch below replaces
        // it.
        String strDisctip = context.getString(R.string.plsConnect);
        int statusColor;
        // Connected priority: very low or low battery first, then the locked state (lock 0), then
        // unlocked (lock 1), then the in-flight modes (any other lock value).
        if (connected) {
            if (lowBatteryLevel == 1) {
                //低电量
                strDisctip = context.getString(R.string.titleTxt_lowVoltage1);
                // Low battery uses colour -154. Very low battery uses -39322, the same colour as
                // the disconnected state.
                statusColor = -154;
                if (flightMode == 1) {
                    //低电量返航
                    strDisctip = context.getString(R.string.titleTxt_LowReturnTurn1);
                }
            } else if (lowBatteryLevel == 2) {
                //极低电量
                strDisctip = context.getString(R.string.titleTxt_lowVoltage2);
                if (flightMode == 1) {
                    //极低电量返航
                    strDisctip = context.getString(R.string.titleTxt_LowReturnTurn2);
                }
                statusColor = -39322;
            } else if (lockState != 0) {
                // Any lock value other than 0 or 1 is treated as flying, and the message then
                // follows the flight mode.
                if (lockState != 1) {
                    statusColor = -10027162;
                    // In manual mode (0), an ultrasonic reading that is OK switches the message to
                    // Landing and the colour to -1.
                    if (flightMode == 0) {
                        strDisctip = context.getString(R.string.titleTxt_ManualOperation);
                        if (distanceOk) {
                            //降落中
                            strDisctip = context.getString(R.string.titleTxt_Landing);
                            statusColor = -1;
                        } else {
                            statusColor = -10027162;
                        }
                    } else {
                        // Starts empty, so a return-home state outside 1..5 in mode 1 shows no
                        // text.
                        strDisctip = "";
                        if (flightMode == 1) {
                            if (returnHomeState == 1) {
                                strDisctip = context.getString(R.string.titleTxt_ReturnTurn1);
                                statusColor = -1;
                            }
                            if (returnHomeState == 2) {
                                strDisctip = context.getString(R.string.titleTxt_ReturnUp);
                                statusColor = -1;
                            }
                            if (returnHomeState == 3) {
                                strDisctip = context.getString(R.string.titleTxt_ReturnFlight);
                                statusColor = -1;
                            }
                            if (returnHomeState == 4) {
                                strDisctip = context.getString(R.string.titleTxt_ReturnTurn2);
                                statusColor = -1;
                            }
                            if (returnHomeState == 5) {
                                strDisctip = context.getString(R.string.titleTxt_ReturnLanding);
                                statusColor = -1;
                            }
                        } else {
                            // Named modes 2, 3 and 4 win first. Otherwise a missing GPS fix wins,
                            // then the fixed-point state. A fixed-point state outside 0..2 leaves
                            // the text empty.
                            if (flightMode == 2) {
                                //GPS跟随模式
                                strDisctip = context.getString(R.string.titleTxt_GpsFollowMode);
                            } else if (flightMode == 3) {
                                //环绕模式
                                strDisctip = context.getString(R.string.titleTxt_SurroundMode);
                            } else if (flightMode == 4) {
                                //航点模式
                                strDisctip = context.getString(R.string.titleTxt_WaypointMode);
                            } else if (!gpsReady) {
                                strDisctip = context.getString(R.string.titleTxt_GpsHasNoPositioning);
                            } else if (fixedPointState == 0) {
                                strDisctip = context.getString(R.string.titleTxt_NonFixedPointMode);
                            } else if (fixedPointState == 1) {
                                strDisctip = context.getString(R.string.titleTxt_GpsFixedPointMode);
                            } else if (fixedPointState == 2) {
                                strDisctip = context.getString(R.string.titleTxt_OpticalFlowFixedPointMode);
                            }
                            statusColor = -10027162;
                        }
                    }
                } else {
                    //解锁
                    strDisctip = context.getString(R.string.titleTxt_UnlockStatus);
                    statusColor = -1;
                }
            } else {
                //飞控锁定
                strDisctip = context.getString(R.string.titleTxt_LockState);
                // magInterference above 500 swaps the lock message for a check tip. Any failing
                // gyro, horizontal or vertical check below still replaces it.
                if (magInterference > 500) {
                    strDisctip = context.getString(R.string.titleTxt_CeoCheckTip);
                }
                statusColor = -13618945;
                // Failing checks are tested in order gyro, horizontal, vertical, and only the first
                // failure is shown. The colour changes only when all three pass, and the text then
                // stays the lock or tip message.
                if (!gyroOk) {
                    strDisctip = context.getString(R.string.titleTxt_GyoCheck);
                } else if (!horizontalCheckOk) {
                    strDisctip = context.getString(R.string.titleTxt_CeoCheckH);
                } else if (!verticalCheckOk) {
                    strDisctip = context.getString(R.string.titleTxt_CeoCheckV);
                } else {
                    statusColor = -39322;
                }
            }
        } else {
            statusColor = -39322;
        }
        // Text and colour are applied together once, after every branch has chosen both.
        statusText.setText(strDisctip);
        statusText.setTextColor(statusColor);
    }

    public final void updateXzState(DroneController2 drone, boolean connected, CoordinateUtils.LatLng2 location) {
        // A null controller leaves the view unchanged.
        if (drone == null) return;

        // Every value below comes from this one info snapshot read at the start of the frame.
        DroneController2.FlyInfo flyInfo = drone.flyInfo;
        boolean gyroCheckPending = flyInfo.gyroCheckPending;
        int magState = flyInfo.magState;
        // magState 1 means the horizontal compass check is pending and 2 means the vertical one
        // is. Any other value counts both checks as done.
        int horizontalCheckDone = magState != 1 ? 1 : 0;
        int verticalCheckDone = magState != 2 ? 1 : 0;
        int lowPowerLevel;
        // The second low-power flag takes precedence, so when both alarms are set the level is 2.
        if (flyInfo.secondLowPower) {
            lowPowerLevel = 2;
        } else if (flyInfo.lowVoltageAlarm) {
            lowPowerLevel = 1;
        } else {
            lowPowerLevel = 0;
        }
        int flyMode = flyInfo.flyMode;
        // Only 0 or 3 is produced here, and 3 selects the return-flight message below.
        int returnState = flyInfo.returning ? 3 : 0;
        boolean ascending = flyInfo.ascending;
        boolean landing = flyInfo.landing;
        int satellites = flyInfo.highNibble;
        float height = flyInfo.height;
        int flightDistance = flyInfo.flightDistance;
        float distance = flightDistance;
        float voltage = flyInfo.voltage;
        float gpsPrecision = flyInfo.gpsPrecision;
        // The compass readout gets 255 when calibrated and 0 otherwise. updateSensorText then
        // shows state 3 with "255" or state 1 with "0".
        int magValue = flyInfo.magCalibrated ? 255 : 0;
        float batteryVoltage = flyInfo.batteryVoltage;
        int navState = flyInfo.navState;
        // Always passes false, so the circle button stays visible for this controller type.
        onFlagChanged(false);
        if (lastReturnState != returnState || flyMode == 7) {
            lastReturnState = returnState;
            // Home is selected while returning or while fly mode is 7.
            goHomeBtn.setSel(returnState > 0 || flyMode == 7);
        }
        if (lastFlowMode != flyMode) {
            lastFlowMode = flyMode;
        }
        int circling = flyInfo.circling ? 1 : 0;
        // Circle selection is refreshed only on a change of the circling flag, because
        // lastCircleState starts at -1.
        if (lastCircleState != circling) {
            lastCircleState = circling;
            circleBtn.setSel(circling != 0);
        }
        if (lastGpsMode != navState) {
            // Nav state 3 selects follow. The trail button shows only for nav state 0 or 1.
            gpsFollowBtn.setSel(navState == 3);
            trailBtn.setVisibility(navState != 0 && navState != 1 ? View.GONE : View.VISIBLE);
        }
        // Lock stays enabled while the gas level is below 13. Rising is enabled once the motors
        // have started, and it is selected when they are running and either ascending or under
        // throttle.
        lockBtn.setEnable(flyInfo.gasLevel < 13);
        risingBtn.setEnable(flyInfo.motorStarted);
        risingBtn.setSel(flyInfo.motorStarted && (flyInfo.ascending || flyInfo.gasLevel > 0));
        lockBtn.setSel(flyInfo.motorStarted);
        int motorState = flyInfo.motorStarted ? 1 : 0;
        if (lastMotorState != motorState) {
            lastMotorState = motorState;
            // When the motors start or stop, the stick toggle is hidden and the stick layer is
            // shown or hidden to match. The choice is remembered, so reservedFlag tracks the motor
            // state.
            ctrlHidBtn.setVisibility(View.GONE);
            setCtrlHidState(flyInfo.motorStarted, true);
        }
        // The battery bar is left empty for this controller, and only the voltage text changes.
        batteryView.setValueAndText(0.0F, String.format(Locale.ENGLISH, "%.1fv", Float.valueOf(batteryVoltage)));

        int statusColor = -1;
        // Passes flight distance as the distance readout and the pack voltage into the speed slot.
        // Disconnected frames pass -1 so that both icons read "N/A".
        updateSensorText(height, flightDistance > 0 ? flightDistance : distance, voltage, gpsPrecision,
                !connected ? -1 : satellites, connected ? magValue : -1);
        String titleTxt = context.getString(R.string.plsConnect);
        // Connected priority: low power level 1, then level 2, then the motors-running messages,
        // then the locked and check messages.
        if (connected) {
            if (lowPowerLevel == 1) {
                titleTxt = context.getString(R.string.titleTxt_lowVoltage1);
                statusColor = -154;
            } else if (lowPowerLevel == 2) {
                titleTxt = context.getString(R.string.titleTxt_lowVoltage2);
                statusColor = -39322;
            } else if (flyInfo.motorStarted) {
                // Take-off and landing keep the initial colour -1.
                if (ascending) {
                    titleTxt = context.getString(R.string.titleTxt_TakeOffing);
                } else if (landing) {
                    titleTxt = context.getString(R.string.titleTxt_Landing);
                } else {
                    int returnColor = -10027162;
                    // Nav state 3 or 0 is checked before fly mode, so follow or waypoint text wins
                    // over a return in progress.
                    if (navState == 3) {
                        titleTxt = context.getString(R.string.titleTxt_GpsFollowMode);
                        statusColor = -10027162;
                    } else if (navState == 0) {
                        titleTxt = context.getString(R.string.titleTxt_WaypointMode);
                        statusColor = -10027162;
                    } else {
                        titleTxt = "";
                        // Fly mode 7 is the return: return state 3 shows return flight in colour
                        // -1, and any other state leaves the text empty in the status colour.
                        if (flyMode == 7) {
                            if (returnState == 1) {
                                titleTxt = context.getString(R.string.titleTxt_ReturnTurn1);
                                returnColor = -1;
                            }
                            if (returnState == 2) {
                                titleTxt = context.getString(R.string.titleTxt_ReturnUp);
                                returnColor = -1;
                            }
                            if (returnState == 3) {
                                titleTxt = context.getString(R.string.titleTxt_ReturnFlight);
                            } else {
                                statusColor = returnColor;
                            }
                        } else if (flyInfo.circling) {
                            titleTxt = context.getString(R.string.titleTxt_SurroundMode);
                            statusColor = -10027162;
                        } else if (flyMode == 3) {
                            titleTxt = context.getString(R.string.titleTxt_GpsFixedPointMode);
                            // GPS fixed-point mode needs at least 7 satellites. With fewer, the
                            // message says there is no positioning, with colour -39322.
                            if (flyInfo.highNibble < 7) {
                                titleTxt = context.getString(R.string.titleTxt_GpsHasNoPositioning);
                                statusColor = -39322;
                            } else {
                                statusColor = -10027162;
                            }
                        } else {
                            // Fly mode 2 names optical-flow hold. Any other mode leaves the text
                            // empty but still sets the flight colour.
                            if (flyMode == 2) {
                                titleTxt = context.getString(R.string.titleTxt_OpticalFlowFixedPointMode);
                            }
                            statusColor = -10027162;
                        }
                    }
                }
            } else {
                titleTxt = context.getString(R.string.titleTxt_LockState);
                statusColor = -13618945;
                // With motors stopped, the checks are tested in order: gyro, horizontal,
                // vertical. The colour changes only when none of them applies.
                if (gyroCheckPending) {
                    titleTxt = context.getString(R.string.titleTxt_GyoCheck);
                } else if (horizontalCheckDone == 0) {
                    titleTxt = context.getString(R.string.titleTxt_CeoCheckH);
                } else if (verticalCheckDone == 0) {
                    titleTxt = context.getString(R.string.titleTxt_CeoCheckV);
                } else {
                    statusColor = -39322;
                }
            }
        } else {
            statusColor = -39322;
        }
        statusText.setText(titleTxt);
        statusText.setTextColor(statusColor);
    }

    @Override
    public float getATuningVpercent() {
        // The A, E, R and T tuning getters each return the fixed centre value 0.5.
        return 0.5f;
    }

    @Override
    public boolean getBackBtnState() {
        // Set by setGoBackBtnState and cleared by the polling thread about 1.2 s later, so the
        // host sees a short pulse.
        return goHomeBtn.holdFlag;
    }

    @Override
    public boolean getCtrlHidBtnState() {
        return ctrlHidBtn.getSel();
    }

    @Override
    public boolean getDownBtnState() {
        // Set by setLandingBtnSetate and cleared by the polling thread after about 1.2 s.
        return downState;
    }

    @Override
    public float getETuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getEaSliderXpercent() {
        // udrlMode 3 or 4 reads the Ea X axis from the left stick, and modes 1 and 2 read it from
        // the right. In every mode each stick supplies exactly one X and one Y axis.
        lxHraeSlider slider = (udrlMode == 3 || udrlMode == 4) ?
                leftHraeSlider : rightHraeSlider;
        return slider.getXPercent();
    }

    @Override
    public float getEaSliderYpercent() {
        // Ea Y comes from the left stick in modes 1 and 3 and from the right stick in modes 2 and
        // 4.
        lxHraeSlider slider = (udrlMode == 1 || udrlMode == 3) ?
                leftHraeSlider : rightHraeSlider;
        return slider.getYPercent();
    }

    @Override
    public boolean getExitGpsModelState() {
        // Raised by the trail, follow or circle buttons to ask for leaving the GPS mode, and
        // cleared by the polling thread after about 1.2 s.
        return exitGpsModel;
    }

    @Override
    public boolean getGestureBtnState() {
        // Gesture, gyro, gyro-check, hand-flow and roll getters return fixed false. The HL and
        // on-off getters return fixed true.
        return false;
    }

    @Override
    public boolean getGpsFollowState() {
        // Set in toggleGpsFollow. The polling thread keeps it only while onGpsFollowHoldCheck
        // answers 1.
        return gpsFollowBtn.holdFlag;
    }

    @Override
    public boolean getGyoBtnState() {
        return false;
    }

    @Override
    public boolean getGyoCheckBtnState() {
        return false;
    }

    @Override
    public boolean getHandFlowState() {
        return false;
    }

    @Override
    public boolean getHeadlessBtnState() {
        return headlessBtn.getSel();
    }

    @Override
    public boolean getHiddenBtnState() {
        return hiddenBtn.holdFlag;
    }

    @Override
    public boolean getHlBtnState() {
        return true;
    }

    @Override
    public boolean getLockBtnState() {
        return lockBtn.holdFlag;
    }

    @Override
    public boolean getMirrorBtnState() {
        return mirrorBtn.getSel();
    }

    @Override
    public boolean getMoreBtnState() {
        return menuBtn.getSel();
    }

    @Override
    public boolean getOnoffBtnState() {
        return true;
    }

    @Override
    public boolean getPathBtnState() {
        // Path and route state both report the control-path button selection.
        return ctrlPathBtn.getSel();
    }

    @Override
    public float getPathPercentX() {
        // Filled by onPointAdded and reset to 0 by setPathBtnState.
        return this.pathPercent.x;
    }

    @Override
    public float getPathPercentY() {
        return this.pathPercent.y;
    }

    @Override
    public int getPtzUpDnState() {
        // The gimbal slider maps to 2 below its centre, 1 above it, and 0 only at exactly 0.5.
        if (ptzSlider.getPercent() < 0.5f)
            return 2;

        if (ptzSlider.getPercent() > 0.5f)
            return 1;

        return 0;
    }

    @Override
    public float getRTuningVpercent() {
        return 0.5f;
    }

    @Override
    public boolean getRecordBtnState() {
        return recordBtn.getSel();
    }

    @Override
    public boolean getRollBtnState() {
        return false;
    }

    @Override
    public boolean getRouteBtnState() {
        return this.ctrlPathBtn.getSel();
    }

    @Override
    public int getSpeedBtnState() {
        // Maps the speed toggle to 1 for high speed and 0 for low.
        return speedBtn.getSel() ? 1 : 0;
    }

    @Override
    public boolean getStopBtnState() {
        return stopBtn.getSel();
    }

    @Override
    public boolean getSwCamBtnState() {
        return swCamBtn.getSel();
    }

    @Override
    public float getTTuningVpercent() {
        return 0.5f;
    }

    @Override
    public float getTrSliderXpercent() {
        lxHraeSlider slider = (udrlMode == 1 || udrlMode == 2) ?
                leftHraeSlider : rightHraeSlider;
        return slider.getXPercent();
    }

    @Override
    public float getTrSliderYpercent() {
        lxHraeSlider slider = (udrlMode == 2 || udrlMode == 4) ?
                leftHraeSlider : rightHraeSlider;
        return slider.getYPercent();
    }

    @Override
    public boolean getUpBtnState() {
        return upState;
    }

    @Override
    public lxCtrlView.CtrlViewType getViewType() {
        return lxCtrlView.CtrlViewType.elxCtrlViewTypeGps;
    }

    @Override
    public boolean getVr3DBtnState() {
        return vr3DBtn.getSel();
    }

    @Override
    public int getXyRollFlag() {
        return xyRollFlag;
    }

    @Override
    public void onFlagChanged(boolean flag) {
        // hState 1 or 0 records the last flag, so later calls such as setFunBtnState and
        // setMoreBtnState can replay it.
        hState = flag ? 1 : 0;
        // The function button is hidden only when the flag is set and the path bar state (2) is
        // active.
        funBtnImg.setVisibility(flag && funState == 2 ? View.GONE : View.VISIBLE);
        // The path bar shows only when the function button is visible and funState is 2, so a set
        // flag always hides it.
        pathLayout.setVisibility(funBtnImg.getVisibility() == View.VISIBLE && this.funState == 2 ? View.VISIBLE : View.GONE);
        circleBtn.setVisibility(flag ? View.GONE : View.VISIBLE);
        // The flow bar width depends on whether the circle button is visible, so it is laid out
        // again here.
        layoutFlowButtons();
    }

    @Override
    public void onHraeChanged(lxHraeSlider slider, lxHraeSlider.HraeState state) {
    }

    @Override
    public void onPathEvent(lxPathView view, int event) {
    }

    @Override
    public void onPointAdded(lxPathView view, PointF point) {
        // For example, a point at (10, 30) gives x = clamp(10 / 20 * 0.8) * 0.4 = 0.16 and y = 30
        // / 20 * 0.8 * 0.4 = 0.48.
        this.pathPercent.set(clamp(point.x / 20.0F * 0.8F) * 0.4F, point.y / 20.0F * 0.8F * 0.4F);
    }

    @Override
    public void onPtzChanged(lxPtzSlider slider, lxPtzSlider.PtzState state) {
    }

    @Override
    public void onSliderEvent(lxSlider slider, int event) {
        // Only the zoom slider registers this view as its slider listener, so its value is
        // forwarded and the event code is not used.
        if (this.viewCallback != null)
            this.viewCallback.onSliderMoved(this, slider.getValue());
    }

    @Override
    public void setTrackPosition(float trackX, float trackY) {
        // External track coordinates move the right stick directly.
        this.rightHraeSlider.setPosition(trackX, trackY);
    }

    @Override
    public void resetState() {
        // Only a running thread (state 1) is moved to 2. That ends the polling loop, and the
        // thread then writes 0. States 0 and 2 are left alone.
        int state = this.threadState;
        if (state != 0 && state == 1)
            this.threadState = 2;
    }

    @Override
    public void setCtrlUdrlRLmode(int mode) {
        float width = this.viewWidth;
        float height = this.viewHeight;
        // The sticks take the full width and the view height minus bottomOffset, and each stick
        // gets half of that width.
        float slideH = height - this.bottomOffset;
        this.slideWidth = width;
        this.slideHeight = slideH;
        // For a height of 1080, the margin is min(108, 140) = 108 and the small margin is 27.
        this.sliderMargin = Math.min(height * 0.1F, 140.0F);
        this.smallMargin = 0.025F * height;
        this.hraeHeight = this.slideHeight;
        this.hraeWidth = this.slideWidth / 2.0F;
        LayoutUtils.placeView(0.0F, 0.0F, this.hraeWidth, this.hraeHeight, this.leftHraeSlider);
        // The right stick starts at half the view width, so for a width of 2340 both sticks are
        // 1170 wide.
        LayoutUtils.placeView(this.viewWidth / 2.0F, 0.0F, this.hraeWidth, this.hraeHeight, this.rightHraeSlider);
        // Margins depend on the current gimbal selection (see updateSliderMargins).
        updateSliderMargins(this.sliderMargin, this.smallMargin);
        this.leftHraeSlider.setEnMg(new lxHraeSlider.EnableFlags(true, true, true, true));
        this.rightHraeSlider.setEnMg(new lxHraeSlider.EnableFlags(true, true, true, true));
        this.leftHraeSlider.setPtImg(R.drawable.udrl_pt);
        this.rightHraeSlider.setPtImg(R.drawable.udrl_pt);
        this.leftHraeSlider.setThAlpha(0.5F);
        this.rightHraeSlider.setThAlpha(0.5F);
        // Saved mode 0 maps to udrlMode 1, 1 to 2 and 2 to 3. Any other value, including 3 and
        // negatives, maps to 4. The background images are swapped to match which axes each stick
        // carries.
        switch (mode) {
            default:
                this.udrlMode = 4;
                this.leftHraeSlider.setBgImg(R.drawable.udrl_ha);
                this.rightHraeSlider.setBgImg(R.drawable.udrl_er);
                return;
            case 2:
                this.udrlMode = 3;
                this.leftHraeSlider.setBgImg(R.drawable.udrl_ea);
                this.rightHraeSlider.setBgImg(R.drawable.udrl_hr);
                return;
            case 1:
                this.udrlMode = 2;
                this.leftHraeSlider.setBgImg(R.drawable.udrl_hr);
                this.rightHraeSlider.setBgImg(R.drawable.udrl_ea);
                return;
            case 0:
                break;
        }
        this.udrlMode = 1;
        this.leftHraeSlider.setBgImg(R.drawable.udrl_er);
        this.rightHraeSlider.setBgImg(R.drawable.udrl_ha);
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        applyOrientation(orientation);
    }

    @Override
    public void setDownBtnState(boolean state) {
        this.risingBtn.setSel(true);
    }

    @Override
    public void setFunBtnMode(boolean enabled) {
        // Fun mode opens the path bar (state 2) and hides the gimbal button, which also closes the
        // gimbal slider.
        this.funMode = enabled;
        setFunBtnState(enabled ? 2 : 0);
        updatePtzVisibility();
        // In fun mode the stick layer is forced off without recording it. Leaving fun mode
        // restores the remembered reservedFlag choice.
        if (this.ctrlHidBtn.getVisibility() == View.VISIBLE)
            setCtrlHidState(this.funMode ? false : this.ctrlHidBtn.reservedFlag, false);
        // Entering fun mode closes the zoom slider if it was open.
        if (enabled && this.sclBtn.getSel())
            setSclBtnState(false);
    }

    @Override
    public void setGestureBtnState(boolean state) {
    }

    @Override
    public void setGoBackBtnState(boolean state) {
        this.goHomeBtn.holdFlag = true;
    }

    @Override
    public void setGpsPathMode(int mode) {
        // 2 selects control path, 1 selects GPS path and 0 clears, while other values do nothing.
        // setControlMode toggles, so passing the current mode again also clears it.
        switch (mode) {
            default:
                return;
            case 2:
                setControlMode(ControlMode.ctrlPath);
                return;
            case 1:
                setControlMode(ControlMode.gpsPath);
                return;
            case 0:
                break;
        }
        setControlMode(ControlMode.NilCtrl);
    }

    @Override
    public void setGpsPtCount(int count) {
        // Undo and submit are enabled only once at least one path point exists.
        this.undoBtn.setEnable((count > 0));
        this.submitBtn.setEnable((count > 0));
    }

    @Override
    public void setGyoBtnState(boolean on) {
        // The right stick's gyro flag is set and redrawn before the host is told.
        this.rightHraeSlider.gyoOn = on;
        this.rightHraeSlider.refresh();
        if (this.viewCallback != null)
            this.viewCallback.onGyroChanged(this, on);
    }

    @Override
    public void setHandFlowBtnState(boolean on) {
        // Gyro and path drawing are switched off only when the host accepts the hand-follow
        // change.
        if (handleHandFlow(on)) {
            setGyoBtnState(false);
            setPathBtnState(false);
        }
    }

    @Override
    public void setHiddenBtnState(boolean hidden) {
        applyHidden(hidden);
    }

    @Override
    public void setHlBtnState(boolean state) {
    }

    @Override
    public void setIsSuportPtz(boolean support) {
        // The base class handles the flag first, then the gimbal button visibility is recomputed
        // from supportPtz and funMode.
        super.setIsSuportPtz(support);
        updatePtzVisibility();
    }

    @Override
    public void setIsSuportStop(boolean support) {
        super.setIsSuportStop(support);
        // Stop button visibility follows supportStop after the base call.
        updateStopVisibility();
    }

    @Override
    public void setIsSuportUdrl(boolean support) {
        super.setIsSuportUdrl(support);
        // Stick toggle visibility follows supportUdrl after the base call.
        updateUdrlVisibility();
    }

    @Override
    public void setLandingBtnSetate(boolean state) {
        // Up and down are kept mutually exclusive, and the polling thread clears each one about
        // 1.2 s after it is set.
        this.upState = false;
        this.downState = true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The size is recorded before the initialized check, so the layout that init triggers
        // later uses the latest values.
        this.viewWidth = params.width;
        this.viewHeight = params.height;
        if (!this.initialized)
            return;
        // The rotation is read only to drive applyOrientation.
        int rotation = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Layout order: the buttons, then the status bar, then the flow bar, then the saved modes.
        // applyPendingState recomputes the stick geometry from the stored size.
        layoutViews();
        applyOrientation(rotation);
        layoutFlowButtons();
        applyPendingState();
    }

    @Override
    public void setLockBtnState(boolean hold) {
        // The polling thread clears this hold flag about 1.2 s after it turns true.
        this.lockBtn.holdFlag = hold;
    }

    @Override
    public void setMirrorBtnState(boolean mirror) {
        // The selection changes first, then the host is told the new mirror state.
        this.mirrorBtn.setSel(mirror);
        if (this.viewCallback != null)
            this.viewCallback.onMirrorChanged(this, mirror);
    }

    @Override
    public void setMoreBtnState(boolean shown) {
        this.menuBtn.setSel(shown);
        // When the menu opens, the last flag is replayed so the circle button and the flow bar
        // width are current.
        if (shown)
            onFlagChanged((this.hState == 1));
        this.flowLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnoffBtnState(boolean state) {
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        // Only the VR button selection changes, without notifying the host.
        this.vr3DBtn.setSel(visible);
    }

    @Override
    public void setPanelEnabled(boolean enabled) {
        this.swCamBtn.setSel(enabled);
        // The mirror state is reloaded from the preference for the chosen camera and reported
        // through setMirrorBtnState.
        setMirrorBtnState(handleKey(enabled));
    }

    @Override
    public void setPathBtnState(boolean on) {
        // Opening or closing path drawing always clears the path and resets the path percentages
        // to 0. The right stick is hidden while drawing.
        this.ctrlPathBtn.setSel(on);
        this.pathView.setVisibility((on ? View.VISIBLE : View.GONE));
        this.pathView.clear();
        this.pathPercent.x = 0.0F;
        this.pathPercent.y = 0.0F;
        this.rightHraeSlider.setVisibility(this.ctrlPathBtn.getSel() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPersonFlowBtnState(boolean on) {
        // Person follow always turns gyro and path drawing off. Turning it on also closes the zoom
        // slider.
        applyPersonFlow(on);
        setGyoBtnState(false);
        setPathBtnState(false);
        if (on)
            setSclBtnState(false);
    }

    @Override
    public void setRecordBtnState(boolean start) {
        boolean recording = start;
        // The host's answer overrides the requested state. Without a callback the request is used
        // as is.
        if (this.viewCallback != null)
            recording = this.viewCallback.onRecordChanged(this, start);
        this.recordBtn.setSel(recording);
        this.recordTimeText.setVisibility((recording ? View.VISIBLE : View.GONE));
        // The timer text resets to "00:00" on every start or stop.
        this.recordTimeText.setText("00:00");
    }

    @Override
    public void setRecordText(String text) {
        this.recordTimeText.setText(text);
    }

    @Override
    public void setRollBtnState(boolean state) {
    }

    public void setSclBtnState(boolean shown) {
        this.sclBtn.setSel(shown);
        // The zoom slider shows exactly when the zoom button is selected.
        this.sclSlider.setVisibility((this.sclBtn.getSel() ? View.VISIBLE : View.GONE));
        boolean sel = this.sclBtn.getSel();
        float layoutHeight = this.sclLayout.getHeight();
        float layoutLeft = this.sclLayout.getLeft();
        float layoutTop = this.sclLayout.getTop();
        // When the stick layer is not visible there is nothing to animate, so it is placed at its
        // end position directly: down by its own height when shown, at the top when hidden.
        if (this.sclLayout.getVisibility() != View.VISIBLE) {
            LayoutUtils.placeView(0.0F, sel ? layoutHeight : 0.0F, this.sclLayout.getWidth(), this.sclLayout.getHeight(), this.sclLayout);
            return;
        }
        // Slide the slider layout down when the scale slider is shown, back up when hidden
        AnimUtils.animate(0.0F - layoutLeft, 0.0F - layoutLeft, sel ? 0.0F - layoutTop : layoutHeight - layoutTop, sel ? layoutHeight - layoutTop : 0.0F - layoutTop, 200L,
                this.sclLayout, null, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public void setStopBtnState(boolean sel) {
        this.stopBtn.setSel(sel);
    }

    @Override
    public void setSwCamBtnState(boolean swCam) {
        // Nothing changes unless a callback exists and returns true. The mirror state is then
        // reloaded for the chosen camera.
        if (this.viewCallback != null && this.viewCallback.onSwCamChanged(this, swCam)) {
            this.swCamBtn.setSel(swCam);
            setMirrorBtnState(handleKey(swCam));
        }
    }

    @Override
    public void setTuningValue(float value, int index) {
        // Sets the zoom slider's value. The index argument is not used here.
        this.sclSlider.setValue(value);
    }

    @Override
    public void setUpBtnState(boolean state) {
        // Up and down exclusive, as in setLandingBtnSetate.
        this.upState = true;
        this.downState = false;
    }

    @Override
    public void setVr3DBtnState(boolean on) {
        // The selection changes first, then the host is told.
        this.vr3DBtn.setSel(on);
        if (this.viewCallback != null)
            this.viewCallback.onVr3DChanged(this, on);
    }

    /**
     * Path-input modes used by setControlMode. Any value other than ctrlPath or gpsPath is
     * reported to the host as code 0.
     */
    public enum ControlMode {
        NilCtrl, gyoCtrl, ctrlPath, gpsPath,
        handFollow, persFollow, gpsFollow, rCircle, lCircle
    }

    /**
     * Stored in init and used for resources, preferences and creating child views.
     */
    public Context context = null;

    /**
     * Last path point scaled into the stick range. x is read by getPathPercentX and y by
     * getPathPercentY.
     */
    public final PointF pathPercent = new PointF(0.0F, 0.0F);

    /**
     * 0 means the bars are closed, 1 shows the function bar and 2 shows the path bar.
     * setFunBtnState keeps it within 0..2 with modulo 3.
     */
    public int funState = 0;

    /**
     * Starts at -1, which later comparisons with 1 treat as false until onFlagChanged runs.
     */
    public int hState = -1;

    /**
     * Satellite icon states, indexed by updateSensorText as 0 for 3 or fewer satellites, 1 for 4
     * to 7 and 2 for 8 or more.
     */
    public final List<lxTextImg.ItemState> gpsNumList = new ArrayList<lxTextImg.ItemState>() {
        {
            add(new lxTextImg.ItemState(0, R.drawable.gps_num_0, -39322));
            add(new lxTextImg.ItemState(1, R.drawable.gps_num_1, -256));
            add(new lxTextImg.ItemState(2, R.drawable.gps_num_2, -1));
        }
    };

    /**
     * Compass icon states 0..3, indexed by updateSensorText. State 3 reuses the drawable and
     * colour of state 0.
     */
    public final List<lxTextImg.ItemState> geoNumList = new ArrayList<lxTextImg.ItemState>() {
        {
            add(new lxTextImg.ItemState(0, R.drawable.geo_num_0, -39322));
            add(new lxTextImg.ItemState(1, R.drawable.geo_num_1, -16711936));
            add(new lxTextImg.ItemState(2, R.drawable.geo_num_2, -256));
            add(new lxTextImg.ItemState(3, R.drawable.geo_num_0, -39322));
        }
    };

    public float viewWidth = 0.0F;

    public float viewHeight = 0.0F;

    /**
     * Subtracted from the view height to give the stick height in setCtrlUdrlRLmode.
     */
    public float bottomOffset = 0.0F;

    public float slideWidth = 0.0F;

    public float slideHeight = 0.0F;

    /**
     * Gimbal slider size, computed in layoutViews before the slider is rotated.
     */
    public float ptzWidth = 0.0F;

    public float ptzHeight = 0.0F;

    /**
     * Default mode before applyPendingState loads the saved stick mode.
     */
    public int udrlMode = 2;

    public float sliderMargin = 0.0F;

    public float smallMargin = 0.0F;

    public float hraeHeight = 0.0F;

    public float hraeWidth = 0.0F;

    /**
     * Set by setFunBtnMode. It chooses whether the function button opens the path bar or the
     * function bar.
     */
    public boolean funMode = false;

    /**
     * The change trackers start at -1, so the first telemetry frame always refreshes the related
     * buttons.
     */
    public int lastReturnState = -1;

    public int lastFlowMode = -1;

    public int lastGpsMode = -1;

    public int lastMotorState = -1;

    public int lastCircleState = -1;

    /**
     * Current path mode, toggled by setControlMode.
     */
    public ControlMode controlMode = ControlMode.NilCtrl;

    public boolean downState;

    public boolean upState;

    /**
     * Polling thread lifecycle: 0 stopped, 1 running, 2 asked to stop by resetState.
     */
    public int threadState;

    public boolean exitGpsModel;

    public int xyRollFlag;

    /**
     * Set at the end of init. Until then setLayoutParams only stores the size.
     */
    public boolean initialized;

    public FrameLayout funSubLayout;

    public FrameLayout mainLayout;

    public FrameLayout flowLayout;

    public FrameLayout pathLayout;

    public FrameLayout captureLayout;

    public FrameLayout hiddenLayout;

    public FrameLayout statusLayout;

    public FrameLayout sclLayout;

    public lxPtzSlider ptzSlider;

    public lxSlider sclSlider;

    public lxHraeSlider leftHraeSlider;

    public lxHraeSlider rightHraeSlider;

    public lxPathView pathView;

    public TextView recordTimeText;

    public ImageView funBtnImg;

    public lxBtn vr3DBtn;

    public lxBtn sclBtn;

    public lxBtn swCamBtn;

    public lxBtn hiddenBtn;

    public lxBtn mvBtn;

    public lxBtn ptzBtn;

    public lxBtn folderBtn;

    public lxBtn goHomeBtn;

    public lxBtn risingBtn;

    public lxBtn ctrlHidBtn;

    public lxBtn trailBtn;

    public lxBtn gpsPathBtn;

    public lxBtn ctrlPathBtn;

    public lxBtn undoBtn;

    public lxBtn submitBtn;

    public lxBtn captureBtn;

    public lxBtn recordBtn;

    public lxBtn lockBtn;

    public lxBtn stopBtn;

    public lxBtn exitBtn;

    public lxBtn mirrorBtn;

    public lxBtn headlessBtn;

    public lxBtn gpsFollowBtn;

    public lxBtn circleBtn;

    public TextView statusText;

    public lxBtn speedBtn;

    public lxBtn setBtn;

    public lxBtn menuBtn;

    public lxBatteryView batteryView;

    public lxTextImg gpsSatImg;

    public lxTextImg gpsAccImg;

    public TextView heightText;

    public TextView distanceText;

    public TextView speedText;

    public lxGpsCtrlView(@NonNull Context context) {
        // Every constructor runs init, so all children exist before any layout call.
        super(context);
        init(context);
    }

    public lxGpsCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxGpsCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Limits to [-1, 1]. For example -3 gives -1, 0.5 stays 0.5 and 2 gives 1.
     */
    public final float clamp(float value) {
        float bound = -1.0F;
        if (value < -1.0F) {
            value = bound;
        } else {
            bound = 1.0F;
            if (value > 1.0F)
                value = bound;
        }
        return value;
    }

    /**
     * Creates a button that starts unselected. selMode picks whether it toggles between the two
     * images, and the button is added to the parent in creation order, which sets its drawing
     * order.
     */
    public final lxBtn createBtn(Context context, FrameLayout parent, boolean selMode, View.OnClickListener listener, int normalBg, int selectedBg) {
        lxBtn btn = new lxBtn(context);
        btn.setSelWithBgMode(false, selMode, normalBg, selectedBg);
        btn.setOnClickListener(listener);
        parent.addView(btn);
        return btn;
    }

    /**
     * The callback is set before the view is attached, so onPointAdded can reach this view.
     */
    public final lxPathView createPathView(Context context, FrameLayout parent, lxPathView.Callback callback) {
        lxPathView view = new lxPathView(context);
        view.callback = callback;
        parent.addView(view);
        return view;
    }

    public final lxPtzSlider createPtzSlider(Context context, FrameLayout parent) {
        lxPtzSlider slider = new lxPtzSlider(context);
        parent.addView(slider);
        return slider;
    }

    public final lxSlider createSclSlider(Context context, FrameLayout parent) {
        lxSlider slider = new lxSlider(context);
        // The zoom slider spans the video's scale limits (NewControlActivity's setLimtScale) without steps.
        slider.setRange(1.0F, 5.9F);
        slider.setDxVl(0);
        parent.addView(slider);
        return slider;
    }

    public final TextView createTextView(Context context, FrameLayout parent, String text, int align) {
        // Plain text with colour -1 and the given alignment code.
        return createStyledTextView(context, parent, text, -1, align);
    }

    public final TextView createStyledTextView(Context context, FrameLayout parent, String text, int color, int gravity) {
        TextView textView = new TextView(context);
        // A negative code aligns to the start, a positive one to the end, and 0 centres, each
        // centred vertically.
        if (gravity < 0) {
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (gravity > 0) {
            gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            gravity = Gravity.CENTER;
        }
        textView.setGravity(gravity);
        textView.setTextColor(color);
        textView.setText(text);
        parent.addView(textView);
        return textView;
    }

    /**
     * Range and limits get the same bounds, and the offset is (0, 0.35) for every stick made here.
     */
    public final lxHraeSlider createHraeSlider(Context context, FrameLayout parent, float min, float max, lxHraeSlider.Listener listener) {
        lxHraeSlider slider = new lxHraeSlider(context);
        slider.setRange(min, max);
        slider.setLimits(min, max);
        slider.setOfst(new lxHraeSlider.Offset(0.0F, 0.35F));
        slider.listener = listener;
        parent.addView(slider);
        return slider;
    }

    /**
     * A plain coloured container added to the parent, used to group buttons that move together.
     */
    public final FrameLayout createColorLayout(Context context, FrameLayout parent, int color) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(color);
        parent.addView(frameLayout);
        return frameLayout;
    }

    public final void init(Context context) {
        this.context = context;
        // Transparent background, so the video behind stays visible.
        setBackgroundColor(0);
        initButtons();
        initTimeText();
        initStatusBar();
        initFlowButtons();
        // Applies the initial funState 0: closed image, with both the function bar and the path
        // bar hidden.
        setFunBtnState(this.funState);
        setOnoffBtnState(true);
        // Releases held button states after 1.2s and clears the stop button selection
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array, so the posted runnables can share and update the stop
                // button's timestamp.
                final long[] holdStamp = new long[1];
                holdStamp[0] = 0L;
                // Marks the thread as running before the loop tests the state.
                lxGpsCtrlView.this.threadState = 1;
                long upStamp = 0L;
                long downStamp = 0L;
                long goHomeStamp = 0L;
                long gpsFollowStamp = 0L;
                long exitStamp = 0L;
                long lockStamp = 0L;
                // Polls about every 5 ms until resetState sets the state to 2.
                while (lxGpsCtrlView.this.threadState == 1) {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException interruptedException) {
                        // An interrupt ends the loop, and the state then returns to 0.
                        break;
                    }
                    long now = System.currentTimeMillis();
                    // Each flag keeps a stamp of the last moment it was false. It is cleared once
                    // it has stayed true for more than 1200 ms.
                    if (lxGpsCtrlView.this.upState) {
                        if (now - upStamp > 1200L)
                            lxGpsCtrlView.this.upState = false;
                    } else {
                        upStamp = now;
                    }
                    if (lxGpsCtrlView.this.downState) {
                        if (now - downStamp > 1200L)
                            lxGpsCtrlView.this.downState = false;
                    } else {
                        downStamp = now;
                    }
                    if (lxGpsCtrlView.this.goHomeBtn.holdFlag) {
                        if (now - goHomeStamp > 1200L)
                            lxGpsCtrlView.this.goHomeBtn.holdFlag = false;
                    } else {
                        goHomeStamp = now;
                    }
                    if (lxGpsCtrlView.this.gpsFollowBtn.holdFlag) {
                        // After 1.2 s of follow hold the host is asked. An answer of 1 restarts
                        // the window, while any other answer or a missing callback clears the
                        // hold.
                        if (now - gpsFollowStamp > 1200L) {
                            if ((lxGpsCtrlView.this.viewCallback != null
                                    ? lxGpsCtrlView.this.viewCallback.onGpsFollowHoldCheck(lxGpsCtrlView.this) : 0) != 1) {
                                lxGpsCtrlView.this.gpsFollowBtn.holdFlag = false;
                            } else {
                                gpsFollowStamp = now;
                            }
                        }
                    } else {
                        gpsFollowStamp = now;
                    }
                    if (lxGpsCtrlView.this.exitGpsModel) {
                        if (now - exitStamp > 1200L)
                            lxGpsCtrlView.this.exitGpsModel = false;
                    } else {
                        exitStamp = now;
                    }
                    if (lxGpsCtrlView.this.lockBtn.holdFlag) {
                        if (now - lockStamp > 1200L)
                            lxGpsCtrlView.this.lockBtn.holdFlag = false;
                    } else {
                        lockStamp = now;
                    }
                    // The stop button check is posted to the UI thread on every loop pass, so its
                    // selection is cleared there after 1.2 s.
                    lxGpsCtrlView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            lxGpsCtrlView.this.checkBtnHold(lxGpsCtrlView.this.stopBtn, holdStamp, 1200L);
                            System.currentTimeMillis();
                        }
                    });
                }
                // The stopped state is written after the loop ends, so a finished thread reads as
                // 0.
                lxGpsCtrlView.this.threadState = 0;
            }
        })).start();
        applySclState(true);
        setGpsFollowVisible(true);
        updateExtraButtons(true);
        // The stick layer starts hidden, and this choice is remembered as reservedFlag.
        setCtrlHidState(false, true);
        // Set last, so layout calls made while building the children are skipped.
        this.initialized = true;
    }

    public final void initButtons() {
        // Drawing order follows add order: mainLayout, with the stick layer and path view inside
        // it, comes first. The zoom and gimbal sliders, added to this view directly, draw above it
        // and stay put when the stick layer moves.
        this.mainLayout = createColorLayout(this.context, this, 0);
        this.sclLayout = createColorLayout(this.context, this.mainLayout, 0);
        this.pathView = createPathView(this.context, this.sclLayout, this);
        this.leftHraeSlider = createHraeSlider(this.context, this.sclLayout, 0.0F, 100.0F, this);
        this.rightHraeSlider = createHraeSlider(this.context, this.sclLayout, 0.0F, 100.0F, this);
        this.sclSlider = createSclSlider(this.context, this);
        this.sclSlider.listener = this;
        this.sclSlider.setVisibility(View.GONE);
        this.ptzSlider = createPtzSlider(this.context, this);
        this.ptzSlider.listener = this;
        this.ptzSlider.setVisibility(View.GONE);
        // The function button is a plain image, so onClick handles it before the lxBtn cases.
        this.funBtnImg = new ImageView(this.context);
        this.mainLayout.addView(this.funBtnImg);
        this.funBtnImg.setOnClickListener(this);
        this.funSubLayout = createColorLayout(this.context, this.mainLayout, 0);
        this.vr3DBtn = createBtn(this.context, this.funSubLayout, true, this, R.drawable.vr_btn_nor, R.drawable.vr_btn_sel);
        this.sclBtn = createBtn(this.context, this.funSubLayout, true, this, R.drawable.scl_btn_nor, R.drawable.scl_btn_sel);
        this.swCamBtn = createBtn(this.context, this.funSubLayout, true, this, R.drawable.swcam_btn_nor, R.drawable.swcam_btn_sel);
        this.hiddenBtn = createBtn(this.context, this.funSubLayout, false, this, R.drawable.hid_btn_nor, R.drawable.hid_btn_sel);
        this.mvBtn = createBtn(this.context, this.funSubLayout, false, this, R.drawable.mv_btn_nor, R.drawable.mv_btn_sel);
        this.pathLayout = createColorLayout(this.context, this.mainLayout, 0);
        this.gpsPathBtn = createBtn(this.context, this.pathLayout, true, this, R.drawable.gpspath_btn_nor, R.drawable.gpspath_btn_sel);
        this.ctrlPathBtn = createBtn(this.context, this.pathLayout, true, this, R.drawable.ctrlpath_btn_nor, R.drawable.ctrlpath_btn_sel);
        this.undoBtn = createBtn(this.context, this.pathLayout, false, this, R.drawable.undo_btn_nor, R.drawable.undo_btn_sel);
        this.submitBtn = createBtn(this.context, this.pathLayout, false, this, R.drawable.subm_btn_nor, R.drawable.subm_btn_sel);
        this.captureLayout = createColorLayout(this.context, this.mainLayout, 0);
        this.captureBtn = createBtn(this.context, this.captureLayout, false, this, R.drawable.cpt_btn_nor, R.drawable.cpt_btn_sel);
        this.recordBtn = createBtn(this.context, this.captureLayout, true, this, R.drawable.rec_btn_nor, R.drawable.rec_btn_sel);
        this.ptzBtn = createBtn(this.context, this.mainLayout, true, this, R.drawable.ptz_btn_nor, R.drawable.ptz_btn_sel);
        this.folderBtn = createBtn(this.context, this.mainLayout, false, this, R.drawable.btn_folder, R.drawable.btn_folder_pre);
        this.goHomeBtn = createBtn(this.context, this.mainLayout, true, this, R.drawable.btn_gohome_nor, R.drawable.btn_gohome_sel);
        // Selected shows the landing image and unselected shows the rising image. handleRisingBtn
        // uses the same selection to choose between landing and take-off.
        this.risingBtn = createBtn(this.context, this.mainLayout, true, this, R.drawable.btn_rising, R.drawable.btn_landing);
        this.lockBtn = createBtn(this.context, this.mainLayout, true, this, R.drawable.btn_lock_off, R.drawable.btn_lock_on);
        this.ctrlHidBtn = createBtn(this.context, this.mainLayout, true, this, R.drawable.ctrl_btn_nor, R.drawable.ctrl_btn_sel);
        this.trailBtn = createBtn(this.context, this.mainLayout, false, this, R.drawable.bg_trail, R.drawable.bg_trail_pre);
        this.hiddenLayout = createColorLayout(this.context, this.mainLayout, 0);
        // Created hidden, so the trail, folder and path drawing start out of view.
        this.hiddenLayout.setVisibility(View.GONE);
        this.pathView.setVisibility(View.GONE);
        this.trailBtn.setVisibility(View.GONE);
        this.folderBtn.setVisibility(View.GONE);
    }

    public final void initTimeText() {
        this.recordTimeText = new TextView(this.context);
        this.recordTimeText.setText("00:00");
        this.recordTimeText.setTextColor(-65536);
        this.recordTimeText.setGravity(Gravity.CENTER);
        this.recordTimeText.setVisibility(View.GONE);
        addView(this.recordTimeText);
    }

    public final void initStatusBar() {
        // The status bar is added after the time text, so it draws above it.
        this.statusLayout = createColorLayout(this.context, this, -2140772762);
        this.exitBtn = createBtn(this.context, this.statusLayout, false, this, R.drawable.exit_btn_nor, R.drawable.exit_btn_sel);
        // A null initial text and alignment code 0 give a centred message.
        this.statusText = createStyledTextView(this.context, this.statusLayout, null, -1, 0);
        this.speedBtn = createBtn(this.context, this.statusLayout, true, this, R.drawable.speed_l, R.drawable.speed_h);
        this.stopBtn = createBtn(this.context, this.statusLayout, true, this, R.drawable.stop_btn_nor, R.drawable.stop_btn_sel);
        this.setBtn = createBtn(this.context, this.statusLayout, true, this, R.drawable.set_btn_nor, R.drawable.set_btn_sel);
        this.menuBtn = createBtn(this.context, this.statusLayout, true, this, R.drawable.menu_btn_nor, R.drawable.menu_btn_sel);
        this.batteryView = new lxBatteryView(this.context);
        this.statusLayout.addView(this.batteryView);
        this.gpsSatImg = new lxTextImg(this.context);
        this.statusLayout.addView(this.gpsSatImg);
        this.gpsAccImg = new lxTextImg(this.context);
        this.statusLayout.addView(this.gpsAccImg);
        this.heightText = createTextView(this.context, this.statusLayout, null, 0);
        this.heightText.setTextColor(-256);
        this.distanceText = createTextView(this.context, this.statusLayout, null, 0);
        this.distanceText.setTextColor(-16711936);
        this.speedText = createTextView(this.context, this.statusLayout, null, 0);
        this.speedText.setTextColor(-1);
        this.statusText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.batteryView.setValueAndText(0.0F, "0.0v");
        setFormattedText(this.heightText, "H", 0.0F, "m");
        setFormattedText(this.distanceText, "D", 0.0F, "m");
        setFormattedText(this.speedText, "S", 0.0F, "m/s");
        // Both icons start with "N/A" and their state lists.
        this.gpsSatImg.setTextAndItems("N/A", this.gpsNumList);
        this.gpsAccImg.setTextAndItems("N/A", this.geoNumList);
    }

    public final void initFlowButtons() {
        this.flowLayout = createColorLayout(this.context, this, 6710886);
        // Mirror and headless share the same images. Both are hidden, as is the whole flow bar
        // until the menu opens.
        this.mirrorBtn = createBtn(this.context, this.flowLayout, true, this, R.drawable.headless_btn_nor, R.drawable.headless_btn_sel);
        this.headlessBtn = createBtn(this.context, this.flowLayout, true, this, R.drawable.headless_btn_nor, R.drawable.headless_btn_sel);
        this.gpsFollowBtn = createBtn(this.context, this.flowLayout, true, this, R.drawable.gpsflow_btn_nor, R.drawable.gpsflow_btn_sel);
        this.circleBtn = createBtn(this.context, this.flowLayout, true, this, R.drawable.circle_btn_nor, R.drawable.circle_btn_sel);
        this.headlessBtn.setVisibility(View.GONE);
        this.mirrorBtn.setVisibility(View.GONE);
        this.flowLayout.setVisibility(View.GONE);
    }

    public final void applyPendingState() {
        Integer intDefault = 0;
        // Reads the saved speed and stick modes with default 0, that is low speed and stick mode
        // 1.
        int speedMode = (Integer) PrefsHelper.getValue(this.context, "UserDataSpeedMode", intDefault);
        int ctrlMode = (Integer) PrefsHelper.getValue(this.context, "eCtrlMode", intDefault);
        setSpeedMode(speedMode);
        setCtrlUdrlRLmode(ctrlMode);
        this.leftHraeSlider.hidden = false;
        this.rightHraeSlider.hidden = false;
        this.leftHraeSlider.setbHidden(true);
        this.rightHraeSlider.setbHidden(true);
        // Starts with the main camera unselected and the mirror state loaded from its preference.
        setPanelEnabled(false);
    }

    public final void applyPersonFlow(boolean on) {
        if (this.viewCallback != null)
            this.viewCallback.onFlowChanged(this, on);
        // Sticks are made INVISIBLE rather than GONE while following, and scaling is disabled.
        this.sclLayout.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        this.sclBtn.setEnable(!on);
    }

    private void setCircleBtnState(int state) {
        this.circleBtn.setSel(state == 1);
    }

    private void setFunBtnState(int value) {
        // The value is reduced modulo 3, so 3 becomes 0. The function bar shows only for state 1,
        // and onFlagChanged then decides the path bar for state 2.
        int state = this.funState = value % 3;
        this.funBtnImg.setImageResource(state == 0 ? R.drawable.fun_btn_nor : R.drawable.fun_btn_sel);
        this.funSubLayout.setVisibility(this.funState == 1 ? View.VISIBLE : View.GONE);
        onFlagChanged(this.hState == 1);
    }

    private void setRouteBtnState(boolean on) {
        // Selects the GPS path button and reports the change.
        this.gpsPathBtn.setSel(on);
        if (this.viewCallback != null)
            this.viewCallback.onRouteChanged(this, on);
    }

    public final void setGpsFollowVisible(boolean visible) {
        // Shows or hides follow only. The flow bar width is not recomputed.
        this.gpsFollowBtn.setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    public final void applySclState(boolean on) {
    }

    public final void updateExtraButtons(boolean on) {
    }

    @Override
    public void onClick(View view) {
        boolean isBtn = view instanceof lxBtn;
        // The function button cycles from any open state to closed. From closed it opens the path
        // bar in fun mode and the function bar otherwise.
        if (view == this.funBtnImg)
            setFunBtnState(this.funState != 0 ? 0 : this.funMode ? 2 : 1);
        if (isBtn) {
            lxBtn btn = (lxBtn) view;
            if (btn == this.exitBtn) {
                if (this.viewCallback != null)
                    this.viewCallback.onExitClicked(this);
            } else if (btn == this.swCamBtn) {
                setSwCamBtnState(!btn.getSel());
            } else if (btn == this.folderBtn) {
                if (this.viewCallback != null)
                    this.viewCallback.onFolderClicked(this);
            } else if (btn == this.risingBtn) {
                handleRisingBtn();
            } else if (btn == this.menuBtn) {
                setMoreBtnState(!btn.getSel());
            } else if (btn == this.hiddenBtn) {
                // The hidden button always hides the view, and applyHidden reports the change.
                applyHidden(true);
            } else if (btn == this.speedBtn) {
                // Flips speed and saves 1 or 0 under the key that applyPendingState reads back.
                setSpeedMode(!this.speedBtn.getSel() ? 1 : 0);
                PrefsHelper.putValue(this.context, "UserDataSpeedMode", Integer.valueOf(this.speedBtn.getSel() ? 1 : 0));
            } else if (btn == this.captureBtn) {
                if (this.viewCallback != null)
                    this.viewCallback.onCaptureClicked(this);
            } else if (btn == this.recordBtn) {
                setRecordBtnState(!btn.getSel());
            } else if (btn == this.stopBtn) {
                if (this.viewCallback != null)
                    this.viewCallback.onStopClicked(this);
            } else if (btn == this.vr3DBtn) {
                setVr3DBtnState(!btn.getSel());
            } else if (btn == this.ptzBtn) {
                setPtzState(!this.ptzBtn.getSel());
            } else if (btn == this.headlessBtn) {
                btn.toggleSel();
            } else if (btn == this.sclBtn) {
                setSclBtnState(!btn.getSel());
            } else if (btn == this.setBtn) {
                if (this.viewCallback != null)
                    this.viewCallback.onSettingsClicked(this);
            } else if (btn == this.mvBtn) {
                // The move action is ignored while the view is held hidden.
                if (this.viewCallback != null && !this.hiddenBtn.holdFlag)
                    this.viewCallback.onMvClicked(this);
            } else if (btn == this.undoBtn) {
                if (this.viewCallback != null)
                    this.viewCallback.onPathModeChanged(this, 3);
            } else if (btn == this.submitBtn) {
                if (this.viewCallback != null)
                    this.viewCallback.onPathModeChanged(this, 4);
            } else if (btn == this.trailBtn) {
                // Trail asks to leave the GPS mode through the short-lived exit flag.
                this.exitGpsModel = true;
            } else if (btn == this.ctrlPathBtn) {
                setControlMode(ControlMode.ctrlPath);
            } else if (btn == this.gpsPathBtn) {
                setControlMode(ControlMode.gpsPath);
            } else if (btn == this.gpsFollowBtn) {
                toggleGpsFollow();
            } else if (btn == this.circleBtn) {
                handleCircleClick();
            } else if (btn == this.ctrlHidBtn) {
                // toggleSel's result becomes the remembered stick-layer choice.
                setCtrlHidState(btn.toggleSel(), true);
            } else if (btn == this.lockBtn) {
                // Sends the current selection. The selection itself follows telemetry rather than
                // the click.
                if (this.viewCallback != null)
                    this.viewCallback.onLockChanged(this, this.lockBtn.getSel());
            } else if (btn == this.goHomeBtn && this.viewCallback != null) {
                this.viewCallback.onGoHomeClicked(this);
            }
        }
    }

    public final void updatePtzVisibility() {
        // Gimbal shows only with support and outside fun mode. Hiding it also closes its slider.
        this.ptzBtn.setVisibility(this.supportPtz && !this.funMode ? View.VISIBLE : View.GONE);
        if (this.ptzBtn.getVisibility() == View.GONE)
            setPtzState(false);
    }

    public final void updateStopVisibility() {
        this.stopBtn.setVisibility((this.supportStop ? View.VISIBLE : View.GONE));
    }

    public final void updateUdrlVisibility() {
        this.ctrlHidBtn.setVisibility(this.supportUdrl ? View.VISIBLE : View.GONE);
    }

    public final void handleRisingBtn() {
        // A selected rising button means the drone is up, so the click asks to land. Otherwise it
        // asks to take off.
        if (this.risingBtn.getSel()) {
            if (this.viewCallback != null)
                this.viewCallback.onLandingClicked(this);
        } else if (this.viewCallback != null) {
            this.viewCallback.onTakeoffClicked(this);
        }
    }

    public final void layoutViews() {
        float width = this.viewWidth;
        float height = this.viewHeight;
        // For a height of 1080, buttons are min(108, 140) = 108 with 27 gaps. From a height of
        // 1400 up, buttons stay at 140.
        float btnSize = Math.min(0.1F * height, 140.0F);
        float gap = 0.025F * height;
        float sclWidth = 0.5F * height;
        float doubleGap = gap * 2.0F;
        // The zoom slider is half the height wide, centred, and one button and two gaps above the
        // bottom: x 900 and y 918 on a 2340 x 1080 view.
        LayoutUtils.placeView((width - sclWidth) / 2.0F, height - btnSize - doubleGap, sclWidth, btnSize, this.sclSlider);
        float ptzW = height * 0.3F;
        this.ptzWidth = ptzW;
        // Keeps the 80:374 aspect ratio. 324 wide gives about 69.3 high.
        float ptzH = 80.0F * ptzW / 374.0F;
        this.ptzHeight = ptzH;
        LayoutUtils.placeView(this.viewWidth - gap - btnSize - ptzW / 2.0F - ptzH, (this.viewHeight - ptzH) / 2.0F - ptzH / 2.0F - gap, ptzW, ptzH, this.ptzSlider);
        // The slider is rotated to run vertically, and the rounded background at half its height
        // gives it round ends.
        this.ptzSlider.setRotation(-90.0F);
        HexLogger.setRoundBackground(-2144128205, 0, 0, this.ptzHeight / 2.0F, this.ptzSlider);
        LayoutUtils.placeView(0.0F, 0.0F, this.viewWidth, this.viewHeight, this.mainLayout);
        LayoutUtils.placeView(0.0F, 0.0F, this.viewWidth, this.viewHeight, this.sclLayout);
        LayoutUtils.placeView(0.0F, 0.0F, this.viewWidth, this.viewHeight, this.pathView);
        float pitch = btnSize + gap;
        // Five buttons and four gaps, e.g. 5*108 + 4*27 = 648. The path bar uses four buttons and
        // three gaps, 513. Both end barRightMargin (162) from the right edge to leave room for the
        // function button column.
        float funBarWidth = btnSize * 5.0F + gap * 4.0F;
        float fourBtnsWidth = 4.0F * btnSize;
        float threeGapsWidth = 3.0F * gap;
        float pathBarWidth = fourBtnsWidth + threeGapsWidth;
        float timeTextHeight = 0.4F * btnSize;
        float barRightMargin = doubleGap + btnSize;
        // The function bar sits one slot left of the function button along the bottom. On a 2340 x
        // 1080 view it spans x 1530 to 2178 at y 945.
        LayoutUtils.placeView(width - funBarWidth - barRightMargin, this.viewHeight - btnSize - gap, funBarWidth, btnSize, this.funSubLayout);
        LayoutUtils.placeView(width - pathBarWidth - barRightMargin, this.viewHeight - btnSize - gap, pathBarWidth, btnSize, this.pathLayout);
        LayoutUtils.placeView(this.viewWidth - btnSize - gap, this.viewHeight - btnSize - gap, btnSize, btnSize, this.funBtnImg);
        float twoPitches = pitch * 2.0F;
        // Trail sits one button pitch above the function button, at y 810 for a height of 1080.
        LayoutUtils.placeView(this.viewWidth - btnSize - gap, this.viewHeight - twoPitches, btnSize, btnSize, this.trailBtn);
        float cornerRadius = btnSize / 5.0F;
        HexLogger.setRoundBackground(-2144128205, 0, 0, cornerRadius, this.funSubLayout);
        HexLogger.setRoundBackground(-2144128205, 0, 0, cornerRadius, this.pathLayout);
        HexLogger.setRoundBackground(-2144128205, 0, 0, cornerRadius, this.funBtnImg);
        float doubleBtnSize = btnSize * 2.0F;
        LayoutUtils.placeView(this.viewWidth - doubleBtnSize - gap, this.viewHeight - twoPitches, doubleBtnSize, btnSize, this.hiddenLayout);
        HexLogger.setRoundBackground(-2144128205, 0, 0, cornerRadius, this.hiddenLayout);
        // Capture and record stack in a 216-high column centred vertically at y 432, and the timer
        // text sits just below it.
        LayoutUtils.placeView(this.viewWidth - btnSize - gap, (this.viewHeight - doubleBtnSize) / 2.0F, btnSize, doubleBtnSize, this.captureLayout);
        LayoutUtils.placeView(0.0F, 0.0F, btnSize, btnSize, this.captureBtn);
        LayoutUtils.placeView(0.0F, btnSize, btnSize, btnSize, this.recordBtn);
        // Timer height is 0.4 of a button (43.2) and its text 0.7 of that (30.24 px).
        LayoutUtils.placeView(this.viewWidth - btnSize - gap, (this.viewHeight - doubleBtnSize) / 2.0F + doubleBtnSize, btnSize, timeTextHeight, this.recordTimeText);
        this.recordTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextHeight * 0.7F);
        HexLogger.setRoundBackground(-2144128205, 0, 0, btnSize / 2.0F, this.captureLayout);
        // Four buttons and three gaps (513) are centred, so the columns start at 283.5 and each
        // row adds 135.
        float columnTop = (this.viewHeight - fourBtnsWidth - threeGapsWidth) / 2.0F;
        float rightColumnX = this.viewWidth - pitch;
        LayoutUtils.placeView(gap, columnTop, btnSize, btnSize, this.goHomeBtn);
        LayoutUtils.placeView(rightColumnX, columnTop, btnSize, btnSize, this.ptzBtn);
        float secondRowY = columnTop + pitch;
        LayoutUtils.placeView(rightColumnX, secondRowY, btnSize, btnSize, this.folderBtn);
        LayoutUtils.placeView(gap, secondRowY, btnSize, btnSize, this.risingBtn);
        float thirdRowY = secondRowY + pitch;
        LayoutUtils.placeView(gap, thirdRowY, btnSize, btnSize, this.lockBtn);
        LayoutUtils.placeView(gap, thirdRowY + pitch, btnSize, btnSize, this.ctrlHidBtn);
        // Inside the bars, slots step by one pitch: 0, 135, 270, 405 and 540.
        LayoutUtils.placeView(0.0F, 0.0F, btnSize, btnSize, this.mvBtn);
        float secondSlotX = pitch + 0.0F;
        LayoutUtils.placeView(secondSlotX, 0.0F, btnSize, btnSize, this.vr3DBtn);
        float thirdSlotX = secondSlotX + pitch;
        LayoutUtils.placeView(thirdSlotX, 0.0F, btnSize, btnSize, this.sclBtn);
        float fourthSlotX = thirdSlotX + pitch;
        LayoutUtils.placeView(fourthSlotX, 0.0F, btnSize, btnSize, this.hiddenBtn);
        LayoutUtils.placeView(pitch + fourthSlotX, 0.0F, btnSize, btnSize, this.swCamBtn);
        LayoutUtils.placeView(0.0F, 0.0F, btnSize, btnSize, this.gpsPathBtn);
        LayoutUtils.placeView(secondSlotX, 0.0F, btnSize, btnSize, this.ctrlPathBtn);
        LayoutUtils.placeView(thirdSlotX, 0.0F, btnSize, btnSize, this.undoBtn);
        LayoutUtils.placeView(fourthSlotX, 0.0F, btnSize, btnSize, this.submitBtn);
    }

    public final void layoutFlowButtons() {
        float width = this.viewWidth;
        float height = this.viewHeight;
        float gap = 0.025F * height;
        float btnSize = Math.min(height * 0.1F, 140.0F);
        // Follow always takes one slot, and a visible circle button adds a second.
        int visibleCount = 1;
        if (this.circleBtn.getVisibility() == View.VISIBLE)
            visibleCount++;
        float barWidth = visibleCount * btnSize + (visibleCount - 1) * gap;
        // The flow bar ends one button and two gaps from the right and sits one pitch from the
        // top. With both buttons it is 243 wide at x 1935.
        LayoutUtils.placeView(width - barWidth - (2.0F * gap + btnSize), btnSize + gap, barWidth, btnSize, this.flowLayout);
        HexLogger.setRoundBackground(-2144128205, 0, 0, btnSize / 5.0F, this.flowLayout);
        LayoutUtils.placeView(0.0F, 0.0F, btnSize, btnSize, this.gpsFollowBtn);
        // Circle is placed in the second slot even when hidden. The bar width alone then crops it
        // out.
        LayoutUtils.placeView(gap + btnSize + 0.0F, 0.0F, btnSize, btnSize, this.circleBtn);
    }

    public final void setFormattedText(TextView textView, String label, float value, String unit) {
        if (textView != null && label != null) {
            // For example "H", 12.3 and "m" give "H:12.3m".
            String text = String.format(Locale.ENGLISH, "%s:%.1f%s", label, Float.valueOf(value), unit);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            // Bolds from 0 to one past the label's position, so only the label's first character
            // is bold.
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(label) + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannableStringBuilder);
        }
    }

    public final void updateSensorText(float height, float distance, float speed, float unused, int satellites, int magInterference) {
        // Interference is capped at 999 before the state and text are chosen.
        if (magInterference > 999)
            magInterference = 999;
        setFormattedText(this.speedText, "S", speed, "m/s");
        setFormattedText(this.heightText, "H", height, "m");
        setFormattedText(this.distanceText, "D", distance, "m");
        // Negative counts take state 0 with "N/A". For example 5 satellites give state 1 and 9
        // give state 2.
        this.gpsSatImg.setState(satellites <= 3 ? 0 : satellites < 8 ? 1 : 2);
        this.gpsSatImg.setText(satellites < 0 ? "N/A" : "" + satellites);
        // Compass interference below 0 gives state 0, 0 to 50 gives 1, 51 to 100 gives 2, and above
        // 100 gives 3. These are indexes into geoNumList.
        int accState = 2;
        if (magInterference < 0) {
            accState = 0;
        } else if (magInterference <= 50) {
            accState = 1;
        } else if (magInterference > 100) {
            accState = 3;
        }
        this.gpsAccImg.setState(accState);
        this.gpsAccImg.setText(magInterference >= 0 ? "" + magInterference : "N/A");
    }

    public void setSpeedMode(int mode) {
        this.speedBtn.setSel(mode != 0);
    }

    public final void applyHidden(boolean hidden) {
        // The hold flag is set before the visibility changes, so the host sees both when notified.
        this.hiddenBtn.holdFlag = hidden;
        // Hides the whole control view. getHiddenBtnState reports the same flag.
        setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (this.viewCallback != null)
            this.viewCallback.onHiddenChanged(this);
    }

    public final void applyOrientation(int rotation) {
        float width = this.viewWidth;
        float height = this.viewHeight;
        float gap = 0.025F * height;
        // For a height of 1080, bar items are 95.04 square. Above a height of about 1591 they stay
        // at 140.
        float barHeight = Math.min(height * 0.088F, 140.0F);
        float statusTextWidth = 0.4F * width;
        float sensorTextWidth = 1.8F * barHeight;
        LayoutUtils.placeView(0.0F, 0.0F, width, barHeight, this.statusLayout);
        LayoutUtils.placeView(gap, 0.0F, barHeight, barHeight, this.exitBtn);
        float pitch = barHeight + gap;
        LayoutUtils.placeView((width - statusTextWidth) / 2.0F, 0.0F, statusTextWidth, barHeight, this.statusText);
        // From the right: settings, menu, then battery, satellites and compass packed without
        // gaps. Stop sits half a gap further left.
        float setBtnX = width - pitch;
        LayoutUtils.placeView(setBtnX, 0.0F, barHeight, barHeight, this.setBtn);
        float menuBtnX = setBtnX - pitch;
        LayoutUtils.placeView(menuBtnX, 0.0F, barHeight, barHeight, this.menuBtn);
        float batteryX = menuBtnX - barHeight;
        LayoutUtils.placeView(batteryX, 0.0F, barHeight, barHeight, this.batteryView);
        float gpsSatX = batteryX - barHeight;
        LayoutUtils.placeView(gpsSatX, 0.0F, barHeight, barHeight, this.gpsSatImg);
        float gpsAccX = gpsSatX - barHeight;
        LayoutUtils.placeView(gpsAccX, 0.0F, barHeight, barHeight, this.gpsAccImg);
        LayoutUtils.placeView(gpsAccX - (gap / 2.0F + barHeight), 0.0F, barHeight, barHeight, this.stopBtn);
        // Speed, height and distance texts are each 1.8 bar heights wide (171.07) from x 122.04,
        // and the speed toggle follows them.
        LayoutUtils.placeView(pitch, 0.0F, sensorTextWidth, barHeight, this.speedText);
        LayoutUtils.placeView(pitch + sensorTextWidth, 0.0F, sensorTextWidth, barHeight, this.heightText);
        LayoutUtils.placeView(2.0F * sensorTextWidth + pitch, 0.0F, sensorTextWidth, barHeight, this.distanceText);
        LayoutUtils.placeView(pitch + sensorTextWidth * 3.0F, 0.0F, barHeight, barHeight, this.speedBtn);
        // Status text is 0.42 of the bar height and the readouts 0.35, for example 39.9 px and
        // 33.3 px at a 95.04 bar.
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.42F * barHeight);
        float textSize = barHeight * 0.35F;
        this.heightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.distanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public final void clearBtnSel(lxBtn btn) {
        if (btn == null)
            return;
        btn.setSel(false);
    }

    public final void toggleGpsFollow() {
        // When follow is active, a click asks to exit. Otherwise the hold flag is set only if the
        // callback accepts the start. The selection changes here only when onGpsFollowHoldCheck answers
        // 1; otherwise the next status frame sets it.
        if (this.gpsFollowBtn.getSel()) {
            this.exitGpsModel = true;
            this.gpsFollowBtn.holdFlag = false;
        } else {
            boolean startAccepted;
            // With no callback the start counts as refused, so the hold flag stays false.
            if (this.viewCallback != null && this.viewCallback.onGpsFollowStartCheck(this)) {
                startAccepted = true;
            } else {
                startAccepted = false;
            }
            this.gpsFollowBtn.holdFlag = startAccepted;
        }
        if ((this.viewCallback != null ? this.viewCallback.onGpsFollowHoldCheck(this) : 0) == 1) {
            this.gpsFollowBtn.setSel(this.gpsFollowBtn.holdFlag);
        }
    }

    public final void handleCircleClick() {
        // A selected circle asks to leave the mode. Otherwise the host decides whether to start
        // circling.
        if (this.circleBtn.getSel()) {
            this.exitGpsModel = true;
            return;
        }
        if (this.viewCallback != null)
            this.viewCallback.onCircleClicked(this);
    }

    public final boolean handleHandFlow(boolean on) {
        boolean accepted;
        // Accepted only when a callback exists and returns true. The zoom button is then disabled
        // while hand follow is on.
        if (this.viewCallback != null && this.viewCallback.onHandFlowChanged(this, on)) {
            accepted = true;
        } else {
            accepted = false;
        }
        if (accepted)
            this.sclBtn.setEnable(!on);
        return accepted;
    }

    @Override
    public boolean handleKey(boolean swCam) {
        // The mirror preference is stored per camera, with false when absent.
        return (Boolean) PrefsHelper.getValue(this.context, swCam ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", Boolean.FALSE);
    }

    /**
     * Clears the button once it has been selected for more than holdMs ms without a break. The
     * stamp is refreshed while it is not selected. Null arguments are ignored.
     */
    public final void checkBtnHold(lxBtn btn, long[] stamp, long holdMs) {
        // Runs on the UI thread from the polling loop. The array keeps the stamp between posts.
        if (btn == null || stamp == null)
            return;
        long now = System.currentTimeMillis();
        if (btn.getSel()) {
            if (now - stamp[0] > holdMs)
                clearBtnSel(btn);
        } else {
            stamp[0] = now;
        }
    }

    public final void setCtrlHidState(boolean shown, boolean remember) {
        this.ctrlHidBtn.setSel(shown);
        // Only a recorded choice becomes reservedFlag. setFunBtnMode passes false so forcing the layer
        // off in fun mode can be undone later.
        if (remember)
            this.ctrlHidBtn.reservedFlag = shown;
        // The stick layer shows only when requested and supported. INVISIBLE keeps its place in
        // the layout.
        this.sclLayout.setVisibility(((shown && this.supportUdrl) ? View.VISIBLE : View.INVISIBLE));
    }

    public final void setControlMode(ControlMode mode) {
        // Choosing the current mode again clears it. For example, gpsPath twice gives NilCtrl and
        // reports code 0.
        this.controlMode = this.controlMode == mode ? ControlMode.NilCtrl : mode;
        switch (this.controlMode) {
            case ctrlPath:
                if (this.viewCallback != null)
                    this.viewCallback.onPathModeChanged(this, 2);
                break;
            case gpsPath:
                if (this.viewCallback != null)
                    this.viewCallback.onPathModeChanged(this, 1);
                break;
            default:
                if (this.viewCallback != null)
                    this.viewCallback.onPathModeChanged(this, 0);
                break;
        }
        // Both path buttons mirror the resulting mode, so at most one is selected.
        this.ctrlPathBtn.setSel(this.controlMode == ControlMode.ctrlPath);
        this.gpsPathBtn.setSel(this.controlMode == ControlMode.gpsPath);
    }

    public final void setPtzState(boolean on) {
        this.ptzBtn.setSel(on);
        this.ptzSlider.setVisibility((on ? View.VISIBLE : View.GONE));
        // Right stick margins depend on the gimbal selection, so they are recomputed after it
        // changes.
        updateSliderMargins(this.sliderMargin, this.smallMargin);
    }

    public final void updateSliderMargins(float paramFloat1, float paramFloat2) {
        // With 108 and 27 the edge margin is 108 + 2 * 27 = 162.
        float edgeMargin = 2.0F * paramFloat2 + paramFloat1;
        paramFloat2 = 0.0F;
        if (this.ptzBtn.getSel())
            paramFloat2 = paramFloat1;
        this.leftHraeSlider.setMargin(new lxHraeSlider.Margin(paramFloat1, edgeMargin, edgeMargin, 0.0F));
        // The right stick's last margin grows by the main margin while the gimbal is selected: 162
        // becomes 270, leaving room for the gimbal slider.
        this.rightHraeSlider.setMargin(new lxHraeSlider.Margin(paramFloat1, edgeMargin, 0.0F, paramFloat2 + edgeMargin));
    }
}
