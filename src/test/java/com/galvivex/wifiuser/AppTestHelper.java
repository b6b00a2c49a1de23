package com.galvivex.wifiuser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import wifiserver.WifiServer;

/**
 * Starts the replacement server with its data file's state, and waits for the app's worker
 * threads while the main looper runs their messages.
 */
public class AppTestHelper {

	public static void startServer() throws Exception {
		// Stopping first replaces a server an earlier test left running, and reset puts back its
		// starting data before it serves again.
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
		// Unchecked: a tab whose intent names another activity type fails with ClassCastException
		// where the caller assigns the result.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The last shown dialog of the type, or null: start-up may show several dialogs, in an order
	 * that depends on the server's answers.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog)) {
				// Later dialogs overwrite earlier ones, so the last shown one of the type wins.
				found = (T) dialog;
			}
		}
		return found;
	}

	/** A network in range, as the phone's Wi-Fi scan lists it. */
	public static ScanResult scan(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s. Each round runs the main looper's queued messages, then sleeps 20
		// ms so the worker threads can move on.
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
