/*
 * Dimmed, centered dialog with two caller-supplied buttons and a checkbox that writes a preference
 * through MySpData. Listeners must be set through the chained setters before the dialog is first
 * shown, because onCreate attaches whatever the fields hold at that moment.
 */
package com.galvivex.wifiuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.util.MySpData;

public class CheckNetDialog extends Dialog {
	private View.OnClickListener listener01, listener02;
	private Button btn01, btn02;
	private CheckBox cb;
	private Context mContext;

	public CheckNetDialog(Context _context) {
		super(_context, R.style.dialog);
		mContext = _context;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_checknet);
		cb = (CheckBox) this.findViewById(R.id.dialog_checknet_cb);
		btn01 = (Button) this.findViewById(R.id.dialog_checknet_btn01);
		btn02 = (Button) this.findViewById(R.id.dialog_checknet_btn02);
		btn01.setOnClickListener(listener01);
		btn02.setOnClickListener(listener02);
		// Checking the box stores false and unchecking it stores true, so the saved value is the
		// opposite of the box state.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					MySpData.saveIsHintNetType(mContext, false);
				} else {
					MySpData.saveIsHintNetType(mContext, true);
				}
			}
		});
	}

	/**
	 * Returns this so the setters can be chained; a null listener leaves the button without a
	 * click handler.
	 */
	public CheckNetDialog setBtn01ClickListener(View.OnClickListener l) {
		listener01 = l;
		return this;
	}

	public CheckNetDialog setBtn02ClickListener(View.OnClickListener l) {
		listener02 = l;
		return this;
	}
}
