/*
 * Mutable holder for one entry: a name, key, picture, pin and value, two int fields, a MarkerInfo
 * and a list of Vehicle, each reached through a plain getter and setter. The drivers list is
 * stored and returned by reference, so the holder and its callers share one list.
 */
package com.evberex.yuk.model;

import java.util.List;

public class Service {
private String name;
private String key;
private String pic;
/**
 * reservation and type are plain ints with no range check, and each reads 0 until set.
 */
private int reservation;
private int type;
private MarkerInfo marker;
private String value;
private String pin;

private List<Vehicle> drivers;

public List<Vehicle> getDrivers() {
	return drivers;
}

public String getKey() {
	return key;
}

public MarkerInfo getMarker() {
	return marker;
}

public String getName() {
	return name;
}
public String getPic() {
	return pic;
}

public String getPin() {
	return pin;
}

public int getReservation() {
	return reservation;
}

public int getType() {
	return type;
}

public String getValue() {
	return value;
}

public void setDrivers(List<Vehicle> drivers) {
	this.drivers = drivers;
}

public void setKey(String key) {
	this.key = key;
}

public void setMarker(MarkerInfo marker) {
	this.marker = marker;
}

public void setName(String name) {
	this.name = name;
}

public void setPic(String pic) {
	this.pic = pic;
}

public void setPin(String pin) {
	this.pin = pin;
}

public void setReservation(int reservation) {
	this.reservation = reservation;
}

public void setType(int type) {
	this.type = type;
}

public void setValue(String value) {
	this.value = value;
}

}
