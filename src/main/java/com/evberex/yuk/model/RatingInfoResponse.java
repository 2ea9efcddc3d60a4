/*
 * Holds data for rating a driver: a driver name, an image string, and the result code and message.
 */
package com.evberex.yuk.model;

public class RatingInfoResponse {
    private String driver_name;
    private String image;
    private int result_code;
    private String result_msg;

    public String getDriver_name() {
        return driver_name;
    }

    /**
     * Returns the image string as stored, or null if none was set.
     */
    public String getImage() {
        return image;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
