package com.galvivex.wifiuser.entity;

/**
 * 新版本信息
 */
public class UpdateMsg {
	private String content;
	private String verName;
	/**
	 * 安装包的字节数
	 */
	private long size;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
