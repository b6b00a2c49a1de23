/*
 * Confirmation dialog for clearing cached files, with two caller-supplied buttons, that also
 * totals the size of everything under MyUtils.getRootPath(). onCreate starts a background thread
 * that walks the tree, stores a formatted size in the static cacheFileSize and then posts to
 * mHandler. The handler rewrites the message text so that it includes the size.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

public class ClearCacheDialog extends Dialog {
	private View.OnClickListener listener01,listener02;
	private TextView contentTv;
	private Button btn01,btn02;
	/**
	 * Byte total accumulated by getCacheFileSize; reset before each walk.
	 */
	private long size = 0;
	/**
	 * Static, so the last computed size string is shared by every instance; it is cleared in
	 * onCreate before a new walk.
	 */
	public static String cacheFileSize = "";
	public ClearCacheDialog(Context _context) {
		super(_context, R.style.dialog);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clearcache);
		contentTv = (TextView) this.findViewById(R.id.dialog_clearcache_content);
		btn01 = (Button) this.findViewById(R.id.dialog_clearcache_btn01);
		btn02 = (Button) this.findViewById(R.id.dialog_clearcache_btn02);
		contentTv.setText("此操作会清除已下载的所有缓存资源和apk文件，确定要清理吗？");
		btn01.setOnClickListener(listener01);
		btn02.setOnClickListener(listener02);
		size = 0;
		cacheFileSize = "";
		setCacheFileSize();
	}
	public ClearCacheDialog setBtn01ClickListener(View.OnClickListener l){
		listener01 = l;
		return this;
	}
	
	public ClearCacheDialog setBtn02ClickListener(View.OnClickListener l){
		listener02 = l;
		return this;
	}
	
	/**
	 * 用于计算缓存文件大小
	 */
	private void setCacheFileSize(){
		new Thread(){
			public void run() {
				setCacheFileSizeStr();
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * 计算缓存文件大小
	 */
	private void setCacheFileSizeStr(){
		/* 获取缓存文件大小 */
		size = 0L;
		getCacheFileSize(new File(MyUtils.getRootPath()));
		// Bytes are divided by 1024 before formatting, so getAppsSizeStr receives kilobytes:
		// 2,097,152 bytes is passed as 2048.0.
		cacheFileSize = "(共" + MyUtils.getAppsSizeStr((float) size / 1024) + ")";
	}
	/**
	 * 统计文件夹file下的文件大小
	 */
	private void getCacheFileSize(File file){
		if(file.exists()){
			if (file.isFile()) {
				size += file.length();
			} else if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				// listFiles returns null on an I/O error, so such folders add nothing to the
				// total.
				if (childFile != null && childFile.length > 0) {
					for (File f : childFile) {
						getCacheFileSize(f);
					}
				}
			}
		}
	}
	
	/**
	 * Created along with the instance, so it binds to the constructing thread's Looper; the
	 * message's what value is ignored.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			contentTv.setText("此操作会清除已下载的所有缓存资源和apk文件" + cacheFileSize + "，确定要清理吗？");
		};
	};
}
