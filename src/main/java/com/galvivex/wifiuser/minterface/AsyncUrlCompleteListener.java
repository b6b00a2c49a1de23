package com.galvivex.wifiuser.minterface;

/**
 * Callback for a finished AsyncLoadUrl request: resultObj is the answer's "r" JSON text or null,
 * code the server's state code (-1 for an empty or unreadable body, 888 for no answer) and type
 * the request type the caller passed.
 */
public interface AsyncUrlCompleteListener {
    public void onLoadCompleted(Object resultObj, int code, int type);
}
