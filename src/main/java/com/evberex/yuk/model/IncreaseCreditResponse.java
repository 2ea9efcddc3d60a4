/*
 * Holds a credit-increase reply as a link string plus a result code and message; the link is kept
 * as a plain string with no parsing.
 */
package com.evberex.yuk.model;

public class IncreaseCreditResponse {
    private String link;
    private int result_code;
    private String result_msg;

    public String getLink() {
        return link;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
