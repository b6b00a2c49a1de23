package com.galvivex.wifiuser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import wifiserver.WifiServer;

/**
 * The start command (README), and so the test of it: the replacement server, then the app as a
 * phone starts it; prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void start() throws Exception {
		// Unlike AppTestHelper.startServer, nothing is stopped or reset first.
		WifiServer.start();
		// The phone's part: Wi-Fi is on with a few networks in range.
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Levels are in dBm, so "Home" is the strongest. "[ESS]" alone marks an open network, and
		// "[WPA2-PSK]" a secured one.
		shadowOf(wm).setScanResults(Arrays.asList(AppTestHelper.scan("Home", "[WPA2-PSK]", -50),
				AppTestHelper.scan("CMCC", "[ESS]", -60), AppTestHelper.scan("Neighbor", "[WPA2-PSK]", -80)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Start-up ends either with the user loaded or with a dialog in front. In the dialog case
		// MainActivity is the screen printed.
		AppTestHelper.await(() -> TheApp.getInstance().isInit() || ShadowDialog.getLatestDialog() != null);
		// Robolectric's TabHost starts no tab: the current tab is started from its intent, as the
		// phone's TabHost does.
		Activity screen = TheApp.getInstance().isInit()
				? AppTestHelper.startTab(main, main.getTabHost().getCurrentTabTag())
				: main;
		// Only a screen with a list waits for rows. idleFor moves the clock on 100 ms, so delayed
		// posts run too.
		if (screen.findViewById(R.id.listview) != null) {
			ListView list = (ListView) screen.findViewById(R.id.listview);
			AppTestHelper.await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return list.getAdapter().getCount() > 0;
			});
		}
		System.out.println("balance " + TheApp.getInstance().getBalance());
		print(screen.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("-- dialog");
				print(dialog.getWindow().getDecorView());
			}
		}
		View view = screen.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, as for a view not yet laid out, so each
		// is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + png);
		assertTrue(png.length() > 0);
	}

	private static void print(View view) {
		// A view that isn't VISIBLE is skipped with all its children, so hidden text is never
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
