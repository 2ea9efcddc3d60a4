/*
 * Holds a reply whose time_list is a list of ReservationListItem groups, each holding its own time
 * items, plus a result code and message.
 */
package com.evberex.yuk.model;

import java.util.List;

public class ReservationListResponse {
    private int result_code;
    private String result_msg;
    private List<ReservationListItem> time_list;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public List<ReservationListItem> getTime_list() {
        return time_list;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    /**
     * Keeps the list reference as given, without copying.
     */
    public void setTime_list(List<ReservationListItem> time_list) {
        this.time_list = time_list;
    }
}
