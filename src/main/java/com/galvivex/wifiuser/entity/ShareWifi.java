package com.galvivex.wifiuser.entity;

/**
 * 要分享的热点：名称和密码
 */
public class ShareWifi {
	/**
	 * Plain holder; both fields stay null until set.
	 */
	private String shareHostName;
	private String shareHostPass;

	public String getShareHostName() {
		return shareHostName;
	}

	public void setShareHostName(String shareHostName) {
		this.shareHostName = shareHostName;
	}

	public String getShareHostPass() {
		return shareHostPass;
	}

	public void setShareHostPass(String shareHostPass) {
		this.shareHostPass = shareHostPass;
	}
}
