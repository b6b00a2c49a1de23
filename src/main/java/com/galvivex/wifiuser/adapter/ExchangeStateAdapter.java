/*
 * Lists exchange-history records and turns each record's completion state into a status label, a
 * colour and an action button. getView binds the name, price and date, then picks the button's
 * behaviour from is_complete and convertType. Pending and failed exchanges open customer service.
 * A successful account-type exchange opens a dialog with the account details. The nested listeners
 * use the adapter's context, which must be an Activity for the customer-service path to work.
 */
package com.galvivex.wifiuser.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.dialog.FailureExchangeDialog;
import com.galvivex.wifiuser.dialog.ShowDialog;
import com.galvivex.wifiuser.entity.ExchangeHisInfo;
import com.galvivex.wifiuser.util.MyUtils;

public class ExchangeStateAdapter extends ArrayAdapter<ExchangeHisInfo> {
	private LayoutInflater mLif;
	private Context context;

	public ExchangeStateAdapter(Context _context) {
		// Resource id 0 is passed because getView inflates exchange_state_item itself, so the
		// ArrayAdapter never inflates a layout on its own.
		super(_context, 0);
		context = _context;
		mLif = LayoutInflater.from(_context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.exchange_state_item, null);

			vh.wifi_hot_name = (TextView) convertView.findViewById(R.id.hot_wifi_name);
			vh.exchange_state = (TextView) convertView.findViewById(R.id.exchange_state);
			vh.price = (TextView) convertView.findViewById(R.id.price);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.account_state = (TextView) convertView.findViewById(R.id.account_state);
			vh.line_account_state = (LinearLayout) convertView.findViewById(R.id.line_account_state);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Held in a field so the listeners below read the same record; each listener still
		// captures its own copy at creation.
		info = getItem(position);
		
		int state = info.getIs_complete();
		int convertType = info.getConvertType();
		
		// Reset on every bind because the success branch with a non-zero convertType can make a
		// recycled row's button INVISIBLE.
		vh.line_account_state.setVisibility(View.VISIBLE);
		// 0 and 2 both open customer service; 1 shows success, and with convertType 0 the account
		// dialog. Any other state leaves text, color and listener from the row's previous item.
		if(state == 0){
			vh.line_account_state.setOnClickListener(new ContactListener());
			vh.line_account_state.setBackgroundResource(R.drawable.mm_btn_blue_sele);
			vh.exchange_state.setText("兑换中");
			vh.exchange_state.setTextColor(context.getResources().getColor(R.color.table_con_tv_red));
			vh.account_state.setText("联系客服");
		}else if(1 == state){
			// Only convertType 0 has an account to show; for example state 1 with convertType 2
			// shows the success label with the button hidden.
			if(convertType == 0){
				vh.line_account_state.setOnClickListener(new AccountListener(info));
				vh.line_account_state.setBackgroundResource(R.drawable.mm_btn_red_sele);
				vh.exchange_state.setText("兑换成功");
				vh.exchange_state.setTextColor(context.getResources().getColor(R.color.exchange_his_success));
				vh.account_state.setText("查看帐号");
			}else{
				// INVISIBLE keeps the button's space in the layout, and its text and listener stay
				// as left by the last bind.
				vh.line_account_state.setVisibility(View.INVISIBLE);
				vh.exchange_state.setText("兑换成功");
				vh.exchange_state.setTextColor(context.getResources().getColor(R.color.exchange_his_success));
			}
		}
		else if(2 == state){
			vh.line_account_state.setOnClickListener(new ContactListener());
			vh.line_account_state.setBackgroundResource(R.drawable.mm_btn_blue_sele);
			vh.exchange_state.setText("兑换失败");
			vh.exchange_state.setTextColor(context.getResources().getColor(R.color.orange));
			vh.account_state.setText("联系客服");
		}
		

		// The money value is framed as "价格:" and "积分"; for example 300 becomes "价格:300积分".
		vh.price.setText("价格:"+info.getMoney()+"积分");
		vh.time.setText(info.getDate());
		vh.wifi_hot_name.setText(info.getEvent());

		return convertView;
	}
	ExchangeHisInfo info ;

	class ViewHolder {
		TextView wifi_hot_name;
		TextView exchange_state;
		TextView price;
		TextView time;
		TextView account_state;

		LinearLayout line_account_state;

	}

	/**
	 * Holds the record given at creation, so a click shows the account of the row as bound, even
	 * after the shared info field moves on.
	 */
	class AccountListener implements View.OnClickListener {
		public AccountListener(ExchangeHisInfo info) {
			this.info = info;
		}
		ExchangeHisInfo info;

		@Override
		public void onClick(View v) {
			// A dialog is built anew on each click, so the isShowing check is always false for it.
			Dialog accountDialog = ShowDialog.accountDialog(context, info);
			if (!accountDialog.isShowing())
				accountDialog.show();
		}
	}
	class ContactListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cast requires the adapter to have been created with an Activity context; any
			// other Context throws ClassCastException on click.
			MyUtils.contactCustomerService((Activity)context);
		}
	}
	class ReasonListener implements View.OnClickListener {
		public ReasonListener(ExchangeHisInfo info) {
			this.info = info;
		}
		ExchangeHisInfo info;

		@Override
		public void onClick(View v) {
			new FailureExchangeDialog((Activity)context,info.getReason()).show();
		}
	}
}
