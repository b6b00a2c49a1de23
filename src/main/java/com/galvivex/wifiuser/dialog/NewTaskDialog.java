/*
 * Shows a centered, dimmed dialog that greets the user by the app name from resources and offers
 * two choices. The first opens HomeNewTaskActivity and closes the dialog; the second only closes
 * it. It reuses the two-button clear-cache layout and fills that layout's title, body and button
 * labels in onCreate.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.ui.HomeNewTaskActivity;

public class NewTaskDialog  extends Dialog{
	
	private TextView titleTv;
	private TextView contentTv;
	private Button btn01;
	private Button btn02;
	/**
	 * The context is kept so that onCreate can read string resources and the first button can
	 * start an activity long after construction.
	 */
	private Context mContext;
	
	public NewTaskDialog(Context context) {
		super(context,R.style.dialog);
		this.mContext = context;
		android.view.WindowManager.LayoutParams lps = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lps.gravity = Gravity.CENTER;
        lps.dimAmount = 0.5f;
        getWindow().setAttributes(lps);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clearcache);
		titleTv = (TextView)findViewById(R.id.dialog_clearcache_title);
		contentTv = (TextView)findViewById(R.id.dialog_clearcache_content);
		btn01 = (Button)findViewById(R.id.dialog_clearcache_btn01);
		btn02 = (Button)findViewById(R.id.dialog_clearcache_btn02);
		
		// The title and the body both build on the same all_name string resource, so changing that
		// resource changes both texts.
		titleTv.setText("欢迎使用"+mContext.getResources().getString(R.string.all_name));
		contentTv.setText(new StringBuilder(mContext.getResources().getString(R.string.all_name)).append("免费赠送您一个Q币，花费5分钟完成新手任务即可兑换！赶快来试试吧！").toString());
		
		btn01.setText("去完成");
		btn02.setText("不用了");
		
		btn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new-task screen is started from the stored context before the dialog cancels
				// itself.
				mContext.startActivity(new Intent(mContext,HomeNewTaskActivity.class));
				cancel();
				
			}
		});
		btn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

}
