package com.evberex.yuk.model;

/**
 * A reserved ride. id is the order sent back to cancel it; second_destination may be null or empty.
 */
public class Reservation {
    private int id;
    private String description;
    private String type;
    private String image;
    private String date;
    private String time;
    private String origin;
    private String destination;
    private String second_destination;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getDestination() {
        return destination;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSecond_destination() {
        return second_destination;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
