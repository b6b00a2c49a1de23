package com.galvivex.wifiuser.entity;

/**
 * 附近的热点
 */
public class Pois {
	/**
	 * BDLocationUtils fills longitude from "x", latitude from "y" and distance from "dis".
	 */
	private double longitude;
	private double latitude;
	private String address;
	/**
	 * 距离，单位米
	 */
	private int distance;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
