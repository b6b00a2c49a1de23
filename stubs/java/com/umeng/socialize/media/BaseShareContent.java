package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): what is shared to one
 * platform, its text with the link added when the text lacks it.
 */
public abstract class BaseShareContent {
	private String shareContent;
	protected String title;
	protected String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getText() {
		if (shareContent != null && targetUrl != null && !shareContent.contains(targetUrl)) {
			return shareContent + " " + targetUrl;
		}
		return shareContent;
	}

	public String getTitle() {
		return title;
	}

	public abstract SHARE_MEDIA getTargetPlatform();
}
