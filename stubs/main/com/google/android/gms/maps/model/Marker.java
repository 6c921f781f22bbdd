// Stand-in for Google Play services maps/location (com.google.android.gms), which no registry serves here.
// Only the members the app calls; it draws nothing real but keeps the map state and does the location work.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker kept on the map until remove(). */
public final class Marker {
    private final Collection<Object> owner;
    private LatLng position;
    private float rotation;
    private Object tag;
    private String title;
    private boolean infoWindowShown;
    final boolean draggable;
    final BitmapDescriptor icon;

    public Marker(Collection<Object> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.draggable = options.draggable;
        this.icon = options.icon;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The info window shows the title; with no title there is nothing to show. */
    public void showInfoWindow() {
        infoWindowShown = title != null && owner.contains(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
