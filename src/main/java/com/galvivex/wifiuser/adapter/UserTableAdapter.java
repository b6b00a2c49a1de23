/*
 * Renders rows for several list screens from one ArrayAdapter whose items are plain Objects. The
 * constant given to the constructor decides which row builder getView calls for every position.
 * Every builder except setRechargeHistoryView inflates the shared three-column table row and fills
 * it through ViewHolder. setRechargeHistoryView inflates its own history row, with a status label
 * and an action button, held in hisViewHolder. Each builder casts getItem(position) to the entity
 * its screen stores, so callers must fill the adapter with objects that match the type they chose.
 */
package com.galvivex.wifiuser.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.entity.ExchangeHisInfo;
import com.galvivex.wifiuser.entity.ExpandInfo;
import com.galvivex.wifiuser.entity.IncomeDetailInfo;
import com.galvivex.wifiuser.entity.TopInfo;
import com.galvivex.wifiuser.util.MyUtils;

public class UserTableAdapter extends ArrayAdapter<Object> {
	/**
	 * Kept as an Activity so colour resources can be resolved and so
	 * MyUtils.contactCustomerService can be handed a context from button clicks.
	 */
	private Activity mContext;
	private LayoutInflater mLif;
	/**
	 * Fixed at construction and read on every getView call, so one adapter instance renders only
	 * one kind of row.
	 */
	private int type;

	public UserTableAdapter(Activity _context, int _type) {
		// Passing 0 as the layout id has no effect on rendering, because getView is overridden and
		// never falls back to ArrayAdapter's own inflation.
		super(_context, 0);
		mContext = _context;
		mLif = LayoutInflater.from(_context);
		type = _type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 173 maps to setExchangeRecordView, 174 to setIncomeDetailView, 162 to
		// setRechargeHistoryView, 171 and 172 to the two ranking builders, and 175 to
		// setExpandView; 176 and 178 both map to setSubExpandView.
		return type == 173 ? setExchangeRecordView(position, convertView) : type == 174 ? setIncomeDetailView(position, convertView) : type == 162 ? setRechargeHistoryView(position, convertView)
				: type == 171 ? setIncomeTopView(position, convertView) : type == 172 ? setExpandTopView(position, convertView) : type == 175 ? setExpandView(position, convertView)
						: type == 176 ? setSubExpandView(position, convertView) : type == 178 ? setSubExpandView(position, convertView) : null;
	}

	/**
	 * 兑换记录
	 */
	@SuppressLint("InflateParams")
	private View setExchangeRecordView(int position, View convertView) {
		// Every branch except setRechargeHistoryView uses the same three-column layout, so recycled rows from
		// those branches are interchangeable within one adapter.
		ViewHolder vh = null;
		// A fresh row looks up its three cells once and stores them in the view's tag, so a
		// recycled row reads the holder back instead of calling findViewById again.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.layout_table_3c_listitem, null);
			vh.tv1 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv3);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		ExchangeHisInfo data = (ExchangeHisInfo) getItem(position);
		// Appending an empty string turns whatever the getters return into text, so a null value
		// shows as the word null instead of throwing.
		vh.tv1.setText(data.getDate() + "");
		vh.tv2.setText(data.getEvent() + "");

		// is_complete drives the status cell: 1 shows success in green, 0 shows in-progress in
		// red, and 2 shows failure in red. Each of these three values sets both the colour and the
		// text, so a recycled cell does not keep the previous row's colour.
		if (data.getIs_complete() == 1) {
			vh.tv3.setTextColor(mContext.getResources().getColor(R.color.table_con_tv_green));
			vh.tv3.setText("已成功");
		} else if (data.getIs_complete() == 0) {
			vh.tv3.setTextColor(mContext.getResources().getColor(R.color.table_con_tv_red));
			vh.tv3.setText("兑换中");
		} else if (data.getIs_complete() == 2) {
			vh.tv3.setTextColor(mContext.getResources().getColor(R.color.table_con_tv_red));
			vh.tv3.setText("兑换失败");
		}

