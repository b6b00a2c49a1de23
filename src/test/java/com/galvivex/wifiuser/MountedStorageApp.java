package com.galvivex.wifiuser;

import android.os.Environment;

import and.ksgo.vavo.MainConnect;

import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.download.DownloadManager;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app on a device whose storage is mounted, as on a phone: TheApp reads the storage state as
 * it starts. Each test's app is a new process, so the singletons an earlier test's app made (they
 * hold that app's context) are dropped first.
 */
public class MountedStorageApp extends TheApp {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			for (Field field : new Field[] { MainConnect.class.getDeclaredField("mainConnectInstance"),
					DownloadManager.class.getDeclaredField("downloadManager"),
					DownloadManager.class.getDeclaredField("notificationManager") }) {
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
