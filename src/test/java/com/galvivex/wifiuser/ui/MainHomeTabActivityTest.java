package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.EarnTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.DownloadType;
import com.galvivex.wifiuser.entity.ApkInfo;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import wifiserver.ServerState;
import wifiserver.WifiServer;

@RunWith(RobolectricTestRunner.class)
public class MainHomeTabActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		EarnTestHelper.startApp();
	}

	static MainHomeTabActivity openEarnScreen() throws Exception {
		MainHomeTabActivity earn = Robolectric.buildActivity(MainHomeTabActivity.class).setup().get();
		// The wait also ends if the screen finishes, so a start that closes the screen still
		// returns.
		await(() -> earn.recoAdapter.getCount() > 0 || earn.isFinishing());
		return earn;
	}

	static List<String> names(ArrayAdapter<ApkInfo> adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ApkInfo item = adapter.getItem(i);
			// Items of type 500 are named by their fixed name, all others by name.
			names.add(item.getType() == 500 ? item.getFixed_name() : item.getName());
		}
		return names;
	}

	@Test
	public void showsTheBalanceTheFixedEntriesAndTheAppsGamesAndTasksPages() throws Exception {
		MainHomeTabActivity earn = openEarnScreen();
		assertEquals("积分:1000", ((TextView) earn.findViewById(R.id.top_bar_title)).getText().toString());
		assertEquals(Arrays.asList("完善资料", "每日签到", "快看新闻", "天气通"), names(earn.recoAdapter));

		earn.findViewById(R.id.home_tab_02).performClick();
		await(() -> earn.appAdapter.getCount() > 0);
		assertEquals(Arrays.asList("记账本"), names(earn.appAdapter));
		earn.findViewById(R.id.home_tab_03).performClick();
		await(() -> earn.gameAdapter.getCount() > 0);
		assertEquals(Arrays.asList("消消乐"), names(earn.gameAdapter));

		// 记账本 installed waits for its trial (22), 消消乐 downloaded for its install (21); the server
		// offers 手机管家 to sign in (26) and 象棋 only to open (29)
		EarnTestHelper.install("com.example.notebook");
		EarnTestHelper.downloaded("com.example.game");
		earn.findViewById(R.id.home_tab_04_view).performClick();
		await(() -> earn.taskAdapter.getCount() > 0);
		assertEquals(Arrays.asList("手机管家", "记账本", "消消乐", "象棋"), names(earn.taskAdapter));
		List<Integer> states = new ArrayList<Integer>();
		for (int i = 0; i < earn.taskAdapter.getCount(); i++) {
			states.add(earn.taskAdapter.getItem(i).getTask_state());
		}
		assertEquals(Arrays.asList(26, 22, 21, 29), states);
	}

	@Test
	public void entriesOrderBySortAndAFixedEntryCanBeSerialized() throws Exception {
		MainHomeTabActivity earn = openEarnScreen();
		// 快看新闻 sort 1, 天气通 sort 2
		assertTrue(earn.recoAdapter.getItem(3).compareTo(earn.recoAdapter.getItem(2)) > 0);
		// ObjectOutputStream throws NotSerializableException if any field reached from the fixed
		// entry can't be serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(earn.recoAdapter.getItem(0));
	}

	@Test
	public void appsWithAChannelFolderShowWhileTheStorageCannotBeListed() throws Exception {
		// Both server apps get a channel folder while external storage is unmounted. The
		// recommended page still lists all four entries, and the task page shows only the server's
		// two offers.
		ServerState.app(101).put("cata", "news");
		ServerState.app(202).put("cata", "keeper");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File(TheApp.getInstance().getCacheDir(), "sdcard").toPath());
		MainHomeTabActivity earn = openEarnScreen();
		assertEquals(Arrays.asList("完善资料", "每日签到", "快看新闻", "天气通"), names(earn.recoAdapter));
		earn.findViewById(R.id.home_tab_04_view).performClick();
		await(() -> earn.taskAdapter.getCount() > 0);
		assertEquals(Arrays.asList("手机管家", "象棋"), names(earn.taskAdapter));
	}

	@Test
	public void rowRecycledForAFixedEntryKeepsItsIconWhenTheAppsIconArrives() throws Exception {
		MainHomeTabActivity earn = openEarnScreen();
		GridView grid = (GridView) earn.findViewById(R.id.home_tab_reco_gridView);
		View row = grid.getChildAt(0);
		// Dropping the image cache makes item 2's logo load again later. The row is then rebound
		// to fixed item 0, so the late bitmap must not replace the fixed entry's own icon.
		TheApp.getInstance().getImageManager().release();
		earn.recoAdapter.getView(2, row, grid);
		earn.recoAdapter.getView(0, row, grid);
		String logo = MyConstants.DOMAIN_NAME + earn.recoAdapter.getItem(2).getLogo();
		await(() -> TheApp.getInstance().getImageManager().getBitmap(logo) != null);
		ImageView icon = (ImageView) row.findViewById(R.id.home_tab_reco_listitem_iv);
		assertEquals(R.drawable.logo_per_info, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void taskCellRecycledForADownloadingItemKeepsNoEarlierAction() throws Exception {
		EarnTestHelper.install("com.example.notebook");
		EarnTestHelper.downloaded("com.example.game");
		MainHomeTabActivity earn = HomeAppsActivityTest.openTasks();
		DownloadManager dm = DownloadManager.getInstanse(TheApp.getInstance());
		// 手机管家 is registered as a downloading task by hand, so its button shows progress: 0% here.
		dm.getTaskMap().put("com.example.keeper", dm.new DownloadTask(new DownloadParams(202, DownloadType.Normal, 0, "",
				"手机管家", "com.example.keeper", new File(MyUtils.getRootPath() + "/apk"), 0, null, null, 0, 30, 80, 1, "", 1), null));
		GridView grid = (GridView) earn.findViewById(R.id.home_tab_task_gridView);
		// 消消乐's cell (install) shows 手机管家, downloading
		View cell = earn.taskAdapter.getView(0, earn.taskAdapter.getView(2, null, grid), grid);
		TextView btn = (TextView) cell.findViewById(R.id.home_task_btn);
		assertEquals("0%", btn.getText().toString());
		// Clicking must start nothing and show no toast. The install action from the cell's
		// earlier binding must not carry over to the downloading item.
		int toasts = ShadowToast.shownToastCount();
		btn.performClick();
		assertNull(shadowOf(TheApp.getInstance()).getNextStartedActivity());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void failedTaskLoadShowsTheErrorViewWhoseRetryLoadsAgain() throws Exception {
		MainHomeTabActivity earn = openEarnScreen();
		WifiServer.stop();
		earn.findViewById(R.id.home_tab_04_view).performClick();
		// The error view is looked up once; the same view must turn visible.
		View error = earn.taskPager.findViewById(R.id.loading_error);
		await(() -> error.getVisibility() == View.VISIBLE);

		WifiServer.start();
		earn.taskPager.findViewById(R.id.loading_error_refresh).performClick();
		await(() -> earn.taskAdapter.getCount() > 0);
		assertEquals(Arrays.asList("手机管家", "象棋"), names(earn.taskAdapter));
	}

	@Test
	public void earnScreenOpenedAgainAfterTheTaskPageRetriesItsRecommendedPage() throws Exception {
		MainHomeTabActivity earn = openEarnScreen();
		earn.findViewById(R.id.home_tab_04_view).performClick();
		await(() -> earn.taskAdapter.getCount() > 0);
		// The screen is left through the top bar's left button before the server stops. A fresh
		// screen must then show its recommended page's error view and load that page on retry.
		earn.findViewById(R.id.top_bar_left_btn).performClick();

		WifiServer.stop();
		MainHomeTabActivity again = Robolectric.buildActivity(MainHomeTabActivity.class).setup().get();
		await(() -> again.recoPager.findViewById(R.id.loading_error).getVisibility() == View.VISIBLE);
		WifiServer.start();
		again.recoPager.findViewById(R.id.loading_error_refresh).performClick();
		await(() -> again.recoAdapter.getCount() > 0);
		assertEquals(Arrays.asList("完善资料", "每日签到", "快看新闻", "天气通"), names(again.recoAdapter));
	}

	@Test
	public void blacklistedUserGetsTheBlacklistDialogWhoseButtonLeaves() throws Exception {
		ServerState.user(MyUtils.getUUID(TheApp.getInstance())).put("blacklist", true);
		MainHomeTabActivity earn = Robolectric.buildActivity(MainHomeTabActivity.class).setup().get();
		await(() -> ShadowDialog.getLatestDialog() instanceof AboutDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String content = ((TextView) dialog.findViewById(R.id.dialog_about_content)).getText().toString();
		assertTrue(content, content.startsWith("您已是黑名单用户"));
		// The recommended page's error view shows under the blacklist dialog.
		assertEquals(View.VISIBLE, earn.recoPager.findViewById(R.id.loading_error).getVisibility());

		dialog.findViewById(R.id.dialog_about_btn).performClick();
		assertTrue(earn.isFinishing());
	}
}
