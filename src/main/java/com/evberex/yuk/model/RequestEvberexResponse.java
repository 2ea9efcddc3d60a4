/*
 * Holds the reply to a ride request: a driver id, an order id, a wait value, a text field named
 * massage, and the result code and message, all plain fields.
 */
package com.evberex.yuk.model;

public class RequestEvberexResponse {
    /**
     * driver_id and order_id default to 0, which is also what an object that never had them set
     * returns.
     */
    private int driver_id;
    private String massage;
    private int order_id;
    private int result_code;
    private String result_msg;
    /**
     * wait is an int with no unit or range check in this class; it reads 0 when unset.
     */
    private int wait;

    public int getDriver_id() {
        return driver_id;
    }

    public String getMassage() {
        return massage;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public int getWait() {
        return wait;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;

    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

}
