package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu location SDK (not served by any registry). The location is Android's
 * last known one from LocationManager; the hotspots are those of hotspots.json beside this class
 * whose name holds the keyword, with their distance from the location computed, nearest first.
 */
public class LocationClient {
	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Location location;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Locates the device and reports it; with no known location the listeners get null.
	 */
	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		location = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (location == null || known.getTime() > location.getTime())) {
					location = known;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		BDLocation bdLocation = location == null ? null
				: new BDLocation(location.getLatitude(), location.getLongitude(), null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	public void stop() {
		location = null;
	}

	/**
	 * Finds the hotspots named with the keyword within 5 km of the located point; with no location
	 * the listeners get null.
	 */
	public void requestPoi(String keyword) {
		BDLocation result = null;
		if (location != null) {
			JSONArray found = new JSONArray();
			try {
				JSONArray all = new JSONArray(readHotspots());
				List<JSONObject> near = new ArrayList<JSONObject>();
				for (int i = 0; i < all.length(); i++) {
					JSONObject spot = all.getJSONObject(i);
					if (!spot.getString("name").toLowerCase().contains(keyword.toLowerCase())) {
						continue;
					}
					float[] dis = new float[1];
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), spot.getDouble("y"),
							spot.getDouble("x"), dis);
					if (dis[0] <= 5000) {
						spot.put("dis", Math.round(dis[0]));
						near.add(spot);
					}
				}
				Collections.sort(near, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return a.optInt("dis") - b.optInt("dis");
					}
				});
				for (JSONObject spot : near) {
					found.put(spot);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = new BDLocation(location.getLatitude(), location.getLongitude(), found.toString());
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceivePoi(result);
		}
	}

	private String readHotspots() throws IOException {
		InputStream in = LocationClient.class.getResourceAsStream("hotspots.json");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
