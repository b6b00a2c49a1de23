package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.EarnTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.util.MyUtils;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wifiserver.ServerState;

/**
 * Tests the profile form reached from the earn screen's first recommended entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreUserActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		EarnTestHelper.startApp();
	}

	/**
	 * Fills the inputs in the order phone, QQ, nickname, Alipay, one per given field. With no
	 * fields given, the inputs keep what the form opened with.
	 */
	private void save(Intent intent, String... fields) throws Exception {
		MoreUserActivity user = Robolectric.buildActivity(MoreUserActivity.class, intent).setup().get();
		int[] ids = { R.id.more_user_phone_et, R.id.more_user_qq_et, R.id.more_user_nick_et, R.id.more_user_alipay_et };
		for (int i = 0; i < fields.length; i++) {
			((EditText) user.findViewById(ids[i])).setText(fields[i]);
		}
		user.findViewById(R.id.more_user_submit).performClick();
		await(() -> user.isFinishing());
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completeProfileIsSavedRewardedOnceAndItsEntryLeavesTheEarnScreen() throws Exception {
		TheApp app = TheApp.getInstance();
		MainHomeTabActivity earn = MainHomeTabActivityTest.openEarnScreen();
		((GridView) earn.findViewById(R.id.home_tab_reco_gridView)).performItemClick(null, 0, 0);
		Intent profile = shadowOf(earn).getNextStartedActivity();
		assertEquals(MoreUserActivity.class.getName(), profile.getComponent().getClassName());
		// The entry opens the form for a first fill, not for a change.
		assertFalse(profile.getBooleanExtra("modify", true));

		save(profile, "13900000003", "30003", "小李", "li@example.com");
		// A complete profile gives one notification of 1000 points, and the balance ends at 2000.
		assertEquals(Collections.singletonList("WiFi用户|完善资料获得奖励1000积分！"), EarnTestHelper.notifications());
		assertEquals(2000, app.getBalance());
		JSONObject saved = ServerState.user(MyUtils.getUUID(app));
		assertEquals("13900000003", saved.getString("u_phone"));
		assertEquals("li@example.com", saved.getString("u_alipay"));
		// The entry disappears both from the open screen and from a newly opened one.
		assertEquals(Arrays.asList("每日签到", "快看新闻", "天气通"), MainHomeTabActivityTest.names(earn.recoAdapter));
		assertEquals(Arrays.asList("每日签到", "快看新闻", "天气通"),
				MainHomeTabActivityTest.names(MainHomeTabActivityTest.openEarnScreen().recoAdapter));

		// Saving again succeeds but adds no notification and no points.
		save(profile);
		assertEquals(1, EarnTestHelper.notifications().size());
		assertEquals(2000, app.getBalance());
	}
}
