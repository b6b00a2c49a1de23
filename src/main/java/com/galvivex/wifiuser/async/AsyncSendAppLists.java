package com.galvivex.wifiuser.async;

import android.app.Activity;

import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.util.MyUtils;

public class AsyncSendAppLists extends WeakAsyncTask<Void, Void, Boolean, Activity> {

    public AsyncSendAppLists(Activity target) {
        super(target);
    }

    @Override
    protected void onPreExecute(Activity target) {
        super.onPreExecute(target);
    }

    @Override
    protected Boolean doInBackground(Activity target, Void... params) {
        // A return value of 1 is treated as failure; every other value counts as success.
        int type = MyUtils.sendAllSoftPkg(target);
        if (type == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPostExecute(Activity target, Boolean result) {
        super.onPostExecute(target, result);
        // Only failure shows the dialog, and only on an activity still open; success is silent.
        if (!result && !target.isFinishing()) {
            AboutDialog aboutDialog = new AboutDialog(target, 4);
            aboutDialog.show();
        }
    }

}
