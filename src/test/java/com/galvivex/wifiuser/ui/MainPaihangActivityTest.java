package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static com.galvivex.wifiuser.ui.Tables.row;
import static com.galvivex.wifiuser.ui.Tables.rows;
import static com.galvivex.wifiuser.ui.Tables.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainPaihangActivityTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
	}

	@Test
	public void rankingTabShowsTheUsersTotalsAndTheIncomeAndInviteRankings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> app.isInit());
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getSpecByTag("PAIHANG_ACTIVITY");
		assertEquals("排行", shadowOf(tab).getIndicatorLabel());

		// The tab's screen as the tab starts it when it is first chosen, after the start.
		Intent intent = shadowOf(tab).getContentAsIntent();
		// The activity is built from the tab's own intent, so it gets whatever extras the tab
		// passes.
		MainPaihangActivity activity = Robolectric.buildActivity(MainPaihangActivity.class, intent).setup().get();
		assertEquals("您的总收入:1000积分", text(activity, R.id.income_tv0));
		assertEquals("您的推广人数:0人", text(activity, R.id.expand_tv0));

		// The lists are private fields read by reflection, so renaming lvIncome or lvExpand breaks
		// this test.
		ListView income = ReflectionHelpers.getField(activity, "lvIncome");
		await(() -> rows(income) > 0);
		assertEquals("第1名|138****0007|12000积分", row(income, 0));
		assertEquals("第2名|138****0001|8800积分", row(income, 1));
		// The current user's row, uid and the 1000 from the start, is eighth, between the server's
		// ranked rows.
		assertEquals("第8名|" + app.getUserInfo().getUid() + "|1000积分", row(income, 7));
		assertEquals("第9名|u10005@mail.example|900积分", row(income, 8));

		ListView invite = ReflectionHelpers.getField(activity, "lvExpand");
		// The invite list stays empty until its tab is chosen; choosing it also turns the tab text
		// blue.
		assertEquals(0, rows(invite));
		activity.findViewById(R.id.paihang_tab_02).performClick();
		await(() -> rows(invite) > 0);
		assertEquals(app.getResources().getColor(R.color.text_blue),
				((TextView) activity.findViewById(R.id.paihang_tab_02)).getCurrentTextColor());
		assertEquals("第1名|138****0001|6人", row(invite, 0));
		assertEquals("第2名|138****0002|1人", row(invite, 1));
		assertEquals("第3名|138****0008|1人", row(invite, 2));
	}
}
