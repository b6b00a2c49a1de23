package and.ksgo.vavo;

import android.util.Log;

/**
 * 日志输出，统一使用一个TAG；msg为null时输出"null"
 */
public final class Logger {

	/**
	 * All levels log under this single tag, so one logcat filter catches every line.
	 */
	private static final String TAG = "MainConnect";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
