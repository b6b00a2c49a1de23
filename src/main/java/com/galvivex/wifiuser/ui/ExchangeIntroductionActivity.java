/*
 * Shows the details of one card category passed in the intent and lets the user redeem it for
 * points. onCreate reads the category and the application balance and fills the texts straight
 * from the category. Tapping the exchange row compares the displayed points with the balance and
 * asks for confirmation. A background thread then sends the request, and mHandler closes the
 * progress dialog, notifies success or failure and finishes. loadData, reached through the
 * LoadingView refresh callback, fetches type-161 details; the first JSON element of the result
 * refreshes the name, points and remarks through fillData.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.dialog.SubmitExchangeDialog;
import com.galvivex.wifiuser.entity.ConvertCateInfo;
import com.galvivex.wifiuser.entity.ConvertInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;
import com.galvivex.wifiuser.ui.widget.SubmitLoadingView;
import com.galvivex.wifiuser.util.MyUrlHelper;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.Tools;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换介绍界面类
 * 
 * 
 */
public class ExchangeIntroductionActivity extends Activity implements
		View.OnClickListener, AsyncUrlCompleteListener {

	/**
	 * Same key string as in ExchangeActivity, but here the extra is read as a ConvertCateInfo.
	 */
	public static final String INTENT_DATA_KEY2 = "exchange_item_data";
	private TextView topTitleTv;
	private Button topLBtn;
	private TextView card_name, card_scope, card_support, card_score,
			introdu1, introdu2, balanceTv;
	private ConvertCateInfo info;
	private LoadingView loading;
	private int balance;
	private RelativeLayout rel_main;
	private LinearLayout line_exchange;
	private Context context;
	private AsyncLoadUrl asyncLoad;
	private ConvertInfo convertInfo;

	private boolean isSubmit = false;
	private int MSG_INIT_OK = 1;
	private int MSG_ERROR = 0;
	private Dialog dialog;
	private String jsonString;
	private int code;
	/**
	 * Set in onCreate from getApplication(), since this class extends Activity rather than
	 * BaseActivity.
	 */
	TheApp theApp;

	/**
	 * Runs on the UI thread that created the activity; each message closes the progress dialog,
	 * clears isSubmit and finishes the screen.
	 */
	public android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			isSubmit = false;
			if (msg.what == MSG_ERROR) {
				MyUtils.showMsg(context, "服务器繁忙，请稍候再试！");
			} else if (msg.what == MSG_INIT_OK) {
				result();
			}
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_introduction);
		theApp = (TheApp) getApplication();
		context = this;
		info = (ConvertCateInfo) this.getIntent().getSerializableExtra(INTENT_DATA_KEY2);
		balance = theApp.getBalance();
		initTopViews();
		initViews();
	}



	/**
	 * 初始化头部状态界面
	 */
	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}

		});
	}

	
	private void initViews() {
		 // The refresh callback reloads the details; the overlay starts hidden because the first
		 // display comes from the intent data.
		 loading = new LoadingView(this, findViewById(R.id.layout_loading))
	                {
	                    @Override
	                    public void onRefresh()
	                    {
	                    	loadData();
	                    }
	                };
	        loading.hideLoading();
	        rel_main=(RelativeLayout) findViewById(R.id.rel_main);
		card_name = (TextView) findViewById(R.id.card_style);
		card_scope = (TextView) findViewById(R.id.card_scope);
		card_support = (TextView) findViewById(R.id.card_support);
		card_score = (TextView) findViewById(R.id.card_score);
		introdu1 = (TextView) findViewById(R.id.introdu1);
		introdu2 = (TextView) findViewById(R.id.introdu2);
		balanceTv = (TextView) findViewById(R.id.balance);
		line_exchange = (LinearLayout) findViewById(R.id.line_exchange);
		line_exchange.setOnClickListener(this);

		topTitleTv.setText("积分:" +balance);
		balanceTv.setText(balance + "");
		card_scope.setText(info.getDes1());
		card_support.setText(info.getDes2());
		card_name.setText(info.getName());
		// The points are stored as text, and onClick parses this text back into an int, so it must
		// hold only digits.
		card_score.setText(info.getMoney() + "");

		introdu1.setText(info.getRemark());
		introdu2.setText(info.getRemark1());
	}

	/**
	 * Called after a detail load succeeds, overwriting the intent-based texts.
	 */
	private void fillData() {
		card_name.setText(info.getName());
		card_score.setText(info.getMoney());

		introdu1.setText(info.getRemark());
		introdu2.setText(info.getRemark1());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_exchange:
			// For example, a text of "300" against a balance of 250 shows the not-enough-points
			// message; 250 or less goes on to confirmation.
			int score = Integer.valueOf(card_score.getText().toString());
			if (score <= balance) {
				submit();
			} else {
				MyUtils.showMsg(context, "抱歉，您的积分不足！");
			}
			break;
		}
	}

	/**
	 * The first button starts the exchange unless a request is already running; the second only
	 * closes the dialog.
	 */
	private void submit() {
		final SubmitExchangeDialog dialog = new SubmitExchangeDialog(this);
		dialog.setBtn01ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (!isSubmit) {
					exchange();
				}
			}
		}).setBtn02ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}).show();
	}
	private void exchange() {

		// Not cancelable, so the loading view stays until mHandler dismisses it.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(SubmitLoadingView.getView(this));

		new Thread() {
			@Override
			public void run() {
				isSubmit = true;
				// Sends the category id with an empty account and 0, unlike ExchangeActivity,
				// which passes the typed account and 1.
				String url = MyUrlHelper.getExchangeHttpData(
						context, info.getId(), "", 0);
				HttpEntity httpEntity = Tools.connectToURLRandom(
						context, url);
				if (httpEntity == null) {
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					mHandler.sendMessage(msg);
				} else {
					try {
						jsonString = EntityUtils.toString(httpEntity);
						// Only a non-empty body sends MSG_INIT_OK; an empty body, a ParseException
						// or an IOException falls through to MSG_ERROR.
						code = MyUrlHelper.getStateCode(jsonString);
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
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void result() {
		// Notification
		Log.e("DYF","code=="+code);
		// Code 100 means success: the app values are updated from the response and a score refresh
		// is broadcast. Any other code posts the failure notice.
		if (code == 100) {
			exchangeSuccess();
			theApp.setValuesByJson(jsonString);
			MyUtils.refreshScoreByBroadcast(this);
		} else {
			exchangeFail();
		}

	}
	/**
	 * 兑换成功
	 */
	private void exchangeSuccess() {
		MyUtils.notify(this, null, "您的兑换申请已提交，请稍候留意信息", new Intent(this,
				MainActivity.class));
	}

	/**
	 * 兑换失败
	 */
	private void exchangeFail() {
		MyUtils.notify(this, null, "抱歉，您的兑换申请提交失败，请重试！", new Intent(this,
				MainActivity.class));
	}
	private void loadData() {
        // Shows the loading overlay and blocks the exchange row while the request runs.
        loading.showLoading();
        rel_main.setVisibility(View.INVISIBLE);
        line_exchange.setClickable(false);
		asyncLoad = new AsyncLoadUrl(this, 161, 0, 0,info.getId(),
				this);
		asyncLoad.execute();
	}

	@Override
	public void onLoadCompleted(Object object, int code, int type) {
		// On failure the error view is shown only for types 171 and 172; a failed type-161 load
		// changes nothing.
		if (object == null || code != 100) {
			if (type == 171) {
                loading.showLoadError();
            } 
			else if (type == 172){
                loading.showLoadError();
            }
		} else if (type == 161) {
			String contentString = (String) object;
			try {
				if (!TextUtils.isEmpty(contentString)) {
					JSONArray jsonArray = new JSONArray(contentString);
					// Only the first element is used; a null ConvertInfo switches the overlay to
					// its empty state.
					if (jsonArray.length() > 0) {
							JSONObject jObject = jsonArray.getJSONObject(0);
							convertInfo = ConvertInfo.create(this, jObject);
							if (convertInfo != null) {
								fillData();
							}else {
	                               loading.showLoadNull();
	                        }
						}
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A running load is cancelled when the screen pauses and is not restarted on resume.
		if (asyncLoad != null)
			asyncLoad.cancel(true);
	}

}
