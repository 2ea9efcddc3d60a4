/*
 * A reservable time: its id goes to the reservation and its name is shown.
 */
package com.evberex.yuk.model;

public class ReservationListTimeItem {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
