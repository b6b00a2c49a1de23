/*
 * Runs file downloads on background threads, one per package name, and reports progress through
 * status-bar notifications and a refresh callback. download checks connectivity and duplicates,
 * registers a DownloadTask in taskMap and starts it on a new thread; the task resolves a redirect,
 * reads the size, resumes into a ".tmp" file with a Range request, then moves it to the final
 * name. taskMap is the shared record of active work: an entry is added before the thread starts
 * and removed in completed or the already-exists path, so isDownloading reflects live tasks. The
 * notification manager is a static field set on the first download, and completion either posts a
 * resume notification or opens RentFrameActivity in install mode.
 */
package com.galvivex.wifiuser.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.galvivex.wifiuser.util.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载管理类
 */
public final class DownloadManager implements RefreshHandler.IRefreshListener {

    /**
     * 下载回调
     */
    public interface IDownloadLinstener {
        /**
         * Called on the download thread at the start of run, before any network request.
         */
        public void onStartDownload(String url);

        /**
         * Called on the download thread; file is null on any failure and the final file on
         * success.
         */
        public void onDownloadCompleted(String url, File file);
    }

    /**
     * 界面回调
     */
    public interface IUiCallBack extends RefreshHandler.IRefreshListener {
        /**
         * Called on the download thread instead of completion when a file of exactly the expected
         * size already exists.
         */
        public void onApkExist(DownloadTask dt, File file);
    }

    /**
     * Set on the first download call and never cleared; DownloadTask uses it without a null check.
     */
    public static NotificationManager notificationManager = null;
    /**
     * Created on the first getInstanse call and reused afterwards; context arguments of later
     * calls are ignored.
     */
    private static DownloadManager downloadManager = null;
    private Context appContext;
    /**
     * Bound to the looper of the thread that first creates the manager; postNotify uses it to move
     * notification calls off the download threads.
     */
    private Handler mUiHandler = new Handler();
    /**
     * The manager registers itself as this handler's listener, so each postRefreshRequst from a
     * task ends in onRefresh and then the UI callback.
     */
    private RefreshHandler mRefreshHandler = new RefreshHandler();
    private IUiCallBack mUiCallBack = null;
    /**
     * Keyed by package name, so a second download of a package already in progress is refused,
     * even for a different URL.
     */
    private ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<String, DownloadTask>();

    /**
     * 构造器
     */
    private DownloadManager(Context context) {
        // Keeps the application context so the long-lived singleton holds no reference to the
        // calling activity.
        this.appContext = context.getApplicationContext();
        mRefreshHandler.setOnResfreshListener(this);
    }

