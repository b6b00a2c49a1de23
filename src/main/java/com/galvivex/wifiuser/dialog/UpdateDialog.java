/*
 * Offers an app update in a dialog, downloads the APK in the background with resume support, and
 * hands it to the package installer only if its size matches the advertised size and its
 * signatures match the installed app. The constructor stores the update details and whether the
 * update is forced, and onCreate shows the prompt view. Confirming either reuses a matching cached
 * file or starts a DownloadTask, then switches to the progress view. The task streams bytes into a
 * RandomAccessFile and reports progress to that view. Its result either opens the installer or
 * shows a failure message and a dialog pointing to a web download.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.entity.UpdateMsg;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateDialog extends Dialog {

	/**
	 * Stays null until downUpdateFile starts a download; when a cached APK is reused no task
	 * exists, which is why the progress view's button checks for null.
	 */
	private DownloadTask mDownloadTask = null;

	private Activity mContext;

	private TextView titleTv;
	private TextView contentTv;
	private TextView proTv;

	private Button btn;
	private Button btn01;
	private Button btn02;
	private ProgressBar pb;
	private View view1;
	private View view2;

	/**
	 * Also decides whether back or outside taps can dismiss the dialog and whether the cancel
	 * buttons finish the host activity.
	 */
	private int type;// 0强制升级，1非强制升级
	private UpdateMsg updateMsg;

	/**
	 * The only mode ever passed; the task runs its signature check, progress display and installer
	 * launch only for this mode.
	 */
	private final int MODE_DOWNLOAD_APK = 0x00;

	public UpdateDialog(Activity _context, UpdateMsg _updateMsg, int _type) {
		super(_context, R.style.dialog);
		mContext = _context;
		updateMsg = _updateMsg;
		type = _type;
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		// The dim amount only takes effect because FLAG_DIM_BEHIND was added just above.
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);

		// With cancelling disabled, a forced update can only be left through the dialog's own
		// buttons.
		if (type == 0)
			setCancelable(false);
		else
			setCancelable(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);

		titleTv = (TextView) findViewById(R.id.dialog_update_title);
		view1 = findViewById(R.id.dialog_update_view1);
		view2 = findViewById(R.id.dialog_update_view2);

		// The views are looked up inside setViews, so this must run after setContentView.
		setViews(1);
	}

	/**
	 * type==0 强制更新
	 * 
	 * type==1 可跳过更新
	 */
	private void setViews(int flag) {
		// A flag of 1 shows the prompt view and any other value shows the progress view; each call
		// looks up its views again and attaches new listeners.
		if (flag == 1) {
			titleTv.setText("有新版本了！");
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			contentTv = (TextView) findViewById(R.id.dialog_update_view1_content);
			btn01 = (Button) findViewById(R.id.dialog_update_view1_btn01);
			btn02 = (Button) findViewById(R.id.dialog_update_view1_btn02);

			if (type == 0)
				btn02.setText("退出");
			else
				btn02.setText("取消");

			contentTv.setAutoLinkMask(Linkify.WEB_URLS);
			// Concatenating with "" means a null content is shown as the text "null" instead of
			// throwing.
			contentTv.setText(updateMsg.getContent() + "");

			btn01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downUpdateFile();
					// Progress callbacks reach the UI thread only after this handler returns, so
					// proTv and pb are bound before the first update uses them.
					setViews(2);
				}
			});

			btn02.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For a forced update, declining also finishes the host activity; otherwise
					// only the dialog closes.
					if (type == 0)
						mContext.finish();
					cancel();
				}
			});
		} else {
			titleTv.setText("正在更新，请稍候！");
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);

			proTv = (TextView) findViewById(R.id.dialog_update_view2_pro_tv);
			pb = (ProgressBar) findViewById(R.id.dialog_update_view2_pro_bar);
			btn = (Button) findViewById(R.id.dialog_update_view2_btn);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For an optional update only the dialog closes and the task keeps running, so
					// its onPostExecute can still open the installer. For a forced update the task
					// is told to stop, which ends its read loop with isDown false, and
					// onPostExecute then skips the failure message.
					cancel();
					if (type == 0) {
						if (mDownloadTask != null)
							mDownloadTask.cancleDown();
						mContext.finish();
					}
				}
			});
		}
	}

	/**
	 * 下载更新软件
	 */
	public void downUpdateFile() {

		// A cached file is reused only if it is named "<verName>.apk" (verName 2.1 gives
		// "2.1.apk"), its length equals the advertised size exactly, and its signatures match the
		// installed app.
		String fileDir = MyUtils.getRootPath() + MyConstants.NEW_SOFT_PATH;
		File dir = new File(fileDir);

		// listFiles returns null when the folder does not exist yet; the loop is then skipped and
		// downloadFile creates the folder.
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.getName().equals(updateMsg.getVerName() + ".apk") && file.length() == updateMsg.getSize()
						&& hasSameSignature(file)) {
					open(file);
					return;
				}
			}
		}

		// The advertised size is passed along and serves both as the resume bound and as the
		// completion check.
		mDownloadTask = new DownloadTask(MODE_DOWNLOAD_APK, dir, updateMsg.getVerName() + ".apk",
				updateMsg.getSize());
		mDownloadTask.execute(updateMsg.getUrl());
	}

	/**
	 * 安卓安装文件，一般固定写法
	 * 
	 * @param file
	 */
	private void open(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// Finishing the activity right after starting the installer leaves the installer in front.
		mContext.finish();
	}

	/**
	 * Returns false when the archive cannot be parsed or carries no signatures. Arrays.equals
	 * needs the same number of signatures, each equal and in the same order.
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Closes this dialog before showing the web download dialog, so the two are never shown at
	 * once.
	 */
	private void onDownloadFailed() {
		MyUtils.showMsg(mContext, "下载失败，请重试！");
		dismiss();
		gotoWebDialog();
	}

	/**
	 * Turns a byte count into a short readable size string for the progress text.
	 */
	private String getSize(long size) {
		return Formatter.formatFileSize(mContext, size);
	}

	/**
	 * Takes the URL as its single parameter, reports the number of bytes now in the file as
	 * progress, and yields true only for a verified APK.
	 */
	class DownloadTask extends AsyncTask<String, Long, Boolean> {

		int mode;
		File dir;
		String name;
		/**
		 * Set false from the UI thread by cancleDown; read by the copy loop and by onPostExecute
		 * to tell a cancel from a failure.
		 */
		boolean isDown = true;
		/**
		 * The advertised total from the update message, not the server's Content-Length.
		 */
		long fileSize;
		// true when the server answered the Range request with 206, i.e. only the remaining bytes
		boolean isRange;

		public DownloadTask(int _mode, File dir, String name, long fileSize) {
			this.dir = dir;
			this.name = name;
			this.fileSize = fileSize;

			this.mode = _mode;
			isDown = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the response body, or null when offline, when the status is 400 or above, or on
		 * any exception. As a side effect it sets isRange, which downloadFile reads right after.
		 */
		public HttpEntity connectToURL(Context context, String requestURL, long startPos) {
			if (!Tools.isConnect(context)) {
				return null;
			}
			if (!Tools.isCmwap(context)) {
				// Spaces are encoded first because HttpGet parses the string as a URI and rejects
				// a literal space.
				requestURL = requestURL.replaceAll(" ", "%20");
				HttpGet get;
				try {
					get = new HttpGet(requestURL);

					// Only a nonzero resume offset sends a Range header; 300000 existing bytes
					// give "bytes=300000-".
					if (startPos > 0)
						get.addHeader("Range", "bytes=" + startPos + "-");

					HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时和 Socket 超时
					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15000);

					HttpClient httpClient = new DefaultHttpClient(httpParameters);

					HttpResponse response = httpClient.execute(get);
					HttpClientParams.setRedirecting(httpParameters, false);
					// Any status below 400 counts as success; only 206 marks a partial body.
					if (response.getStatusLine().getStatusCode() >= 400) {
						return null;
					} else {
						isRange = response.getStatusLine().getStatusCode() == 206;
						return response.getEntity();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// CMWAP：先经运营商代理访问一个页面，再请求真正的下载地址
				try {
					// The CMWAP path first requests a fixed page through the proxy and discards
					// the response; any failure here returns null before the real request is made.
					String temprequestURL = "http://wap.baidu.com/";

					URL url = new URL(temprequestURL);
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					// getPort gives -1 when the URL has no port, and HttpHost then uses the
					// scheme's default port.
					HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
					temprequestURL = temprequestURL.replaceFirst("http://" + url.getHost(), "");
					HttpGet get = new HttpGet(temprequestURL);

					HttpParams o_httpParameters = new BasicHttpParams();
					// 设置连接超时和 Socket 超时
					HttpConnectionParams.setConnectionTimeout(o_httpParameters, 10000);
					HttpConnectionParams.setSoTimeout(o_httpParameters, 10000);

					HttpClient o_httpClient = new DefaultHttpClient(o_httpParameters);

					o_httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					HttpClientParams.setRedirecting(o_httpParameters, false);

					o_httpClient.execute(target, get);// 打开第一个链接
					o_httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				try {
					requestURL = requestURL.replaceAll(" ", "%20");
					URL url = new URL(requestURL);
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
					// The target host and port travel separately in HttpHost, so only the path and
					// query stay in the request line.
					requestURL = requestURL.replaceFirst("http://" + url.getAuthority(), "");
					HttpGet get = new HttpGet(requestURL);

					if (startPos > 0)
						get.addHeader("Range", "bytes=" + startPos + "-");

					// 设置连接超时和 Socket 超时
					HttpParams offHttpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(offHttpParameters, 10000);
					HttpConnectionParams.setSoTimeout(offHttpParameters, 10000);

					HttpClient offHttpClient = new DefaultHttpClient(offHttpParameters);
					offHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					HttpClientParams.setRedirecting(offHttpParameters, false);
					HttpResponse response = offHttpClient.execute(target, get);
					StatusLine status = response.getStatusLine();
					if (status.getStatusCode() >= 400) {

						return null;
					} else {
						isRange = status.getStatusCode() == 206;
						return response.getEntity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * Returns true whenever a body with a positive length was streamed until it ended or was
		 * cancelled; whether the file is complete is left to doInBackground's length check.
		 */
		public boolean downloadFile(Context context, String requestURL, File path, String fileName) {
			requestURL = requestURL.replace(" ", "%20");
			InputStream in = null;
			RandomAccessFile out = null;
			try {
				File saveFile = new File(path, fileName);
				long downloadedSize = 0;
				// An existing file shorter than the update gives the resume offset. Both the Range
				// header and the write position start there. A longer one is written again from
				// the start, since a range past the update's end cannot be served.
				if (saveFile.exists() && saveFile.length() < this.fileSize) {
					// Example: 300000 bytes on disk of an advertised 1000000 resume at 300000; a
					// file of 1000000 or more starts again from 0.
					downloadedSize = saveFile.length();
				}
				HttpEntity httpEntity = connectToURL(context, requestURL, downloadedSize);
				if (httpEntity != null) {
					// This local value shadows the field and holds the server's length for this
					// response, which is only the remaining bytes on a 206. Zero or -1 (unknown)
					// writes nothing and returns false.
					long fileSize = httpEntity.getContentLength();

					if (fileSize > 0) {
						if (!path.exists()) {
							path.mkdirs();
						}

						// Mode "rw" creates the file if missing and keeps existing bytes.
						out = new RandomAccessFile(new File(path, fileName), "rw");
						// Writing starts at the end of the existing bytes, so a resumed download
						// appends rather than overwrites. A server that ignores the range sends the
						// whole file with 200, which then replaces the old bytes.
						if (!isRange) {
							downloadedSize = 0;
							out.setLength(0);
						}
						out.seek(downloadedSize);
						in = httpEntity.getContent();
						byte[] bytes = new byte[4096];
						int len;
						// isDown is checked before each read, so a cancel stops the copy within
						// one 4096-byte chunk.
						while (isDown && (len = in.read(bytes)) != -1) {
							out.write(bytes, 0, len);
							downloadedSize += len;
							// Publishes the total bytes in the file, so after a resume the bar
							// continues from where it stopped, not from zero.
							publishProgress(downloadedSize);
						}
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}
			return false;
		}

		public void cancleDown() {
			isDown = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			File zipFile = new File(dir, name);

			boolean result = false;
			// A file already at full length skips the network but still goes through the signature
			// check below.
			if (zipFile.exists() && zipFile.length() == fileSize) {
				result = true;
			} else {
				result = downloadFile(mContext, params[0], dir, name);
			}

			if (result) {
				Log.i("msj", zipFile.length() + "_" + fileSize);
				// A short file stays on disk for the next resume. A full-length file with other
				// signatures is deleted, so the next attempt downloads it again.
				if (zipFile.length() == fileSize) {
					if (mode == MODE_DOWNLOAD_APK) {
						if (hasSameSignature(zipFile)) {
							return true;
						}
						zipFile.delete();
					}
				}
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			// Multiplying before dividing keeps the percentage precise: 250000 * 100 / 1000000
			// gives 25.
			int precent = (int) (values[0] * 100 / fileSize);
			if (mode == MODE_DOWNLOAD_APK) {

				proTv.setText(getSize(values[0]) + "/" + getSize(updateMsg.getSize()));
				pb.setProgress(precent);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mode == MODE_DOWNLOAD_APK) {

				if (result) {
					File file = new File(dir, name);
					open(file);
				} else {
					// A false result with isDown still true means a real failure; after a cancel
					// nothing more is shown.
					if (isDown)
						onDownloadFailed();
				}
			}
		}
	}

	/**
	 * The first button only finishes the activity; the second opens a fixed web page in the
	 * browser and then finishes it.
	 */
	private void gotoWebDialog() {
		final GotoWebDialog dialog = new GotoWebDialog(mContext);
		dialog.setBtn01ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
				dialog.dismiss();
			}
		}).setBtn02ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.apk-download.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);
				dialog.dismiss();
				mContext.finish();
			}
		}).show();

	}

}
