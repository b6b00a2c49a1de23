package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static com.galvivex.wifiuser.AppTestHelper.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.CheckNetDialog;
import com.galvivex.wifiuser.dialog.ExitDialog;
import com.galvivex.wifiuser.dialog.InitInfoDialog;
import com.galvivex.wifiuser.entity.WifiNetInfo;
import com.galvivex.wifiuser.util.MySpData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import wifiserver.WifiServer;

@RunWith(RobolectricTestRunner.class)
public class MainWifiActivityTest {
	private TheApp app;
	private WifiManager wm;
	private int homeId, officeId;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		WifiServer.data.remove("update");
		app = TheApp.getInstance();
		wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		homeId = wm.addNetwork(saved("Home"));
		officeId = wm.addNetwork(saved("Office"));
		wm.addNetwork(saved("Cafe"));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"Home\"");
		shadowOf(info).setRssi(-50);
		shadowOf(info).setNetworkId(homeId);
		shadowOf(wm).setConnectionInfo(info);
		// Home is saved and connected, Office saved, Neighbor locked and unsaved, CMCC open; saved
		// Cafe is absent from the scan.
		shadowOf(wm).setScanResults(Arrays.asList(scan("Home", "[WPA2-PSK]", -50), scan("Office", "[WPA-PSK]", -75),
				scan("Neighbor", "[WPA2-PSK]", -90), scan("CMCC", "[ESS]", -60)));
	}

	private static WifiConfiguration saved(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// Configured SSIDs carry double quotes; configured() matches the same form.
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return config;
	}

	private MainWifiActivity startWifiTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> app.isInit());
		MainWifiActivity wifi = AppTestHelper.startTab(main, "WIFI_ACTIVITY");
		ListView list = (ListView) wifi.findViewById(R.id.listview);
		// Each poll advances the main looper 100 ms, so the posted and delayed work that fills the
		// list gets to run.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getAdapter().getCount() > 0;
		});
		return wifi;
	}

	private static WifiNetInfo row(MainWifiActivity wifi, String name) {
		ListView list = (ListView) wifi.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			WifiNetInfo info = (WifiNetInfo) list.getAdapter().getItem(i);
			if (info.getName().equals(name)) {
				return info;
			}
		}
		return null;
	}

	private static void tap(MainWifiActivity wifi, String name) {
		ListView list = (ListView) wifi.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((WifiNetInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
	}

	@Test
	public void listShowsEachNetworkWithItsStateAndTheSwitchTurnsWifiOffAndOn() throws Exception {
		MainWifiActivity wifi = startWifiTab();
		// States follow the setup: 0 connected Home, 1 open CMCC, 2 the ChinaNet row, 3 saved
		// Office in range, 4 locked unsaved Neighbor, 5 saved Cafe with no scan result.
		assertEquals(0, row(wifi, "Home").getState());
		assertEquals(1, row(wifi, "CMCC").getState());
		assertEquals(2, row(wifi, "中国电信ChinaNet").getState());
		assertEquals(3, row(wifi, "Office").getState());
		assertEquals(4, row(wifi, "Neighbor").getState());
		assertEquals(5, row(wifi, "Cafe").getState());
		ListView list = (ListView) wifi.findViewById(R.id.listview);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Home", ((TextView) first.findViewById(R.id.wifi_name)).getText().toString());
		assertEquals("已连接", ((TextView) first.findViewById(R.id.signal_state)).getText().toString());
		assertEquals("信号强", ((TextView) first.findViewById(R.id.signal_strength)).getText().toString());

		CheckBox wifiSwitch = (CheckBox) wifi.findViewById(R.id.checkBox);
		wifiSwitch.setChecked(false);
		assertFalse(wm.isWifiEnabled());
		assertEquals(View.VISIBLE, wifi.findViewById(R.id.line_empty).getVisibility());
		wifiSwitch.setChecked(true);
		assertTrue(wm.isWifiEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return wifi.findViewById(R.id.line_list).getVisibility() == View.VISIBLE;
		});
	}

	/**
	 * Advances the main looper in 10 ms steps until uptime has moved on by millis, so delayed work
	 * runs in order along the way; 3000 takes about 300 steps.
	 */
	private static void idleFor(long millis) throws Exception {
		long until = SystemClock.uptimeMillis() + millis;
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return SystemClock.uptimeMillis() >= until;
		});
	}

	@Test
	public void theListKeepsRefreshingAfterAFailedScanAndCheckingTheBoxShowsTheNewScanAtOnce() throws Exception {
		MainWifiActivity wifi = startWifiTab();
		// A null result makes the scan fail. The timed refresh must keep running and pick up
		// Library afterwards.
		shadowOf(wm).setScanResults(null);
		idleFor(3000);
		shadowOf(wm).setScanResults(Arrays.asList(scan("Library", "[ESS]", -70)));
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return row(wifi, "Library") != null;
		});

		shadowOf(wm).setScanResults(Arrays.asList(scan("Park", "[ESS]", -70)));
		CheckBox wifiSwitch = (CheckBox) wifi.findViewById(R.id.checkBox);
		wifiSwitch.setChecked(false);
		wifiSwitch.setChecked(true);
		// the box's own rescan, well before the next timed one
		idleFor(1500);
		assertNotNull(row(wifi, "Park"));
	}

	@Test
	public void closingTheTabUnregistersItsReceiverAndStopsTheRefresh() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> app.isInit());
		ActivityController<MainWifiActivity> tab = Robolectric.buildActivity(MainWifiActivity.class).setup();
		MainWifiActivity wifi = tab.get();
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return row(wifi, "Home") != null;
		});
		// After destroy, three seconds of clock must not bring Library into the list, and the
		// receiver must be unregistered.
		tab.pause().stop().destroy();
		shadowOf(wm).setScanResults(Arrays.asList(scan("Library", "[ESS]", -70)));
		idleFor(3000);
		assertNull(row(wifi, "Library"));
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Compared by identity with the activity's own receiver field.
			assertFalse(wrapper.getBroadcastReceiver() == wifi.receiver);
		}
	}

	@Test
	public void passwordConnectsAndSharesTheHotspotEmptyPasswordIsRefusedOpenHotspotConnects() throws Exception {
		MainWifiActivity wifi = startWifiTab();
		tap(wifi, "Neighbor");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.item_ok).performClick();
		assertEquals("请输入合法字符...", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.editText)).setText("secret88");
		((CheckBox) dialog.findViewById(R.id.share_checkbox)).setChecked(true);
		dialog.findViewById(R.id.item_ok).performClick();
		assertFalse(dialog.isShowing());
		int neighborId = configured("Neighbor").networkId;
		// WifiConfiguration keeps an ASCII passphrase in double quotes.
		assertEquals("\"secret88\"", configured("Neighbor").preSharedKey);
		assertTrue(shadowOf(wm).isNetworkEnabled(neighborId));

		// Ten seconds of clock let the share go out; the server then holds the ssid and password
		// under shared_wifi.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> WifiServer.data.has("shared_wifi"));
		JSONObject shared = WifiServer.data.getJSONArray("shared_wifi").getJSONObject(0);
		assertEquals("Neighbor", shared.getString("ssid"));
		assertEquals("secret88", shared.getString("pass"));

		tap(wifi, "CMCC");
		assertTrue(shadowOf(wm).isNetworkEnabled(configured("CMCC").networkId));
	}

	@Test
	public void aNetworkWhoseNameLiesInsideASavedOneIsNotSavedAndAsksForItsPassword() throws Exception {
		// Neighbor_5G contains "Neighbor", yet Neighbor must stay unsaved (state 4) and ask for a
		// password, so saved names must match whole.
		wm.addNetwork(saved("Neighbor_5G"));
		MainWifiActivity wifi = startWifiTab();
		assertEquals(4, row(wifi, "Neighbor").getState());
		tap(wifi, "Neighbor");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editText));
	}

	@Test
	public void passwordDialogClosesOnAnOpenNetworkAndSharesNothingForARefusedPassword() throws Exception {
		shadowOf(wm).setScanResults(Arrays.asList(scan("Neighbor", "[WPA2-PSK]", -90), scan("Library", "[ESS]", -70)));
		MainWifiActivity wifi = startWifiTab();
		tap(wifi, "Neighbor");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.share_checkbox)).setChecked(true);
		// With an empty password and sharing ticked, the dialog stays open and no share host is
		// set.
		dialog.findViewById(R.id.item_ok).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(null, app.getShareWifi().getShareHostName());

		tap(wifi, "Library");
		dialog = ShadowDialog.getLatestDialog();
		// Library is open, so OK connects and closes the dialog with no password.
		dialog.findViewById(R.id.item_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(wm).isNetworkEnabled(configured("Library").networkId));
	}

	private WifiConfiguration configured(String ssid) {
		for (WifiConfiguration config : wm.getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	@Test
	public void actionDialogReconnectsDisconnectsAndDeletesTheSavedNetwork() throws Exception {
		MainWifiActivity wifi = startWifiTab();
		tap(wifi, "Home");
		ShadowDialog.getLatestDialog().findViewById(R.id.rel_item_can).performClick();
		assertEquals(homeId, (int) shadowOf(wm).getLastEnabledNetwork().first);
		assertTrue(shadowOf(wm).isNetworkEnabled(homeId));

		tap(wifi, "Home");
		ShadowDialog.getLatestDialog().findViewById(R.id.rel_break_link).performClick();
		assertFalse(shadowOf(wm).isNetworkEnabled(homeId));

		int before = wm.getConfiguredNetworks().size();
		tap(wifi, "Office");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// For a saved network that is not connected, this button reads 删除连接 and removes the saved
		// config.
		assertEquals("删除连接", ((TextView) dialog.findViewById(R.id.item_break_tv)).getText().toString());
		dialog.findViewById(R.id.rel_break_link).performClick();
		assertEquals(before - 1, wm.getConfiguredNetworks().size());
		assertEquals(null, configured("Office"));
		assertNotNull(configured("Home"));
		// the deleted network's row stays until the list refreshes
		tap(wifi, "Office");
		ShadowDialog.getLatestDialog().findViewById(R.id.rel_break_link).performClick();
		tap(wifi, "Office");
		ShadowDialog.getLatestDialog().findViewById(R.id.rel_item_can).performClick();
		// Deleting or connecting the stale row again must neither remove another saved network nor
		// add Office back, so the count stays before - 1.
		assertEquals(before - 1, wm.getConfiguredNetworks().size());
	}

	@Test
	public void nearbyPlaceholderOpensNearActivity() throws Exception {
		MainWifiActivity wifi = startWifiTab();
		tap(wifi, "中国电信ChinaNet");
		Intent near = shadowOf(wifi).getNextStartedActivity();
		assertEquals(NearActivity.class.getName(), near.getComponent().getClassName());
		assertEquals("中国电信ChinaNet", near.getStringExtra("type"));
	}

	@Test
	public void newUserGetsTheFirstLoginNotificationAndTheNetTypeHintStaysOffOnceTicked() throws Exception {
		// the exchange notice was seen before, so start-up notifies only the first login
		MySpData.saveNotiId(app, 2);
		startWifiTab();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		List<Dialog> hints = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CheckNetDialog) {
				hints.add(dialog);
			}
		}
		assertEquals(1, hints.size());
		((CheckBox) hints.get(0).findViewById(R.id.dialog_checknet_cb)).setChecked(true);
		assertFalse(MySpData.getIsHintNetType(app));
	}

	@Test
	public void wifiOffAtStartUnticksTheBoxAndTheEnabledBroadcastBringsTheListBack() throws Exception {
		wm.setWifiEnabled(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> app.isInit());
		MainWifiActivity wifi = AppTestHelper.startTab(main, "WIFI_ACTIVITY");
		assertFalse(((CheckBox) wifi.findViewById(R.id.checkBox)).isChecked());
		assertFalse(wm.isWifiEnabled());

		// Wifi back on plus the enabled broadcast restores the list; the scan results stay
		// unchanged.
		wm.setWifiEnabled(true);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ListView list = (ListView) wifi.findViewById(R.id.listview);
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getAdapter().getCount() > 0;
		});
		assertEquals(View.VISIBLE, wifi.findViewById(R.id.line_list).getVisibility());
	}

	@Test
	public void paidExchangeNotificationKeepsItsOwnIntentBesideTheFirstLoginOne() throws Exception {
		MySpData.saveNotiId(app, 2);
		startWifiTab();
		// Editing the server's user between starts, by dropping "seen" and setting real_money to
		// 20, gives the second start an exchange to notify.
		JSONObject user = WifiServer.users.get(com.galvivex.wifiuser.util.MyUtils.getUUID(app));
		user.remove("seen");
		user.put("real_money", 20);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so only the second start's notifications are counted.
		nm.cancelAll();

		app.setInit(false);
		startWifiTab();
		assertEquals(2, shadowOf(nm).size());
		int paid = 0;
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			// One intent carries type 1 and the other none or 0, so each notification keeps its
			// own intent.
			paid += shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("type", 0);
		}
		assertEquals(1, paid);
	}

	@Test
	public void returningUserWhoseIncomeGrewGetsInitInfoDialogAndARechargeNotification() throws Exception {
		startWifiTab();
		String newId = com.galvivex.wifiuser.util.MyUtils.getUUID(app);
		// Income at last exit was 1000 and the server now reports 1300, so the dialog shows 1300 -
		// 1000 = 300积分.
		MySpData.saveTotalIncomeAtOut(app, 1000);
		MySpData.saveInviteNumsAtOut(app, 0);
		MySpData.saveRealMoneyAtOut(app, 0);
		// Turning the net-type hint off keeps its dialog out of this start.
		MySpData.saveIsHintNetType(app, false);
		JSONObject user = WifiServer.users.get(newId);
		user.put("total_income", 1300).put("real_money", 20);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		app.setInit(false);
		MainWifiActivity wifi = startWifiTab();
		Dialog dialog = AppTestHelper.shown(InitInfoDialog.class);
		assertEquals("300积分", ((TextView) dialog.findViewById(R.id.dialog_initinfo_money)).getText().toString());
		dialog.findViewById(R.id.dialog_initinfo_btn2).performClick();
		Intent table = shadowOf(wifi).getNextStartedActivity();
		assertEquals(UserTableActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(174, table.getIntExtra("user_table_value", 0));
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, shadowOf(nm).getAllNotifications().get(0).contentIntent == null ? 0 : 1);
	}

	@Test
	public void backShowsThisSessionsIncomeAndExitSavesTheTotals() throws Exception {
		MainWifiActivity wifi = startWifiTab();
		WifiServer.users.get(com.galvivex.wifiuser.util.MyUtils.getUUID(app)).put("total_income", 1250);
		// The exit dialog's 250 is the 1250 total less the 1000 stored at the start.
		app.setValuesByJson("{\"surplus_income\":1250,\"total_income\":1250,\"invite_income\":0,\"invite_nums\":2,"
				+ "\"convert_money\":0,\"real_money\":5,\"convert_nums\":0}");
		wifi.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog);
		assertEquals("250", ((TextView) dialog.findViewById(R.id.dialog_exit_invite)).getText().toString());
		assertEquals("1250", ((TextView) dialog.findViewById(R.id.dialog_exit_money)).getText().toString());

		// btn2 opens the earn screen without finishing; btn1 finishes and stores total income,
		// invite count and real money.
		dialog.findViewById(R.id.dialog_exit_btn2).performClick();
		assertEquals(MainHomeTabActivity.class.getName(),
				shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());

		wifi.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_btn1).performClick();
		assertTrue(wifi.isFinishing());
		assertEquals(1250, MySpData.getTotalIncomeAtOut(app));
		assertEquals(2, MySpData.getInviteNumsAtOut(app));
		assertEquals(5, MySpData.getRealMoneyAtOut(app));
	}
}
