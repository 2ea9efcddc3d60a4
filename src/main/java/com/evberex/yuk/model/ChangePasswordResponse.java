/*
 * Holds a password-change outcome: a result code, a message and a session string, stored through
 * setters without any checks.
 */
package com.evberex.yuk.model;

public class ChangePasswordResponse {
    private int result_code;
    private String result_msg;
    private String session;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * Returns null when no session was set.
     */
    public String getSession() {
        return session;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
