/*
 * Shows a paged three-column table of either exchange records (view 173) or income detail records
 * (view 174), picked by the intent extra. onCreate stores the extra, initData sets the title bar
 * and column headers, and loadData attaches a fresh adapter and starts the first AsyncLoadUrl
 * request. Stopping a scroll at the bottom of the list requests the next page, and onLoadCompleted
 * parses the JSON array, appends its rows and advances page, or switches the shared LoadingView to
 * its empty or error state. The fields page, isSuccess, isLoadingData and asyncLoad are shared by
 * the first load, the scroll loads and the callback.
 */
package com.galvivex.wifiuser.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.UserTableAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.ExchangeHisInfo;
import com.galvivex.wifiuser.entity.IncomeDetailInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTableActivity extends TabActivity implements
		AsyncUrlCompleteListener {

	public static final String INTENT_VALUE_KEY = "user_table_value";
	/**
	 * Static, so every instance of this activity shares it; onCreate overwrites it from the
	 * intent, defaulting to 173.
	 */
	private static int curView = 173;

	private TextView tab2cTv1;
	private TextView tab2cTv2;

	private TextView tab3cTv1;
	private TextView tab3cTv2;
	private TextView tab3cTv3;

	private TextView topTitleTv;

	private Button topLBtn;
	private Button topRBtn;

	private View tab2cView;
	private View tab3cView;
	private ListView listView;
	private LoadingView loadingView;
	private UserTableAdapter adapter;
	private AsyncLoadUrl asyncLoad;
	/**
	 * Guards only loadData; scroll-triggered loads are gated by isSuccess instead.
	 */
	private boolean isLoadingData = false;

	private View footerView = null;
	/**
	 * Page number sent with each request; starts at 1 and grows only after a non-empty page
	 * arrives.
	 */
	private int page = 1;
	/**
	 * Rows requested per page; a page returning fewer, e.g. 12 of 20, is treated as the last one
	 * and its loading footer is removed.
	 */
	private int size = 20;
	/**
	 * Gate for scroll-triggered loads: cleared when a page request starts, set again after a
	 * non-empty page or a failed request, so only an empty page stops further paging.
	 */
	private boolean isSuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_table);

		// A value other than 173 or 174 makes initData do nothing, so setTableView never assigns
		// listView.
		curView = getIntent().getIntExtra(INTENT_VALUE_KEY, 173);
		page = 1;

		initData();
		initSwitcher();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request that is still running when the activity goes away.
		if (asyncLoad != null) {
			asyncLoad.cancel(true);
		}
	};

	private void initData() {
		switch (curView) {
		case 173:
			setTimesView();
			break;
		case 174:
			setInDetailView();
			break;
		default:
			break;
		}
	}

	private void setTimesView() {
		setTopViews("兑换次数", View.VISIBLE, View.INVISIBLE, "详细兑换次数", null);
		setTableView(3, "时间", "记录", "状态");
		loadData(173);
	}

	private void setInDetailView() {
		setTopViews("积分明细", View.VISIBLE, View.INVISIBLE, "收益详情记录", null);
		setTableView(3, "时间", "事件", "积分");
		loadData(174);
	}

	private void initSwitcher() {
		setTipsSwitcher(this, (TextSwitcher) findViewById(R.id.txtSwitcher),
				false);
	}

	private void setTopViews(String topStr, int viewL, int viewR, String tv1,
			String tv2) {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText(topStr);
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topRBtn = (Button) findViewById(R.id.top_bar_right_btn);
		topLBtn.setVisibility(viewL);
		topRBtn.setVisibility(viewR);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setTableView(int key, String tv1, String tv2, String tv3) {
		// key 2 shows the two-column table and key 3 the three-column one, hiding the other; both
		// callers pass 3.
		tab2cView = findViewById(R.id.user_table_2c);
		tab3cView = findViewById(R.id.user_table_3c);
		footerView = View.inflate(this, R.layout.view_footer_loading_bar, null);

		if (key == 2) {
			tab2cView.setVisibility(View.VISIBLE);
			tab3cView.setVisibility(View.GONE);
			tab2cTv1 = (TextView) tab2cView.findViewById(R.id.table_2c_title1);
			tab2cTv2 = (TextView) tab2cView.findViewById(R.id.table_2c_title2);
			tab2cTv1.setText(tv1);
			tab2cTv2.setText(tv2);
			listView = (ListView) tab2cView
					.findViewById(R.id.table_2c_listview);
		} else if (key == 3) {
			tab3cView.setVisibility(View.VISIBLE);
			tab2cView.setVisibility(View.GONE);
			tab3cTv1 = (TextView) tab3cView.findViewById(R.id.table_3c_title1);
			tab3cTv2 = (TextView) tab3cView.findViewById(R.id.table_3c_title2);
			tab3cTv3 = (TextView) tab3cView.findViewById(R.id.table_3c_title3);
			tab3cTv1.setText(tv1);
			tab3cTv2.setText(tv2);
			tab3cTv3.setText(tv3);
			listView = (ListView) tab3cView
					.findViewById(R.id.table_3c_listview);
		}
		// The footer is added here, before loadData calls setAdapter, and is not selectable.
		listView.addFooterView(footerView, null, false);
		loadingView = new LoadingView(this,
				findViewById(R.id.layout_loading)) {
			@Override
			public void onRefresh() {
				loadData(curView);
			}
		};

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set when the last position is visible and consumed by the next scroll-state change,
			// so one idle stop at the bottom triggers at most one request.
			boolean isEnd = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getCount includes the footer, so this holds once the footer itself (or the last
				// row, after the footer is removed) is on screen.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					isEnd = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isEnd) {
					isEnd = false;
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Clearing isSuccess blocks further scroll loads until onLoadCompleted
						// sets it again.
						if (isSuccess) {
							isSuccess = false;
							asyncLoad = new AsyncLoadUrl(UserTableActivity.this,
									curView, page, size, -1,UserTableActivity.this);
							asyncLoad.execute();
						}
						break;
					}
				}
			}
		});
	}

	private void loadData(int type) {
		listView.setEmptyView(loadingView.getBaseView());
		// A new adapter drops rows already shown; page is not reset, so a retry requests the
		// current page.
		adapter = new UserTableAdapter(this, type);
		listView.setAdapter(adapter);
		// A call while an earlier loadData request is pending only swaps the adapter and starts
		// nothing.
		if (!isLoadingData) {
			isLoadingData = true;
			loadingView.showLoading();
			if (asyncLoad != null) {
				asyncLoad.cancel(true);
			}
			asyncLoad = new AsyncLoadUrl(this, type, page, size, -1,this);
			asyncLoad.execute();
		}
	}

	@Override
	public void onLoadCompleted(Object object, int code, int type) {
		// Only a non-null result with code 100 is parsed; anything else shows the error view and
		// reopens both load gates.
		if (object != null && code == 100) {
			if (type == 173) {
				List<ExchangeHisInfo> exHislist = new ArrayList<ExchangeHisInfo>();
				try {
					String contentString = (String)object;
					if (!TextUtils.isEmpty(contentString)) {
						// A missing "convert_rec_list" key throws JSONException, which ends in the
						// error view below.
						JSONArray jsonArray = new JSONObject(contentString).getJSONArray("convert_rec_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							exHislist.add(ExchangeHisInfo.create(this, jObject));
						}
						if (exHislist != null && exHislist.size() > 0) {
							if (exHislist.size() < size) {
								listView.removeFooterView(footerView);
							}
							for (ExchangeHisInfo data : exHislist) {
								adapter.add(data);
							}
							adapter.notifyDataSetChanged();
							page++;
							isSuccess = true;
						} else {
							listView.removeFooterView(footerView);
							loadingView.showLoadNull();
						}
					} else {
						listView.removeFooterView(footerView);
						loadingView.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadingView.showLoadError();
					isSuccess = true;
				}
			} else if (type == 174) {
				List<IncomeDetailInfo> infos = new ArrayList<IncomeDetailInfo>();
				try {
					String contentString = (String)object;
					if (!TextUtils.isEmpty(contentString)) {
						JSONArray jsonArray = new JSONObject(contentString).getJSONArray("user_income_list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							infos.add(IncomeDetailInfo.create(this, jObject));
						}
						if (infos != null && infos.size() > 0) {
							if (infos.size() < size) {
								listView.removeFooterView(footerView);
							}
							for (IncomeDetailInfo data : infos) {
								adapter.add(data);
							}
							adapter.notifyDataSetChanged();
							page++;
							isSuccess = true;
						} else {
							listView.removeFooterView(footerView);
							loadingView.showLoadNull();
						}
					} else {
						listView.removeFooterView(footerView);
						loadingView.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadingView.showLoadError();
					isSuccess = true;
				}
			}
			isLoadingData = false;
		} else {
			loadingView.showLoadError();
			isSuccess = true;
			isLoadingData = false;
		}
	}

}
