package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.EarnTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.NewTaskDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeNewTaskActivityTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		EarnTestHelper.startApp();
		app = TheApp.getInstance();
	}

	/**
	 * Each row is built from the adapter, so the texts follow the adapter's current data whether
	 * or not the list has laid out rows.
	 */
	private static List<String> subtitles(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView tv = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.home_newtask_listitem_tv2);
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	private String started() {
		// Each call removes the intent it returns, so consecutive calls see consecutive starts.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void newUserTasksShowTheirStateAShareEarnsItsRewardAndTheOtherRowsOpenTheirScreens() throws Exception {
		Dialog dialog = AppTestHelper.shown(NewTaskDialog.class);
		dialog.findViewById(R.id.dialog_clearcache_btn01).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeNewTaskActivity.class.getName(), intent.getComponent().getClassName());

		HomeNewTaskActivity tasks = Robolectric.buildActivity(HomeNewTaskActivity.class, intent).setup().get();
		ListView list = (ListView) tasks.findViewById(R.id.layout_listview);
		// Six rows in a fixed order. Item clicks below use these positions: 0 profile, 1 sign-in,
		// 2 share, 5 install.
		await(() -> list.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList("填写资料即可获得奖励", "每天签到都有奖励", "分享到朋友圈获得奖励", "分享到QQ空间获得奖励",
				"分享到新浪微博获得奖励", "安装体验应用获得积分"), subtitles(list));

		// 手机上有能分享文字的应用
		ComponentName share = new ComponentName("com.example.share", "com.example.share.Send");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
		list.performItemClick(null, 2, 2);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.invite_hint) + "http://www.wifiuser.example/apk/wifiuser.apk",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		// The row text changes only after the reward is booked, so wait for it.
		await(() -> subtitles(list).size() == 6 && subtitles(list).get(2).equals("已分享"));
		assertTrue(EarnTestHelper.notifications().contains("恭喜你微信朋友圈分享成功!|获得奖励0.1元"));
		// The balance starts at 1000, so 1100 means the share added 100, while the notification
		// words it as 0.1元.
		assertEquals("账户余额：1100元", ((TextView) tasks.findViewById(R.id.top_bar_title)).getText().toString());

		list.performItemClick(null, 0, 0);
		assertEquals(MoreUserActivity.class.getName(), started());
		list.performItemClick(null, 1, 1);
		assertEquals(HomeRegisterActivity.class.getName(), started());
		list.performItemClick(null, 5, 5);
		assertEquals(MainHomeTabActivity.class.getName(), started());
		// The install row also finishes the task screen after starting the earn screen.
		assertTrue(tasks.isFinishing());
	}

	@Test
	public void installRowOpensTheEarnScreenAgainAfterItWasClosed() throws Exception {
		// The earn screen is closed first, so the install row must start it again rather than rely
		// on one already open.
		MainHomeTabActivityTest.openEarnScreen().findViewById(R.id.top_bar_left_btn).performClick();
		shadowOf(app).clearNextStartedActivities();
		HomeNewTaskActivity tasks = Robolectric.buildActivity(HomeNewTaskActivity.class).setup().get();
		ListView list = (ListView) tasks.findViewById(R.id.layout_listview);
		await(() -> list.getAdapter().getCount() == 6);
		list.performItemClick(null, 5, 5);
		assertEquals(MainHomeTabActivity.class.getName(), started());
	}

	@Test
	public void signingInFromItsRowShowsTheRowSignedWhenTheTasksResume() throws Exception {
		ActivityController<HomeNewTaskActivity> tasks = Robolectric.buildActivity(HomeNewTaskActivity.class).setup();
		ListView list = (ListView) tasks.get().findViewById(R.id.layout_listview);
		await(() -> list.getAdapter().getCount() == 6);
		list.performItemClick(null, 1, 1);
		Intent sign = shadowOf(app).getNextStartedActivity();
		HomeRegisterActivity register = Robolectric.buildActivity(HomeRegisterActivity.class, sign).setup().get();
		register.findViewById(R.id.home_register_btn).performClick();
		await(() -> register.isFinishing());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		// The row states are reloaded on resume. Without the pause and resume the row would still
		// show unsigned.
		tasks.pause().resume();
		await(() -> subtitles(list).size() == 6 && subtitles(list).get(1).equals("今日已签到"));
	}
}
