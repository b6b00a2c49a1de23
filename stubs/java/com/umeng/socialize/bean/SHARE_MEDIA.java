package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): the platforms the app
 * shares to.
 */
public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, QZONE, SINA
}
