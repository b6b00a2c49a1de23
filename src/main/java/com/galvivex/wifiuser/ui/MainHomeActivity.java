/*
 * Provides the abstract base for a four-tab home screen whose ViewPager pages are, by index, 0
 * reco, 1 app, 2 game and 3 task. Subclasses implement updateView(index) to fill a page, assign
 * the protected adapters, and can build LoadingViews through getLoadingViews, whose retry reloads
 * the page in curShowPager. Tab clicks and swipes go through autoOpenPagerById, which records
 * curShowPager, styles the tabs and calls updateView when that page's adapter exists and is empty.
 * A receiver registered in onCreate and unregistered in onDestroy shows the app's balance in the
 * title on each "com.galvivex.refresh.balance" broadcast.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.HomeTabAppAdapter;
import com.galvivex.wifiuser.adapter.HomeTabGameAdapter;
import com.galvivex.wifiuser.adapter.HomeTabRecoAdapter;
import com.galvivex.wifiuser.adapter.HomeTabTaskAdapter;
import com.galvivex.wifiuser.adapter.MyViewPagerAdapter;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.entity.ApkInfo;
import com.galvivex.wifiuser.ui.widget.LoadingView;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MainHomeActivity extends Activity {

    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static MainHomeActivity mActivity;

    private TextView top_bar_title;

    private TextView tab0, tab1Tv, tab2Tv, tab3Tv;

    private ImageView tab3Iv;

    private TextView tabLine0, tabLine1, tabLine2, tabLine3;

    private View tab3View;

    private ViewPager viewPager;

    /**
     * The shown page index, set back to 0 by each onCreate; it is what a LoadingView
     * refresh reloads.
     */
    public static int curShowPager = 0;

    /**
     * Protected so subclasses can find their list views inside each page; appPager and gamePager
     * are separate inflations of the same layout.
     */
    protected View recoPager, appPager, gamePager, taskPager;

    private List<View> pagerViews = new ArrayList<View>();

    /**
     * Set by subclasses; autoOpenPagerById loads a page only when its adapter is non-null and
     * empty.
     */
    protected HomeTabRecoAdapter recoAdapter;

    protected HomeTabAppAdapter appAdapter;

    protected HomeTabGameAdapter gameAdapter;

    protected HomeTabTaskAdapter taskAdapter;

    private RefreshScoreReceiver refreshScoreReceiver;

    private TheApp theApp;

    private Button top_bar_left_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        // Being static, the index would otherwise keep the value left by an earlier instance.
        curShowPager = 0;
        theApp = (TheApp) getApplication();
        setContentView(R.layout.activity_main_home);

        // initTabBarViews must run before setIsShowTaskHint below, which uses tab3Iv found there.
        initTabBarViews();
        initPagerViews();
        register();

        // Hides the task hint on every start and saves that state to preferences.
        setIsShowTaskHint(false);
        // 刷新一下积分
        MyUtils.refreshScoreByBroadcast(this);

    }

    /**
     * The receiver is kept in a field so onDestroy can unregister it.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        refreshScoreReceiver = new RefreshScoreReceiver();
        filter.addAction("com.galvivex.refresh.balance");
        registerReceiver(refreshScoreReceiver, filter);
    }

    private void setScore(int score) {
        // The title shows a fixed label followed by the score as formatted by
        // MyUtils.getChangeNum.
        top_bar_title.setText("积分:" + MyUtils.getChangeNum(score));
    }

    // 刷新所有数据
    public void updateAllData() {
        // Calls updateView for each page, in index order 0 to 3.
        updateView(0);
        updateView(1);
        updateView(2);
        updateView(3);
    }

    // 刷新任务栏工作列表
    public void updateRegisterTaskData() {
        updateView(3);
    }

    // 刷新推荐中固定任务
    public void updateRecoTaskData(int key) {
        // Does nothing when the adapter is missing or empty, and notifies once after all removals.
        if (recoAdapter != null && recoAdapter.getCount() > 0) {
            // Removes fixed tasks (type 500) whose fixed name matches FIXED_NAME[key]; key must be
            // a valid index into that array. After a removal the index steps back, so the item that
            // moves into the removed slot is checked too.
            for (int i = 0; i < recoAdapter.getCount(); i++) {
                ApkInfo data = recoAdapter.getItem(i);
                if (data.getType() == 500) {
                    if (data.getFixed_name().equals(MyConstants.FIXED_NAME[key])) {
                        // Example: with two matching items first, i goes 0, then -1 and back to 0,
                        // so the second match, now at 0, is removed too.
                        recoAdapter.remove(data);
                        i--;
                    }
                }
            }
            recoAdapter.notifyDataSetChanged();
        }
    }

    // 初始化tab
    private void initTabBarViews() {
        top_bar_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
        top_bar_left_btn.setVisibility(View.VISIBLE);
        top_bar_title = (TextView) findViewById(R.id.top_bar_title);
        tab0 = (TextView) findViewById(R.id.home_tab_01);
        tabLine0 = (TextView) findViewById(R.id.home_tab_line_01);
        tab1Tv = (TextView) findViewById(R.id.home_tab_02);
        tabLine1 = (TextView) findViewById(R.id.home_tab_line_02);
        tab2Tv = (TextView) findViewById(R.id.home_tab_03);
        tabLine2 = (TextView) findViewById(R.id.home_tab_line_03);
        tab3View = findViewById(R.id.home_tab_04_view);
        tab3Tv = (TextView) findViewById(R.id.home_tab_04);
        tab3Iv = (ImageView) findViewById(R.id.home_tab_04_hint);
        tabLine3 = (TextView) findViewById(R.id.home_tab_line_04);
        top_bar_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
        // The whole tab3View, hint icon included, is clickable; the hint is cleared before the
        // page switches.
        tab3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsShowTaskHint(false);
                viewPager.setCurrentItem(3);
            }
        });

        setTabBar(true, false, false, false);
    }

    // 初始化滑动pager
    private void initPagerViews() {
        viewPager = (ViewPager) findViewById(R.id.home_viewPager);
        recoPager = getLayoutInflater().inflate(R.layout.home_tab_reco, null);
        appPager = getLayoutInflater().inflate(R.layout.home_tab_appgame, null);
        gamePager = getLayoutInflater().inflate(R.layout.home_tab_appgame, null);
        taskPager = getLayoutInflater().inflate(R.layout.home_tab_task, null);

        pagerViews.add(recoPager);
        pagerViews.add(appPager);
        pagerViews.add(gamePager);
        pagerViews.add(taskPager);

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

    private void setTabBar(boolean isTab0Selected, boolean isTab1Selected, boolean isTab2Selected,
                           boolean isTab3Selected) {
        setTabTvColor(tab0, isTab0Selected);
        setTabLine(tabLine0, isTab0Selected);

        setTabTvColor(tab1Tv, isTab1Selected);
        setTabLine(tabLine1, isTab1Selected);

        setTabTvColor(tab2Tv, isTab2Selected);
        setTabLine(tabLine2, isTab2Selected);

        setTabTvColor(tab3Tv, isTab3Selected);
        setTabLine(tabLine3, isTab3Selected);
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

    /**
     * Contract for subclasses: fill the page at index 0 to 3. It is called by autoOpenPagerById,
     * updateAllData, updateRegisterTaskData (index 3) and LoadingView retries.
     */
    protected abstract void updateView(int pagerIndex);

    /**
     * The retry reloads whichever page curShowPager names, not necessarily the page that holds the
     * given view.
     */
    protected LoadingView getLoadingViews(View view) {
        return new LoadingView(this, view) {
            @Override
            public void onRefresh() {
                // 刷新当前显示的
                updateView(curShowPager);
            }
        };
    }

    public void setIsShowTaskHint(boolean isShow) {
        // The flag is saved before the icon changes; GONE removes the icon's space when hidden.
        MySpData.saveIsShowTaskHint(this, isShow);
        if (isShow)
            tab3Iv.setVisibility(View.VISIBLE);
        else
            tab3Iv.setVisibility(View.GONE);
    }

    public void autoOpenPagerById(int id) {
        // Set first so that updateView and any loading-view retry see the new index.
        curShowPager = id;
        viewPager.setCurrentItem(id);
        switch (id) {
            case 0:
                setTabBar(true, false, false, false);
                if (recoAdapter != null && recoAdapter.getCount() <= 0) {
                    updateView(curShowPager);
                }
                break;
            case 1:
                setTabBar(false, true, false, false);
                if (appAdapter != null && appAdapter.getCount() <= 0) {
                    updateView(curShowPager);
                }
                break;
            case 2:
                setTabBar(false, false, true, false);
                if (gameAdapter != null && gameAdapter.getCount() <= 0) {
                    updateView(curShowPager);
                }
                break;
            case 3:
                // Opening the task page clears the hint whether it was reached by click or by
                // swipe.
                setIsShowTaskHint(false);
                setTabBar(false, false, false, true);
                if (taskAdapter != null && taskAdapter.getCount() <= 0) {
                    updateView(curShowPager);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshScoreReceiver != null) {
            unregisterReceiver(refreshScoreReceiver);
        }
    }

    private class RefreshScoreReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.galvivex.refresh.balance")) {
                // Reads the balance from TheApp when the broadcast arrives; the broadcast carries
                // no value.
                setScore(theApp.getBalance());
            }
        }
    }

}
