/*
 * One record with a String id, a comment, a creation date kept as raw text, and two int amounts,
 * value and credit. Nothing parses the date or checks the amounts; each is stored exactly as set.
 */
package com.evberex.yuk.model;

public class Transaction {
	private String id;
	private String comment;
	private String created_date;
	private int value;
	private int credit;
	
	public String getComment() {
		return comment;
	}
	public String getCreated_date() {
		return created_date;
	}
	public int getCredit() {
		return credit;
	}
	public String getId() {
		return id;
	}
	public int getValue() {
		return value;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setValue(int value) {
		this.value = value;
	}
	
}
