/*
 * Binds a list of ConvertCateInfo records to exchange_hall_item rows. getView reuses a recycled
 * row through the ViewHolder kept in its tag, then fills the name, the price in points and two
 * description lines. It shows the buy area only when is_active is non-zero. The list given to the
 * constructor is read directly, so later changes to it appear on the next refresh.
 */
package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.entity.ConvertCateInfo;

import java.util.List;

public class ExchangeHallAdapter extends BaseAdapter {
	private List<ConvertCateInfo> list;
	private LayoutInflater mLif;

	public ExchangeHallAdapter(Context _context, List<ConvertCateInfo> list) {
		super();
		this.list = list;
		this.mLif = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so an id follows the position, not the record.
		return position;
	}

	class ViewHolder {
		TextView wifi_hot_name;
		TextView wifi_hot_score;
		TextView wifi_hot_scope;
		TextView wifi_hot_support;

		LinearLayout line_buy;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.exchange_hall_item, null);

			vh.wifi_hot_name = (TextView) convertView.findViewById(R.id.hot_wifi_name);
			vh.wifi_hot_score = (TextView) convertView.findViewById(R.id.nedd_score);
			vh.wifi_hot_scope = (TextView) convertView.findViewById(R.id.scope);
			vh.wifi_hot_support = (TextView) convertView.findViewById(R.id.support);

			vh.line_buy = (LinearLayout) convertView.findViewById(R.id.line_buy);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}


		ConvertCateInfo info = list.get(position);
		
		vh.wifi_hot_name.setText(info.getName());
		vh.wifi_hot_score.setText(info.getMoney() + "积分");
		vh.wifi_hot_scope.setText(info.getDes1());
		vh.wifi_hot_support.setText(info.getDes2());
		
		// Both branches set visibility, so a recycled row never keeps the previous item's choice:
		// is_active 0 hides the area, and 1 or any other value shows it.
		if(info.getIs_active() == 0){
			vh.line_buy.setVisibility(View.GONE);
		} else {
			vh.line_buy.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
