/*
 * Help menu screen. The top-bar left button and the back key both close it. Four text items each
 * either open GlAndHelpActivity with a flag (1, 2 or 4) or call MyUtils.contactCustomerService for
 * the customer-service item.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.util.MyUtils;

/**
 * 帮助
 * 
 */
public class MoreHelpActivity extends Activity implements OnClickListener {
	private TextView item1;// 公司简介
	private TextView item3;// 使用帮助
	private TextView item4;// 客服
	private TextView item5;// 行车乐
	private TextView topTitleTv;
	private Button topLBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_help);
		initTopViews();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Reuses the shared top-bar ids, sets the title, and makes the left button visible with a
	 * click that closes the screen.
	 */
	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("帮助");
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		item1 = (TextView) findViewById(R.id.more_help_item1);
		item3 = (TextView) findViewById(R.id.more_help_item3);
		item4 = (TextView) findViewById(R.id.more_help_item4);
		item5 = (TextView) findViewById(R.id.more_help_item5);

		// All four items share this activity as their listener, and onClick tells them apart by
		// view id.
		item1.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each GlAndHelpActivity item differs only in its flag extra. The customer-service item
		// opens no activity from here.
		switch (v.getId()) {
		case R.id.more_help_item1:
			// 使用简介
			intent = new Intent(MoreHelpActivity.this, GlAndHelpActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.more_help_item3:
			// 使用帮助
			intent = new Intent(MoreHelpActivity.this, GlAndHelpActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		case R.id.more_help_item4:
			MyUtils.contactCustomerService(this);
			break;
		case R.id.more_help_item5:
			// 行车乐
			intent = new Intent(MoreHelpActivity.this, GlAndHelpActivity.class);
			intent.putExtra("flag", 4);
			startActivity(intent);
			break;
		}
	}
}
