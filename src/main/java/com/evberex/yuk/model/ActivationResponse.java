/*
 * Holds the result of an activation call: an integer result code with its message, plus a policy
 * link and a temporary session string, each set and read through plain accessors with no checks.
 */
package com.evberex.yuk.model;

public class ActivationResponse {
    /**
     * Reference fields stay null and result_code stays 0 until the matching setter runs.
     */
    private String policy_link;
    private int result_code;
    private String result_msg;
    private String temp_session;

    public String getPolicy_link() {
        return policy_link;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getTemp_session() {
        return temp_session;
    }

    public void setPolicy_link(String policy_link) {
        this.policy_link = policy_link;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setTemp_session(String temp_session) {
        this.temp_session = temp_session;
    }
}
