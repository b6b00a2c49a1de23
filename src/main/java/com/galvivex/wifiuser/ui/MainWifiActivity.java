/*
 * Shows nearby Wi-Fi networks in a list where each row's state decides what a tap does, keeps a
 * checkbox in step with the Wi-Fi radio, and on creation raises reward, income and recharge
 * notices from app values and saved values. The receiver and the background scan threads reach the
 * views only through RefreshHandler messages. onDestroy clears pending messages and unregisters
 * the receiver registered in onCreate. The wifiWasOff flag is shared between initView and the
 * receiver, and it decides whether an enabled broadcast ticks the box again.
 */
package com.galvivex.wifiuser.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.WifiNetAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.dialog.CheckNetDialog;
import com.galvivex.wifiuser.dialog.InitInfoDialog;
import com.galvivex.wifiuser.dialog.ShowDialog;
import com.galvivex.wifiuser.entity.WifiNetInfo;
import com.galvivex.wifiuser.util.CheckNetUtils;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.WifiNetLocalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Wi-Fi list screen. List refresh is a loop: REFRESHSTART does one full rescan, each REFRESHSTOP
 * queues a REFRESHLIST 2000 ms later, and each REFRESHLIST rescans off the UI thread, which posts
 * another REFRESHSTOP, so the list keeps reloading while the activity lives and Wi-Fi is on.
 */
public class MainWifiActivity extends BaseActivity {

	/**
	 * Codes the receiver posts to RefreshHandler: DISABLING shows the empty layout and unticks the
	 * box, and OPENING ticks it.
	 */
	public static final int DISABLE = 100001;
	public static final int DISABLING = 100002;
	public static final int OPENING = 100003;

	/**
	 * Steps of the refresh loop. They are distinct from the Wi-Fi state codes, so both kinds of
	 * message share one handler switch.
	 */
	private static final int REFRESHSTART = 101;
	private static final int REFRESHSTOP = 102;
	private static final int REFRESHLIST = 103;

	private Context context;
	private WifiNetLocalUtil localUtil;
	private ListView listview;
	private ArrayList<WifiNetInfo> mList;
	private WifiNetAdapter adapter;
	private RefreshHandler mRefreshHandler;

	private LinearLayout line_list;
	private LinearLayout line_empty;
	private CheckBox checkBox;
	private TextView close_tv;

	private Dialog showDialog;

	/**
	 * Set whenever Wi-Fi is seen off, at start or through a disabling or disabled broadcast.
	 * Nothing here sets it back to false, so after one off period every later enabled broadcast
	 * posts OPENING.
	 */
	private boolean wifiWasOff = false;

