/*
 * Holds the outcome of a cancel call as a driver id plus a result code and message; the numeric
 * fields read 0 until set, and the message reads null.
 */
package com.evberex.yuk.model;

public class CancelEvberexRequestResponse {
    private int driver_id;
    private int result_code;
    private String result_msg;

    public int getDriver_id() {
        return driver_id;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
