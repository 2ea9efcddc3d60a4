/*
 * Holds a resend-code reply: a result code, a message and an SMS number string, each read and
 * written through plain accessors without checks.
 */
package com.evberex.yuk.model;

public class ResendCodeResponse {
    private int result_code;
    private String result_msg;
    private String sms_no;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getSms_no() {
        return sms_no;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setSms_no(String sms_no) {
        this.sms_no = sms_no;
    }
}
