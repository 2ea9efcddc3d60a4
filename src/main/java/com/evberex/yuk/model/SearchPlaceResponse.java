/*
 * Holds a result code, a message and a list of Place values. getAddreses returns the stored list
 * reference itself, and setAddreses keeps the list passed in, so later changes to that list show
 * through.
 */
package com.evberex.yuk.model;

import java.util.List;

public class SearchPlaceResponse {
	private int result_code;
	private String result_msg;
	private List<Place> addreses;
	
	public List<Place> getAddreses() {
		return addreses;
	}
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public void setAddreses(List<Place> addreses) {
		this.addreses = addreses;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
}
