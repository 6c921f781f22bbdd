package com.aldeza.fldpublicpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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

import java.io.File;
import java.nio.file.Files;

import unnamed.MapController;
import unnamed.MapManager;
import unnamed.TelemetryData;

@RunWith(RobolectricTestRunner.class)
public class ActFlyRecTest {
    private ActivityController<ActFlyRec> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void showsStoredRecordsInTheListAndOnTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), TelemetryData.FILE_NAME).toPath(),
                "1700000000000,120.5,30,22.543210,113.943210\n1700000600000,80,15.5,48.858400,2.294500\n".getBytes());
        controller = Robolectric.buildActivity(ActFlyRec.class, new Intent(app, ActFlyRec.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActFlyRec screen = controller.get();

        ListView list = screen.listView;
        assertEquals(2, list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("80.0m", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("48.858400", ((TextView) row.getChildAt(4)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertEquals(View.VISIBLE, screen.mapPanel.getVisibility());
        assertEquals(View.GONE, screen.scrollView.getVisibility());
        MapController map = (MapController) MapManager.getInstance().providers.get(MapManager.MapType.Google);
        LatLng marker = map.aircraftMarker.getPosition();
        assertEquals(48.8584, marker.latitude, 1e-9);
        assertEquals(2.2945, marker.longitude, 1e-9);
        LatLng camera = map.googleMap.getCameraPosition().target;
        assertEquals(48.8584, camera.latitude, 1e-9);
        assertEquals(2.2945, camera.longitude, 1e-9);
    }
}
