/*
 * Lists Wi-Fi networks from an ArrayList of WifiNetInfo, one row each, showing the name, signal
 * text, signal drawable and a status label. getView fills a row, then calls setViewColor and
 * setColor to style it from the network's state and its position. setViewColor reads the whole
 * list to choose each row's background drawable. The list is held by reference, so changes the
 * caller makes to it appear once notifyDataSetChanged runs, for example through setData.
 */
package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.entity.WifiNetInfo;
import com.galvivex.wifiuser.util.WifiNetLocalUtil;

import java.util.ArrayList;

public class WifiNetAdapter extends BaseAdapter {
	/**
	 * Stored by reference, not copied. getCount, getItem and setViewColor read it directly, so it
	 * must not be null.
	 */
	private ArrayList<WifiNetInfo> mList;
	private Context activity;

	public WifiNetAdapter(Context context, ArrayList<WifiNetInfo> mList) {
		this.activity = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps in a new backing list and asks attached views to redraw from it.
	 */
	public void setData(ArrayList<WifiNetInfo> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.wifi_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WifiNetInfo info = (WifiNetInfo) getItem(position);

		// Child views are looked up again on every bind, recycled rows included, so the holder
		// carries no state between binds beyond what is reassigned here.
		holder.view1 = convertView.findViewById(R.id.view1);
		holder.view2 = convertView.findViewById(R.id.view2);

		holder.rel_main = (RelativeLayout) convertView.findViewById(R.id.rel_main);

		holder.net_name = (TextView) convertView.findViewById(R.id.wifi_name);
		holder.net_state = (TextView) convertView.findViewById(R.id.signal_state);
		holder.net_level = (TextView) convertView.findViewById(R.id.signal_strength);
		holder.net_drawable = (TextView) convertView.findViewById(R.id.signal_img);

		holder.net_name.setText(info.getName());
		// Selecting the name TextView lets a marquee run on long network names if the layout
		// enables one.
		holder.net_name.setSelected(true);
		holder.net_level.setText(info.getStrong());
		holder.net_drawable.setBackgroundDrawable(info.getStrDrawable());

		// The state picks the status label and which of view1 or view2 shows. State 0 is the
		// connected row with view1 visible; every other handled state hides view1 and shows view2.
		// States 3 and 5 share the saved-password label.
		if (info.getState() == 0) {
			holder.net_state.setText("已连接");
			holder.view1.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.GONE);
		} else if (info.getState() == 1) {
			holder.net_state.setText("公共热点");
			holder.view1.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
		} else if (info.getState() == 2) {
			holder.net_state.setText("附近热点");
			holder.view1.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
		} else if (info.getState() == 3) {
			holder.net_state.setText("已保存密码");
			holder.view1.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
		} else if (info.getState() == 4) {
			// For state 4, the security detail chooses between the open-network label and the
			// password-not-saved label. getSdetial() must not be null here, since equals is called
			// on it.
			if (info.getSdetial().equals(WifiNetLocalUtil.OPEN))
				holder.net_state.setText("无需密码");
			else
				holder.net_state.setText("未保存密码");
			holder.view1.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
		} else if (info.getState() == 5) {
			holder.net_state.setText("已保存密码");
			holder.view1.setVisibility(View.GONE);
			holder.view2.setVisibility(View.VISIBLE);
		}


		// Styling runs after the labels. setViewColor sets view1 and view2 again for state 0 and
		// hides view1 for every other state.
		setViewColor(info.getState(), holder.net_name, holder.rel_main, holder.view1, holder.view2, position);
		setColor(info.getState(), info.getStrong(), holder.net_level);
		return convertView;
	}

	/**
	 * For rows that are not connected, the background is chosen in this order. The last row always
	 * gets item3. Otherwise, when the first entry is connected, position 1 gets item1; when it is
	 * not, position 0 gets item1. All other rows get item2. Example with states [0,2,3]: position
	 * 0 gets item0, position 1 gets item1, and position 2 gets item3. A single unconnected row
	 * gets item3, because the last-row check comes first.
	 */
	public void setViewColor(int state, TextView net_name, RelativeLayout rel_main, View view1, View view2, int position) {
		if (state == 0) {
			net_name.setTextColor(activity.getResources().getColor(R.color.text_blue));
			rel_main.setBackgroundResource(R.drawable.listview_item0_sele);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			view1.setClickable(false);
		} else {
			net_name.setTextColor(activity.getResources().getColor(R.color.black));
			view1.setVisibility(View.GONE);
			if (position == mList.size() - 1) {
				rel_main.setBackgroundResource(R.drawable.listview_item3_sele);
			} else if (mList.get(0).getState() == 0) {
				if (position == 1)
					rel_main.setBackgroundResource(R.drawable.listview_item1_sele);
				else
					rel_main.setBackgroundResource(R.drawable.listview_item2_sele);
			} else {
				if (position == 0)
					rel_main.setBackgroundResource(R.drawable.listview_item1_sele);
				else
					rel_main.setBackgroundResource(R.drawable.listview_item2_sele);
			}
		}

	}

	public void setColor(int state, String strong, TextView net_level) {
		// Strength text equal to 无信号 (no signal) is shown in grey. Any other text is shown in
		// black, whatever the state.
		if ("无信号".equals(strong)) {
			net_level.setTextColor(activity.getResources().getColor(R.color.grey));
		} else {
			if (state == 0)
				net_level.setTextColor(activity.getResources().getColor(R.color.black));
			else
				net_level.setTextColor(activity.getResources().getColor(R.color.black));
		}
	}

	/**
	 * Filled anew in each getView call rather than once on inflation.
	 */
	class ViewHolder {
		TextView net_name, net_state, net_level, net_detial, net_drawable;
		LinearLayout item_bg;
		RelativeLayout rel_main;
		View view1, view2;
	}

}
