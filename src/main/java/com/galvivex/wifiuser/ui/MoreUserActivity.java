/*
 * Edits the user's profile: phone, QQ, nickname and Alipay account. If the profile was already
 * completed, the fields are prefilled from the app's user info. On click the fields are validated,
 * and submit sends them from a worker thread. The worker stores the raw response in jsonString and
 * its status in code, then posts to mHandler, which closes the loading dialog on the main thread
 * and calls result. result credits any reward shown by the new server balance, copies the fields
 * back into the user info and returns the nickname to the caller.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.ui.widget.SubmitLoadingView;
import com.galvivex.wifiuser.util.MyUrlHelper;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.Tools;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 * 
 */
public class MoreUserActivity extends Activity {
	private TheApp theApp;

	private Button topLBtn;
	private TextView topTitleTv;

	private EditText phoneEt;
	private EditText qqEt;
	private EditText nickEt;
	private EditText alipayEt;
	private Button submitBtn;

	private Dialog dialog;

	private String jsonString;
	private int code;

	private int MSG_INIT_OK = 1;
	private int MSG_ERROR = 0;

	/**
	 * Runs on the main thread; messages from submit arrive here only after dialog was created and
	 * shown there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.cancel();
			if (msg.what == MSG_ERROR) {
				MyUtils.showMsg(MoreUserActivity.this,
						"服务器繁忙，请稍候再试！");
			} else if (msg.what == MSG_INIT_OK) {
				result();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_user);
		theApp = (TheApp) getApplication();
		initTopViews();
		initViews();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("个人资料");
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		phoneEt = (EditText) findViewById(R.id.more_user_phone_et);
		qqEt = (EditText) findViewById(R.id.more_user_qq_et);
		nickEt = (EditText) findViewById(R.id.more_user_nick_et);
		alipayEt = (EditText) findViewById(R.id.more_user_alipay_et);
		submitBtn = (Button) findViewById(R.id.more_user_submit);
	}

	private void initDatas() {
		// An already completed profile (flag 1) is shown for editing, but its Alipay account is
		// locked.
		boolean isPerInfo = theApp.getUserInfo().getU_is_per_info() == 1 ? true
				: false;
		if (isPerInfo) {
			phoneEt.setText(theApp.getUserInfo().getU_phone());
			qqEt.setText(theApp.getUserInfo().getU_qq());
			nickEt.setText(theApp.getUserInfo().getU_nick());
			alipayEt.setText(theApp.getUserInfo().getU_alipay());
			alipayEt.setEnabled(false);
		}
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = phoneEt.getText().toString().trim();
				String qqStr = qqEt.getText().toString().trim();
				String nickStr = nickEt.getText().toString().trim();
				String alipay = alipayEt.getText().toString().trim();
				// Checks run in this order and stop at the first failure, so only one message
				// shows per click.
				if (TextUtils.isEmpty(phoneStr)) {
					MyUtils.showMsg(MoreUserActivity.this,
							"手机号码还未填写哦！");
					return;
				}
				if (TextUtils.isEmpty(qqStr)) {
					MyUtils.showMsg(MoreUserActivity.this,
							"QQ还未填写哦！");
					return;
				}
				if (TextUtils.isEmpty(nickStr)) {
					MyUtils.showMsg(MoreUserActivity.this,
							"昵称还未填写！");
					return;
				}
				// The format check comes after the emptiness checks, so an empty phone gets the
				// "not filled" message instead.
				if (!isPhone(phoneStr)) {
					MyUtils.showMsg(MoreUserActivity.this,
							"手机格式错误！");
					return;
				}
				if (TextUtils.isEmpty(alipay)) {
					MyUtils.showMsg(MoreUserActivity.this,
							"支付宝帐号还未填写！");
					return;
				}
				// Email and password are not collected on this screen and are sent as empty
				// strings.
				submit(phoneStr, qqStr, alipay, "", nickStr, "");
			}
		});

	}

	private void submit(final String phoneStr, final String qqStr,
			final String alipayStr, final String emailStr,
			final String nickStr, final String pswStr) {
		// Made non-cancelable so the user cannot dismiss it while the request runs; the handler
		// cancels it.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(SubmitLoadingView.getView(this));
		new Thread() {
			@Override
			public void run() {
				String url = MyUrlHelper.getEnterUserInfo(
						MoreUserActivity.this, phoneStr, qqStr, alipayStr,
						emailStr, nickStr, pswStr);
				// A null entity means the request failed and is reported as an error.
				HttpEntity httpEntity = Tools.connectToURLRandom(
						MoreUserActivity.this, url);
				if (httpEntity == null) {
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					mHandler.sendMessage(msg);
				} else {
					try {
						// jsonString and code are written on this thread and read by result on the
						// main thread after the handler message.
						jsonString = EntityUtils.toString(httpEntity);
						code = MyUrlHelper.getStateCode(jsonString);
						// Any non-empty body counts as success at this stage even when code is not
						// 100; result then shows the failure message.
						if (!TextUtils.isEmpty(jsonString)) {
							Message msg = Message.obtain();
							msg.what = MSG_INIT_OK;
							mHandler.sendMessage(msg);
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reached after a parse or I/O exception, or when the body was empty.
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void result() {
		// 100: server reported success
		if (code == 100) {
			try {
				JSONObject jo = new JSONObject(jsonString);
				// The income is truncated to an int: 12.9 becomes 12, and with a stored balance of
				// 10 the reward is 2.
				int income = (int) jo.getDouble("surplus_income");
				int reward = income - theApp.getBalance();
				// App values are refreshed from the response only when the balance went up;
				// otherwise the stored balance is left as it was.
				if (reward > 0) {
					MyUtils.updateAfterReward(this, "完善资料", reward);
					theApp.setValuesByJson(jsonString);
					MyUtils.refreshScoreByBroadcast(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The profile is marked complete even if the reward JSON could not be read.
			theApp.getUserInfo().setU_is_per_info(1);
			if (MainHomeActivity.mActivity != null) {
				MainHomeActivity.mActivity.updateRecoTaskData(0);
			}
			// The saved values are read again from the form rather than kept from the click
			// handler.
			String phoneStr = phoneEt.getText().toString().trim();
			String qqStr = qqEt.getText().toString().trim();
			String nickStr = nickEt.getText().toString().trim();
			String alipay = alipayEt.getText().toString().trim();
			theApp.getUserInfo().setU_phone(phoneStr);
			theApp.getUserInfo().setU_qq(qqStr);
			theApp.getUserInfo().setU_nick(nickStr);
			theApp.getUserInfo().setU_alipay(alipay);
			MyUtils.showMsg(this, "设置成功！");
			Intent intent = new Intent();
			intent.putExtra("nickName", nickStr);
			// The caller receives result code 0 with the new nickname under "nickName".
			setResult(0, intent);
			finish();
		} else {
			MyUtils.showMsg(this, "设置失败！");
		}
	}

	/**
	 * Accepts exactly 11 characters and nothing else; digits are not checked, so "abcdefghijk"
	 * passes.
	 */
	private boolean isPhone(String phone) {
		if (phone.length() > 10 && phone.length() < 12) {
			return true;
		} else {
			return false;
		}
	}

}
