/*
 * Serves as the base screen: it caches the application object in onCreate and reports each resume
 * and pause to MobclickAgent. It also replaces the Back key with an exit dialog that shows the
 * income earned since entry and the current balance. The dialog's first button saves exit
 * snapshots and closes, the second opens the home tab screen, and the third switches to the
 * exchange tab.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mobclick.android.MobclickAgent;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.dialog.ExitDialog;
import com.galvivex.wifiuser.util.MySpData;

public class BaseActivity extends Activity {

	/**
	 * Set in onCreate, so subclasses may use it only after calling super.onCreate.
	 */
	protected TheApp theApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theApp = (TheApp) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Income for this visit is the current total minus the total stored at entry; for example,
		// a total of 500 and a stored 420 give 80.
		int this_income = theApp.getTotal_income()
				- MySpData.getTotalIncomeAtIn(this);
		final ExitDialog dialog = new ExitDialog(this, this_income,
				theApp.getBalance());
		dialog.setBtn01ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Total income, invite count and real money are saved through MySpData before
				// finish, so the values reflect this moment of leaving.
				MySpData.saveTotalIncomeAtOut(BaseActivity.this,
						theApp.getTotal_income());
				MySpData.saveInviteNumsAtOut(BaseActivity.this,
						theApp.getInvite_nums());
				MySpData.saveRealMoneyAtOut(BaseActivity.this,
						theApp.getReal_money());
				finish();
				dialog.cancel();
			}
		}).setBtn02ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MainHomeTabActivity.class);
				startActivity(intent);
				dialog.cancel();
			}
		}).setBtn03ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.setCurrentTabByTag("EXCHANGE_ACTIVITY");
				dialog.cancel();
			}
		}).show();
	}

}
