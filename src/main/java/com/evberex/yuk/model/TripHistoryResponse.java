/*
 * Reply holder with a result code and message, three totals and a list of TripHistory records.
 */
package com.evberex.yuk.model;

import java.util.List;

public class TripHistoryResponse {
	private int result_code;
	private String result_msg;
	/**
	 * time_sum, travel_count and distance_sum are stored as given and never computed from travels.
	 * Nothing keeps travel_count equal to travels.size(), or the sums equal to the list's totals.
	 */
	private int time_sum;
	private int travel_count;
	private float distance_sum;
	private List<TripHistory> travels;

	public float getDistance_sum() {
		return distance_sum;
	}

	public int getResult_code() {
		return result_code;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public int getTime_sum() {
		return time_sum;
	}

	public int getTravel_count() {
		return travel_count;
	}

	public List<TripHistory> getTravels() {
		return travels;
	}

	public void setDistance_sum(float distance_sum) {
		this.distance_sum = distance_sum;
	}

	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}

	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}

	public void setTime_sum(int time_sum) {
		this.time_sum = time_sum;
	}

	public void setTravel_count(int travel_count) {
		this.travel_count = travel_count;
	}

	public void setTravels(List<TripHistory> travels) {
		this.travels = travels;
	}

}
