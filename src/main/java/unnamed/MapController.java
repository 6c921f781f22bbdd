/*
 * Drives a Google map for a drone app: it places numbered waypoint markers joined by a red
 * polyline, a rotating drone marker, a replay aircraft marker and an accuracy circle, and feeds
 * the phone's position to the map. onCreate builds the MapView and a location client, onMapReady
 * stores the map and its listeners, and onConnected installs the custom location source whose
 * activate call starts fused location updates. Each accepted fix goes through onLocationChanged
 * and handleLocation, which converts WGS-84 to GCJ-02, updates the shared position under its lock,
 * notifies the map listener and starts a background reverse geocode. Camera moves through
 * moveCameraTo only happen after the first fix has set state to 1.
 */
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Google Map.<br>
 */
public class MapController extends AbstractMapController implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        LocationListener {

    /**
     * Marker edge length as a fraction of scale; with scale 1080 a marker is 75.6 px wide and
     * high.
     */
    private final static float MAP_MARKER_SIZE = 0.07f;

    /**
     * Listener handed over by the map when it activates locationSource; handleLocation pushes each
     * converted fix to it, and it is null while the source is inactive.
     */
    public LocationSource.OnLocationChangedListener locationChangedListener = null;
    public GoogleMap googleMap;
    public UiSettings uiSettings;
    public LocationRequest locationRequest = null;
    public GoogleApiClient apiClient;
    public MapView mapView = null;
    public Marker droneMarker;
    public Marker aircraftMarker;
    /**
     * Raw list of the placed waypoint markers in order; it is also the lock for every change to
     * the waypoint set and its polyline, and it is capped at 30 entries.
     */
    public final List waypointMarkers = new ArrayList<>();
    public Polyline polyline;
    public Circle circle;
    /**
     * Kept so that onConnected can reapply the chosen map type once the map is ready.
     */
    public boolean satelliteMode = false;

    public MapController() {
        // Default camera zoom used by the focus methods, showRecord and onMapReady.
        zoom = 18f;
    }

    /**
     * Converts a WGS-84 coordinate to GCJ-02 before placing it on the map, so drone and replay
     * positions line up with the map tiles and with the converted own position.
     */
    public final LatLng toLatLng(double lat, double lng) {
        final CoordinateUtils.LatLng2 p = CoordinateUtils.wgs84ToGcj02(new CoordinateUtils.LatLng2(lat, lng));
        return new LatLng(p.lat, p.lng);
    }

    @Override
    public boolean addWaypointAndRoute(double lat, double lng) {
        final List<Marker> wps = this.waypointMarkers;
        synchronized (wps) {
            if (wps.size() < 30) {
                wps.add(createWaypointMarker(lat, lng, wps.size()));
                // The route is redrawn without the drone position, so the line runs only through
                // the waypoints.
                redrawPolyline(wps, false);
            }
        }

        final MapManager.MapListener listener = this.mapListener;
        // The waypoint count is passed through onWaypointCountChanged. The size is read outside the
        // lock.
        if (listener != null)
            listener.onWaypointCountChanged(wps.size());
        return wps.size() >= 30;
    }

    /**
     * Same as addWaypointAndRoute but leaves the polyline alone, so setWaypoints can add many
     * points and draw the line once at the end.
     */
    public final boolean addWaypoint(double lat, double lng) {
        final List<Marker> wps = this.waypointMarkers;
        synchronized (wps) {
            if (wps.size() < 30) {
                wps.add(createWaypointMarker(lat, lng, wps.size()));
            }
        }

        final MapManager.MapListener listener = this.mapListener;
        if (listener != null)
            listener.onWaypointCountChanged(wps.size());
        return wps.size() >= 30;
    }

    @Override
    public void clearWaypoints() {
        // Markers, list and polyline are handled under the waypoint lock so a drag callback cannot
        // redraw the line from a half-cleared list.
        synchronized (waypointMarkers) {
            for (Marker marker : (List<Marker>) waypointMarkers) {
                marker.remove();
            }
            waypointMarkers.clear();

            if (polyline != null) {
                polyline.remove();
            }
            if (mapListener != null) {
                // Reports 0 here, since the list was just cleared.
                mapListener.onWaypointCountChanged(waypointMarkers.size());
            }
        }
    }

