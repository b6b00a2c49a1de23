/*
 * Binds NewTaskData items to home_newtask_listitem rows, each with an icon resource, a name and a
 * subtitle. The subtitle comes from one of two constant arrays, chosen by whether the task is
 * complete and indexed by the row position. Items are added through the inherited ArrayAdapter
 * methods, and each position needs an entry in both arrays.
 */
package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.entity.NewTaskData;
import com.galvivex.wifiuser.util.MyConstants;

public class HomeNewTaskAdapter extends ArrayAdapter<NewTaskData> {
	private LayoutInflater mLif;

	public HomeNewTaskAdapter(Context _context) {
		// Resource id 0 is passed because getView inflates the row layout itself.
		super(_context, 0);
		mLif = LayoutInflater.from(_context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLif.inflate(R.layout.home_newtask_listitem, null);
			vh.iconIv = (ImageView) convertView.findViewById(R.id.home_newtask_listitem_iv);
			vh.bigTv = (TextView) convertView.findViewById(R.id.home_newtask_listitem_tv1);
			vh.smallTv = (TextView) convertView.findViewById(R.id.home_newtask_listitem_tv2);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		NewTaskData ntd = getItem(position);
		vh.iconIv.setImageResource(ntd.getIcon());
		vh.bigTv.setText(ntd.getName());
		// The subtitle follows the item's position, not its data; with three items, position 2
		// reads NEW_TASK_TITLE_1[2] or NEW_TASK_TITLE_2[2]. Showing more items than an array holds
		// throws ArrayIndexOutOfBoundsException.
		if (!ntd.isComp()) {
			vh.smallTv.setText(MyConstants.NEW_TASK_TITLE_1[position]);
		} else {
			vh.smallTv.setText(MyConstants.NEW_TASK_TITLE_2[position]);
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView iconIv;
		private TextView bigTv;
		private TextView smallTv;
	}
}
