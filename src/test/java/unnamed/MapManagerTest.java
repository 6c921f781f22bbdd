package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The map side of the control screen's jobs, driven through MapManager as the screen drives it. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
    private final MapManager maps = MapManager.getInstance();
    private ActivityController<Activity> host;
    private MapView mapView;
    private MapController google;
    private int reportedCount = -1;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        mapView = new MapView(activity);
        maps.onCreate(activity, null, frame, mapView, 1000f);
        maps.setOnMapListener(new MapManager.MapListener() {
            @Override
            public void onMapClick(double lat, double lng) {
                maps.addPoint(lat, lng);
            }

            @Override
            public void onCameraChanged(double lat, double lng, float zoom, float bearing) {
            }

            @Override
            public void onWaypointCountChanged(int count) {
                reportedCount = count;
            }

            @Override
            public void onLocated(double lat, double lng, boolean outside, String adCode) {
            }

            @Override
            public void onMapTypeChanged(MapManager.MapType mapType) {
            }
        });
        google = (MapController) maps.providers.get(MapManager.MapType.Google);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        maps.clearOverlays();
        maps.onDestroy();
        host.destroy();
    }

    /**
     * The phone's GPS reports its position three times, more than 100 ms (wall clock) apart: the
     * app drops the first report and the first jump away from (0,0).
     */
    public static void phoneAt(Context context, double lat, double lng) throws InterruptedException {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(5f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(120);
        }
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsAddRoutePointsAndUndoClearsThem() throws InterruptedException {
        phoneAt(host.get(), 48.8584, 2.2945);
        assertTrue(maps.focusOnOwnPosition()); // centre on me
        float cx = mapView.getWidth() / 2f;
        float cy = mapView.getHeight() / 2f;
        tap(cx, cy);
        tap(cx + 100, cy);

        assertEquals(2, maps.getWaypointCount());
        assertEquals(2, reportedCount);
        CoordinateUtils.LatLng2 first = maps.getPointAt(0);
        CoordinateUtils.LatLng2 second = maps.getPointAt(1);
        assertEquals(48.8584, first.lat, 1e-6);
        assertEquals(2.2945, first.lng, 1e-6);
        assertEquals(first.lat, second.lat, 1e-6);
        // 100 px east at zoom 18: 100 / (256 * 2^18) of 360 degrees
        assertEquals(100 * 360.0 / (256 * Math.pow(2, 18)), second.lng - first.lng, 1e-7);

        maps.clearOverlays(); // undo
        assertEquals(0, maps.getWaypointCount());
        assertEquals(0, reportedCount);
        assertNull(maps.getPointAt(0));
    }

    @Test
    public void drawnPathKeepsEverySixthPointInOrder() throws InterruptedException {
        phoneAt(host.get(), 48.8584, 2.2945);
        maps.focusOnOwnPosition();
        float cx = mapView.getWidth() / 2f;
        float cy = mapView.getHeight() / 2f;
        List<PointF> path = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            path.add(new PointF(cx + 10 * i, cy));
        }
        maps.setOverlayPoints(path);

        assertEquals(3, maps.getWaypointCount());
        double step = 60 * 360.0 / (256 * Math.pow(2, 18));
        for (int i = 0; i < 3; i++) {
            assertEquals(2.2945 + i * step, maps.getPointAt(i).lng, 1e-7);
        }
        assertNull(maps.getPointAt(3));
    }

    @Test
    public void destroyStopsListeningToTheCompass() {
        SensorManager sensors = (SensorManager) host.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        maps.onDestroy();
        maps.onCreate(host.get(), null, maps.container, mapView, 1000f); // the screen is made again
        assertTrue(shadowOf(sensors).hasListener(maps));
        maps.onDestroy();
        assertFalse(shadowOf(sensors).hasListener(maps));
    }

    @Test
    public void followUsesThePhoneAndOrbitTheDrone() throws InterruptedException {
        phoneAt(host.get(), 22.5431, 113.9432); // inside the border: the map shows shifted (GCJ-02) positions
        CoordinateUtils.LatLng2 me = maps.getMapLocation();
        assertEquals(22.5431, me.lat, 1e-5);
        assertEquals(113.9432, me.lng, 1e-5);

        maps.updateDrone(22.5500, 113.9500, 300f, 45f); // drone telemetry
        CoordinateUtils.LatLng2 around = maps.getCurrentLocation();
        assertEquals(22.55, around.lat, 0);
        assertEquals(113.95, around.lng, 0);
        CoordinateUtils.LatLng2 shown = CoordinateUtils.wgs84ToGcj02(new CoordinateUtils.LatLng2(22.55, 113.95));
        LatLng drone = google.droneMarker.getPosition();
        assertEquals(shown.lat, drone.latitude, 1e-9);
        assertEquals(shown.lng, drone.longitude, 1e-9);

        assertTrue(maps.focusOnDrone()); // centre on the drone
        LatLng target = google.googleMap.getCameraPosition().target;
        assertEquals(shown.lat, target.latitude, 1e-9);
        assertEquals(shown.lng, target.longitude, 1e-9);
    }
}
