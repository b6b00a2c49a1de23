package com.galvivex.wifiuser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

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
