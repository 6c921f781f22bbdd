// Stand-in for Google Play services maps/location (com.google.android.gms), which no registry serves here.
// Only the members the app calls; it draws nothing real but keeps the map state and does the location work.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