    @Override
    public CoordinateUtils.LatLng2 getWaypoint(int index) {
        final List<Marker> wps = waypointMarkers;
        synchronized (wps) {
            if (index < 0 || index >= wps.size()) {
                return null;
            }

            LatLng latLng = wps.get(index).getPosition();
            latLng = convertLatLng(latLng);
            return toGeoPoint(latLng);
        }
    }

    @Override
    public void setWaypoints(List points) {
        if (points != null && googleMap != null) {
            clearWaypoints();

            int k = 0;
            // Example: 100 points keep indices 0, 6, …, 96, giving 17 waypoints; 200 points give
            // 34 candidates, but the loop stops once the 30th waypoint makes addWaypoint return
            // true.
            for (PointF p : (List<PointF>) points) {
                // only every sixth screen point becomes a waypoint
                if (k++ % 6 == 0) {
                    Point screenPoint = new Point((int) p.x, (int) p.y);
                    LatLng latLng = googleMap.getProjection().fromScreenLocation(screenPoint);
                    if (addWaypoint(latLng.latitude, latLng.longitude)) {
                        break;
                    }
                }
            }
            // The polyline is drawn once after all points are added, because addWaypoint does not
            // draw it.
            redrawPolyline(waypointMarkers, false);
        }
    }

    @Override
    public int getWaypointCount() {
        // Read without the waypoint lock, so a count taken during a concurrent add can be one
        // behind.
        return this.waypointMarkers.size();
    }

    @Override
    public CoordinateUtils.LatLng2 getOwnPosition() {
        // Reads under the position lock so lat and lng come from the same fix; findCenter is
        // applied to the stored GCJ-02 value before it is returned.
        synchronized (this.position) {
            return CoordinateUtils.findCenter(new CoordinateUtils.LatLng2(this.position.lat, this.position.lng));
        }
    }

