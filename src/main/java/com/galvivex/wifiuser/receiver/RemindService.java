/*
 * Receives the trialled app's data from RemindHelper and, if the app is still running, submits the
 * trial result. A worker thread calls connectAppExpri for type 0 or connectAppSign for type 1,
 * stores the reply, and messages mHandler. On the handler, state code 100 updates TheApp from the
 * reply, broadcasts a score refresh and saves a reward text; other codes show a "not long enough"
 * message. The static hint method later turns that saved text into a single notification.
 */
package com.galvivex.wifiuser.receiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.entity.ExpAppData;
import com.galvivex.wifiuser.ui.MainActivity;
import com.galvivex.wifiuser.ui.MainHomeActivity;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUrlHelper;
import com.galvivex.wifiuser.util.MyUtils;

public class RemindService extends IntentService {
	public static final String ACTION_REMIND_EXP_APP = "com.elvozo.wifi.remind.action_expapp";
	public static final String EXP_APP_DATA = "exp_app_data";

	public RemindService() {
		super("RemindService");
	}

	ExpAppData data;

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing or non-ExpAppData extra leaves data null, and the intent is ignored.
		data = (ExpAppData) intent.getSerializableExtra(EXP_APP_DATA);
		if (data == null) {
			return;
		}
		String nameStr = "";
		// Types other than 0 and 1 leave the label empty.
		if (data.getType() == 0) {
			nameStr = "安装";
		} else if (data.getType() == 1) {
			nameStr = "签到";
		}
		// onHandleIntent runs on the IntentService worker thread, so this check happens off the
		// main thread.
		boolean running = MyUtils.isRunning(this, data.getPkgName());
		if (running) {
			setExpSuccessData(this,data);
		} else {
			MyUtils.showMsg(this, data.getName() + nameStr + "体验未够"
					+ MyUtils.secondToMinute(data.getExpTime())
					+ "，无法获得奖励！");
		}
	}
	
	private void setExpSuccessData(final Context context,final ExpAppData data) {

		new Thread() {

			public void run() {
				// isTimeout is checked before and after the network call, so a timeout set in
				// between suppresses the result message.
				if (isTimeout) {
					return;
				}
				// The reply string goes into a field that the handler reads later, rather than
				// travelling inside the Message.
				if (data.getType() == 0) {
					expriString = MyUrlHelper.connectAppExpri(context, data.getId());
					if (!isTimeout) {
						Message msg = Message.obtain();
						msg.what = MSG_INIT_OK_INS;
						mHandler.sendMessage(msg);
					}
				} else if (data.getType() == 1) {
					signString = MyUrlHelper.connectAppSign(context, data.getId());
					if (!isTimeout) {
						Message msg = Message.obtain();
						msg.what = MSG_INIT_OK_REG;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	private String expriString , signString;
	
	boolean isTimeout = false;
	/**
	 * These what-codes tie messages from the worker thread and timeOutTask to their branches in
	 * mHandler.
	 */
	int MSG_INIT_OK_INS = 1;
	int MSG_INIT_OK_REG = 2;
	int MSG_INIT_TIMEOUT = 9;
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Any message first cancels a pending timeOutTask, so the timeout cannot fire after a
			// result has arrived.
			if (mHandler != null && timeOutTask != null) {
				mHandler.removeCallbacks(timeOutTask);
			}
			if (msg.what == MSG_INIT_TIMEOUT) {
				MyUtils.showMsg(RemindService.this, "服务器繁忙，请稍候再试！");

			} else if (msg.what == MSG_INIT_OK_INS) {
				setAppInsExpResult();
			} else if (msg.what == MSG_INIT_OK_REG) {
				setAppRegisterExpResult();
			}
		}

	};
	
	Runnable timeOutTask = new Runnable() {
		@Override
		public void run() {
			isTimeout = true;
			Message msg = Message.obtain();
			msg.what = MSG_INIT_TIMEOUT;
			mHandler.sendMessage(msg);
		}
	};
	
	private void setAppInsExpResult() {
		if (MainHomeActivity.mActivity != null) {
			MainHomeActivity.mActivity.updateAllData();
		}
		// A null reply means no answer was stored, so only the home refresh above happens.
		if (expriString == null) {

		} else {
			// Only state code 100 grants the reward; any other code shows the failure text.
			if (MyUrlHelper.getStateCode(expriString) == 100) {
				
				// The cast requires the application class to be TheApp, otherwise it throws
				// ClassCastException.
				TheApp theApp = (TheApp) getApplication();
				theApp.setValuesByJson(expriString);
				MyUtils.refreshScoreByBroadcast(this);
				
				MySpData.saveExpMsg(this, "安装体验“" + data.getName()
						+ "”获得奖励" + data.getExpReward() + "积分！");
				
			}else {
				MyUtils.showMsg(this, data.getName() + "安装体验未够"
						+ MyUtils.secondToMinute(data.getExpTime())
						+ "，无法获得奖励！");
			}
		}
		
	}
	
	private void setAppRegisterExpResult() {

		if (MainHomeActivity.mActivity != null) {
			MainHomeActivity.mActivity.updateAllData();
		}
		if (signString == null) {
			
		} else {

			if (MyUrlHelper.getStateCode(signString) == 100) {

				// A successful sign-in trial also refreshes the register task list, which the
				// install path does not do.
				if (MainHomeActivity.mActivity != null) {
					MainHomeActivity.mActivity.updateRegisterTaskData();
				}
				
				TheApp theApp = (TheApp) getApplication();
				theApp.setValuesByJson(signString);
				MyUtils.refreshScoreByBroadcast(this);
				
				MySpData.saveExpMsg(this, "签到体验“" + data.getName()
						+ "”获得奖励" + data.getExpReward() + "积分！");
				
			}else {
				MyUtils.showMsg(this, data.getName() + "签到体验未够"
						+ MyUtils.secondToMinute(data.getExpTime())
						+ "，无法获得奖励！");
			}
		}
	}
	
	
	/**
	 * Static, so hint works without a service instance, and the last context passed is the one
	 * used.
	 */
	private static Context hintContext;
	static Handler hintHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String msgStr = MySpData.getExpMsg(hintContext);
			// A null or empty saved message produces no notification.
			if(msgStr != null && msgStr.length() > 0) {
				Intent intent = new Intent(hintContext, MainActivity.class);
				MyUtils.notify(hintContext, null, msgStr,
						intent);
				MySpData.saveExpMsg(hintContext, "");// 只提示一次
			}
		}
	};
	/**
	 * Stores the context and posts to hintHandler, so the saved-message check runs on that
	 * handler's thread.
	 */
	public static void hint(Context context) {
		hintContext = context;
		hintHandler.sendEmptyMessage(0);
	}

}
