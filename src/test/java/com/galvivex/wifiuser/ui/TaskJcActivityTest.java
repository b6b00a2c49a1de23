package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.util.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wifiserver.WifiServer;

@RunWith(RobolectricTestRunner.class)
public class TaskJcActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts the server here, since some tests below stop it.
		AppTestHelper.startServer();
	}

	@Test
	public void downloadsTheScreenshotToolAndOpensItsInstaller() throws Exception {
		TheApp app = TheApp.getInstance();
		TaskJcActivity jc = Robolectric.buildActivity(TaskJcActivity.class).setup().get();
		assertEquals("安卓手机截图教程", ((TextView) jc.findViewById(R.id.top_bar_title)).getText().toString());
		jc.findViewById(R.id.task_jc_down).performClick();
		// A one-element array, because the lambda can only capture an effectively final local; it
		// keeps the intent found across polls.
		Intent[] installer = new Intent[1];
		await(() -> {
			// Each call takes the next queued start, so starts that are not ACTION_VIEW are
			// skipped until the installer shows.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
				installer[0] = started;
			}
			return installer[0] != null;
		});
		assertEquals(MyUtils.getRootPath() + "/ShootMe.v0.7.5.Android.apk", installer[0].getData().getPath());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
	}

	@Test
	public void failedDownloadPostsItsResumeNotification() throws Exception {
		TaskJcActivity jc = Robolectric.buildActivity(TaskJcActivity.class).setup().get();
		// With the server stopped, the download fails before any byte arrives, so the notification
		// reports 0%.
		WifiServer.stop();
		jc.findViewById(R.id.task_jc_down).performClick();
		NotificationManager nm = (NotificationManager) jc.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).getAllNotifications().size() == 1
				&& "下载中断,已下载:0%...点击续传".equals(shadowOf(nm).getAllNotifications().get(0).tickerText));
	}
}
