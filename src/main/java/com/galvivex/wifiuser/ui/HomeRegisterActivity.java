/*
 * Runs the daily sign-in. The button opens a wait dialog that cannot be cancelled, a background
 * thread fetches the sign-in URL and stores the body and state code in fields, and a main-thread
 * Handler closes the dialog and calls result. result treats code 100 as a rewarded sign-in, 15 as
 * already signed in today, and anything else as failure. Both of the first two set the user's
 * register flag to 0, which the new-task list reads to mark its sign-in row as done.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
 *签到
 */
public class HomeRegisterActivity extends Activity
{
	private TextView topTitleTv;
	private Button topLBtn;
	/**
	 * These are the only two message codes that mHandler acts on.
	 */
	private int MSG_INIT_OK = 1;
	private int MSG_ERROR = 0;
	private TextView explainTv;
	private Button registerBtn;
	private Dialog dialog;
	/**
	 * jsonString and code are written by the worker thread before it posts MSG_INIT_OK, and result
	 * reads them on the main thread.
	 */
	private String jsonString;
	private int code;
	public static final int SUCCESS = 100;
	private TheApp theApp;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_register);
		theApp = (TheApp) getApplication();
		initTopViews();
		initViews();
		
	}
	@Override
	public void onBackPressed()
	{
		finish();

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	@Override
	protected void onPause()
	{
		super.onPause();

	}
	private void initTopViews()
	{
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("每日签到");
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initViews()
	{
		explainTv = (TextView) findViewById(R.id.home_register_reward_explain_tv);
		explainTv.setText(Html.fromHtml("<FONT color=#E83002>新用户首日签到可获得</FONT>"+"<FONT color=#ff9900>1000积分的奖励</FONT>"+
				"<FONT color=#E83002>奖励，后续每日签到可获得</FONT>"+"<FONT color=#ff9900>100积分</FONT>"+"<FONT color=#E83002>奖励</FONT>"));
		registerBtn = (Button) findViewById(R.id.home_register_btn);
		registerBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				register();
			}
		});
	}
	/**
	 * Each tap creates a new dialog and thread; the dialog cannot be cancelled, so it covers the
	 * button until the handler closes it.
	 */
	private  void register()
	{
		//显示等待窗口
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
	    dialog.show();
	    // The content is set after show, because an AlertDialog builds its window content when it
	    // is shown.
	    dialog.setContentView(SubmitLoadingView.getView(this));
		
		new Thread()
		{
			@Override
			public void run()
			{
				String url = MyUrlHelper.getRegisterHttpData(HomeRegisterActivity.this);
				HttpEntity httpEntity = Tools.connectToURLRandom(HomeRegisterActivity.this, url);
				// A null entity means the connection failed.
				if (httpEntity == null)
				{
					// 网络错误
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					mHandler.sendMessage(msg);
				}
				else
				{
					try
					{
						jsonString = EntityUtils.toString(httpEntity);
						// The code is parsed before the emptiness check, but an empty body still
						// ends in MSG_ERROR.
						code = MyUrlHelper.getStateCode(jsonString);

						if (!TextUtils.isEmpty(jsonString))
						{

							// 网络链接成功，解析数据
							Message msg = Message.obtain();
							msg.what = MSG_INIT_OK;
							mHandler.sendMessage(msg);
							return;
						}
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// Reached after an empty body or a read exception.
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					mHandler.sendMessage(msg);
				}

			}
		}.start();
		
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * update views.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is closed for every message before branching.
			dialog.cancel();
			if (msg.what == MSG_ERROR)
			{
				MyUtils.showMsg(HomeRegisterActivity.this, "签到失败！");
			}
			else if (msg.what == MSG_INIT_OK)
			{
				result();
			}
		}
	};
	private void result(){
		if(code == SUCCESS)
		{
			theApp.getUserInfo().setU_can_regist(0);
			MyUtils.showMsg(this, "签到成功");
			try
			{
				JSONObject json = new JSONObject(MyUrlHelper.getRJsonString(jsonString));
				// The reward is read as a double and truncated, so 100.0 becomes 100.
				int reward = (int) json.getDouble("reward");
				MyUtils.updateAfterReward(this, "签到成功", reward);
				// The whole response body is passed to setValuesByJson, not only the extracted
				// part.
				theApp.setValuesByJson(jsonString);
				MyUtils.refreshScoreByBroadcast(this);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Still reached when parsing fails, because the catch only logs; the result code is
			// 100.
			setResult(HomeRegisterActivity.SUCCESS);
			finish();
		}else if(code ==15){
			theApp.getUserInfo().setU_can_regist(0);
			MyUtils.showMsg(this, "今天已签到！");
			finish();
		}else {
			MyUtils.showMsg(this, "签到失败！");
		}
		
		
	}
	
}
