/*
 * Provides a base for screen controllers that are not Android fragments but wrap a host Activity,
 * forwarding view, resource, toast and finish calls to it. The constructor schedules this object
 * as a Runnable once, 500 ms later, on a Handler bound to the constructing thread's looper; that
 * run hides certain direct children of the content frame, and onDestroy cancels it if it is still
 * pending. onResume takes a snapshot of the installed applications so isInstalled can answer from
 * it, falling back to the application-wide check before the first resume. Downloads are handed to
 * the shared DownloadManager with no completion listener.
 */
package com.galvivex.wifiuser.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galvivex.wifiuser.application.TheApp;

import java.util.List;

/**
 * fragment窗口
 */
public abstract class ActivityFragment implements RefreshHandler.IRefreshListener,
        Runnable {

    /**
     * Null until the first onResume; while null, isInstalled delegates to TheApp. It is a
     * snapshot, so apps installed after the last resume are not seen.
     */
    private List<ApplicationInfo> mApplicationInfos = null;
    protected Activity mActivity;
    protected View mRootView;
    protected SharedPreferences mSharedPreferences;
    private Handler mHandler;

public ActivityFragment(Activity activity) {
        // The preferences file name is "applist_" plus the package name; haveInstalledBefor reads
        // boolean flags keyed by package name from it.
        mSharedPreferences = activity.getSharedPreferences("applist_" + activity.getPackageName(), Context.MODE_PRIVATE);
        mActivity = activity;
        mHandler = new Handler();
        // new Handler() needs a Looper on the constructing thread; the run fires once unless
        // onDestroy removes it first.
        mHandler.postDelayed(this, 500);
    }

    /**
     * 创建
     */
    public abstract void onCreate(Bundle savedInstanceState);

    /**
     * 销毁时移除延迟任务
     */
    public void onDestroy() {
        if (mHandler != null) {
            // Removes the pending run so it does not execute after the owner is destroyed;
            // subclasses overriding onDestroy must call through here.
            mHandler.removeCallbacks(this);
        }
    }

    /**
     * 重写监听数据变更方法
     */
    abstract public void notifyDataSetChanged();

    /**
     * 重写暂停方法
     */
    abstract public void onPause();

    /**
     * 在重写resume时调用,加载保存应用列表
     */
    public void onResume() {
        mApplicationInfos = getAllApplicationInfos();
    }

    /**
     * 隐藏内容布局中类名包含com.ijinshan的子视图
     */
    public void run() {
        final Activity activity = mActivity;
        // Only proceeds when the decor view is a FrameLayout; otherwise nothing is hidden.
        if (!(activity.getWindow().getDecorView() instanceof FrameLayout)) {
            return;
        }
        FrameLayout content = (FrameLayout) activity.getWindow()
                .findViewById(android.R.id.content);
        if (content == null) {
            return;
        }

        // Only direct children of the content frame are checked, not deeper descendants.
        int count = content.getChildCount();
        String className;
        for (int i = 0; i < count; i++) {
            View child = content.getChildAt(i);
            className = child.getClass().getName();
            if (TextUtils.isEmpty(className))
                continue;
            // Matches the prefix anywhere in the fully qualified class name, so every class under
            // that package is hidden; GONE also removes it from layout.
            if (className.lastIndexOf("com.ijinshan") >= 0) {
				child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 关闭窗口
     */
    protected void finish() {
        mActivity.finish();
    }

    /**
     * 设置显示的布局
     */
    protected void setContentView(int layoutResID) {
        mRootView = View.inflate(mActivity, layoutResID, null);
        // findViewById and findViewWithTag read mRootView, so they throw NullPointerException if
        // called before this method.
        mActivity.setContentView(mRootView);
    }

    /**
     * 获得展示布局
     */
    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * 获得展示布局
     */
    protected View findViewWithTag(Object tag) {
        return mRootView.findViewWithTag(tag);
    }

    /**
     * 获取资源id
     */
    protected int getResourceId(String name, String type) {
        // Returns 0 when no resource with this name and type exists in the host package.
        return mActivity.getResources().getIdentifier(name, type,
                mActivity.getPackageName());
    }

    /**
     * 获取资源
     */
    protected Resources getResources() {
        return mActivity.getResources();
    }

    /**
     * 弹出提示
     */
    protected void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 弹出提示
     */
    protected void showToast(String text, int duration) {
        Toast.makeText(mActivity, text, duration).show();
    }

    /**
     * 开始下载
     */
    protected void download(DownloadParams downloadParams) {
        // No listener is passed, so completion is handled only by DownloadManager's own
        // notification and install flow.
        DownloadManager.getInstanse(mActivity).download(mActivity,
                downloadParams, null);
    }

    /**
     * 获取安装软件
     */
    private List<ApplicationInfo> getAllApplicationInfos() {

        PackageManager packageManager = mActivity.getPackageManager();
        // Flag 0 asks for the basic list without extra metadata.
        return packageManager
                .getInstalledApplications(0);
    }

    /**
     * 判断是否安装软件
     */
    protected boolean isInstalled(String packageName) {

        if (mApplicationInfos != null) {
            for (ApplicationInfo applicationInfo : mApplicationInfos) {
                // Linear scan over the snapshot; a null packageName gives false because
                // equals(null) is false.
                if (applicationInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;

        } else {
            return TheApp.getInstance().isInstalled(packageName);
        }

    }

    /**
     * 是否曾经安装过
     */
    protected boolean haveInstalledBefor(String packageName) {
        // Packages never recorded in the preferences read as false.
        return mSharedPreferences.getBoolean(packageName, false);
    }

    /**
     * 获取应用上下文
     */
    protected Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

}
