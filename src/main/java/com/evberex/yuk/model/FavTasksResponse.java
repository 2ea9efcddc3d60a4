package com.evberex.yuk.model;

/**
 * Holds only a result code and message, for calls whose reply carries no other data; the code
 * defaults to 0 and the message to null.
 */
public class FavTasksResponse {
    private int result_code;
    private String result_msg;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
