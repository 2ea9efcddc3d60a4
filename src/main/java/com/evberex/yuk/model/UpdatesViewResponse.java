/*
 * Holds a result code and message, a block of HTML kept as one raw string, and an int message id.
 * The HTML is neither parsed nor escaped here, and message_id reads 0 until set.
 */
package com.evberex.yuk.model;

public class UpdatesViewResponse {
	private int result_code;
	private String result_msg;
	private String html;
	private int message_id;
	public String getHtml() {
		return html;
	}
	public int getMessage_id() {
		return message_id;
	}
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
	
	
}
