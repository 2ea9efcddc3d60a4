/*
 * Holds a user profile reply: a birth date as a long, email, first and last names, an image, a
 * link, a national code, sex as an int, and the result code and message. Fields are set and read
 * independently, so a partly filled object is possible and each getter must be checked on its own.
 */
package com.evberex.yuk.model;

public class ProfileResponse {
    /**
     * birth_date is a long that defaults to 0; the class does no conversion, so its unit and
     * starting point are for callers to apply.
     */
    private long birth_date;
    private String email;
    private String first_name;
    private String image;
    private String last_name;
    private String link;
    /**
     * national_code is kept as a String, so leading zeros are preserved.
     */
    private String national_code;
    private int result_code;
    private String result_msg;
    /**
     * sex is an int with no range check; 0 is also its value before setSex runs.
     */
    private int sex;

    public long getBirth_date() {
        return birth_date;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getImage() {
        return image;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getLink() {
        return link;
    }

    public String getNational_code() {
        return national_code;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public int getSex() {
        return sex;
    }

    public void setBirth_date(long birth_date) {
        this.birth_date = birth_date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNational_code(String national_code) {
        this.national_code = national_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
