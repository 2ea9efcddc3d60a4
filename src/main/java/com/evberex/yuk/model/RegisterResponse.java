/*
 * Holds a registration reply: a profile id, a session string, and the result code and message.
 */
package com.evberex.yuk.model;

public class RegisterResponse {
    /**
     * profile_id defaults to 0 before setProfile_id runs.
     */
    private int profile_id;
    private int result_code;
    private String result_msg;
    /**
     * session stays null until setSession runs.
     */
    private String session;

    public int getProfile_id() {
        return profile_id;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getSession() {
        return session;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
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
