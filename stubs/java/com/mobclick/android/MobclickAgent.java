package com.mobclick.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (not served by any registry): records the app's sessions
 * on the device, the screen last resumed, the number of sessions and the time spent, in the
 * preferences "mobclick_agent"; nothing is sent.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static long resumedAt;

	public static void onResume(Context context) {
		resumedAt = SystemClock.elapsedRealtime();
		SharedPreferences sp = context.getSharedPreferences("mobclick_agent", Context.MODE_PRIVATE);
		sp.edit().putString("screen", context.getClass().getName()).putInt("sessions", sp.getInt("sessions", 0) + 1)
				.commit();
		Log.i(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		long spent = SystemClock.elapsedRealtime() - resumedAt;
		SharedPreferences sp = context.getSharedPreferences("mobclick_agent", Context.MODE_PRIVATE);
		sp.edit().putLong("duration", sp.getLong("duration", 0) + spent).commit();
		Log.i(TAG, "session end " + context.getClass().getSimpleName() + " " + spent + "ms");
	}
}
