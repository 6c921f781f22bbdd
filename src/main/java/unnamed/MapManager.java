/*
 * Routes map commands from one shared instance to the controller registered for the current map
 * type, and forwards lifecycle calls to every registered controller. onCreate has to run first: it
 * stores the context, container and zoom, opens the "prefsData" preferences, gives the MapView to
 * each MapController, restores the saved choice and starts listening to the orientation sensor,
 * which onDestroy undoes. setMapType attaches the chosen controller, detaches the rest, gives only
 * it the listener and saves the choice; with mapSwitch at 0, onLocationUpdate makes that choice
 * from the position. Command methods look up the active controller while holding the providers
 * map's lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapManager implements SensorEventListener {

    /**
     * Null until onCreate stores it.
     */
    public Context context = null;

    /**
     * Null until onCreate; setMapType skips saving while it is null, and switchMapType expects it
     * set.
     */
    public SharedPreferences prefs = null;

    public SensorManager sensorManager;

    public Sensor sensor;

    /**
     * Ranges from 0 to the number of registered controllers; restored from "mapSwitch" in
     * onCreate.
     */
    public int mapSwitch = 0;

    /**
     * Starts as Null and onDestroy resets it to Null; while no controller is registered under it,
     * command methods do nothing or return false, 0 or null.
     */
    public MapType mapType = MapType.Null;

    /**
     * Zoom handed to attachTo; replaced by the zoom given to onCreate.
     */
    public float defaultZoom = 1024.0F;

    /**
     * View group the controllers attach to and detach from; set in onCreate.
     */
    public ViewGroup container = null;

    /**
     * Registers only a MapController under Google; the map also serves as the lock for controller
     * access.
     */
    public final Map<MapType, AbstractMapController> providers = new HashMap<MapType, AbstractMapController>() {{
        put(MapType.Google, new MapController());
    }};

    /**
     * Only the active controller holds this listener; the rest get null.
     */
    public MapListener mapListener = null;

    /**
     * Last drone position from updateDrone; getCurrentLocation returns this same object.
     */
    public final CoordinateUtils.LatLng2 location = new CoordinateUtils.LatLng2();

    public static final MapManager INSTANCE = new MapManager();

    public static MapManager getInstance() {
        return INSTANCE;
    }

    public interface MapListener {
        void onMapClick(double lat, double lng);

        void onCameraChanged(double lat, double lng, float zoom, float bearing);

        void onWaypointCountChanged(int count);

        void onLocated(double lat, double lng, boolean outside, String adCode);

        void onMapTypeChanged(MapType mapType);
    }

    public enum MapType {
        Null,
        Gaoder,
        Google;

        public static MapType[] all() {
            return new MapType[]{
                    Null,
                    Gaoder,
                    Google
            };
        }
    }

    /**
     * Ignores null, the current type and types with no registered controller. Example: going from
     * Null to Google attaches Google's controller with defaultZoom and detaches every other
     * registered one.
     */
    public void setMapType(MapType mapType) {
        if (null != mapType && this.mapType != mapType && providers.containsKey(mapType)) {
            // Set before the loop so the comparisons below see the new type.
            this.mapType = mapType;

            synchronized (providers) {
                for (MapType key : providers.keySet()) {
                    AbstractMapController provider = providers.get(key);
                    if (null != provider) {
                        // Controllers other than the new active one get null, so only the active
                        // one can call the listener.
                        provider.mapListener = key == this.mapType ? mapListener : null;
                        if (key == this.mapType) {
                            provider.attachTo(container, defaultZoom);
                        } else {
                            provider.detachFrom(container);
                        }
                    }
                }

                // Called after every controller has been attached or detached, still under the
                // lock.
                if (null != mapListener)
                    mapListener.onMapTypeChanged(this.mapType);
            }
            // The enum name is stored, which onCreate matches against the registered types.
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mapType", this.mapType.toString());
                editor.commit();
            }
        }
    }


    /**
     * 添加连接点
     */
    public void setOverlayPoints(List points) {
        // Passes the list to the active controller's setWaypoints; nothing happens with no active
        // controller.
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            if (null != provider) {
                provider.setWaypoints(points);
            }
        }
    }

    /**
     * Adds a route point at a map position (a tap); true once the route is full (30 points).
     */
    public boolean addPoint(double lat, double lng) {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            // False also when no controller is active.
            return null != provider && provider.addWaypointAndRoute(lat, lng);
        }
    }

    /**
     * Cycles mapSwitch through 0..n for n registered controllers; with n = 2 it goes 0, 1, 2, 0.
     * Value 0 calls no setMapType, so the current map stays until onLocationUpdate chooses one;
     * with fewer than two controllers the value is returned unchanged.
     */
    public int switchMapType() {
        if (providers.size() < 2) return mapSwitch;

        // 0: chosen by location, 1: Gaode, 2: Google
        mapSwitch = (mapSwitch + 1) % (providers.size() + 1);
        // Saved before switching, so the mode persists even when setMapType ignores the target as
        // unregistered.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mapSwitch", mapSwitch);
        editor.commit();

        switch (mapSwitch) {
            case 1:
                setMapType(MapType.Gaoder);
                break;
            case 2:
                setMapType(MapType.Google);
                break;
        }
        return mapSwitch;
    }


    public boolean hasMultipleProviders() {
        return providers.size() > 1;
    }

    public void onLocationUpdate(double latitude, double longitude) {
        // Only automatic mode (mapSwitch 0) chooses the map from the position.
        if (mapSwitch != 0) return;

        CoordinateUtils.LatLng2 current = new CoordinateUtils.LatLng2(latitude, longitude);

        // Positions rejected by these checks leave the map type unchanged.
        if (current.isZero() || current.isOutOfRange())
            return;

        boolean outside = CoordinateUtils.isOutsideBorder(latitude, longitude);

        // Example: a position inside the border picks Gaoder; if only Google is registered,
        // getDefaultMapType falls back to Google.
        MapType bestType = outside ? MapType.Google : MapType.Gaoder;
        if (!providers.containsKey(bestType))
            bestType = getDefaultMapType();

        // When bestType is already active, setMapType returns at once, so repeated updates with
        // the same result do nothing further.
        setMapType(bestType);
    }


    public CoordinateUtils.LatLng2 getMapLocation() {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            // Without an active controller a new LatLng2 from its no-argument constructor is
            // returned instead.
            return null != provider ? provider.getOwnPosition() : new CoordinateUtils.LatLng2();
        }
    }

    /**
     * Takes the first key in HashMap iteration order, which is unspecified when several are
     * registered; Null when none are.
     */
    public MapManager.MapType getDefaultMapType() {
        for (Map.Entry<MapManager.MapType, AbstractMapController> entry : this.providers.entrySet())
            return entry.getKey();
        return MapType.Null;
    }

    public CoordinateUtils.LatLng2 getCurrentLocation() {
        return location;
    }

    public CoordinateUtils.LatLng2 getPointAt(int index) {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            // Null when no controller is active.
            return null != provider ? provider.getWaypoint(index) : null;
        }
    }

    public MapType getMapType() {
        return mapType;
    }

    public int getWaypointCount() {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            return null != provider ? provider.getWaypointCount() : 0;
        }
    }

    /**
     * The focusOn* calls move the camera (to the drone, the own position, the record marker)
     * and return false when no provider is active or it could not move.
     */
    public boolean focusOnDrone() {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            return null != provider && provider.focusOnDrone();
        }
    }

    public boolean focusOnOwnPosition() {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            return null != provider && provider.focusOnOwnPosition();
        }
    }

    public boolean focusOnAircraft() {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            return null != provider && provider.focusOnAircraft();
        }
    }

    /**
     * Expected before the other lifecycle calls, since later methods use prefs, container and
     * sensorManager set here.
     */
    public void onCreate(Context context, Bundle savedInstanceState, ViewGroup container, MapView mapView, float zoom) {
        this.context = context;
        this.container = container;
        this.defaultZoom = zoom;

        prefs = context.getSharedPreferences("prefsData", Context.MODE_PRIVATE);
        synchronized (providers) {
            for (MapManager.MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    // The MapView goes to each MapController before its own onCreate runs.
                    if (provider instanceof MapController) {
                        ((MapController) provider).setMapView(mapView);
                    }

                    provider.onCreate(context, savedInstanceState);
                }
            }
        }
        // 获取当前默认地图
        MapType mapType = getDefaultMapType();

        // Restores the mode from switchMapType's last save, 0 when none was saved.
        mapSwitch = prefs.getInt("mapSwitch", 0);
        // The saved name defaults to the first registered type; a name matching no registered type
        // keeps that default.
        String localType = prefs.getString("mapType", mapType.toString());
        for (MapType type : providers.keySet()) {
            if (type.toString().equals(localType)) {
                mapType = type;
                break;
            }
        }

        // Attaches again after onDestroy because onDestroy reset mapType to Null, which setMapType
        // would otherwise skip as unchanged.
        setMapType(mapType);

        // Orientation events arrive at UI rate through onSensorChanged.
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }


    /**
     * Each controller is detached before its onDestroy; expects onCreate to have run, since it
     * unregisters from sensorManager.
     */
    public void onDestroy() {
        synchronized (providers) {
            for (MapManager.MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.detachFrom(container);
                    provider.onDestroy();
                }
            }
            // Reset so the next onCreate's setMapType attaches a controller again.
            mapType = MapType.Null;
        }
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // The DATA_X value goes on to the active controller's setOrientation.
            float sensorAngle = event.values[SensorManager.DATA_X];
            synchronized (providers) {
                AbstractMapController provider = providers.get(mapType);
                if (null != provider) {
                    provider.setOrientation(sensorAngle);
                }
            }
        }
    }


    /**
     * Forwarded to every registered controller, active or not, like the other lifecycle calls
     * below.
     */
    public void onResume() {
        synchronized (providers) {
            for (MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.onResume();
                }
            }
        }
    }

    public void onPause() {
        synchronized (providers) {
            for (MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.onPause();
                }
            }
        }
    }


    public void onLowMemory() {
        synchronized (providers) {
            for (MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.onLowMemory();
                }
            }
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        synchronized (providers) {
            for (MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.onSaveInstanceState(outState);
                }
            }
        }
    }


    /**
     * Stores the listener and reassigns it so only the controller for the current mapType holds
     * it; passing null clears it everywhere.
     */
    public void setOnMapListener(MapListener listener) {
        this.mapListener = listener;

        synchronized (providers) {
            for (MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.mapListener = key == mapType ? mapListener : null;
                }
            }
        }

    }

    public void onStart() {
        synchronized (providers) {
            for (MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.onStart();
                }
            }
        }

    }

    public void onStop() {
        synchronized (providers) {
            for (MapType key : providers.keySet()) {
                AbstractMapController provider = providers.get(key);
                if (null != provider) {
                    provider.onStop();
                }
            }
        }
    }

    /**
     * Shows a flight record on the map (its marker, titled with its time) and centres on it.
     */
    public void showRecord(TelemetryData.TelemetryRecord record) {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            if (null != provider) {
                provider.showRecord(record);
            }
        }
    }

    public void updateDrone(double latitude, double longitude, float radius, float bearing) {
        // Recorded even when no controller is active, so getCurrentLocation keeps the last drone
        // position.
        location.set(latitude, longitude);
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            if (null != provider)
                provider.updateDrone(latitude, longitude, radius, bearing);
        }
    }

    public void clearOverlays() {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            if (null != provider) {
                // Only the active controller's waypoints are cleared.
                provider.clearWaypoints();
            }
        }
    }

    /**
     * auto fit
     */
    public void setAutoCenter(boolean autoCenter) {
        // The flag goes only to the active controller and is not kept here, so a later setMapType
        // does not pass it on.
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            if (null != provider) {
                provider.setAutoCenter(autoCenter);
            }
        }
    }

    /**
     * As with setAutoCenter, only the active controller gets the mode.
     */
    public void setSatelliteMode(boolean satelliteMode) {
        synchronized (providers) {
            AbstractMapController provider = providers.get(mapType);
            if (null != provider) {
                provider.setSatelliteMode(satelliteMode);
            }
        }
    }
}