    /***
     * 获得下载实例
     */
    public static DownloadManager getInstanse(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context);
        }
        return downloadManager;
    }

    public void setOnRefreshListener(IUiCallBack listener) {
        // Only one UI callback is kept; a new one replaces the old, and null turns off the
        // onApkExist path.
        mUiCallBack = listener;
    }

    /**
     * 正在下载
     */
    public boolean isDownloading(String packageName) {
        // True only while a task for this package is registered, i.e. between download and
        // completion.
        if (taskMap.containsKey(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取下载task
     */
    public DownloadTask getDownloadTask(String packageName) {
        // Null when no task for this package is active.
        return taskMap.get(packageName);
    }

    /**
     * 下载
     *
     * @param iDownloadLinstener 下载回调
     */
    public void download(Context act, DownloadParams downloadParams, IDownloadLinstener iDownloadLinstener) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String str = null;
        // Every branch shows a short toast; only the last one starts work.
        if (Tools.isConnect(act) == false) {
            str = "网络连接失败,请重试";
            Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
        } else if (taskMap.containsKey(downloadParams.packageName)) {
            str = "正在下载,请稍侯留意提示";
            Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
        } else {
            str = "开始下载,请稍侯留意提示";
            Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
            DownloadTask task = new DownloadTask(downloadParams, iDownloadLinstener);
            // Registered before the thread starts, so an immediate second call sees the package as
            // already downloading.
            taskMap.put(downloadParams.packageName, task);
            new Thread(task).start();
        }
    }

    /**
     * 下载(广告SDK调用)，没有体验奖励：expTime和expReward为-1
     *
     * @param downloadType 下载类型的值，没有对应类型时为Normal
     */
    public void download(Context act, int adId, int downloadType, int startPos, String url, String notifyFileName,
            String packageName, File fileDir, int point, String message, String memo) {
        // Unknown values fall back to Normal; for example 3 selects Recommend while 9 stays
        // Normal.
        DownloadType type = DownloadType.Normal;
        for (DownloadType t : DownloadType.values()) {
            if (t.getValue() == downloadType) {
                type = t;
            }
        }
        // Passes apkType 0, expTime -1, expReward -1, condition 0, no toast text and expType 0 for
        // the no-reward case.
        download(act, new DownloadParams(adId, type, startPos, url, notifyFileName, packageName, fileDir, point,
                message, memo, 0, -1, -1, 0, null, 0), new IDownloadLinstener() {
            @Override
            public void onStartDownload(String downloadUrl) {
            }

            @Override
            public void onDownloadCompleted(String downloadUrl, File file) {
                // A null file means failure, so the installer view opens only on success;
                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
                if (file != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置权限
     */
    public static boolean setFileMode(File filename, String rights) {
        boolean bRes = false;
        try {
            String path = filename.getPath();
            Runtime runtime = Runtime.getRuntime();
            // Runs the chmod command with rights as a mode string such as "644"; returns true only
            // when it exits with 0, and false on non-zero exit, IOException or interruption.
            Process process = runtime.exec("chmod " + rights + " " + path);
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                return bRes;
            }
            bRes = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return bRes;
    }

    @Override
    public void onRefresh() {
        // Forwards refresh requests from mRefreshHandler to the UI callback when one is set.
        if (mUiCallBack != null) {
            mUiCallBack.onRefresh();
        }
    }

    public ConcurrentHashMap<String, DownloadTask> getTaskMap() {
        // Returns the live map rather than a copy, so callers see and can change current tasks.
        return taskMap;
    }

    /**
     * 下载任务
     */
    public class DownloadTask implements Runnable {
        /**
         * Starts as the package name and is replaced by the name resolved from the response once
         * run reaches it.
         */
        public String fileName;
        public long fileSize;
        /**
         * Bytes written so far, including bytes kept from an earlier partial download.
         */
        public long received = 0;
        /**
         * Percent complete from 0 to 100, mirrored into downloadParams for the notifications and
         * the resume intent.
         */
        public long rate;
        public int point;
        public String message;
        private int startPos;
        private Notification mNotification;
        /**
         * Throttle state for downloading: time and byte count at the last notification update.
         */
        private long updateTime;
        private long updateDownloaded;
        private String url;
        private IDownloadLinstener iDownloadLinstener;
        public String packageName;
        private String notifyFileName;
        private File fileDir;
        DownloadParams downloadParams;

        public DownloadParams getDownloadParams() {
            return downloadParams;
        }

        public DownloadTask(DownloadParams downloadParams, IDownloadLinstener iDownloadLinstener) {
            this.iDownloadLinstener = iDownloadLinstener;
            mNotification = new Notification(android.R.drawable.stat_sys_download, "正在下载...", 0);
            // The notification ID comes from elapsed realtime cast to int and is stored in the
            // params so later notify and cancel calls address the same notification.
            downloadParams.setNotificationID((int) SystemClock.elapsedRealtime());
            this.rate = downloadParams.getRate();
            this.fileSize = 0;
            this.downloadParams = downloadParams;
            this.url = downloadParams.url;
            this.packageName = downloadParams.packageName;
            this.notifyFileName = downloadParams.notifyFileName;
            this.fileName = downloadParams.packageName;
            this.point = downloadParams.point;
            this.fileDir = downloadParams.fileDir;
            this.startPos = downloadParams.startPos;
            // Only an initial value; run recomputes the real resume offset from the temp file's
            // length.
            this.received = downloadParams.startPos;
            this.message=downloadParams.message;
        }

        private HttpResponse connect(String redirectUrl, boolean redirecting) {
            HttpResponse response = null;
            if (!Tools.isCmwap(appContext)) {
                // Spaces are escaped as %20 because an unescaped space in the URI makes the
                // request fail.
                String requestUrl = redirectUrl.replaceAll(" ", "%20");
                try {
                    HttpGet httpGet = new HttpGet(requestUrl);
                    HttpParams params = new BasicHttpParams();
                    params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
                    params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
                    HttpClient httpClient = new DefaultHttpClient(params);
                    HttpClientParams.setRedirecting(params, redirecting);
                    response = httpClient.execute(httpGet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    URL url = new URL(redirectUrl);
                    HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                    HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
                    String requestUrl = redirectUrl.replaceFirst("http://" + url.getAuthority(), "");

                    HttpGet httpGet = new HttpGet(requestUrl);
                    HttpParams params = new BasicHttpParams();
                    params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
                    params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
                    HttpClient httpClient = new DefaultHttpClient(params);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    HttpClientParams.setRedirecting(params, redirecting);
                    response = httpClient.execute(target, httpGet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        public void run() {
            // Lowers the thread priority so the transfer competes less with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Posts the "getting file size" notification before any network work.
            start();
            try {
                // In proxy mode, one unfollowed request to a fixed page is made through the proxy
                // first; its response is discarded and its connections shut down.
                if (Tools.isCmwap(appContext)) {
                    // 通过cmwap代理预先访问一次
                    String redirectUrl = "http://wap.baidu.com/";
                    URL url = new URL(redirectUrl);
                    HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                    HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
                    redirectUrl = redirectUrl.replaceFirst("http://" + url.getHost(), "");
                    HttpGet httpGet = new HttpGet(redirectUrl);
                    HttpParams params = new BasicHttpParams();
                    params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
                    params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
                    HttpClient httpClient = new DefaultHttpClient(params);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    HttpClientParams.setRedirecting(params, false);
                    httpClient.execute(target, httpGet);
                    httpClient.getConnectionManager().shutdown();
                }
                String targetURL = url;
                // 先不跟随重定向,取得真实地址
                HttpResponse response = connect(targetURL, false);
                // If the probe answers below 400 with a Location header, that address replaces the
                // original, e.g. a 302 to ".../app.apk" makes that the URL used for naming and
                // downloading.
                if (response != null && response.getStatusLine() != null
                        && response.getStatusLine().getStatusCode() < 400) {
                    Header location = response.getFirstHeader("location");
                    if (location != null) {
                        targetURL = location.getValue();
                    }
                }
                // This response is used only for the file name and size; its body is not read, and
                // the data comes from the later range request.
                HttpResponse httpResponse = connect(targetURL, true);
                if (httpResponse == null) {
                    completed(null);
                    return;
                }
                if (httpResponse.getStatusLine() == null) {
                    completed(null);
                    return;
                }
                if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                    completed(null);
                    return;
                }
                if (httpResponse.getEntity() == null) {
                    completed(null);
                    return;
                }
                fileName = getFileName(targetURL, httpResponse);
                downloadParams.setFilename(fileName);
                if (TextUtils.isEmpty(this.notifyFileName)) {
                    notifyFileName = fileName;
                }
                // An unknown (-1) or zero length fails the task, since progress and resume both
                // need the total.
                fileSize = (int) httpResponse.getEntity().getContentLength();
                if (fileSize <= 0) {
                    completed(null);
                    return;
                }
                if (!fileDir.exists())
                    fileDir.mkdirs();
                File targetFile = new File(fileDir, fileName);
                // A finished file of exactly the expected size is reused. With a UI callback set,
                // the task removes itself, cancels its notification, refreshes and calls
                // onApkExist instead of completed, so neither the listener nor the install screen
                // runs.
                if (targetFile.exists() && targetFile.length() == fileSize) {
                    if (mUiCallBack != null) {
                        taskMap.remove(this.packageName);
                        notificationManager.cancel(downloadParams.getNotificationID());
                        mRefreshHandler.postRefreshRequst();
                        mUiCallBack.onApkExist(this, targetFile);
                        return;
                    }
                    completed(targetFile);
                    return;
                }
                // A final file of a different size is deleted so the completed temp file can take
                // its name.
                targetFile.delete();
                File tempFile = new File(fileDir, fileName + ".tmp");
                // A temp file at least as large as the whole file cannot be a partial download, so
                // it is recreated empty.
                if (tempFile.exists() == false) {
                    tempFile.createNewFile();
                } else if (tempFile.length() >= fileSize) {
                    tempFile.delete();
                    tempFile.createNewFile();
                }
                // 断点续传
                startPos = (int) tempFile.length();
                // E.g. a 30,000-byte temp file gives startPos 30000, a write position at byte
                // 30000 and a Range header of "bytes=30000-".
                RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
                raf.seek(startPos);
                HttpResponse rangeResponse = null;
                if (!Tools.isCmwap(appContext)) {
                    // The range request goes to the address resolved above, with redirect
                    // following left at the client default.
                    targetURL = targetURL.replaceAll(" ", "%20");
                    try {
                        HttpGet httpGet = new HttpGet(targetURL);
                        httpGet.addHeader("Range", "bytes=" + startPos + "-");
                        HttpParams params = new BasicHttpParams();
                        params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
                        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
                        HttpClient httpClient = new DefaultHttpClient(params);
                        rangeResponse = httpClient.execute(httpGet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        URL url2 = new URL(targetURL);
                        HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                        HttpHost target = new HttpHost(url2.getHost(), url2.getPort(), "http");
                        targetURL = targetURL.replaceFirst("http://" + url2.getAuthority(), "");
                        HttpGet httpGet = new HttpGet(targetURL);
                        httpGet.addHeader("Range", "bytes=" + startPos + "-");
                        HttpParams params = new BasicHttpParams();
                        params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
                        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
                        HttpClient httpClient = new DefaultHttpClient(params);
                        httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        rangeResponse = httpClient.execute(target, httpGet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every failure exit from here on closes the file first; the partial temp file
                // stays on disk for a later resume.
                if (rangeResponse == null) {
                    completed(null);
                    raf.close();
                    return;
                }
                if (rangeResponse.getStatusLine() == null) {
                    completed(null);
                    raf.close();
                    return;
                }
                int code = rangeResponse.getStatusLine().getStatusCode();
                if (code >= 400) {
                    completed(null);
                    raf.close();
                    return;
                }
                if (rangeResponse.getEntity() == null) {
                    completed(null);
                    raf.close();
                    return;
                }
                // 服务器不支持断点续传时返回200和整个文件,从头写
                if (code != 206) {
                    startPos = 0;
                    raf.setLength(0);
                }
                // Progress counts from the resume offset, so a resumed download starts above 0
                // percent.
                received = startPos;
                byte[] buff = new byte[1024];
                InputStream stream = rangeResponse.getEntity().getContent();
                int count = 0;
                // Reads in 1 KB chunks; each chunk updates received and rate, while the
                // notification itself is throttled in downloading.
                while ((count = stream.read(buff)) > 0) {
                    raf.write(buff, 0, count);
                    received += count;
                    downloading(received, fileSize);
                }
                raf.close();
                stream.close();
                // The finished temp file is moved onto the final name; if the move fails the task
                // reports failure with a null file.
                completed(Tools.moveTo(targetFile, tempFile) ? targetFile : null);
                return;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a URL or I/O exception, which ends the task as a failure.
            completed(null);
        }

        private void postNotify() {
            // Notification calls go through mUiHandler, so they run on its thread in the order
            // posted.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notificationManager.notify(downloadParams.getNotificationID(), mNotification);
                }
            });
        }

        /**
         * 获取文件名
         */
        public String getFileName(String url, HttpResponse response) {
            String filename = baseName(url.substring(url.lastIndexOf('/') + 1));
            if ((filename == null) || "".equals(filename.trim())) {
                Header contentHeader = response.getFirstHeader("content-disposition");
                if (contentHeader != null) {
                    // Captures everything after "filename=" to the end of the header value,
                    // including any quotes or later parameters.
                    Pattern p = Pattern.compile(".*filename=(.*)");
                    Matcher m = p.matcher(contentHeader.getValue());
                    if (m.find()) {
                        String name = baseName(m.group(1));
                        if (!"".equals(name.trim()))
                            return name;
                    }
                }
                filename = UUID.randomUUID() + ".tmp";
            }
            return filename;
        }

        /**
         * 去掉路径部分,只保留文件名
         */
        private String baseName(String name) {
            // Cuts at the last forward or back slash and rejects "." and "..", so "../x.apk"
            // becomes "x.apk" and the result never holds a path separator.
            int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            String base = name.substring(index + 1);
            if (".".equals(base.trim()) || "..".equals(base.trim())) {
                return "";
            }
            return base;
        }

        private void start() {
            if (iDownloadLinstener != null) {
                iDownloadLinstener.onStartDownload(url);
            }
            // Resets throttle state so the first progress update waits for both 1.5 s and 4 KB.
            updateTime = System.currentTimeMillis();
            updateDownloaded = 0;
            Intent intent = new Intent(appContext, Notification.class);
            android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = contentIntent;
            mNotification.setLatestEventInfo(appContext, "正在下载:" + this.notifyFileName,
                    "正在获取文件大小...", contentIntent);
            postNotify();
            // Asks the UI to refresh, which reaches the UI callback through onRefresh.
            mRefreshHandler.postRefreshRequst();
        }

        private void downloading(long downloaded, long fileSize) {
            // Integer percent, e.g. 30,000 of 120,000 bytes gives 25; fileSize is positive here
            // because run fails earlier otherwise.
            rate = downloaded * 100 / fileSize;
            downloadParams.setRate(rate);
            // The notification is updated only after at least 1500 ms and at least 4096 bytes
            // since the last update; rate is stored on every call.
            if ((System.currentTimeMillis() - updateTime) < 1500 || (downloaded - updateDownloaded) < 1024 * 4) {
                return;
            }
            updateDownloaded = downloaded;
            updateTime = System.currentTimeMillis();
            Intent intent = new Intent(appContext, Notification.class);
            android.app.PendingIntent contentIntent = android.app.PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = contentIntent;
            mNotification.setLatestEventInfo(appContext, "正在下载:" + notifyFileName,
                    "大小:" + Formatter.formatFileSize(appContext, fileSize) + ",已下载完成:" + rate + "%", contentIntent);
            postNotify();
            mRefreshHandler.postRefreshRequst();
        }

        private void completed(File targetFile) {
            // Removed first, so isDownloading is already false while the listener runs.
            taskMap.remove(this.packageName);
            if (iDownloadLinstener != null) {
                iDownloadLinstener.onDownloadCompleted(url, targetFile);
            }
            PendingIntent pendingIntent;
            // On failure the notification becomes a tap-to-resume item carrying the params to
            // RentFrameActivity in "redownload" mode; adId is the request code, so tasks with the
            // same adId share one pending intent, which FLAG_UPDATE_CURRENT refreshes.
            if (targetFile == null) {
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotification.defaults = Notification.DEFAULT_SOUND;
                mNotification.icon = android.R.drawable.stat_sys_download_done;
                Intent intent = new Intent(appContext, RentFrameActivity.class);
                intent.putExtra("mode", "redownload");
                intent.putExtra(DownloadParams.NAME, downloadParams);
                mNotification.tickerText = "下载中断,已下载:" + rate + "%...点击续传";
                pendingIntent = PendingIntent.getActivity(appContext, this.downloadParams.adId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.contentIntent = pendingIntent;
                mNotification.setLatestEventInfo(appContext, this.notifyFileName, "下载中断,已下载:" + rate + "%...点击续传", pendingIntent);
                postNotify();
                mRefreshHandler.postRefreshRequst();
            } else {
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotification.defaults = Notification.DEFAULT_SOUND;
                mNotification.icon = android.R.drawable.stat_sys_download_done;
                // On success the file gets mode 644, the install screen opens with the params, and
                // the progress notification is cancelled rather than replaced.
                DownloadManager.setFileMode(targetFile, "644");
                Intent intent = new Intent(appContext, RentFrameActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("mode", "install");
                intent.putExtra(DownloadParams.NAME, downloadParams);
                appContext.startActivity(intent);
                notificationManager.cancel(downloadParams.getNotificationID());
            }
        }
    }
}
