package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldeza.fldpublicpro.lxCtrlView.lxGpsCtrlView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import drone.FlightController;
import unnamed.MapController;
import unnamed.MapManager;
import unnamed.MapManagerTest;
import unnamed.StreamKind;

/**
 * The control screen's map jobs against the stand-in drone: map/video switch, centre on me/on the drone, map style,
 * route by finger and undo, route by taps and submit (each waypoint acknowledged), exit GPS, follow-me, orbit.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlMapTest {
    private static Object shown; // the flight controller, shown when a wait fails
    /** Opens and closes the screen on the stand-in drone. */
    private final NewControlActivityTest control = new NewControlActivityTest();

    @After
    public void tearDown() throws Exception {
        if (control.screen != null) control.screen.get().routeController.clearOverlays();
        control.tearDown();
    }

    @Test
    public void hyDroneTakesTheTappedRouteFollowsAndOrbits() throws Exception {
        flyTheMapJobs(new FlightController(false), StreamKind.DevType.Hy);
    }

    @Test
    public void newDroneTakesTheTappedRouteFollowsAndOrbits() throws Exception {
        flyTheMapJobs(new FlightController(true), StreamKind.DevType.New);
    }

    private void flyTheMapJobs(FlightController fc, StreamKind.DevType type) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shown = fc;
        NewControlActivity a = control.open(fc, type);
        // The drone's telemetry has come in and shows its GPS fix.
        waitFor(() -> type == StreamKind.DevType.Hy ? a.gpsDrone.isGpsReady() : a.manualDrone.isGpsReady());
        lxGpsCtrlView p = NewControlActivityTest.panel(a);

        // Unlock and take off: follow and orbit need the drone in the air.
        NewControlActivityTest.takeOff(a, fc);
        MapManagerTest.phoneAt(a, 45.4650, 9.1910);

        // Map/video switch: the map comes to the front with its centre button.
        a.changeLayout.performClick();
        assertEquals(View.VISIBLE, a.mapPtButton.getVisibility());
        MapController google = (MapController) a.routeController.providers.get(MapManager.MapType.Google);

        // Centre on me (long press), then on the drone (press).
        assertTrue(a.mapPtButton.performLongClick());
        assertEquals(45.4650, google.googleMap.getCameraPosition().target.latitude, 1e-6);
        a.mapPtButton.performClick();
        LatLng target = google.googleMap.getCameraPosition().target;
        assertEquals(google.droneMarker.getPosition().latitude, target.latitude, 1e-9);
        assertEquals(google.droneMarker.getPosition().longitude, target.longitude, 1e-9);

        // Map style from the settings: satellite on.
        a.settingsView.mapBtn.performClick();
        assertEquals(a.settingsView.getStlMap(), google.satelliteMode);

        // Route by finger: draw mode shows the path layer; the drawn path becomes route points; undo clears them.
        p.gpsPathBtn.performClick();
        assertEquals(View.VISIBLE, a.pathView.getVisibility());
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            a.pathView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100 + 10 * i, 100, 0));
        }
        assertEquals(View.GONE, a.pathView.getVisibility());
        assertEquals(3, a.routeController.getWaypointCount());
        p.undoBtn.performClick();
        assertEquals(0, a.routeController.getWaypointCount());

        // Route by taps: tap mode on, two taps on the map, then submit; the drone acknowledges each point.
        p.ctrlPathBtn.performClick();
        float cx = a.googleMapView.getWidth() / 2f;
        float cy = a.googleMapView.getHeight() / 2f;
        tap(a, cx, cy);
        tap(a, cx + 100, cy);
        assertEquals(2, a.routeController.getWaypointCount());
        p.submitBtn.performClick();
        // Both points acknowledged; the start (routeSent, a 2.2 s pulse after the last ack) makes the drone fly the route.
        waitFor(() -> a.targetIndex == 1 && fc.toString().contains("route:2"));
        waitFor(() -> fc.toString().contains("mode:ROUTE"));

        // Exit GPS mode (the trail button shown while the route flies): the drone is back under the sticks.
        p.trailBtn.performClick();
        waitFor(() -> fc.toString().contains("mode:MANUAL") && !p.getExitGpsModelState());

        // GPS follow-me; pressing it again while it follows leaves it.
        p.gpsFollowBtn.performClick();
        waitFor(() -> fc.toString().contains("mode:FOLLOW") && p.gpsFollowBtn.getSel());
        p.gpsFollowBtn.performClick();
        waitFor(() -> fc.toString().contains("mode:MANUAL") && !p.getExitGpsModelState() && !p.getGpsFollowState());

        // Orbit around the drone's position; pressing it again while it circles leaves it.
        p.circleBtn.performClick();
        waitFor(() -> fc.toString().contains("mode:ORBIT") && p.circleBtn.getSel());
        p.circleBtn.performClick();
        waitFor(() -> fc.toString().contains("mode:MANUAL") && !p.getExitGpsModelState());

        // Land: the drone reports that it is coming down.
        p.risingBtn.performClick();
        a.promitView.okBtn.performClick();
        waitFor(() -> type == StreamKind.DevType.Hy ? a.gpsDrone.isLanding() : a.manualDrone.flyInfo.landing);
    }

    private static void tap(NewControlActivity a, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.googleMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.googleMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(String.valueOf(shown), done.getAsBoolean());
    }
}
