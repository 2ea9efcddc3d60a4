/*
 * Plain mutable holder for a result code and message together with a set of account fields. Each
 * private field has one public getter and one setter, which read or write it directly with no
 * checks and nothing computed. Any int field that was never set reads 0, and any String field
 * reads null.
 */
package com.evberex.yuk.model;

public class ResetPasswordResponse {
	/**
	 * The class never relates this code to the other fields, so how its value is read is left to
	 * the caller.
	 */
	private int result_code;
	private String result_msg;
	private String session;
	/**
	 * driver_id and id are two separate ints with their own accessors, and setting one never
	 * changes the other.
	 */
	private int driver_id;
	private String first_name;
	private String last_name;
	private int credit;
	private String image;
	private String invite_code;
	private String email;
	private int id;

	public int getCredit() {
		return credit;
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
