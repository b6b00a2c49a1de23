package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.GridView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.EarnTestHelper;
import com.galvivex.wifiuser.application.TheApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeRegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		EarnTestHelper.startApp();
	}

	private HomeRegisterActivity signIn(ShadowActivity.IntentForResult sign) throws Exception {
		HomeRegisterActivity register = Robolectric.buildActivity(HomeRegisterActivity.class, sign.intent).setup().get();
		register.findViewById(R.id.home_register_btn).performClick();
		// The sign-in screen finishes only after the server answers, so wait for that before
		// reading toasts or balance.
		await(() -> register.isFinishing());
		return register;
	}

	@Test
	public void firstSignInOfTheDayIsRewardedAndTheEntryTurnsSignedTheSecondIsNot() throws Exception {
		TheApp app = TheApp.getInstance();
		MainHomeTabActivity earn = MainHomeTabActivityTest.openEarnScreen();
		GridView grid = (GridView) earn.findViewById(R.id.home_tab_reco_gridView);
		grid.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult sign = shadowOf(earn).getNextStartedActivityForResult();
		assertEquals(HomeRegisterActivity.class.getName(), sign.intent.getComponent().getClassName());

		HomeRegisterActivity register = signIn(sign);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertTrue(EarnTestHelper.notifications().contains("WiFi用户|签到成功获得奖励1000积分！"));
		// Start balance 1000 plus the 1000 sign-in reward.
		assertEquals(2000, app.getBalance());
		// Passes the sign-in result back, so the earn screen refreshes its entry.
		shadowOf(earn).receiveResult(sign.intent, shadowOf(register).getResultCode(), null);
		Button entry = (Button) earn.recoAdapter.getView(1, null, grid).findViewById(R.id.home_tab_reco_listitem_btn);
		assertEquals("今日已签", entry.getText().toString());

		// The same intent signs in again the same day. The toast changes and the balance stays at
		// 2000.
		signIn(sign);
		assertEquals("今天已签到！", ShadowToast.getTextOfLatestToast());
		assertEquals(2000, app.getBalance());
	}
}
