/*
 * Carries one download's request and progress as a Serializable value so it can travel in an
 * Intent extra under NAME and be handed back to restart a download. A running DownloadTask writes
 * notificationID, filename and rate into it.
 */
package com.galvivex.wifiuser.download;

import java.io.File;
import java.io.Serializable;

/**
 * 保存下载信息 startPos:开始位置 url:网址 packageName:包名 notifyFileName:通知显示的文件名
 * fileDir:文件目录
 */
public class DownloadParams implements Serializable {
    /**
     * Extra key under which DownloadManager stores this object in its resume and install intents.
     */
    public final static String NAME = "DownloadParams";

    private static final long serialVersionUID = 8578764260763320162L;

    /**
     * Stays 0 until a DownloadTask assigns it from elapsed realtime.
     */
    public int notificationID;

    public int adId;

    public DownloadType downloadType;

    public String url;

    public String notifyFileName;

    public String packageName;

    public int startPos;
    
    public String memo;

    public File fileDir;

    public int point;

    public String message;
    
    public int expReward;

    /**
     * Starts as the package name and is replaced by the resolved file name once a download begins.
     */
    public String filename;

    /**
     * Percent complete from 0 to 100, written by the running task.
     */
    public long rate;
    
    public int apkType;
    
    public long expTime;
    
    public int condition;
    
    public String toastMsg;
    
    public int expType;

    /**
     * The four underscore-prefixed values and apkType are stored unchanged; the ad-SDK download
     * path passes -1 for _expTime and _expReward.
     */
    public DownloadParams(int adId, DownloadType downloadType, int startPos, 
    			String url, String notifyFileName, String packageName,
                File fileDir, int point, String message, String memo, 
                int apkType, long _expTime, int _expReward, int _condition,
                String _toastMsg, int _expType) {
        this.adId = adId;
        this.downloadType = downloadType;
        this.startPos = startPos;
        this.url = url;
        this.notifyFileName = notifyFileName;
        this.packageName = packageName;
        this.fileDir = fileDir;
        this.point = point;
        this.message = message;
        this.rate = 0;
        this.filename = packageName;
        this.memo = memo;
        this.apkType = apkType;
        this.expTime = _expTime;
        this.expReward = _expReward;
        this.condition = _condition;
        this.toastMsg = _toastMsg;
        this.expType = _expType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }
}
