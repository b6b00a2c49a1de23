package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): a located point, and for a
 * hotspot search the hotspots found, as a JSON array of {"addr", "x" (longitude), "y" (latitude),
 * "dis" (metres from the point)}.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private String poi;

	public BDLocation(double latitude, double longitude, String poi) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.poi = poi;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPoi() {
		return poi;
	}
}
