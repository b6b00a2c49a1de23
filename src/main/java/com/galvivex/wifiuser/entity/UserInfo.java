/*
 * Plain mutable holder for the current user's account data: uid, contact fields (phone, QQ,
 * payment account, nickname, email), invite page strings and several int flags. It parses nothing
 * itself, so every value comes from whoever calls the setters. There is no validation or range
 * checking on any field.
 */
package com.galvivex.wifiuser.entity;

public class UserInfo {
	
	private String uid;
	private int u_is_per_info;//判断是不是个人信息
	private int u_can_regist;//判断是不是可以注册
	private String u_inv_apk;//推荐页面
	private String u_inv_apk_web;//推荐页面的网络地址的模板
	private String u_phone;	//手机
	private String u_qq;	//qq
	private String u_alipay;	//支付宝账户
	private String u_nick;	//昵称
	private String u_email;	//email
	private int u_firstSign;// 首次打开应用签到
	
	/**
	 * These three settings are plain ints, like the other flags in this class. Nothing here limits
	 * them to 0 or 1, so callers decide which values count as on.
	 */
	private int is_new_user; //判断是否免审为新用户
	private int money_on; //拉一个人给多少钱
	private int survey_on; //问卷调查是否显示
	
	
	public int getU_firstSign() {
		return u_firstSign;
	}

	public void setU_firstSign(int u_firstSign) {
		this.u_firstSign = u_firstSign;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getU_is_per_info() {
		return u_is_per_info;
	}

	public void setU_is_per_info(int u_is_per_info) {
		this.u_is_per_info = u_is_per_info;
	}

	public int getU_can_regist() {
		return u_can_regist;
	}
	

	public void setU_can_regist(int u_can_regist) {
		this.u_can_regist = u_can_regist;
	}

	public String getU_inv_apk() {
		return u_inv_apk;
	}

	public void setU_inv_apk(String u_inv_apk) {
		this.u_inv_apk = u_inv_apk;
	}

	public String getU_inv_apk_web() {
		return u_inv_apk_web;
	}

	public void setU_inv_apk_web(String u_inv_apk_web) {
		this.u_inv_apk_web = u_inv_apk_web;
	}

	public String getU_phone() {
		return u_phone;
	}

	public void setU_phone(String u_phone) {
		this.u_phone = u_phone;
	}

	public String getU_qq() {
		return u_qq;
	}

	public void setU_qq(String u_qq) {
		this.u_qq = u_qq;
	}

	public String getU_alipay() {
		return u_alipay;
	}

	public void setU_alipay(String u_alipay) {
		this.u_alipay = u_alipay;
	}
	
	public String getU_nick() {
		return u_nick;
	}

	public void setU_nick(String u_nick) {
		this.u_nick = u_nick;
	}

	public String getU_email() {
		return u_email;
	}

	public void setU_email(String u_email) {
		this.u_email = u_email;
	}

	/**
	 * The no-arg constructor leaves every String null and every int 0. Each getter returns those
	 * defaults until the matching setter has been called.
	 */
	public UserInfo() {
	}

	public int getIs_new_user() {
		return is_new_user;
	}

	public void setIs_new_user(int is_new_user) {
		this.is_new_user = is_new_user;
	}

	public int getMoney_on() {
		return money_on;
	}

	public void setMoney_on(int money_on) {
		this.money_on = money_on;
	}
	
	public int getSurvey_on() {
		return survey_on;
	}

	public void setSurvey_on(int survey_on) {
		this.survey_on = survey_on;
	}
	
	/**
	 * Concatenation prints null strings as "null". Every field except u_firstSign is listed.
	 */
	@Override
	public String toString() {
		return "UserInfo [uid=" + uid + ", u_is_per_info=" + u_is_per_info
				+ ", u_can_regist=" + u_can_regist + ", u_inv_apk=" + u_inv_apk
				+ ", u_inv_apk_web=" + u_inv_apk_web + ", u_phone=" + u_phone
				+ ", u_qq=" + u_qq + ", u_alipay=" + u_alipay + ", u_nick=" + u_nick
				+ ", u_email=" + u_email + ", is_new_user=" + is_new_user
				+ ", money_on=" + money_on + ", survey_on=" + survey_on + "]";
	}
	
}
