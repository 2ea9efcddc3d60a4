/*
 * Holds a trip receipt: credit, off, passenger cost, pay method and stop time as ints, distance as
 * a float, and the result code and message, all with no checks.
 */
package com.evberex.yuk.model;

public class ReceiptResponse {
    private int credit;
    /**
     * distance is the only float field; mixing it with the int fields in arithmetic widens the
     * result to float.
     */
    private float distance;
    private int off;
    /**
     * The int amounts hold whole numbers only, so any fractional value must be rounded before it
     * reaches setPassenger_cost or setOff.
     */
    private int passenger_cost;
    /**
     * pay_method is a plain int code with no range check; it reads 0 when unset.
     */
    private int pay_method;
    private int result_code;
    private String result_msg;
    private int stop_time;

    public int getCredit() {
        return credit;
    }

    public float getDistance() {
        return distance;
    }

    public int getOff() {
        return off;
    }

    public int getPassenger_cost() {
        return passenger_cost;
    }

    public int getPay_method() {
        return pay_method;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public int getStop_time() {
        return stop_time;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public void setPassenger_cost(int passenger_cost) {
        this.passenger_cost = passenger_cost;
    }

    public void setPay_method(int pay_method) {
        this.pay_method = pay_method;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setStop_time(int stop_time) {
        this.stop_time = stop_time;
    }
}
