package com.evberex.yuk.model;

/**
 * A recently used place. x is the latitude and y the longitude.
 */
public class RecentPlace {
    private String address;
    private double x;
    private double y;

    public String getAddress() {
        return address;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
