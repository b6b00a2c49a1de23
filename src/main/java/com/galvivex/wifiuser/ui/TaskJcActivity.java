/*
 * Shows a screenshot guide whose underlined link downloads a screenshot tool. When the download
 * finishes, the APK is found by its package name and handed to the system installer through an
 * ACTION_VIEW intent.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.DownloadType;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

public class TaskJcActivity extends Activity {
	private Button topLBtn;
	private TextView topTitleTv;

	private TextView downTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_jc);
		initTopViews();
		initViews();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("安卓手机截图教程");
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		downTv = (TextView) findViewById(R.id.task_jc_down);
		// setFlags replaces the paint flags with the underline flag alone.
		downTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		downTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				down();
			}
		});
	}

	private void down() {
		// The file is saved under MyUtils.getRootPath(), and the package name passed here is the
		// one looked up again after completion.
		DownloadParams downloadParams = new DownloadParams(
				17043521,
				DownloadType.Normal,
				0,
				"http://www.apkrj.com/apkrj/201011/20101117/ShootMe.v0.7.5.Android.apk",
				"屏幕截图", "com.bw.picme.local", new File(MyUtils.getRootPath()),
				0, null, null, 0, -1L, -1, -1, null, -1);
		DownloadManager.getInstanse(this).download(this,
				downloadParams, new DownloadManager.IDownloadLinstener() {
					@Override
					public void onDownloadCompleted(String urlKey, File file) {
						// A null file means there is nothing to install.
						if (file == null) {
							return;
						}
						// null when no APK there is the tool's package (another file was sent)
						String path = MyUtils.getApkPath(TaskJcActivity.this,
								"com.bw.picme.local", false);
						if (path == null) {
							return;
						}
						// The APK MIME type lets the system package installer open the file.
						Uri uri = Uri.fromFile(new File(path));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						TaskJcActivity.this.startActivity(intent);
					}

					@Override
					public void onStartDownload(String url) {
					}
				});
	}
}
