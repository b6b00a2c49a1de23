/*
 * Shows three tabbed tables of invited users in a ViewPager, and the three pages share one layout.
 * Each tab has its own ListView, adapter, LoadingView, footer, page counter, flags and
 * AsyncLoadUrl, and the tab is picked by a request type: 175, 176 or 178. loadData(type) clears a
 * tab and requests it again. Scrolling a list to its end and letting it settle requests the next
 * page. onLoadCompleted routes each response by type, reads invite_size and invite_list, appends
 * the rows and advances that tab's page. Selecting a tab loads it if its adapter is empty, and
 * onDestroy cancels the tasks that are still held.
 */
package com.galvivex.wifiuser.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.MyViewPagerAdapter;
import com.galvivex.wifiuser.adapter.UserTableAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.ExpandInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandActivity extends TabActivity implements
		View.OnClickListener, AsyncUrlCompleteListener {

	/**
	 * Static, so it is shared by all instances; it is set each time a page is selected through
	 * autoOpenPagerById.
	 */
	public static int curShowPager = 0;

	private Button topLBtn, topRBtn;
	private TextView topTitleTv, spreadCountTv;

	private TextView tab0, tab1Tv, tab2Tv;
	private TextView tabLine0, tabLine1, tabLine2;

	private ViewPager viewPager;
	private List<View> pagerViews = new ArrayList<View>();
	
	/**
	 * Set from invite_size in onLoadCompleted and shown in spreadCountTv when the tab is selected;
	 * it stays 0 until that tab has parsed a response.
	 */
	private int count0 = 0;
	private int count1 = 0;
	private int count2 = 0;
	
	protected View spreadView0, spreadView1, spreadView2;
	
	private TextView tabTv1_0;
	private TextView tabTv2_0;
	private TextView tabTv3_0;
	private ListView lv_0;
	private UserTableAdapter adapter_0;
	private AsyncLoadUrl async_0;
	/**
	 * isLoading guards full reloads through loadData; isSuccess guards scroll-triggered next-page
	 * requests and is set again by a non-empty page or a failed load, not by an empty page.
	 */
	private boolean isLoading_0 = false;
	private LoadingView loading_0;
	private View footerView_0 = null;
	/**
	 * Starts at 1 and only grows: each non-empty page adds 1, and nothing here resets it, so
	 * loadData and the scroll listener both request the current value.
	 */
	private int page_0 = 1;
	/**
	 * Matches the size check in onLoadCompleted, where a page with fewer than 20 rows counts as
	 * the last. With 20 rows the footer stays and page_0 becomes 2; with 13 rows the footer is
	 * removed.
	 */
	private int size_0 = 20;
	private boolean isSuccess_0 = true;
	
	private TextView tabTv1_1;
	private TextView tabTv2_1;
	private TextView tabTv3_1;
	private ListView lv_1;
	private UserTableAdapter adapter_1;
	private AsyncLoadUrl async_1;
	private boolean isLoading_1 = false;
	private LoadingView loading_1;
	private View footerView_1 = null;
	private int page_1 = 1;
	private int size_1 = 20;
	private boolean isSuccess_1 = true;
	
	private TextView tabTv1_2;
	private TextView tabTv2_2;
	private TextView tabTv3_2;
	private ListView lv_2;
	private UserTableAdapter adapter_2;
	private AsyncLoadUrl async_2;
	private boolean isLoading_2 = false;
	private LoadingView loading_2;
	private View footerView_2 = null;
	private int page_2 = 1;
	private int size_2 = 20;
	private boolean isSuccess_2 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_expand); 

		initTabBarViews();
		initPagerViews();
		initSpreadView_0_Data();
		initSpreadView_1_Data();
		initSpreadView_2_Data();
		// Only tab 0 is loaded up front. Tabs 1 and 2 load when first selected, because
		// autoOpenPagerById reloads any tab whose adapter is empty.
		loadData(175);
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each field holds only the latest task for its tab, so earlier tasks that loadData
		// replaced are not touched here.
		if (async_0 != null) {
			async_0.cancel(true);
		}
		if (async_1 != null) {
			async_1.cancel(true);
		}
		if (async_2 != null) {
			async_2.cancel(true);
		}
	}
	
	private void initTabBarViews() {
		spreadCountTv = (TextView) findViewById(R.id.spread_conut);
		
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("推广人数");
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topRBtn = (Button) findViewById(R.id.top_bar_right_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topRBtn.setVisibility(View.GONE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tab0 = (TextView) findViewById(R.id.spread_tab_0);
		tabLine0 = (TextView) findViewById(R.id.spread_tab_line_0);

		tab1Tv = (TextView) findViewById(R.id.spread_tab_1);
		tabLine1 = (TextView) findViewById(R.id.spread_tab_line_1);

		tab2Tv = (TextView) findViewById(R.id.spread_tab_2);
		tabLine2 = (TextView) findViewById(R.id.spread_tab_line_2);

		// Changing the page fires onPageSelected, which calls autoOpenPagerById to restyle the
		// tabs and load an empty tab.
		tab0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tab1Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		tab2Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		// Styles tab 0 as selected by hand, since ViewPager does not call onPageSelected for the
		// page it starts on.
		setTabBar(true, false, false);
	}

	@SuppressLint("InflateParams")
	private void initPagerViews() {

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 页面0：徒弟
		spreadView0 = getLayoutInflater().inflate(
				R.layout.layout_expand_table, null);
		// 页面1：徒孙
		spreadView1 = getLayoutInflater().inflate(
				R.layout.layout_expand_table, null);
		// 页面2：曾孙
		spreadView2 = getLayoutInflater().inflate(
				R.layout.layout_expand_table, null);

		pagerViews.add(spreadView0);
		pagerViews.add(spreadView1);
		pagerViews.add(spreadView2);

		// The order of pagerViews fixes page index 0, 1, 2 to spreadView0, spreadView1,
		// spreadView2, and the switch in autoOpenPagerById depends on that order.
		viewPager.setAdapter(new MyViewPagerAdapter(pagerViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				autoOpenPagerById(index);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 提示信息
		TextSwitcher txtSwitcher = (TextSwitcher) findViewById(R.id.txtSwitcher);
		setTipsSwitcher(this, txtSwitcher, false);
	}
	
	/**
	 * Each caller passes exactly one true flag, so one tab is highlighted in blue with its
	 * underline shown, and the other two are black with the underline hidden.
	 */
	private void setTabBar(boolean flag0, boolean flag1, boolean flag2) {

		setTabTvColor(tab0, flag0);
		setTabLine(tabLine0, flag0);

		setTabTvColor(tab1Tv, flag1);
		setTabLine(tabLine1, flag1);

		setTabTvColor(tab2Tv, flag2);
		setTabLine(tabLine2, flag2);
	}

	private void setTabTvColor(TextView tv, boolean flag) {
		if (flag) {
			tv.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			tv.setTextColor(getResources().getColor(R.color.black));
		}
	}

	private void setTabLine(TextView tv, boolean flag) {
		if (flag) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}
		
	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 根据当前视图进行操作
	 * 
	 * @param i
	 */
	public void autoOpenPagerById(int i) {
		curShowPager = i;
		viewPager.setCurrentItem(i);
		// Each case reloads its tab only when the adapter has no rows. The isLoading guard in
		// loadData keeps a tab that is still loading from being requested twice.
		switch (i) {
		case 0:
			setTabBar(true, false, false);
			// 如果列表为空，刷新当前
			if(adapter_0 != null){
				if(adapter_0.getCount() <= 0){
					loadData(175);
				}
			}
			// Shows the count from this tab's last parsed response, or 0 if it has none yet.
			spreadCountTv.setText("徒弟:"+count0+"人");
			break;
		case 1:
			setTabBar(false, true, false);

			// 如果列表为空，刷新当前 
			if(adapter_1 != null){
				if(adapter_1.getCount() <= 0){
					loadData(176);
				}
			}
			spreadCountTv.setText("徒孙:"+count1+"人");
			break;
		case 2:
			setTabBar(false, false, true);
			// 如果列表为空，刷新当前 
			if(adapter_2 != null){
				if(adapter_2.getCount() <= 0){
					loadData(178);
				}
			}
			spreadCountTv.setText("曾孙:"+count2+"人");
			break;
		default:
			break;
		}
	}
	

	/*------------------------------------页面0 徒弟-----------------------------------*/

	@SuppressLint("InflateParams")
	private void initSpreadView_0_Data() {
		tabTv1_0 = (TextView) spreadView0.findViewById(R.id.table_3c_title1);
		tabTv2_0 = (TextView) spreadView0.findViewById(R.id.table_3c_title2);
		tabTv3_0 = (TextView) spreadView0.findViewById(R.id.table_3c_title3);
		tabTv1_0.setText("徒弟ID");
		tabTv2_0.setText("邀请时间");
		tabTv3_0.setText("总收益");

		lv_0 = (ListView) spreadView0.findViewById(R.id.table_3c_listview);
		//loadingView
		loading_0 = new LoadingView(this, spreadView0.findViewById(R.id.layout_loading)) {	
			@Override
			public void onRefresh() {
				loadData(175);
			}
		};
		footerView_0 = View.inflate(this,R.layout.view_footer_loading_bar, null);
		// The LoadingView's base view is the empty view, so the ListView shows the loading, null
		// or error state only while the adapter has no rows.
		lv_0.setEmptyView(loading_0.getBaseView());
		// The footer is added before setAdapter and is not selectable; it stays at the end of the
		// list until a short or empty page removes it.
		lv_0.addFooterView(footerView_0, null, false);
		adapter_0 = new UserTableAdapter(this, 175);
		lv_0.setAdapter(adapter_0);
		// 事件
		lv_0.setOnScrollListener(new AbsListView.OnScrollListener() {
			// onScroll sets isEnd when the last visible position equals getCount() - 1, which
			// counts the footer, so it is true once the footer, or the last row after the footer
			// is gone, comes into view.
			boolean isEnd = false;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					isEnd = true;
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next scroll-state change always clears isEnd, but only an idle state loads.
				// A fling that reaches the end and stops loads; touching again before it stops
				// drops that chance until the end is reached again.
				if(isEnd){
					isEnd = false;
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// isSuccess_0 is cleared before the request, so further idle events at the
						// end send nothing until onLoadCompleted sets it again.
						if(isSuccess_0){
							isSuccess_0 = false;
							// After the first page has loaded, page_0 is 2, so this requests the
							// next page with the same size of 20.
							async_0 = new AsyncLoadUrl(ExpandActivity.this,175,page_0,size_0,-1,ExpandActivity.this);
							async_0.execute();
						}
						break;
					}
				}
			}
		});

	}
	/*------------------------------------页面1 徒孙-----------------------------------*/
	@SuppressLint("InflateParams")
	private void initSpreadView_1_Data() {
		tabTv1_1 = (TextView) spreadView1.findViewById(R.id.table_3c_title1);
		tabTv2_1 = (TextView) spreadView1.findViewById(R.id.table_3c_title2);
		tabTv3_1 = (TextView) spreadView1.findViewById(R.id.table_3c_title3);
		tabTv1_1.setText("徒孙ID");
		tabTv2_1.setText("邀请人ID");
		tabTv3_1.setText("总收益");

		lv_1 = (ListView) spreadView1.findViewById(R.id.table_3c_listview);
		//loadingView
		loading_1 = new LoadingView(this, spreadView1.findViewById(R.id.layout_loading)) {	
			@Override
			public void onRefresh() {
				loadData(176);
			}
		};
		footerView_1 = View.inflate(this,R.layout.view_footer_loading_bar, null);
		lv_1.setEmptyView(loading_1.getBaseView());
		lv_1.addFooterView(footerView_1, null, false);
		adapter_1 = new UserTableAdapter(this, 176);
		lv_1.setAdapter(adapter_1);
		// 事件
		lv_1.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isEnd = false;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					isEnd = true;
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(isEnd){
					isEnd = false;
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if(isSuccess_1){
							isSuccess_1 = false;
							async_1 = new AsyncLoadUrl(ExpandActivity.this,176,page_1,size_1,-1,ExpandActivity.this);
							async_1.execute();
						}
						break;
					}
				}
			}
		});
	
	}

	/*------------------------------------页面2 曾孙-----------------------------------*/
	@SuppressLint("InflateParams")
	private void initSpreadView_2_Data() {
		tabTv1_2 = (TextView) spreadView2.findViewById(R.id.table_3c_title1);
		tabTv2_2 = (TextView) spreadView2.findViewById(R.id.table_3c_title2);
		tabTv3_2 = (TextView) spreadView2.findViewById(R.id.table_3c_title3);
		tabTv1_2.setText("曾孙ID");
		tabTv2_2.setText("邀请人ID");
		tabTv3_2.setText("总收益");

		lv_2 = (ListView) spreadView2.findViewById(R.id.table_3c_listview);
		//loadingView
		loading_2 = new LoadingView(this, spreadView2.findViewById(R.id.layout_loading)) {	
			@Override
			public void onRefresh() {
				loadData(178);
			}
		};
		footerView_2 = View.inflate(this,R.layout.view_footer_loading_bar, null);
		lv_2.setEmptyView(loading_2.getBaseView());
		lv_2.addFooterView(footerView_2, null, false);
		adapter_2 = new UserTableAdapter(this, 178);
		lv_2.setAdapter(adapter_2);
		// 事件
		lv_2.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isEnd = false;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					isEnd = true;
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(isEnd){
					isEnd = false;
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if(isSuccess_2){
							isSuccess_2 = false;
							async_2 = new AsyncLoadUrl(ExpandActivity.this,178,page_2,size_2,-1,ExpandActivity.this);
							async_2.execute();
						}
						break;
					}
				}
			}
		});

	}

	/**
	 * Types other than 175, 176 and 178 do nothing. Each branch shows the loading state, empties
	 * its adapter, cancels the tab's previous task and starts a new one.
	 */
	private void loadData(int type){
		// 徒弟
		if(type == 175){
			// A reload is ignored while the previous one for this tab has not reached
			// onLoadCompleted, which clears the flag.
			if(!isLoading_0){
				isLoading_0 = true;
				loading_0.showLoading();
				if(adapter_0 != null && adapter_0.getCount() > 0){
					adapter_0.clear();
				}
				if(async_0 != null){
					async_0.cancel(true);
				}
				async_0 = new AsyncLoadUrl(this,175,page_0,size_0,-1,this);
				async_0.execute();
			}
		}else if(type == 176){
			// 徒孙
			if(!isLoading_1){
				isLoading_1 = true;
				loading_1.showLoading();
				if(adapter_1 != null && adapter_1.getCount() > 0){
					adapter_1.clear();
				}
				if(async_1 != null){
					async_1.cancel(true);
				}
				async_1 = new AsyncLoadUrl(this,176,page_1,size_1,-1,this);
				async_1.execute();
			}
		}else if(type == 178){
			// 曾孙
			if(!isLoading_2){
				isLoading_2 = true;
				loading_2.showLoading();
				if(adapter_2 != null && adapter_2.getCount() > 0){
					adapter_2.clear();
				}
				if(async_2 != null){
					async_2.cancel(true);
				}
				async_2 = new AsyncLoadUrl(this,178,page_2,size_2,-1,this);
				async_2.execute();
			}
		}
	}
	@Override
	public void onLoadCompleted(Object object, int code, int type) {
		// code 100 means success; the type value routes the result to one of the three tabs.
		if(object!=null && code == 100){
			if(type == 175){
				List<ExpandInfo> list = new ArrayList<ExpandInfo>();
				String contentString;
				try {
					contentString = (String) object;
					if(!TextUtils.isEmpty(contentString)){
						JSONObject jsonObject = new JSONObject(contentString);
						// getInt and getJSONArray throw JSONException when their key is missing,
						// and that sends the response to the error state in the catch block.
						count0 = jsonObject.getInt("invite_size");
						// The count is updated from every parsed response, even when the page
						// brings no rows.
						spreadCountTv.setText("徒弟:"+count0+"人");
						JSONArray jsonArray = jsonObject.getJSONArray("invite_list");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jObject = jsonArray.getJSONObject(i);
							list.add(ExpandInfo.create(this,jObject));
						}
						//若列表不为空
						if(list!=null && list.size() >0){
							//删除加载进度条
							if(list.size() < 20) lv_0.removeFooterView(footerView_0);
							for(ExpandInfo data : list){
								adapter_0.add(data);
							}
							adapter_0.notifyDataSetChanged();
							// The page advances only after a non-empty page, so an empty or failed
							// response asks for the same page next time.
							page_0++;
							isSuccess_0 = true;
						}else{//列表为空
							// An empty page leaves isSuccess_0 false, so scrolling sends no
							// further page requests for this tab. Once the footer is removed,
							// nothing here adds it back.
							lv_0.removeFooterView(footerView_0);
							loading_0.showLoadNull();
						}
					}else{//列表为空
						lv_0.removeFooterView(footerView_0);
						loading_0.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// isSuccess_0 is set again, so scrolling to the end retries after a parse
					// failure.
					loading_0.showLoadError();
					isSuccess_0 = true;
				}
				// Reached after every parsed outcome for this tab, success, empty or parse error,
				// so a later loadData is not blocked.
				isLoading_0 = false;
			}else if(type == 176){
				// Repeats the 175 steps for tab 1's fields and count.
				List<ExpandInfo> list = new ArrayList<ExpandInfo>();
				String contentString;
				try {
					contentString = (String) object;
					if(!TextUtils.isEmpty(contentString)){
						JSONObject jsonObject = new JSONObject(contentString);
						count1 = jsonObject.getInt("invite_size");
						spreadCountTv.setText("徒孙:"+count1+"人");
						JSONArray jsonArray = jsonObject.getJSONArray("invite_list");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jObject = jsonArray.getJSONObject(i);
							list.add(ExpandInfo.create(this,jObject));
						}
						//若列表不为空
						if(list!=null && list.size() >0){
							//删除加载进度条
							if(list.size() < 20) lv_1.removeFooterView(footerView_1);
							for(ExpandInfo data : list){
								adapter_1.add(data);
							}
							adapter_1.notifyDataSetChanged();
							page_1++;
							isSuccess_1 = true;
						}else{//列表为空
							lv_1.removeFooterView(footerView_1);
							loading_1.showLoadNull();
						}
					}else{//列表为空
						lv_1.removeFooterView(footerView_1);
						loading_1.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading_1.showLoadError();
					isSuccess_1 = true;
				}
				isLoading_1 = false;
			}else if(type == 178){
				// Repeats the 175 steps for tab 2's fields and count.
				List<ExpandInfo> list = new ArrayList<ExpandInfo>();
				String contentString;
				try {
					contentString = (String) object;
					if(!TextUtils.isEmpty(contentString)){
						JSONObject jsonObject = new JSONObject(contentString);
						count2 = jsonObject.getInt("invite_size");
						spreadCountTv.setText("曾孙:"+count2+"人");
						JSONArray jsonArray = jsonObject.getJSONArray("invite_list");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jObject = jsonArray.getJSONObject(i);
							list.add(ExpandInfo.create(this,jObject));
						}
						//若列表不为空
						if(list!=null && list.size() >0){
							//删除加载进度条
							if(list.size() < 20) lv_2.removeFooterView(footerView_2);
							for(ExpandInfo data : list){
								adapter_2.add(data);
							}
							adapter_2.notifyDataSetChanged();
							page_2++;
							isSuccess_2 = true;
						}else{//列表为空
							lv_2.removeFooterView(footerView_2);
							loading_2.showLoadNull();
						}
					}else{//列表为空
						lv_2.removeFooterView(footerView_2);
						loading_2.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading_2.showLoadError();
					isSuccess_2 = true;
				}
				isLoading_2 = false;
			}
		}else{
			// On failure isSuccess is set again, so scrolling to the end retries a failed next page.
			if(type == 175){
				loading_0.showLoadError();
				isLoading_0 = false;
				isSuccess_0 = true;
			}else if(type == 176){
				loading_1.showLoadError();
				isLoading_1 = false;
				isSuccess_1 = true;
			}else if(type == 178){
				loading_2.showLoadError();
				isLoading_2 = false;
				isSuccess_2 = true;
			}
		}
	}
}
