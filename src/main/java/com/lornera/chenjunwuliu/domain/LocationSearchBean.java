/*
 * Last known position. Utility.setCurrentLocation serializes it to JSON in shared preferences, and
 * Utility reads it back with Gson.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 当前定位的位置信息
 */
public class LocationSearchBean {
	private double lat;
	private double lng;
	private String city;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
