package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drone.DroneStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsButtonsStatusAndOpensScreens() throws Exception {
        // The test application is MyApplication pointed at 127.0.0.1 (LoopbackApplication).
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Help", activity.helpButton.getText().toString());
        assertEquals("Album", activity.albumButton.getText().toString());
        assertEquals("Start", activity.startButton.getText().toString());
        assertEquals("Calibrate", activity.calibrateButton.getText().toString());
        assertEquals(View.GONE, activity.exportLogButton.getVisibility());

        // The status thread fills the status button within its first second; no drone runs here.
        Thread.sleep(200);
        // Runs the work posted to the main looper, so the status text set from the status thread
        // is on the button before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.plsConnect), activity.wifiButton.getText().toString());

        // With the stand-in drone up the status turns to connected, and back once it is gone.
        DroneStandIn drone = DroneStandIn.start();
        try {
            assertTrue(waitForStatus(activity, activity.getString(R.string.Connected), 15000));
        } finally {
            drone.stop();
        }
        // Waiting for plsConnect again after stop shows that the status goes back, not only that
        // it once read connected.
        assertTrue(waitForStatus(activity, activity.getString(R.string.plsConnect), 15000));

        activity.calibrateButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewControlActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("eIsShowCheckViewKey", false));
        activity.startButton.performClick();
        // With a default of true, a missing extra fails here, so the start button must put false
        // explicitly, while calibrate puts true.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("eIsShowCheckViewKey", true));
        activity.helpButton.performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Polls the wifi button's text until it equals text or timeoutMs of wall time pass. Each round
     * gives the looper 100 ms of virtual time and sleeps 100 ms of real time, so 15000 ms allows
     * somewhat under 150 rounds. Returns false on timeout and leaves the failure to the caller's
     * assertion.
     */
    private static boolean waitForStatus(MainActivity activity, String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock too, so the link's delayed reconnects run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (text.equals(activity.wifiButton.getText().toString())) return true;
            Thread.sleep(100);
        }
        return false;
    }
}
