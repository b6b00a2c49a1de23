package com.galvivex.wifiuser.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.entity.ExpAppData;
import com.galvivex.wifiuser.receiver.RemindHelper;
import com.galvivex.wifiuser.ui.MainActivity;
import com.galvivex.wifiuser.ui.MainHomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {
	private static DecimalFormat df = new DecimalFormat("0.00");
	private static ArrayList<String> packArrayList = new ArrayList<String>();
	public static Map<String, ExpAppData> installApkData = new HashMap<String, ExpAppData>();
	private static ActivityManager mActivityManager = null;
	private static int notifyId = 1110;
	private static int isEmulator;
	
	private static int[] channelFilterIdArray ={1135,1136,1166,1170,1182};
	
	/**
	 * Returns the build serial; the context argument is never read.
	 */
	public static String getSerialNum(Context context) {
		return android.os.Build.SERIAL;
	}
	/**
	 * Builds a 15-character digit string: "35" plus 13 digits, each the length of a build field
	 * modulo 10. For example, a MODEL of length 12 gives the digit 2. Devices with equal field
	 * lengths produce the same value.
	 */
	public static String getDiyImei(Context context) {
		String m_szDevIDShort = "35" + //we make this look like a valid IMEI
		 Build.BOARD.length()%10 + Build.BRAND.length()%10 +
		 Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
		 Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
		 Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
		 Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
		 Build.TAGS.length()%10 + Build.TYPE.length()%10 +
		 Build.USER.length()%10 ; 
		return m_szDevIDShort;
	}
	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	public static void showMsg(Context context, String msgStr) {
		Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
	}
	/**
	 * 获取手机imei
	 */
	public static String getIMEI(Context context) {
		// An empty or null device id is returned as "", so callers always get a non-null string.
		String imeiStr = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if(TextUtils.isEmpty(imeiStr)) {
			imeiStr = "";
		}
		return imeiStr;
	}
	/**
	 * 获取手机号码
	 */
	public static String getPhoneNum(Context context) {
		String phoneNumStr = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		if(TextUtils.isEmpty(phoneNumStr)) {
			// A missing line number is replaced by a fixed marker text, not null.
			phoneNumStr = "not phone num";
		}
		return phoneNumStr;
	}
	/**
	 * 获取本应用版本名和版本号
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 判断Sim卡是否为国内运营商
	 */
	public static boolean isSimOperator(Context context) {
		// Returns true only for the SIM operator codes listed here; a null or empty operator
		// returns false.
		String operaterStr = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (operaterStr != null && !operaterStr.equals("")) {
			if (operaterStr.equals("46000")||operaterStr.equals("46001")||operaterStr.equals("46002")||operaterStr.equals("46003")||operaterStr.equals("46006")||operaterStr.equals("46007")) {
				return true;
			} else {
			    return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * 获取Sim卡运营商代码
	*/
	public static String getSimOperator(Context context) {
		String operaterStr = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// An empty operator code is turned into null, so callers need only one null check.
		if (operaterStr == null||operaterStr.equals("")) {
		    operaterStr = null;
		}
		return operaterStr;
	}
	/**
	 * 获取手机类型,-1-未知 0-gsm 1-cdma
	*/
	public static int getPhoneType(Context context) {
		// Maps the platform phone type to the codes in the doc comment. Any type other than CDMA
		// or GSM, including SIP, also gives -1.
		int phoneType = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
		if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
		    return 1;
		} else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
		    return 0;
		} else if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			return -1;
		}
		return -1;
	}
	/**
	 * 获取手机MAC号码
	 */
	public static String getPhoneMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		  WifiInfo info = wifi.getConnectionInfo();
		  return info.getMacAddress();
	}
	/**
	 * 获取手机型号
	 */
	public static String getPhoneModel(Context context) {
		return android.os.Build.MODEL;
	}
	/**
	 * 手机系统品牌
	 */
	public static String getPhoneBrand(Context context){
		return android.os.Build.BRAND;
	}
	/**
	 * 是否存在SIM卡
	 */
	public static boolean getIsHaveSim(Context context){
		boolean result=false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts as having a SIM; every other state, listed or not, leaves
		// the result false.
		switch (tm.getSimState()) { // getSimState()取得sim的状态 有下面6中状态
		case TelephonyManager.SIM_STATE_ABSENT:
			result = false;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			result = false;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			result = false;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			result = false;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			result = false;
			break;
		case TelephonyManager.SIM_STATE_READY:
			result = true;
			break;		
		default:
			break;
		}
		return result;
	}
	/**
	* 判断当前是否为wifi状态
	*/
	public static boolean getIsWifi(Context context){
		ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // A null active network (no connection) counts as not Wi-Fi.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
	}
	
	/** 
	 * 获取根路径
	 */
	public static String getRootPath() {
		// Null is returned when external storage is not mounted. Callers that concatenate this
		// result will then build paths starting with "null".
		String thePath=null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String tempDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (tempDir != null) {
				thePath=tempDir+MyConstants.ROOT_PATH;
				File tempF = new File(thePath);
				// Creates the app root directory on first use so later listFiles calls have a
				// folder to scan.
				if (!tempF.exists()) {
					tempF.mkdirs();
				}
			}
		}
		return thePath;
	}
	
	/**
	 * 转换显示大小
	 */
	public static String getAppsSizeStr(float appsSize){
		// Sizes are taken as kilobytes. Below 1000 they print as "K"; from 1000 they are divided
		// by 1024, so 1536 prints "1.50M". Values from 1000 to 1023 print below 1M, as "0.98M" to
		// "1.00M".
		if (appsSize<1000) {
			return df.format(appsSize)+"K";
		} else {
			return df.format((double)appsSize/1024)+"M";
		}
		
	}
	/**
	 * 转化获取Apks积分值为望变更的显示数目 
	 */
	public static int getChangeNum(int money){
		// Returns the amount unchanged; callers route display values through here.
		return money;
	}
	public static int getChangeNum3(int money){
		return money;
	}
	
	/**
	 *获取apk本地路径
	 */
	public static String getApkPath(Context context, String pkgName, boolean isSdcard){
		File theFile;
		if (isSdcard) {
			// isSdcard selects the APK subfolder under the root; otherwise the root itself is
			// scanned.
			theFile=new File(getRootPath()+MyConstants.APK_PATH);
		} else {
			theFile=new File(getRootPath());
		}
		
		File[] theFileArray=theFile.listFiles();
		File temp;String tempPath;String fPkgName;
		if (theFileArray!=null&&theFileArray.length>0) {
			for (int i = 0; i < theFileArray.length; i++) {
				temp=theFileArray[i];
				tempPath=temp.getPath();
				if (tempPath.contains(".")) {
					// Only names ending in ".apk", in any case, are opened. Each one is parsed to
					// read its package name, so the cost grows with the folder size.
					if (tempPath.substring(tempPath.lastIndexOf("."), tempPath.length()).equalsIgnoreCase(".apk")) {
						fPkgName=getApkPkgNameByPath(context, tempPath);
						if (fPkgName!=null&&pkgName!=null&&fPkgName.equals(pkgName)) {
							return theFileArray[i].getPath();
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 推荐列表APPS 选择正确的按钮状态 未安装的
	 * 20-下载
	 * 21-下载安装赚积分
	 * 22-体验赚积分
	 * 24-签到
	 * 25-限量抢
	 * 26-注册
	 * 27-打开
	 * 28-打开赚积分
	 * 29-打开限量抢
	 * 23-热点屏蔽 
	 **/
	public static String getAppsBtnStatus(int theStatu){
		String resultStr=null;
		// Codes 24 to 26 and 27 to 29 share a label. Unknown codes fall back to the download
		// label.
		switch (theStatu) {
		case 20:
			resultStr="下载";
			break;
			
		case 21:
			resultStr="安装赚积分";
			break;
			
		case 22:
			resultStr="体验赚积分";
			break;
			
		case 24:
		case 25:
		case 26:
			resultStr="签到";
			break;

		case 27:
		case 28:
		case 29:
			resultStr="打开";
			break;
		default:
			resultStr="下载";
			break;
		}
		return resultStr;
	}
	/** 
	 * 计算显示的应用状态码
	 * 20-下载
	 * 21-下载安装赚积分
	 * 22-体验赚积分
	 * 23-热点屏蔽
	 * 24-签到
	 * 25-限量抢
	 * 26-注册
	 * */
	public static int getAppsShowStatus(Context context, int appNetType, String channelCata, int appIsInsByThird, int appIsGetExpReward, String packName, int appIsGetRegiReward, int appSignalType){
		// 23 is the hidden status. It is returned when the network or operator check fails, when
		// the channel folder exists, or when no other branch sets a value.
		int showStatu=23;
		if(checkIsShowByNet(context, appNetType)&&checkIsShowBySignal(context, appSignalType)){//判断网络和运营商
			// A top-level storage directory whose name equals channelCata hides the entry.
			// listFiles returns null when storage is unmounted or unreadable: no folder is found.
			if (channelCata!=null&&channelCata.length()>0) {//判断渠道
				File rootF = new File(Environment.getExternalStorageDirectory().getAbsolutePath());// 获取更目录
				File[] RootfileList = rootF.listFiles();
				for (File rootSubF : RootfileList != null ? RootfileList : new File[0]) {
					if (rootSubF.isDirectory()) {
						String rootSubFName = rootSubF.getName();
						if (rootSubFName.equals(channelCata)) {
							return showStatu;
						}
					}
				}
			}
			// An installed app gets a status only if it needs third-party experience and has
			// either reward. An installed app with neither keeps 23.
			if(TheApp.getInstance().isInstalled(packName)){ //判断是否已安装
				 if (appIsInsByThird==1) {//判断是否需要第三方体验
					if (appIsGetExpReward==1) {//判断是否有体验奖励
						showStatu=22;
					} else if(appIsGetRegiReward==1){//判断是否有注册需求和奖励
						showStatu=24;
					}
				}
			}else {
				// The APK is already downloaded: 21 for an experience reward, 25 for a
				// registration reward.
				if (MyUtils.getIsDone(context, packName)) {     //判断apk文件夹中是否存在
					if (appIsGetExpReward==1) {				 //判断是否有体验奖励
						showStatu=21;
					} else if(appIsGetRegiReward==1){	     //判断是否有注册需求和奖励
						showStatu=25;
					}
				}else {
					if (appIsGetExpReward==1) {				//判断是否有体验奖励
						showStatu=20;
					} else if(appIsGetRegiReward==1){		//判断是否有注册需求和奖励
						showStatu=26;
					}
				}
			}
		}
		return showStatu;
	}
	
	/** 
	 * 计算显示的应用状态码,多加一种打开赚积分的状态
	 * 20-下载
	 * 21-下载安装赚积分
	 * 22-体验赚积分
	 * 23-热点屏蔽
	 * 24-签到
	 * 25-限量抢
	 * 26-注册
	 * 27-打开
	 * 28-打开赚积分
	 * 29-打开限量抢
	 * */
	public static int getAppsShowStatusForTask(Context context, int appNetType, String channelCata, int appIsInsByThird, int appIsGetExpReward, String packName, int appIsGetRegiReward, int appSignalType){
		// Same decision as getAppsShowStatus, except the no-reward cases get the open statuses 27,
		// 28 or 29 instead of staying at 23.
		int showStatu=23;
		if(checkIsShowByNet(context, appNetType)&&checkIsShowBySignal(context, appSignalType)){//判断网络和运营商
			if (channelCata!=null&&channelCata.length()>0) {//判断渠道
				File rootF = new File(Environment.getExternalStorageDirectory().getAbsolutePath());// 获取更目录
				File[] RootfileList = rootF.listFiles();
				for (File rootSubF : RootfileList != null ? RootfileList : new File[0]) {
					if (rootSubF.isDirectory()) {
						String rootSubFName = rootSubF.getName();
						if (rootSubFName.equals(channelCata)) {
							return showStatu;
						}
					}
				}
			}
			if(TheApp.getInstance().isInstalled(packName)){ //判断是否已安装
				 if (appIsInsByThird==1) {//判断是否需要第三方体验
					 if (appIsGetExpReward==1) {//判断是否有体验奖励
						showStatu=22;
					 } else if(appIsGetRegiReward==1){//判断是否有注册需求和奖励
						showStatu=24;
					 }else{
						 showStatu=27;
					 }
				}
			}else {
				if (MyUtils.getIsDone(context, packName)) {     //判断apk文件夹中是否存在
					if (appIsGetExpReward==1) {				 //判断是否有体验奖励
						showStatu=21;
					} else if(appIsGetRegiReward==1){	     //判断是否有注册需求和奖励
						showStatu=25;
					}else{
						showStatu=28;
					}
				}else {
					if (appIsGetExpReward==1) {				//判断是否有体验奖励
						showStatu=20;
					} else if(appIsGetRegiReward==1){		//判断是否有注册需求和奖励
						showStatu=26;
					}else{
						showStatu=29;
					}
				}
			}
		}
		return showStatu;
	}
	/**
	 * 按运营商判断显示
	 * 1-移动
	 * 2-电信
	 * 3-联通
	 */
	private static boolean checkIsShowBySignal(Context context, int signalType){
		// signalType packs the allowed carriers as digits: 1 is mobile, 2 is telecom, 3 is unicom.
		// For example, 13 allows mobile and unicom, and 123 allows all three. An unknown or absent
		// operator always shows.
		boolean isShow=false;
		String operator=MyUtils.getSimOperator(context);
		if (operator!=null) {
			if (operator.equals("46000")||operator.equals("46002")||operator.equals("46007")) {
				if (signalType==1||signalType==12||signalType==13||signalType==123) {
					isShow=true;
				}
			} else if (operator.equals("46001")||operator.equals("46006")) {
				if (signalType==3||signalType==13||signalType==23||signalType==123) {
					isShow=true;
				}
			} else if (operator.equals("46003")) {
				if (signalType==2||signalType==12||signalType==23||signalType==123) {
					isShow=true;
				}
			}else {
				isShow=true;
			}
		} else {
			isShow=true;
		}
		return isShow;
	}
	/**
	 * 在合集里面是否有该包存在
	 */
	private static boolean getIsDone(Context context, String pkgName){
		// Checks a cached list of package names found in the APK folder.
		File theFile=null;
		theFile=new File(getRootPath()+MyConstants.APK_PATH);
		
		File[] theFileArray=theFile.listFiles();
		File temp;String fPkgName;
		if (theFileArray!=null&&theFileArray.length>0) {
			// The cache is filled only while it is empty. Files added later are not seen until
			// clearPackArrayList is called.
			if(packArrayList.size()==0){
				for (File theApk : theFileArray) {
					
					temp=theApk;
					
					fPkgName=getApkPkgNameByPath(context, temp.getPath());
					
					// Files that fail to parse as an APK give an empty name and are skipped.
					if (!TextUtils.isEmpty(fPkgName)) {
						packArrayList.add(fPkgName);
					}
				}
			}
			
			for(int i=0;i<packArrayList.size();i++){
				if (packArrayList.get(i).equals(pkgName)) {
					return true;
				}
			}
			return false;
		} else{
			return false;
		}
	}
	
	public static void clearPackArrayList(){
		packArrayList.clear();
	}
	private static PackageManager pm;
	/**
	 * 根据路径获取apk: pkgName
	 */
	public static String getApkPkgNameByPath(Context context, String path){
		// The PackageManager is cached statically from the first context passed in.
		if (pm==null) {
			pm = context.getPackageManager(); // 获得PackageManager对象
		}
		// Returns null for files that are not readable package archives.
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info!=null) {
			return info.applicationInfo.packageName;
		} else {
			return null;
		}
	}
	
	/**
	 * 安装
	 */
	public static void installApk(Context context, ExpAppData appData){
		// Refreshes the home screen data before starting the installer.
		if (MainHomeActivity.mActivity!=null) {
			MainHomeActivity.mActivity.updateAllData();
		}
		// The path is null if no downloaded APK matches the package (e.g. the cache was cleared);
		// then no installer starts, and the refreshed lists offer the download again.
		String path = getApkPath(context, appData.getPkgName(), true);
		if (path == null) {
			return;
		}
		
		Uri uri = Uri.fromFile(new File(path));
		Intent installintent = new Intent(Intent.ACTION_VIEW);
		// Remembers the app data by package name, so the result can be matched after installation.
		installApkData.put(appData.getPkgName(), appData);
		installintent.setDataAndType(uri,"application/vnd.android.package-archive");  
		context.startActivity(installintent);  
	}
	public static void installApk1(Context context, ExpAppData appData, String fileName){
		File theFile=null;
		theFile=new File(getRootPath()+MyConstants.APK_PATH, fileName);
		Uri uri = Uri.fromFile(theFile);
		Intent installintent = new Intent(Intent.ACTION_VIEW);
		installApkData.put(appData.getPkgName(), appData);
		installintent.setDataAndType(uri,"application/vnd.android.package-archive");  
		context.startActivity(installintent);  
	}
	
	/**
	 * 打开该apk
	 */
	public static void openApp(Context context, ExpAppData appData){
		// Stops other processes first when the user setting asks for it.
		if (MySpData.getKillProState(context)) {
			killAllRunningProcess(context);
		}
		
		// getLaunchIntentForPackage returns null for apps without a launcher entry or no longer
		// installed: the user is told, and no trial starts.
		Intent intent =context.getPackageManager().getLaunchIntentForPackage(appData.getPkgName());
		if (intent==null) {
			showMsg(context, "抱歉，无法打开该应用！");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		// Condition 1 means an experience-time reward; anything else is shown as a registration
		// task.
		if (appData.getCondition()==1) {
			showMsg(context, "亲,体验"+secondToMinute(appData.getExpTime())+"以上将获得奖励\n"+appData.getToastMsg());
		}else {
			showMsg(context, "注册帐号并登录\n"+appData.getToastMsg());
		}

		 // 设置体验提醒
		RemindHelper.setExpAppRemind(context, appData);
	}
	
	/**
	 * 判断package是否运行在前台
	 */
	public static boolean isRunning(Context context, String pkgName){
		if (mActivityManager==null) {
			mActivityManager = (ActivityManager) context.getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
	    // Reads only the topmost task, so this is true only when pkgName is in the foreground.
	    List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
	    String topPkgName=rti.get(0).topActivity.getPackageName();
		return topPkgName.equals(pkgName);
	}
	public static ExpAppData getExpAppData(int type, int appCode, String appName, String pkgName, long expTime,
			int expReward, int condition, String toastMsg){
		ExpAppData appData=new ExpAppData();
		appData.setType(type);
		appData.setId(appCode);
		appData.setName(appName);
		appData.setPkgName(pkgName);
		appData.setExpTime(expTime);
		appData.setExpReward(expReward);
		appData.setCondition(condition);
		appData.setToastMsg(toastMsg);
		return appData;
	}

	public static NotificationManager mNotificationManager;
	/**
	 * 通知提醒
	 */
	public static void notify(Context context, String tickerStr, String content, Intent i){
		
		  // The manager is created on first use and reused afterwards.
		  if (mNotificationManager==null) {
				mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}	
		  
		  if (tickerStr==null||tickerStr.length()<=0) {
			  tickerStr = context.getResources().getString(R.string.all_name);
		  }
		  	// An empty ticker falls back to the app name string.
		  	Notification n = new Notification(R.drawable.logo, tickerStr, System.currentTimeMillis());
		  	n.flags=Notification.FLAG_AUTO_CANCEL;      
	        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, i, 0); 
	        n.contentIntent = contentIntent;
	        RemoteViews myView = new RemoteViews(context.getPackageName(), R.layout.layout_notify);
	        myView.setImageViewResource(R.id.notify_iv, R.drawable.logo);
	        myView.setTextViewText(R.id.notify_title, tickerStr);
	        myView.setTextViewText(R.id.notify_content, content);
	        n.contentView = myView;
	        // Each call uses a new id starting at 1110, so notifications stack instead of
	        // replacing each other.
	        mNotificationManager.notify(notifyId, n);  
	        notifyId++;  
	}
	
	/**
	 * 改变时间显示格式
	 */
	public static String changeTimeForm(String theOldTime){
		String newTime=theOldTime;
		if (theOldTime!=null&&theOldTime.length()>0) {
			// The input needs at least 14 characters. It keeps the first 8 (the date) and
			// characters 10 to 13 (hour and minute), skipping 8 and 9. For example,
			// "20150301123045" becomes "201503011230". The string returned is reformatted only if
			// parsing succeeds; otherwise it keeps the trimmed form.
			theOldTime=theOldTime.substring(0, 8)+theOldTime.substring(10, 14);
			newTime=theOldTime;
			SimpleDateFormat oldSdf=new SimpleDateFormat("yyyyMMddHHmm");
			SimpleDateFormat newSdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				newTime=newSdf.format(oldSdf.parse(theOldTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return newTime;
	}
	/**
	 * 计算上次激活距今时间
	 */
	public static String getTimeToLastLogin(String theLasttime){
		
		long curT=System.currentTimeMillis();
		long lastT=changeTime1(changeTimeForm(theLasttime));//上次登录时间
		
		// Whole days count as hours, so a gap of 1 day and 2 hours shows "26小时". A gap under one
		// minute shows "1分".
		long dura=curT-lastT;//时间差

		long h=dura/(1000*60*60);
		long m=(dura%(1000*60*60))/(1000*60);
		
		if (h>0) {
			if (m>0) {
				return h+"小时"+m+"分";
			} else {
				return h+"小时";
			}
		} else {
			if (m>0) {
				return m+"分";
			} else {
				return "1分";
			}
		}
	}
	/**
	 * 计算某段时间
	 */
	public static String getTimeForHHMM(long dura){
		// Whole hours win. For example, 5400000 ms gives "1时" and drops the minutes. Anything
		// under a minute shows "1分".
		long h=dura/(1000*60*60);
		if (h>0) {
				return h+"时";
		} else {
			long m=dura/(1000*60);
			if (m>0) {
				return m+"分";
			} else {
				return "1分";
			}
		}
	}
	
	/**
	 * Returns 0 when parsing fails, which makes the elapsed time count from the epoch.
	 */
	private static long changeTime1(String theTime){
		long curT=0;
		try {
			curT=(new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(theTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curT;
	}

	/**
	 * 更新数据返回通知
	 */
	public static void updateAfterReward(Context context, String theAppName, int reward){
		notify(context, null, theAppName+"获得奖励"+MyUtils.getChangeNum(reward)+"积分！", new Intent(context, MainActivity.class));
	}
	
	/**
	 * 推荐榜单APP 赚到的积分数
	 */
	public static int getHomeListReward(float ins, float regiRewd, int rgNum){
		// Float.toString is used so the BigDecimal holds the printed value, not the binary float.
		// The sum ins + regiRewd × rgNum is truncated, so 1.5 + 0.5 × 3 gives 3.
		BigDecimal insDecimal = new BigDecimal(Float.toString(ins));
		BigDecimal regiRewdDecimal = new BigDecimal(Float.toString(regiRewd));
		BigDecimal rgNumDecimal = new BigDecimal(Integer.toString(rgNum));
		return insDecimal.add(regiRewdDecimal.multiply(rgNumDecimal)).intValue();
	}
	
	/**
	 * 获取邀请者的imei
	 */
	public static String getInviterImei(Context context){
		if (context==null) {
			return null;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Underscores are stripped from the manifest value. A missing meta-data bundle or key
			// ends in the null-pointer catch and returns null.
			String imeiStr = appInfo.metaData.getString("inviter");
			if (imeiStr.contains("_")) {
				imeiStr = imeiStr.replace("_", "");
			}
			return imeiStr;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException ne){
			ne.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 判断app广告是否屏蔽
	 * 按网络类型判断显示
	 */
	private static boolean checkIsShowByNet(Context context, int netType){
		// A current network type of -1 always shows the entry. Other codes map as follows: netType
		// 1 matches current type 3, and 3 matches 1. Multi-digit codes are unions, and 123 matches
		// any type.
		boolean isShow=false;
		int curNetType=CheckNetUtils.getInstance().getNetType(context); 
		if (curNetType!=-1) {
			switch (netType) {
			case 123:
				isShow=true;
				break;
			case 1:
				if (curNetType==3) {
					isShow=true;
				}
				break;
			case 2:
				if (curNetType==2) {
					isShow=true;
				}
				break;
			case 3:
				if (curNetType==1) {
					isShow=true;
				}
				break;
			case 12:
				if (curNetType==3||curNetType==2) {
					isShow=true;
				}
				break;
			case 13:
				if (curNetType==3||curNetType==1) {
					isShow=true;
				}
				break;
			case 23:
				if (curNetType==2||curNetType==1) {
					isShow=true;
				}
				break;
			
			default:
				break;
			}
		}else {
			isShow=true;
		}
		return isShow;
	}
	
	public static String secondToMinute(long second){
		// Minutes are (second mod 3600000) / 60, so the cap only applies after 3600000 seconds.
		// 125 gives "2分钟5秒"; 0 gives "0秒".
		long m = (second%(1000*60*60))/60;
		long s = (second%60);
		if (m>0) {
			if (s>0) {
				return m+"分钟"+s+"秒";
			} else {
				return m+"分钟";
			}
		} else {
			if (s>0) {
				return s+"秒";
			} else {
				return second+"秒";
			}
		}
	}
	public static void contactCustomerService(Activity context){
		AboutDialog dialog = new AboutDialog(context, AboutDialog.CONTACT_US);
		dialog.show();
	}
	
	/**
	 * 渠道过滤
	 */
	public static boolean isFilter(int channelID){
		// Always false; channelFilterIdArray is not consulted.
		return false;
	}
	
	/**
	 * 上传已安装应用列表，返回是否为模拟器
	 */
	public static int sendAllSoftPkg(Context context){
		// Returns -1 on any failure or a non-200 reply; otherwise it returns the flag set while
		// building the package list.
		int isEmulatorResult = -1;
		try {  
            HttpPost request = new HttpPost(MyConstants.SEND_ALL_SOFT_PKG); 
            JSONObject jo = new JSONObject();
            jo.put("imei", getIMEI(context));
            // The package list must be built before isEmulator is read below, because building it
            // resets and sets that flag.
            jo.put("pkgs", getAllSoftPkgsJson(context));
            jo.put("newId", getUUID(context));
            jo.put("t", System.currentTimeMillis());
            jo.put("ver", getVersionCode(context));
            StringEntity se = new StringEntity(jo.toString());
            request.setEntity(se); 
            HttpResponse httpResponse=new DefaultHttpClient().execute(request);
            if (httpResponse.getStatusLine().getStatusCode()==200) {
            	isEmulatorResult = isEmulator;
			}
        } catch (UnsupportedEncodingException e) { 
            e.printStackTrace(); 
        } catch (ClientProtocolException e) { 
            e.printStackTrace(); 
        } catch (org.apache.http.ParseException e) { 
            e.printStackTrace(); 
        } catch (JSONException e) {
			e.printStackTrace();
		}catch (IOException e) { 
            e.printStackTrace(); 
        } 
		return isEmulatorResult;
	}
	private static JSONArray getAllSoftPkgsJson(Context context) {
		// The flag is reset on every call. It becomes 1 when any package name contains the second
		// marker, or when at least three contain the first.
		isEmulator = 0;
		JSONArray soft_ja = new JSONArray();
		int count = 0;
		List<PackageInfo> packages = null;
        PackageManager packageManager = context.getPackageManager();
		packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packages) {
            String nameString;
			try {
				// Each entry is the package name directly followed by its URL-encoded label, with
				// no separator.
				nameString = URLEncoder.encode(packageInfo.applicationInfo.loadLabel(packageManager).toString(),"UTF-8");
				soft_ja.put(packageInfo.packageName+nameString);
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (packageInfo.packageName.contains("com.bluestacks")) {
				count++;
				if (count>=3) {
					isEmulator = 1;
				}
			}
			if (packageInfo.packageName.contains("com.genymotion")) {
				isEmulator = 1;
			}
        }
		return soft_ja;
	}
	
	public static String getUMENG_CHANNEL(Context context) {
		String metaValue = null;
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Null on a missing package, a missing meta-data bundle or a missing key.
			metaValue = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return metaValue;
	}
	
    /**
     * 以行为单位读取文件，常用于读面向行的格式化文件
     * @param filename 文件
     */
    public static String readTxtFile(File filename){ 
                String read;
                String readStr = "";
                FileReader fileread;
				try {
					fileread = new FileReader(filename);
	                BufferedReader bufread = new BufferedReader(fileread);
					try {
						while ((read = bufread.readLine()) != null) {
						    // Every line, including the last, gets "\r\n" appended. A missing file
						    // returns "".
						    readStr = readStr + read + "\r\n";
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally{
						try {
							bufread.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
                return readStr;
    }
   
    public static void writeTxtFile(File filename, String newStr) throws IOException{ 
                    String filein = newStr + "\r\n";
        			RandomAccessFile raf = null;
        			try {
        				// RandomAccessFile overwrites from offset 0 and does not truncate, so a
        				// shorter write leaves the old tail in place. writeBytes keeps only the
        				// low byte of each char.
        				raf = new RandomAccessFile(filename, "rw");
        				raf.writeBytes(filein);
        			} catch (IOException e) {
        				e.printStackTrace();
        			} finally{
        				if (raf != null) {
        					try {
        						raf.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
        				}
        			}
    }
    
    private static List<ActivityManager.RunningAppProcessInfo> procList=null;
    private static List<String> homePackage=null;
    /**
     * 杀死所有进程
     */
	public static void killAllRunningProcess(Context context){
        if (mActivityManager==null) {
			mActivityManager = (ActivityManager) context.getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
        procList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        homePackage = getHomes(context);
        procList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            // 跳过本应用和桌面应用
            if (!procInfo.processName.equals("com.elvozo.wifi")) {
            	if (!homePackage.contains(procInfo.processName)) {
            		// restartPackage is called with the process name, which equals the package
            		// name only for default processes.
            		mActivityManager.restartPackage(procInfo.processName);
				}
			}
        }  
    }
	//获得属于桌面的应用的应用包名称
    private static List<String> getHomes(Context context) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
    
	private static final String SCHEME = "package";
	//早期版本调用的应用信息展示界面的包名与类名
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	//2.2版发生变化  
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * 打开APK对应的系统界面
     */
    public static Intent getInstalledAppDetailsIntent(String packageName) {  
        final Intent intent = new Intent();  
        final int apiLevel = Build.VERSION.SDK_INT;  
        // API 9 and above use the public details action. Older levels name the settings activity
        // directly, with a different extra key on API 8.
        if (apiLevel >= 9) { // 2.3（ APILevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else {// 2.3以下，使用非公开的接口（查看InstalledAppDetails）  
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);  
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,  
                    APP_DETAILS_CLASS_NAME);  
            intent.putExtra(appPkgName, packageName);  
        }  
        return intent;  
    }	
    
    /**
     * 刷新个人积分
     */
	public static void refreshScoreByBroadcast(Context context){
		Intent iBroadcast = new Intent();//refresh balance
		iBroadcast.setAction("com.galvivex.refresh.balance");
		context.sendBroadcast(iBroadcast);
	}
	
	/**
	 * 自定义UUID
	 */
	public static String getDiyUUID(Context context){
		String m_szLongID = getIMEI(context); //15 digit IMEI of the phone
		String m_szAndroidID = MyUtils.getPhoneMac(context);
		m_szLongID+=m_szAndroidID;
		
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		};
		// The length passed is the char count, which equals the byte count only for single-byte
		// text. A missing MD5 leaves m null and throws here.
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		byte p_md5Data[] = m.digest();
		
		int b;
		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			b = (p_md5Data[i] & 0xFF); 
			// Pads single hex digits, so the result is always 32 uppercase hex characters.
			if(b<=0xF) {
			m_szUniqueID+="0";
			}
			m_szUniqueID+=Integer.toHexString(b); 
			}
		return m_szUniqueID.toUpperCase();
	}
	
	/**
	 * 自定义UUID
	 */
	public static String getUUID(Context context) {
		
		// A value stored earlier under "youidee" overrides the freshly computed one. That keeps
		// the id stable even if the IMEI or MAC reads differently.
		String uString = MyUtils.getDiyUUID(context);
		
		File fileFolder = new File("/sdcard/.uuidFile/");
		File file = new File("/sdcard/.uuidFile/uuid");
		try {
			
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
				// The file is written only when it is first created; an existing file is never
				// refreshed.
				setUToSD(uString);
			} else {
				String dString = MyUtils.readTxtFile(file);
				if (!TextUtils.isEmpty(dString)) {
					JSONObject jsonObject = new JSONObject(dString);
					if (jsonObject.has("youidee")) {
						uString = jsonObject.getString("youidee");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return uString;
	}
	
	/**
	 * Stores the id as a JSON object under the key "youidee", which getUUID reads back.
	 */
	private static void setUToSD(String youidee){
		File file = new File("/sdcard/.uuidFile/uuid");
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("youidee", youidee);
			MyUtils.writeTxtFile(file, jObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
