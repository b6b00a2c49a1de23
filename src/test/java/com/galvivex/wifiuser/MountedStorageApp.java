package com.galvivex.wifiuser;

import android.os.Environment;

import com.galvivex.wifiuser.application.TheApp;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app on a device whose storage is mounted, as on a phone: TheApp reads the storage state as
 * it starts.
 */
public class MountedStorageApp extends TheApp {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
