/*
 * Runs the flight-control screen for two drone protocols, chosen by StreamKind.getDevType(): Hy
 * devices go through DroneController (gpsDrone) and New devices through DroneController2
 * (manualDrone). Video frames from StreamKind are drawn in an lxEglView, with the map shown either
 * as a small inset or full screen. Widget, stream and controller callbacks update shared fields,
 * mostly on the UI thread. A background loop started in onCreate reads those fields about once a
 * millisecond and, on fixed intervals, sends control packets, heartbeats, follow and orbit frames,
 * limit sync and waypoint uploads. For New devices, one-off commands wait in pendingCommands and
 * go out ahead of the joystick frame; listeners are attached in onResume and detached in onPause,
 * and video frames are also sampled for hand-gesture detection that can take photos or toggle
 * recording.
 */
package com.aldeza.fldpublicpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.MapView;
import com.aldeza.fldpublicpro.lxCtrlView.lxBasicView;
import com.aldeza.fldpublicpro.lxCtrlView.lxCtrlView;
import com.aldeza.fldpublicpro.lxCtrlView.lxMvView;
import com.aldeza.fldpublicpro.lxCtrlView.lxRectView;
import com.aldeza.fldpublicpro.myview.lx2bSlider;
import com.aldeza.fldpublicpro.myview.lxBtn;
import com.aldeza.fldpublicpro.myview.lxCheckView;
import com.aldeza.fldpublicpro.myview.lxLoadView;
import com.aldeza.fldpublicpro.myview.lxPathView;
import com.aldeza.fldpublicpro.myview.lxPromitView;
import com.aldeza.fldpublicpro.myview.lxSetView;
import com.lgProLib.lxDrawView;
import com.lgProLib.lxGesture;
import com.welsaVex.lxHwEncoder;
import com.briviLio.lxEglView;
import com.briviLio.lxPro;
import com.calvadex.LxProto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.DroneController;
import unnamed.DroneController2;
import unnamed.MapManager;
import unnamed.PrefsHelper;
import unnamed.RoundOutline;
import unnamed.ScreenUtil;
import unnamed.StreamKind;
import unnamed.Tracker;
import unnamed.Utils;
import unnamed.BaseController;
import unnamed.LayoutUtils;
import unnamed.HexLogger;
import unnamed.FileUtils;
import unnamed.MediaScanner;
import unnamed.AnimUtils;
import unnamed.Log;
import unnamed.CoordinateUtils;