    @Override
    public boolean focusOnOwnPosition() {
        synchronized (this.position) {
            try {
                if (this.googleMap != null && !this.position.isOutOfRange()) {
                    moveCameraTo(new LatLng(this.position.lat, this.position.lng), this.zoom);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean focusOnDrone() {
        if (this.googleMap != null && droneMarker != null) {
            moveCameraTo(droneMarker.getPosition(), this.zoom);
            return true;
        }
        return false;
    }

    @Override
    public boolean focusOnAircraft() {
        if (this.googleMap != null && aircraftMarker != null) {
            moveCameraTo(aircraftMarker.getPosition(), this.zoom);
            return true;
        }
        return false;
    }

    /**
     * Passes a map coordinate through CoordinateUtils.findCenter, the same step getOwnPosition
     * applies to the stored position.
     */
    public final LatLng convertLatLng(LatLng latLng) {
        CoordinateUtils.LatLng2 p = new CoordinateUtils.LatLng2(latLng.latitude, latLng.longitude);
        p = CoordinateUtils.findCenter(p);
        return new LatLng(p.lat, p.lng);
    }

    public final CoordinateUtils.LatLng2 toGeoPoint(LatLng latLng) {
        return new CoordinateUtils.LatLng2(latLng.latitude,latLng.longitude);
    }

    /**
     * Walks the view tree depth-first; only TextView leaves are changed, so wrapped text keeps its
     * measured size when the view is measured without limits in viewToBitmap.
     */
    public static void disableHorizontalScrolling(View view) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableHorizontalScrolling(group.getChildAt(i));
            }
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setHorizontallyScrolling(false);
        }
    }

    /**
     * Renders a view that is not on screen: it measures the view with no size limits, lays it out
     * at its own measured size and copies the drawing cache into a separate ARGB_8888 bitmap, so
     * the result does not depend on the cache that is destroyed on the next call. Any error, or a
     * null cache, gives null.
     */
    public Bitmap viewToBitmap(View view) {
        try {
            disableHorizontalScrolling(view);
            view.destroyDrawingCache();
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            final Bitmap drawingCache = view.getDrawingCache();
            if (drawingCache != null) {
                return drawingCache.copy(Bitmap.Config.ARGB_8888, false);
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the view in a fresh FrameLayout with the drawing cache enabled so viewToBitmap can
     * read a cache from it. The view must not already have a parent; the exception addView throws
     * in that case is caught and null is returned, which leaves the marker without a custom icon.
     */
    public BitmapDescriptor viewToIcon(View view) {
        try {
            final FrameLayout layout = new FrameLayout(context);
            layout.addView(view);
            layout.setDrawingCacheEnabled(true);
            return BitmapDescriptorFactory.fromBitmap(viewToBitmap(layout));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Builds a numbered marker icon: the label is index + 1 while the tag keeps the zero-based
     * index. Example with scale 1080: size 75.6 px, text 30.24 px, top padding (int) 4.914 = 4 px.
     */
    public final Marker createWaypointMarker(double lat, double lng, int index) {
        final float size = MAP_MARKER_SIZE * scale;
        final TextView view = new TextView(context);
        view.setText((index + 1) + "");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.4f);
        view.setGravity(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, (int) (size * 0.065f), 0, 0);
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.map_marker_0);
        HexLogger.setViewSize(size, size, view);

        final LatLng latLng = new LatLng(lat, lng);
        final MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.draggable(false);
        options.icon(viewToIcon(view));
        // Requires googleMap to be set; callers reach this only after onMapReady.
        final Marker marker = googleMap.addMarker(options);
        marker.setTag(index);
        return marker;
    }

    /**
     * Moves the camera only after the first location fix has set state to 1; before that the call
     * does nothing, and any exception is swallowed.
     */
    public final void moveCameraTo(LatLng latLng, float zoom) {
        try {
            if (state != 1) {
                return;
            }

            if (googleMap != null) {
                latLng = new LatLng(latLng.latitude, latLng.longitude);
                if (droneMarker != null) {
                    // 机头方向和实际载机方向适配
                    final float bearing = this.googleMap.getCameraPosition().bearing;
                    // Example: camera bearing 30 and drone bearing 10 give rot_delta 20 and a
                    // marker rotation of 340.
                    final float rot_delta = bearing - this.bearing;
                    droneMarker.setRotation(360f - rot_delta);
                }

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

                // Reports the new target together with the zoom and bearing the map actually
                // applied, which may differ from the request after the 3 to 19 zoom limits.
                final MapManager.MapListener listener = this.mapListener;
                if (listener != null) {
                    listener.onCameraChanged(latLng.latitude, latLng.longitude,
                            googleMap.getCameraPosition().zoom,
                            googleMap.getCameraPosition().bearing);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set while a background last-location lookup from onConnected is running, so repeated
     * connects do not start a second thread.
     */
    public boolean lastLocationRequested = false;
    /**
     * Gate for reverseGeocode: while true no new geocoding thread is started.
     */
    public boolean geocoding = false;

    @Override
    public void detachFrom(ViewGroup container) {
        if (container == null)
            return;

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
            locationSource.deactivate();
        }

        if (googleMap != null) {
            googleMap.setLocationSource(null);
            setMyLocationLayer(false);
        }

        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void attachTo(ViewGroup container, float scale) {
        // Removing first means a map view already in this container can be added again without
        // addView throwing; index 0 keeps it behind the container's other children.
        container.removeView(mapView);
        container.addView(mapView, 0);
        this.scale = scale;
        // Resetting these makes the next fix count as a first fix and restarts the timing in
        // onLocationChanged.
        firstFix = true;
        lastLocationTime = 0;
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Most recent place name from reverse geocoding, passed along with each onLocated callback.
     */
    public String locationLabel = null;

    /**
     * Runs the geocoder on a new thread using the shared position rather than the location
     * argument, so it names the converted GCJ-02 point. The check and set of geocoding happen
     * under the instance lock, so two fixes arriving together start at most one thread.
     */
    public final void reverseGeocode(Location location) {
        synchronized (this) {
            if (!this.geocoding) {
                this.geocoding = true;
                final Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Geocoder geocoder = new Geocoder(context);
                            final double lat;
                            final double lng;
                            synchronized (position) {
                                lat = position.lat;
                                lng = position.lng;
                            }
                            // Blocking network lookup that asks for up to 10 results; this is why
                            // it runs off the calling thread.
                            List<Address> list = geocoder.getFromLocation(lat, lng, 10);
                            String country = null;
                            String admin = null;
                            String city = null;
                            String road = null;

                            if (list != null) {
                                Iterator iterator = list.iterator();
                                // Each result overwrites locationLabel, so the last address in the
                                // list supplies the final label.
                                while (iterator.hasNext()) {
                                    Address address = (Address) iterator.next();
                                    country = address.getCountryName();
                                    admin = address.getAdminArea();
                                    city = address.getLocality();
                                    road = address.getFeatureName();

                                    // Label is country followed by admin area and locality; the
                                    // feature name is used only when both admin area and locality
                                    // are empty. Example: country "A", admin "", city "", feature
                                    // "R" gives "AR".
                                    StringBuffer sb = new StringBuffer();
                                    if (!TextUtils.isEmpty(country)) sb.append(country);
                                    if (!TextUtils.isEmpty(admin) || !TextUtils.isEmpty(city)) {
                                        if (!TextUtils.isEmpty(admin)) sb.append(admin);
                                        if (!TextUtils.isEmpty(city)) sb.append(city);
                                    } else if (!TextUtils.isEmpty(road)) sb.append(road);

                                    setLocationLabel(MapController.this, sb.toString());
                                }
                            }

                            // keep geocoding until a locality has been found
                            setGeocoding(MapController.this, !TextUtils.isEmpty(city));
                        } catch (IOException e) {
                            // A failed lookup reopens the gate so the next fix retries.
                            setGeocoding(MapController.this, false);
                        }
                    }
                });

                thread.start();
            }
        }
    }

    /**
     * Built once in onCreate; toggleLocationUpdates does nothing until this request exists.
     */
    public final void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(100L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Time of the previous raw callback in onLocationChanged; 0 means no callback seen since
     * attachTo.
     */
    public long lastLocationTime = 0;
    /**
     * True until handleLocation accepts its first fix; attachTo sets it again.
     */
    public boolean firstFix = true;
    public CoordinateUtils.LatLng2 previousPosition = null;
    public long lastUpdateTime = 0;
    /**
     * Last unconverted WGS-84 fix, used only to measure the jump between consecutive fixes in
     * handleLocation.
     */
    public final CoordinateUtils.LatLng2 rawPosition = new CoordinateUtils.LatLng2();

    /**
     * Custom location source for the map's my-location layer: the map calls activate when it is
     * installed in onConnected and deactivate when it is replaced, which starts and stops fused
     * location updates and sets the listener that handleLocation feeds.
     */
    public LocationSource locationSource = new LocationSource() {

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            MapController.setLocationListener(MapController.this, onLocationChangedListener);
            MapController.setLocationUpdates(MapController.this, true);
        }

        @Override
        public void deactivate() {
            MapController.setLocationListener(MapController.this, null);
            MapController.setLocationUpdates(MapController.this, false);
        }
    };

    /**
     * Processes one fix: updates accuracy, rejects jumps, converts to GCJ-02, updates the shared
     * position, informs both listeners, moves the accuracy circle, optionally recenters and
     * finally starts reverse geocoding.
     */
    public final void handleLocation(Location location, boolean forceUpdate) {
        if (firstFix || forceUpdate) {
            // located
            state = 1;
            firstFix = false;
            accuracy = location.getAccuracy();

            // The jump is measured between raw WGS-84 fixes, before any conversion.
            final double delta = CoordinateUtils.distance(rawPosition, new CoordinateUtils.LatLng2(location.getLatitude(), location.getLongitude()));
            // rawPosition is updated before the check, so after a rejected jump the next fix close
            // to the new spot is accepted.
            rawPosition.set(location.getLatitude(), location.getLongitude());
            // A fix more than 25 units of CoordinateUtils.distance away from the previous raw fix
            // is dropped, but state and firstFix were already changed above.
            if (delta > 25) {
                return;
            }

            synchronized (MapController.this.position) {
                final CoordinateUtils.LatLng2 pt = CoordinateUtils.wgs84ToGcj02(new CoordinateUtils.LatLng2(location.getLatitude(), location.getLongitude()));
                MapController.this.position.set(pt.lat, pt.lng);
                // The Location object is overwritten with the GCJ-02 values so the map's blue dot
                // matches the converted tiles.
                location.setLongitude(MapController.this.position.lng);
                location.setLatitude(MapController.this.position.lat);
                if (MapController.this.locationChangedListener != null) {
                    MapController.this.locationChangedListener.onLocationChanged(location);
                }

                if (mapListener != null) mapListener.onLocated(this.position.lat, this.position.lng, true, locationLabel);
                final long lastTime = this.lastUpdateTime;
                final long now = System.currentTimeMillis();
                if (lastTime == 0) {
                    this.lastUpdateTime = now;
                }

                if (previousPosition == null) {
                    previousPosition = this.position;
                }

                final double travelDistance = CoordinateUtils.distance(previousPosition, this.position);

                previousPosition = this.position;
                lastUpdateTime = now;

                // Uses radius last set by updateDrone.
                updateAccuracyCircle(this.position.lat, this.position.lng, this.radius);

                if (autoCenter) {
                    // Uses moveCamera directly rather than moveCameraTo, so the zoom stays as it
                    // is and no onCameraChanged callback is sent from here.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(this.position.lat, this.position.lng)));
                }
            }

            reverseGeocode(location);
        }
    }

    /**
     * Creates the circle on first use and afterwards only moves and resizes it, so one circle
     * object is reused for the map's life.
     */
    public void updateAccuracyCircle(double lat, double lng, double radius) {
        if (circle == null) {
            // Fill is a translucent blue-grey (alpha 102 of 255) with a 2 px red outline.
            circle = googleMap.addCircle(new CircleOptions()
                    .center(new LatLng(lat, lng))
                    .radius(radius)
                    .fillColor(Color.argb(102, 140, 151, 205))
                    .strokeColor(Color.argb(255, 255, 0, 0))
                    .strokeWidth(2.0f));
        } else {
            circle.setCenter(new LatLng(lat, lng));
            circle.setRadius(radius);
        }
    }

    /**
     * Starts or stops fused location updates with this object as listener. Nothing happens while
     * the client is not connected, and starting also needs fine or coarse location permission and
     * a built request; errors are printed and otherwise ignored.
     */
    public final void toggleLocationUpdates(boolean enabled) {
        if (LocationServices.FusedLocationApi != null) {
            if (this.apiClient != null && apiClient.isConnected()) {
                if (!enabled) {
                    try {
                        LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            if (locationRequest != null) {
                                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the route line from scratch rather than editing the old one. When
     * includeDronePosition is true and a drone marker exists, the line starts at the drone; with
     * no waypoints no line is drawn, even if the drone position was added.
     */
    public final void redrawPolyline(List markers, boolean includeDronePosition) {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        final List<LatLng> points = new ArrayList<>();
        if (includeDronePosition && droneMarker != null) {
            points.add(droneMarker.getPosition());
        }
        for (Marker marker : (List<Marker>) markers) {
            points.add(marker.getPosition());
        }

        // Checks the marker list, not the point list, so a drone position alone does not produce a
        // one-point line.
        if (markers.size() != 0) {
            polyline = googleMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(6.0f)
                    .color(Color.argb(255, 255, 0, 0)));
        } else {
            polyline = null;
        }
    }

    /**
     * Must be called before onCreate if a view from a layout is to be used; otherwise onCreate
     * creates its own MapView.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Also removes the custom location source, which makes the map deactivate it. Without either
     * location permission the layer is left unchanged.
     */
    public final void setMyLocationLayer(boolean enabled) {
        googleMap.setLocationSource(null);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(enabled);
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // Only the application context is kept, so the controller does not hold on to an activity.
        this.context = context.getApplicationContext();
        state = 0;
        // Restores the map's own state from the nested bundle written by onSaveInstanceState under
        // the same key.
        final Bundle mapViewBundle = savedInstanceState != null ? savedInstanceState.getBundle("MapViewBundleKey") : null;
        if (mapView == null) {
            mapView = new MapView(this.context);
        }
        try {
            mapView.onCreate(mapViewBundle);
            // onMapReady is called later with the map; until then googleMap stays null and most
            // methods do nothing.
            mapView.getMapAsync(this);
        } catch (Exception e) {
        }
        apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // The request is created after the client so both are ready before any connect from
        // attachTo.
        createLocationRequest();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        // Cleared before the view is destroyed so methods that check googleMap stop touching the
        // destroyed map.
        googleMap = null;
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        // Updates are stopped in onPause and started again in onResume only while connected;
        // otherwise onConnected and the location source start them.
        if (apiClient.isConnected()) {
            toggleLocationUpdates(false);
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        if (apiClient.isConnected()) {
            toggleLocationUpdates(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (googleMap != null && LocationServices.FusedLocationApi != null) {
            if (!lastLocationRequested) {
                lastLocationRequested = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        try {
                            final FusedLocationProviderApi api = LocationServices.FusedLocationApi;
                            final LocationAvailability availability = api.getLocationAvailability(getApiClient(MapController.this));
                            // When location is reported unavailable, no last location is read and
                            // the method returns below without touching position.
                            final boolean available = availability != null && availability.isLocationAvailable();
                            final Location lastLocation = available ? api.getLastLocation(getApiClient(MapController.this)) : null;
                            // Cleared right after the lookup, so a later reconnect may start
                            // another one.
                            setLastLocationRequested(MapController.this, false);
                            final double lat = available && lastLocation != null ? lastLocation.getLatitude() : 0.0;
                            final double lng = available && lastLocation != null ? lastLocation.getLongitude() : 0.0;
                            if (availability == null || !availability.isLocationAvailable()) {
                                return;
                            }
                            synchronized (position) {
                                // Converted to GCJ-02 as in handleLocation, since
                                // getOwnPosition converts back.
                                final CoordinateUtils.LatLng2 pt = CoordinateUtils.wgs84ToGcj02(new CoordinateUtils.LatLng2(lat, lng));
                                position.set(pt.lat, pt.lng);
                            }
                        } catch (Exception e) {
                            setLastLocationRequested(MapController.this, false);
                        }
                    }
                }).start();
            }
            // Installing the source makes the map call activate, which starts fused updates
            // through toggleLocationUpdates.
            googleMap.setLocationSource(locationSource);
            googleMap.setBuildingsEnabled(true);
            googleMap.setMyLocationEnabled(true);
            // Reapplies the stored map type, since setSatelliteMode does nothing while googleMap
            // is null.
            setSatelliteMode(satelliteMode);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        final long now = System.currentTimeMillis();
        if (lastLocationTime == 0) {
            lastLocationTime = now;
        }
        // timeDelta keeps the raw gap between the last two callbacks.
        final long delta = timeDelta = now - lastLocationTime;
        lastLocationTime = now;
        if (delta > 100) {
            handleLocation(location, true);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                final MapManager.MapListener listener = MapController.this.mapListener;
                if (listener != null) {
                    listener.onMapClick(latLng.latitude, latLng.longitude);
                }
            }
        });
        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                synchronized (waypointMarkers) {
                    // Redraws under the waypoint lock so the line follows the marker while it is
                    // dragged.
                    updatePolyline(MapController.this, waypointMarkers, false);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                synchronized (waypointMarkers) {
                    updatePolyline(MapController.this, waypointMarkers, false);
                }
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70L);
            }
        });
        this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Keeps the drone icon pointing the same way on the ground while the map rotates,
                // using the same 360 - (camera - drone) rule as moveCameraTo and updateDrone.
                final float cameraBearing = getMap(MapController.this).getCameraPosition().bearing;
                final float rot_delta = cameraBearing - MapController.this.bearing;
                if (getDroneMarker(MapController.this) != null) {
                    getDroneMarker(MapController.this).setRotation(360f - rot_delta);
                }

                final LatLng target = getMap(MapController.this).getCameraPosition().target;
                final MapManager.MapListener listener = MapController.this.mapListener;
                if (listener != null) {
                    listener.onCameraChanged(target.latitude, target.longitude,
                            getMap(MapController.this).getCameraPosition().zoom,
                            getMap(MapController.this).getCameraPosition().bearing);
                }
            }
        });
        // Limits zoom to 3 to 19; zoom values outside this range are clamped by the map.
        this.googleMap.setMinZoomPreference(3.0f);
        this.googleMap.setMaxZoomPreference(19.0f);
        this.googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        uiSettings = this.googleMap.getUiSettings();
        // Built-in location button and compass are hidden; focusOnOwnPosition and the host's own
        // controls take their place.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
    }

    @Override
    public void showRecord(TelemetryData.TelemetryRecord record) {
        if (record == null) {
            return;
        }
        clearDroneMarker();
        final CoordinateUtils.LatLng2 p = record.location;
        // The record position is converted from WGS-84 to GCJ-02 like live drone positions.
        final LatLng latLng = toLatLng(p.lat, p.lng);
        final String title = HexLogger.formatTime("yyyy-MM-dd HH:mm:ss", record.getTime());
        // Same lock as clearDroneMarker, so marker changes from both paths do not interleave.
        synchronized (this) {
            if (aircraftMarker == null) {
                final float size = MAP_MARKER_SIZE * scale;
                final TextView view = new TextView(context);
                view.setText(null);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.32f);
                view.setGravity(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
                view.setPadding(0, 0, 0, 0);
                view.setTextColor(-16739841);
                view.setBackgroundResource(R.drawable.aircraft_marker0);
                HexLogger.setViewSize(size, size, view);

                final MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.anchor(0.5f, 0.5f);
                options.draggable(false);
                options.icon(viewToIcon(view));
                aircraftMarker = googleMap.addMarker(options);
            } else {
                aircraftMarker.setPosition(latLng);
            }
            aircraftMarker.setTitle(title);
            aircraftMarker.showInfoWindow();
            // Moves the camera directly, so replay works even before the first own location fix
            // sets state.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    @Override
    public void updateDrone(double lat, double lng, float radius, float bearing) {
        if (googleMap != null) {
            if (Math.abs(lat - 0.0) > 1e-05 && Math.abs(lng - 0.0) > 1e-05) {
                final LatLng latLng = toLatLng(lat, lng);
                // The marker is built once and then only moved, so its icon is rendered a single
                // time.
                if (droneMarker == null) {
                    final float size = MAP_MARKER_SIZE * scale;
                    final TextView view = new TextView(context);
                    view.setText(null);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.32f);
                    view.setGravity(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
                    view.setPadding(0, 0, 0, 0);
                    view.setTextColor(-16739841);
                    view.setBackgroundResource(R.drawable.drone);
                    HexLogger.setViewSize(size, size, view);

                    final MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.anchor(0.5f, 0.5f);
                    options.draggable(false);
                    options.icon(viewToIcon(view));
                    droneMarker = googleMap.addMarker(options);
                } else {
                    droneMarker.setPosition(latLng);
                }
                // Stores the heading so camera moves can re-rotate the icon; example: camera
                // bearing 90 and heading 45 give rotation 315.
                this.bearing = bearing;
                droneMarker.setRotation(360f - (googleMap.getCameraPosition().bearing - bearing));
            }
            this.radius = radius;
            // The circle is centred on the phone's position, not the drone's, using the
            // drone-supplied radius.
            if (!this.position.isOutOfRange() && !this.position.isZero()) {
                updateAccuracyCircle(this.position.lat, this.position.lng, this.radius);
            }
        }
    }

    @Override
    public void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
    }

    @Override
    public void setSatelliteMode(boolean satelliteMode) {
        this.satelliteMode = satelliteMode;
        if (googleMap != null) {
            googleMap.setMapType(satelliteMode ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    @Override
    public void setOrientation(float orientation) {
        this.orientation = orientation;
        if (googleMap != null) {
            final float cameraBearing = googleMap.getCameraPosition().bearing;
        }
    }

    /**
     * Static helpers that let the anonymous inner classes and the geocoding thread read and set
     * this controller's fields.
     */
    public static void setLocationListener(MapController controller, LocationSource.OnLocationChangedListener onLocationChangedListener) {
        controller.locationChangedListener = onLocationChangedListener;
    }

    public static void setLocationUpdates(MapController controller, boolean enabled) {
        controller.toggleLocationUpdates(enabled);
    }

    public static void setLocationLabel(MapController controller, String label) {
        controller.locationLabel = label;
    }

    public static void setLastLocationRequested(MapController controller, boolean requested) {
        controller.lastLocationRequested = requested;
    }

    /**
     * Called from the drag listener while the waypoint lock is held.
     */
    public static void updatePolyline(MapController controller, List markers, boolean includeDronePosition) {
        controller.redrawPolyline(markers, includeDronePosition);
    }

    public static GoogleMap getMap(MapController controller) {
        return controller.googleMap;
    }

    public static Marker getDroneMarker(MapController controller) {
        return controller.droneMarker;
    }

    public static GoogleApiClient getApiClient(MapController controller) {
        return controller.apiClient;
    }

    public static void setGeocoding(MapController controller, boolean enabled) {
        controller.geocoding = enabled;
    }

    /**
     * Hides and removes the drone marker and nulls it, so the next updateDrone builds a fresh one.
     */
    public void clearDroneMarker() {
        synchronized (this) {
            if (this.droneMarker != null) {
                droneMarker.hideInfoWindow();
                droneMarker.remove();
                droneMarker = null;
            }
        }
    }

}
