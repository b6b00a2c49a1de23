package com.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for the Umeng feedback SDK (not served by any registry): instead of Umeng's feedback
 * screen it hands the user to the system's send chooser, with the app, its version and the device
 * named in the text, so that the user's own mail or message app sends the feedback.
 */
public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		PackageManager pm = context.getPackageManager();
		String app = context.getApplicationInfo().loadLabel(pm).toString();
		String version = "";
		try {
			version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, app + " 意见反馈");
		send.putExtra(Intent.EXTRA_TEXT, "\n\n" + app + " " + version + " / " + Build.MODEL + " / Android "
				+ Build.VERSION.RELEASE);
		Intent chooser = Intent.createChooser(send, "意见反馈");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
