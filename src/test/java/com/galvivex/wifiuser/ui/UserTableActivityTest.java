package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static com.galvivex.wifiuser.ui.Tables.row;
import static com.galvivex.wifiuser.ui.Tables.rows;
import static com.galvivex.wifiuser.ui.Tables.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wifiserver.TableApi;
import wifiserver.WifiServer;

@RunWith(RobolectricTestRunner.class)
public class UserTableActivityTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		WifiServer.start();
	}

	/** Opens the table as InitInfoDialog does, with the table's value. */
	private UserTableActivity open(int value) {
		Intent intent = new Intent(app, UserTableActivity.class).putExtra(UserTableActivity.INTENT_VALUE_KEY, value);
		return Robolectric.buildActivity(UserTableActivity.class, intent).setup().get();
	}

	private static ListView table(UserTableActivity activity) {
		return (ListView) activity.findViewById(R.id.table_3c_listview);
	}

	@Test
	public void incomeTableShowsTheUsersIncomeTwentyAPageAndMoreAtTheEnd() throws Exception {
		UserTableActivity activity = open(174);
		ListView list = table(activity);
		await(() -> rows(list) == 1);
		assertEquals("积分明细", text(activity, R.id.top_bar_title));
		assertEquals("时间", text(activity, R.id.table_3c_title1));
		assertEquals("事件", text(activity, R.id.table_3c_title2));
		assertEquals("积分", text(activity, R.id.table_3c_title3));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(row(list, 0), row(list, 0).matches(today + " \\d\\d:\\d\\d\\|新用户奖励\\|1000积分"));
		assertEquals(0, list.getFooterViewsCount());

		JSONObject user = WifiServer.users.get(MyUtils.getUUID(app));
		for (int i = 1; i <= 24; i++) {
			TableApi.income(user, "签到" + i, i);
		}
		UserTableActivity again = open(174);
		ListView list2 = table(again);
		await(() -> rows(list2) == 20);
		assertTrue(row(list2, 0), row(list2, 0).endsWith("|签到24|24积分"));
		assertEquals(1, list2.getFooterViewsCount());

		Tables.scrollToEnd(list2);
		await(() -> rows(list2) == 25);
		assertTrue(row(list2, 20), row(list2, 20).endsWith("|签到4|4积分"));
		assertTrue(row(list2, 24), row(list2, 24).endsWith("|新用户奖励|1000积分"));
		assertEquals(0, list2.getFooterViewsCount());
	}

	@Test
	public void failedLoadShowsTheErrorViewAndItsRetryLoadsAgain() throws Exception {
		WifiServer.stop();
		UserTableActivity activity = open(174);
		await(() -> activity.findViewById(R.id.loading_error).getVisibility() == View.VISIBLE);
		ListView list = table(activity);
		assertEquals(0, rows(list));

		WifiServer.start();
		activity.findViewById(R.id.loading_error_refresh).performClick();
		await(() -> rows(list) == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
		assertTrue(row(list, 0), row(list, 0).endsWith("|新用户奖励|1000积分"));
	}
}
