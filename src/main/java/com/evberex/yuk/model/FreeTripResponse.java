/*
 * Holds a free-trip reply: a display message, a referral code, and the result code with its
 * message, all stored unchecked.
 */
package com.evberex.yuk.model;

public class FreeTripResponse {
    private String message;
    private String referral_code;
    private int result_code;
    private String result_msg;

    public String getMessage() {
        return message;
    }

    /**
     * Returns null until setReferral_code is called; an empty string is stored and returned as is.
     */
    public String getReferral_code() {
        return referral_code;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

}
