/*
 * Wraps a loading layout holding progress, error and empty child views and switches which one is
 * visible: each show method makes exactly one visible, hideLoading none. Subclasses supply
 * onRefresh, which the error view's refresh button calls after switching back to the progress
 * view.
 */
package com.galvivex.wifiuser.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elvozo.wifi.R;

public abstract class LoadingView {

	private View loadingView;

	/**
	 * baseLoadingView must contain the three child ids, and the error view the refresh button, or
	 * the lookups return null and the calls below fail.
	 */
	public LoadingView(Context context, View baseLoadingView) { // layout_loading
		loadingView = baseLoadingView;

		progressView = loadingView.findViewById(R.id.loading_progress);
		errorView = loadingView.findViewById(R.id.loading_error);
		nullView = loadingView.findViewById(R.id.loading_null);

		Button refreshTv = (Button) errorView
				.findViewById(R.id.loading_error_refresh);
		refreshTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress is shown before onRefresh so the spinner appears even if onRefresh does
				// not show it.
				showLoading();
				onRefresh();
			}
		});
	}

	public View progressView;
	public View errorView;
	public View nullView;

	public void showLoading() {
		progressView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		nullView.setVisibility(View.GONE);
	}

	public void hideLoading() {
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		nullView.setVisibility(View.GONE);
	}

	public void showLoadError() {
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		nullView.setVisibility(View.GONE);
	}

	public void showLoadNull() {
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		nullView.setVisibility(View.VISIBLE);
	}

	public View getBaseView() {
		return loadingView;
	}

	public abstract void onRefresh();// 刷新

}
