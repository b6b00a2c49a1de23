/*
 * Shows a list of Pois as rows with an address and a distance in meters. Count and items are read
 * straight from the list given to the constructor.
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
import com.galvivex.wifiuser.entity.Pois;

import java.util.List;

public class NearPoisAdapter extends BaseAdapter {
	private List<Pois> list;
	private LayoutInflater inflate;

	public NearPoisAdapter(Context context, List<Pois> list) {
		this.list = list;
		inflate = LayoutInflater.from(context);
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
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Pois infor = list.get(position);
		ViewHold holder = null;
		if (convertView == null) {
			// A view is inflated only when there is none to reuse, but its child views are looked
			// up on every call.
			convertView = inflate.inflate(R.layout.near_list_item, parent, false);
		}

		convertView.setTag(holder);
		holder = new ViewHold();
		holder.line_map = (LinearLayout) convertView.findViewById(R.id.line_map);
		holder.address = (TextView) convertView.findViewById(R.id.near_address);
		holder.distance = (TextView) convertView.findViewById(R.id.distance);
		holder.address.setText(infor.getAddress());
		// The distance gets a meter suffix, e.g. 150 gives "150米".
		holder.distance.setText(infor.getDistance() + "米");
		return convertView;
	}

	class ViewHold {
		TextView address;
		TextView distance;
		LinearLayout line_map;
	}
}
