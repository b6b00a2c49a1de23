package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.dialog.SubmitExchangeDialog;
import com.galvivex.wifiuser.ui.widget.WorldMsgView;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wifiserver.WifiServer;

/**
 * The exchange hall, other exchanges and records pages against WifiServer's data: "new_user",
 * "convert_cates", "convert_others" and "records".
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	private TheApp app;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
		// Robolectric keeps statics from test to test. The notification manager is fetched again
		// from this test's app. worldMsg is emptied because the start-up test counts its entries.
		MyUtils.mNotificationManager = null;
		WorldMsgView.worldMsg.clear();
	}

	/** The server knows this device with a complete profile before the app starts. */
	private JSONObject completeProfile() throws Exception {
		// Copied through its text, so changes here leave the "new_user" template in the data as it
		// was.
		JSONObject user = new JSONObject(WifiServer.data.getJSONObject("new_user").toString());
		// newId is the device's UUID, the value addParams sends, so the server finds this user.
		// u_is_per_info 1 means the profile is complete, so exchanges aren't sent to
		// MoreUserActivity.
		user.put("newId", MyUtils.getUUID(app)).put("uid", "20001").put("u_is_per_info", 1).put("u_phone", "13900000009")
				.put("u_qq", "123456").put("u_alipay", "pay@wifiuser.example").put("u_nick", "小李");
		WifiServer.users.put(user.getString("newId"), user);
		return user;
	}

	/** Starts the app, then the exchange tab's screen. */
	private MainExchangeActivity openExchangeTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> app.isInit());
		return AppTestHelper.startTab(main.get(), "EXCHANGE_ACTIVITY");
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Starts the activity from the very intent given, after checking that it names the
		// expected class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private List<String> notificationTexts() {
		List<String> texts = new ArrayList<String>();
		for (Notification n : notifications()) {
			// Every notification must have a content view with notify_content, or this throws
			// NullPointerException.
			texts.add(text(n.contentView.apply(app, new FrameLayout(app)), R.id.notify_content));
		}
		return texts;
	}

	private JSONArray records() throws Exception {
		return WifiServer.data.getJSONArray("records");
	}

	private void confirmExchange() {
		assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitExchangeDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subexchange_btn01).performClick();
	}

	@Test
	public void hallListsCategoriesAndItsRowsOpenTheirScreens() throws Exception {
		MainExchangeActivity hall = openExchangeTab();
		ListView list = (ListView) hall.findViewById(R.id.exchange_hall_list);
		// The server's "convert_cates" has three categories.
		await(() -> list.getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ChinaNet一天卡", text(row, R.id.hot_wifi_name));
		assertEquals("300积分", text(row, R.id.nedd_score));
		assertEquals("全国ChinaNet热点可用", text(row, R.id.scope));
		// 卡已兑完的分类没有兑换按钮
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.line_buy).getVisibility());
		assertEquals(View.VISIBLE, hall.findViewById(R.id.exchange_other_line).getVisibility());

		list.performItemClick(row, 0, 0);
		// An incomplete profile turns the click into a toast and opens MoreUserActivity.
		assertEquals("请先完善您的资料", ShadowToast.getTextOfLatestToast());
		assertEquals(MoreUserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Only the app's copy changes. The server still has the profile as incomplete.
		app.getUserInfo().setU_is_per_info(1);
		list.performItemClick(row, 0, 0);
		Intent intro = shadowOf(app).getNextStartedActivity();
		assertEquals(ExchangeIntroductionActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals(MainExchangeActivity.cateInfos.get(0), intro.getSerializableExtra("exchange_item_data"));

		hall.findViewById(R.id.line_earn).performClick();
		assertEquals(MainHomeTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		hall.findViewById(R.id.exchange_other_line).performClick();
		assertEquals(ExchangeOtherAcitivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hallOpenedAgainWithNoCategoriesLeftShowsNone() throws Exception {
		openExchangeTab();
		await(() -> MainExchangeActivity.cateInfos.size() == 3);
		// cateInfos is static. Opening the tab again must show the empty server list, not the
		// three rows kept from before.
		WifiServer.data.put("convert_cates", new JSONArray());
		MainExchangeActivity hall = AppTestHelper.startTab(main.get(), "EXCHANGE_ACTIVITY");
		ListView list = (ListView) hall.findViewById(R.id.exchange_hall_list);
		View none = hall.findViewById(R.id.exchange_tab_home_2_loading).findViewById(R.id.loading_null);
		await(() -> none.isShown());
		assertEquals(0, list.getCount());
	}

	@Test
	public void cardExchangeIsDeductedAndRecordedAndTooFewPointsAreRefused() throws Exception {
		JSONObject user = completeProfile();
		MainExchangeActivity hall = openExchangeTab();
		ListView list = (ListView) hall.findViewById(R.id.exchange_hall_list);
		await(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		ExchangeIntroductionActivity card = start(ExchangeIntroductionActivity.class, shadowOf(app).getNextStartedActivity());
		// A new user starts with 1000. After the 300 card, server and app must both show 1000 -
		// 300 = 700.
		assertEquals("积分:1000", text(card, R.id.top_bar_title));
		assertEquals("ChinaNet一天卡", text(card, R.id.card_style));
		assertEquals("300", text(card, R.id.card_score));
		assertEquals("兑换成功后在兑换记录中查看帐号和密码。", text(card, R.id.introdu1));

		card.findViewById(R.id.line_exchange).performClick();
		confirmExchange();
		await(() -> card.isFinishing());
		assertEquals(700, user.getInt("surplus_income"));
		assertEquals(700, app.getBalance());
		// The new record is appended last.
		JSONObject record = records().getJSONObject(records().length() - 1);
		assertEquals(user.getString("newId"), record.getString("newId"));
		assertEquals("CN20260001", record.getString("wifiNumber"));
		assertTrue(notificationTexts().contains("您的兑换申请已提交，请稍候留意信息"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals("com.galvivex.refresh.balance", broadcasts.get(broadcasts.size() - 1).getAction());

		// Item 2 costs more than the 700 left: refused in the app, and the server's balance stays
		// 700.
		list.performItemClick(null, 2, 2);
		ExchangeIntroductionActivity monthCard = start(ExchangeIntroductionActivity.class, shadowOf(app).getNextStartedActivity());
		monthCard.findViewById(R.id.line_exchange).performClick();
		assertEquals("抱歉，您的积分不足！", ShadowToast.getTextOfLatestToast());
		assertEquals(700, user.getInt("surplus_income"));
	}

	@Test
	public void anExchangeTheServerRefusesPostsTheFailureAndDeductsNothing() throws Exception {
		JSONObject user = completeProfile();
		MainExchangeActivity hall = openExchangeTab();
		ListView list = (ListView) hall.findViewById(R.id.exchange_hall_list);
		await(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		ExchangeIntroductionActivity card = start(ExchangeIntroductionActivity.class, shadowOf(app).getNextStartedActivity());
		// 积分在别处用掉了
		user.put("surplus_income", 100);
		int recorded = records().length();

		card.findViewById(R.id.line_exchange).performClick();
		confirmExchange();
		await(() -> card.isFinishing());
		assertTrue(notificationTexts().contains("抱歉，您的兑换申请提交失败，请重试！"));
		assertEquals(100, user.getInt("surplus_income"));
		// A refused exchange adds no record.
		assertEquals(recorded, records().length());
	}

	@Test
	public void otherExchangesOpenedAgainWithNoneLeftShowNone() throws Exception {
		openExchangeTab();
		ExchangeOtherAcitivity first = Robolectric.buildActivity(ExchangeOtherAcitivity.class).setup().get();
		// The count is only checked once loading has finished.
		await(() -> !first.findViewById(R.id.loading_progress).isShown());
		assertEquals(3, ((ListView) first.findViewById(R.id.list)).getCount());
		// A second screen must show the emptied list, not the first screen's three rows.
		WifiServer.data.put("convert_others", new JSONArray());
		ExchangeOtherAcitivity others = Robolectric.buildActivity(ExchangeOtherAcitivity.class).setup().get();
		ListView list = (ListView) others.findViewById(R.id.list);
		await(() -> others.findViewById(R.id.loading_null).isShown());
		assertEquals(0, list.getCount());
	}

	@Test
	public void otherExchangeChoosesAnItemAndSendsTheAccount() throws Exception {
		JSONObject user = completeProfile();
		openExchangeTab();
		ExchangeOtherAcitivity others = Robolectric.buildActivity(ExchangeOtherAcitivity.class).setup().get();
		ListView list = (ListView) others.findViewById(R.id.list);
		await(() -> list.getCount() == 3);
		assertEquals("支付宝", text(list.getAdapter().getView(1, null, list), R.id.home_tab_reco_listitem_tv1));

		// QQ：账号为空
		list.performItemClick(null, 0, 0);
		ExchangeActivity qq = start(ExchangeActivity.class, shadowOf(app).getNextStartedActivity());
		EditText qqInput = (EditText) qq.findViewById(R.id.exchange_item_input);
		// The input starts out filled with the profile's QQ.
		assertEquals("123456", qqInput.getText().toString());
		qqInput.setText("");
		qq.findViewById(R.id.exchange_item_btn).performClick();
		assertEquals("请输入您要操作的账号！", ShadowToast.getTextOfLatestToast());

		// 支付宝：账号在提示里，先选贵的，再选便宜的
		list.performItemClick(null, 1, 1);
		ExchangeActivity alipay = start(ExchangeActivity.class, shadowOf(app).getNextStartedActivity());
		GridView grid = (GridView) alipay.findViewById(R.id.exchange_item_gridView);
		await(() -> grid.getCount() == 2);
		// The Alipay account is only a hint, not text in the input. The record's account below
		// shows that an empty input sends the profile's account.
		assertEquals("pay@wifiuser.example", ((EditText) alipay.findViewById(R.id.exchange_item_input)).getHint().toString());
		assertEquals("1000积分", text(alipay, R.id.exchange_item_balance));
		// The second amount costs 2000, more than the 1000 balance, so it is refused before the
		// confirm dialog.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("2000积分", text(alipay, R.id.exchange_item_balance));
		alipay.findViewById(R.id.exchange_item_btn).performClick();
		assertEquals("抱歉，您的余额不足！", ShadowToast.getTextOfLatestToast());

		// The first amount costs the whole 1000, leaving 1000 - 1000 = 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		alipay.findViewById(R.id.exchange_item_btn).performClick();
		confirmExchange();
		await(() -> alipay.isFinishing());
		JSONObject record = records().getJSONObject(records().length() - 1);
		assertEquals("10元", record.getString("event"));
		assertEquals("pay@wifiuser.example", record.getString("account"));
		assertEquals(0, user.getInt("surplus_income"));
		assertEquals(0, app.getBalance());
	}

	/**
	 * An empty number means no card: password and active time are then empty too.
	 */
	private void addRecord(String newId, String event, int state, int convertType, String number) throws Exception {
		records().put(new JSONObject().put("id", records().length() + 1).put("newId", newId).put("event", event)
				.put("date", "2026121200093012").put("is_complete", state).put("convertType", convertType)
				.put("wifiNumber", number).put("wifiPassword", number.isEmpty() ? "" : "246810").put("wifiType", 1)
				.put("wifiActiveTime", number.isEmpty() ? "" : "2026-12-13").put("money", 300).put("logo", "")
				.put("account", ""));
	}

	@Test
	public void recordsPageShowsPagedRecordsWithTheirActions() throws Exception {
		String newId = completeProfile().getString("newId");
		// 22 + 1 + 1 + 1 = 25 records. Page 1 shows the newest 20 plus the loading row, 21 in all.
		for (int i = 0; i < 22; i++) {
			addRecord(newId, "5Q币", 0, 1, "");
		}
		addRecord(newId, "10Q币", 0, 1, "");
		addRecord(newId, "10元话费", 1, 3, "");
		addRecord(newId, "ChinaNet一天卡", 1, 0, "CN20269999");
		MainExchangeActivity exchange = openExchangeTab();
		// type 1 opens the records
		main.newIntent(new Intent(app, MainActivity.class).putExtra("type", 1));
		assertEquals("EXCHANGE_ACTIVITY", main.get().getTabHost().getCurrentTabTag());
		assertEquals(1, exchange.viewPager.getCurrentItem());
		ListView list = (ListView) exchange.findViewById(R.id.exchange_state_list);
		await(() -> list.getAdapter().getCount() == 21);

		View card = list.getAdapter().getView(0, null, list);
		assertEquals("兑换成功", text(card, R.id.exchange_state));
		assertEquals("查看帐号", text(card, R.id.account_state));
		card.findViewById(R.id.line_account_state).performClick();
		View account = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("CN20269999", text(account, R.id.account));
		assertEquals("246810", text(account, R.id.password));
		account.findViewById(R.id.password_tv).performClick();
		assertEquals("246810", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		account.findViewById(R.id.rel_instruction).performClick();
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(GlAndHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(4, help.getIntExtra("flag", 0));

		// 已完成的话费兑换，用一个“兑换中”的行显示
		View inProgress = list.getAdapter().getView(2, null, list);
		assertEquals("兑换中", text(inProgress, R.id.exchange_state));
		inProgress.findViewById(R.id.line_account_state).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		// The in-progress row is passed in as convertView, so a reused row must get its state text
		// set again.
		assertEquals("兑换成功", text(list.getAdapter().getView(1, inProgress, list), R.id.exchange_state));

		scrollToEnd(list);
		// 20 + 5: the short last page takes the loading footer away
		await(() -> list.getAdapter().getCount() == 25);
	}

	/** 资料完整的用户有count条兑换记录，打开兑换记录页，第1页（20条和加载条）已显示 */
	private MainExchangeActivity openRecords(int count) throws Exception {
		String newId = completeProfile().getString("newId");
		for (int i = 1; i <= count; i++) {
			addRecord(newId, i + "Q币", 0, 1, "");
		}
		MainExchangeActivity exchange = openExchangeTab();
		ListView list = (ListView) exchange.findViewById(R.id.exchange_state_list);
		exchange.findViewById(R.id.exchange_tab_02).performClick();
		await(() -> list.getCount() == 21);
		return exchange;
	}

	/** 滑到底加载下一页（最后一行是不能选的加载条） */
	private static void scrollToEnd(ListView list) throws Exception {
		// The last row is the loading row, which can't be selected, so the second-last row is
		// selected instead.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Robolectric doesn't scroll a ListView, so the list's own private scroll listener is
		// called directly. An end-of-list position, then the idle state, is what starts the next
		// page.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		AbsListView.OnScrollListener onScroll = (AbsListView.OnScrollListener) listener.get(list);
		onScroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		onScroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void recordsShownAgainAfterTheHallGoOnWithTheNextPage() throws Exception {
		// 25 records, newest first: page 2 holds 5 more, and row 24 is the oldest. Leaving and
		// coming back must carry on from page 2, not add page 1 again.
		MainExchangeActivity exchange = openRecords(25);
		ListView list = (ListView) exchange.findViewById(R.id.exchange_state_list);
		exchange.findViewById(R.id.exchange_tab_01).performClick();
		exchange.findViewById(R.id.exchange_tab_02).performClick();
		scrollToEnd(list);
		await(() -> list.getCount() > 21);
		// 第2页是最早的5条，第1页没有再加一遍
		assertEquals("1Q币", text(list.getAdapter().getView(24, null, list), R.id.hot_wifi_name));
	}

	@Test
	public void recordsStopAtAnEmptyPageAndLoadAfreshWhenShownAgain() throws Exception {
		// Exactly 20 records make page 2 empty.
		MainExchangeActivity exchange = openRecords(20);
		ListView list = (ListView) exchange.findViewById(R.id.exchange_state_list);
		scrollToEnd(list);
		// 第2页是空的：加载条去掉，不再往下翻页
		await(() -> list.getCount() == 20);
		// Added after the empty page. Showing the records again must load page 1 afresh, with the
		// new record first.
		addRecord(MyUtils.getUUID(app), "21Q币", 0, 1, "");
		exchange.findViewById(R.id.exchange_tab_01).performClick();
		exchange.findViewById(R.id.exchange_tab_02).performClick();
		await(() -> list.getAdapter().getCount() > 0
				&& "21Q币".equals(text(list.getAdapter().getView(0, null, list), R.id.hot_wifi_name)));
	}

	@Test
	public void recordsRetryLoadsAgainAfterAnError() throws Exception {
		MainExchangeActivity exchange = openExchangeTab();
		// Stopped before the records tab is opened, so its first load fails and the retry view
		// shows.
		WifiServer.stop();
		exchange.findViewById(R.id.exchange_tab_02).performClick();
		ListView list = (ListView) exchange.findViewById(R.id.exchange_state_list);
		View retry = ((View) list.getParent()).findViewById(R.id.loading_error_refresh);
		await(() -> retry.isShown());
		WifiServer.start();
		addRecord(MyUtils.getUUID(app), "10Q币", 0, 1, "");
		retry.performClick();
		await(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void startUpFetchesTheRecentExchangesAndNotifiesANewNoticeOnce() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// A non-zero notice id means start-up has handled the notices. 2 is the newest notice's
		// id.
		await(() -> app.isInit() && MySpData.getNotiId(app) != 0);
		assertEquals(2, MySpData.getNotiId(app));
		assertEquals(2, WorldMsgView.worldMsg.size());
		assertEquals(1, notifications().size());
		Notification notice = notifications().get(0);
		assertEquals("话费兑换即时到账", notice.tickerText.toString());
		assertEquals(MoreSysActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing init makes the new MainActivity load everything again.
		app.setInit(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The recent exchanges are added again, from 2 to 4, not replaced. The notice's id is
		// saved, so no second notification comes.
		await(() -> app.isInit() && WorldMsgView.worldMsg.size() == 4);
		assertEquals(1, notifications().size());
	}
}
