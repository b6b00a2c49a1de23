/*
 * Times a trial of one app. After setExpAppRemind, a handler checks after 3 seconds and then every
 * second whether the app is running. If it has stopped, a "not long enough" message is shown and
 * checking ends. Once the elapsed time reaches the app's expTime seconds, RemindService is started
 * with the app data. All state is static, so a new call replaces the app being tracked.
 */
package com.galvivex.wifiuser.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvivex.wifiuser.entity.ExpAppData;
import com.galvivex.wifiuser.util.MyUtils;

public class RemindHelper {
	static Context mContext;
	static int curExpAppIdFlag;
	static ExpAppData curExpAppData;
	static long startExpAppTime;
	
	/**
	 * 安装体验时启动
	 * @param context
	 * @param app
	 */
	public static void setExpAppRemind(Context context, ExpAppData app) {
		mContext = context;
		startExpAppTime = System.currentTimeMillis();
		curExpAppData = app;
		// The message code is the digits of type followed by id. For example, type 1 with id 57
		// gives "157" → 157, and type 0 with id 57 gives "057" → 57. A concatenation beyond int
		// range throws NumberFormatException.
		curExpAppIdFlag = Integer.parseInt(
				new StringBuilder("").append(app.getType()).append(app.getId()).toString());
		if (checkExpAppHandler != null) {
			checkExpAppHandler.sendEmptyMessageDelayed(curExpAppIdFlag,
					3 * 1000);
		}
	}
	
	/**
	 * Created during class initialization, so it binds to the looper of whichever thread first
	 * loads this class.
	 */
	static Handler checkExpAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(curExpAppData == null) {
				return;
			}	
			ExpAppData app = curExpAppData;
			boolean running = MyUtils.isRunning(mContext, app.getPkgName());
			if (!running) { // 未体验
				stopExpAppCheck();
				String nameStr = "";
				if (app.getType() == 0) {
					nameStr = "安装";
				} else if (app.getType() == 1) {
					nameStr = "签到";
				}
				MyUtils.showMsg(mContext, app.getName() + nameStr + "体验未够"
						+ MyUtils.secondToMinute(app.getExpTime()) +"，无法获得奖励！");
			} else { // 体验中

				long time = System.currentTimeMillis() - startExpAppTime;
				// expTime is in seconds, and 1000L keeps the product in long arithmetic. With
				// expTime 60, the reward is sent once 60000 ms have elapsed.
				if (time >= (app.getExpTime() * 1000L)) {
					sendExpAppService();
					stopExpAppCheck();
				} else {
					checkExpAppHandler.sendEmptyMessageDelayed(curExpAppIdFlag, 1000);
				}
			}
		};

	};
	
	/**
	 * Removes any pending messages carrying the current code, which ends the once-a-second loop.
	 */
	private static void stopExpAppCheck() {
		if(checkExpAppHandler != null) {
			checkExpAppHandler.removeMessages(curExpAppIdFlag);
		}
	}

	/**
	 * 体验时间达到后，启动服务提交体验结果。
	 */
	private static void sendExpAppService() {
		Intent intent = new Intent(mContext, RemindService.class);
		Bundle b = new Bundle();
		b.putSerializable(RemindService.EXP_APP_DATA, curExpAppData);
		intent.putExtras(b);
		mContext.startService(intent);
	}

}
