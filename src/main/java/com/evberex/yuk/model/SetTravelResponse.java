/*
 * Serializable holder of a result code and message, a TripMessage and a DriverLocation. Java
 * serialization also writes the referenced objects, so each non-null one must itself be
 * serializable.
 */
package com.evberex.yuk.model;

import java.io.Serializable;

public class SetTravelResponse implements Serializable {
	private int result_code;
	private String result_msg;
	/**
	 * Stored under the field name massage, while its accessors are getMessage and setMessage.
	 */
	private TripMessage massage;
	private DriverLocation driver_location;
	
	public DriverLocation getDriver_location() {
		return driver_location;
	}
	
	public TripMessage getMessage() {
		return massage;
	}
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	
	
	public void setDriver_location(DriverLocation driver_location) {
		this.driver_location = driver_location;
	}
	
	public void setMessage(TripMessage massage) {
		this.massage = massage;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
	
	
	
	
}
