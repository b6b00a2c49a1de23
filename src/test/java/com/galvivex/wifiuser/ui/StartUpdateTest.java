package com.galvivex.wifiuser.ui;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static com.galvivex.wifiuser.AppTestHelper.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.dialog.GotoWebDialog;
import com.galvivex.wifiuser.dialog.UpdateDialog;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import wifiserver.WifiServer;

/**
 * Start-up tests: the update dialog and download, the package upload, and the emulator check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpdateTest {
	private TheApp app;

	@Before
	public void setUp() throws Exception {
		AppTestHelper.startServer();
		app = TheApp.getInstance();
	}

	private MainActivity startWithUpdate() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update dialog appears some time after start, so it is waited for.
		await(() -> shown(UpdateDialog.class) != null);
		return activity;
	}

	/** The device: the installed app and the update file carry the same signature. */
	private File signedUpdate() {
		File apk = new File(MyUtils.getRootPath() + "/update/wifiuser_2.0.apk");
		Signature[] signatures = { new Signature("0a0b0c") };
		// The archive info is keyed by the absolute path the download writes to.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		return apk;
	}

	@Test
	public void updateDownloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
		MainActivity activity = startWithUpdate();
		Dialog dialog = shown(UpdateDialog.class);
		String notes = ((TextView) dialog.findViewById(R.id.dialog_update_view1_content)).getText().toString();
		assertTrue(notes, notes.startsWith("1.修复已知问题"));

		File apk = signedUpdate();
		dialog.findViewById(R.id.dialog_update_view1_btn01).performClick();
		// Once the file is handed to the installer, the activity finishes.
		await(() -> activity.isFinishing());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The file on disk is exactly the size the server serves for version 2.
		assertEquals(WifiServer.apk("com.elvozo.wifi", 2).length(), apk.length());
		String progress = ((TextView) dialog.findViewById(R.id.dialog_update_view2_pro_tv)).getText().toString();
		// Progress shows as done/total.
		assertTrue(progress, progress.contains("/"));
	}

	@Test
	public void anEarlierUpdateFileEndsAsTheWholeUpdate() throws Exception {
		// longer than the update: written again from the start
		File apk = signedUpdate();
		long size = WifiServer.apk("com.elvozo.wifi", 2).length();
		apk.getParentFile().mkdirs();
		// Worked case: size + 100 bytes on disk must end as size bytes.
		Files.write(apk.toPath(), new byte[(int) size + 100]);
		MainActivity activity = startWithUpdate();
		Dialog dialog = shown(UpdateDialog.class);
		dialog.findViewById(R.id.dialog_update_view1_btn01).performClick();
		await(() -> activity.isFinishing());
		assertEquals(size, apk.length());

		// a part of it, from a server that ignores Range (200, whole file): the file replaces the part
		Files.write(apk.toPath(), new byte[100]);
		// With ignoreRange the server answers with the whole file. Appending it to the 100 bytes
		// would leave size + 100.
		WifiServer.ignoreRange = true;
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first start's dialog is still found, so wait for a different one.
		await(() -> shown(UpdateDialog.class) != dialog);
		shown(UpdateDialog.class).findViewById(R.id.dialog_update_view1_btn01).performClick();
		await(() -> again.isFinishing());
		assertEquals(size, apk.length());
	}

	@Test
	public void failedDownloadShowsTheMessageAndTheWebDialog() throws Exception {
		startWithUpdate();
		Dialog dialog = shown(UpdateDialog.class);
		// The server stops after the dialog is up, so the download itself fails.
		WifiServer.stop();
		dialog.findViewById(R.id.dialog_update_view1_btn01).performClick();
		await(() -> shown(GotoWebDialog.class) != null);
		assertEquals("下载失败，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionalUpdateCancelsAndForcedUpdateExits() throws Exception {
		MainActivity activity = startWithUpdate();
		Dialog dialog = shown(UpdateDialog.class);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_update_view1_btn02);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		// Cancel only closes the dialog; the app keeps running.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// force = 1 turns the second button into an exit.
		WifiServer.data.getJSONObject("update").put("force", 1);
		MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the first start's dialog is shown too: wait for the second start's own
		await(() -> shown(UpdateDialog.class) != dialog);
		Button exit = (Button) shown(UpdateDialog.class).findViewById(R.id.dialog_update_view1_btn02);
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		assertTrue(forced.isFinishing());
	}

	@Test
	public void startUploadsTheInstalledPackages() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		String newId = MyUtils.getUUID(app);
		// The upload happens after start, so wait for this device id and its package list.
		await(() -> WifiServer.users.containsKey(newId) && WifiServer.users.get(newId).has("pkgs"));
		JSONArray pkgs = WifiServer.users.get(newId).getJSONArray("pkgs");
		boolean found = false;
		for (int i = 0; i < pkgs.length(); i++) {
			// Entries are matched by prefix, so text after the package name is allowed.
			found |= pkgs.getString(i).startsWith("com.elvozo.wifi");
		}
		assertTrue(pkgs.toString(), found);
	}

	@Test
	public void onAnEmulatorTheAboutDialogClosesTheApp() throws Exception {
		PackageInfo emulator = new PackageInfo();
		// Installing a package under this name makes the device count as an emulator.
		emulator.packageName = "com.genymotion.superuser";
		emulator.applicationInfo = new android.content.pm.ApplicationInfo();
		emulator.applicationInfo.packageName = emulator.packageName;
		shadowOf(app.getPackageManager()).installPackage(emulator);
		// the user leaves while the upload runs: no dialog comes up on the finished screen
		List<Runnable> upload = new ArrayList<Runnable>();
		// Tasks are queued instead of run, so the screen can finish before the upload's result is
		// delivered.
		ShadowPausedAsyncTask.overrideExecutor(upload::add);
		MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> !upload.isEmpty());
		left.finish();
		upload.get(0).run();
		// Delivers the result on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown(AboutDialog.class));
		// Restores the executor, so the next start runs its tasks normally.
		ShadowPausedAsyncTask.reset();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> shown(AboutDialog.class) != null);
		shown(AboutDialog.class).findViewById(R.id.dialog_about_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
