/*
 * Runs a two-tab exchange screen: a ViewPager holds a hall list (page 0) and an exchange-records
 * list (page 1). Tab clicks and swipes both end in autoOpenPagerById, which styles the tabs and
 * loads a tab's data when its list is empty. loadData starts an AsyncLoadUrl request, and
 * onLoadCompleted receives the result keyed by type 160 (hall) or 162 (records). It parses the
 * JSON into the static cateInfos list or the records adapter and switches each list's LoadingView.
 * The flags isLoadingHall and isLoadingHis keep one full load per list in flight, while records
 * past page 1 are fetched by scrolling to the list's end.
 */
package com.galvivex.wifiuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.ExchangeHallAdapter;
import com.galvivex.wifiuser.adapter.ExchangeStateAdapter;
import com.galvivex.wifiuser.adapter.MyViewPagerAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.ConvertCateInfo;
import com.galvivex.wifiuser.entity.ExchangeHisInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;
import com.galvivex.wifiuser.ui.widget.MyListView;
import com.galvivex.wifiuser.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainExchangeActivity extends BaseActivity implements AsyncUrlCompleteListener {

    public static MainExchangeActivity mActivity;

    private TextView tab0, tab1;

    private TextView tabLine0, tabLine1;

    /**
     * Static, so it outlives this activity; the hall adapter wraps this same list, so rows appear
     * only after notifyDataSetChanged. A later instance that finds it non-empty skips the hall
     * load in autoOpenPagerById, though setHome still loads once.
     */
    public static List<ConvertCateInfo> cateInfos = new ArrayList<ConvertCateInfo>();

    private ExchangeHallAdapter hallAdapter;

    public ViewPager viewPager;

    private View homePager;

    private View historyPager;

    private List<View> pagerViews = new ArrayList<View>();

    /**
     * Keys accepted by loadData; any other value makes it do nothing.
     */
    private static final int LOAD_HALL = 0, LOAD_RECORDS = 3;

    /**
     * asyncLoadActive holds the current hall request and is replaced, after being cancelled, on
     * each hall load.
     */
    private AsyncLoadUrl asyncLoadActive, asyncLoad;

    /**
     * True from the start of a hall request until onLoadCompleted handles type 160 in any branch,
     * so repeated triggers start no second hall request.
     */
    private boolean isLoadingHall = false;

    private LoadingView hallLoadingView;

    private MyListView hallListView;

    private ExchangeStateAdapter hisAdapter;

    /**
     * Set only by loadData(LOAD_RECORDS) and cleared after any type 162 result; scroll paging does
     * not touch it.
     */
    private boolean isLoadingHis = false;

    private ListView hisListView;

    private LoadingView hisLoadingView;

    /**
     * Loading bar shown under the records; it is removed once a page brings fewer than 20 rows or
     * none.
     */
    private View footerView = null;

    private int page = 1;

    /**
     * Rows asked for per page; the short-page test in onLoadCompleted compares against the literal
     * 20, so the two move together.
     */
    private int size = 20;

    /**
     * Whichever records request started last, full reload or next page; onDestroy cancels only
     * that one.
     */
    private AsyncLoadUrl asyncLoadHis;

    /**
     * Gate for infinite scroll on the records list: it is cleared when a next-page request starts
     * and set again only when a 162 result brings rows. After an error or an empty page it stays
     * false, so scrolling stops loading and switching to page 1 reloads from scratch.
     */
    private boolean isSuccess = true;

    /**
     * exchange_other_line and view1 are made visible once the hall brings entries; line_earn opens
     * MainHomeTabActivity.
     */
    private View exchange_other_line;

    private View view1;

    private LinearLayout line_earn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the current instance; onDestroy clears it.
        mActivity = this;
        // The layout must be set before initTabBarViews looks up the tab views.
        setContentView(R.layout.activity_main_exchange);

        initTabBarViews();
        // Pager views must be inflated before setHome and setHistory, which find their lists
        // inside homePager and historyPager.
        initPagerViews();
        setHome();
        setHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (asyncLoadActive != null)
            asyncLoadActive.cancel(true);
        if (asyncLoad != null)
            asyncLoad.cancel(true);
        if (asyncLoadHis != null)
            asyncLoadHis.cancel(true);
        // Cleared only if it still points here, so an instance created meanwhile keeps its
        // reference when this one is destroyed.
        if (mActivity == this)
            mActivity = null;
    }

    // 初始化tab
    private void initTabBarViews() {

        tab0 = (TextView) findViewById(R.id.exchange_tab_01);
        tabLine0 = (TextView) findViewById(R.id.exchange_tab_line_01);
        tab1 = (TextView) findViewById(R.id.exchange_tab_02);
        tabLine1 = (TextView) findViewById(R.id.exchange_tab_line_02);

        tab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        setTabBar(true, false);
    }

    /**
     * The selected tab gets blue text and a visible underline, and the other gets black text and a
     * hidden underline.
     */
    private void setTabBar(boolean isTab0Selected, boolean isTab1Selected) {
        setTabTvColor(tab0, isTab0Selected);
        setTabLine(tabLine0, isTab0Selected);

        setTabTvColor(tab1, isTab1Selected);
        setTabLine(tabLine1, isTab1Selected);
    }

    private void setTabTvColor(TextView tv, boolean flag) {
        if (flag) {
            tv.setTextColor(getResources().getColor(R.color.text_blue));
        } else {
            tv.setTextColor(getResources().getColor(R.color.mm_black));
        }
    }

    private void setTabLine(TextView tv, boolean flag) {
        if (flag) {
            tv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the underline's space, so the tab row does not
            // shift when selection changes.
            tv.setVisibility(View.INVISIBLE);
        }
    }

    // 初始化滑动pager
    private void initPagerViews() {
        viewPager = (ViewPager) findViewById(R.id.exchange_viewPager);
        homePager = getLayoutInflater().inflate(R.layout.exchange_hall_view, null);
        historyPager = getLayoutInflater().inflate(R.layout.exchange_state_view, null);

        pagerViews.add(homePager);
        pagerViews.add(historyPager);

        viewPager.setAdapter(new MyViewPagerAdapter(pagerViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 设置tab状态
                autoOpenPagerById(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reached from onPageSelected and from direct calls. Case 0 loads the hall only when cateInfos
     * is empty.
     */
    public void autoOpenPagerById(int id) {
        viewPager.setCurrentItem(id);
        switch (id) {
            case 0:
                setTabBar(true, false);
                // 加载：兑换大厅
                if (cateInfos.size() <= 0)
                    loadData(MainExchangeActivity.LOAD_HALL);
                break;
            case 1:
                // 加载：兑换状态
                setTabBar(false, true);
                // Both tests can hold at once, for example after an error left the list empty; the
                // second loadData then does nothing, because the first has already set
                // isLoadingHis.
                if (!isSuccess) {
                    loadData(MainExchangeActivity.LOAD_RECORDS);
                }

                if (hisAdapter != null && hisAdapter.getCount() <= 0) {
                    loadData(MainExchangeActivity.LOAD_RECORDS);
                }
                break;
        }
    }

    /**
     * Builds the hall views and then always starts a hall load, whatever cateInfos already holds.
     */
    private void setHome() {
        // 初始化列表view
        initExchangeHallViews();
        // 加载：兑换大厅
        loadData(LOAD_HALL);
    }

    // 初始化列表view
    private void initExchangeHallViews() {
        exchange_other_line = homePager.findViewById(R.id.exchange_other_line);
        view1 = homePager.findViewById(R.id.view1);
        line_earn = (LinearLayout) homePager.findViewById(R.id.line_earn);
        line_earn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainExchangeActivity.this, MainHomeTabActivity.class);
                startActivity(intent);
            }
        });
        exchange_other_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainExchangeActivity.this, ExchangeOtherAcitivity.class);
                startActivity(intent);
            }
        });
        hallListView = (MyListView) homePager.findViewById(R.id.exchange_hall_list);
        // Shown as the list's empty view while cateInfos has no rows; its retry runs a fresh hall
        // load.
        hallLoadingView = new LoadingView(this, homePager.findViewById(R.id.exchange_tab_home_2_loading)) {
            @Override
            public void onRefresh() {
                loadData(LOAD_HALL);
            }
        };
        hallListView.setEmptyView(hallLoadingView.getBaseView());
        hallAdapter = new ExchangeHallAdapter(this, cateInfos);
        hallListView.setAdapter(hallAdapter);
        hallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item opens its details only when the user's U_is_per_info is 1. Otherwise a
                // prompt is shown and MoreUserActivity opens instead.
                if (theApp.getUserInfo().getU_is_per_info() == 1) {
                    Intent i = new Intent(MainExchangeActivity.this, ExchangeIntroductionActivity.class);
                    Bundle b = new Bundle();
                    // The row is taken from cateInfos by position, the same list the adapter
                    // shows.
                    b.putSerializable("exchange_item_data", cateInfos.get(position));
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    MyUtils.showMsg(MainExchangeActivity.this, "请先完善您的资料");
                    startActivity(new Intent(MainExchangeActivity.this, MoreUserActivity.class));
                }
            }
        });
    }

    // 初始化兑换状态列表view
    private void setHistory() {
        footerView = View.inflate(this, R.layout.view_footer_loading_bar, null);
        // The footer's "line" child is hidden so only the loading bar shows.
        footerView.findViewById(R.id.line).setVisibility(View.GONE);
        hisListView = (ListView) historyPager.findViewById(R.id.exchange_state_list);
        // Retrying from the records error view loads the records again.
        hisLoadingView = new LoadingView(this, historyPager.findViewById(R.id.layout_loading)) {
            @Override
            public void onRefresh() {
                loadData(LOAD_RECORDS);
            }
        };
        // Added before setAdapter, which older Android versions require for footers, and marked
        // not selectable.
        hisListView.addFooterView(footerView, null, false);
        hisListView.setEmptyView(hisLoadingView.getBaseView());

        hisAdapter = new ExchangeStateAdapter(this);
        hisListView.setAdapter(hisAdapter);
        hisListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the last position, footer included, becomes visible. It is consumed by the
            // next scroll-state change, and only a change to IDLE starts a load. Example: 20 rows
            // plus the footer give a count of 21; showing position 20 sets it, and stopping there
            // asks for the current page.
            boolean isEnd = false;

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    isEnd = true;
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isEnd) {
                    isEnd = false;
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            if (isSuccess) {
                                isSuccess = false;
                                // Next-page request: rows are appended without clearing, unlike
                                // LOAD_RECORDS. It does not set isLoadingHis, and isSuccess alone
                                // prevents a second concurrent page.
                                asyncLoadHis = new AsyncLoadUrl(MainExchangeActivity.this, 162,
                                        page, size, -1, MainExchangeActivity.this);
                                asyncLoadHis.execute();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * A hall load cancels any earlier hall request before starting a new one; a records load
     * starts a new request without cancelling the previous one.
     */
    private void loadData(int key) {
        switch (key) {
            case LOAD_HALL:
                if (!isLoadingHall) {
                    isLoadingHall = true;
                    if (asyncLoadActive != null)
                        asyncLoadActive.cancel(true);
                    // The hall request passes 0 for page and size.
                    asyncLoadActive = new AsyncLoadUrl(MainExchangeActivity.this, 160, 0, 0, -1,
                            MainExchangeActivity.this);
                    asyncLoadActive.execute();
                }
                break;
            case LOAD_RECORDS:
                if (!isLoadingHis) {
                    isLoadingHis = true;
                    // The records loading view shows its loading state while the request runs.
                    hisLoadingView.showLoading();
                    // A fresh records load replaces the list, so rows from earlier pages are
                    // dropped and page 1 is asked for.
                    if (hisAdapter != null && hisAdapter.getCount() > 0)
                        hisAdapter.clear();
                    page = 1;
                    asyncLoadHis = new AsyncLoadUrl(MainExchangeActivity.this, 162, page, size,
                            -1, MainExchangeActivity.this);
                    asyncLoadHis.execute();
                }
                break;
        }
    }

    /**
     * Only code 100 with a non-null object is parsed. Any other pair shows the error view of the
     * list named by type, and types other than 160 and 162 are ignored.
     */
    @Override
    public void onLoadCompleted(Object object, int code, int type) {
        if (object != null && code == 100) {
            if (type == 160) {
                // 兑换大厅
                String contentString = (String) object;
                // Cleared before parsing, so a malformed body leaves the list empty; the adapter
                // is told of the change whatever the body held.
                cateInfos.clear();
                try {
                    if (!TextUtils.isEmpty(contentString)) {
                        // The hall body is a JSON array whose objects each become one
                        // ConvertCateInfo.
                        JSONArray jsonArray = new JSONArray(contentString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            cateInfos.add(ConvertCateInfo.create(MainExchangeActivity.this, jObject));
                        }
                        if (cateInfos != null && cateInfos.size() > 0) {
                            // The other-exchange line and divider are revealed only when entries
                            // arrived.
                            exchange_other_line.setVisibility(View.VISIBLE);
                            view1.setVisibility(View.VISIBLE);
                            hallAdapter.notifyDataSetChanged();
                        } else
                            hallLoadingView.showLoadNull();
                    } else
                        hallLoadingView.showLoadNull();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows parsed before the failing element stay in cateInfos and are shown by
                    // the notify below; the error view is visible only if none were parsed.
                    hallLoadingView.showLoadError();
                }
                hallAdapter.notifyDataSetChanged();
                isLoadingHall = false;
            } else if (type == 162) {
                // 兑换记录
                try {
                    String contentString = (String) object;
                    if (!TextUtils.isEmpty(contentString)) {
                        // The records body is an object whose "convert_rec_list" array holds the
                        // rows; a missing key throws and shows the error view.
                        JSONArray jsonArray = new JSONObject(contentString).getJSONArray("convert_rec_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            hisAdapter.add(ExchangeHisInfo.create(MainExchangeActivity.this, jObject));
                        }
                        // A short page marks the end. Example: 35 records come as 20 and then 15,
                        // so the footer goes after the second page.
                        if (jsonArray.length() < 20) {
                            hisListView.removeFooterView(footerView);
                        }

                        if (jsonArray.length() > 0) {
                            hisAdapter.notifyDataSetChanged();
                            // page advances only when this page brought rows; the next scroll
                            // request asks for the following page.
                            page++;
                            isSuccess = true;
                        } else {
                            // On a later page the adapter still has rows, so the null view stays
                            // hidden, and isSuccess stays false, which ends scroll paging.
                            hisListView.removeFooterView(footerView);
                            hisLoadingView.showLoadNull();
                        }
                    } else {
                        hisListView.removeFooterView(footerView);
                        hisLoadingView.showLoadNull();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hisLoadingView.showLoadError();
                }
                // Reset after every parsed 162 result, including ones from scroll paging.
                isLoadingHis = false;
            }
        } else {
            if (type == 160) {
                hallLoadingView.showLoadError();
                isLoadingHall = false;
            } else if (type == 162) {
                // isSuccess stays false here, so reopening tab 1 runs a fresh LOAD_RECORDS from
                // page 1.
                hisLoadingView.showLoadError();
                isLoadingHis = false;
            }
        }
    }

}
