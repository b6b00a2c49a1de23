/*
 * Holds one app entry from the server's app list, built by create from a JSONObject and otherwise
 * filled through setters. create reads each server key into the field of the same name and returns
 * null for a null object or any parse failure, so callers get either a fully populated entry or
 * nothing. Fields declared before id, such as cur_state, task_state and the fixed_ values, are
 * never read from JSON and stay at their defaults until set. Entries compare by sort, so sorting a
 * list orders it by that value, and the two Spanned titles are transient.
 */
package com.galvivex.wifiuser.entity;

import android.content.Context;
import android.text.Spanned;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应用数据格式实体类
 */
public class ApkInfo implements Serializable, Comparable<ApkInfo> {
	/**
	 * Kept at 1 so that serialized instances stay readable while the set of non-transient fields
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Client-side state: create never sets these, so they start as null or 0.
	 */
	private String cur_state;
	private int type;
	private int task_state;
	private int fixed_icon;
	private String fixed_name;
	// Spanned is not serializable: the titles, fixed texts from MyConstants, are not saved.
	private transient Spanned fixed_recoTitle;
	private transient Spanned fixed_taskTitle;

	/**
	 * From here on, create reads each field from the JSON key with the same name.
	 */
	private int id;
	private String name;
	private String logo;
	private String summary;
	private String show1;
	private String show2;
	private String pkg;
	private String cata;
	private String dn_url;
	/**
	 * size and size_str are separate server values; the string is taken as given and is not
	 * computed from size.
	 */
	private long size;
	private String size_str;
	private int net;
	private int condition;
	private int expri_rewd;// 体验获得积点
	private long expri_time;// 体验多久时间
	private String expri_exp;// 体验时间描述
	private int sign_rewd;// 签到激活获得积点
	private long sign_time;// 单次可签到时间
	private int sign_times;
	private int sign_reTimes;
	private long sign_redate;// 可签到获得积点日期
	private int right_ins;// 安装正确(激活)
	private int can_sign;// 是否可签到
	private int can_expri;// 是否可体验
	private int sort;
	private int signal_type;


	/**
	 * 格式化新应用
	 */
	public static ApkInfo create(Context context, JSONObject obj) {
		ApkInfo apkInfo = null;
		// A null object returns null without reading any key.
		if (obj == null) {

		} else {
			apkInfo = new ApkInfo();
			try {
				apkInfo.setId(obj.getInt("id"));
				apkInfo.setName(obj.getString("name"));
				// logo, show1, show2 and dn_url are URL-decoded with the platform default charset,
				// so %XX escapes and plus signs become characters, e.g. "a%20b+c" becomes "a b c";
				// name, summary and the rest are stored raw. A malformed escape such as a lone %
				// throws IllegalArgumentException, which the JSONException catch does not handle.
				apkInfo.setLogo(URLDecoder.decode(obj.getString("logo")));

				apkInfo.setSummary(obj.getString("summary"));
				apkInfo.setShow1(URLDecoder.decode(obj.getString("show1")));
				apkInfo.setShow2(URLDecoder.decode(obj.getString("show2")));

				apkInfo.setPkg(obj.getString("pkg"));
				apkInfo.setCata(obj.getString("cata"));

				apkInfo.setDn_url(URLDecoder.decode(obj.getString("dn_url")));
				// size and the three time fields use getLong, so values beyond int range are kept.
				apkInfo.setSize(obj.getLong("size"));
				apkInfo.setSize_str(obj.getString("size_str"));
				apkInfo.setNet(obj.getInt("net"));
				apkInfo.setCondition(obj.getInt("condition"));

				// Rewards are read as doubles and cast, which truncates toward zero: 12.9 becomes
				// 12 and -0.5 becomes 0.
				apkInfo.setExpri_rewd((int) obj.getDouble("expri_rewd"));
				apkInfo.setExpri_time(obj.getLong("expri_time"));
				apkInfo.setExpri_exp(obj.getString("expri_exp"));
				apkInfo.setSign_rewd((int) obj.getDouble("sign_rewd"));
				apkInfo.setSign_time(obj.getLong("sign_time"));
				apkInfo.setSign_times(obj.getInt("sign_times"));
				apkInfo.setSign_reTimes(obj.getInt("sign_reTimes"));
				apkInfo.setSign_redate(obj.getLong("sign_redate"));
				apkInfo.setRight_ins(obj.getInt("right_ins"));
				apkInfo.setCan_sign(obj.getInt("can_sign"));
				apkInfo.setCan_expri(obj.getInt("can_expri"));
				apkInfo.setSort(obj.getInt("sort"));
				apkInfo.setSignal_type(obj.getInt("signal_type"));
			} catch (JSONException e) {
				e.printStackTrace();
				apkInfo = null;
			}
		}
		return apkInfo;
	}

	public int getFixed_icon() {
		return fixed_icon;
	}

	public void setFixed_icon(int fixed_icon) {
		this.fixed_icon = fixed_icon;
	}

	public String getFixed_name() {
		return fixed_name;
	}

	public void setFixed_name(String fixed_name) {
		this.fixed_name = fixed_name;
	}

	/**
	 * Returns null after deserialization because the field is transient; it has to be set again.
	 */
	public Spanned getFixed_recoTitle() {
		return fixed_recoTitle;
	}

