package com.galvivex.wifiuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.ui.MainActivity;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.MySpData;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's part of the earn-points jobs: a fresh process, the started app, apps installed and
 * in front, an APK already downloaded, and what the notifications say.
 */
public class EarnTestHelper {

	/** Starts the app as the launcher does and waits for the user to load. */
	public static void startApp() throws Exception {
		// the exchange notice (data.json's notice 2) was seen before: its notification is no earn job's
		MySpData.saveNotiId(TheApp.getInstance(), 2);
		// setup returns once the activity has resumed. The user is loaded by worker threads, hence
		// the wait.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppTestHelper.await(() -> TheApp.getInstance().isInit());
	}

	/** Installs the package with a launcher activity. */
	public static void install(String pkg) throws Exception {
		Context context = TheApp.getInstance();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(context.getPackageManager()).installPackage(info);
		// A launcher activity with a MAIN/LAUNCHER filter lets getLaunchIntentForPackage find the
		// package, as for an app a user installed.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Delivers the broadcast as the system does to each receiver the manifest declares for it (a
	 * new instance, the application's context); Robolectric's own delivery leaves out the data
	 * schemes of manifest filters.
	 */
	public static int broadcast(Intent intent) throws Exception {
		Context context = TheApp.getInstance();
		// Returns how many receivers got the intent; 0 means no manifest filter matched it.
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		for (ResolveInfo info : receivers) {
			// A receiver class needs a public no-argument constructor, or newInstance throws.
			BroadcastReceiver receiver = (BroadcastReceiver) context.getClassLoader().loadClass(info.activityInfo.name)
					.newInstance();
			// onReceive runs on the calling thread before this method returns.
			receiver.onReceive(context, intent);
		}
		return receivers.size();
	}

	/** The package whose activity is in front. */
	public static void setTop(String pkg) {
		// The only task, and so the one in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		ActivityManager am = (ActivityManager) TheApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The server's APK of the package in the app's APK folder, as after an earlier download. */
	public static File downloaded(String pkg) throws Exception {
		File apk = new File(MyUtils.getRootPath() + MyConstants.APK_PATH, pkg + ".apk");
		// mkdirs creates the APK folder for the first file; on later calls it does nothing.
		apk.getParentFile().mkdirs();
		InputStream in = new URL(MyConstants.DOMAIN_NAME + "apk/" + pkg + ".apk").openStream();
		// REPLACE_EXISTING overwrites a file an earlier call left.
		Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return apk;
	}

	/** "title|content" of each notification the app shows with its own layout. */
	public static List<String> notifications() {
		NotificationManager nm = (NotificationManager) TheApp.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Notifications without a content view, or with another layout, are left out.
			if (n.contentView != null && n.contentView.getLayoutId() == R.layout.layout_notify) {
				View view = n.contentView.apply(TheApp.getInstance(), null);
				texts.add(((TextView) view.findViewById(R.id.notify_title)).getText() + "|"
						+ ((TextView) view.findViewById(R.id.notify_content)).getText());
			}
		}
		return texts;
	}
}
