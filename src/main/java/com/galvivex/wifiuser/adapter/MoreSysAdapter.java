/*
 * Lists NoticeListInfo entries, each row showing the name and its date as reformatted by
 * MyUtils.changeTimeForm. Rows are inflated once and then reused, with their labels kept in a
 * ViewHolder stored as the view's tag.
 */
package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.entity.NoticeListInfo;
import com.galvivex.wifiuser.util.MyUtils;

public class MoreSysAdapter extends ArrayAdapter<NoticeListInfo> {

	private LayoutInflater mLif;

	public MoreSysAdapter(Context _context) {
		super(_context, 0);
		mLif = LayoutInflater.from(_context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.more_sys_listitem, null);
			vh.tv1 = (TextView) convertView.findViewById(R.id.more_sys_listitem_tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.more_sys_listitem_tv2);
			vh.tv3 = (TextView) convertView.findViewById(R.id.newTv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Only the first row shows the third label. Both branches set the visibility because a
		// recycled row may come from position 0.
		if(position == 0){
			vh.tv3.setVisibility(View.VISIBLE);
		}else{
			vh.tv3.setVisibility(View.GONE);
		}
		NoticeListInfo data = getItem(position);
		vh.tv1.setText(data.getName());
		vh.tv2.setText(MyUtils.changeTimeForm(data.getDate()));
		return convertView;
	}

	class ViewHolder {
		private TextView tv1;
		private TextView tv2;
		private TextView  tv3;        //最新
	}
}
