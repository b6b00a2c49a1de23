package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static com.galvivex.wifiuser.ui.Tables.color;
import static com.galvivex.wifiuser.ui.Tables.row;
import static com.galvivex.wifiuser.ui.Tables.rows;
import static com.galvivex.wifiuser.ui.Tables.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.util.MyUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wifiserver.TableApi;
import wifiserver.WifiServer;

/**
 * Value 174 opens the income table and 173 the exchange records, as the titles asserted below
 * show.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTableActivityTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
	}

	/** Opens the table as InitInfoDialog does, with the table's value. */
	private UserTableActivity open(int value) {
		Intent intent = new Intent(app, UserTableActivity.class).putExtra(UserTableActivity.INTENT_VALUE_KEY, value);
		return Robolectric.buildActivity(UserTableActivity.class, intent).setup().get();
	}

	private static ListView table(UserTableActivity activity) {
		// Both tables use the same three-column list layout.
		return (ListView) activity.findViewById(R.id.table_3c_listview);
	}

	@Test
	public void incomeTableShowsTheUsersIncomeTwentyAPageAndMoreAtTheEnd() throws Exception {
		UserTableActivity activity = open(174);
		ListView list = table(activity);
		// A new user has one income row, the new-user reward of 1000 points.
		await(() -> rows(list) == 1);
		assertEquals("积分明细", text(activity, R.id.top_bar_title));
		assertEquals("时间", text(activity, R.id.table_3c_title1));
		assertEquals("事件", text(activity, R.id.table_3c_title2));
		assertEquals("积分", text(activity, R.id.table_3c_title3));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// A row reads as its three cells joined by "|"; the reward's time is today's date with
		// hour and minute.
		assertTrue(row(list, 0), row(list, 0).matches(today + " \\d\\d:\\d\\d\\|新用户奖励\\|1000积分"));
		// One row fits on the first page, so there is no footer for more.
		assertEquals(0, list.getFooterViewsCount());

		JSONObject user = WifiServer.users.get(MyUtils.getUUID(app));
		// 24 sign-ins plus the reward make 25 rows: a first page of 20 and 5 more.
		for (int i = 1; i <= 24; i++) {
			TableApi.income(user, "签到" + i, i);
		}
		UserTableActivity again = open(174);
		ListView list2 = table(again);
		await(() -> rows(list2) == 20);
		// Newest first, so 签到24 heads the page and 签到5 ends it.
		assertTrue(row(list2, 0), row(list2, 0).endsWith("|签到24|24积分"));
		// The footer shows while more pages remain.
		assertEquals(1, list2.getFooterViewsCount());

		Tables.scrollToEnd(list2);
		// The second page holds 签到4 to 签到1 and then the reward, at rows 20 to 24.
		await(() -> rows(list2) == 25);
		assertTrue(row(list2, 20), row(list2, 20).endsWith("|签到4|4积分"));
		assertTrue(row(list2, 24), row(list2, 24).endsWith("|新用户奖励|1000积分"));
		// The footer goes once the last page has loaded.
		assertEquals(0, list2.getFooterViewsCount());
	}

	@Test
	public void exchangeRecordsTableShowsTimeRecordAndState() throws Exception {
		UserTableActivity empty = open(173);
		// This user has no records yet, so the empty view shows.
		await(() -> empty.findViewById(R.id.loading_null).getVisibility() == View.VISIBLE);
		assertEquals("兑换次数", text(empty, R.id.top_bar_title));

		String newId = MyUtils.getUUID(app);
		JSONArray records = WifiServer.data.getJSONArray("records");
		// Records belong to a user by newId.
		records.put(record(1, "移动WiFi卡1天", "20150310001230", 1, 0).put("newId", newId));
		records.put(record(2, "Q币10个", "20150311000905", 0, 1).put("newId", newId));
		records.put(record(3, "话费10元", "20150312002110", 2, 3).put("newId", newId));
		UserTableActivity activity = open(173);
		ListView list = table(activity);
		await(() -> rows(list) == 3);
		assertEquals("时间", text(activity, R.id.table_3c_title1));
		assertEquals("记录", text(activity, R.id.table_3c_title2));
		assertEquals("状态", text(activity, R.id.table_3c_title3));
		// Newest first; the time shows as month-day hour:minute, e.g. "20150312002110" gives
		// "03-12 21:10".
		assertEquals("03-12 21:10|话费10元|兑换失败", row(list, 0));
		assertEquals("03-11 09:05|Q币10个|兑换中", row(list, 1));
		assertEquals("03-10 12:30|移动WiFi卡1天|已成功", row(list, 2));
		// Only the completed record (is_complete 1) is green; pending (0) and failed (2) are red.
		int red = app.getResources().getColor(R.color.table_con_tv_red);
		assertEquals(red, color(list, 0));
		assertEquals(red, color(list, 1));
		assertEquals(app.getResources().getColor(R.color.table_con_tv_green), color(list, 2));
	}

	/**
	 * A record as data.json's "records" list holds it for the server to answer with.
	 */
	private static JSONObject record(int id, String event, String date, int isComplete, int convertType)
			throws Exception {
		JSONObject record = new JSONObject();
		record.put("id", id);
		record.put("event", event);
		record.put("date", date);
		record.put("is_complete", isComplete);
		record.put("convertType", convertType);
		// Only a completed record carries a WiFi number and password.
		record.put("wifiNumber", isComplete == 1 ? "wx0310" : "");
		record.put("wifiPassword", isComplete == 1 ? "6688" : "");
		record.put("wifiType", 1);
		record.put("wifiActiveTime", "2015-03-11");
		record.put("money", 1000);
		record.put("logo", "");
		record.put("account", "");
		return record;
	}

	@Test
	public void tipLineTurnsEveryThreeSecondsAndOpensTheTipsPage() throws Exception {
		String[] tips = app.getResources().getStringArray(R.array.user_tips_array);
		UserTableActivity activity = open(174);
		TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.txtSwitcher);

		// The switcher starts on the first tip.
		assertTrue(Tables.tips(switcher).contains(tips[0]));
		switcher.performClick();
		// The first tip opens the tips page with flag 1.
		Intent gl = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlAndHelpActivity.class.getName(), gl.getComponent().getClassName());
		assertEquals(1, gl.getIntExtra("flag", 0));

		// Advances the paused main looper by 3 seconds so the next tip is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Tables.tips(switcher).contains(tips[1]));
		switcher.performClick();
		// The second tip opens the tips page with flag 3.
		Intent qa = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlAndHelpActivity.class.getName(), qa.getComponent().getClassName());
		assertEquals(3, qa.getIntExtra("flag", 0));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Tables.tips(switcher).contains(tips[2]));
		switcher.performClick();
		// The third tip opens the extension centre and leaves this table open.
		Intent centre = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExtensionCenterActivity.class.getName(), centre.getComponent().getClassName());
		assertFalse(activity.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After the third tip the line wraps back to the first.
		assertTrue(Tables.tips(switcher).contains(tips[0]));

		// Flags 1 to 4 each give a page title, and the back button finishes the page.
		String[] titles = { "赚钱攻略", "使用帮助", "常见问题", "使用说明" };
		for (int flag = 1; flag <= 4; flag++) {
			GlAndHelpActivity page = Robolectric
					.buildActivity(GlAndHelpActivity.class, new Intent(app, GlAndHelpActivity.class).putExtra("flag", flag))
					.setup().get();
			assertEquals(titles[flag - 1], text(page, R.id.top_bar_title));
			page.findViewById(R.id.top_bar_left_btn).performClick();
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void failedLoadShowsTheErrorViewAndItsRetryLoadsAgain() throws Exception {
		// The server is stopped before opening, so the first load fails.
		WifiServer.stop();
		UserTableActivity activity = open(174);
		await(() -> activity.findViewById(R.id.loading_error).getVisibility() == View.VISIBLE);
		ListView list = table(activity);
		// A failed load leaves the list empty.
		assertEquals(0, rows(list));

		// Restarted before the retry, so the refresh loads the new user's reward row.
		WifiServer.start();
		activity.findViewById(R.id.loading_error_refresh).performClick();
		await(() -> rows(list) == 1);
		// The loading layout is hidden once rows show.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
		assertTrue(row(list, 0), row(list, 0).endsWith("|新用户奖励|1000积分"));
	}

	/** Opens the table while the server answers every request with an empty payload, until the error view shows. */
	private UserTableActivity openUnreadable(int value) throws Exception {
		// Frees the address for the server below, which the app then reaches instead.
		WifiServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			// Code 100 with an empty "r": a success answer that lacks the list.
			byte[] bytes = "{\"code\":100,\"r\":{}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			UserTableActivity activity = open(value);
			await(() -> activity.findViewById(R.id.loading_error).getVisibility() == View.VISIBLE);
			return activity;
		} finally {
			// Stops at once, without waiting for open exchanges.
			server.stop(0);
			WifiServer.start();
		}
	}

	@Test
	public void aFirstPageWithoutItsListShowsTheErrorViewAndItsRetryLoadsAgain() throws Exception {
		UserTableActivity records = openUnreadable(173);
		// The records table also shows no rows for such an answer.
		assertEquals(0, rows(table(records)));

		UserTableActivity income = openUnreadable(174);
		ListView list = table(income);
		// The retry reaches the restarted WifiServer and loads the usual list.
		income.findViewById(R.id.loading_error_refresh).performClick();
		await(() -> rows(list) == 1);
		assertTrue(row(list, 0), row(list, 0).endsWith("|新用户奖励|1000积分"));
	}
}
