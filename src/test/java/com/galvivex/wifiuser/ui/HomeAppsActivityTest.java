package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.EarnTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.RentFrameActivity;
import com.galvivex.wifiuser.entity.ApkInfo;
import com.galvivex.wifiuser.entity.ExpAppData;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeAppsActivityTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		EarnTestHelper.startApp();
		app = TheApp.getInstance();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** The detail screen the earn screen opens for the item of this page's grid. */
	static Intent detailOf(MainHomeTabActivity earn, int gridId, int position) {
		GridView grid = (GridView) earn.findViewById(gridId);
		// No row view is passed. The position also serves as the id, which is what the screen
		// reads to pick the item.
		grid.performItemClick(null, position, position);
		return shadowOf(earn).getNextStartedActivity();
	}

	static MainHomeTabActivity openTasks() throws Exception {
		MainHomeTabActivity earn = MainHomeTabActivityTest.openEarnScreen();
		earn.findViewById(R.id.home_tab_04_view).performClick();
		// Tasks arrive asynchronously after the tab is shown, so wait until the adapter has rows
		// before anyone indexes into it.
		await(() -> earn.taskAdapter.getCount() > 0);
		return earn;
	}

	@Test
	public void detailShowsTheAppAndItsButtonDownloadsInstallsOrOpensByState() throws Exception {
		MainHomeTabActivity earn = MainHomeTabActivityTest.openEarnScreen();
		Intent detail = detailOf(earn, R.id.home_tab_reco_gridView, 2);
		assertEquals(HomeAppsActivity.class.getName(), detail.getComponent().getClassName());

		HomeAppsActivity apps = Robolectric.buildActivity(HomeAppsActivity.class, detail).setup().get();
		assertEquals("快看新闻", text(apps, R.id.home_apps_name));
		assertEquals("赚800积分", text(apps, R.id.home_apps_title));
		assertTrue(text(apps, R.id.home_apps_size).matches("大小:[0-9.]+K"));
		WebView explain = (WebView) apps.findViewById(R.id.home_apps_reward_explain_webview);
		assertEquals("http://www.wifiuser.example/explain?id=101", shadowOf(explain).getLastLoadedUrl());
		ImageView logo = (ImageView) apps.findViewById(R.id.home_apps_logo_iv);
		ImageView show2 = (ImageView) apps.findViewById(R.id.home_apps_show2_iv);
		// Logo and screenshot load asynchronously. A 64-pixel bitmap shows the real image replaced
		// the placeholder.
		await(() -> width(logo) == 64 && width(show2) == 64);

		// 未下载：下载
		assertEquals("免费下载", text(apps, R.id.home_apps_install));
		apps.findViewById(R.id.home_apps_install).performClick();
		assertEquals("开始下载,请稍侯留意提示", ShadowToast.getTextOfLatestToast());
		File apk = new File(MyUtils.getRootPath() + "/apk/com.example.news.apk");
		// The download runs in the background. The test waits until the file exists and the app
		// also reports it as a downloaded package.
		await(() -> apk.exists() && MyUtils.getApkPath(app, "com.example.news", true) != null);

		// 已下载：安装
		shadowOf(app).clearNextStartedActivities();
		// The button label is decided when the screen is set up, so a new instance is built to see
		// the downloaded state.
		apps = Robolectric.buildActivity(HomeAppsActivity.class, detail).setup().get();
		assertEquals("马上安装赚积分赚钱", text(apps, R.id.home_apps_install));
		apps.findViewById(R.id.home_apps_install).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// 安装包已被清除（更多·清除缓存）：不打开安装程序
		apk.delete();
		apps.findViewById(R.id.home_apps_install).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		// 已安装：打开体验
		EarnTestHelper.install("com.example.news");
		// Installed now, so a fresh screen must offer to open the app rather than install it.
		apps = Robolectric.buildActivity(HomeAppsActivity.class, detail).setup().get();
		assertEquals("马上体验赚积分赚钱", text(apps, R.id.home_apps_install));
		apps.findViewById(R.id.home_apps_install).performClick();
		assertEquals("com.example.news", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void trialTaskDetailOpensTheApp() throws Exception {
		EarnTestHelper.install("com.example.notebook");
		MainHomeTabActivity earn = openTasks();
		Intent detail = detailOf(earn, R.id.home_tab_task_gridView, 1);
		assertEquals("记账本", ((ApkInfo) detail.getSerializableExtra("home_apps_data")).getName());

		HomeAppsActivity apps = Robolectric.buildActivity(HomeAppsActivity.class, detail).setup().get();
		assertEquals("马上体验赚积分赚钱", text(apps, R.id.home_apps_install));
		apps.findViewById(R.id.home_apps_install).performClick();
		assertEquals("com.example.notebook", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void trialOfAnAppWithoutALauncherActivityIsRefusedWithAMessage() throws Exception {
		// Only a PackageInfo is registered, with no activity, so the package has nothing to
		// launch.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.notebook";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.example.notebook";
		shadowOf(app.getPackageManager()).installPackage(info);
		HomeAppsActivity apps = Robolectric.buildActivity(HomeAppsActivity.class,
				detailOf(openTasks(), R.id.home_tab_task_gridView, 1)).setup().get();
		apps.findViewById(R.id.home_apps_install).performClick();
		assertEquals("抱歉，无法打开该应用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appDetailOfASignInAppActsAsItsLabelSays() throws Exception {
		// 手机管家 offers a sign-in and no trial
		Intent detail = detailOf(openTasks(), R.id.home_tab_task_gridView, 0).putExtra("home_apps_value", 222);
		HomeAppsActivity apps = Robolectric.buildActivity(HomeAppsActivity.class, detail).setup().get();
		assertEquals("马上签到赚钱", text(apps, R.id.home_apps_install));
		// Counts toasts before the click, so the equal count afterwards proves the click showed
		// none.
		int toasts = ShadowToast.shownToastCount();
		apps.findViewById(R.id.home_apps_install).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void signTaskDownloadsFromTheGridAndInstallsFromTheDetailWithTheSignTimeAndReward() throws Exception {
		MainHomeTabActivity earn = openTasks();
		// Before downloading the task's state is 26. It must turn 25 once the download has been
		// handed off, checked below.
		assertEquals(26, earn.taskAdapter.getItem(0).getTask_state());
		GridView grid = (GridView) earn.findViewById(R.id.home_tab_task_gridView);
		earn.taskAdapter.getView(0, null, grid).findViewById(R.id.home_task_btn).performClick();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent done = shadowOf(app).getNextStartedActivity();
		assertEquals(RentFrameActivity.class.getName(), done.getComponent().getClassName());
		// The sign task's trial time travels with the download request and reappears with the
		// reward in the install data at the end.
		assertEquals(30L, ((DownloadParams) done.getSerializableExtra("DownloadParams")).expTime);

		// Creating the hand-off screen completes the download step. Clearing afterwards keeps its
		// starts out of the install assertion.
		Robolectric.buildActivity(RentFrameActivity.class, done).create();
		shadowOf(app).clearNextStartedActivities();
		await(() -> earn.taskAdapter.getCount() > 0 && earn.taskAdapter.getItem(0).getTask_state() == 25);
		HomeAppsActivity apps = Robolectric.buildActivity(HomeAppsActivity.class,
				detailOf(earn, R.id.home_tab_task_gridView, 0)).setup().get();
		apps.findViewById(R.id.home_apps_install).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		ExpAppData data = MyUtils.installApkData.get("com.example.keeper");
		assertEquals(30L, data.getExpTime());
		assertEquals(80, data.getExpReward());
	}
}
