/*
 * Non-cancelable dialog telling the user that the update failed and pointing to support channels,
 * with two buttons whose listeners the caller supplies.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;

public class GotoWebDialog extends Dialog {
	private View.OnClickListener listener01,listener02;
	private TextView contentTv;
	private Button btn01,btn02;
	public GotoWebDialog(Context _context) {
		super(_context, R.style.dialog);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
		// Set in the constructor, so back presses and outside touches do not dismiss the dialog;
		// closing it is left to the caller, for example from a button listener.
		this.setCancelable(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gotoweb);
		contentTv = (TextView) this.findViewById(R.id.dialog_goto_content);
		btn01 = (Button) this.findViewById(R.id.dialog_goto_btn01);
		btn02 = (Button) this.findViewById(R.id.dialog_goto_btn02);
		contentTv.setText("更新失败\n请联系客服QQ：10000003或加QQ群：10000004前往官网下载最新安装包！");
		// Listeners are read here, so setBtn01ClickListener and setBtn02ClickListener must run
		// before the first show().
		btn01.setOnClickListener(listener01);
		btn02.setOnClickListener(listener02);
	}
	public GotoWebDialog setBtn01ClickListener(View.OnClickListener l){
		listener01 = l;
		return this;
	}
	public GotoWebDialog setBtn02ClickListener(View.OnClickListener l){
		listener02 = l;
		return this;
	}
}
