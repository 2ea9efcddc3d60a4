/*
 * Holds the reply to a mobile-number check: a name, an SMS number string, a support string, and
 * the usual result code and message, each kept exactly as passed to its setter.
 */
package com.evberex.yuk.model;

public class CheckMobileResponse {
    private String name;
    private int result_code;
    private String result_msg;
    private String sms_no;
    private String support;

    public String getName() {
        return name;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * sms_no is a String, so leading zeros or a plus sign are kept unchanged.
     */
    public String getSms_no() {
        return sms_no;
    }

    public String getSupport() {
        return support;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setSupport(String support) {
        this.support = support;
    }
}
