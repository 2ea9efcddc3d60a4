/*
 * Bundles a result code and message with one TripInfo and one DriverInfo. Both nested objects are
 * null until their setters run, so code that reads trip or driver fields must check each reference
 * before dereferencing it.
 */
package com.evberex.yuk.model;

public class TripInfoResponse {
	private int result_code;
	private String result_msg;
	private TripInfo trip_info;
	private DriverInfo driver_info;
	
	public DriverInfo getDriver_info() {
		return driver_info;
	}
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public TripInfo getTrip_info() {
		return trip_info;
	}
	public void setDriver_info(DriverInfo driver_info) {
		this.driver_info = driver_info;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
	public void setTrip_info(TripInfo trip_info) {
		this.trip_info = trip_info;
	}
	
	
	
}
