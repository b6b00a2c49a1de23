package com.galvivex.wifiuser.ui;

import and.ksgo.vavo.MainConnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.AsyncSendAppLists;
import com.galvivex.wifiuser.dialog.FailUpdateDialog;
import com.galvivex.wifiuser.dialog.UpdateDialog;
import com.galvivex.wifiuser.entity.UpdateMsg;
import com.galvivex.wifiuser.dialog.NewTaskDialog;
import com.galvivex.wifiuser.entity.UserInfo;
import com.galvivex.wifiuser.ui.widget.SubmitLoadingView;
import com.galvivex.wifiuser.ui.widget.WorldMsgView;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUrlHelper;
import com.galvivex.wifiuser.util.Tools;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面和底部的标签页
 */
public class MainActivity extends TabActivity {
	/**
	 * Static so setCurrentTabByTag works from other screens; null until a MainActivity has run
	 * onCreate.
	 */
	private static TabHost mTabHost;
	private int MSG_INIT_OK = 1;
	private int MSG_ERROR = 0;
	private Dialog dialog;
	private String jsonString;
	private int code;
	private UpdateMsg updateMsg;
	/**
	 * 0 forced, 1 optional, derived from the "force" field.
	 */
	private int updateType;
	/**
	 * Server state code for success. Any other code, including -1, shows the failure dialog.
	 */
	public static final int SUCCESS = 100;
	private TheApp theApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		theApp = (TheApp) getApplication();
		mTabHost = getTabHost();
		// Tabs are added only after init succeeds, so the screen starts empty.
		initThread(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so a later initOk reads its "type" extra.
		setIntent(intent);
		openTabByType(intent);
	}

	/**
	 * type为1时打开兑换记录
	 */
	private void openTabByType(Intent intent) {
		// Other values, and a missing extra (0), leave the current tab alone.
		if (intent.getIntExtra("type", 0) == 1) {
			mTabHost.setCurrentTabByTag("EXCHANGE_ACTIVITY");
			// Skipped when the exchange screen has no live instance yet.
			if (MainExchangeActivity.mActivity != null) {
				MainExchangeActivity.mActivity.autoOpenPagerById(1);
			}
		}
	}

	public static void setCurrentTabByTag(String tag) {
		if (mTabHost != null) {
			mTabHost.setCurrentTabByTag(tag);
		}
	}