		return convertView;
	}

	/**
	 * 积分明细
	 */
	@SuppressLint("InflateParams")
	private View setIncomeDetailView(int position, View convertView) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.layout_table_3c_listitem, null);
			vh.tv1 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv3);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		IncomeDetailInfo data = (IncomeDetailInfo) getItem(position);
		vh.tv1.setText(data.getDate() + "");
		vh.tv2.setText(data.getEvent() + "");

		// The points column is the amount followed by the points suffix, so a money value of 50
		// shows as 50积分.
		vh.tv3.setText(data.getMoney() + "" + "积分");
		return convertView;
	}

	/**
	 * 充值历史
	 */
	@SuppressLint("InflateParams")
	private View setRechargeHistoryView(int position, View convertView) {
		// Uses its own holder and layout. Because type is fixed per adapter, any recycled view
		// reaching this method was inflated by this same branch, so the tag cast to hisViewHolder
		// holds.
		hisViewHolder vh = null;
		if (convertView == null) {
			vh = new hisViewHolder();
			convertView = mLif.inflate(R.layout.exchange_tab_history_item,
					null);
			vh.nameTv = (TextView) convertView
					.findViewById(R.id.exchange_tab_history_item_name);
			vh.timeTv = (TextView) convertView
					.findViewById(R.id.exchange_tab_history_item_time);
			vh.moneyTv = (TextView) convertView
					.findViewById(R.id.exchange_tab_history_item_money);
			vh.stateTv = (TextView) convertView
					.findViewById(R.id.exchange_tab_history_item_state);
			vh.countTv = (TextView) convertView
					.findViewById(R.id.exchange_tab_history_item_account);
			vh.btn = (Button) convertView
					.findViewById(R.id.exchange_tab_history_item_btn);
			convertView.setTag(vh);
		} else
			vh = (hisViewHolder) convertView.getTag();

		ExchangeHisInfo data = (ExchangeHisInfo) getItem(position);
		vh.nameTv.setText(data.getEvent());
		vh.timeTv.setText(data.getDate());
		vh.countTv.setText("充值账号:" + data.getAccount());
		// The amount is labelled in points, so a money value of 100 becomes 金额：100积分.
		vh.moneyTv.setText("金额：" + data.getMoney() + "积分");
		int isCom = data.getIs_complete();

		// The state drives the label and the button. 0 (recharging) gives an orange label and a
		// blue contact-support button. 1 (success) gives a black label and a red share-for-reward
		// button. 2 (failure) gives a red label and the contact-support button again. The listener
		// is replaced in every branch, so a recycled button does not keep an earlier row's
		// handler.
		if (isCom == 0) {
			vh.stateTv.setTextColor(mContext.getResources().getColor(
					R.color.orange));
			vh.stateTv.setText("充值中...");
			vh.btn.setText("联系客服");
			vh.btn.setBackgroundResource(R.drawable.mm_btn_blue_sele);
			vh.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the Activity captured in the constructor rather than the clicked view's
					// context.
					MyUtils.contactCustomerService(mContext);
				}
			});
		} else if (data.getIs_complete() == 1) {
			vh.stateTv.setTextColor(mContext.getResources().getColor(
					R.color.black));
			vh.stateTv.setText("充值成功");
			vh.btn.setText("晒单有奖");
			vh.btn.setBackgroundResource(R.drawable.mm_btn_red_sele);
			vh.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else if (data.getIs_complete() == 2) {
			vh.stateTv.setTextColor(mContext.getResources().getColor(
					R.color.table_con_tv_red));
			vh.stateTv.setText("充值失败");
			vh.btn.setText("联系客服");
			vh.btn.setBackgroundResource(R.drawable.mm_btn_blue_sele);
			vh.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyUtils.contactCustomerService(mContext);
				}
			});

		}
		return convertView;
	}

	/**
	 * 积分排行
	 */
	@SuppressLint("InflateParams")
	private View setIncomeTopView(int position, View convertView) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.layout_table_3c_listitem, null);
			vh.tv1 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv3);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		TopInfo data = (TopInfo) getItem(position);
		// The rank column wraps getSort() as 第N名, so a sort of 3 shows 第3名.
		vh.tv1.setText("第" + data.getSort() + "名");
		String nickName = data.getU();
		vh.tv2.setText(nickName);
		// The points ranking shows income in the third column. setExpandTopView differs only here,
		// showing getNums() as a head count with the 人 suffix.
		vh.tv3.setText(data.getIncome() + "" + "积分");

		return convertView;
	}

	/**
	 * 用户排行
	 */
	@SuppressLint("InflateParams")
	private View setExpandTopView(int position, View convertView) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.layout_table_3c_listitem, null);
			vh.tv1 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv3);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		TopInfo data = (TopInfo) getItem(position);
		vh.tv1.setText("第" + data.getSort() + "名");
		String nickName = data.getU();
		vh.tv2.setText(nickName);
		// For example, 25 invited users show as 25人.
		vh.tv3.setText(data.getNums() + "" + "人");

		return convertView;
	}

	/**
	 * 推广详情
	 */
	@SuppressLint("InflateParams")
	private View setExpandView(int position, View convertView) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.layout_table_3c_listitem, null);
			vh.tv1 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv3);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		ExpandInfo data = (ExpandInfo) getItem(position);
		vh.tv1.setText(data.getFriend_uid());
		vh.tv2.setText(data.getData());

		// If getIncome() is a floating value, the int cast truncates toward zero, so 12.9 shows as
		// 12.
		vh.tv3.setText((int) data.getIncome() + "");

		return convertView;
	}

	/**
	 * 分享记录
	 */
	@SuppressLint("InflateParams")
	private View setSubExpandView(int position, View convertView) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.layout_table_3c_listitem, null);
			vh.tv1 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.table_3c_listitem_tv3);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		// Types 176 and 178 both expect ExpandInfo items. Column 2 shows the inviter id, where
		// setExpandView shows the date.
		ExpandInfo data = (ExpandInfo) getItem(position);
		vh.tv1.setText(data.getFriend_uid());
		vh.tv2.setText(data.getFriend_invite_uid());

		// Same truncating income display as setExpandView.
		vh.tv3.setText((int) data.getIncome() + "");

		return convertView;
	}

	/**
	 * Caches the three cells of the shared table row. It is stored as the row view's tag so that
	 * recycled rows skip the lookups.
	 */
	class ViewHolder {
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
	}

	/**
	 * Holder for the recharge-history row. The button's text, background and listener are all
	 * reset on each bind.
	 */
	class hisViewHolder {
		private TextView nameTv;
		private TextView timeTv;
		private TextView moneyTv;
		private TextView stateTv;
		private TextView countTv;
		private Button btn;
	}
}
