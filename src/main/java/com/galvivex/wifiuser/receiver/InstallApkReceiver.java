/*
 * Reacts to package broadcasts and acts only on a newly added package that has a pending entry in
 * MyUtils.installApkData. For type 2 it launches the app at once. For any other type, a worker
 * thread reports activation and then installation to the server and posts message 0 to refresh the
 * home screen. Meanwhile the entry is removed and message 1 opens the app 1.5 seconds later. The
 * removed and replaced branches do nothing.
 */
package com.galvivex.wifiuser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvivex.wifiuser.entity.ExpAppData;
import com.galvivex.wifiuser.ui.MainHomeActivity;
import com.galvivex.wifiuser.util.MyUrlHelper;
import com.galvivex.wifiuser.util.MyUtils;

public class InstallApkReceiver extends BroadcastReceiver{
    public static final String EXTRA_PKG="pkgName";
    public static final String EXTRA_NAME="name";
    public static final String EXTRA_ID="id";
    public static final String EXTRA_EXP_REWARC="expReward";
    public static final String EXTRA_EXP_TIME="expTime";
    
    private ExpAppData data;
	/**
	 * Kept in a field because the delayed message 1 needs a context after onReceive has returned.
	 */
	private Context mContext;
    
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			mContext = context;
			// The intent data is a "package:<name>" URI, and its scheme-specific part is the
			// package name used as the lookup key.
			String pkg = intent.getData().getEncodedSchemeSpecificPart();
			
			data = MyUtils.installApkData.get(pkg);
			if(data != null) {
				if(data.getType() == 2) {
					Intent i = context.getPackageManager() 
							.getLaunchIntentForPackage(data.getPkgName());
					// Starting an activity from a non-activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}else if(data != null) {
					new Thread() {
						public void run() {
							super.run();
							// Both reports run one after the other on the worker thread, so
							// network work stays off the receiver's thread.
							MyUrlHelper.connectAppActive(
									context, data.getId());//激活
							MyUrlHelper.connectAppInstall(
									context, data.getId());//安装
							// Posts the refresh only after both reports return.
							updateHandler.sendEmptyMessage(0);
							
						};
					}.start();
					// Removing the entry means a later add broadcast for the same package finds
					// nothing and reports nothing. The type 2 branch does not remove its entry.
					MyUtils.installApkData.remove(pkg);
					updateHandler.sendEmptyMessageDelayed(1, 1500);
				}
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals (action)) {  
			
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals (action)) { // 覆盖安装 
			
		}
	}
	

    
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * receiver, so handleMessage runs on that thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The home screen is refreshed only if this process has created it.
				if (MainHomeActivity.mActivity != null)
					MainHomeActivity.mActivity.updateAllData();
			} else if (msg.what == 1) {
				// This reads the mContext and data fields as they are when the delayed message
				// fires, not as they were when it was queued.
				MyUtils.openApp(mContext, data);
			}
		}
	};
	

}
