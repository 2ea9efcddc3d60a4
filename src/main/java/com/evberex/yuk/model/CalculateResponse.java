/*
 * Carries a calculation result: two address strings, a geometry string, a list of
 * CalculateResponseItem rows, and a result code with its message, all kept in mutable fields with
 * no validation.
 */
package com.evberex.yuk.model;

import java.util.List;

public class CalculateResponse {
    private String add;
    private String add2;
    private String geometry;
    private List<CalculateResponseItem> items;
    private int result_code;
    private String result_msg;

    public String getAdd() {
        return add;
    }

    public String getAdd2() {
        return add2;
    }

    public String getGeometry() {
        return geometry;
    }

    /**
     * Returns the stored list reference, or null if setItems was never called, so callers that
     * iterate need their own null check.
     */
    public List<CalculateResponseItem> getItems() {
        return items;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setItems(List<CalculateResponseItem> items) {
        this.items = items;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

}
