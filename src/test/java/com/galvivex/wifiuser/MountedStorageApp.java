package com.galvivex.wifiuser;

import android.os.Environment;

import and.ksgo.vavo.MainConnect;

import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.ui.MainHomeActivity;
import com.galvivex.wifiuser.ui.MainHomeTabActivity;
import com.galvivex.wifiuser.util.MyUtils;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app on a device whose storage is mounted, as on a phone: TheApp reads the storage state as
 * it starts. Each test's app is a new process, so the statics an earlier test's app set (some hold
 * that app's context) are set back first: Robolectric keeps them from one test to the next.
 */
public class MountedStorageApp extends TheApp {
	@Override
	public void onCreate() {
		// Has to come before super.onCreate, which reads the storage state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Cleared before super.onCreate, so whatever it builds again holds this app's context and
		// not a previous test's.
		ReflectionHelpers.setStaticField(MainConnect.class, "mainConnectInstance", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "downloadManager", null);
		DownloadManager.notificationManager = null;
		ReflectionHelpers.setStaticField(MyUtils.class, "mActivityManager", null);
		MyUtils.mNotificationManager = null;
		MyUtils.installApkData.clear();
		MainHomeActivity.mActivity = null;
		MainHomeTabActivity.mActivity = null;
		MainHomeActivity.curShowPager = 0;
		super.onCreate();
	}
}
