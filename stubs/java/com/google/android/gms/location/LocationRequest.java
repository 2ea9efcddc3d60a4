package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request: keeps the asked interval and priority.
 * The stand-in's fused provider asks Android's LocationManager for fixes at that interval.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // The real defaults: an hour, ten minutes, and balanced power accuracy (102).
    long interval = 3600000;
    long fastestInterval = 600000;
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
