/*
 * Robolectric tests of the flight-record screen. The first test writes two telemetry lines into
 * the app's files directory before the screen starts. It then checks the list rows, and checks
 * that tapping a row shows the map panel with both the aircraft marker and the camera on that
 * record's position. The second test opens and closes the help overlay, and checks that the
 * orientation listener registered during setup is gone once the screen is destroyed.
 */
package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;

import unnamed.MapController;
import unnamed.MapManager;
import unnamed.TelemetryData;

@RunWith(RobolectricTestRunner.class)
public class ActFlyRecTest {
    private ActivityController<ActFlyRec> controller;

    /**
     * Closes any screen a test left open; the second test destroys its own screen and nulls the
     * field, so it is not destroyed twice.
     */
    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void showsStoredRecordsInTheListAndOnTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two records, one per line, with comma-separated fields; the list below shows the second
        // field of the second record as "80.0m" and its fourth field as "48.858400", six decimals
        // kept.
        Files.write(new File(app.getFilesDir(), TelemetryData.FILE_NAME).toPath(),
                "1700000000000,120.5,30,22.543210,113.943210\n1700000600000,80,15.5,48.858400,2.294500\n".getBytes());
        controller = Robolectric.buildActivity(ActFlyRec.class, new Intent(app, ActFlyRec.class)).setup();
        // Runs the work posted to the main thread, such as filling the list and the map, before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        ActFlyRec screen = controller.get();

        ListView list = screen.listView;
        assertEquals(2, list.getChildCount());
        // Child 1 is the second record, the one at 48.8584, 2.2945.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("80.0m", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("48.858400", ((TextView) row.getChildAt(4)).getText().toString());

        // Position 1 and id 1 select that second record, so the map must move to its coordinates.
        list.performItemClick(row, 1, 1);
        assertEquals(View.VISIBLE, screen.mapPanel.getVisibility());
        assertEquals(View.GONE, screen.scrollView.getVisibility());
        // The Google provider is taken from the shared MapManager, the same instance the screen
        // drew on.
        MapController map = (MapController) MapManager.getInstance().providers.get(MapManager.MapType.Google);
        LatLng marker = map.aircraftMarker.getPosition();
        assertEquals(48.8584, marker.latitude, 1e-9);
        assertEquals(2.2945, marker.longitude, 1e-9);
        LatLng camera = map.googleMap.getCameraPosition().target;
        assertEquals(48.8584, camera.latitude, 1e-9);
        assertEquals(2.2945, camera.longitude, 1e-9);
    }

    @Test
    public void helpButtonShowsTheHelpAndClosingLetsTheOrientationSensorGo() {
        // Only built, not set up, so the accelerometer is added before onCreate registers the
        // rotation listener; without it no listener would be registered.
        controller = Robolectric.buildActivity(ActFlyRec.class);
        ActFlyRec screen = controller.get();
        ShadowSensorManager sensors = shadowOf((SensorManager) screen.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.setup(); // landscape: the rotation listener is on
        assertTrue(hasRotationListener(sensors));

        screen.helpButton.performClick();
        assertEquals(View.VISIBLE, screen.helpOverlay.getVisibility());
        assertEquals(View.GONE, screen.mapPanel.getVisibility());
        assertTrue(screen.helpText.getText().toString().startsWith(screen.getString(R.string.lxFlySetView_flylog_help)));
        screen.helpOverlay.performClick();
        assertEquals(View.GONE, screen.helpOverlay.getVisibility());

        // Destroying here lets the test check that the listener was unregistered; the null stops
        // tearDown from destroying the screen again.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(hasRotationListener(sensors));
    }

    /**
     * OrientationEventListener registers an inner-class listener with the SensorManager, so a
     * match on the enclosing class finds it.
     */
    private static boolean hasRotationListener(ShadowSensorManager sensors) {
        return sensors.getListeners().stream().anyMatch(l -> l.getClass().getEnclosingClass() == OrientationEventListener.class);
    }
}
