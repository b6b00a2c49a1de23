package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.entity.UserInfo;

/**
 * 推广中心：用户的推广链接，点击推广人数查看推广的用户
 */
public class ExtensionCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_extensioncenter);
		TextView topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("推广中心");
		Button topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shows the shared user info as it stands; the links come from u_inv_apk_web and
		// u_inv_apk, set in MainActivity.setUserInfo.
		UserInfo userInfo = TheApp.getInstance().getUserInfo();
		((TextView) findViewById(R.id.web_url)).setText(userInfo.getU_inv_apk_web());
		((TextView) findViewById(R.id.apk_url)).setText(userInfo.getU_inv_apk());
		// Tapping the invite count row opens ExpandActivity.
		findViewById(R.id.line_extension).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ExtensionCenterActivity.this, ExpandActivity.class));
			}
		});
	}
}
