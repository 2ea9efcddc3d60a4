/*
 * Groups a list of ReservationListTimeItem entries under an id and a name.
 */
package com.evberex.yuk.model;

import java.util.List;

public class ReservationListItem {
    private int id;
    private List<ReservationListTimeItem> list;
    private String name;

    public int getId() {
        return id;
    }

    public List<ReservationListTimeItem> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the given list reference; getList returns that same list, or null if none was set.
     */
    public void setList(List<ReservationListTimeItem> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
