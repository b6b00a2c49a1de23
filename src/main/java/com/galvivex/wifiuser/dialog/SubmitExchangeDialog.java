/*
 * Shows a centered, dimmed confirmation dialog with two buttons that Back and outside taps cannot
 * close, so it goes away only when code dismisses it, for example from the caller's listeners. The
 * chained setters store the listeners and onCreate attaches them to the buttons, so they must be
 * set before the dialog is first shown.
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

public class SubmitExchangeDialog extends Dialog{
	
	private View.OnClickListener listener01;
	private View.OnClickListener listener02;
	
	private Button btn01;
	private Button btn02;
	
	public SubmitExchangeDialog(Context context) {
		super(context,R.style.dialog);
		android.view.WindowManager.LayoutParams lps = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lps.gravity = Gravity.CENTER;
        lps.dimAmount = 0.5f;
        getWindow().setAttributes(lps);
        // With cancelable set to false, Back leaves the dialog open, and neither button dismisses
        // it unless its listener does.
        setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_subexchange);
		btn01 = (Button)findViewById(R.id.dialog_subexchange_btn01);
		btn02 = (Button)findViewById(R.id.dialog_subexchange_btn02);
		// A listener left null here gives its button no action, and with the dialog not cancelable
		// the user could be stuck.
		btn01.setOnClickListener(listener01);
		btn02.setOnClickListener(listener02);
	}
	
	public SubmitExchangeDialog setBtn01ClickListener( View.OnClickListener listener){
		this.listener01 = listener;
		return this;
	}

	public SubmitExchangeDialog setBtn02ClickListener( View.OnClickListener listener){
		this.listener02 = listener;
		return this;
	}

}
