/*
 * Wraps AsyncTask so that the task holds its target object only through a WeakReference. The three
 * AsyncTask callbacks are final; each fetches the target and forwards to an overload that takes
 * the target, but only while the target is still reachable. Subclasses override those overloads
 * instead of the AsyncTask ones.
 */
package com.galvivex.wifiuser.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget>
		extends AsyncTask<Params, Progress, Result> {

	/**
	 * The target is read afresh in every callback because it can be collected while the task is
	 * running.
	 */
	protected WeakReference<WeakTarget> mTarget;

	public WeakAsyncTask(WeakTarget target) {
		mTarget = new WeakReference<WeakTarget>(target);
	}

	@Override
	protected final void onPreExecute() {
		WeakTarget target = mTarget.get();
		if (target != null) {
			onPreExecute(target);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		WeakTarget target = mTarget.get();
		// With the target gone, the subclass body is skipped and null is returned. A cleared
		// WeakReference stays cleared, so onPostExecute also skips the subclass, and that null
		// never reaches onPostExecute(target, result).
		return target != null ? doInBackground(target, params) : null;
	}

	@Override
	protected final void onPostExecute(Result result) {
		WeakTarget target = mTarget.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	protected void onPreExecute(WeakTarget target) {

	}

	protected abstract Result doInBackground(WeakTarget target,
			Params... params);

	protected void onPostExecute(WeakTarget target, Result result) {

	}

	/**
	 * Uses the given context rather than the target; it is meant to be called from the pre- or
	 * post-execute overloads, which run on the main thread.
	 */
	protected void showToast(Context context, String showMessage) {
		Toast.makeText(context, showMessage, Toast.LENGTH_SHORT).show();
	}

}
