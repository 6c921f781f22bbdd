package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

/**
 * One map provider as MapManager drives it: the waypoint route, the phone's own position, the
 * drone and flight-record markers, the camera, and the map view's lifecycle.
 */
public abstract class AbstractMapController {
    public Context context;
    public MapManager.MapListener mapListener;
    public float zoom;
    /** Marker size base in px (MapManager's defaultZoom, handed over by attachTo). */
    public float scale;
    /** Drone heading in degrees. */
    public float bearing;
    public float accuracy;
    /** Radius of the circle around the own position (the distance limit). */
    public float radius;
    public float orientation;
    /** 0 until the first own-position fix, then 1. */
    public int state;
    public long timeDelta;
    public boolean autoCenter;
    /** Own position (GCJ-02); also the lock for it. */
    public final CoordinateUtils.LatLng2 position = new CoordinateUtils.LatLng2();

    public abstract boolean addWaypointAndRoute(double lat, double lng);

    public abstract void clearWaypoints();

    public abstract CoordinateUtils.LatLng2 getWaypoint(int index);

    /** Screen points of a drawn path. */
    public abstract void setWaypoints(List points);

    public abstract int getWaypointCount();

    public abstract CoordinateUtils.LatLng2 getOwnPosition();

    public abstract boolean focusOnOwnPosition();

    public abstract boolean focusOnDrone();

    public abstract boolean focusOnAircraft();

    public abstract void attachTo(ViewGroup container, float scale);

    public abstract void detachFrom(ViewGroup container);

    public abstract void onCreate(Context context, Bundle savedInstanceState);

    public abstract void onDestroy();

    public abstract void onLowMemory();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void showRecord(TelemetryData.TelemetryRecord record);

    public abstract void updateDrone(double lat, double lng, float radius, float bearing);

    public abstract void setAutoCenter(boolean autoCenter);

    public abstract void setSatelliteMode(boolean satelliteMode);

    public abstract void setOrientation(float orientation);
}