	WifiConnectChangedReceiver receiver = new WifiConnectChangedReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi);

		context = this;
		// Broadcasts are delivered on the main thread after onCreate returns, so the
		// mRefreshHandler created in initView exists before onReceive uses it.
		initReceiver();
		initView();
		initListener();
		checkUser();
	}

	public void initView() {
		localUtil = new WifiNetLocalUtil(context);
		listview = (ListView) findViewById(R.id.listview);
		line_list = (LinearLayout) findViewById(R.id.line_list);
		line_empty = (LinearLayout) findViewById(R.id.line_empty);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		close_tv = (TextView) findViewById(R.id.close_tv);
		// If Wi-Fi is off, show the empty layout, untick the box and set wifiWasOff so the later enabled
		// broadcast checks the box again.
		if (!localUtil.isWifiSwitch()) {
			line_empty.setVisibility(View.VISIBLE);
			line_list.setVisibility(View.GONE);
			checkBox.setChecked(false);
			wifiWasOff = true;
		}

		mList = new ArrayList<WifiNetInfo>();
		adapter = new WifiNetAdapter(context, mList);
		mRefreshHandler = new RefreshHandler();
		listview.setAdapter(adapter);
		// Runs even with Wi-Fi off: the first pass then keeps the empty layout, and the loop stops
		// at its first REFRESHLIST.
		mRefreshHandler.sendEmptyMessage(REFRESHSTART);
	}

	// 首次登陆赠送1000积分
	private void checkUser() {
		// Only for a user record marked 1. The balance is written back with its own value,
		// refreshScoreByBroadcast is called, and a notification that opens MainActivity is posted.
		if (theApp.getUserInfo().getIs_new_user() == 1) {
			theApp.setBalance(theApp.getBalance());
			MyUtils.refreshScoreByBroadcast(this);
			Intent intent = new Intent(MainWifiActivity.this, MainActivity.class);
			MyUtils.notify(this, null, "恭喜您，首次登陆获得奖励1000积分！", intent);
		}

		// 成功截留
		if (MySpData.getTotalIncomeAtOut(this) != 0 || MySpData.getInviteNumsAtOut(this) != -1) {
			// Skipped only when saved income is 0 and saved invites is -1. Example: income 500
			// against 300 saved gives getChangeNum(200), and invites 7 against 5 saved gives 2;
			// either positive value shows the dialog.
			int outTotalIncome = MyUtils.getChangeNum(theApp.getTotal_income() - MySpData.getTotalIncomeAtOut(this));
			int outInviteNums = theApp.getInvite_nums() - MySpData.getInviteNumsAtOut(this);
			if (outTotalIncome > 0 || outInviteNums > 0) {
				setInitShowInfo(outTotalIncome, outInviteNums);
			}
		}

		// 网络切换提示
		setNetTypeDialog();

		// 充值
		int scrReal = MySpData.getRealMoneyAtOut(this);
		// Example: real money 30 against 20 saved gives 10 > 0, so a notification whose intent
		// carries type 1 opens MainActivity.
		int real = theApp.getReal_money() - scrReal;
		if (real > 0) {
			Intent intent = new Intent(MainWifiActivity.this, MainActivity.class);
			intent.putExtra("type", 1);
			MyUtils.notify(this, "您的兑换申请已充值成功", "  点击查看详情", intent);
		}
	}

	private void setNetTypeDialog() {
		// Prompts only when the hint setting is on, getNetType returns something other than -1,
		// and the current network is not Wi-Fi.
		if (MySpData.getIsHintNetType(this) && CheckNetUtils.getInstance().getNetType(this) != -1 && !MyUtils.getIsWifi(this)) {
			final CheckNetDialog dialog = new CheckNetDialog(MainWifiActivity.this);

			dialog.setBtn01ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
			}).setBtn02ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			}).show();
		}
	}

	public void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The receiver acts only on WIFI_STATE_CHANGED. The other two actions reach onReceive and
		// fall through.
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, intentFilter);
	}

	private void setInitShowInfo(int outMoney, int outNums) {
		// Three buttons: close, open UserTableActivity with value 174, or switch MainActivity to
		// the EXCHANGE_ACTIVITY tab; each one also closes the dialog.
		final InitInfoDialog dialog = new InitInfoDialog(MainWifiActivity.this, outMoney, outNums);

		dialog.setBtn01ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		}).setBtn02ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserTableActivity.class);

				intent.putExtra("user_table_value", 174);
				startActivity(intent);
				dialog.cancel();
			}
		}).setBtn03ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setCurrentTabByTag("EXCHANGE_ACTIVITY");
				dialog.cancel();
			}
		}).show();
	}

	public void initListener() {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// checkBox.setChecked in the handler also fires this listener when the state
				// changes. So OPENING calls openWifi and queues REFRESHSTART after 1000 ms, and
				// DISABLING calls closeWifi.
				if (isChecked) {
					localUtil.openWifi();
					close_tv.setText("WLAN开启中,请稍后...");
					mRefreshHandler.sendEmptyMessageDelayed(REFRESHSTART, 1000);
				} else {
					localUtil.closeWifi();
					line_empty.setVisibility(View.VISIBLE);
					line_list.setVisibility(View.GONE);
					close_tv.setText("WLAN已关闭,请开启");
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are read back through the adapter by position, so they reflect the last
				// list set by REFRESHSTOP. Any state not handled below does nothing.
				WifiNetInfo info = (WifiNetInfo) adapter.getItem(position);
				if (info.getState() == 1) {// 检查 如果没有通过
					if (info.getSdetial().equals(WifiNetLocalUtil.OPEN)) {// 检查完毕
																			// 没有加密
						localUtil.connPubWifi(info.getName());
					} else {
						showDialog = ShowDialog.createPassDialog(context, info, mRefreshHandler);
						if (!(showDialog.isShowing())) {
							showDialog.show();
						}
					}
				} else if (info.getState() == 0 || info.getState() == 3) {// 正在检查
					showDialog = ShowDialog.createLoadingDialog(context, info);
					if (!(showDialog.isShowing())) {
						showDialog.show();
					}
				} else if (info.getState() == 4) {// 密码错误
					showDialog = ShowDialog.createPassDialog(context, info, mRefreshHandler);
					if (!(showDialog.isShowing())) {
						showDialog.show();
					}
				} else if (info.getState() == 2) {// 检查完成可用
					Intent intent = new Intent(context, NearActivity.class);
					intent.putExtra("type", info.getName());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sorts by ascending state, so state 0 rows come before state 2 rows. Collections.sort is
	 * stable, so rows with equal state keep their scan order.
	 */
	private void sortArrayList(ArrayList<WifiNetInfo> list) {
		Collections.sort(list, new Comparator<WifiNetInfo>() {
			@Override
			public int compare(WifiNetInfo a1, WifiNetInfo a2) {
				return a1.state - a2.state;
			}
		});
	}

	public void refreshLister() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is always REFRESHSTOP; obj stays null unless the scan and the sort
				// both succeeded.
				Message message = new Message();
				message.what = REFRESHSTOP;
				try {
					if (localUtil.isWifiSwitch()) {
						// Fills and sorts a fresh list and hands it to the UI thread in msg.obj, so
						// the adapter's list is not changed off the main thread.
						ArrayList<WifiNetInfo> list = localUtil.WifiNetWorker();
						sortArrayList(list);
						message.obj = list;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when the scan failed or Wi-Fi is off (no list: the shown rows stay), so
				// REFRESHSTOP is still posted and the refresh loop keeps going.
				mRefreshHandler.sendMessageDelayed(message, 50);
			}
		}).start();
	}

	public void refreshTimeLister() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (localUtil.isWifiSwitch()) {
						// Unlike refreshLister, this waits 500 ms before posting. Together with
						// the 2000 ms delay in REFRESHSTOP, that makes each reload about 2.5 s
						// plus the scan time.
						ArrayList<WifiNetInfo> list = new ArrayList<WifiNetInfo>();
						list.clear();
						list.addAll(localUtil.WifiNetWorker());
						// An empty or failed scan posts REFRESHSTOP with no list, so the shown rows
						// stay and the refresh loop keeps going while Wi-Fi is on; with Wi-Fi off
						// the loop ends until REFRESHSTART is sent again, when the box is checked.
						if (!(list == null || list.isEmpty())) {
							Collections.sort(list, new Comparator<WifiNetInfo>() {
								@Override
								public int compare(WifiNetInfo a1, WifiNetInfo a2) {
									return a1.state - a2.state;
								}
							});
							Message message = new Message();
							message.what = REFRESHSTOP;
							message.obj = list;
							mRefreshHandler.sendMessageDelayed(message, 500);
						} else {
							mRefreshHandler.sendEmptyMessageDelayed(REFRESHSTOP, 500);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mRefreshHandler.sendEmptyMessageDelayed(REFRESHSTOP, 500);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the queued loop and Wi-Fi messages so no step runs on this handler after
		// destruction.
		mRefreshHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
	}

	/**
	 * Created in initView on the main thread with the default constructor, so it binds to the main
	 * looper and every view update runs there.
	 */
	class RefreshHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHSTART:
				refreshLister();
				break;
			case REFRESHSTOP:
				// The layouts switch only while Wi-Fi is on, so a result arriving after Wi-Fi went
				// off leaves the empty layout in place.
				if (localUtil.isWifiSwitch()) {
					line_empty.setVisibility(View.GONE);
					line_list.setVisibility(View.VISIBLE);
				}
				// A null obj means the scan failed or Wi-Fi is off, so the shown rows stay;
				// otherwise the new list replaces the adapter data.
				ArrayList<WifiNetInfo> list = (ArrayList<WifiNetInfo>) msg.obj;
				if (list == null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.setData(list);
				}
				// Each REFRESHSTOP schedules the next pass, which is what keeps the loop running.
				mRefreshHandler.sendEmptyMessageDelayed(REFRESHLIST, 2000);
				break;
			case REFRESHLIST:
				if (localUtil.isWifiSwitch()) {
					line_empty.setVisibility(View.GONE);
					line_list.setVisibility(View.VISIBLE);
				}
				refreshTimeLister();
				break;
			// Starts an AsyncLoadUrl request with code 504 and no completion listener.
			case 10000:
				new AsyncLoadUrl(MainWifiActivity.this, 504, 0, 0, -1, null).execute();
				break;
			case DISABLING:
				line_empty.setVisibility(View.VISIBLE);
				line_list.setVisibility(View.GONE);
				checkBox.setChecked(false);
				break;
			case OPENING:
				checkBox.setChecked(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public class WifiConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing extra reads as 0, which is WIFI_STATE_DISABLING, so it is handled as
			// disabling.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifistate) {
				case WifiManager.WIFI_STATE_DISABLING:
					wifiWasOff = true;
					mRefreshHandler.sendEmptyMessage(DISABLING);
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					wifiWasOff = true;
					mRefreshHandler.sendEmptyMessage(DISABLE);
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					// OPENING is sent only after an off state has been seen. The sticky enabled
					// broadcast delivered at registration, when Wi-Fi was already on, therefore
					// does not tick the box.
					if (wifiWasOff) {
						mRefreshHandler.sendEmptyMessage(OPENING);
					}
					break;
				}
			}
		}
	}

}
