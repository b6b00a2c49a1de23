/*
 * Cancelable dialog reporting a failed exchange. It shows the reason string given to the
 * constructor after a fixed label, together with the contact text resource and a button that
 * cancels the dialog.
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

public class FailureExchangeDialog extends Dialog {
	private TextView contentTv;
	private Button btn;
	private TextView reasonTv;
	public static final int CONTACT_US = 1;
	private Activity mContext;
	private String reason;
	public FailureExchangeDialog(Activity _context,String reason) {
		super(_context, R.style.dialog);
		mContext = _context;
		this.reason = reason;
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fialureexchange);
		// Views are looked up by dialog_about_* ids inside the dialog_fialureexchange layout.
		contentTv = (TextView) this.findViewById(R.id.dialog_about_content);
		reasonTv = (TextView) this.findViewById(R.id.dialog_about_reason);
		// The reason is concatenated as given, so a null reason displays as the text null.
		reasonTv.setText("原因:"+reason);
		contentTv.setText(mContext.getResources().getString(R.string.contact_us_txt)+"");
		btn = (Button) this.findViewById(R.id.dialog_about_btn);
		this.setCancelable(true);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FailureExchangeDialog.this.cancel();
			}
		});
	}
}
