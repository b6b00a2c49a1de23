/*
 * Shows a detail screen for one app that can be downloaded, installed or opened for reward points,
 * filled from an ApkInfo passed in the launching Intent. setData reads the item type and its data
 * once in onCreate. It then fills the texts, the web explanation and three images, and binds both
 * action buttons either through start or, for registration tasks, through setTaskRegi. Images come
 * from the shared image manager, either at once from its cache or later through onImageLoaded,
 * with an integer key choosing the target view. Download progress arrives through downHandler and
 * through onRefresh, which DownloadManager calls only while this activity is registered between
 * onResume and onPause; both routes end in updateBtnText.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.ImageDownloaderCallback;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.DownloadType;
import com.galvivex.wifiuser.entity.ApkInfo;
import com.galvivex.wifiuser.receiver.RemindService;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

public class HomeAppsActivity extends Activity implements ImageDownloaderCallback, DownloadManager.IUiCallBack{
	//fields
	public static final String INTENT_DATA_KEY = "home_apps_data";
	/**
	 * The item type is sent under this key, and the ApkInfo itself under INTENT_DATA_KEY as a
	 * Serializable extra.
	 */
	public static final String INTENT_VALUE_KEY = "home_apps_value";
	public static final int RECO_ITEM = 111;//from Recommend item
	public static final int APPGAME_ITEM = 222;//from AppGame item
	public static final int REGI_TASK_ITEM = 333;//from RegiTask item
	/**
	 * Message codes that downHandler switches on; they are sent from the download listener built
	 * in downLoad.
	 */
	private static final int DOWN_START = 0;
	private static final int DOWN_END = 1;
	/**
	 * Only the field matching typeValue is filled by setData; the other two stay null, so every
	 * read must go through the same typeValue check.
	 */
	private ApkInfo recoData;
	private ApkInfo appGameData;
	private ApkInfo regiTaskData;
	/**
	 * Placeholder bitmaps decoded once in initViews and passed to each loadImage call.
	 */
	private Bitmap logoLoadBmp;
	private Bitmap showLoadBmp;
	private int typeValue;	
	/**
	 * Read by onStop: while true, stopping the activity also finishes it, so coming back later
	 * starts a fresh instance. onResume sets it to true each time.
	 */
	private boolean isFinish = true;
	//view fields
	private TextView topTitleTv;
	private Button topLBtn, topRBtn;
	private ImageView logoIv, show1Iv, show2Iv;
	private TextView nameTv, titleTv, sizeTv;
	private Button downBtn;
	private FrameLayout fLayout_download;//framelayout download tip
	private ProgressBar progressBar;//download progress bar
	private TextView percentTv;//download percent
	private WebView rewardExpWv;
	private Button installBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; calling it afterwards makes the
		// framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_apps);
		
		// The views must be looked up before setData writes to them, so this order cannot change.
		initTopViews();
		initViews();
		setData();		
	}
	@Override
	protected void onResume() {
		super.onResume();
		isFinish = true;
		// The status is worked out again on every resume, because the app may have been installed,
		// opened or downloaded while this screen was hidden.
		updateBtnText();	
		// Registered here and cleared in onPause, so onRefresh only updates views while the screen
		// is in front.
		DownloadManager.getInstanse(getApplicationContext()).setOnRefreshListener(this);
		RemindService.hint(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstanse(getApplicationContext()).setOnRefreshListener(null);
	}
	@Override
	protected void onStop() {
		super.onStop();		
		if(isFinish)
		{
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	private void initTopViews(){
		topTitleTv  = (TextView) findViewById(R.id.top_bar_title);
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topRBtn = (Button) findViewById(R.id.top_bar_right_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topRBtn.setVisibility(View.VISIBLE);
		
		// The right button is labelled for contacting customer service and calls
		// MyUtils.contactCustomerService when tapped.
		topRBtn.setText("联系客服");
		topLBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});		
		
		topRBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MyUtils.contactCustomerService(HomeAppsActivity.this);				
			}
		});
	}
	
	private void initViews(){
		logoIv = (ImageView) findViewById(R.id.home_apps_logo_iv);
		nameTv = (TextView) findViewById(R.id.home_apps_name);
		titleTv = (TextView) findViewById(R.id.home_apps_title);
		sizeTv  = (TextView) findViewById(R.id.home_apps_size);
		downBtn = (Button) findViewById(R.id.home_apps_down_btn);
		fLayout_download = (FrameLayout) findViewById(R.id.home_apps_fl_download);
		progressBar = (ProgressBar) findViewById(R.id.home_apps_download_progress);
		percentTv = (TextView) findViewById(R.id.home_apps_percent_tv);
		rewardExpWv = (WebView) findViewById(R.id.home_apps_reward_explain_webview);
		// JavaScript is turned on for the reward explanation page, and the transparent background
		// lets the layout show through behind it.
		rewardExpWv.getSettings().setJavaScriptEnabled(true);
		rewardExpWv.setBackgroundColor(Color.TRANSPARENT); 
		show1Iv = (ImageView) findViewById(R.id.home_apps_show1_iv);
		show2Iv = (ImageView) findViewById(R.id.home_apps_show2_iv);
		installBtn = (Button) findViewById(R.id.home_apps_install);
		
		// The cast requires these drawables to be bitmap drawables; any other drawable type would
		// throw ClassCastException here.
		logoLoadBmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.thumb_small_loading)).getBitmap();
		showLoadBmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.thumb_big_loading)).getBitmap();
	}
	private void setData(){
		Intent intent = getIntent();
		// A missing type extra counts as a recommended item. A value matching none of the three
		// constants leaves all data fields null and nothing filled in.
		typeValue = intent.getIntExtra(INTENT_VALUE_KEY, RECO_ITEM);
		if(typeValue ==RECO_ITEM){
			recoData = (ApkInfo) intent.getSerializableExtra(INTENT_DATA_KEY);			
			setRecoData();
		}else if(typeValue ==APPGAME_ITEM){
			appGameData = (ApkInfo) intent.getSerializableExtra(INTENT_DATA_KEY);
			setAppGameData();
		}else if(typeValue ==REGI_TASK_ITEM){
			regiTaskData = (ApkInfo) intent.getSerializableExtra(INTENT_DATA_KEY);
			setRegiTaskData();
		}
	}
	private void setRecoData(){
		topTitleTv.setText("软件详情");
		nameTv.setText(recoData.getName());
		// The point total in the title comes from MyUtils.getHomeListReward, using the experience
		// reward, the sign reward and the number of sign-ins.
		titleTv.setText("赚" + MyUtils.getHomeListReward(recoData.getExpri_rewd(), recoData.getSign_rewd(), recoData.getSign_times())+"积分");
		sizeTv.setText("大小:" + recoData.getSize_str());		
		// The explanation page is the server domain plus the explanation path, with the item id
		// appended.
		rewardExpWv.loadUrl(MyConstants.DOMAIN_NAME + MyConstants.APPS_EXPLANI_URL + recoData.getId());
		// Recommended items use image keys 1 to 3 and the other types use 4 to 6; setWhichBmp
		// sends both ranges to the same three views.
		loadImage(MyConstants.DOMAIN_NAME + recoData.getLogo(), 1, logoLoadBmp);
		loadImage(MyConstants.DOMAIN_NAME + recoData.getShow1(), 2, showLoadBmp);
		loadImage(MyConstants.DOMAIN_NAME + recoData.getShow2(), 3, showLoadBmp);
		// A recommended item always passes 1 for isCanExp and 0 for canRegi, as updateBtnText does.
		start(recoData.getId(), recoData.getName(), recoData.getPkg(), recoData.getDn_url(),recoData.getRight_ins(), 1,
				recoData.getExpri_time(), recoData.getExpri_rewd(), recoData.getCondition(), recoData.getExpri_exp(),0, recoData.getSignal_type());
	}
	private void setAppGameData(){		
		topTitleTv.setText("软件详情");
		nameTv.setText(appGameData.getName());
		titleTv.setText("赚" + MyUtils.getHomeListReward(appGameData.getExpri_rewd(), appGameData.getSign_rewd(), appGameData.getSign_times())+"积分");
		sizeTv.setText("大小:" + appGameData.getSize_str());
		rewardExpWv.loadUrl(MyConstants.DOMAIN_NAME + MyConstants.APPS_EXPLANI_URL + appGameData.getId());
		loadImage(MyConstants.DOMAIN_NAME + appGameData.getLogo(), 4, logoLoadBmp);
		loadImage(MyConstants.DOMAIN_NAME + appGameData.getShow1(), 5, showLoadBmp);
		loadImage(MyConstants.DOMAIN_NAME + appGameData.getShow2(), 6, showLoadBmp);		
		// Unlike a recommended item, an app or game passes its own can_expri and can_sign values
		// to start.
		start(appGameData.getId(),appGameData.getName(), appGameData.getPkg(), appGameData.getDn_url(), appGameData.getRight_ins(), 
				appGameData.getCan_expri(),appGameData.getExpri_time(), appGameData.getExpri_rewd(), appGameData.getCondition(), appGameData.getExpri_exp(), appGameData.getCan_sign(), appGameData.getSignal_type());
	}
	private void setRegiTaskData(){
		topTitleTv.setText("软件详情");
		nameTv.setText(regiTaskData.getName());
		titleTv.setText("赚" + MyUtils.getHomeListReward(regiTaskData.getExpri_rewd(), regiTaskData.getSign_rewd(), regiTaskData.getSign_times())+"积分");
		sizeTv.setText("大小:" + regiTaskData.getSize_str());
		rewardExpWv.loadUrl(MyConstants.DOMAIN_NAME + MyConstants.APPS_EXPLANI_URL + regiTaskData.getId());
		loadImage(MyConstants.DOMAIN_NAME + regiTaskData.getLogo(), 4, logoLoadBmp);
		loadImage(MyConstants.DOMAIN_NAME + regiTaskData.getShow1(), 5, showLoadBmp);
		loadImage(MyConstants.DOMAIN_NAME + regiTaskData.getShow2(), 6, showLoadBmp);		
		
		// Registration tasks skip start. Both buttons call setTaskRegi, which reads the task state
		// at click time instead of when the screen is built.
		downBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setTaskRegi();
			}
		});
		
		installBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setTaskRegi();
			}
		});
		
	}
	
	//set the registertask app
	private void setTaskRegi(){
		// Each task state leads to one action. 24 and 22 open the app for the sign-in and the
		// experience reward, and 25 and 21 install it, with experience type 1 and 0 respectively. 26
		// starts a download with type 1, and 27 launches the app directly. 28 and 29 launch the app if
		// it is installed, and otherwise install it or download it with type 2. Any other state does
		// nothing.
		int state = regiTaskData.getTask_state();
		if(state == 24){
			MyUtils.openApp(this, MyUtils.getExpAppData(1, regiTaskData.getId(), regiTaskData.getName(), regiTaskData.getPkg(),
					regiTaskData.getSign_time(),regiTaskData.getSign_rewd(), regiTaskData.getCondition(), regiTaskData.getExpri_exp()));	
		}else if(state == 25){
			MyUtils.installApk(this, MyUtils.getExpAppData(1, regiTaskData.getId(), regiTaskData.getName(), regiTaskData.getPkg(),
					regiTaskData.getSign_time(),regiTaskData.getSign_rewd(), regiTaskData.getCondition(), regiTaskData.getExpri_exp()));	
		}else if(state == 26){
			// State 26 passes the sign time and sign reward to the download, while state 29 passes
			// the experience time and experience reward.
			downLoad(
					regiTaskData.getId(), regiTaskData.getName(), regiTaskData.getPkg(), regiTaskData.getDn_url(),
					regiTaskData.getSign_time(),regiTaskData.getSign_rewd(), regiTaskData.getCondition(), regiTaskData.getExpri_exp(),1
					);
		}else if(state == 27){
			// getLaunchIntentForPackage returns null when the package is missing or has no
			// launcher activity: the user is told instead.
			Intent intent = getPackageManager().getLaunchIntentForPackage(regiTaskData.getPkg());
			if(intent != null){
				startActivity(intent);
			}else{
				MyUtils.showMsg(this, "抱歉，无法打开该应用！");
			}
		}else if(state == 28){
			// A launch is tried only when the package is installed; otherwise states 28 and 29
			// fall back to installing or downloading.
			if(TheApp.getInstance().isInstalled(regiTaskData.getPkg())){
				Intent intent = getPackageManager().getLaunchIntentForPackage(regiTaskData.getPkg());
				if(intent != null){
					startActivity(intent);
				}else{
					MyUtils.showMsg(this, "抱歉，无法打开该应用！");
				}
			}else{
				// Only the package name is real here; -1 and null fill the id, name, time, reward,
				// condition and message slots.
				MyUtils.installApk(this, MyUtils.getExpAppData(2, -1,null,regiTaskData.getPkg(),-1L,-1,-1,null));	
			}
		}else if(state == 29){
			if(TheApp.getInstance().isInstalled(regiTaskData.getPkg())){
				Intent intent = getPackageManager().getLaunchIntentForPackage(regiTaskData.getPkg());
				if(intent != null){
					startActivity(intent);
				}else{
					MyUtils.showMsg(this, "抱歉，无法打开该应用！");
				}
			}else{
				downLoad(
						regiTaskData.getId(), regiTaskData.getName(), regiTaskData.getPkg(), regiTaskData.getDn_url(),
						regiTaskData.getExpri_time(),regiTaskData.getExpri_rewd(), regiTaskData.getCondition(), regiTaskData.getExpri_exp(),2
						);				
			}			
		}else if(state == 21){
			MyUtils.installApk(this, MyUtils.getExpAppData(0,regiTaskData.getId(), regiTaskData.getName(), regiTaskData.getPkg(),
					regiTaskData.getExpri_time(),regiTaskData.getExpri_rewd(), regiTaskData.getCondition(), regiTaskData.getExpri_exp()));	
		}else if(state == 22){
			MyUtils.openApp(this, MyUtils.getExpAppData(0, regiTaskData.getId(), regiTaskData.getName(), regiTaskData.getPkg(),
					regiTaskData.getExpri_time(),regiTaskData.getExpri_rewd(), regiTaskData.getCondition(), regiTaskData.getExpri_exp()));
		}
	}
	
	
	
	
	private void loadImage(String url, int key, Bitmap loadBmp)
	{
		// A cache hit is shown at once; a miss starts an async load whose result comes back
		// through onImageLoaded with the same key.
		Bitmap bmp = TheApp.getInstance().getImageManager().getBitmap(url);
		if(bmp == null){		
			TheApp.getInstance().getImageManager().loadImage(url, key, this);
		}else{
			setWhichBmp(key, bmp);
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url, int key) {
		// A failed load gives a null bitmap, which is ignored, so the view keeps what it already
		// shows.
		if(bitmap!=null){
			setWhichBmp(key, bitmap);
		}
	}
	private void setWhichBmp(int key, Bitmap bitmap){
		// Keys outside 1 to 6 are ignored.
		switch(key){
		case 1:
			logoIv.setImageBitmap(bitmap);
			break;
		case 2:
			show1Iv.setImageBitmap(bitmap);
			break;
		case 3:
			show2Iv.setImageBitmap(bitmap);
			break;
		case 4:
			logoIv.setImageBitmap(bitmap);
			break;
		case 5:
			show1Iv.setImageBitmap(bitmap);
			break;
		case 6:
			show2Iv.setImageBitmap(bitmap);
			break;
		default:
			break;
		}
	}
	/**
	 * Binds the download, install or open action to both buttons,
	 * depending on the current status of the app.
	 */
	private void start(final int id, final String name, final String pkgName,final String url,final int isInsByThis,final int isCanExp , final long expTime, 
			final int expReward, final int condition, final String toastMsg,final int canRegi, final int isSignal){
		// The status is computed once, when the screen is built. Only the three statuses tested
		// below bind listeners, so any other status leaves the buttons without a listener from
		// this call.
		String status = MyUtils.getAppsBtnStatus(
				MyUtils.getAppsShowStatus(this, 123, null, isInsByThis, isCanExp, pkgName,canRegi,isSignal)); 
		// The shared package list is cleared after each status lookup, as setBtnText also does.
		MyUtils.clearPackArrayList();
		if(status.equals("下载")){
			downBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Downloads started from start always use experience type 0, while setTaskRegi
					// passes 1 or 2.
					downLoad(
							id, name, pkgName, url,
							expTime, expReward, condition, toastMsg,0
							);
				}
			});
			installBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					downLoad(
							id, name, pkgName, url,
							expTime, expReward, condition, toastMsg,0
							);
				}
			});
		}else if(status.equals("安装赚积分")){
			downBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {				
					MyUtils.installApk(HomeAppsActivity.this,
							MyUtils.getExpAppData(0,id, name, pkgName, expTime, expReward, condition, toastMsg));
				}
			});
			installBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					MyUtils.installApk(HomeAppsActivity.this,
							MyUtils.getExpAppData(0,id, name, pkgName, expTime, expReward, condition, toastMsg));
				}
			});
		}else if(status.equals("体验赚积分")){
			downBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					MyUtils.openApp(HomeAppsActivity.this,
							MyUtils.getExpAppData(0,id, name, pkgName, expTime, expReward, condition, toastMsg));
				}
			});
			installBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					MyUtils.openApp(HomeAppsActivity.this,
							MyUtils.getExpAppData(0,id, name, pkgName, expTime, expReward, condition, toastMsg));
				}
			});					
		}
	}

	private void downLoad(final int id, final String name, String pkgName, final String url,
			final long _expTime, final int _expReward, final int _condition, final String _toastMsg, final int _expType) {
		
		// The stored url is a template relative to the server domain. For id 42, "app_id={}"
		// becomes "app_id=42", the device identifiers replace the imei and newId slots, and
		// "version={}" becomes "version=" with an empty value.
		String apkUrl = MyConstants.DOMAIN_NAME + url;
		apkUrl = apkUrl.replace("app_id={}","app_id=" +id).replace("imei={}", "imei=" + MyUtils.getIMEI(this))
				.replace("newId={}","newId=" + MyUtils.getUUID(getApplicationContext())).replace("version={}", "version=");

		// The APK is saved under the root path returned by MyUtils.getRootPath plus
		// MyConstants.APK_PATH; the reward time, reward, condition, message and experience type
		// travel with the download parameters.
		final DownloadParams downloadParams = new DownloadParams(id, DownloadType.Normal, 0,
						apkUrl, name,pkgName, 
						new File(MyUtils.getRootPath() + MyConstants.APK_PATH),
						0, null, null, 0, _expTime, _expReward, _condition, _toastMsg, _expType);
		
		// The listener only posts messages, so all view changes run in downHandler and not inside
		// the download callbacks.
		DownloadManager.getInstanse(this).download(this, downloadParams, new DownloadManager.IDownloadLinstener() {
			
			@Override
			public void onStartDownload(String urlString) {
				downHandler.sendEmptyMessage(DOWN_START);
			}			
			@Override
			public void onDownloadCompleted(String urlString, File file) {
				downHandler.sendEmptyMessage(DOWN_END);
			}
		});
	}

	@Override
	public void onApkExist(DownloadManager.DownloadTask task, File apkFile){}
	
	/**
	 * Built without an explicit Looper, so it uses the looper of the thread that creates the
	 * activity, the main thread, and its handleMessage may touch views.
	 */
	Handler downHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DOWN_START:
				// The button shows 0% at the start, before the first refresh reports a real rate.
				downBtn.setText("0%");
				installBtn.setText("请稍候...");
				break;
			case DOWN_END:
				// At the end the status is worked out again, so the buttons move on from the
				// progress display to the next action.
				updateBtnText();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onRefresh() {		
		// Called by DownloadManager while this activity is its registered listener, which keeps
		// the progress display current.
		updateBtnText();
	}

	
	private void updateBtnText(){
		// The layout first switches to the progress frame; setBtnText switches back to the install
		// button only when no download task exists.
		installBtn.setVisibility(View.GONE);
		fLayout_download.setVisibility(View.VISIBLE);
		percentTv.setText("请稍候...");
		if(typeValue ==RECO_ITEM){
			setBtnText(recoData.getRight_ins(), 1, recoData.getPkg(),0, recoData.getSignal_type());			
		}else if(typeValue ==APPGAME_ITEM){
			setBtnText(appGameData.getRight_ins(), appGameData.getCan_expri(), appGameData.getPkg(), appGameData.getCan_sign(), appGameData.getSignal_type());
		}else if(typeValue ==REGI_TASK_ITEM){
			setBtnText(regiTaskData.getRight_ins(), regiTaskData.getCan_expri(), regiTaskData.getPkg(), regiTaskData.getCan_sign(), regiTaskData.getSignal_type());
		}
	}
	private void setBtnText(int isInsByThis, int isCanExp, String pkgName, int canRegi, int isSignal){
		// Tasks are looked up by package name, so a download of the same package started from any
		// screen is shown here.
		DownloadManager.DownloadTask downloadTask = DownloadManager.getInstanse(getApplicationContext()).getDownloadTask(pkgName);
		if (downloadTask != null) {
			// With a task rate of 37, the button reads "37%", the label reads the downloading text
			// plus "37%", and the progress bar is set to 37.
			downBtn.setText(downloadTask.rate + "%");
			installBtn.setText("正在下载...");
			percentTv.setText("下载中"+ downloadTask.rate + "%");
			progressBar.setProgress((int) downloadTask.rate);
		} else {
			String result = "";
			// Registration tasks get their status from getAppsShowStatusForTask, and the other
			// types from getAppsShowStatus.
			if(typeValue ==REGI_TASK_ITEM){
				result =MyUtils.getAppsBtnStatus(
					MyUtils.getAppsShowStatusForTask(this, 123, null, isInsByThis, isCanExp, pkgName,canRegi, isSignal));
			}else{
				result = MyUtils.getAppsBtnStatus(
					MyUtils.getAppsShowStatus(this, 123, null, isInsByThis,
							isCanExp, pkgName,canRegi, isSignal));
			}			
			downBtn.setText(result);
			MyUtils.clearPackArrayList();
			installBtn.setVisibility(View.VISIBLE);
			fLayout_download.setVisibility(View.GONE);
			// "下载" becomes "免费下载" and "打开" becomes "打开应用"; any other result is wrapped, so "安装赚积分"
			// becomes "马上安装赚积分赚钱".
			if(result.equals("下载")){
				installBtn.setText("免费"+result);
			}else if(result.equals("打开")){
				installBtn.setText("打开应用");
			}else{
				installBtn.setText("马上"+result+"赚钱");
			}
		}
	}
}
