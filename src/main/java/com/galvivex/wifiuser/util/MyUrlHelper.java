package com.galvivex.wifiuser.util;

import android.content.Context;
import android.text.TextUtils;

import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.entity.ShareWifi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口的地址（相对于DNMAIN0/DNMAIN1）和返回数据的解析
 * 返回数据：{"code":100, "r":数据, 以及TheApp.setValuesByJson读取的积分字段}
 */
public class MyUrlHelper {

	/**
	 * 返回状态码，空的或不是JSON的返回-1
	 */
	public static int getStateCode(String jsonString) {
		// Null, empty, non-JSON, a missing "code" and a non-integer "code" all give -1. A server
		// that sends -1 itself can't be told apart from no answer.
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				return new JSONObject(jsonString).getInt("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 返回数据部分的JSON字符串，没有时返回null
	 */
	public static String getRJsonString(String jsonString) {
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				// isNull is true both for a missing "r" and for an explicit JSON null, so both
				// return null rather than the text "null".
				if (!jsonObject.isNull("r")) {
					// An object or array under "r" comes back as its JSON text, and a number as
					// its decimal text.
					return jsonObject.getString("r");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用户初始化
	 */
	public static String getInitHttpData(Context context) {
		// A null inviter becomes an empty value, so "inviter=" is always sent.
		return addParams(context, "user/init?inviter=" + encode(MyUtils.getInviterImei(context)));
	}

	public static String getSuspicionHttpData(Context context, int kind, String sim, String oldImei) {
		return addParams(context, "user/check?kind=" + kind + "&sim=" + encode(sim) + "&oldImei=" + encode(oldImei));
	}

	/**
	 * list 0推荐 1应用 2游戏
	 */
	public static String getApkInfosHttpData(Context context, int list) {
		return addParams(context, "apps?list=" + list);
	}

	public static String connectAppActive(Context context, int id) {
		return connectApp(context, id, "active");
	}

	public static String connectAppInstall(Context context, int id) {
		return connectApp(context, id, "install");
	}

	public static String connectAppExpri(Context context, int id) {
		return connectApp(context, id, "expri");
	}

	public static String connectAppSign(Context context, int id) {
		return connectApp(context, id, "sign");
	}

	/**
	 * 上报应用的激活、安装、体验和签到，返回服务器的数据，失败时返回null
	 */
	private static String connectApp(Context context, int id, String act) {
		// Unlike the other methods, which only build paths for the caller to send, this one sends
		// the report itself. It returns null when no entity comes back or the body can't be read.
		HttpEntity httpEntity = Tools.connectToURLRandom(context,
				addParams(context, "apps/report?id=" + id + "&act=" + act));
		if (httpEntity == null) {
			return null;
		}
		try {
			// With no charset in the response's Content-Type, EntityUtils decodes the body as
			// ISO-8859-1.
			return EntityUtils.toString(httpEntity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 每日签到
	 */
	public static String getRegisterHttpData(Context context) {
		return addParams(context, "user/sign");
	}

	/**
	 * 完善资料
	 */
	public static String getEnterUserInfo(Context context, String phone, String qq, String alipay,
			String email, String nick, String psw) {
		// Every field goes through encode, so a null field is still sent as an empty value and the
		// server always gets all six keys.
		return addParams(context, "user/info?phone=" + encode(phone) + "&qq=" + encode(qq) + "&alipay="
				+ encode(alipay) + "&email=" + encode(email) + "&nick=" + encode(nick) + "&psw=" + encode(psw));
	}

	public static String getConvertCateHttpData(Context context) {
		return addParams(context, "convert/cates");
	}

	public static String getOtherConvertCateHttpData(Context context) {
		return addParams(context, "convert/others");
	}

	public static String getConvertHttpData(Context context, int cate) {
		return addParams(context, "convert/items?cate=" + cate);
	}

	/**
	 * flag 1为兑换项目和账号，0为卡类兑换
	 */
	public static String getExchangeHttpData(Context context, int id, String account, int flag) {
		return addParams(context, "convert/submit?id=" + id + "&account=" + encode(account) + "&flag=" + flag);
	}

	public static String getExchangeHisHttpData(Context context, int page, int size) {
		return addParams(context, "convert/records?page=" + page + "&size=" + size);
	}

	public static String getExchangeNotice(Context context) {
		return addParams(context, "convert/notice");
	}

	public static String getNoticeListHttpData(Context context, int kind) {
		return addParams(context, "notice/list?kind=" + kind);
	}

	public static String getNoticeContentHttpData(Context context, int id) {
		return addParams(context, "notice/content?id=" + id);
	}

	public static String getShowSingelHttpData(Context context, int id) {
		return addParams(context, "notice/single?id=" + id);
	}

	public static String getNewTaskHttpData(Context context) {
		return addParams(context, "task/new");
	}

	/**
	 * platform 1微信朋友圈 2新浪微博 3QQ空间
	 */
	public static String getShareHttpData(Context context, int platform) {
		return addParams(context, "task/share?platform=" + platform);
	}

	/**
	 * kind 1收入排行 2推广排行
	 */
	public static String getTopHttpData(Context context, int kind) {
		return addParams(context, "top?kind=" + kind);
	}

	public static String getIncomeDetail(Context context, int page, int size) {
		return addParams(context, "user/income?page=" + page + "&size=" + size);
	}

	public static String getInvertTable(Context context, int level, int page, int size) {
		return addParams(context, "user/invite?level=" + level + "&page=" + page + "&size=" + size);
	}

	public static String getSurveyHttpData(Context context) {
		return addParams(context, "survey");
	}

	/**
	 * 分享连接成功的热点
	 */
	public static String getShareWifiData(Context context) {
		// The app's ShareWifi has to be set before this is called; a null one throws
		// NullPointerException here.
		ShareWifi shareWifi = TheApp.getInstance().getShareWifi();
		return addParams(context, "wifi/share?ssid=" + encode(shareWifi.getShareHostName()) + "&pass="
				+ encode(shareWifi.getShareHostPass()));
	}

	/**
	 * 加上设备标识
	 */
	private static String addParams(Context context, String path) {
		// Joins with "&" when the path already has a query, else with "?". For example,
		// "user/sign" becomes "user/sign?imei=…" and "top?kind=1" becomes "top?kind=1&imei=…". The
		// device fields are always last, and ver is an int, so it isn't encoded.
		return path + (path.contains("?") ? "&" : "?") + "imei=" + encode(MyUtils.getIMEI(context)) + "&newId="
				+ encode(MyUtils.getUUID(context)) + "&ver=" + MyUtils.getVersionCode(context) + "&channel="
				+ encode(MyUtils.getUMENG_CHANNEL(context));
	}

	/**
	 * Null becomes "". Spaces become "+" and reserved characters become UTF-8 %XX bytes, so "a
	 * b&c" gives "a+b%26c". Every JVM supports UTF-8, so the catch only keeps the compiler
	 * satisfied.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
