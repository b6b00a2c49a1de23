/*
 * Holds one row about a referred friend and the income earned from that friend, built from a
 * server JSON object by the static create factory. The factory reshapes the raw time string into a
 * short display form before storing it.
 */
package com.galvivex.wifiuser.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandInfo {
	private String data;	//记录时间
	private String friend_uid;//朋友uid
	private String friend_invite_uid;//朋友的邀请码
	private int income;	//获得的收益
	
	public static ExpandInfo create(Context context, JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}
		ExpandInfo eInfo = new ExpandInfo();
		
		try {
			eInfo.setFriend_invite_uid(jsonObject.getString("friend_invite_uid"));
			eInfo.setFriend_uid(jsonObject.getString("friend_uid"));
			
			// For a time string of at least 14 characters, this keeps characters 4–5 and 6–7
			// joined by "-", then 10–11 and 12–13 joined by ":", dropping 0–3 and 8–9;
			// "abcdefghijklmn" becomes "ef-gh kl:mn". A shorter string throws
			// StringIndexOutOfBoundsException, which the JSONException catch does not handle.
			eInfo.setData(
					new StringBuilder(
					jsonObject.getString("data").substring(4, 6))
					.append("-").append(jsonObject.getString("data").substring(6, 8))
							.append(" ").append(jsonObject.getString("data").substring(10, 12))
							.append(":").append(jsonObject.getString("data").substring(12, 14))
							.toString()
					);
			// The cast truncates toward zero, so an income of 2.9 is stored as 2.
			eInfo.setIncome((int)jsonObject.getDouble("income"));

			return eInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public ExpandInfo() {
	}
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}

	public String getFriend_uid() {
		return friend_uid;
	}

	public void setFriend_uid(String friend_uid) {
		this.friend_uid = friend_uid;
	}

	public String getFriend_invite_uid() {
		return friend_invite_uid;
	}

	public void setFriend_invite_uid(String friend_invite_uid) {
		this.friend_invite_uid = friend_invite_uid;
	}

	/**
	 * The stored int is widened to float on return.
	 */
	public float getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}
	

}
