package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.aldeza.fldpublicpro.lxCtrlView.lxCtrlView;
import com.aldeza.fldpublicpro.lxCtrlView.lxGpsCtrlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;
import drone.FlightController;
import unnamed.BaseController;
import unnamed.StreamKind;

/** The flight-control screen against the stand-in drone on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NewControlActivityTest {
    DroneStandIn drone;
    ActivityController<NewControlActivity> screen;
    private volatile BaseController.ConnState linkState = null;

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        if (drone != null) drone.stop();
        // The link is one for the process: the next test starts once it has seen the drone go.
        waitFor(() -> linkState == BaseController.ConnState.Dis);
    }

    /** Starts the stand-in with a flight controller of the given protocol and opens the screen. */
    NewControlActivity open(FlightController fc, StreamKind.DevType type) throws Exception {
        drone = DroneStandIn.start(fc);
        StreamKind.getInstance().addListener(new StreamKind.StreamListener() {
            @Override
            public void onStreamModeChanged(StreamKind.Kind kind) {
            }

            @Override
            public void onConnStateChanged(BaseController controller, BaseController.ConnState state) {
                linkState = state;
            }
        });
        screen = Robolectric.buildActivity(NewControlActivity.class).setup();
        NewControlActivity a = screen.get();
        waitFor(() -> a.flightController.isConnected() && a.flightController.getCtrlState() == 1
                && a.flightController.getDevType() == type);
        return a;
    }

    /** The drone goes away: the panel shows the disconnected state; it comes back with the drone. */
    private void dropAndReturn(NewControlActivity a, FlightController fc) throws Exception {
        lxGpsCtrlView p = panel(a);
        String disconnected = a.getString(R.string.plsConnect);
        drone.stop();
        waitFor(() -> p.statusText.getText().toString().equals(disconnected) && p.gpsSatImg.text.getText().toString().equals("N/A"));
        drone = DroneStandIn.start(fc);
        waitFor(() -> !p.statusText.getText().toString().equals(disconnected) && !p.gpsSatImg.text.getText().toString().equals("N/A"));
    }

    static lxGpsCtrlView panel(NewControlActivity a) {
        return (lxGpsCtrlView) a.ctrlView.views.get(lxCtrlView.CtrlViewType.elxCtrlViewTypeGps);
    }

    @Test
    public void takeOffButtonFliesTheHyDroneAndItsHeightShowsOnThePanel() throws Exception {
        FlightController fc = new FlightController(false);
        NewControlActivity a = open(fc, StreamKind.DevType.Hy);
        lxGpsCtrlView p = panel(a);
        // Motors first: the lock button asks, OK unlocks.
        p.lockBtn.performClick();
        assertEquals(View.VISIBLE, a.promitView.getVisibility());
        a.promitView.okBtn.performClick();
        waitFor(() -> fc.toString().contains("motors:true"));
        // Take-off asks too; OK sets the take-off key in the control packet.
        p.risingBtn.performClick();
        a.promitView.okBtn.performClick();
        waitFor(() -> fc.toString().contains("flying:true"));
        // The drone's telemetry reaches the panel: height above 1 m.
        waitFor(() -> p.heightText.getText().toString().matches("H\\D*[1-9].*"));
        // The stop button is the emergency stop: after OK the motors are off at once.
        p.stopBtn.performClick();
        a.promitView.okBtn.performClick();
        waitFor(() -> fc.toString().contains("motors:false flying:false"));
        dropAndReturn(a, fc);
    }

    @Test
    public void takeOffButtonQueuesTheNewCommandsThatFlyTheDrone() throws Exception {
        FlightController fc = new FlightController(true);
        NewControlActivity a = open(fc, StreamKind.DevType.New);
        takeOff(a, fc);
        // Each queued command goes out as often as it asks, then the sticks again.
        waitFor(() -> a.pendingCommands.isEmpty());
        dropAndReturn(a, fc);
    }

    /** Unlocks the motors and takes off by the panel's buttons, each confirmed by OK. */
    static void takeOff(NewControlActivity a, FlightController fc) throws InterruptedException {
        lxGpsCtrlView p = panel(a);
        p.lockBtn.performClick();
        a.promitView.okBtn.performClick();
        waitFor(() -> fc.toString().contains("motors:true") && p.lockBtn.getSel());
        p.risingBtn.performClick();
        a.promitView.okBtn.performClick();
        waitFor(() -> fc.toString().contains("flying:true"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
