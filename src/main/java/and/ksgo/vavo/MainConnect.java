package and.ksgo.vavo;

import com.galvivex.wifiuser.async.loadimage.ImageManager;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.util.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.Environment;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <pre>
 *  @description MainConnect, connects to the ad server.
 *  </pre>
 */
public final class MainConnect {

	/** Current Version */
	public static final String VERSION = "1.1_R";

	private static MainConnect mainConnectInstance = null;

	/** Program use it,for distinguish download type */
	public static final int DOWNLOAD_TYPE_NORMAL = 0;
	public static final int DOWNLOAD_TYPE_BIND = 4;

	public static final String BIND_JSON = "bindAd.json";

	public static final String BASE_HOST = "ads.example";
	public static final String BACKUP_HOST = "ads-backup.example";

	private Context appContext = null;
	private SharedPreferences sharedPreferences;
	private ImageManager mImageManager = null;

	public String BIND_LIST_URL = "http://" + BASE_HOST + "/json/bind_info_list.jsp?cid=";
	private BindInfo bindInfo;

	private IUpdateListener iUpdateListener = null;

	private UpdateMsg updateMsg = new UpdateMsg();

	public UpdateMsg getUpdateMsg() {
		return updateMsg;
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	private MainConnect(Context appContext) {
		Logger.i("B_ADS_ID:" + (Tools.getADS_ID(appContext)));
		Logger.i("B_APP_ID:" + (Tools.getAPP_ID(appContext)));
		Logger.i("B_ADS_CHANNLE:" + (Tools.getADS_CHANNEL(appContext)));
		// HandlerThread 任务处理队列
		HandlerThread backgroundHandlerThread = new HandlerThread("Android.ad");
		backgroundHandlerThread.start();

		this.appContext = appContext;
		sharedPreferences = appContext.getSharedPreferences("applist_" + appContext.getPackageName(), Context.MODE_PRIVATE);

		File temp = new File(Environment.getExternalStorageDirectory().getPath() + "/.ads");
		if (!temp.exists()) {
			temp.mkdirs();
		}
		if (temp.exists()) {
			mImageManager = new ImageManager(appContext, temp);
		} else {
			mImageManager = new ImageManager(appContext, appContext.getCacheDir());
		}
		updateInstalledList();
	}

	public static synchronized MainConnect getInstance(Context appContext) {
		if (mainConnectInstance == null) {
			mainConnectInstance = new MainConnect(appContext);
		}
		return mainConnectInstance;
	}

	/** cache the non-system installed applications */
	private void updateInstalledList() {
		List<ApplicationInfo> applicationInfos = appContext.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		SharedPreferences.Editor listEditor = sharedPreferences.edit();
		ApplicationInfo ai;
		for (Iterator<ApplicationInfo> iterator = applicationInfos.iterator(); iterator.hasNext();) {
			ai = iterator.next();
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				listEditor.putBoolean(ai.packageName, true);
			}

		}
		listEditor.commit();
	}

	public interface IUpdateListener {
		/**
		 * @param returnCode
		 * 
		 *            <pre>
		 * returnCode:
		 *     0:有新版本可用
		 *     1:无新版本可用
		 *     2:无网络
		 *     3:无法连接到更新服务器
		 * </pre>
		 */
		public void onUpdateReturned(int returnCode);
	}

