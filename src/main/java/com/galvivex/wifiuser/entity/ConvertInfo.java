package com.galvivex.wifiuser.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某类兑换下的一个兑换项目，按所需积分从少到多排列
 */
public class ConvertInfo implements Comparable<ConvertInfo> {
	private int id;
	private String name;
	private int money;

	/**
	 * id, name and money are all required; a missing or mistyped one returns null.
	 */
	public static ConvertInfo create(Context context, JSONObject obj) {
		ConvertInfo info = new ConvertInfo();
		try {
			info.id = obj.getInt("id");
			info.name = obj.getString("name");
			info.money = obj.getInt("money");
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	@Override
	public int compareTo(ConvertInfo other) {
		return money - other.money;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getMoney() {
		return money;
	}
}
