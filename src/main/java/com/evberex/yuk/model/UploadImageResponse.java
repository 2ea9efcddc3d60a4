/*
 * Holds a result code, a message and an image link string, each stored and returned exactly as
 * given; the link is null until setImage_link is called.
 */
package com.evberex.yuk.model;

public class UploadImageResponse {
	private int result_code;
	private String result_msg;
	private String image_link;
	
	public String getImage_link() {
		return image_link;
	}
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public void setImage_link(String image_link) {
		this.image_link = image_link;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
	
	
}
