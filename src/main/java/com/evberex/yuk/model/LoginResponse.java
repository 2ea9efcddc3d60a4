/*
 * Gathers what a login reply carries: account and driver ids, names, email, image and invite code,
 * credit and offer amounts, a message count, an order id, a nested Reservation, the result code
 * and message, and the session string. Each field has a plain getter and setter with no
 * validation, and setDefault_pay is overloaded, with only one of its two forms writing the field.
 * Fields are independent, so any subset may be filled.
 */
package com.evberex.yuk.model;

public class LoginResponse {
    /**
     * Numeric fields default to 0 until set, so a 0 here cannot be told apart from a field that
     * was never assigned.
     */
    private int credit;
    private int default_pay;
    private int driver_id;
    private String email;
    private String first_name;
    private int id;
    private String image;
    private String invite_code;
    private String last_name;
    private int message_count;
    private int offer;
    private int order_id;
    /**
     * The nested object is held by reference; getReservation returns null when none was set.
     */
    private Reservation reservation;
    private int result_code;
    private String result_msg;
    /**
     * session stays null until setSession runs.
     */
    private String session;

    public int getCredit() {
        return credit;
    }

    public int getDefault_pay() {
        return default_pay;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getLast_name() {
        return last_name;
    }

    public int getMessage_count() {
        return message_count;
    }

    public int getOffer() {
        return offer;
    }

    public int getOrder_id() {
        return order_id;
    }

    public Reservation getReservation() {
        return reservation;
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

    public void setCredit(int credit) {
        this.credit = credit;
    }

    // Assigns the field to itself, so it has no effect.
    public void setDefault_pay() {
        this.default_pay = default_pay;
    }

    /**
     * This one-argument overload is the one that changes default_pay; a call written with no
     * argument binds to the other overload instead.
     */
    public void setDefault_pay(int default_pay) {
        this.default_pay = default_pay;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Stores the caller's Reservation itself, so later changes to that object show through
     * getReservation.
     */
    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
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