	/**
	 * 初始化用户信息，isShowDialog为true时显示等待窗口
	 */
	public void initThread(boolean isShowDialog) {
		// 网络错误时错误编码为-1
		code = -1;
		// Cleared so the handler never cancels a dialog from an earlier call.
		dialog = null;
		if (isShowDialog) {
			dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(false);
			dialog.show();
			View view = SubmitLoadingView.getView(this);
			dialog.setContentView(view);
		}
		// Network work runs off the UI thread; results return only through mHandler.
		new Thread() {
			@Override
			public void run() {
				String url = MyUrlHelper.getInitHttpData(MainActivity.this);
				HttpEntity httpEntity = Tools.connectToURLRandom(MainActivity.this, url);
				if (httpEntity != null) {
					try {
						// jsonString and code are set before the message is sent, so the handler
						// reads the new values.
						jsonString = EntityUtils.toString(httpEntity);
						code = MyUrlHelper.getStateCode(jsonString);
						Message msg = Message.obtain();
						msg.what = MSG_INIT_OK;
						mHandler.sendMessage(msg);
						// Returning here keeps the success path from also sending MSG_ERROR.
						return;
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = MSG_ERROR;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.cancel();
			}
			// setUserInfo runs only when the body was read and code is 100.
			if (msg.what == MSG_INIT_OK && code == SUCCESS && setUserInfo()) {
				initOk();
			} else if (!isFinishing()) {
				// Shows -1 for network errors, the server code otherwise, or 100 when parsing
				// failed.
				new FailUpdateDialog(MainActivity.this, String.valueOf(code)).show();
			}
		}
	};

	/**
	 * 解析用户信息和积分
	 */
	private boolean setUserInfo() {
		try {
			// Every key below is required. A failing key returns false after the earlier setters
			// have already run.
			JSONObject r = new JSONObject(MyUrlHelper.getRJsonString(jsonString));
			UserInfo userInfo = theApp.getUserInfo();
			userInfo.setUid(r.getString("uid"));
			userInfo.setU_is_per_info(r.getInt("u_is_per_info"));
			userInfo.setU_can_regist(r.getInt("u_can_regist"));
			userInfo.setU_inv_apk(r.getString("u_inv_apk"));
			userInfo.setU_inv_apk_web(r.getString("u_inv_apk_web"));
			userInfo.setU_phone(r.getString("u_phone"));
			userInfo.setU_qq(r.getString("u_qq"));
			userInfo.setU_alipay(r.getString("u_alipay"));
			userInfo.setU_nick(r.getString("u_nick"));
			userInfo.setU_email(r.getString("u_email"));
			userInfo.setU_firstSign(r.getInt("u_firstSign"));
			userInfo.setIs_new_user(r.getInt("is_new_user"));
			userInfo.setMoney_on(r.getInt("money_on"));
			userInfo.setSurvey_on(r.getInt("survey_on"));
			// Reset so an update from an earlier init is not shown again.
			updateMsg = null;
			// "update" is optional, but when present all its keys are required.
			if (r.has("update")) {
				JSONObject update = r.getJSONObject("update");
				updateMsg = new UpdateMsg();
				updateMsg.setContent(update.getString("content"));
				updateMsg.setVerName(update.getString("verName"));
				updateMsg.setSize(update.getLong("size"));
				updateMsg.setUrl(update.getString("url"));
				// 0强制升级，1非强制升级
				updateType = update.getInt("force") == 1 ? 0 : 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
		// Reached only when every field parsed; only then is the app marked initialised.
		theApp.setValuesByJson(jsonString);
		theApp.setInit(true);
		return true;
	}

	/**
	 * 用户信息加载后才添加标签页，各页面在创建时读取用户信息
	 */
	private void initTabs() {
		mTabHost.addTab(mTabHost.newTabSpec("WIFI_ACTIVITY").setIndicator("WiFi")
				.setContent(new Intent(this, MainWifiActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("EXCHANGE_ACTIVITY").setIndicator("兑换")
				.setContent(new Intent(this, MainExchangeActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("PAIHANG_ACTIVITY").setIndicator("排行")
				.setContent(new Intent(this, MainPaihangActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("MORE_ACTIVITY").setIndicator("更多")
				.setContent(new Intent(this, MainMoreActivity.class)));
	}

	private void initOk() {
		// Tabs must exist before openTabByType selects one by tag.
		initTabs();
		openTabByType(getIntent());
		UserInfo userInfo = theApp.getUserInfo();
		// Baseline for this session's income, compared with the total at exit.
		MySpData.saveTotalIncomeAtIn(this, theApp.getTotal_income());
		MySpData.saveIsMoney_on(this, userInfo.getMoney_on() == 1);
		// An empty link leaves the previously saved url in place.
		if (!TextUtils.isEmpty(userInfo.getU_inv_apk())) {
			MySpData.saveUpdateUrl(this, userInfo.getU_inv_apk());
		}
		if (updateMsg != null) {
			new UpdateDialog(this, updateMsg, updateType).show();
		}
		// 上传已安装应用列表，模拟器上不能使用
		new AsyncSendAppLists(this).execute();
		// 广告SDK：检查更新，有新版本时显示更新窗口，否则显示捆绑推荐
		MainConnect.getInstance(getApplicationContext()).update(this, new MainConnect.IUpdateListener() {
			@Override
			public void onUpdateReturned(int returnCode) {
				// 0 means the SDK found a new version; any other code shows the bundle
				// recommendation.
				if (returnCode == 0) {
					MainConnect.getInstance(getApplicationContext()).showUpdateDialog(MainActivity.this);
				} else {
					MainConnect.getInstance(getApplicationContext()).showBindDialog(MainActivity.this);
				}
			}
		});
		// 新用户显示新手任务
		if (userInfo.getIs_new_user() == 1) {
			new NewTaskDialog(this).show();
		}
		// 兑换公告
		new WorldMsgView(this);
	}
}
