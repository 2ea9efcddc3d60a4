/*
 * Holds a result code and message plus five int settings, each read and written through its own
 * getter and setter with no link between them.
 */
package com.evberex.yuk.model;

public class SettingsResponse {
	private int result_code;
	private String result_msg;
	/**
	 * The five settings are ints rather than booleans, and the setters accept any int, so the
	 * class enforces no allowed set of values; each reads 0 until set.
	 */
	private int arrived_sms;
	private int secure_call;
	private int news_mail;
	private int invoice_mail;
	private int accessibility;
	
	public int getAccessibility() {
		return accessibility;
	}
	public int getArrived_sms() {
		return arrived_sms;
	}
	public int getInvoice_mail() {
		return invoice_mail;
	}
	public int getNews_mail() {
		return news_mail;
	}
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public int getSecure_call() {
		return secure_call;
	}
	public void setAccessibility(int accessibility) {
		this.accessibility = accessibility;
	}
	public void setArrived_sms(int arrived_sms) {
		this.arrived_sms = arrived_sms;
	}
	public void setInvoice_mail(int invoice_mail) {
		this.invoice_mail = invoice_mail;
	}
	public void setNews_mail(int news_mail) {
		this.news_mail = news_mail;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
	public void setSecure_call(int secure_call) {
		this.secure_call = secure_call;
	}
	
	
}
