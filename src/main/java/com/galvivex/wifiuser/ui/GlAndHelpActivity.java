package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;

/**
 * 攻略和帮助页面，flag 1攻略 2使用帮助 3常见问题 4使用说明
 */
public class GlAndHelpActivity extends Activity {
	/**
	 * Parallel to TITLES: same length and order, both indexed by flag - 1.
	 */
	private static final int[] LAYOUTS = { R.layout.activity_gl, R.layout.activity_use_help, R.layout.activity_use_qa,
			R.layout.activity_use_ins };
	private static final String[] TITLES = { "赚钱攻略", "使用帮助", "常见问题", "使用说明" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// flag must be 1 to 4, and a missing extra means 1. For example, flag 3 picks
		// activity_use_qa with its title. Other values throw ArrayIndexOutOfBoundsException.
		int flag = getIntent().getIntExtra("flag", 1);
		setContentView(LAYOUTS[flag - 1]);
		TextView topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText(TITLES[flag - 1]);
		Button topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
