/*
 * Runs MyUtils.sendAllSoftPkg off the main thread and turns its int result into a Boolean. Back on
 * the main thread, a false result opens an AboutDialog in DISABLE mode if the activity is not
 * finishing. The activity is held weakly, so nothing runs once it has been collected.
 */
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
        // A return of 1 is the only value mapped to false; 0, -1 or any other value yields true.
        int isEmulator = MyUtils.sendAllSoftPkg(target);
        if (isEmulator == 1) {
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
            new AboutDialog(target, AboutDialog.DISABLE).show();
        }
    }

}
