package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' map-ready callback: gets the map once its fragment has a view.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
