package com.evberex.yuk.model;

/**
 * The driver of a trip. The images and pin are URLs; every field stays null until set.
 */
public class DriverInfo {
    private String name;
    private String mobile;
    private String support;
    private String driver_image;
    private String car_image;
    private String car_name;
    private String car_no;
    private String pin;

    public String getCar_image() {
        return car_image;
    }

    public String getCar_name() {
        return car_name;
    }

    public String getCar_no() {
        return car_no;
    }

    public String getDriver_image() {
        return driver_image;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPin() {
        return pin;
    }

    public String getSupport() {
        return support;
    }
}