	/**
	 * 
	 * <pre>
	 *  @description:start soft version update
	 *  @param context
	 *  @param iUpdateListener
	 *  @return void
	 *  </pre>
	 */
	public void update(Context context, IUpdateListener iUpdateListener) {
		String ret = checkPermission();
		if (ret != null) {
			if (context instanceof Activity) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("错误");
				builder.setMessage("请添加:" + ret + "权限");
				builder.setPositiveButton("确定", null);
				builder.show();
			} else {
				Toast.makeText(context, "请添加:" + ret + "权限", Toast.LENGTH_LONG).show();
			}
		} else {
			this.iUpdateListener = iUpdateListener;

			if (!Tools.isConnect(context)) {
				Logger.w("no net");
				if (null != this.iUpdateListener)
					this.iUpdateListener.onUpdateReturned(2);
			} else {
				AsyncRunnable asyncRunnable = new AsyncRunnable(context, AsyncRunnable.UPDATE);
				HandlerThread thread = new HandlerThread("AsyncRunnable") {
					@Override
					protected void onLooperPrepared() {
						super.onLooperPrepared();
						asyncRunnable.run();
						quit();
					}
				};
				thread.start();
			}
		}
	}

	private void update(Context context) {
		if (!Tools.isConnect(context)) {
			Logger.w("no network");
		} else {// 有网络环境
			String updateJson = null;
			HttpEntity updateHttpEntity = Tools.connectToURL(context, getUpdateURL(), BACKUP_HOST);
			try {
				if (null != updateHttpEntity) {
					updateJson = EntityUtils.toString(updateHttpEntity);
				}
				if (!TextUtils.isEmpty(updateJson) && context != null) {
					Logger.i("update:" + updateJson);
					JSONObject obj = new JSONObject(updateJson);
					updateMsg.memo = obj.getString("desc").replace("(br/)", "\n");
					updateMsg.softVer = obj.getString("version");
					updateMsg.softUrl = obj.getString("link");
					updateMsg.verId = obj.getInt("verId");
					updateMsg.adVer = obj.getInt("adVer");
					updateMsg.scrAdVer = obj.getInt("screenVer");
					if (obj.has("bindSwitch")) {
						int i = obj.getInt("bindSwitch");
						setBindEnable(i == 0 ? true : false);
					}
					if (obj.has("title")) {
						setBindTitle(obj.getString("title"));
					}
					if (obj.has("bindMemo")) {
						setBindContent(obj.getString("bindMemo"));
					}
					if (getBindVer() < updateMsg.bindVer) {
						updateBindAd(appContext);
					}
					if (getVersionCode(context) < updateMsg.verId) {
						if (null != iUpdateListener)
							iUpdateListener.onUpdateReturned(0);
						return;
					} else {
						if (null != iUpdateListener)
							iUpdateListener.onUpdateReturned(1);
						return;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
			if (null != iUpdateListener)
				iUpdateListener.onUpdateReturned(3);
		}
	}

	String getUpdateURL() {
		if (TextUtils.isEmpty(Tools.getAPP_ID(appContext))) {
			Logger.e("no <meta-data android:value=\"XX\" android:name=\"B_APP_ID\"></meta-data> in AndroidManifest.xml");
		}
		if (TextUtils.isEmpty(Tools.getADS_CHANNEL(appContext))) {
			Logger.w("no <meta-data android:value=\"XX\" android:name=\"B_ADS_CHANNLE\"></meta-data> in AndroidManifest.xml");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append(BASE_HOST);
		sb.append("/json/softud.jsp?sid=");
		sb.append(Tools.getADS_CHANNEL(appContext));
		sb.append("&pos=");
		sb.append(Tools.getAPP_ID(appContext));
		return sb.toString();
	}

	protected boolean updateBindAd(Context context) {
		if (!isBindEnable()) {
			return false;
		}
		HttpEntity bindHttpEntity = Tools.connectToURL(context, BIND_LIST_URL + Tools.getADS_ID(context), BASE_HOST);
		String bindJson = null;
		if (null != bindHttpEntity) {
			try {
				bindJson = EntityUtils.toString(bindHttpEntity);
				if (!TextUtils.isEmpty(bindJson)) {
					Logger.d("updateBind:" + bindJson);
					try {
						JSONArray jsonArray = new JSONArray(bindJson);
						int length = jsonArray.length();
						JSONObject jsonObj;
						BindInfo bindInfo;
						Boolean result = true;
						for (int i = 0; i < length; i++) {
							jsonObj = jsonArray.getJSONObject(i);
							bindInfo = BindInfo.create(context, jsonObj);
							if (bindInfo == null) {
								result = false;
								break;
							}
						}
						if (result) {
							File file = new File(context.getFilesDir(), BIND_JSON);
							FileWriter writer = new FileWriter(file);
							writer.write(bindJson);
							writer.flush();
							writer.close();
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
					}

				}
			} catch (org.apache.http.ParseException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * 
	 * <pre>
	 *  @description: checks the permissions the SDK needs
	 *  @return String the first missing permission, or null if all are granted
	 *  </pre>
	 */
	String checkPermission() {
		PackageManager pm = appContext.getPackageManager();
		String packageName = appContext.getPackageName();
		String permission = "android.permission.INTERNET";

		if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
			Logger.e(permission + "权限未添加");
			return permission;
		}
		permission = "android.permission.READ_PHONE_STATE";
		if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
			Logger.e(permission + "权限未添加");
			return permission;
		}
		permission = "android.permission.ACCESS_WIFI_STATE";
		if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
			Logger.e(permission + "权限未添加");
			return permission;
		}
		permission = "android.permission.ACCESS_NETWORK_STATE";
		if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
			Logger.e(permission + "权限未添加");
			return permission;
		}

		permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_DENIED) {
			Logger.e(permission + "权限未添加");
			return permission;
		}
		return null;
	}

	public void showUpdateDialog(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("更新提示:" + updateMsg.softVer);
				builder.setMessage(updateMsg.memo);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context.getApplicationContext(), "下载更新包...", Toast.LENGTH_SHORT).show();
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							DownloadManager.getInstanse(context).download(context, 0, 0, DOWNLOAD_TYPE_NORMAL, updateMsg.softUrl, "", context.getPackageName(), new File(Environment.getExternalStorageDirectory(), "download"), 0, null, null);
						} else {
							DownloadManager.getInstanse(context).download(context, 0, 0, DOWNLOAD_TYPE_NORMAL, updateMsg.softUrl, "", context.getPackageName(), context.getCacheDir(), 0, null, null);
						}
					}

				});
				try {
					builder.show();
				} catch (Exception e) {
					Logger.e(e.getMessage());
					e.printStackTrace();
				}
			}

		});
	}

	public void showBindDialog(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final BindInfo rentInfo = getBindAdInfo();
				if (rentInfo == null || getBindVerState(String.valueOf(getVersionCode(context))))
					return;
				final BindDialog dialog = new BindDialog(context);
				dialog.setBtnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog.getCheckBoxState()) {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								DownloadManager.getInstanse(appContext).download(appContext, rentInfo.adId, DOWNLOAD_TYPE_BIND, 0, rentInfo.link, rentInfo.title, rentInfo.packageName, new File(Environment.getExternalStorageDirectory(), "download"), 0, null, null);
							} else {
								DownloadManager.getInstanse(appContext).download(appContext, rentInfo.adId, DOWNLOAD_TYPE_BIND, 0, rentInfo.link, rentInfo.title, rentInfo.packageName, appContext.getCacheDir(), 0, null, null);
							}
						}
						dialog.cancel();
					}

				}).show();
				int dialogTitleId = context.getResources().getIdentifier("dialog_title", "id", context.getPackageName());
				TextView dialogTitle = (TextView) dialog.findViewById(dialogTitleId);
				if (!TextUtils.isEmpty(getBindTitle())) {
					dialogTitle.setText(getBindTitle());
				}
				dialogTitleId = context.getResources().getIdentifier("dialog_content", "id", context.getPackageName());
				TextView dialogContent = (TextView) dialog.findViewById(dialogTitleId);
				if (!TextUtils.isEmpty(getBindContent())) {
					dialogContent.setText(getBindContent());
				}
				dialogTitleId = context.getResources().getIdentifier("bingMsg", "id", context.getPackageName());
				TextView dialogBindMsg = (TextView) dialog.findViewById(dialogTitleId);
				dialogBindMsg.setText(rentInfo.title);
				setBinded(rentInfo.packageName);
				setBindVerState(String.valueOf(getVersionCode(context)), true);
			}

		});
	}

	public void downloadBind(final Activity context, final BindInfo bInfo) {
		if (bInfo == null || getBindVerState(String.valueOf(getVersionCode(context)))) {
			return;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DownloadManager.getInstanse(appContext).download(appContext, bInfo.adId, DOWNLOAD_TYPE_BIND, 0, bInfo.link, bInfo.title, bInfo.packageName, new File(Environment.getExternalStorageDirectory(), "download"), 0, null, null);
		} else {
			DownloadManager.getInstanse(appContext).download(appContext, bInfo.adId, DOWNLOAD_TYPE_BIND, 0, bInfo.link, bInfo.title, bInfo.packageName, appContext.getCacheDir(), 0, null, null);
		}
		setBinded(bInfo.packageName);
		setBindVerState(String.valueOf(getVersionCode(context)), true);
	}

	public BindInfo getBindInfo() {
		BindInfo ret = getBindAdInfo();
		bindInfo = ret;
		return ret;
	}

	public BindInfo getBindAdInfo() {
		BindInfo ret = null;
		List<BindInfo> adInfos = getBindAdInfos();
		List<BindInfo> tempAdInfos = new ArrayList<BindInfo>();
		int length = adInfos.size();
		if (length == 0) {
			return null;
		}
		for (Iterator<BindInfo> iterator = adInfos.iterator(); iterator.hasNext();) {
			BindInfo bi = iterator.next();
			if (isInstalled(appContext, bi.packageName) || !checkShowByNet(bi)) {
				iterator.remove();
				continue;
			} else {
				if (isBinded(bi.packageName)) {// binded
					iterator.remove();
				} else {
					tempAdInfos.add(bi);
				}
			}
		}
		if (tempAdInfos.size() != 0) {
			ret = tempAdInfos.get(0);
		}
		return ret;
	}

	public List<BindInfo> getBindAdInfos() {
		List<BindInfo> ret = new ArrayList<BindInfo>();
		try {
			FileInputStream fis = appContext.openFileInput(BIND_JSON);
			String json = Tools.toString(fis);
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONArray jsonArray = new JSONArray(json);
					int length = jsonArray.length();
					JSONObject jsonObj;
					BindInfo rInfo;
					for (int i = 0; i < length; i++) {
						jsonObj = jsonArray.getJSONObject(i);
						rInfo = BindInfo.create(appContext, jsonObj);
						if (rInfo != null) {
							ret.add(rInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public boolean checkShowByNet(AdInfo adInfo) {
		if (Tools.isConnect(appContext)) {
			int netAd = 0;
			if (Tools.isWifiEnabled(appContext)) {
				netAd = 1;
			} else if (Tools.isCmwap(appContext)) {
				netAd = 100;
			} else {
				netAd = 10;
			}
			if ((adInfo.netType & netAd) > 0) {
				return true;
			}
			return false;
		}
		return true;
	}

	public boolean isInstalled(Context context, String packagename) {
		boolean b = false;

		try {
			appContext.getPackageManager().getPackageInfo(packagename, 0);
			b = true;
		} catch (PackageManager.NameNotFoundException e) {
			b = false;
		}

		return b;
	}

	private int getVersionCode(Context context) {
		int code = 0;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	void setBindEnable(boolean enable) {
		final SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		spf.edit().putBoolean("bindEnable", enable).commit();
	}

	public boolean isBindEnable() {
		final SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		return spf.getBoolean("bindEnable", TextUtils.isEmpty(Tools.getADS_CHANNEL(appContext)));
	}

	public void setBindTitle(String title) {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		spf.edit().putString("bind_title", title).commit();
	}

	public String getBindTitle() {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		return spf.getString("bind_title", null);
	}

	public void setBindContent(String content) {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		spf.edit().putString("bind_content", content).commit();
	}

	public String getBindContent() {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		return spf.getString("bind_content", null);
	}

	public static final String B_CONFIG = "BConfig";

	public void setBindVer(int bindVer) {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		spf.edit().putInt("bindVer", bindVer).commit();
	}

	public int getBindVer() {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		return spf.getInt("bindVer", -1);
	}

	/**
	 * 
	 * <pre>
	 *  @description:stores whether the bind dialog was already handled for a client version
	 *  @param ver
	 *  @param isEnabled
	 *  @return void
	 *  </pre>
	 */
	public void setBindVerState(String ver, boolean isEnabled) {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		spf.edit().putBoolean(ver, isEnabled).commit();
	}

	/**
	 * 
	 * <pre>
	 *  @description:true:表示当前版本客户端不能再显示弹出窗
	 *  @param ver versionCode
	 *  @return boolean
	 *  </pre>
	 */
	public boolean getBindVerState(String ver) {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		return spf.getBoolean(ver, false);
	}

	public boolean isBinded(String packageName) {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		return spf.getBoolean("binded_" + packageName, false);
	}

	public void setBinded(String packageName) {
		SharedPreferences spf = appContext.getSharedPreferences(B_CONFIG, Context.MODE_PRIVATE);
		spf.edit().putBoolean("binded_" + packageName, true).commit();
	}

	private class AsyncRunnable implements Runnable {

		public static final int UPDATE = 0;
		public static final int UPDATEAD = 1;
		private Context context;
		private int type;
		private WeakReference<Context> reference;

		public AsyncRunnable(Context context, int type) {
			this(context, null, type);
		}

		public AsyncRunnable(Context context, AdInfo adInfo, int type) {
			this.context = context;
			reference = new WeakReference<Context>(context);
			this.type = type;
		}

		@Override
		public void run() {
			switch (type) {
			case UPDATE:
				Context contextRef = reference.get();
				getInstance(context).update(contextRef);
				break;
			}
		}
	}

}
