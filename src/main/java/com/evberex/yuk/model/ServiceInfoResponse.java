/*
 * Carries a result code and message together with one image string and a list of ServiceInfo
 * entries. The list is kept and returned as the same reference. info is null until setInfo is
 * called, so callers that iterate it must check for null first.
 */
package com.evberex.yuk.model;

import java.util.List;

public class ServiceInfoResponse {
	private int result_code;
	private String result_msg;
	private String image;
	private List<ServiceInfo> info;
	
	public String getImage() {
		return image;
	}
	
	public List<ServiceInfo> getInfo() {
		return info;
	}
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	public void setInfo(List<ServiceInfo> info) {
		this.info = info;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
}
