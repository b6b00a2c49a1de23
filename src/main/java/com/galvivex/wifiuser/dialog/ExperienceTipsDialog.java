/*
 * Dimmed, centered dialog built from dialog_experience_tips with two buttons whose click listeners
 * the caller supplies through chained setters. The listeners are attached in onCreate, so they
 * must be set before the first show().
 */
package com.galvivex.wifiuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.elvozo.wifi.R;

public class ExperienceTipsDialog extends Dialog {
	private View.OnClickListener listener01,listener02;
	private Button btn01,btn02;
	public ExperienceTipsDialog(Context _context) {
		super(_context, R.style.dialog);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_experience_tips);
		btn01 = (Button) this.findViewById(R.id.dialog_btn0);
		btn02 = (Button) this.findViewById(R.id.dialog_btn1);

		// A listener that is still null at this point leaves its button without a click handler;
		// setting one after the dialog is created does not reach the button.
		btn01.setOnClickListener(listener01);
		btn02.setOnClickListener(listener02);
	}
	public ExperienceTipsDialog setBtn01ClickListener(View.OnClickListener l){
		listener01 = l;
		return this;
	}
	
	public ExperienceTipsDialog setBtn02ClickListener(View.OnClickListener l){
		listener02 = l;
		return this;
	}
}
