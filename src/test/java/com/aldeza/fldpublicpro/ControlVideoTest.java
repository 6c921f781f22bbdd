package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aldeza.fldpublicpro.lxCtrlView.lxCtrlView;
import com.aldeza.fldpublicpro.lxCtrlView.lxGpsCtrlView;
import com.briviLio.lxEglView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;
import drone.FlightController;
import unnamed.FileUtils;
import unnamed.RtspPlayerController;
import unnamed.StreamKind;

/** Video, photos and recordings on the control screen, from the stand-in drone's camera. */
@RunWith(RobolectricTestRunner.class)
public class ControlVideoTest {
    private DroneStandIn drone;
    private ActivityController<NewControlActivity> screen;

    @After
    public void tearDown() throws Exception {
        if (drone == null) return;
        ReflectionHelpers.setField(RtspPlayerController.INSTANCE.player, "nativePlayer", 0L);
        if (screen != null) screen.pause().stop().destroy();
        drone.stop();
        StreamKind kind = StreamKind.getInstance();
        waitFor(() -> kind.getLinkInfo().toString().endsWith("Dis"));
    }

    /** Opens the screen on the stand-in drone; keyed: with the handles that only tests set, showing the camera. */
    private NewControlActivity open(boolean keyed) throws Exception {
        drone = DroneStandIn.start(new FlightController(false));
        StreamKind kind = StreamKind.getInstance();
        if (keyed) ReflectionHelpers.setField(RtspPlayerController.INSTANCE.player, "nativePlayer", 1L);
        // A link left up by an earlier test's drone: bring it up again.
        if (kind.getLinkInfo().toString().endsWith("Ed") && !kind.isConnected()) RtspPlayerController.INSTANCE.connect();
        screen = Robolectric.buildActivity(NewControlActivity.class).setup();
        NewControlActivity a = screen.get();
        if (keyed) ReflectionHelpers.setField(a.eglView, "mEgl", 1L);
        waitFor(() -> a.flightController.isStreamReady() && a.flightController.getDevType() == StreamKind.DevType.Hy);
        if (keyed) {
            a.flightController.startVideo();
            // The camera's frames are on the view (a snapshot without a file succeeds).
            waitFor(() -> a.frameSize.y == 360 && a.eglView.snapshot(0, 0, 0, null, (lxEglView.BitmapCbk) null) == 0);
        }
        return a;
    }

    /** The view shows the frame turned on both axes: its red top-left mark is at the bottom right. */
    private static boolean mirrored(NewControlActivity a) {
        Bitmap[] shot = new Bitmap[1];
        a.eglView.snapshot(0, 0, 0, null, (lxEglView.BitmapCbk) (bmp, px, jpeg, w, h, path, type, msg) -> shot[0] = bmp);
        if (shot[0] == null) return false;
        int corner = shot[0].getPixel(shot[0].getWidth() - 4, shot[0].getHeight() - 4);
        return Color.red(corner) > 200 && Color.green(corner) < 80;
    }

    private static lxGpsCtrlView panel(NewControlActivity a) {
        return (lxGpsCtrlView) a.ctrlView.views.get(lxCtrlView.CtrlViewType.elxCtrlViewTypeGps);
    }

    private static File[] files(NewControlActivity a, String folder) {
        File[] f = new File(FileUtils.getStorageDir(a, folder)).listFiles();
        return f != null ? f : new File[0];
    }

    @Test
    public void photoButtonRemoteKeyAndDronePacketEachSaveAPhotoWithSound() throws Exception {
        NewControlActivity a = open(true);
        panel(a).captureBtn.performClick();
        waitFor(() -> files(a, "FldPro PIC").length == 1); // photos are named by the millisecond
        drone.pressRemoteKey(2);
        waitFor(() -> files(a, "FldPro PIC").length == 2);
        drone.pressCameraKey(true);
        waitFor(() -> files(a, "FldPro PIC").length == 3 && drone.photos() == 3);
        for (File f : files(a, "FldPro PIC")) assertEquals(360, BitmapFactory.decodeFile(f.getPath()).getHeight());
        assertTrue(shadowOf(MyApplication.soundPool).wasResourcePlayed(R.raw.takephoto));
        // Gesture control on: the detector gets the frames as pixels.
        a.settingsView.gestureBtn.performClick();
        waitFor(() -> a.stepCounter > 0);
    }

