package com.galvivex.wifiuser.util;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.galvivex.wifiuser.entity.Pois;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度定位
 * mode 0只定位；mode 1查找附近的热点（type 0 CMCC，1 ChinaNet），结果放在list，
 * 找到时发送消息0，没有时发送消息1
 */
public class BDLocationUtils {
	/**
	 * Static: each new instance replaces the client and the listener, and every instance shares
	 * list.
	 */
	public static LocationClient mLocClient;
	public static BDLocationListener bdLocationListenerImpl;
	public static List<Pois> list = new ArrayList<Pois>();

	private int type;
	private Handler handler;
	private int mode;

	public BDLocationUtils(Context context, int type, Handler handler, int mode) {
		this.type = type;
		this.handler = handler;
		this.mode = mode;
		mLocClient = new LocationClient(context.getApplicationContext());
		bdLocationListenerImpl = new BDLocationListenerImpl();
		mLocClient.registerLocationListener(bdLocationListenerImpl);
		// Callbacks begin after start(); in mode 0 they are ignored.
		mLocClient.start();
	}

	class BDLocationListenerImpl implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mode != 1) {
				return;
			}
			// With no fix, report 1 without querying hotspots.
			if (location == null) {
				handler.sendEmptyMessage(1);
				return;
			}
			// type 0 searches "CMCC"; every other value searches "ChinaNet".
			mLocClient.requestPoi(type == 0 ? "CMCC" : "ChinaNet");
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (mode != 1) {
				return;
			}
			// Cleared first so a failed query never leaves old hotspots.
			list.clear();
			if (poiLocation != null) {
				try {
					JSONArray pois = new JSONArray(poiLocation.getPoi());
					// Each entry needs addr, x, y and dis. A bad entry stops the loop but keeps
					// the entries parsed before it.
					for (int i = 0; i < pois.length(); i++) {
						JSONObject jsonObject = pois.getJSONObject(i);
						Pois poi = new Pois();
						poi.setAddress(jsonObject.getString("addr"));
						poi.setLongitude(jsonObject.getDouble("x"));
						poi.setLatitude(jsonObject.getDouble("y"));
						poi.setDistance(jsonObject.getInt("dis"));
						list.add(poi);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 0 when at least one hotspot parsed, else 1; read list only after this message.
			handler.sendEmptyMessage(list.isEmpty() ? 1 : 0);
		}
	}
}
