package com.galvivex.wifiuser.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本地的设置和状态
 */
public class MySpData {
	/**
	 * One private preferences file holds every key below. Renaming a key loses the value already
	 * stored.
	 */
	private static final String SP_NAME = "wifiuser_data";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 体验前是否结束其它进程
	 */
	public static boolean getKillProState(Context context) {
		return getSp(context).getBoolean("kill_pro_state", false);
	}

	public static void saveKillProState(Context context, boolean state) {
		// commit() writes synchronously, so the value is on disk when this returns.
		getSp(context).edit().putBoolean("kill_pro_state", state).commit();
	}

	/**
	 * 本次启动时的总收入，退出时用来算本次收入
	 */
	public static int getTotalIncomeAtIn(Context context) {
		// 0 when never saved. For example, 500 saved here and 650 at exit means 150 earned this
		// session.
		return getSp(context).getInt("total_income_in", 0);
	}

	public static void saveTotalIncomeAtIn(Context context, int totalIncome) {
		getSp(context).edit().putInt("total_income_in", totalIncome).commit();
	}

	/**
	 * 使用移动网络时是否提示
	 */
	public static boolean getIsHintNetType(Context context) {
		// Defaults to true, so the hint shows until turned off.
		return getSp(context).getBoolean("is_hint_net_type", true);
	}

	public static void saveIsHintNetType(Context context, boolean isHint) {
		getSp(context).edit().putBoolean("is_hint_net_type", isHint).commit();
	}

	/**
	 * 退出时的总收入、邀请人数和已充值金额，下次启动时比较
	 */
	public static int getTotalIncomeAtOut(Context context) {
		return getSp(context).getInt("total_income_out", 0);
	}

	public static void saveTotalIncomeAtOut(Context context, int totalIncome) {
		getSp(context).edit().putInt("total_income_out", totalIncome).commit();
	}

	public static int getInviteNumsAtOut(Context context) {
		// -1 when never saved, which keeps it distinct from a saved count of 0.
		return getSp(context).getInt("invite_nums_out", -1);
	}

	public static void saveInviteNumsAtOut(Context context, int inviteNums) {
		getSp(context).edit().putInt("invite_nums_out", inviteNums).commit();
	}

	public static int getRealMoneyAtOut(Context context) {
		return getSp(context).getInt("real_money_out", 0);
	}

	public static void saveRealMoneyAtOut(Context context, int realMoney) {
		getSp(context).edit().putInt("real_money_out", realMoney).commit();
	}

	/**
	 * 服务器的开关：是否显示安装应用的新手任务
	 */
	public static boolean getIsMoney_on(Context context) {
		// false until MainActivity saves the server value, true only for money_on == 1.
		return getSp(context).getBoolean("is_money_on", false);
	}

	public static void saveIsMoney_on(Context context, boolean isOn) {
		getSp(context).edit().putBoolean("is_money_on", isOn).commit();
	}

	/**
	 * 本应用的下载地址，分享时使用
	 */
	public static String getUpdateUrl(Context context) {
		// Empty when never saved; MainActivity saves only non-empty links.
		return getSp(context).getString("update_url", "");
	}

	public static void saveUpdateUrl(Context context, String url) {
		getSp(context).edit().putString("update_url", url).commit();
	}

	/**
	 * 任务页的新任务提示
	 */
	public static void saveIsShowTaskHint(Context context, boolean isShow) {
		getSp(context).edit().putBoolean("is_show_task_hint", isShow).commit();
	}

	/**
	 * true为体验提示不再显示
	 */
	public static boolean getExperienceTipsState(Context context) {
		return getSp(context).getBoolean("experience_tips", false);
	}

	public static void saveExperienceTipsState(Context context, boolean state) {
		getSp(context).edit().putBoolean("experience_tips", state).commit();
	}

	/**
	 * 待提示的奖励信息，提示后清空
	 */
	public static String getExpMsg(Context context) {
		// Empty when nothing is pending; save an empty string after showing to clear it.
		return getSp(context).getString("exp_msg", "");
	}

	public static void saveExpMsg(Context context, String msg) {
		getSp(context).edit().putString("exp_msg", msg).commit();
	}

	/**
	 * 已提示过的公告id
	 */
	public static int getNotiId(Context context) {
		// 0 when no notice has been shown yet.
		return getSp(context).getInt("noti_id", 0);
	}

	public static void saveNotiId(Context context, int notiId) {
		getSp(context).edit().putInt("noti_id", notiId).commit();
	}

	/**
	 * 三个分享的新手任务都已完成
	 */
	public static void saveIsNewTask_on(Context context, boolean isOn) {
		getSp(context).edit().putBoolean("is_new_task_on", isOn).commit();
	}
}
