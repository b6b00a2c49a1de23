package com.elvozo.wifi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
