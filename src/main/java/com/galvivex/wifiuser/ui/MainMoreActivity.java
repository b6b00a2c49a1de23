/*
 * Builds a settings-style screen whose rows open other screens, the feedback service, an about
 * dialog or a cache-clearing flow. It also shows a checkbox saved through MySpData and the total
 * size of everything under MyUtils.getRootPath(). Clearing runs in a fixed order. ClearCacheDialog
 * asks for confirmation, then deleteAllFile shows a blocking loading dialog and deletes the tree
 * on a background thread. It then posts MSG_INIT_OK to mHandler, which closes that dialog, shows a
 * message and rescans the size. The size label comes from setCacheFileSizeStr, which resets the
 * shared size field and fills it through getCacheFileSize.
 */
package com.galvivex.wifiuser.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.elvozo.wifi.R;
import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.dialog.ClearCacheDialog;
import com.galvivex.wifiuser.ui.widget.SubmitLoadingView;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

/**更多Activity*/
public class MainMoreActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Each of these rows is registered with this activity as its click listener, and onClick tells
	 * them apart by view id.
	 */
	private View sysView,helpView,feedbackView,clearView,aboutView;
	private CheckBox checkBox;
	private ImageView moreGonggaoHintIv;
	/**
	 * Overwritten with the latest label each time setCacheFileSizeStr runs, at creation and after
	 * every clear.
	 */
	public static String cacheFileSize = "";
	private TextView cacheTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_more);
		initViews();
	}
	/**初始化布局参数*/
	private void initViews(){
		sysView = findViewById(R.id.more_sys);
		helpView = findViewById(R.id.more_help);
		feedbackView = findViewById(R.id.more_feedback);
		clearView = findViewById(R.id.more_clear);
		aboutView = findViewById(R.id.more_about);
		moreGonggaoHintIv=(ImageView) findViewById(R.id.more_gonggao_hint);
		cacheTv = (TextView) findViewById(R.id.cache_size_tv);
		// Walks the whole cache tree on the UI thread before the screen is first drawn.
		cacheTv.setText(setCacheFileSizeStr());
		//保存设置
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// The saved state is restored before the listener is attached, so restoring it does not
		// write the value back.
		checkBox.setChecked(MySpData.getKillProState(this));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MySpData.saveKillProState(MainMoreActivity.this, isChecked);
			}
		});
		sysView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_sys://公告
			// The hint image is hidden as soon as the row is tapped and stays hidden while this
			// instance lives.
			moreGonggaoHintIv.setVisibility(View.GONE);
			startActivity(new Intent(MainMoreActivity.this,MoreSysActivity.class));
			break;
		case R.id.more_help://帮助
			startActivity(new Intent(MainMoreActivity.this, MoreHelpActivity.class));
			break;
		case R.id.more_feedback://反馈
			UMFeedbackService.openUmengFeedbackSDK(MainMoreActivity.this);
			break;
		case R.id.more_clear://清除缓存
			clearCache();
			break;
		case R.id.more_about://关于
			new AboutDialog(MainMoreActivity.this, AboutDialog.ABOUT).show();
			break;
		}
	}
	/**清除缓存工具*/
	private void clearCache(){
		// The dialog is final so the anonymous listeners can dismiss it. Button 1 only closes the
		// dialog, while button 2 closes it and starts the deletion.
		final ClearCacheDialog dialog = new ClearCacheDialog(MainMoreActivity.this);
		dialog.setBtn01ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}).setBtn02ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteAllFile();
			}
		}).show();
	}

	/**
	 * Shared with mHandler, which cancels it. deleteAllFile assigns it before starting the thread,
	 * so it is set by the time the message arrives.
	 */
	Dialog dialog;
	private void deleteAllFile(){
		dialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the user cannot leave the loading state while the deletion thread is
		// still running.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(SubmitLoadingView.getView(this));
		new Thread(){
			public void run() {
				// Runs off the UI thread. The result goes back only through mHandler because views
				// may only be touched on the main thread.
				delete(new File(MyUtils.getRootPath()));
				Message msg = Message.obtain();
				msg.what = MSG_INIT_OK;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Works depth first: the children are removed before their directory, because File.delete
	 * cannot remove a non-empty directory. The root directory itself is deleted too. Return values
	 * are not checked, so anything left behind is counted by the next size scan.
	 */
	private void delete(File file) { 				//递归方法
		if (file.exists()) {						//判断文件是否存在
			if (file.isFile()) {					//判断是否是文件
				file.delete();						//删除文件
			} else if (file.isDirectory()) {		//否则如果它是个文件夹
				File files[] = file.listFiles();	//声明目录下所有的文件 files[];
				// listFiles returns null for an unreadable directory. Then, as for an empty one,
				// only the directory itself is deleted.
				if (files != null && files.length > 0) {
					for (File f : files) {			//遍历目录下所有的文件
						delete(f);					//把每个文件用这个方法进行迭代
					}
					file.delete();					//删除文件夹
				}else{
					file.delete();					//删除文件夹
				}
			}
		}
	}

	int MSG_INIT_OK = 1;//此值代表完成点击清史操作
	/**
	 * Created while the activity is being built on the main thread, so it is bound to the main
	 * Looper and handleMessage runs on the UI thread. Any message closes the dialog, only
	 * MSG_INIT_OK shows the success text, and the size label is always recomputed.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			dialog.cancel();
			if(msg.what==MSG_INIT_OK){
				if(ClearCacheDialog.cacheFileSize!=""){
					MyUtils.showMsg(MainMoreActivity.this, "恭喜您已成功清理"+ClearCacheDialog.cacheFileSize+"缓存！");
				}else{
					MyUtils.showMsg(MainMoreActivity.this, "恭喜您已成功清理缓存！");
				}
			}
			cacheTv.setText(setCacheFileSizeStr());
		};
	};

	/**
	 * Running byte total written by getCacheFileSize. It must be reset before each scan, or a
	 * rescan would add to the previous total.
	 */
	private long size = 0;
	private String setCacheFileSizeStr(){
		size = 0;
		getCacheFileSize(new File(MyUtils.getRootPath()));
		// Bytes are turned into kilobytes before formatting. For example, files of 512 and 1536
		// bytes give size 2048, and 2.0f is passed to getAppsSizeStr.
		cacheFileSize = "共"+MyUtils.getAppsSizeStr(((float)size/1024f));
		return cacheFileSize;
	}
	/**
	 * Adds only file lengths and skips directories. A missing root adds nothing, which leaves size
	 * at 0.
	 */
	private void getCacheFileSize(File file) { 				//递归方法
		if (file.exists()) {								//判断文件是否存在
			if (file.isFile()) {							//判断是否是文件
				size += file.length();						//文件的长度
			} else if (file.isDirectory()) {				//否则如果它是个文件夹
				File files[] = file.listFiles();			//声明目录下所有的文件 files[];
				if (files != null && files.length > 0) {
					for (File f : files) { 					//遍历目录下所有的文件
						getCacheFileSize(f); 				//把每个文件用这个方法进行迭代
					}
				}
			}
		}
	}
}
