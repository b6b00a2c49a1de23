package com.galvivex.wifiuser.entity;

/**
 * 兑换公告中的一条兑换记录
 */
public class ExchangeInfo {
	private String user;
	private String convert_name;
	private String convert_date;// HH:mm

	public void setUser(String user) {
		this.user = user;
	}

	public void setConvert_name(String convert_name) {
		this.convert_name = convert_name;
	}

	/**
	 * Stored as given; the HH:mm shape is not checked here.
	 */
	public void setConvert_date(String convert_date) {
		this.convert_date = convert_date;
	}
}
