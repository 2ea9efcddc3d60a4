/*
 * Mutable description of one trip: flags and amounts as ints, two extra address strings, a start
 * address, three coordinate pairs, an int type and a link string. Each field sits behind its own
 * getter and setter. Unlike TripHistory, it does not implement Serializable, and it holds type and
 * payment method as ints rather than strings.
 */
package com.evberex.yuk.model;

public class TripInfo {
	
	/**
	 * upper, round_trip and payment_method are plain ints. The setters take any value, so the
	 * class enforces no flag or code range, and each field reads 0 until set.
	 */
	private int upper;
	private int round_trip;
	private int cost;
	private int offer;
	private int payment_method;
	private String distance2_add;
	private String distance_add;

	private String start_add;// start place address in string
	private double y1;				// Start place Y
	private double x1;				// Start place X
	/**
	 * The later y/x pairs follow the same y-before-x order as the first pair; all six values are
	 * doubles, set one at a time.
	 */
	private double y2;
	private double x2;
	private double y3;
	private double x3;
	private int type;
	private String link;
	

	public int getCost() {
		return cost;
	}

	public String getDistance2_add() {
		return distance2_add;
	}

	public String getDistance_add() {
		return distance_add;
	}

	public String getLink() {
		return link;
	}

	public int getOffer() {
		return offer;
	}

	public int getPayment_method() {
		return payment_method;
	}

	public int getRound_trip() {
		return round_trip;
	}

	public String getStart_add() {
		return start_add;
	}

	public int getType() {
		return type;
	}

	public int getUpper() {
		return upper;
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

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setDistance2_add(String distance2_add) {
		this.distance2_add = distance2_add;
	}

	public void setDistance_add(String distance_add) {
		this.distance_add = distance_add;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setOffer(int offer) {
		this.offer = offer;
	}

	public void setPayment_method(int payment_method) {
		this.payment_method = payment_method;
	}

	public void setRound_trip(int round_trip) {
		this.round_trip = round_trip;
	}

	public void setStart_add(String start_add) {
		this.start_add = start_add;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpper(int upper) {
		this.upper = upper;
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
