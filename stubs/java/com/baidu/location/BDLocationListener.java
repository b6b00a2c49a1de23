package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): the listener a LocationClient
 * reports the device's location and the nearby hotspots to.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
