/*
 * Lists nearby hotspots of one carrier and opens a map for the one tapped. onCreate picks the
 * carrier from the "type" extra, attaches the adapter, then hands type and handler to
 * BDLocationUtils, which reports back through the handler. Message 0 copies the results from
 * BDLocationUtils.list into poisList; message 1 replaces the spinner with the empty view.
 * onDestroy unregisters the shared location listener.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.NearPoisAdapter;
import com.galvivex.wifiuser.entity.Pois;
import com.galvivex.wifiuser.util.BDLocationUtils;

import java.util.ArrayList;
import java.util.List;

public class NearActivity extends Activity {
	private Button topLBtn;
	private TextView topTitleTv;

	View loading_null;
	View loading_progress;

	private ListView near_list;

	private List<Pois> poisList = new ArrayList<Pois>();
	/**
	 * 0 for CMCC and 1 for ChinaNet; an extra matching neither keeps 0 and leaves the title unset.
	 */
	int type = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Appends to whatever poisList already holds.
				poisList.addAll(BDLocationUtils.list);
				adapter.notifyDataSetChanged();
				loading_progress.setVisibility(View.GONE);
				return;
			}
			if (1 == msg.what) {
				loading_progress.setVisibility(View.GONE);
				loading_null.setVisibility(View.VISIBLE);
				return;
			}
		}

	};
	NearPoisAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_near);
		initTopViews();
		initView();
		// The extra must be present; both checks are substring matches, and CMCC is tested first.
		String poiStyle = getIntent().getStringExtra("type");
		if (poiStyle.contains("CMCC")) {
			type = 0;
			topTitleTv.setText("附近CMCC热点");
		} else if (poiStyle.contains("ChinaNet")) {
			type = 1;
			topTitleTv.setText("附近CHINANET热点");
		}

		// The adapter is set before the location lookup starts because message 0 calls
		// adapter.notifyDataSetChanged.
		adapter = new NearPoisAdapter(NearActivity.this, poisList);
		near_list.setAdapter(adapter);

		new BDLocationUtils(this, type, handler, 1);
	}

	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		loading_null = findViewById(R.id.loading_null);
		loading_progress = findViewById(R.id.loading_progress);

		near_list = (ListView) findViewById(R.id.near_list);

		near_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NearActivity.this, MapActivity.class);
				// position indexes poisList directly, the list the adapter was built from.
				intent.putExtra("lon", poisList.get(position).getLongitude());
				intent.putExtra("lat", poisList.get(position).getLatitude());
				intent.putExtra("address", poisList.get(position).getAddress());
				startActivity(intent);
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener and client are static members of BDLocationUtils, so they are reached
		// through the class, not an instance.
		if (BDLocationUtils.bdLocationListenerImpl != null)
			BDLocationUtils.mLocClient
					.unRegisterLocationListener(BDLocationUtils.bdLocationListenerImpl);
	}

}
