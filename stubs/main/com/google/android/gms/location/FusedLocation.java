// Stand-in for Google Play services maps/location (com.google.android.gms), which no registry serves here.
// Only the members the app calls; it draws nothing real but keeps the map state and does the location work.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused provider, fed from Android's LocationManager: the phone's GPS and network providers
 * (the enabled ones), with updates delivered on the main thread.
 */
final class FusedLocation implements FusedLocationProviderApi {

    private static final class Registration implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationListener listener;

        Registration(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager manager, int priority) {
        List<String> list = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            list.add(LocationManager.NETWORK_PROVIDER);
        }
        return list;
    }

    @Override
    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(!providers(manager(client), LocationRequest.PRIORITY_HIGH_ACCURACY).isEmpty());
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : providers(manager, LocationRequest.PRIORITY_HIGH_ACCURACY)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        Registration registration = new Registration(client, listener);
        for (String provider : providers(manager, request.getPriority())) {
            // Only the request's interval and priority reach LocationManager, with a minimum
            // distance of 0. The fastest interval set on the request has no effect in this stub,
            // unlike the Play services fused provider, which does not deliver updates faster than
            // that value.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, registration, Looper.getMainLooper());
        }
        registrations.put(listener, registration);
    }

    @Override
    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            manager(registration.client).removeUpdates(registration);
        }
    }

    synchronized void removeAll(GoogleApiClient client) {
        for (Registration registration : new ArrayList<>(registrations.values())) {
            if (registration.client == client) {
                removeLocationUpdates(client, registration.listener);
            }
        }
    }
}