    @Test
    public void recordButtonRecordsWithThumbnailAndRunningTime() throws Exception {
        NewControlActivity a = open(true);
        lxGpsCtrlView p = panel(a);
        p.recordBtn.performClick();
        waitFor(() -> drone.recording() && p.recordTimeText.getText().toString().matches("00:0[1-9]"));
        File[] rec = files(a, "FldPro REC");
        assertEquals(2, rec.length); // the .mp4 and its .mp4.pic thumbnail
        p.recordBtn.performClick();
        waitFor(() -> !drone.recording() && a.eglView.getRecState() == 0);
        for (File f : rec) assertTrue(f.getName(), f.length() > 0);
        assertTrue(shadowOf(MyApplication.soundPool).wasResourcePlayed(R.raw.recode_stop));
    }

    @Test
    public void cameraMirrorZoomVrAndMapSwitchAct() throws Exception {
        NewControlActivity a = open(true);
        lxGpsCtrlView p = panel(a);
        // The first camera's mirror is the drone's flip.
        a.settingsView.mirrorBtn.performClick();
        waitFor(() -> drone.mirrorState() == 1);
        // The second camera's small frames read its own setting (off); turned on, the view mirrors the picture.
        p.swCamBtn.performClick();
        waitFor(() -> drone.streamId() == 2 && a.frameSize.y == 180 && drone.mirrorState() == 0 && !mirrored(a));
        a.settingsView.mirrorBtn.performClick();
        waitFor(() -> mirrored(a));
        assertEquals(0, drone.mirrorState());
        // Zoom: the value the zoom slider reports, then a pinch.
        p.sclSlider.setValue(2.0f);
        p.onSliderEvent(p.sclSlider, 0);
        assertEquals(2.0f, a.eglView.getScale(), 0.01f);
        a.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int i = 0; i < 6; i++) a.eglView.dispatchTouchEvent(touch(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE, 2, 200 + 40 * i));
        a.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 2, 400));
        assertTrue(a.eglView.getScale() > 2.0f);
        // VR: two views side by side.
        p.vr3DBtn.performClick();
        assertEquals(2, a.eglView.getSplitScreen());
        // Map/video switch: the video goes to the corner and a tap on it brings it back.
        int full = a.eglView.getLayoutParams().width;
        a.changeLayout.performClick();
        assertTrue(a.eglView.getLayoutParams().width < full);
        a.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
        a.eglView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(full, a.eglView.getLayoutParams().width);
        // The second camera's mirror setting reads back in the screen opened again.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(NewControlActivity.class).setup();
        NewControlActivity b = screen.get();
        assertEquals(-1, a.eglView.snapshot(0, 0, 0, null, (lxEglView.BitmapCbk) null)); // the closed screen's view let its native handle go
        ReflectionHelpers.setField(b.eglView, "mEgl", 1L);
        waitFor(() -> b.frameSize.y == 180 && mirrored(b));
    }

    @Test
    public void withoutTheKeyPhotoAndRecordAreMadeOnTheDroneOnly() throws Exception {
        NewControlActivity a = open(false);
        lxGpsCtrlView p = panel(a);
        p.captureBtn.performClick();
        p.recordBtn.performClick();
        waitFor(() -> drone.photos() == 1 && drone.recording());
        assertEquals(0, files(a, "FldPro PIC").length);
        assertEquals(0, files(a, "FldPro REC").length);
    }

    /** A touch of one finger at (100 + span, 100), or of n fingers from (100, 100) span apart. */
    private static MotionEvent touch(int action, int n, float span) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = 100 + (n == 1 ? span : i * span);
            pc[i].y = 100;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
