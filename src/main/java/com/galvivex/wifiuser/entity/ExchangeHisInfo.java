/*
 * Builds an exchange-history record from a server JSONObject. It reformats the date string and,
 * depending on is_complete, reads extra wifi fields or sets a waiting message. A null object or
 * any JSONException yields null.
 */
package com.galvivex.wifiuser.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeHisInfo {

	public static ExchangeHisInfo create(Context context, JSONObject obj) {
		ExchangeHisInfo exHisInfo = null;
		if (obj == null) {

		} else {
			exHisInfo = new ExchangeHisInfo();

			try {
				exHisInfo.setId(obj.getInt("id"));
				exHisInfo.setEvent(obj.getString("event"));
				// Keeps characters 4–5, 6–7, 10–11 and 12–13 in the pattern "AB-CD EF:GH", so
				// "abcdefghijklmn" becomes "ef-gh kl:mn". A string shorter than 14 characters
				// throws StringIndexOutOfBoundsException, which the JSONException catch does not
				// handle.
				String date = obj.getString("date");
				exHisInfo.setDate(date.substring(4, 6) + "-"
						+ obj.getString("date").substring(6, 8) + " "
						+ obj.getString("date").substring(10, 12) + ":"
						+ obj.getString("date").substring(12, 14));
				exHisInfo.setIs_complete(obj.getInt("is_complete"));
				exHisInfo.setConvertType(obj.getInt("convertType"));
				// Status 1 requires all four wifi keys, so a completed record missing one is
				// dropped entirely. Status 2 sets a fixed waiting text. Any other status leaves
				// the wifi fields and reason null.
				if (1 == obj.getInt("is_complete")) {

					exHisInfo.setWifiNumber(obj.getString("wifiNumber"));
					exHisInfo.setWifiPassword(obj.getString("wifiPassword"));
					exHisInfo.setWifiType(obj.getInt("wifiType"));
					exHisInfo
							.setWifiActiveTime(obj.getString("wifiActiveTime"));
				} else if (2 == obj.getInt("is_complete")) {
					exHisInfo.setReason("正在核实你的信息，请耐心等待");
				}
				// money is read as a double and truncated, so 9.99 becomes 9.
				exHisInfo.setMoney((int) obj.getDouble("money"));
				exHisInfo.setLogo(obj.getString("logo"));
				exHisInfo.setAccount(obj.getString("account"));
			} catch (JSONException e) {
				e.printStackTrace();
				exHisInfo = null;
			}
		}
		return exHisInfo;
	}

	private int id;
	private String event;
	private String date;
	private int is_complete;
	private int money;
	private String logo;
	private String account;

	/**
	 * These four are filled only when is_complete is 1.
	 */
	private String wifiNumber;
	private String wifiPassword;
	private String wifiActiveTime;
	private int wifiType;

	/**
	 * Set only for status 2; otherwise it stays null.
	 */
	private String reason;
	private int convertType;// 兑换类型

	public int getConvertType() {
		return convertType;
	}

	public void setConvertType(int convertType) {
		this.convertType = convertType;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIs_complete() {
		return is_complete;
	}

	public void setIs_complete(int is_complete) {
		this.is_complete = is_complete;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getWifiNumber() {
		return wifiNumber;
	}

	public void setWifiNumber(String wifiNumber) {
		this.wifiNumber = wifiNumber;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getWifiActiveTime() {
		return wifiActiveTime;
	}

	public void setWifiActiveTime(String wifiActiveTime) {
		this.wifiActiveTime = wifiActiveTime;
	}

	public int getWifiType() {
		return wifiType;
	}

	public void setWifiType(int wifiType) {
		this.wifiType = wifiType;
	}

}