	public void setFixed_recoTitle(Spanned fixed_recoTitle) {
		this.fixed_recoTitle = fixed_recoTitle;
	}

	public Spanned getFixed_taskTitle() {
		return fixed_taskTitle;
	}

	public void setFixed_taskTitle(Spanned fixed_taskTitle) {
		this.fixed_taskTitle = fixed_taskTitle;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getShow1() {
		return show1;
	}

	public void setShow1(String show1) {
		this.show1 = show1;
	}

	public String getShow2() {
		return show2;
	}

	public void setShow2(String show2) {
		this.show2 = show2;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getCata() {
		return cata;
	}

	public void setCata(String cata) {
		this.cata = cata;
	}

	public String getDn_url() {
		return dn_url;
	}

	public void setDn_url(String dn_url) {
		this.dn_url = dn_url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSize_str() {
		return size_str;
	}

	public void setSize_str(String size_str) {
		this.size_str = size_str;
	}

	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public long getExpri_time() {
		return expri_time;
	}

	public void setExpri_time(long expri_time) {
		this.expri_time = expri_time;
	}

	public String getExpri_exp() {
		return expri_exp;
	}

	public void setExpri_exp(String expri_exp) {
		this.expri_exp = expri_exp;
	}

	public int getExpri_rewd() {
		return expri_rewd;
	}

	public void setExpri_rewd(int expri_rewd) {
		this.expri_rewd = expri_rewd;
	}

	public int getSign_rewd() {
		return sign_rewd;
	}

	public void setSign_rewd(int sign_rewd) {
		this.sign_rewd = sign_rewd;
	}

	public long getSign_time() {
		return sign_time;
	}

	public void setSign_time(long sign_time) {
		this.sign_time = sign_time;
	}

	public int getSign_times() {
		return sign_times;
	}

	public void setSign_times(int sign_times) {
		this.sign_times = sign_times;
	}

	public long getSign_redate() {
		return sign_redate;
	}

	public void setSign_redate(long sign_redate) {
		this.sign_redate = sign_redate;
	}

	public int getRight_ins() {
		return right_ins;
	}

	public void setRight_ins(int right_ins) {
		this.right_ins = right_ins;
	}

	public int getCan_sign() {
		return can_sign;
	}

	public void setCan_sign(int can_sign) {
		this.can_sign = can_sign;
	}

	public int getCan_expri() {
		return can_expri;
	}

	public void setCan_expri(int can_expri) {
		this.can_expri = can_expri;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCur_state() {
		return cur_state;
	}

	public void setCur_state(String cur_state) {
		this.cur_state = cur_state;
	}

	public int getTask_state() {
		return task_state;
	}

	public void setTask_state(int task_state) {
		this.task_state = task_state;
	}

	public int getSignal_type() {
		return signal_type;
	}

	public void setSignal_type(int signal_type) {
		this.signal_type = signal_type;
	}

	/**
	 * Orders by sort ascending.
	 */
	@Override
	public int compareTo(ApkInfo other) {
		// Comparing with < and > instead of subtracting avoids int overflow, e.g.
		// Integer.MIN_VALUE against 1. Equal sort values return 0, so a stable sort such as
		// Collections.sort keeps their existing order.
		if (other.getSort() > this.getSort()) {
			return -1;
		} else if (other.getSort() < this.getSort()) {
			return 1;
		} else
			return 0;
	}

	public int getSign_reTimes() {
		return sign_reTimes;
	}

	public void setSign_reTimes(int sign_reTimes) {
		this.sign_reTimes = sign_reTimes;
	}

	@Override
	public String toString() {
		// Lists every field, including the transient titles, which print as null when never set or
		// after deserialization; set Spanned values appear as their plain text.
		return new StringBuilder().append("ApkInfo [cur_state=")
				.append(cur_state).append(", type=").append(type)
				.append(", task_state=").append(task_state)
				.append(", fixed_icon=").append(fixed_icon)
				.append(", fixed_name=").append(fixed_name)
				.append(", fixed_recoTitle=").append(fixed_recoTitle)
				.append(", fixed_taskTitle=").append(fixed_taskTitle)
				.append(", id=").append(id).append(", name=").append(name)
				.append(", logo=").append(logo).append(", summary=")
				.append(summary).append(", show1=").append(show1)
				.append(", show2=").append(show2).append(", pkg=").append(pkg)
				.append(", cata=").append(cata).append(", dn_url=")
				.append(dn_url).append(", size=").append(size)
				.append(", size_str=").append(size_str).append(", net=")
				.append(net).append(", condition=").append(condition)
				.append(", expri_rewd=").append(expri_rewd)
				.append(", expri_time=").append(expri_time)
				.append(", expri_exp=").append(expri_exp)
				.append(", sign_rewd=").append(sign_rewd)
				.append(", sign_time=").append(sign_time)
				.append(", sign_times=").append(sign_times)
				.append(", sign_reTimes=").append(sign_reTimes)
				.append(", sign_redate=").append(sign_redate)
				.append(", right_ins=").append(right_ins).append(", can_sign=")
				.append(can_sign).append(", can_expri=").append(can_expri)
				.append(", sort=").append(sort).append(", signal_type=")
				.append(signal_type).append("]").toString();
	}
}
