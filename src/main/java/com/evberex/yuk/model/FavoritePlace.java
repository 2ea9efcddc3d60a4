package com.evberex.yuk.model;

/**
 * A saved place. x is the latitude and y the longitude.
 */
public class FavoritePlace {
    private int place_id;
    private String name;
    private double x;
    private double y;

    public String getName() {
        return name;
    }

    public int getPlace_id() {
        return place_id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
