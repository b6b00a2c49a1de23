/*
 * Represents one row of a ranking list: the user's identifier, rank, income and invite count.
 * create parses the row from server JSON, and the income getter transforms the stored value
 * through MyUtils on each read.
 */
package com.galvivex.wifiuser.entity;

import android.content.Context;

import com.galvivex.wifiuser.util.MyUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TopInfo {
	
	private String u;	//用户的手机号或邮箱
	private int sort;	//排名名次
	private int income;	//收益
	private int nums;	//邀请人数
	
	
	public static TopInfo create(Context context,JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}    
		try { 
			TopInfo topInfo = new TopInfo();    
			// The one-argument URLDecoder.decode turns %xx sequences and '+' into characters using
			// the platform default charset.
			topInfo.setU(URLDecoder.decode(jsonObject.getString("u")));
			topInfo.setSort(jsonObject.getInt("sort"));
			// Truncating cast: 12.9 is stored as 12.
			topInfo.setIncome((int)(jsonObject.getDouble("income")));
			topInfo.setNums(jsonObject.getInt("nums"));
			 
			return topInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	public String getU() {
		return u;
	}
	public void setU(String u) {
		this.u = u;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	/**
	 * The raw value is kept, and MyUtils.getChangeNum is applied only on the way out.
	 */
	public int getIncome() {
		return MyUtils.getChangeNum(income);
	}
	public void setIncome(int income) {
		this.income = income;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}

	
}
