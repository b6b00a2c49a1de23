/*
 * Exit prompt that shows two numbers passed to the constructor, formatted by MyUtils.getChangeNum,
 * with three caller-supplied buttons and a close button that cancels the dialog. The setters only
 * store the listeners and onCreate attaches them, so the setters must be called before the dialog
 * is first shown.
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
import com.galvivex.wifiuser.util.MyUtils;

public class ExitDialog extends Dialog {
	private View.OnClickListener listener01,listener02,listener03;
	private int thisIncome,balance;
	private TextView inviteNumsTv,moneyTv;
	private Button btn01,btn02,btn03;
	private Button closeBtn;
	public ExitDialog(Context _context,int _this_income,int _balance) {
		super(_context, R.style.dialog);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
		
		thisIncome = _this_income;
		balance = _balance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);
		inviteNumsTv = (TextView) this.findViewById(R.id.dialog_exit_invite);
		moneyTv = (TextView) this.findViewById(R.id.dialog_exit_money);
		// A negative income is shown as 0, while the balance is shown unclamped.
		if(thisIncome<=0){
			thisIncome=0;
		}
		// Appending an empty string turns the result into a String for setText.
		inviteNumsTv.setText(MyUtils.getChangeNum(thisIncome)+"");
		moneyTv.setText(MyUtils.getChangeNum(balance)+"");
		btn01 = (Button) this.findViewById(R.id.dialog_exit_btn1);
		btn02 = (Button) this.findViewById(R.id.dialog_exit_btn2);
		btn03 = (Button) this.findViewById(R.id.dialog_exit_btn3);
		btn01.setOnClickListener(listener01);
		btn02.setOnClickListener(listener02);
		btn03.setOnClickListener(listener03);
		closeBtn = (Button) this.findViewById(R.id.dialog_exit_close);
		// The close button is wired inside the dialog rather than by the caller; cancel() also
		// fires any cancel listener set on the dialog.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitDialog.this.cancel();
			}
		});
	}
	/**
	 * Each setter returns this, so a caller can chain all three before show().
	 */
	public ExitDialog setBtn01ClickListener(View.OnClickListener l){
		listener01 = l;
		return this;
	}
	
	public ExitDialog setBtn02ClickListener(View.OnClickListener l){
		listener02 = l;
		return this;
	}
	
	public ExitDialog setBtn03ClickListener(View.OnClickListener l){
		listener03 = l;
		return this;
	}
}
