/*
 * Shows a centered, dimmed dialog whose title, text and button behavior depend on the which code
 * passed to the constructor. Codes CONTACT_US (1) and ABOUT (2) show contact or about text in a
 * cancelable dialog whose button cancels it. Code 3 and DISABLE (4) show a notice, make the dialog
 * non-cancelable and finish the owning Activity when the button is pressed. Any other code leaves
 * the layout's default text.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;

public class AboutDialog extends Dialog {
	private TextView titleTv,contentTv;
	private Button btn;
	public static final int CONTACT_US = 1;
	public static final int ABOUT = 2;
	public static final int DISABLE = 4;
	private Activity mContext;
	private int which = 0;
	public AboutDialog(Activity _context,int _which) {
		super(_context, R.style.dialog);
		mContext = _context;
		which = _which;
		// Window attributes are set in the constructor, before onCreate runs, so the dimming and
		// centering apply when the dialog is shown.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_about);
		titleTv = (TextView) this.findViewById(R.id.dialog_about_title);
		contentTv = (TextView) this.findViewById(R.id.dialog_about_content);
		btn = (Button) this.findViewById(R.id.dialog_about_btn);
		if(which==CONTACT_US){
			titleTv.setText("联系我们");
			contentTv.setText(mContext.getResources().getString(R.string.contact_us_txt)+"");
		}else if(which==ABOUT){
			// Appends the installed version name; getVersionName gives an empty string if the
			// package lookup fails.
			titleTv.setText("关于  "+mContext.getResources().getString(R.string.all_name)+getVersionName());
			contentTv.setText(mContext.getResources().getString(R.string.about_txt)+"");
		}else if(which==3){
			// 黑名单用户提示
			titleTv.setText("温馨提示"+mContext.getResources().getString(R.string.all_name)+getVersionName());
			contentTv.setText("您已是黑名单用户！如有疑问，请联系客服QQ：10000001\n或加QQ交流群：10000002询问");
		}else if(which==DISABLE){
			titleTv.setText("温馨提示:");
			contentTv.setText("对不起，不能在模拟器上使用该软件！\n如果您是双卡双待手机，请将SIM卡插到另一个卡槽后再试！\n如果您是手机用户，\n请加QQ交流群：10000002");
		}
		// For any code outside 1 to 4, neither cancelability nor a click listener is set, so the
		// button does nothing.
		if(which==CONTACT_US || which==ABOUT){
			this.setCancelable(true);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AboutDialog.this.cancel();
				}
			});
		}else if(which==3){
			this.setCancelable(false);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
		}else if(which==DISABLE){
			this.setCancelable(false);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
		}
	}

	/**
	 * Reads versionName from this app's own package info; on NameNotFoundException it prints the
	 * trace and returns the empty string.
	 */
	private String getVersionName(){
		String versionName = "";
		try {
			versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
