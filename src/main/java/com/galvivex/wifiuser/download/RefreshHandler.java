/*
 * Coalesces refresh requests on the handler's thread: the first request schedules a refresh 100 ms
 * later, and any requests made while one is queued collapse into a single follow-up refresh 1200
 * ms after the queued one runs.
 */
package com.galvivex.wifiuser.download;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新Handler
 */
public class RefreshHandler extends Handler {
    private static final int REFRESH_MSG = 0x0;
    // 刷新消息已排队时再次请求，则在处理后追加一次延迟刷新
    private boolean haveNext = false;

    public interface IRefreshListener {
        public void onRefresh();
    }

    private IRefreshListener listener;

    public void postRefreshRequst() {
        if (hasMessages(REFRESH_MSG)) {
            haveNext = true;
        } else {
            sendEmptyMessageDelayed(REFRESH_MSG, 100);
        }
    }

    public void setOnResfreshListener(IRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == REFRESH_MSG) {
            // The follow-up is queued before the listener runs, so requests made inside onRefresh
            // only set the flag again.
            if (haveNext) {
                haveNext = false;
                sendEmptyMessageDelayed(REFRESH_MSG, 1200);
            }
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }
}