/**
 * One instance serves as the listener for the stream, both drone controllers, the settings, check,
 * slider and path views, the map manager and the orientation helper. This lets every callback read
 * and write the same fields.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class NewControlActivity extends Activity implements DroneController.StateCallback, DroneController2.Listener,
        lxCheckView.OnCheckListener, lxSetView.SetViewListener, MapManager.MapListener, lxMvView.Callback,
        lxEglView.GestureCbk, lxRectView.Callback, lxHwEncoder.ErrCallback, StreamKind.FrameCallback,
        StreamKind.DataCallback, StreamKind.TextCallback, StreamKind.ModeCallback,
        lx2bSlider.OnSliderChangeListener, lxCtrlView.ViewCallback, OrientationHelper.Listener {
    // Created in onCreate. Its listener is set to this activity in onResume and cleared in
    // onPause, and setLandscape turns it on or off.
    public OrientationHelper orientationHelper;
    // Shows the status text built by updatePlayInfo or updateNewInfo. The background loop also
    // refreshes it while debugEnabled is set. bindViews hides it when debugEnabled is false.
    public TextView debugText;
    public TextView debugScrollText;
    // testButton and timeButton are debug-only controls, hidden by bindViews unless debugVisible.
    // onControlClick uses testButton to stop and start the video stream.
    public TextView testButton;
    public TextView timeButton;
    // bindViews gives it the range 0 to 120 and hides it unless debugVisible.
    public lx2bSlider slider;
    // A hidden panel of four number fields and an OK button. On OK, the four parsed integers are
    // passed to StreamKind.setQrParams, with empty or invalid fields counted as 0.
    public FrameLayout qrTestView;
    public EditText qrQ1Edit;
    public EditText qrQ2Edit;
    public EditText qrTh1Edit;
    public EditText qrTh2Edit;
    public Button qrOkButton;
    // Built in code by bindViews and added to ctrlContainer, not read from the layout.
    // sendControlCommand reads its stick, trim and button states on every control tick.
    public lxCtrlView ctrlView;
    // A slide-in panel. layoutAll parks it just past the right screen edge, and setSlideOpen moves
    // it and ctrlView left by its own width to bring it into view.
    public lxMvView mvView;
    public FrameLayout mapLayout;
    /**
     * 地图和播放视频切换显示
     */
    public FrameLayout playAndMapLayout;
    // Given a grey background in bindViews and handed to routeController.onCreate together with
    // mapLayout.
    public MapView googleMapView;
    /**
     * 显示地图和视频
     */
    public FrameLayout changeLayout;
    // Shown only in map mode. A tap centres the map on the drone, and a long press centres it on
    // the phone's own position.
    public lxBtn mapPtButton;
    public lxPathView pathView;
    public lxEglView eglView;
    // Draws the tracked-target rectangle. It is visible only while hand follow or target follow is
    // on, and onDetectResult feeds it both the raw box and a smoothed box.
    public lxRectView rectView;
    /**
     * 首次启动检测
     */
    public boolean checkViewVisible = false;
    public final int frameRateMs = 100;
    public final int frameDelayMs = 200;
    /**
     * 设置
     */
    public lxSetView settingsView = null;
    public lxLoadView loadView = null;
    // A shared singleton. Its lifecycle methods are forwarded from this activity's lifecycle
    // callbacks.
    public MapManager routeController = MapManager.getInstance();
    // A synchronized list, because UI-thread callbacks add to it and the background loop both adds
    // to it and drains it. Each Payload's code is a remaining-send count: sendControlCommand sends
    // the head entry once per tick, decrements the count, and removes the entry when the count
    // reaches 0.
    public final List pendingCommands = Collections.synchronizedList(new ArrayList<>());
    // The background loop's run condition. The loop thread sets it true when it starts, and
    // onDestroy sets it false so the loop ends on its next check.
    public boolean threadRunning = false;
    public FrameLayout ctrlContainer = null;
    public lxGesture gesture = null;
    public lxDrawView drawView = null;
    public lxCheckView checkView = null;
    // The file path of the recording in progress. startRecord sets it, and stopRecord uses it for
    // the media scan and then nulls it.
    public String recordPath = "";
    // debugEnabled and debugVisible are both false as initialised. With debugEnabled false the
    // debug views stay hidden and the loop skips its 250 ms debug refresh.
    public boolean debugEnabled = false;
    public boolean debugVisible = false;
    // statusText, extraInfo and secondaryStatus are joined, in that order, into debugText.
    // extraInfo holds the time since the last reply as measured by the debug refresh.
    public String statusText = null;
    public String secondaryStatus = null;
    public String extraInfo = null;
    public lxPromitView promitView = null;
    /**
     * 获取当前无人机连接信息
     */
    public StreamKind flightController = StreamKind.getInstance();
    // gpsDrone and manualDrone are read from the StreamKind instance once, when the activity is
    // constructed, and reused from then on.
    public DroneController gpsDrone = flightController.gpsDrone;
    public DroneController2 manualDrone = flightController.manualDrone;
    public TextView gpsTipText = null;
    // The orbit-centre submission step. 0 means idle. onCircleClicked sets it to 1, the loop
    // raises it by one every 300 ms and sends the centre each time, and it returns to 0 when an
    // acknowledgement arrives or the step passes 15.
    public int gpsStep = 0;
    // Set true when an orbit centre is acknowledged, and sent as a flag bit in every control
    // packet. The loop clears it 2 s after it was set.
    public boolean manualStart = false;
    // limitSyncEnabled gates the limit sync as a whole. limitSyncPending is raised on disconnect
    // or a settings change and lowered when a Hy device confirms its limits.
    public boolean limitSyncEnabled = true;
    public boolean limitSyncPending = true;
    // The last waypoint index the device has acknowledged, or -1 before an upload starts.
    // Acknowledgements that repeat this value are ignored.
    public int targetIndex = -1;
    // Set true once the last waypoint is acknowledged and sent as a flag bit. The loop clears it
    // 2.2 s later.
    public boolean routeSent = false;
    // The time of the last waypoint send in the loop. An acknowledgement resets it to 0 so the
    // next point is sent on the loop's next pass instead of after a further 200 ms.
    public long lastTickMs = 0L;
    // The index of the next waypoint to send. Each acknowledgement moves it to the acknowledged
    // index plus one.
    public int pointIndex = 0;
    // The waypoint upload state: 0 idle, 1 sending points, 2 all points acknowledged. Only 1 makes
    // the loop send points.
    public int routeMode = 0;
    /**
     * 启动参考图片
     */
    public Bitmap startBitmap = null;
    // locationPermState and storagePermState hold the result of requestPermission: 1 granted, 0
    // not granted or a request is pending, -1 refused with no rationale to show.
    public int locationPermState = 0;
    public int storagePermState = 0;
    // Records whether the last 220 ms follow tick sent the phone location to a Hy device. It
    // appears only in the status text.
    public boolean followCmdSent = false;
    /**
     * 手势识别间隔结束后允许再次抓拍
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes other than 200 are ignored.
            if (msg.what != 200) {
                return;
            }
            NewControlActivity.setSnapshotPending(NewControlActivity.this, true);
        }
    };
    public final boolean showSliderBtnOfCtrlEnable = false;
    // followState holds the last photo-key state, so a photo is taken only on a change to true,
    // not on every telemetry update.
    public boolean followState = false;
    // lastRecordState holds the last record-key value. -1 means none has been seen yet, so the
    // first value is only stored and does not change the record button.
    public int lastRecordState = -1;
    // Starts true, so the first testButton click clears it and starts video; later clicks
    // alternate between starting and stopping.
    public boolean toggleFlag = true;
    // calibGyroPending and calibMagPending are raised from the check view. For Hy they ride in
    // control packets until the loop clears them after 1.2 s. For New, sendControlCommand turns
    // each into a queued command and clears it at once.
    public boolean calibGyroPending = false;
    public boolean calibMagPending = false;
    // When non-null, its x and y replace the recording size that startRecord gets from the device.
    public PointF fixedPoint = null;
    public int frameIndex = 0;
    // The last joystick frame that was logged. A new frame is logged only when its second-to-last
    // byte differs from this one's.
    public byte[] lastCmd = null;
    // Lets sendControlCommand send a single all-zero packet after the on/off button turns off.
    // Turning control back on re-arms it.
    public boolean idleCmdPending = true;
    // For New devices: 0 none, 1 send a GPS-follow waypoint every 220 ms, 2 send an orbit request
    // every 220 ms. An exit-GPS command resets it to 0.
    public int followModeValue = 0;
    // The last connection state seen, so onConnState refreshes the status only when the state
    // changes.
    public BaseController.ConnState lastState = null;
    // The size of the last source frame, starting at 640x480. It drives snapshot and recording
    // sizes and the below-320 small-frame test in applyViewMirror.
    public final PointF frameSize = new PointF(640.0F, 480.0F);
    public Bitmap lastFrame = null;
    // Counts gesture snapshots. Each one's count is passed to detectGesture as its index.
    public int stepCounter = 0;
    // hasTouchPoint and pointScratch hold the smoothed detection centre. Coordinates run from
    // about -0.5 to 0.5, with 0 at the frame centre and positive y pointing up, and
    // sendControlCommand steers toward it.
    public boolean hasTouchPoint = false;
    public final PointF pointScratch = new PointF(0.0F, 0.0F);
    // A ring of the four most recent detection centres, smoothed by averagePoint. clearPoints and
    // averagePoint lock on the array itself.
    public final PointF[] samplePoints = {new PointF(), new PointF(), new PointF(), new PointF()};
    public int pointCursor = 0;
    // The time of the last successful detection. Steering uses pointScratch only within 200 ms of
    // it.
    public long lastHitMs = 0L;
    // The last record flag received in stream JSON, so the record button changes only when the
    // flag changes.
    public int lastRecFlag = -1;
    // picSent and aroundSent latch the remote's photo and record keys so that repeated packets for
    // one press act once. Any other key value releases both latches.
    public boolean picSent = false;
    public boolean aroundSent = false;
    // rawParse, rawBuf, rawLen and rawTimeMs reassemble New-protocol frames split across packets.
    // rawBuf holds the partial frame, rawLen its length so far, and rawTimeMs when it began.
    public boolean rawParse = false;
    public final byte[] rawBuf = new byte[500];
    public int rawLen = 0;
    public long rawTimeMs = 0L;
    // Set by onFlowChanged. While it is true and targetSelectState is 0, the first touch point is
    // sent to the device as the target to track.
    public boolean handFollowOn = false;
    public int targetSelectState = 0;
    // stickCtrl and stickStartMs switch sendControlCommand to touch-driven elevator and rudder
    // steering for 200 ms after stickStartMs. elevHold is the elevator hysteresis latch for that
    // mode.
    public boolean stickCtrl = false;
    public boolean elevHold = false;
    public long stickStartMs = 0L;
    // Shared 300 ms debounce for opening and closing the slide panel. The timestamp comes from
    // lxPro.SystemTimeMs.
    public long lastTapMs = 0L;
    // True while the slide panel is open. onBackPressed closes the panel before doing anything
    // else.
    public boolean sliderEnabled = false;
    public boolean trackingOk = false;
    // A one-shot gate for gesture sampling. onFrame clears it when it takes a sample snapshot, and
    // a failed snapshot, a missing detector or the uiHandler delay sets it again.
    public boolean snapshotPending = true;
    // hitCursor and hitCodes form a three-slot ring of gesture class codes from detectGesture.
    // hitCursor is -1 after a clear, so the next result goes into slot 0.
    public int hitCursor = -1;
    public int[] hitCodes = new int[3];
    // screenWidth, screenHeight and margin come from layoutAll, and btnWidth and btnSize from
    // layoutViews. switchView uses all five to place the map and video insets.
    public float screenWidth = 0.0F;
    public float screenHeight = 0.0F;
    public float btnWidth = 0.0F;
    public float btnSize = 0.0F;
    public float margin = 0.0F;
    // firstLocate lets only the first valid, non-zero fix re-centre the map on the phone.
    public boolean firstLocate = true;
    public boolean locationValid = false;

    // The static accessors that follow are plain field reads, field writes and method forwards.
    // The anonymous listeners and the background loop use them to reach the activity's state.
    public static StreamKind getFlightController(NewControlActivity activity) {
        return activity.flightController;
    }

    public static lxSetView getSettingsView(NewControlActivity activity) {
        return activity.settingsView;
    }

    public static FrameLayout getChangeLayout(NewControlActivity activity) {
        return activity.changeLayout;
    }

    public static String getExtraInfo(NewControlActivity activity) {
        return activity.extraInfo;
    }

    public static String getSecondaryStatus(NewControlActivity activity) {
        return activity.secondaryStatus;
    }

    public static List getPendingCommands(NewControlActivity activity) {
        return activity.pendingCommands;
    }

    public static int getStepCount(NewControlActivity activity) {
        return activity.stepCounter;
    }

    public static long getLastTickMs(NewControlActivity activity) {
        return activity.lastTickMs;
    }

    public static lxEglView getEglView(NewControlActivity activity) {
        return activity.eglView;
    }

    public static void setTargetIndex(NewControlActivity activity, int value) {
        activity.targetIndex = value;
    }

    public static void setHitCursor(NewControlActivity activity, int value) {
        activity.hitCursor = value;
    }

    public static void setGpsStep(NewControlActivity activity, int value) {
        activity.gpsStep = value;
    }

    public static void setPointIndex(NewControlActivity activity, int value) {
        activity.pointIndex = value;
    }

    public static void setRouteMode(NewControlActivity activity, int value) {
        activity.routeMode = value;
    }

    public static void setFollowCmdSent(NewControlActivity activity, boolean value) {
        activity.followCmdSent = value;
    }

    public static void setLimitSyncPending(NewControlActivity activity, boolean value) {
        activity.limitSyncPending = value;
    }

    public static void setManualStart(NewControlActivity activity, boolean value) {
        activity.manualStart = value;
    }

    public static void setRouteSent(NewControlActivity activity, boolean value) {
        activity.routeSent = value;
    }

    public static void setFollowMode(NewControlActivity activity, int value) {
        activity.followModeValue = value;
    }

    public static void setCalibMagPending(NewControlActivity activity, boolean value) {
        activity.calibMagPending = value;
    }

    public static void setSnapshotPending(NewControlActivity activity, boolean value) {
        activity.snapshotPending = value;
    }

    public static void setCalibGyroPending(NewControlActivity activity, boolean value) {
        activity.calibGyroPending = value;
    }

    public static int getTargetIndex(NewControlActivity activity) {
        return activity.targetIndex;
    }

    public static void setThreadRunning(NewControlActivity activity, boolean value) {
        activity.threadRunning = value;
    }

    public static lxCtrlView getCtrlView(NewControlActivity activity) {
        return activity.ctrlView;
    }

    public static void setExtraInfo(NewControlActivity activity, String value) {
        activity.extraInfo = value;
    }

    public static lxDrawView getDrawView(NewControlActivity activity) {
        return activity.drawView;
    }

    public static void setStepCount(NewControlActivity activity, int value) {
        activity.stepCounter = value;
    }

    public static int getHitIndex(NewControlActivity activity) {
        return activity.hitCursor;
    }

    public static void setLastTickMs(NewControlActivity activity, long value) {
        activity.lastTickMs = value;
    }

    public static int[] getHitCodes(NewControlActivity activity) {
        return activity.hitCodes;
    }

    // True when at least two of the three stored gesture codes equal the given code.
    public static boolean hasEnoughHits(NewControlActivity activity, int code) {
        return activity.countHitCode(code);
    }

    public static lxMvView getMvView(NewControlActivity activity) {
        return activity.mvView;
    }

    public static void callClearHitCodes(NewControlActivity activity) {
        activity.clearHitCodes();
    }

    public static EditText getEditQ1(NewControlActivity activity) {
        return activity.qrQ1Edit;
    }

    // Forwards to parseEditInt, so a null field, an empty field or text that is not a number gives
    // 0.
    public static int parseEdit(NewControlActivity activity, EditText editText) {
        return activity.parseEditInt(editText);
    }

    public static EditText getEditQ2(NewControlActivity activity) {
        return activity.qrQ2Edit;
    }

    public static void callDetect(NewControlActivity activity, GestureFrame frame, int width, int height, int index) {
        activity.detectGesture(frame, width, height, index);
    }

    public static EditText getEditTh1(NewControlActivity activity) {
        return activity.qrTh1Edit;
    }

    public static void callSendControlCommand(NewControlActivity activity) {
        activity.sendControlCommand();
    }

    public static EditText getEditTh2(NewControlActivity activity) {
        return activity.qrTh2Edit;
    }

    public static void callSwitchView(NewControlActivity activity, ShowMode mode, boolean relocate) {
        activity.switchView(mode, relocate);
    }

    public static int getGpsStep(NewControlActivity activity) {
        return activity.gpsStep;
    }

    public static void callUpdatePlayInfo(NewControlActivity activity) {
        activity.updatePlayInfo();
    }

    public static int getPointIndex(NewControlActivity activity) {
        return activity.pointIndex;
    }

    public static void callUpdateNewInfo(NewControlActivity activity) {
        activity.updateNewInfo();
    }

    public static int getRouteMode(NewControlActivity activity) {
        return activity.routeMode;
    }

    public static boolean callInitGesture(NewControlActivity activity) {
        return activity.initGesture();
    }

    public static boolean isLimitSyncEnabled(NewControlActivity activity) {
        return activity.limitSyncEnabled;
    }

    public static void callTakeSnapshot(NewControlActivity activity) {
        activity.takeSnapshot();
    }

    public static boolean isLimitSyncPending(NewControlActivity activity) {
        return activity.limitSyncPending;
    }

    public static boolean isManualStart(NewControlActivity activity) {
        return activity.manualStart;
    }

    public static boolean isRouteSent(NewControlActivity activity) {
        return activity.routeSent;
    }

    public static TextView getGpsTipText(NewControlActivity activity) {
        return activity.gpsTipText;
    }

    public static TextView getDebugText(NewControlActivity activity) {
        return activity.debugText;
    }

    public static boolean isDebugEnabled(NewControlActivity activity) {
        return activity.debugEnabled;
    }

    public static int getFollowMode(NewControlActivity activity) {
        return activity.followModeValue;
    }

    public static boolean isCalibMagPending(NewControlActivity activity) {
        return activity.calibMagPending;
    }

    public static boolean isCalibGyroPending(NewControlActivity activity) {
        return activity.calibGyroPending;
    }

    public static lxLoadView getLoadView(NewControlActivity activity) {
        return activity.loadView;
    }

    public static DroneController getGpsDrone(NewControlActivity activity) {
        return activity.gpsDrone;
    }

    // 时间格式化为 mm:ss
    public static String formatTime(long timeMs) {
        // Minutes do not wrap at 60. For example, 125000 ms gives sec 5 and min 2, so "02:05", and
        // 3725000 ms gives "62:05".
        long sec = timeMs / 1000L % 60L;
        long min = timeMs / 60000L;
        String minText;
        if (min < 10L) {
            minText = "0" + min;
        } else {
            minText = "" + min;
        }
        String secText;
        if (sec < 10L) {
            secText = "0" + sec;
        } else {
            secText = "" + sec;
        }
        return minText + ":" + secText;
    }

    public static lxGesture getGesture(NewControlActivity activity) {
        return activity.gesture;
    }

    public static String getStatusText(NewControlActivity activity) {
        return activity.statusText;
    }

    public static MapManager getRouteController(NewControlActivity activity) {
        return activity.routeController;
    }

    public static DroneController2 getDroneController(NewControlActivity activity) {
        return activity.manualDrone;
    }

    public static boolean isRunning(NewControlActivity activity) {
        return activity.threadRunning;
    }

    // Asks for confirmation before takeoff. On Ok the up button state is set, which
    // sendControlCommand copies into flagByte8Bit4 of each control packet. New devices also get a
    // pilot command queued with count 2, so it goes out on two consecutive 50 ms ticks ahead of
    // the joystick frame.
    @Override
    public void onTakeoffClicked(lxBasicView view) {
        promitView.show(getString(R.string.msg_TakeroffTitle), getString(R.string.msg_TakeroffTip),
                getString(R.string.msg_onBtn), getString(R.string.msg_okBtn), 0L, new lxPromitView.Callback() {
            @Override
            public void onButton(lxPromitView promit, lxPromitView.Choice choice) {
                promit.dismiss();
                if (choice == lxPromitView.Choice.Ok) {
                    NewControlActivity.getCtrlView(NewControlActivity.this).setUpBtnState(true);
                    if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.New) {
                        byte[] cmd = NewControlActivity.getDroneController(NewControlActivity.this).buildPilotCommand(true);
                        NewControlActivity.getPendingCommands(NewControlActivity.this).add(new DroneController2.Payload("一键起飞", cmd, 2));
                    }
                }
            }

            @Override
            public void onBind(lxPromitView promit, TextView textView) {
            }
        });
    }

    // Moves the view from its current place by the given offset over the given time. Calling it
    // with the opposite offset undoes the move.
    public final void animateTranslate(float toX, float toY, long durationMs, View view) {
        AnimUtils.animate(0.0F, toX, 0.0F, toY, durationMs, view, null, null);
    }

    // Ignored if it comes within 300 ms of the last open or close, so a fast double tap cannot
    // start two opposing slides.
    @Override
    public void onMvClose(lxMvView view) {
        long nowMs = lxPro.SystemTimeMs();
        if (nowMs - lastTapMs < 300L) {
            return;
        }
        lastTapMs = nowMs;
        setSlideOpen(false);
    }

    // Opening shifts both mvView and ctrlView left by mvView's width and makes changeLayout
    // unclickable, so taps cannot reach the inset underneath. Closing reverses both moves and
    // shows the control overlay only when the panel is in split (VR) mode.
    public final void setSlideOpen(boolean open) {
        sliderEnabled = open;
        if (open) {
            animateTranslate(-mvView.getWidth(), 0.0F, 200L, mvView);
            animateTranslate(-mvView.getWidth(), 0.0F, 200L, ctrlView);
            changeLayout.setClickable(false);
            return;
        }
        int split = mvView.getSplit();
        ctrlView.setOverlayVisible(split == 1);
        animateTranslate(mvView.getWidth(), 0.0F, 200L, mvView);
        animateTranslate(mvView.getWidth(), 0.0F, 200L, ctrlView);
        changeLayout.setClickable(true);
    }

    // Does nothing before bindViews has created ctrlView.
    @Override
    public void onStreamMode(StreamKind.Kind mode) {
        if (ctrlView == null) {
            return;
        }
        setViewTypeGps(flightController.isControlSupported() && flightController.isGpsSupported());
    }

    // Does nothing while the control view's hidden state is on. The mode is stored as
    // changeLayout's tag, where the click listener and the touch callback read it back. Map mode
    // makes the map full screen and puts the video in a btnWidth-by-btnSize inset with 25 px
    // rounded corners. Play mode makes the video full screen and puts the map in a btnSize square
    // clipped to a circle. changeLayout always covers the inset so it takes the taps.
    public final void switchView(ShowMode mode, boolean relocate) {
        if (ctrlView.getHiddenBtnState()) {
            return;
        }
        changeLayout.setTag(mode);
        boolean showMap = mode.equals(ShowMode.Map);
        eglView.setClipToOutline(true);
        mapLayout.setClipToOutline(true);
        mapPtButton.setVisibility(showMap ? View.VISIBLE : View.GONE);
        ctrlView.setGpsPtCount(routeController.getWaypointCount());
        ctrlView.setFunBtnMode(showMap);
        if (showMap) {
            // The inset sizes come from layoutViews. Until it has run they are 0, and the map-mode
            // placement is skipped rather than placing views with zero size.
            if (btnWidth > 0.0F && btnSize > 0.0F) {
                LayoutUtils.placeView(0.0F, 0.0F, screenWidth, screenHeight, mapLayout);
                LayoutUtils.placeView(margin, screenHeight - margin - btnSize, btnWidth, btnSize, eglView);
                LayoutUtils.placeView(margin, screenHeight - margin - btnSize, btnWidth, btnSize, changeLayout);
            }
            eglView.bringToFront();
            RoundOutline outline = new RoundOutline(25.0F);
            eglView.setOutlineProvider(outline);
            mapLayout.setOutlineProvider(null);
        } else {
            LayoutUtils.placeView(0.0F, 0.0F, screenWidth, screenHeight, eglView);
            LayoutUtils.placeView(margin, screenHeight - margin - btnSize, btnSize, btnSize, mapLayout);
            LayoutUtils.placeView(margin, screenHeight - margin - btnSize, btnSize, btnSize, changeLayout);
            mapLayout.bringToFront();
            RoundOutline outline = new RoundOutline(btnSize / 2.0F);
            mapLayout.setOutlineProvider(outline);
            eglView.setOutlineProvider(null);
        }
        // relocate re-centres the map on the drone after the swap.
        if (relocate) {
            routeController.focusOnDrone();
        }
        // 地图不显示时暂停
        if (showMap) routeController.onResume(); else routeController.onPause();
    }

    // Reports the device's answer back to the button. The rectangle is shown only if the device
    // accepted and tracking is being turned on. Zoom is reset to 1 so the rectangle lines up with
    // unscaled video.
    @Override
    public boolean onHandFlowChanged(lxBasicView view, boolean enable) {
        boolean result = flightController.setTracking(enable);
        boolean on = result && enable;
        trackingOk = on;
        rectView.setVisibility(on ? View.VISIBLE : View.GONE);
        if (trackingOk) {
            eglView.setScale(1.0F);
            eglView.requestRender();
            ctrlView.setTuningValue(1.0F, 0);
        }
        return result;
    }

    // Re-arms the limit sync so the loop sends the current altitude and distance limits again on
    // its next 300 ms window.
    public final void resetSettingsCache() {
        limitSyncPending = true;
    }

    // Moves to the UI thread before refreshing, because updatePlayInfo writes to views.
    @Override
    public void onStateChanged(DroneController drone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewControlActivity.callUpdatePlayInfo(NewControlActivity.this);
            }
        });
    }

    // Switches the camera only on devices with control support or two cameras. The returned
    // connection state tells the button whether the switch can take effect.
    public final boolean applyEnable(boolean enable) {
        if (flightController.isControlSupported() || flightController.isDualCamera()) {
            flightController.switchCamera(enable);
        }
        return flightController.isConnected();
    }

    // Turning on shows a safe-distance dialog that ends with a select-the-target toast, and resets
    // zoom. Turning off drops the target selection and stick mode, stops tracking, and empties the
    // rectangle and the sample ring. It returns false in both cases.
    @Override
    public boolean onFlowChanged(lxBasicView view, boolean enable) {
        handFollowOn = enable;
        rectView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.lossFollowSafeDistance));
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Context context = NewControlActivity.this;
                    HexLogger.showToast(context, context.getString(R.string.lossFollowSelectTheTarget));
                }
            });
            builder.create().show();
            eglView.setScale(1.0F);
            eglView.requestRender();
            ctrlView.setTuningValue(1.0F, 0);
        } else {
            targetSelectState = 0;
            stickCtrl = false;
            flightController.stopTracking();
            rectView.clear();
            clearPoints();
        }
        return false;
    }

    // Does nothing before ctrlView exists. It reads Hy telemetry from gpsDrone, updates the check
    // view, the control view and the drone marker, and rebuilds statusText for the debug line.
    public final void updatePlayInfo() {
        lxCtrlView view = ctrlView;
        if (view == null) {
            return;
        }
        view.setIsSuportPtz(true);
        ctrlView.setIsSuportUdrl(true);
        ctrlView.setIsSuportStop(true);
        float heading = gpsDrone.directionRaw;
        int gyroOk = gpsDrone.isGyroChecked() ? 1 : 0;
        int horizontalCheckOk = gpsDrone.isCompassHorizontalChecked() ? 1 : 0;
        int verticalCheckOk = gpsDrone.isCompassVerticalChecked() ? 1 : 0;
        float battery = gpsDrone.getBatteryVoltage();
        int mode = gpsDrone.getFlightMode();
        // The Hy telemetry carries no camera keys: the remote's photo/record keys come in onUavData.
        boolean photoFlag = false;
        int recordKey = 0;
        boolean recording = false;
        int satellites = gpsDrone.getStepIndex();
        int gpsFix = gpsDrone.isGpsReady() ? 1 : 0;
        int quality = gpsDrone.getSatelliteCount();
        double longitude = gpsDrone.getLongitude();
        double latitude = gpsDrone.getLatitude();
        int magInterference = gpsDrone.getMagInterference();
        float remoteVoltage = gpsDrone.getVoltage();
        int gpsMode = gpsDrone.getFixedPointState() == 1 ? 1 : 0;
        checkView.updateStatus(gyroOk != 0, horizontalCheckOk != 0, verticalCheckOk != 0, flightController.isConnected());
        // 遥控信息数据赋值
        CoordinateUtils.LatLng2 remote = routeController.getMapLocation();
        ctrlView.bindDevice(gpsDrone, flightController.isConnected(), remote);
        routeController.updateDrone(latitude, longitude, settingsView.getDistance(), heading);
        String[] modes = {"手动", "返航", "跟随", "环绕", "航点", "xx"};
        // Clamps unknown modes to the last label so modes[mode] stays in bounds. For example, mode
        // 7 or -1 shows as 5.
        if (mode < 0 || mode > 5) {
            mode = 5;
        }
        statusText = String.format(Locale.ENGLISH,
                "[%.6f,%.6f][%.6f,%.6f]电池:%.2fv(%.2fv), Gps定位:%d 星数:%d 质量:%d%% 地磁干扰:%d [%d%d%d]  航向:%4.1f度  航线:%d   \n模式:%d.%s  GPS模式:%d  跟随启动:%d[send:%d]  GpsExit:%d",
                remote.lat, remote.lng, latitude, longitude, battery, remoteVoltage, gpsFix, satellites, quality,
                magInterference, gyroOk, horizontalCheckOk, verticalCheckOk, heading, routeSent ? 1 : 0, mode, modes[mode], gpsMode,
                ctrlView != null && ctrlView.getGpsFollowState() ? 1 : 0, followCmdSent ? 1 : 0,
                ctrlView != null && ctrlView.getExitGpsModelState() ? 1 : 0);
        if (followState != photoFlag) {
            followState = photoFlag;
            if (photoFlag) {
                takeSnapshot();
            }
        }
        // A change in the record key updates the record button, except for the first value after
        // -1, which is only stored.
        int previousRecord = lastRecordState;
        if (previousRecord != recordKey) {
            if (previousRecord != -1) {
                if (ctrlView != null) {
                    ctrlView.setRecordBtnState(recording);
                }
            }
            lastRecordState = recordKey;
        }
        // Reading the text here keeps the debug refresh in the loop showing the same values until
        // the next telemetry update.
        secondaryStatus = gpsDrone.getStatusText();
        debugText.setText(statusText + extraInfo + "\n" + secondaryStatus);
    }

    @Override
    public void onCaptureClicked(lxBasicView view) {
        takeSnapshot();
    }

    // Reads New-protocol telemetry from manualDrone.flyInfo. Unlike updatePlayInfo, it marks the
    // PTZ, direction and stop controls unsupported.
    public final void updateNewInfo() {
        ctrlView.setIsSuportPtz(false);
        ctrlView.setIsSuportUdrl(false);
        ctrlView.setIsSuportStop(false);
        DroneController2.FlyInfo info = manualDrone.flyInfo;
        float heading = info.heading;
        int gyroOk = !info.gyroCheckPending ? 1 : 0;
        int magState = info.magState;
        int horizontalCheckOk;
        // A magState of 1 clears only the horizontal check, 2 clears only the vertical check, and
        // any other value marks both done.
        if (magState != 1) {
            horizontalCheckOk = 1;
        } else {
            horizontalCheckOk = 0;
        }
        int verticalCheckOk;
        if (magState != 2) {
            verticalCheckOk = 1;
        } else {
            verticalCheckOk = 0;
        }
        int flightModel = info.flyMode;
        int satellites = info.highNibble;
        // GPS counts as fixed only with more than 8 satellites.
        int gpsFlag = satellites > 8 ? 1 : 0;
        int signal = info.satelliteCount;
        // Scales a raw 0 to 250 reading to a percentage. For example, 125 becomes 50 and 250
        // becomes 100.
        int signalPercent = (int) (signal * 100.0F / 250.0F);
        double longitude = info.longitude;
        double latitude = info.latitude;
        float distance = info.flightDistance;
        float voltage = info.voltage;
        // The check view is updated only while it is visible, unlike updatePlayInfo, which always
        // updates it.
        if (checkView.getVisibility() == View.VISIBLE) {
            checkView.updateStatus(gyroOk != 0, horizontalCheckOk != 0, verticalCheckOk != 0, flightController.isConnected());
        }
        CoordinateUtils.LatLng2 remote = routeController.getMapLocation();
        CoordinateUtils.LatLng2 remoteSide = new CoordinateUtils.LatLng2(latitude, longitude);
        // 没有距离时由两点坐标计算
        float shownDistance = Math.abs(distance - 0.0F) < 0.001 && !remote.isZero() && !remoteSide.isZero()
                ? (float) CoordinateUtils.distance(remote, remoteSide) : distance;
        ctrlView.bindDevice(manualDrone, flightController.isConnected(), remote);
        routeController.updateDrone(latitude, longitude, settingsView.getDistance(), heading);
        String[] modes = {"手动操作", "返航", "跟随", "环绕", "航点", "xx"};
        // Out-of-range flight modes are clamped to index 5 so the label lookup stays in bounds.
        if (flightModel < 0 || flightModel > 5) {
            flightModel = 5;
        }
        debugText.setText(String.format(Locale.ENGLISH,
                "[%.6f,%.6f][%.6f,%.6f]电池:%.2fv, Gps定位:%d 星数:%d 质量:%d%% 地磁干扰:%d   %d%d%d  航线:%d  飞行模式:%d.%s  %.1f",
                Double.valueOf(remote.lat), Double.valueOf(remote.lng), Double.valueOf(latitude),
                Double.valueOf(longitude), Float.valueOf(voltage), Integer.valueOf(gpsFlag),
                Integer.valueOf(satellites), Integer.valueOf(signalPercent), Integer.valueOf(signal),
                Integer.valueOf(gyroOk), Integer.valueOf(horizontalCheckOk), Integer.valueOf(verticalCheckOk),
                Integer.valueOf(routeSent ? 1 : 0), Integer.valueOf(flightModel), modes[flightModel],
                Float.valueOf(shownDistance)));
    }

    // Frame type 1 is a compressed image decoded with BitmapFactory, type 2 is a raw buffer passed
    // on with the frame's width and height, and type 0 draws nothing. Every type may still trigger
    // a gesture sample and update frameSize.
    @Override
    public void onFrame(BaseController link, lxPro.lgFrameInFo frame) {
        if (link != null && frame != null) {
            int w = frame.W;
            int h = frame.H;
            int frameType = frame.FrameType;
            if (frameType != 0) {
                boolean smallFrame = true;
                if (frameType == 1) {
                    byte[] buf = frame.FrameBuf;
                    // An undecodable image is dropped and the method returns early, so neither
                    // gesture sampling nor frameSize sees it.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                    if (bitmap == null) {
                        return;
                    }
                    if (eglView != null) {
                        lastFrame = bitmap;
                        w = bitmap.getWidth();
                        h = lastFrame.getHeight();
                        // A frame whose shorter side is under 320 is treated as small. Small
                        // frames from a portrait source are turned -90 degrees with width and
                        // height swapped. For example, 240x320 becomes 320x240, while 480x640 is
                        // not rotated.
                        if (Math.min(h, w) >= 320) {
                            smallFrame = false;
                        }
                        boolean portrait = link.isPortrait();
                        // While the roll effect is on, the loop owns the rotation, so it is left
                        // alone here.
                        if (!mvView.getBRoll()) {
                            if (smallFrame && portrait) {
                                eglView.setRotate(-90.0F);
                                int swap = h;
                                h = w;
                                w = swap;
                            } else {
                                eglView.setRotate(0.0F);
                            }
                        }
                        boolean mirror = ctrlView.handleKey(smallFrame);
                        applyMirror(smallFrame, mirror, mirror);
                        eglView.set(bitmap);
                        eglView.requestRender();
                    }
                } else if (frameType == 2) {
                    lxEglView egl = eglView;
                    if (egl != null) {
                        egl.set(frame.FrameBuf, w, h);
                        eglView.requestRender();
                    }
                }
            }
            // Samples a frame only when the previous detection has finished, hand follow is off
            // and the gesture setting is on.
            if (snapshotPending && !ctrlView.getHandFlowState() && settingsView.getGesture()) {
                snapshotPending = false;
                // Scales the shorter side to 480 and rounds each side down to a multiple of 8. For
                // example, 1280x720 gives scale 0.667, so 853 becomes 848 and 720 becomes 480.
                float scale = 480.0F / Math.min(w, h);
                eglView.snapshot((int) (w * scale) & ~7, (int) (h * scale) & ~7, 0, null, new lxEglView.SnapshotCbk() {
                    @Override
                    public void onSnapshotCbk(int status, int width, int height, int x, int y, int type, int[] pixels,
                            String path) {
                        // A failed snapshot re-arms sampling at once. A successful one wraps the
                        // pixels as format 1 and hands them to detectGesture with the current step
                        // count.
                        if (status != 0) {
                            NewControlActivity.setSnapshotPending(NewControlActivity.this, true);
                            return;
                        }
                        NewControlActivity activity = NewControlActivity.this;
                        PixelFrame pixelFrame = new PixelFrame(pixels, 1);
                        int stepCount = NewControlActivity.getStepCount(activity);
                        NewControlActivity.setStepCount(activity, stepCount + 1);
                        NewControlActivity.callDetect(activity, pixelFrame, width, height, stepCount);
                    }
                });
            }
            // Only positive sizes are stored, so a frame without dimensions keeps the last known
            // size.
            if (w > 0 && h > 0) {
                // 视频源宽度和高度
                frameSize.set(w, h);
            }
        }
    }

    // Turning on locks the current landscape side, reverse when the display is rotated 270
    // degrees, and lets orientationHelper drive input. Turning off lets the user rotate between
    // both landscape sides.
    public final void setLandscape(boolean enable) {
        orientationHelper.setEnabled(enable);
        if (enable) {
            setRequestedOrientation(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_270
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    // On the Ed state the link is reset, the panel is disabled and limit sync is re-armed for the
    // next connection. The status is refreshed only when the state actually changes.
    @Override
    public void onConnState(BaseController link, BaseController.ConnState state) {
        if (state == BaseController.ConnState.Ed) {
            if (link != null) {
                link.resetState();
                ctrlView.setPanelEnabled(false);
            }
            limitSyncPending = true;
        }
        if (link != null && lastState != state) {
            lastState = state;
            if (flightController.getDevType() == StreamKind.DevType.Hy) {
                updatePlayInfo();
                return;
            }
            if (flightController.getDevType() == StreamKind.DevType.New) {
                updateNewInfo();
            }
        }
    }

    // Must run after layoutAll, which sets screenHeight and margin. The inset is 17% of the short
    // side tall and 1.4 times that wide, and the locate button is half the inset height and sits
    // to its right. For example, a 1080 px short side gives 183.6 by 257.04, with a 91.8 px
    // button.
    public final void layoutViews() {
        float height = screenHeight;
        float size = 0.17F * height;
        float width = 1.4F * size;
        float ptSize = 0.5F * size;
        btnWidth = width;
        btnSize = size;
        LayoutUtils.placeView(margin, height - margin - size, width, size, changeLayout);
        LayoutUtils.placeView(btnWidth + margin + margin, screenHeight - margin - ptSize, ptSize, ptSize, mapPtButton);
    }

    // Requires a connection and a GPS fix on the current device type. An unknown device type
    // counts as having no fix. Setting gpsStep to 1 starts the loop's orbit-centre submission.
    @Override
    public void onCircleClicked(lxBasicView view) {
        if (!flightController.isConnected()) {
            HexLogger.showToast(this, getString(R.string.plsConnect));
            return;
        }
        if (flightController.getDevType() == StreamKind.DevType.Hy ? !gpsDrone.isGpsReady()
                : flightController.getDevType() == StreamKind.DevType.New ? !manualDrone.isGpsReady() : true) {
            HexLogger.showToast(this, getString(R.string.check_nogps_roll));
            return;
        }
        manualStart = false;
        gpsStep = 1;
    }

    // Decides small versus large frame from the last frameSize, not from a new frame, then applies
    // the same mirror value horizontally and vertically.
    public final void applyViewMirror(boolean enable) {
        if (eglView != null) {
            boolean smallFrame = Math.min(frameSize.x, frameSize.y) < 320.0F;
            boolean mirror = ctrlView.handleKey(smallFrame);
            applyMirror(smallFrame, mirror, mirror);
            eglView.requestRender();
        }
    }

    // Zoom comes straight from the slider. The view must be asked to redraw because it renders on
    // request.
    @Override
    public void onSliderMoved(lxBasicView view, float scale) {
        lxEglView egl = eglView;
        if (egl == null) {
            return;
        }
        egl.setScale(scale);
        eglView.requestRender();
    }

    // Builds the detector once and reuses it. If the constructor throws, gesture stays null and
    // false is returned, so callers can report failure or try again.
    public final boolean initGesture() {
        try {
            if (gesture == null) {
                gesture = new lxGesture(this);
            }
            return true;
        } catch (Exception e) {
            gesture = null;
            e.printStackTrace();
            return false;
        }
    }

    // Split mode 1 is what setSlideOpen checks before showing the control overlay.
    @Override
    public void onVr3DChanged(lxBasicView view, boolean on) {
        lxEglView egl = eglView;
        if (egl != null) {
            egl.setVr3d(on);
            mvView.setSplit(on ? 1 : 0);
        }
    }

    // Takes the long and short screen sides from the display metrics so the layout is landscape
    // whatever the current rotation. Sizes given in design pixels are scaled by long side over
    // designWidth or short side over designHeight. The margin is 2% of the short side, for example
    // 21.6 px on 1080. It must run after bindViews, because it places the bound views.
    public final void layoutAll() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        MyApplication.screenLongSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        MyApplication.screenShortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int sliderWidth = (int) (MyApplication.screenLongSide * (240.0 / MyApplication.designWidth));
        int sliderHeight = (int) (MyApplication.screenShortSide * 0.08);
        float btnCenterX = MyApplication.screenLongSide * (448.0F / MyApplication.designWidth);
        float testBtnSize = MyApplication.screenLongSide * (72.0F / MyApplication.designWidth);
        screenWidth = MyApplication.screenLongSide;
        // screenHeight gets the short side inside this expression, and margin is derived from it.
        margin = (screenHeight = MyApplication.screenShortSide) * 0.02F;
        LayoutUtils.placeView(0.0F, 0.0F, MyApplication.screenLongSide, MyApplication.screenShortSide, ctrlView);
        LayoutUtils.placeView(0.0F, 0.0F, MyApplication.screenLongSide, MyApplication.screenShortSide, pathView);
        int longSide = MyApplication.screenLongSide;
        // Placed at x equal to the screen width, just past the right edge, so it is hidden until
        // setSlideOpen slides it in.
        LayoutUtils.placeView(longSide, 0.0F, longSide, MyApplication.screenShortSide, mvView);
        LayoutUtils.placeView(0.0F, 0.0F, MyApplication.screenLongSide, MyApplication.screenShortSide, settingsView);
        LayoutUtils.placeView(0.0F, 0.0F, MyApplication.screenLongSide, MyApplication.screenShortSide, loadView);
        LayoutUtils.placeView(0.0F, 0.0F, MyApplication.screenLongSide, MyApplication.screenShortSide, promitView);
        LayoutUtils.placeView(0.0F, 0.0F, MyApplication.screenLongSide, MyApplication.screenShortSide, checkView);
        LayoutUtils.placeView((MyApplication.screenLongSide / 2 - sliderWidth) / 2,
                MyApplication.screenShortSide * (144.0 / MyApplication.designHeight), sliderWidth, sliderHeight, slider);
        LayoutUtils.placeView(0.0, MyApplication.screenShortSide * 0.12F, MyApplication.screenLongSide,
                MyApplication.screenShortSide * 0.3, debugText);
        LayoutUtils.placeView(0.0, MyApplication.screenShortSide * 0.45F, MyApplication.screenLongSide,
                MyApplication.screenShortSide * 0.3, debugScrollText);
        float halfBtn = testBtnSize / 2.0F;
        double btnTop = MyApplication.screenShortSide * (94.0 / MyApplication.designHeight);
        double btnSide = testBtnSize;
        LayoutUtils.placeView(btnCenterX - halfBtn - 5.0F, btnTop + btnSide + 10.0, btnSide, btnSide, testButton);
        LayoutUtils.placeView(btnCenterX + halfBtn + 5.0F,
                MyApplication.screenShortSide * (94.0 / MyApplication.designHeight) + btnSide + 10.0, btnSide, btnSide,
                timeButton);
        debugScrollText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.screenShortSide * 0.03));
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.screenShortSide * 0.03));
        testButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.screenShortSide * 0.05));
        timeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.screenShortSide * 0.035));
        LayoutUtils.placeView(0.0, MyApplication.screenShortSide * 0.65F, MyApplication.screenLongSide,
                MyApplication.screenShortSide * 0.3, gpsTipText);
        gpsTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (MyApplication.screenShortSide * 0.035));
        // The QR panel is a fixed 350 px tall and centred vertically. Its five 70 px rows hold the
        // four fields and the OK button, with text at 35% of the row height.
        double qrTop = (MyApplication.screenShortSide - 350.0F) / 2.0F;
        double editWidth = 100.0F;
        LayoutUtils.placeView(15.0, qrTop, editWidth, 350.0F, qrTestView);
        double editHeight = 70.0F;
        LayoutUtils.placeView(0.0, 0.0F, editWidth, editHeight, qrQ1Edit);
        float textSize = (float) (0.35 * editHeight);
        qrQ1Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutUtils.placeView(0.0, 70.0F, editWidth, editHeight, qrQ2Edit);
        qrQ2Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutUtils.placeView(0.0, 140.0F, editWidth, editHeight, qrTh1Edit);
        qrTh1Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutUtils.placeView(0.0, 210.0F, editWidth, editHeight, qrTh2Edit);
        qrTh2Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutUtils.placeView(0.0, 280.0F, editWidth, editHeight, qrOkButton);
        qrOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // Check steps 0, 1 and 2 show the same success toast. Other step numbers give a null string
    // and no toast.
    @Override
    public void onStepDone(lxCheckView view, int n) {
        String string;
        if (n != 0) {
            if (n != 1) {
                if (n != 2) {
                    string = null;
                } else {
                    string = getString(R.string.check_ok);
                }
            } else {
                string = getString(R.string.check_ok);
            }
        } else {
            string = getString(R.string.check_ok);
        }
        if (TextUtils.isEmpty(string)) {
            return;
        }
        HexLogger.showToast(this, string);
    }

    // Does nothing on dual-camera devices, whose mirroring goes through setViewMode. When the
    // device reports mirror flags, bit 0 is its horizontal mirror and bit 1 its vertical mirror.
    // The device flip is set only for large frames, when the requested mirror differs from the
    // device's horizontal flag. The view's horizontal mirror is the device flag inverted by
    // mirror, and its vertical mirror is the device flag inverted when flip is set.
    public final void applyMirror(boolean smallFrame, boolean mirror, boolean flip) {
        if (!flightController.isDualCamera()) {
            boolean connected = flightController.isConnected();
            int vertical = 0;
            if (connected && flightController.isMirrorSupported()) {
                int flags = flightController.getMirrorFlags(!smallFrame);
                boolean horizontal;
                if ((flags & 1) != 0) {
                    horizontal = true;
                } else {
                    horizontal = false;
                }
                int deviceVertical;
                if ((flags & 2) != 0) {
                    deviceVertical = 1;
                } else {
                    deviceVertical = 0;
                }
                // For example, with flags 1, mirror true and a large frame, the device flip is 0
                // and the view's horizontal mirror becomes false.
                flightController.setFlip(!smallFrame && (mirror ? !horizontal : horizontal) ? 1 : 0);
                lxEglView egl = eglView;
                if (egl != null) {
                    if (mirror) {
                        horizontal = !horizontal;
                    }
                    if (flip) {
                        if (deviceVertical == 0) {
                            vertical = 1;
                        }
                    } else {
                        vertical = deviceVertical;
                    }
                    egl.setMirror(horizontal, vertical != 0);
                    return;
                }
            } else {
                // Without device flags, only a large frame with mirror on flips the device, and
                // the view takes the requested values unchanged.
                flightController.setFlip(!smallFrame && mirror ? 1 : 0);
                lxEglView egl = eglView;
                if (egl != null) {
                    egl.setMirror(mirror, flip);
                }
            }
        }
    }

    // Moves to the UI thread before refreshing, because updateNewInfo writes to views.
    @Override
    public void onFlyInfoUpdated(DroneController2 drone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewControlActivity.callUpdateNewInfo(NewControlActivity.this);
            }
        });
    }

    // Returns true if recording is already running. It needs storage permission, a connection and
    // a known video size, and a fixedPoint size wins over the device's size. The device's
    // recording flag is raised before the encoder starts and lowered again if the encoder fails.
    public final boolean startRecord() {
        if (checkStoragePermission(true) != 1) {
            return false;
        }
        if (!flightController.isConnected()) {
            HexLogger.showToast(this, getString(R.string.plsConnect));
            return false;
        }
        if (eglView.getRecState() != 0) {
            return true;
        }
        Point size = flightController.getVideoSize((int) frameSize.x, (int) frameSize.y, false, false);
        if (fixedPoint != null) {
            PointF p = fixedPoint;
            size = new Point((int) p.x, (int) p.y);
        }
        if (size == null) {
            return false;
        }
        String recDirs = FileUtils.getStorageDir(this, "FldPro REC");
        FileUtils.ensureDirectory(recDirs);
        Date curDate = new Date();
        String fileName = MyApplication.fileTimestampFormat.format(curDate);
        recordPath = new File(recDirs, fileName + ".mp4").getAbsolutePath();
        flightController.setRecording(true);
        // A -2 result makes it try once more at 1280x720. If that also gives -2, recording is
        // given up.
        if (eglView.startARecord(size.x, size.y, recordPath, null, false, this) == -2) {
            if (eglView.startARecord(1280, 720, recordPath, null, false, this) == -2) {
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                flightController.setRecording(false);
                return false;
            }
            size.x = 1280;
            size.y = 720;
        }
        // Writes a cover image beside the video, with the shorter side scaled to 480. For example,
        // 1920x1080 gives an 853x480 picture at recordPath plus ".pic".
        float ratio = 480.0F / Math.min(size.x, size.y);
        eglView.snapshot((int) (size.x * ratio), (int) (size.y * ratio), 1, recordPath + ".pic");
        MyApplication.playSound(4, 0);
        return true;
    }

    // CtrlMode is passed to the control view, Altitude and Distance re-arm the limit sync, and Map
    // switches satellite imagery.
    @Override
    public void onStateChanged(lxSetView view, lxSetView.ChangeKind item) {
        switch (item) {
            case CtrlMode:
                ctrlView.setCtrlUdrlRLmode(view.getCtrlMode());
                return;
            case Altitude:
                resetSettingsCache();
                return;
            case Distance:
                resetSettingsCache();
                return;
            case Mirror: {
                // The inverse of the current mirror button is saved under a key for whichever
                // camera is selected, and the button then takes the settings view's value.
                boolean mirror = !ctrlView.getMirrorBtnState();
                PrefsHelper.putValue(this, ctrlView.getSwCamBtnState() ? "UserDataMirrorUavJc" : "UserDataMirrorUavMc", mirror);
                ctrlView.setMirrorBtnState(settingsView.getMirror());
                return;
            }
            case Gesture: {
                // Turning gestures on needs a connection. If the detector does not exist yet, it
                // is built at once where gestures are supported; otherwise a prompt lets the user
                // build it anyway, and the switch shows whether the build worked.
                boolean enabled = view.getGesture();
                if (enabled && !flightController.isConnected()) {
                    HexLogger.showToast(this, getString(R.string.plsConnect));
                    return;
                }
                if (enabled && gesture == null) {
                    if (Utils.isGestureSupported()) {
                        view.setSaveGetureBtnState(initGesture());
                        return;
                    }
                    view.setSaveGetureBtnState(false);
                    promitView.showTip(getString(R.string.lossFollowTips), getString(R.string.ckSupGestureTip),
                            getString(R.string.cancel), getString(R.string.onGestureBtn), -1L,
                            new lxPromitView.Callback() {
                        @Override
                        public void onButton(lxPromitView promit, lxPromitView.Choice choice) {
                            if (choice == lxPromitView.Choice.Ok) {
                                promit.dismiss();
                                boolean initOk = NewControlActivity.callInitGesture(NewControlActivity.this);
                                NewControlActivity.getSettingsView(NewControlActivity.this).setSaveGetureBtnState(initOk);
                            }
                        }

                        @Override
                        public void onBind(lxPromitView promit, TextView textView) {
                        }
                    });
                }
                break;
            }
            case Map:
                routeController.setSatelliteMode(view.getStlMap());
                return;
            default:
                break;
        }
    }

    // Does nothing unless recording is running. The device flag is lowered before the encoder
    // stops. The finished file is then made visible to the gallery through MediaScanner on API 29
    // and up, or through the scan broadcast on older versions.
    public final void stopRecord() {
        if (eglView.getRecState() != 0) {
            flightController.setRecording(false);
            eglView.stopRecord();
            if (!TextUtils.isEmpty(recordPath)) {
                MyApplication.playSound(5, 0);
                if (Build.VERSION.SDK_INT >= 29) {
                    MediaScanner.scanFile(this, new File(recordPath));
                } else {
                    try {
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://" + recordPath)));
                    } catch (Exception ex) {
                    }
                }
            }
            recordPath = null;
        }
    }

    @Override
    public void onCameraChanged(double lat, double lng, float zoom, float bearing) {
    }

    @Override
    public void onWaypointCountChanged(int count) {
    }

    // Needs storage permission and a connection. Pictures are saved with a timestamp file name, at
    // the size getVideoSize returns with both its options on. The device is also told a photo was
    // taken, so its own photo state stays in step.
    public final void takeSnapshot() {
        if (checkStoragePermission(true) != 1) {
            return;
        }
        if (!flightController.isConnected()) {
            HexLogger.showToast(this, getString(R.string.plsConnect));
            return;
        }
        String path = FileUtils.getStorageDir(this, "FldPro PIC");
        FileUtils.ensureDirectory(path);
        Date date = new Date();
        String fileName = MyApplication.fileTimestampFormat.format(date) + ".jpg";
        String absolutePath = new File(path, fileName).getAbsolutePath();
        Point size = flightController.getVideoSize((int) frameSize.x, (int) frameSize.y, true, true);
        eglView.snapshot(size.x, size.y, 1, absolutePath);
        flightController.notifyPhoto(1);
        MyApplication.playSound(1, 0);
        Toast.makeText(this, getString(R.string.snapshot), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGyroChanged(lxBasicView view, boolean enable) {
        setLandscape(enable);
    }

    // Reads the mirror value that the control view holds for the selected camera and shows it in
    // settings.
    public final void refreshSwitchCam() {
        boolean state = ctrlView.getSwCamBtnState();
        boolean mirror = ctrlView.handleKey(state);
        settingsView.setMirror(mirror);
    }

    // Hides both inset layers. A touch on the video (lxEglViewTouchEvenCbk) brings them back.
    @Override
    public void onHiddenChanged(lxBasicView view) {
        changeLayout.setVisibility(View.GONE);
        mapLayout.setVisibility(View.GONE);
    }

    // Keeps a per-permission flag in preferences under "XXH-" plus the permission name.
    // requestPermission uses it to tell a first request from a repeated one.
    public final void savePermissionFlag(String permission, int flag) {
        PrefsHelper.putValue(this, "XXH-" + permission, flag);
    }

    // Packets whose first byte is 0 are dispatched on their second byte. 88 carries Hy GPS
    // telemetry, 102 remote key events, 165 the start of New-protocol frames, and 113 and 114
    // one-byte photo and record commands. Any other code may continue a New frame split across
    // packets.
    @Override
    public void onUavData(BaseController link, byte[] data) {
        if (data != null && data.length >= 1) {
            HexLogger.logHex(null, true, data, data.length);
            byte head = data[0];
            if ((head & 0xff) == 0 && data.length > 1) {
                int cmd = data[1] & 0xff;
                if (cmd == 88) {
                    // Hy telemetry needs at least 5 bytes. The leading 0 is removed before
                    // parsing.
                    if (data.length >= 5) {
                        int len = data.length - 1;
                        byte[] gpsData = new byte[len];
                        System.arraycopy(data, 1, gpsData, 0, len);
                        gpsDrone.parsePacket(gpsData);
                        return;
                    }
                } else if (cmd == 102) {
                    // The key code sits in byte 5, and the packet must be longer than the length
                    // given in byte 2. Key 2 takes a photo and key 4 toggles recording, each once
                    // per press, because its latch stays set until a different key value arrives.
                    if (data.length > 5 && data.length > (data[2] & 0xff)) {
                        int key = data[5] & 0xff;
                        if (key != 2) {
                            if (key != 4) {
                                picSent = false;
                                aroundSent = false;
                                return;
                            }
                            if (!aroundSent) {
                                aroundSent = true;
                                lxCtrlView view = ctrlView;
                                view.setRecordBtnState(!view.getRecordBtnState());
                                return;
                            }
                        } else if (!picSent) {
                            picSent = true;
                            takeSnapshot();
                            return;
                        }
                    }
                } else if (cmd == 136) {
                    if ((data[data.length - 1] & 0xff) == 153) {
                        HexLogger.logHex(null, true, data, data.length);
                        return;
                    }
                } else if (cmd == 165) {
                    // A frame starts with the byte -91 (0xA5) and is valid when byte 1, the total
                    // length, equals byte 3 plus 4. For example, A5 0C xx 08 is a 12-byte frame
                    // because 12 is 8 plus 4. Complete frames go to manualDrone one at a time.
                    if (data.length >= 6) {
                        // If a partial frame is waiting, this packet continues it instead of being
                        // scanned from the start.
                        if (rawParse) {
                            parseFrameSegments(data);
                            return;
                        }
                        // 拆分 0xA5 开头的帧, 不完整的帧留待下次拼接
                        int step;
                        // Bytes that do not start a valid header are skipped one at a time until
                        // the next candidate header.
                        for (int offset = 1; offset < data.length; offset += step) {
                            if (data[offset] == -91 && offset + 3 < data.length) {
                                byte frameLength = data[offset + 1];
                                if ((frameLength & 0xff) == (data[offset + 3] & 0xff) + 4) {
                                    step = frameLength & 0xff;
                                    if (offset + step <= data.length) {
                                        System.arraycopy(data, offset, rawBuf, 0, step);
                                        manualDrone.onReceive(rawBuf, step);
                                        continue;
                                    }
                                    // A frame that runs past the end of the packet is copied into
                                    // rawBuf and marked pending with a timestamp, so the next
                                    // packet can finish it.
                                    rawTimeMs = System.currentTimeMillis();
                                    rawParse = true;
                                    int remain = rawLen = data.length - offset;
                                    System.arraycopy(data, offset, rawBuf, 0, remain);
                                    continue;
                                }
                            }
                            step = 1;
                        }
                    }
                } else if (cmd == 113) {
                    // Only a packet of exactly two bytes counts as a command here. Longer packets
                    // with codes 113 or 114 are ignored.
                    if (data.length == 2) {
                        takeSnapshot();
                        return;
                    }
                } else if (cmd == 114) {
                    if (data.length == 2) {
                        lxCtrlView view = ctrlView;
                        view.setRecordBtnState(!view.getRecordBtnState());
                        return;
                    }
                } else {
                    long nowMs = System.currentTimeMillis();
                    // A continuation is accepted only within 100 ms of the partial frame, only
                    // when the buffered bytes start with a frame header, and only when the packet
                    // ends with the byte 90.
                    if (rawParse && nowMs - rawTimeMs < 100L && rawBuf[0] == -91 && data[data.length - 1] == 90) {
                        parseFrameSegments(data);
                        return;
                    }
                }
            } else if ((head & 0xff) == 1 && data.length > 1) {
                byte sub = data[1];
                if ((sub & 0xff) == 101) {
                    new String(data, 2, data.length - 2);
                    return;
                }
                if ((sub & 0xff) == 103) {
                    new String(data, 2, data.length - 2);
                }
            }
        }
    }

    // Button 0 leaves the screen from gyro mode, or enters gyro mode. Button 1 requests gyro
    // calibration in gyro mode and compass calibration otherwise. Button 2 leaves gyro mode, or
    // hides the check view.
    @Override
    public void onButtonClick(lxCheckView view, int n) {
        if (n == 0) {
            if (view.getGyroMode()) {
                exitActivity();
                return;
            }
            view.setGyroMode(true);
            return;
        }
        if (n == 1) {
            if (view.getGyroMode()) {
                calibGyroPending = true;
                return;
            }
            calibMagPending = true;
            return;
        }
        if (n == 2) {
            if (view.getGyroMode()) {
                view.setGyroMode(false);
                return;
            }
            view.setVisibility(View.GONE);
        }
    }

    // Modes 0 and 2 clear and hide the drawing layer, mode 1 shows an empty one, and mode 3 also
    // removes the route from the map. Mode 4 uploads the route, after checking for a connection, a
    // GPS fix and at least one waypoint.
    @Override
    public void onPathModeChanged(lxBasicView view, int n) {
        switch (n) {
            case 0: {
                pathView.clear();
                pathView.setVisibility(View.GONE);
                return;
            }
            case 1: {
                pathView.clear();
                pathView.setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                pathView.clear();
                pathView.setVisibility(View.GONE);
                return;
            }
            case 3: {
                pathView.clear();
                routeController.clearOverlays();
                ctrlView.setGpsPtCount(routeController.getWaypointCount());
                return;
            }
            case 4: {
                if (!flightController.isConnected()) {
                    HexLogger.showToast(this, getString(R.string.plsConnect));
                    return;
                }
                if (flightController.getDevType() == StreamKind.DevType.Hy ? !gpsDrone.isGpsReady()
                        : flightController.getDevType() == StreamKind.DevType.New ? !manualDrone.isGpsReady() : true) {
                    HexLogger.showToast(this, getString(R.string.check_nogps_path));
                    return;
                }
                if (routeController.getWaypointCount() < 1) {
                    return;
                }
                // Resets the upload to the first point. The loading timeout is the larger of 10 s
                // and 3 s per point plus one: 2 points give 10000 ms and 5 points give 18000 ms.
                // On timeout routeMode returns to 0, which stops the loop sending points.
                targetIndex = -1;
                pointIndex = 0;
                int count = routeController.getWaypointCount();
                loadView.show(getString(R.string.SubmitGpsPtingTip) + (pointIndex + 1) + "/" + count,
                        Math.max(10000, (count + 1) * 3000), new lxLoadView.TimeoutCallback() {
                    @Override
                    public void onTimeout(lxLoadView load) {
                        NewControlActivity.setRouteMode(NewControlActivity.this, 0);
                        Context context = NewControlActivity.this;
                        HexLogger.showToast(context, context.getString(R.string.SubmitGpsPtingTimeout));
                    }
                });
                routeMode = 1;
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onDevState(BaseController link, LxProto.DevState devState) {
    }

    // 手势识别
    @Override
    public void onDetectResult(int code, Tracker.Box box) {
        // Code 200 is a hit. The box centre is shifted so the frame centre is 0 and up is
        // positive. For example, a box from 0.4 to 0.6 across and 0.2 to 0.4 down gives (0.0,
        // 0.2). The smoothed average of the ring then positions the rectangle, using this box's
        // half size and converting back to top-left coordinates.
        if (code == 200) {
            lastHitMs = System.currentTimeMillis();
            int next = pointCursor + 1;
            PointF[] points = samplePoints;
            // The cursor moves before the write, so after clearPoints the first sample goes into
            // slot 1.
            points[pointCursor = next % points.length].set((box.left + box.right) / 2.0F - 0.5F,
                    0.5F - (box.top + box.bottom) / 2.0F);
            PointF center = averagePoint();
            rectView.setRawRect(box.left, box.top, box.right, box.bottom);
            float halfWidth = Math.abs(box.left - box.right) / 2.0F;
            float halfHeight = Math.abs(box.top - box.bottom) / 2.0F;
            float x = center.x;
            float y = center.y;
            rectView.setRect(x + 0.5F - halfWidth, 0.5F - y - halfHeight, x + 0.5F + halfWidth, 0.5F - y + halfHeight);
            pointScratch.set(center);
            hasTouchPoint = true;
            return;
        }
        // Any other code is a miss. The ring is cleared and the steering target dropped at once,
        // so sendControlCommand stops steering on its next tick.
        clearPoints();
        pointScratch.set(0.0F, 0.0F);
        hasTouchPoint = false;
        rectView.setRawRect(0.0F, 0.0F, 0.0F, 0.0F);
        rectView.setRect(0.0F, 0.0F, 0.0F, 0.0F);
    }

    // The record button is turned off before the file list opens, so recording does not keep
    // running behind it.
    @Override
    public void onFolderClicked(lxBasicView view) {
        ctrlView.setRecordBtnState(false);
        startActivity(new Intent(this, FilesActivity.class));
    }

    // The return value becomes the record button's state. Starting returns whether recording is
    // running, and stopping always returns false.
    @Override
    public boolean onRecordChanged(lxBasicView view, boolean start) {
        if (start) {
            return startRecord();
        }
        stopRecord();
        return start;
    }

    @Override
    public void onRawData(BaseController link, byte[] data) {
    }

    // Needs a connection and a GPS fix. On confirmation the go-home button state is set, and New
    // devices also get a return-home command queued to send twice.
    @Override
    public void onGoHomeClicked(lxBasicView view) {
        if (!flightController.isConnected()) {
            HexLogger.showToast(this, getString(R.string.plsConnect));
            return;
        }
        if (flightController.getDevType() == StreamKind.DevType.Hy ? !gpsDrone.isGpsReady()
                : flightController.getDevType() == StreamKind.DevType.New ? !manualDrone.isGpsReady() : true) {
            HexLogger.showToast(this, getString(R.string.check_nogps_gohome));
            return;
        }
        promitView.show(getString(R.string.msg_ReturnBackTitle), getString(R.string.msg_ReturnBackTip),
                getString(R.string.msg_onBtn), getString(R.string.msg_okBtn), 0L, new lxPromitView.Callback() {
            @Override
            public void onButton(lxPromitView promit, lxPromitView.Choice choice) {
                promit.dismiss();
                if (choice == lxPromitView.Choice.Ok) {
                    NewControlActivity.getCtrlView(NewControlActivity.this).setGoBackBtnState(true);
                    if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.New) {
                        byte[] cmd = NewControlActivity.getDroneController(NewControlActivity.this).buildReturnHomeCommand();
                        NewControlActivity.getPendingCommands(NewControlActivity.this).add(new DroneController2.Payload("返航", cmd, 2));
                    }
                }
            }

            @Override
            public void onBind(lxPromitView promit, TextView textView) {
            }
        });
    }

    @Override
    public void onFileList(int n) {
    }

    @Override
    public void onValueChanged(lx2bSlider view) {
        float value = view.value;
    }

    // A tap adds a waypoint only while route editing is on. The count is refreshed either way.
    @Override
    public void onMapClick(double lat, double lng) {
        if (ctrlView.getRouteBtnState()) {
            routeController.addPoint(lat, lng);
        }
        ctrlView.setGpsPtCount(routeController.getWaypointCount());
    }

    // Locking needs no confirmation. Unlocking needs a connection and a confirmation. New devices
    // are sent a command only while flyInfo.isGasOk() is false, each queued to go out twice.
    @Override
    public void onLockChanged(lxBasicView view, boolean lock) {
        if (lock) {
            ctrlView.setLockBtnState(true);
            if (flightController.getDevType() == StreamKind.DevType.New && !manualDrone.flyInfo.isGasOk()) {
                byte[] data = manualDrone.buildLandOrLockCommand();
                pendingCommands.add(new DroneController2.Payload("上锁", data, 2));
            }
            return;
        }
        if (!flightController.isConnected()) {
            HexLogger.showToast(this, getString(R.string.plsConnect));
            return;
        }
        promitView.show(getString(R.string.msg_UnlockTitle), getString(R.string.msg_UnlockTip),
                getString(R.string.msg_onBtn), getString(R.string.msg_okBtn), 0L, new lxPromitView.Callback() {
            @Override
            public void onButton(lxPromitView promit, lxPromitView.Choice choice) {
                promit.dismiss();
                if (choice == lxPromitView.Choice.Ok) {
                    NewControlActivity.getCtrlView(NewControlActivity.this).setLockBtnState(true);
                    if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.New
                            && !NewControlActivity.getDroneController(NewControlActivity.this).flyInfo.isGasOk()) {
                        byte[] data = NewControlActivity.getDroneController(NewControlActivity.this).buildPilotCommand(false);
                        NewControlActivity.getPendingCommands(NewControlActivity.this).add(new DroneController2.Payload("解锁", data, 2));
                    }
                }
            }

            @Override
            public void onBind(lxPromitView promit, TextView textView) {
            }
        });
    }

    // Dual-camera devices mirror on the device through view mode 3 or 0. Other devices mirror
    // through applyViewMirror.
    @Override
    public void onMirrorChanged(lxBasicView view, boolean enable) {
        if (flightController.isDualCamera()) {
            flightController.setViewMode(enable ? 3 : 0);
            return;
        }
        applyViewMirror(enable);
    }

    // Turning route editing off removes the drawn route from the map.
    @Override
    public void onRouteChanged(lxBasicView view, boolean enable) {
        if (!enable) {
            routeController.clearOverlays();
        }
    }

    // 请求系统权限
    public int requestPermission(String permission, int requestCode, boolean request) {
        // A checkSelfPermission result of 0 is PackageManager.PERMISSION_GRANTED and returns 1.
        // The result is -1 when the permission was asked for before and the system no longer
        // offers a rationale, which is treated as a lasting refusal. Otherwise the request is made
        // and 0 returned, and the first request stores flag 1 so later calls can tell a repeat
        // apart.
        if (ContextCompat.checkSelfPermission(this, permission) == 0) {
            return 1;
        }
        if (request) {
            int permissionFlag = readPermissionFlag(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && permissionFlag != 0) {
                return -1;
            }
            if (permissionFlag == 0) {
                savePermissionFlag(permission, 1);
            }
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
        return 0;
    }

    @Override
    public void onMapTypeChanged(MapManager.MapType mapType) {
    }

    // Uses request code 2, which onRequestPermissionsResult maps back to locationPermState. A
    // lasting refusal brings up a dialog that can open the app's system settings.
    public int checkLocationPermission(boolean request) {
        if ((locationPermState = requestPermission("android.permission.ACCESS_FINE_LOCATION", 2, request)) == -1
                && request) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.lcPermissionWiFiRqTip));
            builder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    HexLogger.openAppSettings(NewControlActivity.this);
                }
            });
            builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
            builder.create().show();
        }
        return locationPermState;
    }

    // Keeps the control view's zoom display in step with pinch zoom on the video.
    @Override
    public void lxEglViewScaleChangeCbk(lxEglView egl, int n) {
        ctrlView.setTuningValue(egl.getScale(), n);
    }

    // Event 1 on the video switches back to play mode if the map is full screen. Otherwise it
    // brings back the insets that onHiddenChanged hid.
    @Override
    public void lxEglViewTouchEvenCbk(lxEglView egl, int n) {
        if (n == 1) {
            Object tag = changeLayout.getTag();
            if (tag instanceof ShowMode && ShowMode.Map.equals(tag)) {
                switchView(ShowMode.Play, true);
                return;
            }
            ctrlView.setHiddenBtnState(false);
            changeLayout.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void lxHwEncoderErrorCbk(lxHwEncoder encoder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // On confirmation the stop button state is set. sendControlCommand then sends it as
    // flagByte8Bit6, and no separate command is queued.
    @Override
    public void onStopClicked(lxBasicView view) {
        promitView.show(getString(R.string.msg_StopWarTitle), getString(R.string.msg_StopTip),
                getString(R.string.msg_onBtn), getString(R.string.msg_okBtn), 0L, new lxPromitView.Callback() {
            @Override
            public void onButton(lxPromitView promit, lxPromitView.Choice choice) {
                promit.dismiss();
                if (choice == lxPromitView.Choice.Ok) {
                    NewControlActivity.getCtrlView(NewControlActivity.this).setStopBtnState(true);
                }
            }

            @Override
            public void onBind(lxPromitView promit, TextView textView) {
            }
        });
    }

    // 判断最近几次识别结果中该手势是否至少出现两次
    public final boolean countHitCode(int code) {
        // For example, codes [2, 2, 0] with code 2 give true, while [2, 3, 0] give false for both
        // 2 and 3.
        int index = 0;
        int matches = 0;
        while (true) {
            int[] codes = hitCodes;
            if (index >= codes.length) {
                break;
            }
            if (codes[index] == code) {
                matches++;
            }
            index++;
        }
        return matches >= Math.max(2, 1);
    }

    // Hy devices return 1 and every other device type returns 0.
    @Override
    public int onGpsFollowHoldCheck(lxBasicView view) {
        if (flightController.getDevType() == StreamKind.DevType.Hy) {
            return 1;
        }
        return 0;
    }

    // On API 29 and up, and on 23 and below, it returns 1 without asking. API 24 to 28 asks for
    // write access with request code 1, and a lasting refusal offers the settings dialog.
    public int checkStoragePermission(boolean request) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 28) {
            storagePermState = 1;
            return 1;
        }
        if (sdk > 23) {
            if ((storagePermState = requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 1, request)) == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.rwPermissionRqTip));
                builder.setNegativeButton(getString(R.string.tip_YesBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        HexLogger.openAppSettings(NewControlActivity.this);
                    }
                });
                builder.setPositiveButton(getString(R.string.tip_NoBtn), null);
                builder.create().show();
            }
        } else {
            storagePermState = 1;
        }
        return storagePermState;
    }

    // Refreshes the mirror value first, so settings opens showing the mirror state of the current
    // camera.
    @Override
    public void onSettingsClicked(lxBasicView view) {
        refreshSwitchCam();
        settingsView.setVisibility(View.VISIBLE);
    }

    // Resets the cursor to -1 and every code to 0, so the next three detections fill slots 0 to 2
    // from a clean start.
    public final void clearHitCodes() {
        hitCursor = -1;
        for (int i = 0; i < hitCodes.length; ++i) {
            hitCodes[i] = 0;
        }
    }

    // Each press undoes one layer, in this order: the slide panel, the loading view, the settings
    // view. The screen is finished only when none of them is showing.
    @Override
    public void onBackPressed() {
        if (sliderEnabled) {
            setSlideOpen(false);
            return;
        }
        if (loadView.isShowing()) {
            loadView.dismiss();
            return;
        }
        if (settingsView.getVisibility() == View.VISIBLE) {
            settingsView.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    // Lays out again from fresh display metrics, so sizes follow the new screen before the
    // framework handles the change.
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        layoutAll();
        super.onConfigurationChanged(configuration);
    }

    // Only testButton is handled. Starting video also disables the panel, as onResume does when it
    // starts video.
    @SuppressLint({"NonConstantResourceId"})
    public void onControlClick(View view) {
        if (view == testButton) {
            toggleFlag = !toggleFlag;
            if (toggleFlag) {
                flightController.stopVideo();
            } else {
                flightController.startVideo();
                ctrlView.setPanelEnabled(false);
            }
        }
    }

    // Order matters. bindViews must come before layoutAll, which places the bound views. layoutAll
    // must come before layoutViews, which reads screenHeight and margin. The map must be created
    // before switchView moves it. The stream is started before the background loop that sends on
    // it.
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtil.hideNavigation(this);
        setContentView(R.layout.activity_control);
        Intent intent = getIntent();
        checkViewVisible = intent != null && intent.getBooleanExtra("eIsShowCheckViewKey", false);
        startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startimg);
        bindViews();
        layoutAll();
        routeController.onCreate(this, bundle, mapLayout, googleMapView, MyApplication.screenShortSide);
        routeController.setOnMapListener(this);
        layoutViews();
        switchView(ShowMode.Play, true);
        orientationHelper = new OrientationHelper(this);
        flightController.onCreate(bundle);
        flightController.start();

        // 后台循环: 状态刷新、定时发码、航线和环绕提交
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each tick variable records when its task last ran, and a task runs again only
                // once its interval has passed. connectMs and readyMs keep the first connected and
                // first ready times for the log.
                NewControlActivity.setThreadRunning(NewControlActivity.this, true);
                long lastDebugMs = 0L;
                long renderTick = 0L;
                long rateTick = 0L;
                long recordTick = 0L;
                long gyroTick = 0L;
                long magTick = 0L;
                long routeSentTick = 0L;
                long manualStartTick = 0L;
                long connectMs = 0L;
                long readyMs = 0L;
                long limitTick = 0L;
                long followTick = 0L;
                long heartbeatTick = 0L;
                long sendTick = 0L;
                long aroundTick = 0L;
                while (NewControlActivity.isRunning(NewControlActivity.this)) {
                    try {
                        // The loop sleeps about 1 ms per pass, and an interrupt ends the thread.
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    long nowTime = System.currentTimeMillis();
                    long debugMs;
                    // While debugging is on, refreshes the time since the last Hy reply every 250
                    // ms. -1 means no reply yet.
                    if (NewControlActivity.isDebugEnabled(NewControlActivity.this)
                            && (debugMs = System.currentTimeMillis()) - lastDebugMs > 250L) {
                        NewControlActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long replyMs = NewControlActivity.getGpsDrone(NewControlActivity.this).getLastReceiveTime();
                                long elapsed = replyMs == 0L ? -1L : System.currentTimeMillis() - replyMs;
                                NewControlActivity.setExtraInfo(NewControlActivity.this,
                                        String.format(Locale.ENGLISH, "   ot:%dms", Long.valueOf(elapsed)));
                                NewControlActivity.getDebugText(NewControlActivity.this)
                                        .setText(NewControlActivity.getStatusText(NewControlActivity.this)
                                        + NewControlActivity.getExtraInfo(NewControlActivity.this) + "\n"
                                        + NewControlActivity.getSecondaryStatus(NewControlActivity.this));
                            }
                        });
                    } else {
                        debugMs = lastDebugMs;
                    }
                    // Every 200 ms, shows the stream's bytes per second and frames per second.
                    // getStreamStats fills each one-element array.
                    if (nowTime - rateTick > 200L) {
                        NewControlActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long[] bytes = new long[1];
                                long[] frames = new long[1];
                                NewControlActivity.getFlightController(NewControlActivity.this).getStreamStats(bytes, frames);
                                NewControlActivity.getGpsTipText(NewControlActivity.this)
                                        .setText(String.format(Locale.ENGLISH, "%.1fKB/s  %dFps",
                                        Float.valueOf(bytes[0] / 1024.0F), Long.valueOf(frames[0])));
                            }
                        });
                        rateTick = nowTime;
                    }
                    // About every 25 ms, advances the ripple filter and the roll rotation and
                    // redraws only if one of them is active.
                    if (nowTime - renderTick > 25L) {
                        if (NewControlActivity.getEglView(NewControlActivity.this) != null
                                && NewControlActivity.getMvView(NewControlActivity.this) != null) {
                            boolean waterRippleFilter = NewControlActivity.getMvView(NewControlActivity.this)
                                    .getWaterRippleFilter();
                            if (waterRippleFilter) {
                                NewControlActivity.getMvView(NewControlActivity.this).setWaterRippleAddSpeed(0.1F);
                            }
                            if (NewControlActivity.getMvView(NewControlActivity.this).getBRoll()) {
                                NewControlActivity.getEglView(NewControlActivity.this).setRotateDx(1.0F);
                            }
                            if (waterRippleFilter || NewControlActivity.getMvView(NewControlActivity.this).getBRoll()) {
                                NewControlActivity.getEglView(NewControlActivity.this).requestRender();
                            }
                        }
                        renderTick = nowTime;
                    }
                    // 录像时间更新
                    if (NewControlActivity.getEglView(NewControlActivity.this) != null
                            && NewControlActivity.getEglView(NewControlActivity.this).getRecState() == 2) {
                        // Updates the recording clock every 330 ms. recordTick follows nowTime
                        // while not recording, so the first update comes 330 ms after recording
                        // starts.
                        if (nowTime - recordTick > 330L) {
                            NewControlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String text = NewControlActivity.formatTime(
                                            NewControlActivity.getEglView(NewControlActivity.this).getRecTimeMs());
                                    NewControlActivity.getCtrlView(NewControlActivity.this).setRecordText(text);
                                }
                            });
                            recordTick = nowTime;
                        }
                    } else {
                        recordTick = nowTime;
                    }
                    // A calibration request is held for 1.2 s, so a Hy device sees it in about 24
                    // control packets at 50 ms each before it is cleared on the UI thread.
                    if (NewControlActivity.isCalibGyroPending(NewControlActivity.this)) {
                        if (nowTime - gyroTick > 1200L) {
                            NewControlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NewControlActivity.setCalibGyroPending(NewControlActivity.this, false);
                                }
                            });
                        }
                    } else {
                        gyroTick = nowTime;
                    }
                    if (NewControlActivity.isCalibMagPending(NewControlActivity.this)) {
                        if (nowTime - magTick > 1200L) {
                            NewControlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NewControlActivity.setCalibMagPending(NewControlActivity.this, false);
                                }
                            });
                        }
                    } else {
                        magTick = nowTime;
                    }
                    // routeSent is held for 2.2 s and manualStart for 2 s. Their timers follow
                    // nowTime while the flags are off, so each hold is measured from when the flag
                    // was set.
                    if (NewControlActivity.isRouteSent(NewControlActivity.this)) {
                        if (nowTime - routeSentTick > 2200L) {
                            NewControlActivity.setRouteSent(NewControlActivity.this, false);
                        }
                    } else {
                        routeSentTick = nowTime;
                    }
                    if (NewControlActivity.isManualStart(NewControlActivity.this)) {
                        if (nowTime - manualStartTick > 2000L) {
                            NewControlActivity.setManualStart(NewControlActivity.this, false);
                        }
                    } else {
                        manualStartTick = nowTime;
                    }
                    if (connectMs == 0L && NewControlActivity.getFlightController(NewControlActivity.this).isConnected()) {
                        connectMs = nowTime;
                    }
                    if (readyMs == 0L && NewControlActivity.getFlightController(NewControlActivity.this).isConnected()
                            && NewControlActivity.getFlightController(NewControlActivity.this).getCtrlState() == 1) {
                        readyMs = nowTime;
                    }
                    // While limits are unconfirmed and the link is ready, a limit command is sent
                    // every 300 ms, but only Hy devices are sent anything here. The reply callback
                    // stops the retries, shows the device's height and distance limits in
                    // settings, and logs the delay since connection.
                    if (NewControlActivity.isLimitSyncEnabled(NewControlActivity.this)
                            && NewControlActivity.isLimitSyncPending(NewControlActivity.this)
                            && NewControlActivity.getFlightController(NewControlActivity.this).isConnected()
                            && NewControlActivity.getFlightController(NewControlActivity.this).getCtrlState() == 1) {
                        if (nowTime - limitTick > 300L) {
                            float altitude = NewControlActivity.getSettingsView(NewControlActivity.this).getAltitude();
                            float distance = NewControlActivity.getSettingsView(NewControlActivity.this).getDistance();
                            if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.Hy) {
                                DroneController drone = NewControlActivity.getGpsDrone(NewControlActivity.this);
                                final long connectTime = connectMs;
                                final long readyTime = readyMs;
                                byte[] cmd = drone.buildFlightPlanCommand(null, 0.0F, 0.0F, 0, 0.0F, altitude, distance,
                                        new DroneController.ConfigCallback() {
                                    @Override
                                    public void onConfigured(DroneController controller) {
                                        NewControlActivity.setLimitSyncPending(NewControlActivity.this, false);
                                        NewControlActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NewControlActivity.getSettingsView(NewControlActivity.this)
                                                        .setLimits(NewControlActivity.getGpsDrone(NewControlActivity.this).getHeightLimit(),
                                                        NewControlActivity.getGpsDrone(NewControlActivity.this).getDistanceLimit());
                                                if (NewControlActivity.getCtrlView(NewControlActivity.this) != null) {
                                                    NewControlActivity.getCtrlView(NewControlActivity.this)
                                                            .setLimitMode(NewControlActivity.getGpsDrone(NewControlActivity.this).radiusLimit);
                                                }
                                            }
                                        });
                                        long replyTime = System.currentTimeMillis();
                                        Log.debug("NewControlActivity",
                                                "收到0x8A回复: 高度:%.1f  距离:%.1f   %dms  dt:%dms",
                                                NewControlActivity.getGpsDrone(NewControlActivity.this).getHeightLimit(),
                                                NewControlActivity.getGpsDrone(NewControlActivity.this).getDistanceLimit(),
                                                replyTime - connectTime, readyTime - connectTime);
                                    }
                                });
                                NewControlActivity.getFlightController(NewControlActivity.this).send(cmd);
                            }
                            limitTick = nowTime;
                        }
                    } else {
                        limitTick = nowTime;
                    }
                    // Every 120 ms, Hy devices are sent the toggle command built with false.
                    if (nowTime - heartbeatTick > 120L) {
                        if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.Hy) {
                            byte[] cmd = NewControlActivity.getGpsDrone(NewControlActivity.this).buildToggleCommand(false);
                            NewControlActivity.getFlightController(NewControlActivity.this).send(cmd);
                        }
                        heartbeatTick = nowTime;
                    }
                    // GPS 跟随和环绕定时发码
                    if (nowTime - followTick > 220L) {
                        // Every 220 ms, a Hy device with a fix in guided mode or GPS follow gets
                        // the phone's location directly. For New devices with a fix, the follow
                        // mode decides what is queued, a follow waypoint for 1 or an orbit request
                        // for 2, each with count 1.
                        if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.Hy) {
                            if (NewControlActivity.getGpsDrone(NewControlActivity.this).isGpsReady()
                                    && (NewControlActivity.getGpsDrone(NewControlActivity.this).isGuidedMode()
                                    || NewControlActivity.getCtrlView(NewControlActivity.this) != null
                                    && NewControlActivity.getCtrlView(NewControlActivity.this).getGpsFollowState())) {
                                CoordinateUtils.LatLng2 remote = NewControlActivity.getRouteController(NewControlActivity.this).getMapLocation();
                                byte[] cmd = NewControlActivity.getGpsDrone(NewControlActivity.this).buildLocationCommand(remote.lat, remote.lng);
                                NewControlActivity.getFlightController(NewControlActivity.this).send(cmd);
                                NewControlActivity.setFollowCmdSent(NewControlActivity.this, true);
                            } else {
                                NewControlActivity.setFollowCmdSent(NewControlActivity.this, false);
                            }
                        } else if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.New
                                && NewControlActivity.getDroneController(NewControlActivity.this).isGpsReady()) {
                            if (NewControlActivity.getFollowMode(NewControlActivity.this) == 1) {
                                CoordinateUtils.LatLng2 remote = NewControlActivity.getRouteController(NewControlActivity.this).getMapLocation();
                                byte[] cmd = NewControlActivity.getDroneController(NewControlActivity.this)
                                        .buildWaypointFrame(remote.lat, remote.lng, 10, 1.2F, 0.0F);
                                NewControlActivity.getPendingCommands(NewControlActivity.this).add(new DroneController2.Payload("GPS跟随", cmd, 1));
                            } else if (NewControlActivity.getFollowMode(NewControlActivity.this) == 2) {
                                byte[] cmd = NewControlActivity.getDroneController(NewControlActivity.this).buildGpsRequest();
                                NewControlActivity.getPendingCommands(NewControlActivity.this).add(new DroneController2.Payload("环绕发码", cmd, 1));
                            }
                        }
                        followTick = nowTime;
                    }
                    // 提交环绕中心点
                    if (NewControlActivity.getGpsStep(NewControlActivity.this) > 0 && nowTime - aroundTick > 300L) {
                        NewControlActivity activity = NewControlActivity.this;
                        NewControlActivity.setGpsStep(activity, NewControlActivity.getGpsStep(activity) + 1);
                        if (NewControlActivity.getGpsStep(NewControlActivity.this) > 15) {
                            NewControlActivity.setGpsStep(NewControlActivity.this, 0);
                        }
                        CoordinateUtils.LatLng2 center = NewControlActivity.getRouteController(NewControlActivity.this).getCurrentLocation();
                        if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.Hy) {
                            byte[] cmd = NewControlActivity.getGpsDrone(NewControlActivity.this)
                                    .buildGpsAroundCommand(center.lat, center.lng, 8.0F,
                                    NewControlActivity.getGpsDrone(NewControlActivity.this).getHeight(),
                                    NewControlActivity.getSettingsView(NewControlActivity.this).getAroundR(), 0,
                                    new DroneController.CommandCallback() {
                                @Override
                                public void onCommand(DroneController controller, byte command) {
                                    // For Hy, command byte 1 means the centre was accepted. The
                                    // step is stopped and manualStart raised so the next control
                                    // packets carry it.
                                    if ((command & 0xff) == 1) {
                                        NewControlActivity.setGpsStep(NewControlActivity.this, 0);
                                        NewControlActivity.setManualStart(NewControlActivity.this, true);
                                        NewControlActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Context context = NewControlActivity.this;
                                                HexLogger.showToast(context, context.getString(R.string.SubmitGpsPtingOk));
                                            }
                                        });
                                    }
                                }
                            });
                            NewControlActivity.getFlightController(NewControlActivity.this).send(cmd);
                        } else if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.New) {
                            byte[] cmd = NewControlActivity.getDroneController(NewControlActivity.this)
                                    .buildSetPointCommand(center.lat, center.lng, 8.0F,
                                    NewControlActivity.getDroneController(NewControlActivity.this).flyInfo.height,
                                    NewControlActivity.getSettingsView(NewControlActivity.this).getAroundR(),
                                    NewControlActivity.getGpsStep(NewControlActivity.this),
                                    new DroneController2.RouteCallback() {
                                @Override
                                public void onRouteCommand(DroneController2 controller, byte event) {
                                    // For New, the acknowledgement must echo the current step. It
                                    // then switches follow mode to orbit and queues the start
                                    // command to go out five times.
                                    if ((event & 0xff) == NewControlActivity.getGpsStep(NewControlActivity.this)) {
                                        NewControlActivity.setGpsStep(NewControlActivity.this, 0);
                                        NewControlActivity.setManualStart(NewControlActivity.this, true);
                                        NewControlActivity.setFollowMode(NewControlActivity.this, 2);
                                        byte[] startCmd = NewControlActivity.getDroneController(NewControlActivity.this).buildGpsRequest();
                                        NewControlActivity.getPendingCommands(NewControlActivity.this)
                                                .add(new DroneController2.Payload("开始环绕", startCmd, 5));
                                        NewControlActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Context context = NewControlActivity.this;
                                                HexLogger.showToast(context, context.getString(R.string.SubmitGpsPtingOk));
                                            }
                                        });
                                    }
                                }
                            });
                            NewControlActivity.getPendingCommands(NewControlActivity.this).add(new DroneController2.Payload("环绕", cmd, 2));
                        }
                        aroundTick = nowTime;
                    }
                    // 逐个提交航点
                    if (nowTime - NewControlActivity.getLastTickMs(NewControlActivity.this) > 200L) {
                        NewControlActivity.setLastTickMs(NewControlActivity.this, nowTime);
                        if (NewControlActivity.getRouteMode(NewControlActivity.this) == 1) {
                            NewControlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CoordinateUtils.LatLng2 pt = NewControlActivity.getRouteController(NewControlActivity.this)
                                            .getPointAt(NewControlActivity.getPointIndex(NewControlActivity.this));
                                    if (pt != null) {
                                        if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.Hy) {
                                            byte[] data = NewControlActivity.getGpsDrone(NewControlActivity.this)
                                                    .buildGpsPointCommand(pt.lat, pt.lng, NewControlActivity.getPointIndex(NewControlActivity.this),
                                                    NewControlActivity.getGpsDrone(NewControlActivity.this).getHeight(), 5.0F, 0,
                                                    new DroneController.CommandCallback() {
                                                @Override
                                                public void onCommand(DroneController controller, byte command) {
                                                    // A new acknowledgement moves pointIndex on and
                                                    // zeroes lastTickMs so the next point goes out
                                                    // without waiting. For example, with 3 points, acks
                                                    // 0 and 1 advance to points 1 and 2, and ack 2
                                                    // finishes because 2 plus 1 is not below 3.
                                                    // Finishing sets routeMode 2 to stop sending and
                                                    // raises routeSent.
                                                    if (NewControlActivity.getTargetIndex(NewControlActivity.this) == command) {
                                                        return;
                                                    }
                                                    NewControlActivity.setTargetIndex(NewControlActivity.this, command);
                                                    if (NewControlActivity.getTargetIndex(NewControlActivity.this) + 1
                                                            < NewControlActivity.getRouteController(NewControlActivity.this).getWaypointCount()) {
                                                        if (NewControlActivity.getLoadView(NewControlActivity.this).isShowing()) {
                                                            NewControlActivity.getLoadView(NewControlActivity.this)
                                                                    .setText(NewControlActivity.this.getString(R.string.SubmitGpsPtingTip)
                                                                    + (NewControlActivity.getTargetIndex(NewControlActivity.this) + 1)
                                                                    + "/"
                                                                    + NewControlActivity.getRouteController(NewControlActivity.this).getWaypointCount());
                                                        }
                                                        NewControlActivity activity = NewControlActivity.this;
                                                        NewControlActivity.setPointIndex(activity,
                                                                NewControlActivity.getTargetIndex(activity) + 1);
                                                        NewControlActivity.setLastTickMs(NewControlActivity.this, 0L);
                                                        return;
                                                    }
                                                    NewControlActivity.setRouteMode(NewControlActivity.this, 2);
                                                    NewControlActivity.setRouteSent(NewControlActivity.this, true);
                                                    NewControlActivity.getLoadView(NewControlActivity.this).dismiss();
                                                    Context context = NewControlActivity.this;
                                                    HexLogger.showToast(context, context.getString(R.string.SubmitGpsPtingOk));
                                                }
                                            });
                                            NewControlActivity.getFlightController(NewControlActivity.this).send(data);
                                            HexLogger.logHex("HyGps RoutData: ", true, data, data.length);
                                            return;
                                        }
                                        if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.New) {
                                            String.format(Locale.ENGLISH,
                                                    "NewGps RoutData: 发送航点:lat:%-10.7f lon:%-10.7f  idx:%-3d",
                                                    Double.valueOf(pt.lat), Double.valueOf(pt.lng),
                                                    Integer.valueOf(NewControlActivity.getPointIndex(NewControlActivity.this)));
                                            byte[] data = NewControlActivity.getDroneController(NewControlActivity.this)
                                                    .buildNavCommand(pt.lat, pt.lng, NewControlActivity.getPointIndex(NewControlActivity.this),
                                                    NewControlActivity.getRouteController(NewControlActivity.this).getWaypointCount(),
                                                    NewControlActivity.getDroneController(NewControlActivity.this).flyInfo.height, 5.0F, 0,
                                                    new DroneController2.RouteCallback() {
                                                @Override
                                                public void onRouteCommand(DroneController2 controller, byte event) {
                                                    // The same rule as the Hy branch. New devices are
                                                    // also sent a start command, queued five times, once
                                                    // the last point is acknowledged.
                                                    if (NewControlActivity.getTargetIndex(NewControlActivity.this) == event) {
                                                        return;
                                                    }
                                                    NewControlActivity.setTargetIndex(NewControlActivity.this, event);
                                                    if (NewControlActivity.getTargetIndex(NewControlActivity.this) + 1
                                                            < NewControlActivity.getRouteController(NewControlActivity.this).getWaypointCount()) {
                                                        if (NewControlActivity.getLoadView(NewControlActivity.this).isShowing()) {
                                                            NewControlActivity.getLoadView(NewControlActivity.this)
                                                                    .setText(NewControlActivity.this.getString(R.string.SubmitGpsPtingTip)
                                                                    + (NewControlActivity.getTargetIndex(NewControlActivity.this) + 1)
                                                                    + "/"
                                                                    + NewControlActivity.getRouteController(NewControlActivity.this).getWaypointCount());
                                                        }
                                                        NewControlActivity activity = NewControlActivity.this;
                                                        NewControlActivity.setPointIndex(activity,
                                                                NewControlActivity.getTargetIndex(activity) + 1);
                                                        NewControlActivity.setLastTickMs(NewControlActivity.this, 0L);
                                                        return;
                                                    }
                                                    NewControlActivity.setRouteMode(NewControlActivity.this, 2);
                                                    NewControlActivity.setRouteSent(NewControlActivity.this, true);
                                                    byte[] cmd = NewControlActivity.getDroneController(NewControlActivity.this).buildGpsRequest();
                                                    NewControlActivity.getPendingCommands(NewControlActivity.this)
                                                            .add(new DroneController2.Payload("开始航线", cmd, 5));
                                                    NewControlActivity.getLoadView(NewControlActivity.this).dismiss();
                                                    Context context = NewControlActivity.this;
                                                    HexLogger.showToast(context, context.getString(R.string.SubmitGpsPtingOk));
                                                }
                                            });
                                            NewControlActivity.getFlightController(NewControlActivity.this).send(data);
                                            HexLogger.logHex("HyGps RoutData: ", true, data, data.length);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // 遥控刷新间隔
                    if (nowTime - sendTick > 50L) {
                        // Runs every 50 ms, about 20 control packets per second.
                        NewControlActivity.callSendControlCommand(NewControlActivity.this);
                        sendTick = nowTime;
                    }
                    lastDebugMs = debugMs;
                }
            }
        }).start();
        routeController.setSatelliteMode(settingsView.getStlMap());
        ctrlView.setCtrlUdrlRLmode(settingsView.getCtrlMode());
        checkLocationPermission(true);
    }

    // Clearing threadRunning ends the background loop on its next check. The detector is destroyed
    // and nulled so it is not used afterwards.
    @Override
    public void onDestroy() {
        Utils.releaseAll();
        flightController.release();
        routeController.onDestroy();
        ctrlView.resetState();
        threadRunning = false;
        lxGesture currentGesture = gesture;
        if (currentGesture != null) {
            currentGesture.Destroy();
            gesture = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        routeController.onLowMemory();
    }

    // Detaches every callback that onResume attached, so no stream, controller or widget events
    // arrive while paused. Recording is switched off on the button and on the device, and video
    // stops.
    @Override
    public void onPause() {
        lxCtrlView view = ctrlView;
        view.setOnoffBtnState(view.getOnoffBtnState());
        routeController.onPause();
        flightController.onPause();
        StreamKind streamTypes = flightController;
        streamTypes.frameCallback = null;
        streamTypes.dataCallback = null;
        streamTypes.textCallback = null;
        streamTypes.modeCallback = null;
        orientationHelper.listener = null;
        rectView.callback = null;
        eglView.mGestureCbk = null;
        settingsView.listener = null;
        gpsDrone.stateCallback = null;
        manualDrone.listener = null;
        ctrlView.setRecordBtnState(false);
        flightController.setRecording(false);
        flightController.stopVideo();
        super.onPause();
    }

    // The first granted entry for request code 1 or 2 marks storage or location as granted.
    // Refusals leave the stored state as it was.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grants) {
        super.onRequestPermissionsResult(requestCode, perms, grants);
        for (int ix = 0; ix < perms.length; ++ix) {
            if (grants[ix] != 0) {
                continue;
            }
            if (requestCode == 1) {
                storagePermState = 1;
                return;
            }
            if (requestCode == 2) {
                locationPermState = 1;
                return;
            }
            break;
        }
    }

    // Reattaches the callbacks. Video restarts if connected; otherwise the start image is shown
    // and frameSize follows it. Mirroring is then reapplied, and the status is refreshed for the
    // current device type.
    @Override
    public void onResume() {
        super.onResume();
        routeController.onResume();
        flightController.onResume();
        StreamKind streamTypes = flightController;
        streamTypes.frameCallback = this;
        streamTypes.dataCallback = this;
        streamTypes.textCallback = this;
        streamTypes.modeCallback = this;
        orientationHelper.listener = this;
        rectView.callback = this;
        eglView.mGestureCbk = this;
        settingsView.listener = this;
        gpsDrone.stateCallback = this;
        manualDrone.listener = this;
        if (streamTypes.isConnected()) {
            flightController.startVideo();
            ctrlView.setPanelEnabled(false);
        }
        if (!flightController.isConnected()) {
            lxEglView egl = eglView;
            if (egl != null) {
                egl.set(startBitmap);
                frameSize.set(startBitmap.getWidth(), startBitmap.getHeight());
                eglView.setRotate(0.0F);
                eglView.requestRender();
            }
        }
        setViewTypeGps(flightController.isControlSupported() && flightController.isGpsSupported());
        boolean swCamBtnState = ctrlView.getSwCamBtnState();
        boolean mirrorBtnState = ctrlView.getMirrorBtnState();
        applyMirror(swCamBtnState, mirrorBtnState, mirrorBtnState);
        if (flightController.getDevType() == StreamKind.DevType.Hy) {
            updatePlayInfo();
        } else if (flightController.getDevType() == StreamKind.DevType.New) {
            updateNewInfo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        routeController.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        routeController.onStart();
        flightController.onStart();
    }

    @Override
    public void onStop() {
        flightController.onStop();
        routeController.onStop();
        super.onStop();
    }

    // Runs on the UI thread. Action 0 turns the record button off, 1 takes a photo, 2 turns the
    // record button on, and other values are ignored.
    @Override
    public void onCommandStatus(DroneController2 drone, final int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int value = action;
                if (value != 0) {
                    if (value != 1) {
                        if (value != 2) {
                            return;
                        }
                        NewControlActivity.getCtrlView(NewControlActivity.this).setRecordBtnState(true);
                        return;
                    }
                    NewControlActivity.callTakeSnapshot(NewControlActivity.this);
                    return;
                }
                NewControlActivity.getCtrlView(NewControlActivity.this).setRecordBtnState(false);
            }
        });
    }

    // Locks on the array so averagePoint never sees a half-cleared ring. The cursor returns to 0.
    public final void clearPoints() {
        synchronized (samplePoints) {
            pointCursor = 0;
            for (int i = 0; i < samplePoints.length; ++i) {
                samplePoints[i].set(0.0F, 0.0F);
            }
        }
    }

    // On confirmation the landing button state is set, and New devices also get the land-or-lock
    // command queued to go out twice.
    @Override
    public void onLandingClicked(lxBasicView view) {
        promitView.show(getString(R.string.msg_LandingTitle), getString(R.string.msg_LandingTip),
                getString(R.string.msg_onBtn), getString(R.string.msg_okBtn), 0L, new lxPromitView.Callback() {
            @Override
            public void onButton(lxPromitView promit, lxPromitView.Choice choice) {
                promit.dismiss();
                if (choice == lxPromitView.Choice.Ok) {
                    NewControlActivity.getCtrlView(NewControlActivity.this).setLandingBtnSetate(true);
                    if (NewControlActivity.getFlightController(NewControlActivity.this).getDevType() == StreamKind.DevType.New) {
                        byte[] cmd = NewControlActivity.getDroneController(NewControlActivity.this).buildLandOrLockCommand();
                        NewControlActivity.getPendingCommands(NewControlActivity.this).add(new DroneController2.Payload("降落", cmd, 2));
                    }
                }
            }

            @Override
            public void onBind(lxPromitView promit, TextView textView) {
            }
        });
    }

    // Returns 0 for a null field, an empty field or text that is not a whole number. For example,
    // "12" gives 12 and "12a" gives 0.
    public final int parseEditInt(EditText editText) {
        if (editText == null) {
            return 0;
        }
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onExitClicked(lxBasicView view) {
        exitActivity();
    }

    // 平均最近的非零采样点
    public final PointF averagePoint() {
        // Points within 0.01 of the origin on both axes are cleared slots and are skipped. For
        // example, (0.1, 0), (0.3, 0) and two empty slots average to (0.2, 0). If every slot is
        // empty, (0, 0) is returned.
        PointF sum = new PointF(0.0F, 0.0F);
        int count = 0;
        synchronized (samplePoints) {
            PointF[] arr = samplePoints;
            for (PointF pt : arr) {
                if (Math.abs(pt.x) < 0.01 && Math.abs(pt.y) < 0.01) {
                    continue;
                }
                sum.x += pt.x;
                sum.y += pt.y;
                ++count;
            }
        }
        if (count > 0) {
            sum.x /= count;
            sum.y /= count;
        }
        return sum;
    }

    // Follow may start only with a connection and a GPS fix on the current device type, and each
    // failure shows its own toast.
    @Override
    public boolean onGpsFollowStartCheck(lxBasicView view) {
        if (!flightController.isConnected()) {
            HexLogger.showToast(this, getString(R.string.plsConnect));
            return false;
        }
        if (flightController.getDevType() == StreamKind.DevType.Hy ? !gpsDrone.isGpsReady()
                : flightController.getDevType() == StreamKind.DevType.New ? !manualDrone.isGpsReady() : true) {
            HexLogger.showToast(this, getString(R.string.check_nogps_follow));
            return false;
        }
        return true;
    }

    // Returns 0 when the permission has never been requested from this screen.
    public final int readPermissionFlag(String permission) {
        return (Integer) PrefsHelper.getValue(this, "XXH-" + permission, 0);
    }

    // Only the first valid fix away from (0, 0) re-centres the map on the phone.
    @Override
    public void onLocated(double lat, double lng, boolean valid, String address) {
        if (firstLocate && lat != 0.0 && lng != 0.0 && valid) {
            firstLocate = false;
            routeController.focusOnOwnPosition();
        }
        locationValid = valid;
    }

    // Looks up the layout views, creates ctrlView and mvView in code and adds them to
    // ctrlContainer, and wires the click and long-press listeners. startBitmap must already be
    // decoded, because it is shown as the first picture and sets the first frameSize.
    public final void bindViews() {
        ctrlContainer = findViewById(R.id.ctrlView);
        playAndMapLayout = findViewById(R.id.ActStPLayAndMapView);
        mapLayout = findViewById(R.id.ActStPLayMapView);
        (googleMapView = findViewById(R.id.ActStPlayGoogleMapView)).setBackgroundColor(-6710887);
        (changeLayout = findViewById(R.id.ActStPlayChanglView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inset toggles: Play becomes Map, and any other tag, including none, becomes
                // Play. Opening the map also asks for location permission.
                Object tag = NewControlActivity.getChangeLayout(NewControlActivity.this).getTag();
                ShowMode mode;
                if (tag instanceof ShowMode && ShowMode.Play.equals(tag)) {
                    mode = ShowMode.Map;
                } else {
                    mode = ShowMode.Play;
                }
                boolean showMap = mode.equals(ShowMode.Map);
                NewControlActivity.callSwitchView(NewControlActivity.this, mode, true);
                if (showMap) {
                    NewControlActivity.this.checkLocationPermission(true);
                }
            }
        });
        changeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Switching map type only works when more than one map provider is available. The
                // returned type is shown in a toast.
                if (!NewControlActivity.getRouteController(NewControlActivity.this).hasMultipleProviders()) {
                    return true;
                }
                int mapType = NewControlActivity.getRouteController(NewControlActivity.this).switchMapType();
                HexLogger.showToast(NewControlActivity.this,
                        mapType == 0 ? "Automatic" : mapType == 1 ? "Gaode" : mapType == 2 ? "Google" : "null");
                return true;
            }
        });
        (pathView = findViewById(R.id.mapPathView)).setVisibility(View.GONE);
        pathView.callback = new lxPathView.Callback() {
            @Override
            public void onPathEvent(lxPathView view, int event) {
                // Events 1 and 3 turn the drawn path into map overlay points. The drawing layer is
                // then cleared and hidden and path mode returns to 0.
                if (event == 3 || event == 1) {
                    List<PointF> pointList = view.getPointList();
                    if (pointList != null) {
                        NewControlActivity.getRouteController(NewControlActivity.this).setOverlayPoints(pointList);
                        view.clear();
                        view.setVisibility(View.GONE);
                        NewControlActivity.getCtrlView(NewControlActivity.this).setGpsPathMode(0);
                        NewControlActivity.getCtrlView(NewControlActivity.this)
                                .setGpsPtCount(NewControlActivity.getRouteController(NewControlActivity.this).getWaypointCount());
                    }
                }
            }

            @Override
            public void onPointAdded(lxPathView view, PointF point) {
            }
        };
        eglView = findViewById(R.id.ActEglView);
        mapPtButton = findViewById(R.id.MapPtBtn);
        (settingsView = findViewById(R.id.lxSetView)).setVisibility(View.GONE);
        (loadView = findViewById(R.id.lxLoadView)).setVisibility(View.GONE);
        (promitView = findViewById(R.id.lxPromitView)).setVisibility(View.GONE);
        lxCheckView view = findViewById(R.id.checkView);
        checkView = view;
        view.listener = this;
        view.setVisibility(checkViewVisible ? View.VISIBLE : View.GONE);
        mapPtButton.setSelWithBg(false, R.drawable.mappt_btn_nor, R.drawable.mappt_btn_sel);
        mapPtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewControlActivity.getRouteController(NewControlActivity.this).focusOnDrone();
            }
        });
        mapPtButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return NewControlActivity.getRouteController(NewControlActivity.this).focusOnOwnPosition();
            }
        });
        (drawView = findViewById(R.id.ActMainlxDrawView)).setVisibility(View.GONE);
        (rectView = findViewById(R.id.track_RectView)).setVisibility(View.GONE);
        (ctrlView = new lxCtrlView(this)).setCallback(this);
        ctrlContainer.addView(ctrlView);
        lxMvView mv = new lxMvView(this);
        mvView = mv;
        mv.callback = this;
        mv.setGlView(eglView);
        ctrlContainer.addView(mvView);
        (slider = findViewById(R.id.VLCSldier)).listener = this;
        debugScrollText = findViewById(R.id.debugtexts);
        debugText = findViewById(R.id.debugtext);
        testButton = findViewById(R.id.testBtn);
        timeButton = findViewById(R.id.timeBtn);
        debugScrollText.setMovementMethod(ScrollingMovementMethod.getInstance());
        slider.setRange(0.0F, 120.0F);
        slider.setValue(0.0F);
        slider.setTitleShow(true);
        if (!debugVisible) {
            slider.setVisibility(View.GONE);
            debugScrollText.setVisibility(View.GONE);
            testButton.setVisibility(View.GONE);
            timeButton.setVisibility(View.GONE);
            debugScrollText.setText("");
        }
        if (!debugEnabled) {
            debugText.setVisibility(View.GONE);
        }
        qrTestView = findViewById(R.id.setQRtestView);
        qrQ1Edit = findViewById(R.id.setQRtestQ1);
        qrQ2Edit = findViewById(R.id.setQRtestQ2);
        qrTh1Edit = findViewById(R.id.setQRtestTh1);
        qrTh2Edit = findViewById(R.id.setQRtestTh2);
        qrOkButton = findViewById(R.id.setQRtestOk);
        qrTestView.setVisibility(View.GONE);
        qrOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StreamKind streamTypes = NewControlActivity.getFlightController(NewControlActivity.this);
                NewControlActivity activity = NewControlActivity.this;
                int q1 = NewControlActivity.parseEdit(activity, NewControlActivity.getEditQ1(activity));
                int q2 = NewControlActivity.parseEdit(activity, NewControlActivity.getEditQ2(activity));
                int th1 = NewControlActivity.parseEdit(activity, NewControlActivity.getEditTh1(activity));
                streamTypes.setQrParams(q1, q2, th1, NewControlActivity.parseEdit(activity, NewControlActivity.getEditTh2(activity)));
            }
        });
        lxEglView egl = eglView;
        egl.mGestureCbk = this;
        // Zoom is held between 1 and 5.9.
        egl.setLimtScale(1.0F, 5.9F);
        eglView.set(startBitmap);
        eglView.setRotate(0.0F);
        frameSize.set(startBitmap.getWidth(), startBitmap.getHeight());
        refreshSwitchCam();
        // Created in code and hidden. The background loop writes the stream's rate and frame count
        // into it every 200 ms.
        TextView tipText = gpsTipText = new TextView(this);
        ctrlContainer.addView(tipText);
        gpsTipText.setGravity(Gravity.CENTER);
        gpsTipText.setTextColor(-65536);
        gpsTipText.setVisibility(View.GONE);
    }

    // The return value becomes the switch button's state: true only while connected.
    @Override
    public boolean onSwCamChanged(lxBasicView view, boolean enable) {
        return applyEnable(enable);
    }

    // Only the first touch after follow is turned on selects a target. targetSelectState stays 1
    // until onFlowChanged turns follow off.
    @Override
    public void onPointTouched(PointF pointF) {
        if (handFollowOn && targetSelectState == 0) {
            targetSelectState = 1;
            flightController.selectTarget(pointF.x, pointF.y);
        }
    }

    // Each sample runs on its own thread. Missing detector or bad input re-arms sampling and
    // returns. Detection runs only on PixelFrame data, and the first box's classname goes into the
    // next hitCodes slot, with 0 for no box. Once slot 2 is written the three codes are judged:
    // code 2 toggles recording, code 3 takes a photo, and the ring is cleared. The next sample
    // waits 2000, 1000 or 300 ms through uiHandler.
    public final void detectGesture(final GestureFrame frame, final int width, final int height, int indexRef) {
        if (frame != null && width > 0 && height > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (NewControlActivity.getGesture(NewControlActivity.this) == null) {
                        NewControlActivity.callInitGesture(NewControlActivity.this);
                    }
                    if (NewControlActivity.getGesture(NewControlActivity.this) == null) {
                        NewControlActivity.setSnapshotPending(NewControlActivity.this, true);
                        return;
                    }
                    List<lxGesture.lxBox> label;
                    if (frame instanceof PixelFrame) {
                        label = NewControlActivity.getGesture(NewControlActivity.this)
                                .Detect(frame.getData(), width, height, frame.getFormat() == 1);
                    } else {
                        label = null;
                    }
                    NewControlActivity activity = NewControlActivity.this;
                    NewControlActivity.setHitCursor(activity,
                            (NewControlActivity.getHitIndex(activity) + 1) % NewControlActivity.getHitCodes(NewControlActivity.this).length);
                    if (label != null && label.size() > 0) {
                        NewControlActivity.getHitCodes(NewControlActivity.this)[NewControlActivity.getHitIndex(NewControlActivity.this)] = label.get(0).classname;
                    } else {
                        NewControlActivity.getHitCodes(NewControlActivity.this)[NewControlActivity.getHitIndex(NewControlActivity.this)] = 0;
                    }
                    long nextDelay;
                    // 一组识别结果满后再判断手势
                    if (NewControlActivity.getHitIndex(NewControlActivity.this)
                            >= NewControlActivity.getHitCodes(NewControlActivity.this).length - 1) {
                        if (NewControlActivity.hasEnoughHits(NewControlActivity.this, 2)) {
                            NewControlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Asks to record when the encoder is idle and to stop when it
                                    // is recording, so the same gesture starts and stops.
                                    NewControlActivity.getCtrlView(NewControlActivity.this)
                                            .setRecordBtnState(NewControlActivity.getEglView(NewControlActivity.this).getRecState() == 0);
                                }
                            });
                            nextDelay = 2000L;
                        } else if (NewControlActivity.hasEnoughHits(NewControlActivity.this, 3)) {
                            NewControlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NewControlActivity.callTakeSnapshot(NewControlActivity.this);
                                }
                            });
                            nextDelay = 1000L;
                        } else {
                            nextDelay = 0L;
                        }
                        NewControlActivity.callClearHitCodes(NewControlActivity.this);
                    } else {
                        nextDelay = 0L;
                    }
                    if (nextDelay > 0L) {
                        NewControlActivity.this.uiHandler.sendEmptyMessageDelayed(200, nextDelay);
                        return;
                    }
                    NewControlActivity.this.uiHandler.sendEmptyMessageDelayed(200, 300L);
                }
            }).start();
        }
    }

    // Shares the 300 ms debounce with onMvClose.
    @Override
    public void onMvClicked(lxBasicView view) {
        long nowMs = lxPro.SystemTimeMs();
        if (nowMs - lastTapMs < 300L) {
            return;
        }
        lastTapMs = nowMs;
        setSlideOpen(true);
    }

    // 拼接上次未收完的帧, 再继续拆分后续的帧
    public final void parseFrameSegments(byte[] bs) {
        // Clears the pending flag first, then rechecks the buffered header. need is the number of
        // bytes still missing, copied from bs starting after its head byte. offset is where the
        // next frame begins. For example, a 20-byte frame with 12 bytes held needs 8, takes bs[1]
        // to bs[8], and scanning resumes at 9.
        if (bs != null && bs.length >= 6) {
            rawParse = false;
            byte[] buf = rawBuf;
            byte lengthByte = buf[1];
            if ((lengthByte & 0xff) == (buf[3] & 0xff) + 4) {
                int frameLength = lengthByte & 0xff;
                int have = rawLen;
                int need = frameLength - have;
                int offset = need + 1;
                // The finished frame must fit in the 500-byte rawBuf.
                if (offset + have < buf.length) {
                    if (offset <= bs.length) {
                        System.arraycopy(bs, 1, buf, have, need);
                        manualDrone.onReceive(rawBuf, frameLength);
                        int step;
                        // Frames after the finished one are split the same way onUavData splits
                        // them, and a new trailing partial frame is stored for the next packet.
                        for (; offset < bs.length; offset += step) {
                            if (bs[offset] != -91 || offset + 3 >= bs.length
                                    || (bs[offset + 1] & 0xff) != (bs[offset + 3] & 0xff) + 4) {
                                step = 1;
                            } else {
                                step = bs[offset + 1] & 0xff;
                                if (offset + step <= bs.length) {
                                    System.arraycopy(bs, offset, rawBuf, 0, step);
                                    manualDrone.onReceive(rawBuf, step);
                                } else {
                                    rawTimeMs = System.currentTimeMillis();
                                    rawParse = true;
                                    int remain = rawLen = bs.length - offset;
                                    System.arraycopy(bs, offset, rawBuf, 0, remain);
                                }
                            }
                        }
                    } else {
                        // When the packet is still too short to finish the frame, its body is
                        // appended and rawLen grows by that amount.
                        System.arraycopy(bs, 1, buf, have, bs.length - 1);
                        rawLen += bs.length - 1;
                    }
                }
            }
        }
    }

    // Acts only while the gyro button is on. Values are negated when the display is rotated 270
    // degrees. Readings between -1 and 1 count as 0, and the rest are multiplied by 10 and
    // subtracted from the centre value 50. For example, x 3 and y -2 give setTrackPosition(30,
    // 20).
    @Override
    public void onAccelerate(float x, float y) {
        lxCtrlView view = ctrlView;
        if (view != null && view.getGyoBtnState()) {
            int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270) {
                x = -x;
                y = -y;
            }
            float pitch = -((y < 1.0F && y > -1.0F ? 0.0F : y) * 10.0F);
            float roll = (x < 1.0F && x > -1.0F ? 0.0F : x) * 10.0F;
            ctrlView.setTrackPosition(50.0F - pitch, 50.0F - roll);
        }
    }

    // The record button is turned off and video stopped before finishing, so neither keeps running
    // past this screen.
    public final void exitActivity() {
        ctrlView.setRecordBtnState(false);
        flightController.stopVideo();
        finish();
    }

    @Override
    public void onDeviceList(BaseController link, List list) {
    }

    // Called from the background loop every 50 ms, and acts only when connected and the control
    // state is 1. With the on/off button off, a control-capable device gets one all-zero 8-byte
    // packet. Otherwise the sticks are mixed with any detection or touch steering and written into
    // the current protocol's controller, which then sends.
    public final void sendControlCommand() {
        if (flightController.isConnected()) {
            int ctrlState = flightController.getCtrlState();
            int speed = 1;
            if (ctrlState == 1) {
                if (!ctrlView.getOnoffBtnState()) {
                    // 关闭遥控后发送一次空指令
                    if (flightController.isControlSupported() && idleCmdPending) {
                        // The flag is set again only when control is turned back on, so this
                        // packet goes out once per switch-off.
                        idleCmdPending = false;
                        flightController.send(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                        return;
                    }
                } else {
                    idleCmdPending = true;
                    long nowTemp = System.currentTimeMillis();
                    boolean hand = ctrlView.getHandFlowState();
                    boolean hasTarget = hasTouchPoint;
                    float throttleValue = 0.7F;
                    float handThrottle = 0.5F;
                    float offset = 0.0F;
                    float rudderValue;
                    float elevatorValue;
                    // Detection steering applies only within 200 ms of the last hit. Dead zones of
                    // ±0.035 vertically and ±0.03 horizontally apply, throttle is held to 0.25 to
                    // 0.7 and rudder to 0.38 to 0.62. For example, a target at (0.1, 0.3) gives
                    // rudder 0.57, and throttle 0.7 because vy is 0.765.
                    if (hasTarget && nowTemp - lastHitMs < 200L) {
                        PointF target = pointScratch;
                        float ty = target.y;
                        float vy = (ty > 0.035F ? ty - 0.035F : ty < -0.035F ? ty + 0.035F : 0.0F) + 0.5F;
                        float tx = target.x;
                        if (tx > 0.03F) {
                            offset = tx - 0.03F;
                        } else if (tx < -0.03F) {
                            offset = tx + 0.03F;
                        }
                        rudderValue = offset + 0.5F;
                        if (!(vy > 0.7F)) {
                            throttleValue = 0.25F;
                            if (!(vy < 0.25F)) {
                                throttleValue = vy;
                            }
                        }
                        if (rudderValue > 0.62F) {
                            rudderValue = 0.62F;
                        } else if (rudderValue < 0.38F) {
                            rudderValue = 0.38F;
                        }
                        handThrottle = throttleValue;
                        elevatorValue = 0.5F;
                    } else if (stickCtrl && nowTemp - stickStartMs < 200L) {
                        float ty = pointScratch.y;
                        if (ty > 0.09F || ty < -0.06F) {
                            elevHold = true;
                        }
                        if (ty <= 0.06F && ty >= -0.06F) {
                            elevHold = false;
                        }
                        float dy = ty > 0.06F ? ty - 0.06F : ty < -0.06F ? ty + 0.06F : 0.0F;
                        elevatorValue = (!elevHold ? 0.0F : dy) + 0.5F;
                        float tx = pointScratch.x;
                        if (tx > 0.045F) {
                            offset = tx - 0.045F;
                        } else if (tx < -0.045F) {
                            offset = tx + 0.045F;
                        }
                        float rx = offset + 0.5F;
                        if (elevatorValue > 0.78F) {
                            elevatorValue = 0.78F;
                        } else if (elevatorValue < 0.22F) {
                            elevatorValue = 0.22F;
                        }
                        if (rx > 0.7F) {
                            rudderValue = 0.7F;
                        } else {
                            rudderValue = 0.3F;
                            if (!(rx < 0.3F)) {
                                rudderValue = rx;
                            }
                        }
                    } else {
                        elevatorValue = 0.5F;
                        rudderValue = 0.5F;
                    }
                    lxCtrlView view = ctrlView;
                    int gpsFollow = view != null && view.getGpsFollowState() ? 1 : 0;
                    if (flightController.getDevType() == StreamKind.DevType.Hy) {
                        // In hand follow, throttle comes from detection and yaw from detection or
                        // touch. Roll and pitch add any path offset to the sticks.
                        gpsDrone.throttle = !hand ? ctrlView.getTrSliderYpercent() : handThrottle;
                        gpsDrone.yaw = !hand && !stickCtrl ? ctrlView.getTrSliderXpercent() : rudderValue;
                        gpsDrone.roll = ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX();
                        gpsDrone.pitch = !stickCtrl ? ctrlView.getEaSliderYpercent() + ctrlView.getPathPercentY() : elevatorValue;
                        gpsDrone.throttleTrim = ctrlView.getTTuningVpercent();
                        gpsDrone.yawTrim = ctrlView.getRTuningVpercent();
                        gpsDrone.rollTrim = ctrlView.getATuningVpercent();
                        gpsDrone.pitchTrim = ctrlView.getETuningVpercent();
                        gpsDrone.flagByte8Bit4 = ctrlView.getUpBtnState() ? 1 : 0;
                        gpsDrone.flagByte8Bit5 = ctrlView.getDownBtnState();
                        gpsDrone.flagByte8Bit6 = ctrlView.getStopBtnState();
                        gpsDrone.flagByte8Bit7 = ctrlView.getRollBtnState();
                        gpsDrone.flagByte9Bit0 = ctrlView.getBackBtnState();
                        gpsDrone.flagByte9Bit1 = ctrlView.getHeadlessBtnState();
                        gpsDrone.flagByte9Bit2 = calibGyroPending;
                        gpsDrone.flagByte9Bit3 = calibMagPending;
                        gpsDrone.flagByte9Bit4 = ctrlView.getHlBtnState();
                        // Speed is 0 while hand or touch steering is active. During GPS follow it
                        // stays at 1. Otherwise it follows the speed button.
                        if (!hand && !stickCtrl) {
                            if (gpsFollow == 0) {
                                speed = ctrlView.getSpeedBtnState();
                            }
                        } else {
                            speed = 0;
                        }
                        gpsDrone.modeByte10Low = speed;
                        gpsDrone.flagByte9Bit5 = hand;
                        gpsDrone.flagByte9Bit6 = stickCtrl;
                        gpsDrone.flagByte9Bit7 = ctrlView.getRecordBtnState();
                        gpsDrone.modeByte10High = ctrlView.getPtzUpDnState();
                        gpsDrone.flagByte10Bit0 = ctrlView.getGpsFollowState();
                        gpsDrone.flagByte10Bit1 = manualStart;
                        gpsDrone.flagByte10Bit2 = routeSent;
                        gpsDrone.flagByte10Bit3 = ctrlView.getExitGpsModelState();
                        gpsDrone.flagByte11Bit0 = ctrlView.getLockBtnState();
                        // Hy devices get a full status packet on every tick, with no queue.
                        byte[] cmdbuf = gpsDrone.buildStatusPacket();
                        if (cmdbuf != null) {
                            flightController.send(cmdbuf);
                            return;
                        }
                    } else if (flightController.getDevType() == StreamKind.DevType.New) {
                        manualDrone.throttle = !hand ? ctrlView.getTrSliderYpercent() : handThrottle;
                        manualDrone.yaw = !hand && !stickCtrl ? ctrlView.getTrSliderXpercent() : rudderValue;
                        manualDrone.roll = ctrlView.getEaSliderXpercent() + ctrlView.getPathPercentX();
                        manualDrone.pitch = !stickCtrl ? ctrlView.getEaSliderYpercent() + ctrlView.getPathPercentY() : elevatorValue;
                        manualDrone.throttleTrim = ctrlView.getTTuningVpercent();
                        manualDrone.yawTrim = ctrlView.getRTuningVpercent();
                        manualDrone.rollTrim = ctrlView.getATuningVpercent();
                        manualDrone.pitchTrim = ctrlView.getETuningVpercent();
                        manualDrone.flagByte8Bit4 = ctrlView.getUpBtnState() ? 1 : 0;
                        manualDrone.flagByte8Bit5 = ctrlView.getDownBtnState();
                        manualDrone.flagByte8Bit6 = ctrlView.getStopBtnState();
                        manualDrone.flagByte8Bit7 = ctrlView.getRollBtnState();
                        manualDrone.flagByte9Bit0 = ctrlView.getBackBtnState();
                        manualDrone.flagByte9Bit1 = ctrlView.getHeadlessBtnState();
                        manualDrone.flagByte9Bit2 = calibGyroPending;
                        manualDrone.flagByte9Bit3 = calibMagPending;
                        manualDrone.flagByte9Bit4 = ctrlView.getHlBtnState();
                        manualDrone.modeByte10Low = !hand && !stickCtrl ? ctrlView.getSpeedBtnState() : 0;
                        manualDrone.flagByte9Bit5 = hand;
                        manualDrone.flagByte9Bit6 = stickCtrl;
                        manualDrone.buttonState = ctrlView.getPtzUpDnState();
                        manualDrone.flagByte10Bit0 = ctrlView.getGpsFollowState();
                        manualDrone.flagByte10Bit1 = manualStart;
                        manualDrone.flagByte10Bit2 = routeSent;
                        manualDrone.flagByte10Bit3 = ctrlView.getExitGpsModelState();
                        manualDrone.flagByte11Bit0 = ctrlView.getLockBtnState();
                        // Calibration is queued once to go out twice and cleared at once. If both
                        // are requested, gyro goes first and compass on a later tick.
                        if (calibGyroPending) {
                            calibGyroPending = false;
                            byte[] cmdbuf = manualDrone.buildStartupCheck();
                            pendingCommands.add(new DroneController2.Payload("陀螺仪校准", cmdbuf, 2));
                        } else if (calibMagPending) {
                            calibMagPending = false;
                            byte[] cmdbuf = manualDrone.buildPreflightCheck();
                            pendingCommands.add(new DroneController2.Payload("地磁校准", cmdbuf, 2));
                        }
                        // An exit-GPS command is queued, with count 1, on every tick while that
                        // state is set, and the follow mode goes back to 0. GPS follow then
                        // switches it to 1.
                        if (ctrlView.getExitGpsModelState()) {
                            byte[] cmdbuf = manualDrone.buildExitGpsCommand();
                            pendingCommands.add(new DroneController2.Payload("取消GPS功能", cmdbuf, 1));
                            followModeValue = 0;
                        }
                        if (ctrlView.getGpsFollowState()) {
                            followModeValue = 1;
                        }
                        pendingCommands.size();
                        // 先发队列中的命令, 队列为空时发操控指令
                        DroneController2.Payload pld;
                        // Only the head entry is sent on a tick. For example, an entry with count
                        // 2 goes out on two consecutive ticks, 100 ms in all, before the next
                        // entry or a joystick frame.
                        if (pendingCommands.size() > 0) {
                            pld = (DroneController2.Payload) pendingCommands.get(0);
                        } else {
                            pld = null;
                        }
                        if (pld != null) {
                            int count = pld.code;
                            if (count > 0) {
                                pld.code = count - 1;
                            }
                            if (pld.code <= 0) {
                                pendingCommands.remove(pld);
                            }
                            byte[] data = pld.data;
                            if (data != null) {
                                int sts = flightController.send(data);
                                String message = "onSendManualCtrlCmd " + pld.name + ": " + sts;
                                byte[] sent = pld.data;
                                HexLogger.logHex(message, true, sent, sent.length);
                                return;
                            }
                        } else {
                            // The joystick frame goes out only when the queue is empty. Logging
                            // happens only when its second-to-last byte changes, to keep the log
                            // readable.
                            byte[] cmdbuf = manualDrone.buildJoystickFrame();
                            if (cmdbuf != null) {
                                int sts = flightController.send(cmdbuf);
                                byte[] previous = lastCmd;
                                if (previous == null || previous[previous.length - 2] != cmdbuf[cmdbuf.length - 2]) {
                                    lastCmd = cmdbuf;
                                    HexLogger.logHex("onSendManualCtrlCmd 操控: " + sts, true, cmdbuf, cmdbuf.length);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Only type 0 with a JSON body is handled, and its command key must equal the device-callback
    // id. A photo key takes a snapshot. A record key sets the record button only when its value
    // differs from the last one received. Parse errors are printed and the message is dropped.
    @Override
    public void onStreamText(BaseController link, int type, String jsonStr) {
        if (type == 0 && !TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jo = new JSONObject(jsonStr);
                if ((jo.has(lxPro.lxCmd.keyCmd()) ? jo.getInt(lxPro.lxCmd.keyCmd()) : -1)
                        != lxPro.lgDevCbk.getKId()) {
                    lxPro.lgStrSet.getKId();
                    return;
                }
                if (jo.has(lxPro.lgDevCbk.keyDevCbkPic())) {
                    jo.getInt(lxPro.lgDevCbk.keyDevCbkPic());
                    takeSnapshot();
                }
                if (jo.has(lxPro.lgDevCbk.keyDevCbkRec())) {
                    int recFlag = jo.getInt(lxPro.lgDevCbk.keyDevCbkRec());
                    if (lastRecFlag != recFlag) {
                        lastRecFlag = recFlag;
                        ctrlView.setRecordBtnState(recFlag == 1);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void setViewTypeGps(boolean gps) {
        ctrlView.setViewType(lxCtrlView.CtrlViewType.elxCtrlViewTypeGps);
    }

    // The two layouts that switchView toggles between, stored as changeLayout's tag.
    public enum ShowMode {
        Play,
        Map
    }

    // Wraps pixel data from a snapshot for detectGesture. A format of 1 is passed to Detect as
    // true.
    public abstract static class GestureFrame {
        public byte[] extra = null;
        public int[] data;
        public int format;

        public GestureFrame(int[] data, int format) {
            this.data = data;
            this.format = format;
        }

        public int[] getData() {
            return data;
        }

        public int getFormat() {
            return format;
        }
    }

    // The only frame type detectGesture runs detection on; it gets its pixels from the onFrame
    // snapshot callback.
    public static class PixelFrame extends GestureFrame {
        public PixelFrame(int[] imageData, int format) {
            super(imageData, format);
        }
    }
}
