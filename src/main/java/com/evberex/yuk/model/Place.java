/*
 * Pairs an address string with a place id string, both plain mutable fields without checks.
 */
package com.evberex.yuk.model;

public class Place {
    private String addres;
    private String place_id;

    public String getAddres() {
        return addres;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }
}
