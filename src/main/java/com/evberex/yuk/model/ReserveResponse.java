/*
 * Holds a reservation reply: a nested Reservation object plus a result code and message.
 */
package com.evberex.yuk.model;

public class ReserveResponse {
    private Reservation reservation;
    private int result_code;
    private String result_msg;

    public Reservation getReservation() {
        return reservation;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * Stores the Reservation by reference, so changes to it show through getReservation.
     */
    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
