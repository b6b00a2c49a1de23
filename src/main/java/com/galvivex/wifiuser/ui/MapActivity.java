package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.baidu.mapapi.map.MapView;
import com.elvozo.wifi.R;

/**
 * 在地图上显示热点的位置
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		MapView mapView = (MapView) findViewById(R.id.bmapView);
		// Missing extras default to 0, 0. Latitude goes first.
		mapView.setCenter(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
		mapView.setMarkerTitle(getIntent().getStringExtra("address"));
	}
}
