package com.galvivex.wifiuser.util;

import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import com.elvozo.wifi.R;

public class MyConstants {
	/**
	 * 主服务器和备用服务器
	 */
	public static final String DNMAIN0 = "http://api.wifiuser.example/";
	public static final String DNMAIN1 = "http://api2.wifiuser.example/";
	/**
	 * 图片、说明页和安装包所在的服务器
	 */
	public static final String DOMAIN_NAME = "http://www.wifiuser.example/";
	public static final String APPS_EXPLANI_URL = "explain?id=";
	/**
	 * 上传已安装应用列表
	 */
	public static final String SEND_ALL_SOFT_PKG = DNMAIN0 + "apps/installed";

	/**
	 * SD卡上的目录，接在MyUtils.getRootPath()后面
	 */
	public static final String ROOT_PATH = "/wifiuser";
	public static final String APK_PATH = "/apk";
	public static final String CACHE_PATH = "/cache";
	public static final String NEW_SOFT_PATH = "/update";
	/**
	 * Evaluated once at class load. It ends with a slash and names a dot-prefixed folder.
	 */
	public static final String SDFILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.wifiuser/";

	/**
	 * 推荐页固定的两项，HomeTabRecoAdapter按这两个名字比较
	 */
	public static final String[] FIXED_NAME = { "完善资料", "每日签到" };
	public static final int[] FIXED_ICON = { R.drawable.logo_per_info, R.drawable.logo_register };
	public static final Spanned[] FIXED_RECO_TITLE = {
			Html.fromHtml("完善资料获得<FONT color=#ff9900>奖励</FONT>"),
			Html.fromHtml("每日签到获得<FONT color=#ff9900>奖励</FONT>") };
	/**
	 * The same array object as FIXED_RECO_TITLE, so changing an element changes both.
	 */
	public static final Spanned[] FIXED_TASK_TITLE = FIXED_RECO_TITLE;

	/**
	 * 新手任务，顺序与HomeNewTaskActivity.setListListener一致
	 */
	public static final String[] NEW_TASK_NAME = { "完善资料", "每日签到", "微信朋友圈分享", "QQ空间分享", "新浪微博分享", "安装应用赚积分" };
	public static final int[] NEW_TASK_ICON = { R.drawable.logo_per_info, R.drawable.logo_register,
			R.drawable.logo_new_task_weixin, R.drawable.logo_new_task_qzone, R.drawable.logo_new_task_weibo,
			R.drawable.logo_new_task_insapp };
	public static final String[] NEW_TASK_TITLE_1 = { "填写资料即可获得奖励", "每天签到都有奖励", "分享到朋友圈获得奖励",
			"分享到QQ空间获得奖励", "分享到新浪微博获得奖励", "安装体验应用获得积分" };
	public static final String[] NEW_TASK_TITLE_2 = { "已完成", "今日已签到", "已分享", "已分享", "已分享", "去安装更多应用" };
}
