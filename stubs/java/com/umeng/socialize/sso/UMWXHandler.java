package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng social share SDK (not served by any registry): the WeChat moments
 * platform, with the title and words of its share.
 */
public class UMWXHandler {
	private String circleTitle;
	private String showWords;

	public void setCircleTitle(String circleTitle) {
		this.circleTitle = circleTitle;
	}

	public void setShowWords(String showWords) {
		this.showWords = showWords;
	}

	public String getCircleTitle() {
		return circleTitle;
	}

	public String getShowWords() {
		return showWords;
	}
}
