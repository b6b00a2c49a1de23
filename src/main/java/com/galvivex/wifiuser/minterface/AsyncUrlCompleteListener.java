package com.galvivex.wifiuser.minterface;

/**
 * Callback for a finished async request; requestCode tells apart concurrent calls and state
 * reports the outcome.
 */
public interface AsyncUrlCompleteListener {
    public void onLoadCompleted(Object resultObj, int requestCode, int state);
}
