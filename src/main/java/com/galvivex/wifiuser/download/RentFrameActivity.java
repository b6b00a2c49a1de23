/*
 * Runs a download action chosen by the mode extra and then finishes. Redownload resumes a partial
 * APK, or posts a tap-to-resume notification when offline. Install hands the download parameters
 * to MyUtils.installApk1 and refreshes the home screen. Download picks a storage folder and starts
 * DownloadManager. While resumed, the activity is also DownloadManager's UI callback: it registers
 * in onResume, clears itself in onPause, forwards refreshes to mActivityFragment, and offers
 * install or delete when onApkExist reports an APK already on disk. The shown-points flag survives
 * recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.galvivex.wifiuser.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.ui.MainHomeActivity;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.Tools;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class RentFrameActivity extends Activity implements Runnable,
		DownloadManager.IUiCallBack {
	private List<ApplicationInfo> mApplicationInfos = null;
	private boolean mShowPoints = true;
	protected ActivityFragment mActivityFragment;
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_SHOWPOINTS = "showPoints";
	public static final String ACTION_DOWNLOAD = "download";
	public static final String ACTION_REDOWNLOAD = "redownload";
	public static final String ACTION_INSTALL = "install";
	public SharedPreferences sharedPreferences;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window created there.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		// Per-package preferences file, read by haveInstalledBefor.
		sharedPreferences = getSharedPreferences("applist_" + getPackageName(),
				MODE_PRIVATE);
		context = this;
		String mode = getIntent().getStringExtra(EXTRA_MODE);
		// An absent, empty or unrecognised mode takes no action and leaves the activity open,
		// since only the three known branches call finish.
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals(ACTION_REDOWNLOAD)) {
				DownloadParams downloadParams = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// The resume offset is the size of the partial file named <filename>.apk in
				// fileDir, e.g. an existing 524288-byte file gives startPos 524288; with no file
				// the download starts at 0.
				int startPos = 0;
				File file = new File(downloadParams.fileDir,
						downloadParams.getFilename() + ".apk");
				if (file.exists()) {
					startPos = (int) file.length();
				}
				downloadParams.startPos = startPos;
				// When offline, no download starts; instead a notification is posted whose tap
				// relaunches this activity in redownload mode with the same parameters, so the
				// offset is recomputed from the file at that time.
				if (!Tools.isConnect(this)) {
					Notification mNotification;

					mNotification = new Notification(
							android.R.drawable.stat_sys_download, "正在下载...", 0);
					// The notification ID comes from elapsedRealtime cast to int, so a later
					// interrupted attempt normally gets a separate notification entry rather than
					// replacing this one.
					downloadParams.setNotificationID((int) SystemClock
							.elapsedRealtime());
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.defaults = Notification.DEFAULT_SOUND;
					mNotification.icon = android.R.drawable.stat_sys_download_done;
					Intent intent = new Intent(this, RentFrameActivity.class);
					intent.putExtra(RentFrameActivity.EXTRA_MODE,
							RentFrameActivity.ACTION_REDOWNLOAD);
					intent.putExtra("DownloadParams", downloadParams);
					mNotification.tickerText = "下载中断,已下载:"
							+ downloadParams.getRate() + "%...点击续传";
					// The request code is adId and the flag is FLAG_UPDATE_CURRENT. A later
					// notification with the same adId replaces the extras of the earlier pending
					// intent.
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, downloadParams.adId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(this,
							downloadParams.getFilename(), "下载中断,已下载:"
									+ downloadParams.getRate() + "%...点击续传",
							contentIntent);
					NotificationManager notificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(
							downloadParams.getNotificationID(), mNotification);

					Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT)
							.show();
				} else {
					DownloadManager.getInstanse(this).download(this,
							downloadParams, null);
				}
				// The activity shows nothing of its own in this mode; it closes as soon as the
				// request is handed off.
				finish();
			} else if (mode.equals(ACTION_INSTALL)) {
				DownloadParams downloadParams = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// The install path runs only when expTime or expReward is not -1. Otherwise this
				// mode just finishes. The home screen is updated only if this process has created
				// it (a resumed download may run in a new process).
				if (downloadParams.expTime != -1
						|| downloadParams.expReward != -1) {
					if (MainHomeActivity.curShowPager != 3 && MainHomeActivity.mActivity != null) {
						MainHomeActivity.mActivity.setIsShowTaskHint(true);
					}
					if (MainHomeActivity.mActivity != null)
						MainHomeActivity.mActivity.updateAllData();
					MyUtils.installApk1(context, MyUtils
							.getExpAppData(downloadParams.expType,
									downloadParams.adId,
									downloadParams.notifyFileName,
									downloadParams.packageName,
									downloadParams.expTime,
									downloadParams.expReward,
									downloadParams.condition,
									downloadParams.toastMsg), downloadParams
							.getFilename());
				}
				finish();
			} else if (mode.equals(ACTION_DOWNLOAD)) {
				DownloadParams downloadParams = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// Mounted external storage gives <external root>/download, which matches the path
				// named in the onApkExist dialog; otherwise the app's cache directory is used.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					downloadParams.fileDir = new File(
							Environment.getExternalStorageDirectory(),
							"download");
				} else {
					downloadParams.fileDir = getCacheDir();
				}
				DownloadManager.getInstanse(this).download(this, downloadParams,
						null);
				finish();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the flag written in onSaveInstanceState; both methods must use the same
		// EXTRA_SHOWPOINTS key.
		parserBundle(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_SHOWPOINTS, mShowPoints);
	}

	/**
	 * Searches the cached application list linearly when one is set; otherwise TheApp answers. An
	 * empty but non-null list yields false without consulting TheApp.
	 */
	protected boolean isInstalled(String packageName) {

		boolean installed = false;
		if (mApplicationInfos != null) {
			Iterator<ApplicationInfo> iter = mApplicationInfos.iterator();
			while (iter.hasNext()) {
				ApplicationInfo applicationInfo = iter.next();
				if (applicationInfo.packageName.equals(packageName)) {
					installed = true;
					break;
				}
			}
		} else {
			installed = TheApp.getInstance().isInstalled(packageName);
		}
		return installed;
	}

	/**
	 * True only if the preferences file holds true under this package name; an absent key gives
	 * false.
	 */
	protected boolean haveInstalledBefor(String packageName) {
		return sharedPreferences.getBoolean(packageName, false);
	}

	/**
	 * A bundle without the key gives false, not the field's initial true.
	 */
	private void parserBundle(Bundle bundle) {
		mShowPoints = bundle.getBoolean(EXTRA_SHOWPOINTS);
	}

	@Override
	public void run() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mActivityFragment != null)
			mActivityFragment.onResume();
		// Registering only while resumed keeps DownloadManager from calling back into a paused
		// activity; onPause clears the listener with null.
		DownloadManager.getInstanse(this).setOnRefreshListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mActivityFragment != null)
			mActivityFragment.onPause();
		DownloadManager.getInstanse(this).setOnRefreshListener(null);
	}

	@Override
	public void onRefresh() {
		if (mActivityFragment != null)
			mActivityFragment.onRefresh();
	}

	@Override
	public void onApkExist(final DownloadManager.DownloadTask task, final File apkFile) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RentFrameActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("该程序安装文件已存在于/sdcard/download/目录下，您可以直接安装或删除安装包！");
				builder.setPositiveButton("直接安装",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								install(task, apkFile);
							}
						});
				// Deleting the APK and then notifying the fragment lets the list redraw without
				// the file.
				builder.setNeutralButton("删除安装包",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								apkFile.delete();
								if (mActivityFragment != null)
									mActivityFragment.notifyDataSetChanged();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mActivityFragment != null)
									mActivityFragment.notifyDataSetChanged();
							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Sets mode 644 on the APK through DownloadManager.setFileMode, then re-enters this activity
	 * in install mode with NEW_TASK, passing the task's download parameters.
	 */
	private void install(DownloadManager.DownloadTask task, File apkFile) {
		DownloadManager.setFileMode(apkFile, "644");
		Intent intent = new Intent(this, RentFrameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(RentFrameActivity.EXTRA_MODE,
				RentFrameActivity.ACTION_INSTALL);
		intent.putExtra("DownloadParams", task.getDownloadParams());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (mActivityFragment != null)
			mActivityFragment.onDestroy();
		super.onDestroy();
	}

}
