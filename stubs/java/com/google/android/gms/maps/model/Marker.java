package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for Google Play services' map marker: keeps position, rotation and icon as state;
 * remove() takes it off the map's marker list. It draws nothing.
 */
public final class Marker {

    private final Collection<Marker> map;
    private LatLng position;
    private float rotation;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker, which passes its marker list. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.getPosition();
        rotation = options.getRotation();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void remove() {
        map.remove(this);
    }
}
