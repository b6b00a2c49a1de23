package com.galvivex.wifiuser.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型：-1没有网络，1 WIFI，2 wap，3 net
 */
public class CheckNetUtils {
	/**
	 * Created lazily once; synchronized so concurrent callers get the same instance.
	 */
	private static CheckNetUtils instance;

	public static synchronized CheckNetUtils getInstance() {
		if (instance == null) {
			instance = new CheckNetUtils();
		}
		return instance;
	}

	public int getNetType(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// A network that exists but is not yet connected also gives -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		String extraInfo = info.getExtraInfo();
		// The APN name is compared case-insensitively, so "CMNET" also gives 3.
		if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
			return 3;
		}
		// Every other mobile connection, including a null APN, counts as 2.
		return 2;
	}
}
