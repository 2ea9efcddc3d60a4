/*
 * Holds a place lookup reply: x and y as doubles plus a result code and message.
 */
package com.evberex.yuk.model;

public class PlaceResponse {
    private int result_code;
    private String result_msg;
    /**
     * x and y default to 0.0, so an unset coordinate reads the same as a real zero.
     */
    private double x;
    private double y;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
