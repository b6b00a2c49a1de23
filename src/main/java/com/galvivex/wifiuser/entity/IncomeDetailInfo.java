/*
 * Holds one income record (time, event text, amount), parsed from a server JSON object by create.
 * The raw time text is stored as received and reformatted through MyUtils each time it is read.
 */
package com.galvivex.wifiuser.entity;

import android.content.Context;

import com.galvivex.wifiuser.util.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeDetailInfo {
	private String date;	//时间
	private String event;	//事件
	private int money;	//收入金额
	
	public static IncomeDetailInfo create(Context context, JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}
		IncomeDetailInfo iInfo = new IncomeDetailInfo();
		
		try {
			iInfo.setEvent(jsonObject.getString("event"));
			iInfo.setDate(jsonObject.getString("date"));
			// The cast drops the fraction, so 5.7 becomes 5. A missing key anywhere makes create
			// return null.
			iInfo.setMoney((int)jsonObject.getDouble("money"));

			return iInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public IncomeDetailInfo() {
	}
	
	
	/**
	 * Returns MyUtils.changeTimeForm applied to the stored raw text, so the field itself is never
	 * altered.
	 */
	public String getDate() {
		return MyUtils.changeTimeForm(date);
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	

}
