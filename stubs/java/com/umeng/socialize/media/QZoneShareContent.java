package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): a share to QZone, with
 * its title and link (the target URL, else the app's web site).
 */
public class QZoneShareContent extends BaseShareContent {

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setAppWebSite(String appWebSite) {
		if (targetUrl == null) {
			targetUrl = appWebSite;
		}
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QZONE;
	}
}
