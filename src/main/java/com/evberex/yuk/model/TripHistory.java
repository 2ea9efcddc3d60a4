/*
 * Serializable record of one past trip: three coordinate pairs, order and timing data, distance,
 * costs, rating, addresses, driver details, and start and end times. Every field is set and read
 * one at a time, with no computation. The times are kept as strings and never parsed here, and no
 * setter checks its argument or keeps fields consistent with one another.
 */
package com.evberex.yuk.model;

import java.io.Serializable;

public class TripHistory implements Serializable{
	
	/**
	 * Coordinates come as three y/x double pairs, with y declared before x in each. Each
	 * coordinate has its own setter, so a pair is left half-updated if only one of its two setters
	 * is called.
	 */
	private double y1;
	private double x1; 
	private double y2;
	private double x2; 
	private double y3;
	private double x3;
	
	private int order_id;
	private int stop_time;
	/**
	 * distance and rate are floats, so they keep only about seven significant digits: 123456.78f
	 * is stored as 123456.78125.
	 */
	private float distance;
	/**
	 * pay_method and type are Strings here, while TripInfo holds its payment method and type as
	 * ints, so values need converting before they can move between the two.
	 */
	private String pay_method;
	/**
	 * cost, passenger_cost and offer are separate ints that the class never compares or combines.
	 */
	private int cost;
	private String driver_name;
	private String travel_code;
	private int passenger_cost;
	private int offer;
	private float rate;
	private String type;
	private String add_start;
	private String add_stop1;
	private String add_stop2;
	private String driver_image;
	private String start_time;
	private String end_time;
	public String getAdd_start() {
		return add_start;
	}
	public String getAdd_stop1() {
		return add_stop1;
	}
	public String getAdd_stop2() {
		return add_stop2;
	}
	public int getCost() {
		return cost;
	}
	public float getDistance() {
		return distance;
	}
	public String getDriver_image() {
		return driver_image;
	}
	public String getDriver_name() {
		return driver_name;
	}
	public String getEnd_time() {
		return end_time;
	}
	public int getOffer() {
		return offer;
	}
	public int getOrder_id() {
		return order_id;
	}
	public int getPassenger_cost() {
		return passenger_cost;
	}
	public String getPay_method() {
		return pay_method;
	}
	public float getRate() {
		return rate;
	}
	public String getStart_time() {
		return start_time;
	}
	public int getStop_time() {
		return stop_time;
	}
	public String getTravel_code() {
		return travel_code;
	}
	public String getType() {
		return type;
	}
	public double getX1() {
		return x1;
	}
	public double getX2() {
		return x2;
	}
	public double getX3() {
		return x3;
	}
	public double getY1() {
		return y1;
	}
	public double getY2() {
		return y2;
	}
	public double getY3() {
		return y3;
	}
	public void setAdd_start(String add_start) {
		this.add_start = add_start;
	}
	public void setAdd_stop1(String add_stop1) {
		this.add_stop1 = add_stop1;
	}
	public void setAdd_stop2(String add_stop2) {
		this.add_stop2 = add_stop2;
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public void setDriver_image(String driver_image) {
		this.driver_image = driver_image;
	}
	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public void setOffer(int offer) {
		this.offer = offer;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public void setPassenger_cost(int passenger_cost) {
		this.passenger_cost = passenger_cost;
	}
	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public void setStop_time(int stop_time) {
		this.stop_time = stop_time;
	}
	public void setTravel_code(String travel_code) {
		this.travel_code = travel_code;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setX1(double x1) {
		this.x1 = x1;
	}
	public void setX2(double x2) {
		this.x2 = x2;
	}
	public void setX3(double x3) {
		this.x3 = x3;
	}
	public void setY1(double y1) {
		this.y1 = y1;
	}
	public void setY2(double y2) {
		this.y2 = y2;
	}
	public void setY3(double y3) {
		this.y3 = y3;
	}
	
	
	
	
	
}
