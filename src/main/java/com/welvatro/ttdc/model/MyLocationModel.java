/*
 * A plain mutable holder for one location record: a name, a description, a longitude, a latitude,
 * an id and a time, each with a getter and a setter.
 */
package com.welvatro.ttdc.model;

public class MyLocationModel {
	/**
	 * Every field stays null until its setter is called, and no setter checks its value.
	 */
	private String location_name;
	private String location_discrip;
	/**
	 * The coordinates and the time are kept as text, so any parsing is left to callers.
	 */
	private String location_longtitude;
	private String location_latitude;
	private String uuid;
	private String location_time;
	
	
	public String getLocation_name() {
		return location_name;
	}
	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}
	public String getLocation_discrip() {
		return location_discrip;
	}
	public void setLocation_discrip(String location_discrip) {
		this.location_discrip = location_discrip;
	}
	public String getLocation_longtitude() {
		return location_longtitude;
	}
	public void setLocation_longtitude(String location_longtitude) {
		this.location_longtitude = location_longtitude;
	}
	public String getLocation_latitude() {
		return location_latitude;
	}
	public void setLocation_latitude(String location_latitude) {
		this.location_latitude = location_latitude;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getLocation_time() {
		return location_time;
	}
	public void setLocation_time(String location_time) {
		this.location_time = location_time;
	}
	
	
}
