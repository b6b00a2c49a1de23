package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.FailUpdateDialog;
import com.galvivex.wifiuser.util.MySpData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wifiserver.WifiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
	}

	@Test
	public void startLoadsTheUserAndASecondStartIsTheSameUser() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> app.isInit());
		assertEquals(1, app.getUserInfo().getIs_new_user());
		assertEquals(1000, app.getBalance());
		assertEquals(1000, MySpData.getTotalIncomeAtIn(app));
		assertTrue(MySpData.getIsMoney_on(app));
		assertEquals("http://www.wifiuser.example/apk/wifiuser.apk", MySpData.getUpdateUrl(app));
		String uid = app.getUserInfo().getUid();

		// Clearing the init flag makes the second start load the user again. Otherwise the await
		// would pass at once on the first start's state.
		app.setInit(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> app.isInit());
		assertEquals(0, app.getUserInfo().getIs_new_user());
		assertEquals(uid, app.getUserInfo().getUid());
	}

	@Test
	public void failedStartShowsTheCodeAndItsButtonsRetryExitAndOpenDetails() throws Exception {
		// With the server stopped before the start, loading fails and the dialog shows error code
		// -1.
		WifiServer.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> ShadowDialog.getLatestDialog() instanceof FailUpdateDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String content = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
		assertTrue(content, content.endsWith("错误编码：-1"));

		dialog.findViewById(R.id.dialog_btn2).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.elvozo.wifi", details.getDataString());

		WifiServer.start();
		dialog.findViewById(R.id.dialog_btn1).performClick();
		await(() -> app.isInit());
		assertEquals(1000, app.getBalance());

		WifiServer.stop();
		// This reruns loading on the same activity with the server down. A second FailUpdateDialog
		// then joins the first, which is still in the shown list.
		activity.initThread(false);
		// the good start's ad SDK may show its dialog too, before or after this one
		await(() -> failUpdateDialog(dialog) != null);
		failUpdateDialog(dialog).findViewById(R.id.dialog_btn0).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Returns the first shown FailUpdateDialog other than the given one, or null. The latest
	 * dialog can't be used because another may be shown after it.
	 */
	private static Dialog failUpdateDialog(Dialog other) {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown != other && shown instanceof FailUpdateDialog) {
				return shown;
			}
		}
		return null;
	}
}
