/*
 * Holds version information (a last version number, a version status and a version link), two
 * further link strings, and the result code and message, all as plain fields with no checks.
 */
package com.evberex.yuk.model;

public class PrimitiveData {
    /**
     * last_version is an int; this class does no version comparison, so comparing it with another
     * number is left to callers.
     */
    private int last_version;
    private String link;
    private String link_webview;
    private int result_code;
    private String result_msg;
    private String version_link;
    /**
     * version_status is an int with no range check here; 0 is also its value before any set.
     */
    private int version_status;

    public int getLast_version() {
        return last_version;
    }

    public String getLink() {
        return link;
    }

    public String getLink_webview() {
        return link_webview;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getVersion_link() {
        return version_link;
    }

    public int getVersion_status() {
        return version_status;
    }

    public void setLast_version(int last_version) {
        this.last_version = last_version;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLink_webview(String link_webview) {
        this.link_webview = link_webview;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    /**
     * Stored as given; nothing checks the link's format.
     */
    public void setVersion_link(String version_link) {
        this.version_link = version_link;
    }

    public void setVersion_status(int version_status) {
        this.version_status = version_status;
    }
}
