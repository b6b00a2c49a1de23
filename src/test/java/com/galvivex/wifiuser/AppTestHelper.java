package com.galvivex.wifiuser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import wifiserver.WifiServer;

/**
 * Starts the replacement server with its data file's state, and waits for the app's worker
 * threads while the main looper runs their messages.
 */
public class AppTestHelper {

	public static void startServer() throws Exception {
		WifiServer.stop();
		WifiServer.reset();
		WifiServer.start();
	}

	/**
	 * Starts the activity of a tab from the intent its TabActivity gave the tab: Robolectric's
	 * TabHost keeps the tabs but starts none of them.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startTab(TabActivity host, String tag) throws Exception {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}
}
