package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.ImageManager;
import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.dialog.ClearCacheDialog;
import com.galvivex.wifiuser.entity.ExpAppData;
import com.galvivex.wifiuser.entity.NoticeListInfo;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wifiserver.WifiServer;

/**
 * Robolectric tests of the more tab and the screens it opens. Tests change WifiServer.data and
 * expect the app's next request to see the change.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
	}

	/** Starts the app, then the more tab's screen. */
	private MainMoreActivity openMoreTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> app.isInit());
		return AppTestHelper.startTab(main, "MORE_ACTIVITY");
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails early when the intent targets another screen, instead of building the wrong
		// activity from it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Intent nextStarted() {
		// Each call removes one intent from the application's queue of started activities, so
		// calls must follow the clicks that started them, in order.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void cacheSizeShowsAndClearingDeletesTheFolder() throws Exception {
		// The cache size counts files in subfolders too: 2048 bytes under apk/ plus 1024 at the
		// root make 3072 bytes, shown as 3.00K.
		File root = new File(MyUtils.getRootPath());
		File apk = new File(root, "apk/a.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[2048]);
		Files.write(new File(root, "b.jpg").toPath(), new byte[1024]);
		MainMoreActivity more = openMoreTab();
		assertEquals("共3.00K", text(more, R.id.cache_size_tv));

		more.findViewById(R.id.more_clear).performClick();
		ClearCacheDialog dialog = (ClearCacheDialog) ShadowDialog.getLatestDialog();
		// The dialog's size text is waited for, not read at once.
		await(() -> text(dialog.getWindow().getDecorView(), R.id.dialog_clearcache_content).contains("(共3.00K)"));
		dialog.findViewById(R.id.dialog_clearcache_btn02).performClick();
		await(() -> "恭喜您已成功清理(共3.00K)缓存！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());
		// The tab's label drops to 0.00K without the tab being reopened.
		assertEquals("共0.00K", text(more, R.id.cache_size_tv));
	}

	@Test
	public void killSettingIsKeptAndOpeningAnAppReadsIt() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Another process is running, so killing has something to act on. getBackgroundPackage
		// records the package last passed to killBackgroundProcesses.
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.other.game", 2, null)));
		ExpAppData game = new ExpAppData();
		game.setPkgName("com.elvozo.wifi");
		game.setName("体验");
		game.setCondition(1);
		game.setExpTime(60);
		game.setToastMsg("");
		MainMoreActivity more = openMoreTab();
		CheckBox box = (CheckBox) more.findViewById(R.id.checkBox);
		assertFalse(box.isChecked());
		MyUtils.openApp(more, game);
		// With the box unchecked, opening an app kills nothing.
		assertNull(shadowOf(am).getBackgroundPackage());

		box.performClick();
		assertTrue(MySpData.getKillProState(app));
		// A new screen shows the box checked, so the setting is stored rather than held by the
		// first screen.
		MainMoreActivity again = Robolectric.buildActivity(MainMoreActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
		MyUtils.openApp(again, game);
		assertEquals("com.other.game", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void systemNoticesListNewestFirstRefreshAndOpenWithTheirImages() throws Exception {
		MainMoreActivity more = openMoreTab();
		more.findViewById(R.id.more_sys).performClick();
		// Opening the notices hides the tab's hint at once.
		assertEquals(View.GONE, more.findViewById(R.id.more_gonggao_hint).getVisibility());
		MoreSysActivity sys = start(MoreSysActivity.class, nextStarted());
		ListView list = (ListView) sys.findViewById(R.id.layout_listview);
		await(() -> list.getCount() == 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("话费兑换即时到账", text(newest, R.id.more_sys_listitem_tv1));
		assertEquals("2026-12-12 09:30", text(newest, R.id.more_sys_listitem_tv2));
		// Only the first row carries the new marker.
		assertEquals(View.VISIBLE, newest.findViewById(R.id.newTv).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.newTv).getVisibility());

		// The added notice has a later date. Pressing refresh must fetch the list again and put
		// the new notice first.
		WifiServer.data.getJSONArray("notices").put(new JSONObject().put("id", 3).put("kind", 3).put("name", "新年活动")
				.put("date", "2026121300100000").put("show_as_noti", 0).put("content", new JSONArray()));
		sys.findViewById(R.id.top_bar_right_btn).performClick();
		await(() -> list.getCount() == 3);
		assertEquals("新年活动", text(list.getAdapter().getView(0, null, list), R.id.more_sys_listitem_tv1));

		// Position 1 is the notice that was first before the refresh moved it down.
		list.performItemClick(null, 1, 1);
		MoreSysConActivity notice = start(MoreSysConActivity.class, nextStarted());
		LinearLayout content = (LinearLayout) notice.findViewById(R.id.more_syscon_layout);
		// The body is text, image, text, image: four child views in the order given by the server.
		await(() -> content.getChildCount() == 4);
		assertEquals("话费兑换即时到账", text(notice, R.id.top_bar_title));
		assertEquals("话费兑换现已即时到账。", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals("在兑换大厅选择其他兑换，再选择话费即可。", ((TextView) content.getChildAt(2)).getText().toString());
		// 每张图片在自己的位置
		ImageManager images = app.getImageManager();
		String first = MyConstants.DOMAIN_NAME + "images/notice_phone.png";
		String second = MyConstants.DOMAIN_NAME + "images/notice_steps.png";
		await(() -> images.getBitmap(first) != null && images.getBitmap(second) != null);
		// This is an identity check. Each ImageView holds the very bitmap the manager keeps for
		// its own URL, so images placed in the wrong slot would fail.
		assertTrue(images.getBitmap(first) == ((BitmapDrawable) ((ImageView) content.getChildAt(1)).getDrawable()).getBitmap());
		assertTrue(images.getBitmap(second) == ((BitmapDrawable) ((ImageView) content.getChildAt(3)).getDrawable()).getBitmap());
	}

	@Test
	public void aNoticeShowingOneImageTwiceShowsItInBothPlaces() throws Exception {
		// The two items differ only in sort, and both point at one URL. Both slots must get that
		// one bitmap.
		JSONObject image = new JSONObject().put("editorId", 1).put("content", "images/notice_twice.png").put("type", 1)
				.put("align", 1).put("bold", 0).put("wrap", 1).put("sort", 1);
		WifiServer.data.getJSONArray("notices").put(new JSONObject().put("id", 3).put("kind", 3).put("name", "步骤")
				.put("date", "2026121300100000").put("show_as_noti", 0)
				.put("content", new JSONArray().put(image).put(new JSONObject(image.toString()).put("sort", 2))));
		// The notice is opened directly, not from the list. Only the id and name are set.
		NoticeListInfo info = new NoticeListInfo();
		info.setId(3);
		info.setName("步骤");
		MoreSysConActivity notice = start(MoreSysConActivity.class,
				new Intent(app, MoreSysConActivity.class).putExtra(MoreSysConActivity.INTENT_DATA_KEY, info));
		LinearLayout content = (LinearLayout) notice.findViewById(R.id.more_syscon_layout);
		String url = MyConstants.DOMAIN_NAME + "images/notice_twice.png";
		await(() -> content.getChildCount() == 2 && app.getImageManager().getBitmap(url) != null);
		for (int i = 0; i < 2; i++) {
			assertTrue(app.getImageManager().getBitmap(url) == ((BitmapDrawable) ((ImageView) content.getChildAt(i)).getDrawable()).getBitmap());
		}
	}

	@Test
	public void helpItemsOpenTheirPagesAndTheContactDialog() throws Exception {
		MainMoreActivity more = openMoreTab();
		more.findViewById(R.id.more_help).performClick();
		MoreHelpActivity help = start(MoreHelpActivity.class, nextStarted());
		// Pairs of help item id and the flag its page must carry.
		int[][] items = { { R.id.more_help_item1, 1 }, { R.id.more_help_item3, 2 }, { R.id.more_help_item5, 4 } };
		for (int[] item : items) {
			help.findViewById(item[0]).performClick();
			Intent page = nextStarted();
			assertEquals(GlAndHelpActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(item[1], page.getIntExtra("flag", 0));
		}
		// Item 4 opens a dialog rather than a page.
		help.findViewById(R.id.more_help_item4).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		assertEquals("联系我们", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_about_title));
	}

	@Test
	public void feedbackGoesToTheSendChooserAndAboutShowsTheVersion() throws Exception {
		MainMoreActivity more = openMoreTab();
		more.findViewById(R.id.more_feedback).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text to send carries the app name and version.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("WiFi用户 1.0"));

		more.findViewById(R.id.more_about).performClick();
		View about = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("关于  WiFi用户1.0", text(about, R.id.dialog_about_title));
		assertEquals(app.getString(R.string.about_txt), text(about, R.id.dialog_about_content));
	}

	@Test
	public void profileFormChecksItsFieldsInOrderAndSavesTheUserComplete() throws Exception {
		// MainActivity is built only to start the app. The form is built on its own.
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> app.isInit());
		MoreUserActivity form = Robolectric.buildActivity(MoreUserActivity.class).setup().get();
		View submit = form.findViewById(R.id.more_user_submit);
		// Each press reports only the first failing check. The order is phone, QQ and nickname
		// filled, then the phone's format, then the Alipay account.
		submit.performClick();
		assertEquals("手机号码还未填写哦！", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.more_user_phone_et, "1390000");
		submit.performClick();
		assertEquals("QQ还未填写哦！", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.more_user_qq_et, "123456");
		submit.performClick();
		assertEquals("昵称还未填写！", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.more_user_nick_et, "小李");
		submit.performClick();
		assertEquals("手机格式错误！", ShadowToast.getTextOfLatestToast());
		// 另一个用户的手机号
		fill(form, R.id.more_user_phone_et, "13800000001");
		submit.performClick();
		assertEquals("支付宝帐号还未填写！", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.more_user_alipay_et, "pay@wifiuser.example");
		submit.performClick();
		// The server refuses a phone number that belongs to another user, and the form stays open.
		await(() -> "设置失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		fill(form, R.id.more_user_phone_et, "13900000009");
		submit.performClick();
		// On success the form closes itself.
		await(() -> form.isFinishing());
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		// The completed flag is set both in the app's user info and on the server.
		assertEquals(1, app.getUserInfo().getU_is_per_info());
		JSONObject user = WifiServer.users.get(MyUtils.getUUID(app));
		assertEquals(1, user.getInt("u_is_per_info"));
		assertEquals("13900000009", user.getString("u_phone"));

		// 资料完善后可以兑换
		ExchangeOtherAcitivity others = Robolectric.buildActivity(ExchangeOtherAcitivity.class).setup().get();
		ListView list = (ListView) others.findViewById(R.id.list);
		await(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		assertEquals(ExchangeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
