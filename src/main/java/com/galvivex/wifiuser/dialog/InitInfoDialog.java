/*
 * Shows a centered, dimmed dialog that reports an invite count and an income figure, with three
 * action buttons supplied by the caller and a close button. Callers construct it with the two
 * numbers, attach listeners through the chained setters, and then show it. onCreate copies the
 * stored listeners onto the buttons at that point, so the setters must run before the dialog is
 * first shown.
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

public class InitInfoDialog extends Dialog{
	
	private View.OnClickListener listener01;
	private View.OnClickListener listener02;
	private View.OnClickListener listener03;
	
	private TextView inviteNumsTv;
	private TextView moneyTv;
	
	private Button btn01;
	private Button btn02;
	private Button btn03;
	
	private Button closeBtn;
	
	private int income;
	private int nums;
	
	/**
	 * Dimming and centering are applied to the window here, before any layout is inflated. A
	 * dimAmount of 0.5 darkens the content behind the dialog to half brightness.
	 */
	public InitInfoDialog(Context context,int income,int nums) {
		super(context,R.style.dialog);
		this.income = income;
		this.nums = nums;
		android.view.WindowManager.LayoutParams lps = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lps.gravity = Gravity.CENTER;
        lps.dimAmount = 0.5f;
        getWindow().setAttributes(lps);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_initinfo);
		inviteNumsTv = (TextView)findViewById(R.id.dialog_initinfo_invite_nums);
		moneyTv = (TextView)findViewById(R.id.dialog_initinfo_money);
		// Concatenating with an empty string turns the int into text; setText(int) would instead
		// treat the number as a resource id.
		inviteNumsTv.setText(nums+"");
		moneyTv.setText(new StringBuilder(income+"").append("积分").toString());
		
		btn01 = (Button)findViewById(R.id.dialog_initinfo_btn1);
		btn02 = (Button)findViewById(R.id.dialog_initinfo_btn2);
		btn03 = (Button)findViewById(R.id.dialog_initinfo_btn3);
		// A listener that is still null here leaves its button with no click action.
		btn01.setOnClickListener(listener01);
		btn02.setOnClickListener(listener02);
		btn03.setOnClickListener(listener03);
		
		// Unlike the three action buttons, the close button always cancels the dialog itself.
		closeBtn = (Button)findViewById(R.id.dialog_initinfo_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
	
	public InitInfoDialog setBtn01ClickListener( View.OnClickListener listener){
		this.listener01 = listener;
		return this;
	}

	public InitInfoDialog setBtn02ClickListener( View.OnClickListener listener){
		this.listener02 = listener;
		return this;
	}

	public InitInfoDialog setBtn03ClickListener( View.OnClickListener listener){
		this.listener03 = listener;
		return this;
	}
	
	

}
