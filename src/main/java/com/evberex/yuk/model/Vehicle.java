package com.evberex.yuk.model;

/**
 * A driver near the origin. x is the latitude and y the longitude; degree is the heading.
 */
public class Vehicle {
    private double x;
    private double y;
    private int degree;

    public int getDegree() {
        return degree;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
