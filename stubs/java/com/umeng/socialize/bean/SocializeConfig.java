package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): the share service's
 * settings; holds the WeChat moments handler once the app asks for that platform.
 */
public class SocializeConfig {
	private UMWXHandler wxCircleHandler;

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		wxCircleHandler = new UMWXHandler();
		return wxCircleHandler;
	}

	public UMWXHandler getWXCircleHandler() {
		return wxCircleHandler;
	}
}
