package com.evberex.yuk.model;

import java.io.Serializable;

/**
 * x is the latitude and y the longitude; degree is the heading.
 */
public class DriverLocation implements Serializable {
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
