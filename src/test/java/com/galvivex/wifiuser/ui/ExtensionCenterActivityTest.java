package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static com.galvivex.wifiuser.ui.Tables.row;
import static com.galvivex.wifiuser.ui.Tables.rows;
import static com.galvivex.wifiuser.ui.Tables.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextSwitcher;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExtensionCenterActivityTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
	}

	/** Another device starts the app from the inviter's link; answers its uid. */
	private static String join(String newId, String inviter) throws Exception {
		// Registers another device through the init endpoint with the given inviter. The
		// assertions below count each new uid under that inviter.
		InputStream in = new URL("http://api.wifiuser.example/user/init?inviter=" + inviter + "&imei=&newId=" + newId
				+ "&ver=1&channel=wifiuser").openStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until end of stream. read may return fewer bytes than the buffer, so only len
		// bytes are copied each time.
		for (int len; (len = in.read(buffer)) != -1;) {
			body.write(buffer, 0, len);
		}
		in.close();
		return new JSONObject(body.toString("UTF-8")).getJSONObject("r").getString("uid");
	}

	@Test
	public void promotionCentreShowsTheLinksAndOpensTheInviteesOfThreeLevelsPaged() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> app.isInit());
		String uid = app.getUserInfo().getUid();
		ExtensionCenterActivity centre = Robolectric.buildActivity(ExtensionCenterActivity.class).setup().get();
		assertEquals("http://www.wifiuser.example/invite?uid=" + uid, text(centre, R.id.web_url));
		assertEquals("http://www.wifiuser.example/apk/wifiuser.apk", text(centre, R.id.apk_url));

		String son = join("B00", uid);
		// Twenty more sons on top of B00 make 21. The first page shows 20 and scrolling to the end
		// loads the last one.
		for (int i = 1; i <= 20; i++) {
			join("B" + i, uid);
		}
		String grandson = join("C0", son);
		String greatGrandson = join("D0", grandson);

		centre.findViewById(R.id.line_extension).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(ExpandActivity.class.getName(), intent.getComponent().getClassName());
		ExpandActivity expand = Robolectric.buildActivity(ExpandActivity.class, intent).setup().get();
		String[] tips = app.getResources().getStringArray(R.array.user_tips_array);
		assertTrue(Tables.tips((TextSwitcher) expand.findViewById(R.id.txtSwitcher)).contains(tips[0]));

		ListView sons = ReflectionHelpers.getField(expand, "lv_0");
		await(() -> rows(sons) == 20);
		assertEquals("徒弟:21人", text(expand, R.id.spread_conut));
		// B00 joined first and is the first row. The middle field is a month-day hour:minute time,
		// so it is matched by pattern and not compared exactly.
		assertTrue(row(sons, 0), row(sons, 0).matches(son + "\\|\\d\\d-\\d\\d \\d\\d:\\d\\d\\|1000"));
		Tables.scrollToEnd(sons);
		await(() -> rows(sons) == 21);
		// Once the last page is in, no loading footer may stay under the list.
		assertEquals(0, sons.getFooterViewsCount());

		ListView grandsons = ReflectionHelpers.getField(expand, "lv_1");
		expand.findViewById(R.id.spread_tab_1).performClick();
		await(() -> rows(grandsons) == 1);
		assertEquals("徒孙:1人", text(expand, R.id.spread_conut));
		// A grandson's row names the son who invited it in the middle field.
		assertEquals(grandson + "|" + son + "|1000", row(grandsons, 0));

		ListView greatGrandsons = ReflectionHelpers.getField(expand, "lv_2");
		expand.findViewById(R.id.spread_tab_2).performClick();
		await(() -> rows(greatGrandsons) == 1);
		assertEquals("曾孙:1人", text(expand, R.id.spread_conut));
		assertEquals(greatGrandson + "|" + grandson + "|1000", row(greatGrandsons, 0));
	}
}
