/*
 * Error dialog shown when an update fails, displaying a fixed message plus the error code given to
 * the constructor. Its buttons either exit by finishing the Activity, retry by calling
 * MainActivity.initThread(true), or open the app's system details screen through
 * MyUtils.getInstalledAppDetailsIntent.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.ui.MainActivity;
import com.galvivex.wifiuser.util.MyUtils;

public class FailUpdateDialog extends Dialog {
	private TextView titleTv, contentTv;
	private Button btn0, btn1,btn2;
	private Activity mContext;
	private String errorCode;
	/**
	 * The Activity passed in must be a MainActivity, because the retry button casts it; any other
	 * Activity makes that click throw ClassCastException.
	 */
	public FailUpdateDialog(Activity _context, String code) {
		super(_context, R.style.dialog);
		mContext = _context;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);

		errorCode = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fail_update);
		titleTv = (TextView) this.findViewById(R.id.dialog_title);
		contentTv = (TextView) this.findViewById(R.id.dialog_content);
		btn0 = (Button) this.findViewById(R.id.dialog_btn0);
		btn0.setText("退出");
		btn1 = (Button) this.findViewById(R.id.dialog_btn1);
		btn1.setText("重试");
		btn2 = (Button) this.findViewById(R.id.dialog_btn2);
		titleTv.setText("温馨提示");
		contentTv.setText(mContext.getResources().getString(
				R.string.fail_update)
				+ "\n" + "错误编码：" + errorCode);
		this.setCancelable(true);
		btn0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FailUpdateDialog.this.cancel();
				mContext.finish();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) mContext).initThread(true);
				FailUpdateDialog.this.cancel();
			}
		});
		// This third button keeps its text from the layout and leaves the dialog open after it
		// launches the details screen.
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(MyUtils.getInstalledAppDetailsIntent(mContext.getPackageName()));
			}
		});
	}

}
