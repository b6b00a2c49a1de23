/*
 * Lets the user spend points on one item of a category passed in the intent. onCreate reads the
 * balance and the category, sets up the account field according to the convert type, and starts an
 * AsyncLoadUrl request of type 161. Its JSON array arrives in onLoadCompleted, where it is sorted
 * and shown in a grid with the first item preselected. The exchange button checks the account and
 * the item's price against the balance and asks for confirmation. A background thread then sends
 * the request and reports through mHandler, which closes the progress dialog, notifies the outcome
 * and finishes the activity. The fields jsonString and code carry the response from that thread to
 * result().
 */
package com.galvivex.wifiuser.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.ExchangeItemAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.dialog.SubmitExchangeDialog;
import com.galvivex.wifiuser.entity.ConvertInfo;
import com.galvivex.wifiuser.entity.OtherConvertCateInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.SubmitLoadingView;
import com.galvivex.wifiuser.util.MyUrlHelper;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity implements
		AsyncUrlCompleteListener {

	/**
	 * Snapshot taken once in onCreate; it is not reread because every submission ends by finishing
	 * the activity.
	 */
	private int balance = 0;
	public static final String INTENT_DATA_KEY2 = "exchange_item_data";

	private TextView topTitleTv;
	private Button topLBtn;
	private TextView tv1;
	private TextView tv2;
	private EditText inputEt;
	private TextView itemTv;
	private Button exchange_item_btn;
	private GridView itemGv;
	private TextView priceTv;
	private TextView alipayTips;

	private OtherConvertCateInfo mainData;
	private List<ConvertInfo> itemListData = new ArrayList<ConvertInfo>();
	private ConvertInfo curItemData;
	private AsyncLoadUrl asyncLoad;

	/**
	 * Set to true by the worker thread and reset by mHandler; the confirmation button checks it so
	 * a second request is not started while one runs.
	 */
	private boolean isSubmit = false;
	/**
	 * Message codes sent from the worker thread and dispatched in mHandler.
	 */
	private int MSG_INIT_OK = 1;
	private int MSG_ERROR = 0;
	/**
	 * Progress dialog built in exchange(); mHandler cancels it, so messages are expected only
	 * after exchange() has created it.
	 */
	private Dialog dialog;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread. Both error and success paths end in finish().
	 */
	public android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.cancel();
			isSubmit = false;
			if (msg.what == MSG_ERROR) {
				MyUtils.showMsg(ExchangeActivity.this, "服务器繁忙，请稍候再试！");
			} else if (msg.what == MSG_INIT_OK) {
				result();
			}
			finish();
		};
	};
	/**
	 * Written by the worker thread before it sends MSG_INIT_OK, then read by result() on the UI
	 * thread.
	 */
	private String jsonString;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		balance = theApp.getBalance();
		mainData = (OtherConvertCateInfo) this.getIntent()
				.getSerializableExtra(INTENT_DATA_KEY2);
		isSubmit = false;

		setContentView(R.layout.activity_exchange);

		initTopViews();

		initViews();

		// 161 is the request type that onLoadCompleted filters on; the category id selects which
		// items are returned.
		asyncLoad = new AsyncLoadUrl(this, 161, 0, 0,
				mainData.getId(), this);
		asyncLoad.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the list load only if onPause cancelled it and no items have arrived; a load
		// that already filled the list is not repeated.
		if (asyncLoad != null && asyncLoad.isCancelled() && itemListData.isEmpty()) {
			asyncLoad = new AsyncLoadUrl(this, 161, 0, 0, mainData.getId(), this);
			asyncLoad.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A list load in progress is dropped when the user leaves; onResume starts it again while
		// no items have come.
		if (asyncLoad != null)
			asyncLoad.cancel(true);
	}

	/**
	 * Closes directly instead of showing BaseActivity's exit dialog.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("积分：" + theApp.getBalance());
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
		tv1 = (TextView) findViewById(R.id.exchange_item_tv1);
		tv2 = (TextView) findViewById(R.id.exchange_item_tv2);
		inputEt = (EditText) findViewById(R.id.exchange_item_input);
		alipayTips = (TextView) findViewById(R.id.alipay_tips);
		exchange_item_btn = (Button) findViewById(R.id.exchange_item_btn);
		// The convert type picks the account: type 1 uses a numeric field prefilled with the
		// stored QQ number, type 2 shows the stored Alipay account as a hint, and type 3 prefills
		// the phone number. Any other type leaves the field as laid out.
		switch (mainData.getConvert_type()) {
		case 1:
			alipayTips.setVisibility(View.GONE);
			inputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputEt.setText(theApp.getUserInfo().getU_qq());
			break;
		case 2:
			inputEt.setHint(theApp.getUserInfo().getU_alipay());
			// Focus is turned off first; only the empty-account branch turns touch focus back on,
			// so the user can type only when no account is stored.
			inputEt.setFocusable(false);
			// An empty stored account keeps the field enabled and focusable and hides the tip; a
			// stored one disables editing and shows the tip.
			if (TextUtils.isEmpty(inputEt.getHint().toString())) {
				alipayTips.setVisibility(View.GONE);
				inputEt.setEnabled(true);
				inputEt.setFocusableInTouchMode(true);
			} else {
				alipayTips.setVisibility(View.VISIBLE);
				inputEt.setEnabled(false);
			}
			break;
		case 3:
			alipayTips.setVisibility(View.GONE);
			inputEt.setText(theApp.getUserInfo().getU_phone());
			break;

		default:
			break;
		}
		tv1.setText(mainData.getDes1());
		tv2.setText(mainData.getDes2());
		priceTv = (TextView) findViewById(R.id.exchange_item_balance);
		exchange_item_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputEt.getText().toString().trim();
				// 支付宝的账号显示在提示中，输入框为空时提交提示中的账号
				final String inputStr = text.length() > 0 || inputEt.getHint() == null ? text
						: inputEt.getHint().toString().trim();
				if (inputStr != null && inputStr.length() > 0) {
					// With no item selected, such as before the list has loaded, a click does
					// nothing.
					if (curItemData != null) {
						// A price equal to the balance is allowed: a price of 100 with a balance
						// of 100 goes on to confirmation.
						if (curItemData.getMoney() <= balance) {
							submit(inputStr);
						} else {
							MyUtils.showMsg(ExchangeActivity.this, "抱歉，您的余额不足！");
						}
					}
				} else {
					MyUtils.showMsg(ExchangeActivity.this, "请输入您要操作的账号！");
				}
			}
		});

		itemTv = (TextView) findViewById(R.id.exchange_item_type_tv);
		itemGv = (GridView) findViewById(R.id.exchange_item_gridView);
	}

	private void initItemViews() {
		// Grid positions follow this list's order after sorting by ConvertInfo's natural ordering.
		Collections.sort(itemListData);
		final ExchangeItemAdapter adapter = new ExchangeItemAdapter(this,
				itemListData);
		itemGv.setAdapter(adapter);
		itemGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item becomes the exchange target and sets the price text.
				curItemData = (ConvertInfo) parent.getItemAtPosition(position);

				priceTv.setText(curItemData.getMoney() + "积分");

				// The adapter records the chosen position, and the refresh redraws the grid so the
				// selection shows.
				adapter.updateItemView(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shows a confirmation dialog; the first button starts the exchange unless one is already
	 * running, and the second only closes it.
	 */
	private void submit(final String inputStr) {
		final SubmitExchangeDialog dialog = new SubmitExchangeDialog(this);
		dialog.setBtn01ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (!isSubmit) {
					exchange(inputStr);
				}
			}
		}).setBtn02ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * 兑换
	 * 
	 */
	private void exchange(final String inputStr) {

		// Not cancelable, so the progress view stays until mHandler closes it when the request
		// ends.
		dialog = new AlertDialog.Builder(ExchangeActivity.this).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(SubmitLoadingView.getView(this));

		new Thread() {
			@Override
			public void run() {
				isSubmit = true;
				// The URL is built from the selected item's id, the account text and the value 1.
				String url = MyUrlHelper.getExchangeHttpData(
						ExchangeActivity.this, curItemData.getId(), inputStr, 1);
				HttpEntity httpEntity = Tools.connectToURLRandom(
						ExchangeActivity.this, url);
				// A null entity means the connection gave nothing, so MSG_ERROR is sent.
				if (httpEntity == null) {
					Message msg = Message.obtain();
					msg.what = MSG_ERROR;
					mHandler.sendMessage(msg);
				} else {
					try {
						jsonString = EntityUtils.toString(httpEntity);
						// The state code is parsed before the emptiness check. Only a non-empty
						// body sends MSG_INIT_OK; an empty body, a ParseException or an
						// IOException falls through to MSG_ERROR.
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
		if (code == 100) {
			exchangeSuccess();
			exchange_item_btn.setClickable(true);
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

	@Override
	public void onLoadCompleted(Object object, int code, int type) {
		// A failed type-161 load leaves the views unchanged, and other types are ignored.
		if ((object == null || code != 100)
				&& type == 161) {
			// Load failed: the views stay as they are.
		} else if (type == 161) {
			String contentString = (String) object;
			try {
				if (!TextUtils.isEmpty(contentString)) {
					// Each array element becomes a ConvertInfo appended to the list. A
					// JSONException stops the loop, keeps the items already added and skips the
					// grid setup.
					JSONArray jsonArray = new JSONArray(contentString);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						itemListData.add(ConvertInfo.create(this, jObject));
					}
					Collections.sort(itemListData);
					// After sorting, the first item is preselected and priced. An empty array
					// hides the label and the grid, and an empty string changes nothing.
					if (itemListData != null && itemListData.size() > 0) {
						curItemData = itemListData.get(0);
						priceTv
								.setText(curItemData.getMoney() + "积分");
						itemTv.setVisibility(View.VISIBLE);
						itemGv.setVisibility(View.VISIBLE);
						initItemViews();
					} else {
						itemTv.setVisibility(View.GONE);
						itemGv.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
