package and.ksgo.vavo;

import static com.galvivex.wifiuser.AppTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.AppTestHelper;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.RentFrameActivity;
import com.galvivex.wifiuser.ui.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wifiserver.WifiServer;

/**
 * MainConnect's update check, bind offer and permission dialog, run against a freshly started
 * WifiServer for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainConnectTest {
	private TheApp app;
	private PackageInfo appInfo;

	@Before
	public void setUp() throws Exception {
		// stop, reset, start: nothing an earlier test wrote to the server's data is left.
		AppTestHelper.startServer();
		app = TheApp.getInstance();
		// This is the PackageInfo the app itself reads, so changing versionCode here changes the
		// version compared with the server's. Left as it is, the app is older than the server's
		// 2.0, and start-up shows the update dialog.
		appInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogWhoseButtonDownloadsItForTheInstaller() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示:2.0", shadowOf(dialog).getTitle().toString());
		assertEquals("1. 兑换到账更快\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the toast exists before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("下载更新包..."));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (String.valueOf(n.extras.getString(Notification.EXTRA_TITLE)).startsWith("正在下载:")) {
					return true;
				}
			}
			return false;
		});
		awaitDownloaded("wifiuser_2.0.apk", "com.elvozo.wifi");
	}

	@Test
	public void theBindOfferShowsTheFirstAppNeitherInstalledNorOfferedOncePerVersion() throws Exception {
		// At version 2 the server has no newer version (update reports 1 below), so the bind
		// dialog is what start-up shows.
		appInfo.versionCode = 2;
		// The bind list's first app is already installed, so it is skipped and dict is offered.
		PackageInfo weather = new PackageInfo();
		weather.packageName = "com.example.weather";
		shadowOf(app.getPackageManager()).installPackage(weather);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> ShadowDialog.getLatestDialog() instanceof BindDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(new File(app.getFilesDir(), MainConnect.BIND_JSON).exists());
		assertEquals("推荐安装", text(dialog, R.id.dialog_title));
		assertEquals("勾选后将同时为您下载：", text(dialog, R.id.dialog_content));
		assertEquals("口袋词典", text(dialog, R.id.bingMsg));

		((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		assertFalse(dialog.isShowing());
		awaitDownloaded("dict.apk", "com.example.dict");

		// Offering again under the same version shows nothing new: the latest dialog is still the
		// first one.
		MainConnect mainConnect = MainConnect.getInstance(app);
		mainConnect.showBindDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// At a new version getBindInfo picks again. dict, offered already, isn't offered a second
		// time, so notes comes next.
		appInfo.versionCode = 3;
		mainConnect.downloadBind(activity, mainConnect.getBindInfo());
		awaitDownloaded("notes.apk", "com.example.notes");
	}

	@Test
	public void updateReportsNoNewVersionNoNetworkAndAnUnreachableServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The update callback may run on a worker thread while await reads the list on this one.
		List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		appInfo.versionCode = 2;
		MainConnect.getInstance(app).update(activity, codes::add);
		await(() -> codes.size() == 1);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The network is put back straight away, so the no-network answer (2) must come from
		// within this call.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainConnect.getInstance(app).update(activity, codes::add);
		shadowOf(cm).setActiveNetworkInfo(network);

		// With the server gone the request fails: code 3.
		WifiServer.stop();
		MainConnect.getInstance(app).update(activity, codes::add);
		await(() -> codes.size() == 3);
		// 1 no newer version, 2 no network, 3 server unreachable, in call order.
		assertEquals(Arrays.asList(1, 2, 3), codes);
	}

	@Test
	public void aMissingPermissionShowsItsDialogInsteadOfTheCheck() throws Exception {
		List<String> permissions = Arrays.asList(appInfo.requestedPermissions);
		// Blanking the entry drops the permission and keeps the array's length.
		appInfo.requestedPermissions[permissions.indexOf("android.permission.WRITE_EXTERNAL_STORAGE")] = "";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		MainConnect.getInstance(app).update(activity, codes::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请添加:android.permission.WRITE_EXTERNAL_STORAGE权限",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// While the permission dialog shows, the callback is never called.
		assertTrue(codes.isEmpty());
	}

	/**
	 * The download completed: DownloadManager starts the installer on the file in the download folder, then
	 * RentFrameActivity. Robolectric gives the last started activity first.
	 */
	private void awaitDownloaded(String fileName, String packageName) throws Exception {
		// Only RentFrameActivity's intent has a component. The installer's ACTION_VIEW has none.
		// Waiting for the component therefore waits until both were started.
		await(() -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(RentFrameActivity.class.getName(), install.getComponent().getClassName());
		assertEquals("install", install.getStringExtra("mode"));
		DownloadParams params = (DownloadParams) install.getSerializableExtra(DownloadParams.NAME);
		File file = new File(params.fileDir, params.getFilename());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/" + fileName), file);
		assertEquals(packageName, app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0).packageName);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertNotNull(installer);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Exactly FLAG_ACTIVITY_NEW_TASK, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, installer.getFlags());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
