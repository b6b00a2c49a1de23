/*
 * Shows two ranking tables in a two-page ViewPager with matching tab headers: page 0 is the income
 * table (type 171) and page 1 is the invite-count table (type 172). Both pages are the same
 * inflated layout. Each has a three-column header and a ListView backed by a UserTableAdapter,
 * with a LoadingView as the empty view. loadData starts an AsyncLoadUrl for one type, and a
 * per-type flag allows only one request at a time. onLoadCompleted parses the returned JSON array
 * into TopInfo rows or switches the LoadingView to its empty or error state. Tab clicks and swipes
 * both end in autoOpenPagerById, which restyles the tabs and loads a page whose adapter is still
 * empty.
 */
package com.galvivex.wifiuser.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.MyViewPagerAdapter;
import com.galvivex.wifiuser.adapter.UserTableAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.TopInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**排行榜Activity*/
public class MainPaihangActivity extends BaseActivity implements AsyncUrlCompleteListener{
	/**
	 * Static reference to the most recently created instance, set in onCreate and cleared in
	 * onDestroy.
	 */
	public static MainPaihangActivity mActivity;
	/**
	 * Tab clicks only change the pager item. The styling and loading follow through onPageSelected
	 * calling autoOpenPagerById.
	 */
	private TextView tab0,tab1;
	private TextView tabLine0,tabLine1;
	private ViewPager viewPager;
	private View pageView0,pageView1;
	/**
	 * List order is page order: index 0 is income and index 1 is expand, which autoOpenPagerById
	 * relies on.
	 */
	private List<View> pagerViews = new ArrayList<View>();
	private TextView tvIncome0,tvExpand0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_main_paihang);
		// The tab listeners read viewPager only when clicked, after initPagerViews has set it.
		// initViewsIncome and initViewsExpand need pageView0 and pageView1, so they must run after
		// initPagerViews.
		initTabBarViews();
		initPagerViews();
		initViewsIncome();
		initViewsExpand();
		// Only the income page (type 171) loads at start. The expand page (172) loads the first
		// time its tab is selected.
		loadData(171);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is cleared only if it still points to this instance, so a newer instance
		// created first keeps its reference.
		if (mActivity == this) mActivity = null;
	}
	//Tab视图
	private void initTabBarViews(){
		tab0 = (TextView) findViewById(R.id.paihang_tab_01);
		tabLine0 = (TextView) findViewById(R.id.paihang_tab_line_01);
		tab1 = (TextView) findViewById(R.id.paihang_tab_02);
		tabLine1 = (TextView) findViewById(R.id.paihang_tab_line_02);
		tab0.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { viewPager.setCurrentItem(0); }
		});
		tab1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { viewPager.setCurrentItem(1); }
		});
		// Page 0 is highlighted at start to match the pager's initial item.
		setTabBar(true,false);
	}
	private LoadingView loadingIncome,loadingExpand;
	private TextView tabTv1,tabTv2,tabTv3,tabTv1_ex,tabTv2_ex,tabTv3_ex;
	private ListView lvIncome,lvExpand;
	private UserTableAdapter adapterIncome,adapterExpand;
	//pagerViews
	private void initPagerViews(){
		tvIncome0 = (TextView) findViewById(R.id.income_tv0);
		tvExpand0 = (TextView) findViewById(R.id.expand_tv0);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// These totals are read once at creation and are not refreshed while the screen stays
		// open.
		tvIncome0.setText("您的总收入:"+theApp.getTotal_income()+"积分");
		tvExpand0.setText("您的推广人数:"+theApp.getInvite_nums()+"人");
		pageView0 = getLayoutInflater().inflate(R.layout.layout_paihang_income, null);
		// The layout is inflated twice so each page has its own copies of the same ids. The later
		// lookups are made through the page view, not the activity.
		pageView1 = getLayoutInflater().inflate(R.layout.layout_paihang_income, null);
		pagerViews.add(pageView0);
		pagerViews.add(pageView1);
		viewPager.setAdapter(new MyViewPagerAdapter(pagerViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				autoOpenPagerById(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	/**
	 * A true flag gives that tab blue text and a visible underline, and a false flag gives black
	 * text and an INVISIBLE underline. INVISIBLE keeps the underline's space, so the header does
	 * not shift.
	 */
	private void setTabBar(boolean flag0,boolean flag1){
		setTabTvColor(tab0,flag0);
		setTabLine(tabLine0,flag0);
		setTabTvColor(tab1,flag1);
		setTabLine(tabLine1,flag1);
	}

	private void setTabTvColor(TextView tv,boolean flag){
		if(flag){
			tv.setTextColor(getResources().getColor(R.color.text_blue));
		}else{
			tv.setTextColor(getResources().getColor(R.color.black));
		}
	}

	private void setTabLine(TextView tv,boolean flag){
		if(flag){
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads a page lazily when its adapter is empty. For example, the first swipe to page 1 finds
	 * adapterExpand at count 0 and calls loadData(172). A later return to page 0 after income rows
	 * arrived does not reload. A page whose last load produced no rows is requested again on each
	 * visit.
	 */
	public void autoOpenPagerById(int pageId){
		viewPager.setCurrentItem(pageId);
		switch (pageId) {
		case 0:
			setTabBar(true,false);
			if(adapterIncome!=null && adapterIncome.getCount()<=0){
				loadData(171);
			}
			break;
		case 1:
			setTabBar(false,true);
			if(adapterExpand!=null && adapterExpand.getCount()<=0){
				loadData(172);
			}
			break;
		}
	}

	private void initViewsIncome(){
		tabTv1 = (TextView) pageView0.findViewById(R.id.table_3c_title1);
		tabTv2 = (TextView) pageView0.findViewById(R.id.table_3c_title2);
		tabTv3 = (TextView) pageView0.findViewById(R.id.table_3c_title3);
		tabTv1.setText("排名");
		tabTv2.setText("用户");
		tabTv3.setText("金额");
		lvIncome = (ListView) pageView0.findViewById(R.id.table_3c_listview);
		// Retrying from the loading view requests the same type again.
		loadingIncome = new LoadingView(this,pageView0.findViewById(R.id.layout_loading)){
			@Override
			public void onRefresh() { loadData(171); }
		};
		// While the adapter is empty, the ListView shows this view, so the loading, empty and
		// error states all appear through it.
		lvIncome.setEmptyView(loadingIncome.getBaseView());
		adapterIncome = new UserTableAdapter(this,171);
		lvIncome.setAdapter(adapterIncome);
	}

	private void initViewsExpand(){
		tabTv1_ex = (TextView) pageView1.findViewById(R.id.table_3c_title1);
		tabTv2_ex = (TextView) pageView1.findViewById(R.id.table_3c_title2);
		tabTv3_ex = (TextView) pageView1.findViewById(R.id.table_3c_title3);
		tabTv1_ex.setText("排名");
		tabTv2_ex.setText("用户");
		tabTv3_ex.setText("推广人数");
		lvExpand = (ListView) pageView1.findViewById(R.id.table_3c_listview);
		loadingExpand = new LoadingView(this,pageView1.findViewById(R.id.layout_loading)){
			@Override
			public void onRefresh() { loadData(172); }
		};
		lvExpand.setEmptyView(loadingExpand.getBaseView());
		adapterExpand = new UserTableAdapter(this,172);
		lvExpand.setAdapter(adapterExpand);
	}

	private boolean isLoadingIncome = false;
	private boolean isLoadingExpand = false;
	private AsyncLoadUrl asyncIncome,asyncExpand;
	/**
	 * Each type's flag blocks a second request until onLoadCompleted clears it. Existing rows are
	 * cleared so the loading view shows, and any earlier task for that type is cancelled. Types
	 * other than 171 and 172 do nothing.
	 */
	private void loadData(int type){
		if(type==171){
			if(!isLoadingIncome){
				isLoadingIncome = true;
				loadingIncome.showLoading();
				if(adapterIncome!=null && adapterIncome.getCount()>0){
					adapterIncome.clear();
				}
				if(asyncIncome!=null)asyncIncome.cancel(true);
				// The task reports back with the same type, so 171 and 172 route
				// results to the matching page.
				asyncIncome = (AsyncLoadUrl) new AsyncLoadUrl(this, type, 0, 0, -1, this).execute();
			}
		}else if(type==172){
			if(!isLoadingExpand){
				isLoadingExpand = true;
				loadingExpand.showLoading();
				if(adapterExpand!=null && adapterExpand.getCount()>0){
					adapterExpand.clear();
				}
				if(asyncExpand!=null)asyncExpand.cancel(true);
				// Same steps as the income branch, using the expand page's flag, adapter and
				// loading view.
				asyncExpand = (AsyncLoadUrl) new AsyncLoadUrl(this, type, 0, 0, -1, this).execute();
			}
		}
	}

	@Override
	public void onLoadCompleted(Object object, int code,int type) {
		// Code 100 with a non-null result is treated as success. Any other outcome shows the
		// error view for the page given by type.
		if (object != null && code == 100) {
			// The whole array is parsed into listDatas before the adapter is touched. A
			// JSONException partway through therefore adds no rows and leaves the error view
			// showing.
			if(type == 171){
				String contentString = (String) object;
				List<TopInfo> listDatas = new ArrayList<TopInfo>();
				JSONArray jsonArray;
				try {
					if (!TextUtils.isEmpty(contentString)) {
						jsonArray = new JSONArray(contentString);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							listDatas.add(TopInfo.create(this,jObject));
						}
						// An array of "[]" gives zero rows and shows the empty state instead of
						// the list.
						if(listDatas!=null && listDatas.size()>0){
							//加入Adapter
							for (TopInfo data : listDatas) {
								adapterIncome.add(data);
							}
							adapterIncome.notifyDataSetChanged();
						}else{
							loadingIncome.showLoadNull();
						}
						
					}else{
						loadingIncome.showLoadNull();
					}
				} catch (JSONException e) { e.printStackTrace(); loadingIncome.showLoadError(); }
				// Cleared after success, empty results and parse errors alike, so a refresh can
				// request this type again.
				isLoadingIncome = false;
			}else if(type == 172){
				String contentString = (String) object;
				List<TopInfo> listDatas = new ArrayList<TopInfo>();
				JSONArray jsonArray;
				try {
					if (!TextUtils.isEmpty(contentString)) {
						jsonArray = new JSONArray(contentString);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							listDatas.add(TopInfo.create(this,jObject));
						}
						if(listDatas!=null && listDatas.size()>0){
							for (TopInfo data : listDatas) {
								adapterExpand.add(data);
							}
							adapterExpand.notifyDataSetChanged();
						}else{
							loadingExpand.showLoadNull();
						}
					}else{
						loadingExpand.showLoadNull();
					}
				} catch (JSONException e) { e.printStackTrace(); loadingExpand.showLoadError(); }
				isLoadingExpand = false;
			}
		}else{
			// The failure paths also clear the flag, so the LoadingView refresh can retry. Results
			// for any other type are ignored.
			if(type == 171){
				loadingIncome.showLoadError();
				isLoadingIncome = false;
			}else if(type == 172){
				loadingExpand.showLoadError();
				isLoadingExpand = false;
			}
		}
	}
}
