/*
 * Carries only a result code and a list of Vehicle, without the message string the other response
 * holders here have. The list is stored and returned by reference.
 */
package com.evberex.yuk.model;

import java.util.List;

public class UpdateDriversInfo {
	private int result_code;
	private List<Vehicle> vehicles;
	
	public int getResult_code() {
		return result_code;
	}
	public List<Vehicle> getVehicles() {
		return vehicles;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setVehicles(List<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}
	
	
}
