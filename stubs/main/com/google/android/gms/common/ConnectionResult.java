// Stand-in for Google Play services maps/location (com.google.android.gms), which no registry serves here.
// Only the members the app calls; it draws nothing real but keeps the map state and does the location work.
package com.google.android.gms.common;

/** Why a GoogleApiClient connection failed. */
public class ConnectionResult {
    public final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
