// Stand-in for Google Play services maps/location (com.google.android.gms), which no registry serves here.
// Only the members the app calls; it draws nothing real but keeps the map state and does the location work.
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built with. */
public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
