package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.EarnTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.DownloadType;
import com.galvivex.wifiuser.download.RentFrameActivity;
import com.galvivex.wifiuser.receiver.RemindService;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wifiserver.ServerState;
import wifiserver.WifiServer;

/**
 * Download, install and trial: the device's part (the user installing the package, the app being
 * in front) is played through Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallRewardTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		EarnTestHelper.startApp();
		app = TheApp.getInstance();
	}

	/**
	 * This device's server-side flags for one app, keyed by app id. Empty when the user has no
	 * app_state at all.
	 */
	private JSONObject serverState(int appId) {
		JSONObject states = ServerState.user(MyUtils.getUUID(app)).optJSONObject("app_state");
		return states == null ? new JSONObject() : states.optJSONObject(String.valueOf(appId));
	}

	private void installed(String pkg) throws Exception {
		EarnTestHelper.install(pkg);
		// Exactly one receiver must take the package-added broadcast. Idling the main looper runs
		// the work it posted.
		assertEquals(1, EarnTestHelper.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadInstallAndTrialEarnTheRewardOnceAndItsNotificationOnTheNextResume() throws Exception {
		// Shortens the trial to 2 seconds, so the test waits seconds rather than minutes. The
		// toast below quotes the same 2.
		ServerState.app(101).put("expri_time", 2);
		ActivityController<MainHomeTabActivity> screen = Robolectric.buildActivity(MainHomeTabActivity.class).setup();
		MainHomeTabActivity earn = screen.get();
		await(() -> earn.recoAdapter.getCount() > 0);
		GridView grid = (GridView) earn.findViewById(R.id.home_tab_reco_gridView);
		earn.recoAdapter.getView(2, null, grid).findViewById(R.id.home_tab_reco_listitem_btn).performClick();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent done = shadowOf(app).getNextStartedActivity();
		assertEquals("install", done.getStringExtra("mode"));
		File apk = new File(MyUtils.getRootPath() + "/apk/com.example.news.apk");
		assertEquals("com.example.news", MyUtils.getApkPkgNameByPath(app, apk.getPath()));

		Robolectric.buildActivity(RentFrameActivity.class, done).create();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());

		installed("com.example.news");
		await(() -> serverState(101).optBoolean("active") && serverState(101).optBoolean("install"));
		// The app is opened after a delay following the install report, so the looper is advanced
		// 1.5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.news", open.getComponent().getPackageName());
		assertEquals("亲,体验2秒以上将获得奖励\n打开后浏览一条新闻", ShadowToast.getTextOfLatestToast());

		EarnTestHelper.setTop("com.example.news");
		// Both real time and looper time pass the 2-second trial, so the app counts as in front
		// long enough.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent remind = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(RemindService.class, remind).create().startCommand(0, 1);
		// 1000 start balance plus the 500 install reward. The server's surplus_income must agree.
		await(() -> app.getBalance() == 1500);
		assertEquals(1500, ServerState.user(MyUtils.getUUID(app)).getInt("surplus_income"));

		// The reward notification waits for the earn screen's next resume, after which the stored
		// message is cleared.
		screen.pause().resume();
		await(() -> EarnTestHelper.notifications().contains("WiFi用户|安装体验“快看新闻”获得奖励500积分！"));
		assertEquals("", MySpData.getExpMsg(app));

		// 奖励只给一次
		Robolectric.buildIntentService(RemindService.class, remind).create().startCommand(0, 1);
		await(() -> "快看新闻安装体验未够2秒，无法获得奖励！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1500, app.getBalance());
	}

	@Test
	public void aDownloadResumedInANewProcessInstallsReportsAndOpensTheApp() throws Exception {
		// the 续传 notification's intent, tapped when no earn screen has been opened in this process
		DownloadParams params = new DownloadParams(101, DownloadType.Normal, 0, MyConstants.DOMAIN_NAME
				+ "apk/com.example.news.apk", "快看新闻", "com.example.news", new File(MyUtils.getRootPath()
				+ MyConstants.APK_PATH), 0, null, null, 0, 60L, 500, 1, "打开后浏览一条新闻", 0);
		Robolectric.buildActivity(RentFrameActivity.class, new Intent(app, RentFrameActivity.class)
				.putExtra("mode", "redownload").putExtra("DownloadParams", params)).create();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The first screen starts a second one, and only that one starts the installer.
		Robolectric.buildActivity(RentFrameActivity.class, shadowOf(app).getNextStartedActivity()).create();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		installed("com.example.news");
		await(() -> serverState(101).optBoolean("active") && serverState(101).optBoolean("install"));
		// Real and looper time both pass before the delayed open is expected.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("com.example.news", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void aPartDownloadFromAServerThatIgnoresRangeEndsAsTheWholeApk() throws Exception {
		// A 100-byte leftover part. With Range ignored the server sends the whole package again,
		// so the result must equal the full size, not 100 bytes more.
		File part = new File(MyUtils.getRootPath() + "/apk/com.example.news.apk.tmp");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), new byte[100]);
		WifiServer.ignoreRange = true;
		MainHomeTabActivity earn = Robolectric.buildActivity(MainHomeTabActivity.class).setup().get();
		await(() -> earn.recoAdapter.getCount() > 0);
		GridView grid = (GridView) earn.findViewById(R.id.home_tab_reco_gridView);
		earn.recoAdapter.getView(2, null, grid).findViewById(R.id.home_tab_reco_listitem_btn).performClick();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("install", shadowOf(app).getNextStartedActivity().getStringExtra("mode"));
		assertEquals(WifiServer.apk("com.example.news", 1).length(),
				new File(MyUtils.getRootPath() + "/apk/com.example.news.apk").length());
	}

	@Test
	public void leavingTheAppBeforeItsTrialTimeGivesNoReward() throws Exception {
		EarnTestHelper.install("com.example.notebook");
		MainHomeTabActivity earn = HomeAppsActivityTest.openTasks();
		assertEquals("记账本", earn.taskAdapter.getItem(1).getName());
		GridView grid = (GridView) earn.findViewById(R.id.home_tab_task_gridView);
		earn.taskAdapter.getView(1, null, grid).findViewById(R.id.home_task_btn).performClick();
		// Confirms the trial dialog, which opens the installed app.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn0).performClick();
		assertEquals("com.example.notebook", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// Another app comes to the front before the one-minute trial ends. That gives only the
		// toast, no reminder service and no change to the 1000 balance.
		EarnTestHelper.setTop("com.android.launcher");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("记账本安装体验未够1分钟，无法获得奖励！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1000, app.getBalance());
	}
}
