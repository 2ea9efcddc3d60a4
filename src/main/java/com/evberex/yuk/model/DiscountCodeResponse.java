/*
 * Holds a discount-code reply with two integer amounts, credit and offer, alongside the result
 * code and message; the class does no arithmetic and no range checks.
 */
package com.evberex.yuk.model;

public class DiscountCodeResponse {
    private int credit;
    private int offer;
    private int result_code;
    private String result_msg;

    public int getCredit() {
        return credit;
    }

    public int getOffer() {
        return offer;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
