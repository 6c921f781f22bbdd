package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.aldeza.fldpublicpro.R;

import unnamed.CoordTransform.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the play-services connection callbacks, the map-ready callback and the location
 * listener, so onCreate and setLocationUpdates register this same object for all of them.
 */
public class MapPresenter extends BaseMapPresenter implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback,
        LocationListener {

    /** 最多航点数 */
    private static final int MAX_POINTS = 30;
    /**
     * Key of the nested bundle that holds the MapView's own saved state inside the host's bundle;
     * onCreate reads it and onSaveState writes it.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * onCreate creates a view only while this is null, so a view passed to setMapView before
     * onCreate is the one used.
     */
    private MapView mapView = null;
    private GoogleMap gMap;
    /**
     * Drawn by updateDrone and removed by removeDrone, updateAircraft and detachMap. Its rotation
     * is re-derived from the camera bearing whenever the camera or drone bearing changes.
     */
    private Marker droneMarker;
    /**
     * Created on the first updateAircraft and then moved in place; cleared only by detachMap.
     */
    private Marker aircraftMarker;
    /**
     * Created lazily on the first updateAccuracyCircle, then only recentred and resized.
     */
    private Circle accuracyCircle;
    /**
     * Waypoints in route order. The marker at index i shows the label i+1 and carries tag i. Code
     * that walks or changes the list holds its lock.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Rebuilt from scratch by drawPath on every change rather than edited point by point.
     */
    private Polyline pathLine;
    private UiSettings uiSettings;
    /**
     * Remembered so that a choice made before the map is ready is still applied when onConnected
     * calls setSatellite(satellite).
     */
    private boolean satellite = false;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest = null;
    /**
     * Handed over by the map through locationSource.activate. onLocationUpdate passes each
     * accepted fix to it after shifting, so the map's my-location layer shows the converted
     * position and not the raw one.
     */
    LocationSource.OnLocationChangedListener onLocationChangedListener = null;
    /**
     * Bridges the map's my-location layer to the fused updates: activate keeps the map's listener
     * and requests updates, and deactivate drops the listener and removes them.
     */
    private LocationSource locationSource = new LocationSource() {
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            MapPresenter.this.onLocationChangedListener = onLocationChangedListener;
            MapPresenter.this.setLocationUpdates(true);
        }

        public void deactivate() {
            MapPresenter.this.onLocationChangedListener = null;
            MapPresenter.this.setLocationUpdates(false);
        }
    };
    /**
     * Stops onConnected from starting a second last-location thread while one is running; the
     * thread clears it once its lookup is done.
     */
    private boolean locationStarted = false;
    /**
     * After the first accepted fix, this refers to the same object as currentPoint. The assignment
     * copies the reference, not the coordinates.
     */
    private GeoPoint lastPoint = null;
    private long lastFixTime = 0;
    /**
     * Last raw, unconverted fix, used by the jump filter in onLocationUpdate.
     */
    private final GeoPoint lastSentPoint = new GeoPoint();
    /**
     * Reset by attachMap, so the next fix after attaching counts as a first fix.
     */
    private boolean firstFix = true;
    /**
     * Time of the previous onLocationChanged call; 0 means there was none yet. attachMap resets
     * it.
     */
    private long lastLocationTime = 0;
    /**
     * Address text built by reverseGeocode and sent with every location callback. It stays null
     * until a lookup produces a result.
     */
    private String regionName = null;
    /**
     * Also works as a done flag; see the comment in reverseGeocode.
     */
    private boolean geocoding = false;

    /**
     * defaultZoom 18 is used by the focus methods, by updateAircraft and for the first camera zoom
     * in onMapReady.
     */
    public MapPresenter() {
        defaultZoom = 18;
    }

    /**
     * Appends a numbered marker and redraws the route. Once the route holds MAX_POINTS markers
     * nothing more is added, but the count is still reported. It returns true as soon as the list
     * is full, so the call that takes it from 29 to 30 markers already returns true.
     */
    @Override
    public boolean addMarkerAt(double lat, double lng) {
        boolean full = false;
        synchronized (markers) {
            if (markers.size() < MAX_POINTS) {
                markers.add(createNumberedMarker(lat, lng, markers.size()));
                drawPath(markers, false);
            }
        }

        if (callback != null) {
            callback.onPointCountChanged(markers.size());
        }
        full = markers.size() >= MAX_POINTS;

        return full;
    }


    /**
     * Uses the presenter's monitor, the same lock updateAircraft holds while placing the aircraft
     * marker.
     */
    public void removeDrone() {
        synchronized (this) {
            if (droneMarker != null) {
                droneMarker.hideInfoWindow();
                droneMarker.remove();
                droneMarker = null;
            }
        }
    }

    /**
     * Does nothing at all for a null container. Otherwise it removes the view, both drone and
     * aircraft markers and the location layer, stops updates and disconnects the client.
     * Waypoints, the route line and the accuracy circle stay on the map. attachMap reconnects the
     * client.
     */
    @Override
    public void detachMap(ViewGroup container) {
        if (container == null) {
            return;
        }
        container.removeView(mapView);

        if (droneMarker != null) {
            droneMarker.remove();
            droneMarker = null;
        }
        if (aircraftMarker != null) {
            aircraftMarker.remove();
            aircraftMarker = null;
        }

        if (locationSource != null) {
            // Goes through setLocationUpdates(false), which removes updates only while the client
            // is still connected, so this must run before the disconnect below.
            locationSource.deactivate();
        }
        if (gMap != null) {
            gMap.setLocationSource(null);
            setMyLocationEnabled(false);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * currentPoint holds the toGcj form, so it is converted back with toWgs before being returned.
     */
    @Override
    public GeoPoint getCenterPoint() {
        synchronized (currentPoint) {
            GeoPoint p = CoordTransform.toWgs(new GeoPoint(currentPoint.latitude, currentPoint.longitude));
            return p;
        }
    }

    /**
     * Returns null when the index is out of range; with 3 markers, the values 3 and -1 both give
     * null. The marker's position is converted with toWgs.
     */
    @Override
    public GeoPoint getPointAt(int num) {
        synchronized (markers) {
            if (num < 0 || num >= markers.size()) {
                return null;
            }
            return toPoint(toWgs(markers.get(num).getPosition()));
        }
    }

    @Override
    public int getPointCount() {
        return markers.size();
    }

    /**
     * The view is removed first so that attaching to the same container twice does not add it
     * twice. Index 0 places the map beneath the container's other children. mapScale sets the
     * pixel size of the markers drawn later.
     */
    @Override
    public void attachMap(ViewGroup container, float Scale) {
        container.removeView(mapView);
        container.addView(mapView, 0);

        mapScale = Scale;
        // Because lastLocationTime returns to 0, onLocationChanged computes an interval of 0 for
        // the first callback after attaching and drops that fix.
        firstFix = true;
        lastLocationTime = 0;

        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Returns true whenever a map and a drone marker exist, even though moveCameraTo does nothing
     * until the first accepted fix has set trackingState to 1.
     */
    @Override
    public boolean focusDrone() {
        if (gMap == null || droneMarker == null) {
            return false;
        }
        moveCameraTo(droneMarker.getPosition(), defaultZoom);
        return true;
    }

    /**
     * Returns false only when there is no map or no point yet. An exception from the camera move
     * is swallowed and the method still returns true.
     */
    @Override
    public boolean focusDefault() {

        synchronized (currentPoint) {
            try {
                if (gMap == null || currentPoint.isEmpty()) {
                    return false;
                }

                moveCameraTo(
                        new LatLng(currentPoint.latitude, currentPoint.longitude), defaultZoom);

            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    public boolean focusAircraft() {
        if (gMap == null || aircraftMarker == null) {
            return false;
        }
        moveCameraTo(aircraftMarker.getPosition(), defaultZoom);
        return true;
    }

    /**
     * Keeps the application context rather than the one passed in. trackingState 0 blocks camera
     * moves in moveCameraTo until a fix arrives. If creating the MapView fails, the failure is
     * swallowed, gMap stays null and most methods then return early.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        this.context = context.getApplicationContext();
        trackingState = 0;
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        if (mapView == null) {
            mapView = new MapView(this.context);
        }
        try {
            mapView.onCreate(mapViewBundle);
            mapView.getMapAsync(this);
        } catch (Exception e) {

        }

        // The client is only built here. It connects in attachMap, and onConnected follows from
        // that connection.
        apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        setLocationRequest();
    }

    /**
     * onCreate must have run, because mapView is used without a null check. Clearing gMap makes
     * the map-dependent methods return early afterwards.
     */
    @Override
    public void onDestroy() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        gMap = null;
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    /**
     * Stops fused updates while the host is paused; onResume starts them again if the client is
     * still connected.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        if (apiClient.isConnected()) {
            setLocationUpdates(false);
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        if (apiClient.isConnected()) {
            setLocationUpdates(true);
        }
    }

    /**
     * Reuses a nested bundle that is already present, or adds a new one under the same key that
     * onCreate reads.
     */
    @Override
    public void onSaveState(Bundle outState) {
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * Returns without doing anything when neither fine nor coarse location permission is granted,
     * or when the map is not ready yet. In the second case the location source stays uninstalled
     * until the client connects again.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (gMap == null || LocationServices.FusedLocationApi == null) {
            return;
        }

        // A one-time seed: a background thread reads the last known location and stores it in
        // currentPoint, so focusDefault and getCenterPoint have a value before the first live fix
        // arrives.
        if (!locationStarted) {
            locationStarted = true;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }


                    try {
                        Location ll = null;
                        LocationAvailability locationAvailability=null;
                        FusedLocationProviderApi flpa = LocationServices.FusedLocationApi;

                        locationAvailability=flpa.getLocationAvailability(apiClient);

                        boolean availability=locationAvailability!=null && locationAvailability.isLocationAvailable();

                        if (availability){
                            ll = flpa.getLastLocation(apiClient);
                        }

                        // Cleared before the coordinates are read, so a later reconnect can start
                        // a new seed.
                        locationStarted=false;

                        // x and y stay 0 unless location was reported available and a last
                        // location was returned.
                        double y=0,x=0;

                        if (availability && ll != null){
                            x=ll.getLongitude();
                        }

                        if (availability && ll != null){
                            y = ll.getLatitude();
                        }

                        // currentPoint is written only when location was reported available, and
                        // under its own lock, as onLocationUpdate and the readers expect.
                        if (locationAvailability!=null && locationAvailability.isLocationAvailable()) {
                            synchronized (currentPoint) {
                                // Shifted like onLocationUpdate's fixes, as getCenterPoint expects.
                                GeoPoint curTemp = CoordTransform.toGcj(new GeoPoint(y, x));
                                currentPoint.set(curTemp.latitude, curTemp.longitude);
                            }
                        }

                    }catch (Exception e){
                    }


                }
            });
            thread.start();
        }

        // Installing the source leads the map to call activate, which requests fused updates
        // through this presenter. setSatellite then reapplies the stored map type.
        gMap.setLocationSource(locationSource);
        gMap.setBuildingsEnabled(true);
        gMap.setMyLocationEnabled(true);
        setSatellite(satellite);
    }

    /**
     * A suspended connection is not handled here; location stays as it is until the next connect.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * No retry is made; location stays off until attachMap calls connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Only fixes that arrive more than 100 ms after the previous callback are processed. The
     * previous time is updated even for dropped fixes. For callbacks at 1000, 1050 and 1200 ms,
     * the intervals are 0 (the first call, dropped), 50 (dropped) and 150 (processed).
     */
    @Override
    public void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        if (lastLocationTime == 0) {
            lastLocationTime = now;
        }
        updateInterval = now - lastLocationTime;
        lastLocationTime = now;

        if (updateInterval > 100) {
            onLocationUpdate(location, true);
        }
    }

    /**
     * Wires the click, drag and camera listeners, limits zoom to the range 3 to 19, sets the first
     * zoom to defaultZoom, and hides the built-in my-location button and compass.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        gMap = googleMap;
        // A tap is only forwarded to the callback; it adds no marker here.
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (callback != null) {
                    callback.onMapClick(latLng.latitude, latLng.longitude);
                }
            }
        });
        // Redraws the whole route during and after a drag so the line follows the dragged marker.
        gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                synchronized (markers) {
                    drawPath(markers, false);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                synchronized (markers) {
                    drawPath(markers, false);
                }
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70);
            }
        });


        // Keeps the drone icon pointing the same way while the camera rotates. Its rotation is 360
        // minus (camera bearing minus drone bearing), so a camera at 30 and a drone at 90 give
        // 420, the same as 60 degrees. It also reports each camera change to the callback.
        gMap.setOnCameraMoveListener(
                new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {

                        float floBear = gMap.getCameraPosition().bearing - bearing;

                        if (getDroneMarker() != null) {
                            getDroneMarker().setRotation(360 - floBear);
                        }

                        LatLng l = gMap.getCameraPosition().target;
                        if (callback != null) {
                            callback.onCameraChanged(l.latitude, l.longitude, getMap().getCameraPosition().zoom, getMap().getCameraPosition().bearing);
                        }

                    }
                });


        gMap.setMinZoomPreference(3);
        gMap.setMaxZoomPreference(19);
        gMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));
        uiSettings = gMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);

    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    /**
     * Removes the drone marker first, so the aircraft marker is drawn without it. The camera jumps
     * directly to the aircraft and, unlike moveCameraTo, is not held back by trackingState. The
     * marker's title is the formatted timestamp, and its info window is shown.
     */
    @Override
    public void updateAircraft(Telemetry.AircraftState acInfo) {
        if (acInfo == null || gMap == null) {
            return;
        }

        removeDrone();

        LatLng pos = toLatLng(acInfo.position.latitude, acInfo.position.longitude);

        String timeStr = HexUtils.formatTime("yyyy-MM-dd HH:mm:ss", acInfo.timestamp());
        String distStr = String.format(Locale.ENGLISH, "D:%.1fm", acInfo.distance);
        String heightStr = String.format(Locale.ENGLISH, "H:%.1fm", acInfo.height);

        synchronized (this) {
            if (aircraftMarker == null) {
                // The icon is a square of 0.07 × mapScale pixels with text at 0.32 of that size;
                // for example, a mapScale of 1000 gives a 70 px square.
                float size = 0.07f * mapScale;
                TextView t = new TextView(context);
                t.setText(null);
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.32f * size);
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                t.setPadding(0, 0, 0, 0);
                t.setTextColor(0xff0091ff);
                t.setBackgroundResource(R.drawable.aircraft_marker0);
                HexUtils.layoutView(size, size, t);
                MarkerOptions mo = new MarkerOptions();
                mo.position(pos);
                mo.anchor(0.5f, 0.5f);
                mo.draggable(false);
                mo.icon(viewToDescriptor(t));
                aircraftMarker = gMap.addMarker(mo);
            } else {
                aircraftMarker.setPosition(pos);
            }
            aircraftMarker.setTitle(timeStr);
            aircraftMarker.showInfoWindow();

            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, defaultZoom));
        }

    }

    /**
     * The drone marker is skipped when either coordinate lies within 0.00001 of zero, so
     * (0.000005, 120) draws nothing. The accuracy radius is still stored. The circle is drawn
     * around currentPoint, the device position, and not around the drone.
     */
    @Override
    public void updateDrone(double lat, double lng, float acc, float bearing) {

        if (gMap == null) {
            return;
        }

        if (Math.abs(lat - 0) > 0.00001 && Math.abs(lng - 0) > 0.00001) {
            LatLng pos = toLatLng(lat, lng);
            if (droneMarker == null) {
                float size = 0.07f * mapScale;
                TextView t = new TextView(context);
                t.setText(null);
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.32f * size);
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                t.setPadding(0, 0, 0, 0);
                t.setTextColor(0xff0091ff);
                t.setBackgroundResource(R.drawable.drone);
                HexUtils.layoutView(size, size, t);
                MarkerOptions mo = new MarkerOptions();
                mo.position(pos);
                mo.anchor(0.5f, 0.5f);
                mo.draggable(false);
                mo.icon(viewToDescriptor(t));
                droneMarker = gMap.addMarker(mo);
            } else {
                droneMarker.setPosition(pos);
            }

            this.bearing = bearing;
            // Stores the bearing for the camera listener and moveCameraTo, then applies the same
            // rotation formula as they do.
            droneMarker.setRotation(360 - (gMap.getCameraPosition().bearing - bearing));
        }
        this.radius = acc;

        if (!currentPoint.isEmpty() && !currentPoint.isOutside()) {
            updateAccuracyCircle(currentPoint.latitude, currentPoint.longitude, radius);
        }

    }

    /**
     * Removes every waypoint marker and the route line, then reports a count of 0.
     */
    @Override
    public void clearPath() {
        synchronized (markers) {
            for (Marker m : markers) {
                m.remove();
            }

            markers.clear();

            if (pathLine != null) {
                pathLine.remove();
            }

            if (callback != null) {
                callback.onPointCountChanged(markers.size());
            }
        }
    }

    /**
     * Read by onLocationUpdate to decide whether the camera follows each accepted fix.
     */
    @Override
    public void setFollowCamera(boolean to) {
        followCamera = to;
    }

    /**
     * true selects hybrid tiles and false selects terrain. The value is stored even when no map
     * exists yet.
     */
    @Override
    public void setSatellite(boolean to) {
        satellite = to;
        if (gMap == null) {
            return;
        }
        gMap.setMapType(to ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_TERRAIN);
    }

    /**
     * Only stores the level; the camera is not moved.
     */
    @Override
    public void setZoomLevel(float level) {
        zoomLevel = level;


        if (gMap == null) {
            return;
        }
        float bearing = gMap.getCameraPosition().bearing;
    }

    /**
     * Turns a finger stroke in screen pixels into waypoints. Coordinates are truncated to ints,
     * every sixth point is sampled (indexes 0, 6, 12, …) and conversion stops at MAX_POINTS. A
     * 200-point stroke gives 34 samples but keeps only 30. The route is drawn once at the end
     * because appendMarker does not redraw.
     */
    @Override
    public void drawTouchPath(List<PointF> oriPoint) {

        if (oriPoint == null || gMap == null) {
            return;
        }

        LatLng latLng;
        Projection pr;
        pr = gMap.getProjection();

        // Any earlier route is replaced, not extended.
        clearPath();

        // 点格式转换
        int index = 0;
        for (PointF p : oriPoint) {

            if ((index++) % 6 != 0) continue;

            Point point = new Point((int) p.x, (int) p.y);
            latLng = pr.fromScreenLocation(point);

            if (appendMarker(latLng.latitude, latLng.longitude)) {
                break;
            }
        }

        drawPath(markers, false);
    }


    /**
     * Walks every descendant depth-first and turns off horizontal scrolling on each TextView
     * before the view is measured.
     */
    private static void disableScrollRecursive(View root) {
        if (root instanceof ViewGroup) {
            int n = ((ViewGroup) root).getChildCount();
            for (int i = 0; i < n; i++) {
                disableScrollRecursive(((ViewGroup) root).getChildAt(i));
            }
        } else if (root instanceof TextView) {
            TextView t = (TextView) root;
            t.setHorizontallyScrolling(false);
        }
    }

    /**
     * Measures with UNSPECIFIED specs so the view takes its own preferred size, lays it out at the
     * origin and reads its drawing cache. The old cache is destroyed first so a stale image is
     * never returned. The result is a copy, so it does not share the cache bitmap. It returns null
     * when no cache is produced or anything throws.
     */
    public Bitmap viewToBitmap(View v) {
        Bitmap b = null;
        try {
            disableScrollRecursive(v);
            v.destroyDrawingCache();

            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                    .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

            Bitmap bm = v.getDrawingCache();
            if (bm != null) {
                b = bm.copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * The view gains the FrameLayout as its parent, so each call needs a fresh view; the marker
     * builders create a new TextView every time. The drawing cache is enabled on the frame because
     * viewToBitmap reads that cache. Any failure returns null.
     */
    public BitmapDescriptor viewToDescriptor(View v) {
        try {
            FrameLayout f = new FrameLayout(context);
            f.addView(v);
            f.setDrawingCacheEnabled(true);
            return BitmapDescriptorFactory.fromBitmap(viewToBitmap(f));
        } catch (Throwable e) {
        }
        return null;
    }

    private LatLng toWgs(LatLng p) {
        GeoPoint g = CoordTransform.toWgs(new GeoPoint(p.latitude, p.longitude));
        return new LatLng(g.latitude, g.longitude);
    }

    /**
     * LatLng 转 GeoPoint
     */
    private GeoPoint toPoint(LatLng ll) {
        return new GeoPoint(ll.latitude, ll.longitude);
    }

    /**
     * 创建序号Marker
     */
    private Marker createNumberedMarker(double lat, double lng, int num) {

        // Label num+1, so index 0 shows "1". Text is 0.4 and top padding 0.065 of the icon size.
        // No anchor is set, so the default marker anchor applies, unlike the centred drone and
        // aircraft icons.
        float size = 0.07f * mapScale;
        TextView t = new TextView(context);

        t.setText((num + 1) + "");
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * size);
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        t.setPadding(0, (int) (0.065f * size), 0, 0);
        t.setTextColor(0xffffffff);
        t.setBackgroundResource(R.drawable.map_marker_0);

        HexUtils.layoutView(size, size, t);

        LatLng pos = new LatLng(lat, lng);
        MarkerOptions mo = new MarkerOptions();
        mo.position(pos);
        mo.draggable(false);
        mo.icon(viewToDescriptor(t));
        Marker m = gMap.addMarker(mo);
        // The tag repeats the list index given at creation.
        m.setTag(num);
        return m;
    }

    /**
     * 添加序号Marker, 不重绘轨迹线
     *
     * @return 航点是否已满
     */
    private boolean appendMarker(double lat, double lng) {
        // Same limit and count reporting as addMarkerAt, but without redrawing, so a batch of
        // calls can redraw the route once at the end.
        synchronized (markers) {
            if (markers.size() < MAX_POINTS) {
                markers.add(createNumberedMarker(lat, lng, markers.size()));
            }
        }

        if (callback != null) {
            callback.onPointCountChanged(markers.size());
        }
        return markers.size() >= MAX_POINTS;
    }

    private GoogleMap getMap() {
        return gMap;
    }

    private Marker getDroneMarker() {
        return droneMarker;
    }

    /**
     * 摄像机移动到指定点
     */
    private void moveCameraTo(LatLng point, float zoomLevel) {
        // All camera moves from the focus methods pass through here, and they do nothing until
        // onLocationUpdate sets trackingState to 1. Exceptions are swallowed.
        try {
            // 定位成功后才移动镜头
            if (trackingState != 1) {
                return;
            }
            if (gMap == null) {
                return;
            }

            // Re-applies the drone rotation with the camera's current bearing, as the camera
            // listener does.
            if (droneMarker != null) {
                float floBear = gMap.getCameraPosition().bearing - bearing;
                droneMarker.setRotation(360 - floBear);
            }
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(point.latitude, point.longitude), zoomLevel));

            if (callback != null) {
                callback.onCameraChanged(point.latitude, point.longitude, getMap().getCameraPosition().zoom, getMap().getCameraPosition().bearing);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 反向地址解码
     */
    private void reverseGeocode(final Location location) {
        // Only one lookup runs at a time. geocoding stays true once a city name is found, so later
        // fixes never look up again, while a failed lookup (an exception or a null result) or a
        // result without a city clears it for a retry on the next fix.
        synchronized (this) {
            if (geocoding) {
                return;
            }
            geocoding = true;

            // The background thread reads the position from currentPoint under its lock, so the
            // lookup uses the converted coordinates.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(context);
                        double lat = 0;
                        double lng = 0;
                        synchronized (currentPoint) {
                            lat = currentPoint.latitude;
                            lng = currentPoint.longitude;
                        }
                        // Asks for up to 10 addresses. Each one overwrites regionName, so the last
                        // address wins, and city likewise comes from the last one. Parts are
                        // joined with no separator: country "A", admin area "B" and city "C" give
                        // "ABC"; with neither admin area nor city, the result is country followed
                        // by the feature name.
                        List<Address> result = geocoder.getFromLocation(lat, lng, 10);
                        boolean success = false;
                        String city = null;
                        for (Address ad : result) {
                            String countryName = ad.getCountryName();
                            String adminArea = ad.getAdminArea();
                            city = ad.getLocality();
                            String featureName = ad.getFeatureName();
                            StringBuffer sb = new StringBuffer();
                            if (!TextUtils.isEmpty(countryName)) {
                                sb.append(countryName);
                            }
                            if ((!TextUtils.isEmpty(adminArea)) || (!TextUtils.isEmpty(city))) {
                                if (!TextUtils.isEmpty(adminArea)) {
                                    sb.append(adminArea);
                                }
                                if (!TextUtils.isEmpty(city)) {
                                    sb.append(city);
                                }
                            } else {
                                if (!TextUtils.isEmpty(featureName)) {
                                    sb.append(featureName);
                                }
                            }
                            regionName = sb.toString();

                        }
                        // 取得城市名后不再解码
                        success = !TextUtils.isEmpty(city);

                        geocoding = success;
                    } catch (Exception e) {
                        geocoding = false;
                    }
                }
            }).start();
        }
    }

    /**
     * 设置定位请求
     */
    private void setLocationRequest() {
        // A high-accuracy request. The fused provider never delivers faster than the fastest
        // interval, 1000 ms, even though the interval asks for 100 ms.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * 位置事件处理
     */
    private void onLocationUpdate(Location location, boolean newObj) {
        // A fix with newObj false passes only as a first fix; the only caller here passes true.
        if ((!firstFix) && (!newObj)) {
            return;
        }
        // Set before the jump filter, so even a fix that is rejected enables camera moves.
        trackingState = 1;
        firstFix = false;

        accuracy = location.getAccuracy();
        // lastSentPoint is updated before the check, so a rejected jump becomes the new reference.
        // A fix 40 from the last one is dropped, but a next fix 5 away from that dropped fix is
        // accepted.
        double dist = CoordTransform.distance(lastSentPoint, new GeoPoint(location.getLatitude(), location.getLongitude()));
        lastSentPoint.set(location.getLatitude(), location.getLongitude());
        // 与上次位置相距过远时忽略本次定位
        if (dist > 25) {
            return;
        }
        synchronized (currentPoint) {
            // 保持cur为GCJ02
            GeoPoint curTemp = CoordTransform.toGcj(new GeoPoint(location.getLatitude(), location.getLongitude()));
            currentPoint.set(curTemp.latitude, curTemp.longitude);
            // The Location object now carries the converted coordinates, so the map's listener and
            // reverseGeocode see them.
            location.setLongitude(currentPoint.longitude);
            location.setLatitude(currentPoint.latitude);
            if (onLocationChangedListener != null) {
                onLocationChangedListener.onLocationChanged(location);
            }
            if (callback != null) {
                // regionName may be null or may still hold an earlier lookup's text.
                callback.onLocation(currentPoint.latitude, currentPoint.longitude, true, regionName);
            }

            long now = System.currentTimeMillis();
            if (lastFixTime == 0) {
                lastFixTime = now;
            }

            if (lastPoint == null) {
                lastPoint = currentPoint;
            }

            CoordTransform.distance(lastPoint, currentPoint);
            lastPoint = currentPoint;
            lastFixTime = now;

            // 更新精度圆圈
            updateAccuracyCircle(lastPoint.latitude, lastPoint.longitude, radius);
            // newLatLng pans the camera and keeps the current zoom. trackingState is already 1 by
            // this point.
            if (followCamera) {
                gMap.moveCamera(CameraUpdateFactory.newLatLng(
                        new com.google.android.gms.maps.model.LatLng(currentPoint.latitude, currentPoint.longitude)));
            }
        }
        // Runs after every accepted fix but returns at once while a lookup is running or after a
        // city has been found.
        reverseGeocode(location);
    }

    /**
     * 更新精度圆圈
     */
    public void updateAccuracyCircle(double lat, double lon, double r) {
        // Uses gMap without a null check. The radius, in metres, comes from the value last passed
        // to updateDrone, not from the fix's own accuracy.
        if (accuracyCircle == null) {
            accuracyCircle = gMap.addCircle(new CircleOptions()
                    .center(new com.google.android.gms.maps.model.LatLng(lat, lon))
                    .radius(r)
                    .fillColor(Color.argb(102, 140, 151, 205))
                    .strokeColor(Color.argb(255, 255, 0, 0))
                    .strokeWidth(2));
        } else {
            accuracyCircle.setCenter(new com.google.android.gms.maps.model.LatLng(lat, lon));
            accuracyCircle.setRadius(r);
        }
    }

    /**
     * 设置定位更新
     *
     * @param to 是否要更新
     */
    private void setLocationUpdates(boolean to) {
        // Does nothing before the client connects; requests made then are not queued.
        if (LocationServices.FusedLocationApi == null) {
            return;
        }
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }
        if (to) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                if (locationRequest != null) {
                    // Registers this object, so fixes arrive in onLocationChanged.
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            apiClient, locationRequest, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绘制轨迹线
     */
    private void drawPath(List<Marker> markers, boolean withFly) {
        // The old line is removed and a new one built from the current marker positions.
        if (pathLine != null) {
            pathLine.remove();
            pathLine = null;
        }
        List<LatLng> path = new ArrayList<>();
        // With withFly the drone's position is placed before the first waypoint; every call here
        // passes false.
        if (withFly && droneMarker != null) {
            path.add(droneMarker.getPosition());
        }
        for (Marker m : markers) {
            path.add(m.getPosition());
        }
        // No line is drawn for an empty route; a single waypoint gives a one-point polyline.
        if (markers.size() != 0) {
            pathLine = gMap.addPolyline(new PolylineOptions()
                    .addAll(path)
                    .width(6.0F)
                    .color(Color.argb(255, 255, 0, 0)));
        } else {
            pathLine = null;
        }
    }

    /**
     * Takes effect only if called before onCreate, which creates its own view only when none is
     * set.
     */
    public void setMapView(MapView view){
        mapView = view;
    }

    /**
     * The location source is cleared before the permission check. When neither permission is
     * granted, the layer's state is left unchanged.
     */
    private void setMyLocationEnabled(boolean to) {
        gMap.setLocationSource(null);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        gMap.setMyLocationEnabled(to);
    }

    /**
     * Converts incoming coordinates with CoordTransform.toGcj before drawing, the same form
     * currentPoint is kept in.
     */
    private LatLng toLatLng(double lat, double lng) {
        GeoPoint g = CoordTransform.toGcj(new GeoPoint(lat, lng));
        return new LatLng(g.latitude, g.longitude);
    }
}
