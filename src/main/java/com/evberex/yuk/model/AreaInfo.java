/*
 * Holds an area lookup result: a string, a list of Service entries, and a result code with its
 * message, all stored and returned exactly as given.
 */
package com.evberex.yuk.model;

import java.util.List;

public class AreaInfo {
    private String add;
    private List<Service> available;
    private int result_code;
    private String result_msg;

    public String getAdd() {
        return add;
    }

    /**
     * Returns the held list itself.
     */
    public List<Service> getAvailable() {
        return available;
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

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getAvailable; a null argument is kept as is.
     */
    public void setAvailable(List<Service> available) {
        this.available = available;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
