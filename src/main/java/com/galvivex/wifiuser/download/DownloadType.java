/*
 * Lists download categories, each with a fixed integer code that DownloadManager maps back by
 * value.
 */
package com.galvivex.wifiuser.download;

public enum DownloadType {
    Normal(1), Genter(2),Recommend(3),AppOffer(4),Push(5),
    Custom(6),Screen(7),Lock(8);

    private int value;

    private DownloadType(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }
}
