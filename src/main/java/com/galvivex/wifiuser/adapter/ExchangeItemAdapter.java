package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.entity.ConvertInfo;

import java.util.List;

/**
 * 兑换项目的格子，选中的一项显示为选中状态
 */
public class ExchangeItemAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private List<ConvertInfo> list;
	// 默认选中第一项
	private int curPosition = 0;

	public ExchangeItemAdapter(Context context, List<ConvertInfo> list) {
		this.list = list;
		mLif = LayoutInflater.from(context);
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
		return position;
	}

	/**
	 * Only records the position. The caller must call notifyDataSetChanged to redraw the
	 * highlight.
	 */
	public void updateItemView(int position) {
		curPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. Both branches below set the background, so a reused row never keeps
		// an old highlight.
		if (convertView == null) {
			convertView = mLif.inflate(R.layout.exchange_item_listitem, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.exchange_item_listitem_tv);
		tv.setText(list.get(position).getName());
		if (position == curPosition) {
			tv.setBackgroundResource(R.drawable.exchange_item_rb_p);
		} else {
			tv.setBackgroundResource(R.drawable.exchange_item_rb_n);
		}
		return convertView;
	}
}
