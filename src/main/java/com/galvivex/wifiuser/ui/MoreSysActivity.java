/*
 * Loads the system notice list through AsyncLoadUrl with request code 164 and shows it in a
 * ListView. The list's empty view is a LoadingView that shows loading, empty and error states.
 * loadData is the single entry for the first load, the top-bar right button and the LoadingView
 * retry. onLoadCompleted parses the JSON reply, fills the adapter and clears isLoadingData.
 * Tapping a notice opens MoreSysConActivity with the NoticeListInfo passed as a Serializable
 * extra.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.MoreSysAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.NoticeListInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统公告
 * 
 */
public class MoreSysActivity extends Activity implements
		AsyncUrlCompleteListener {
	private TextView topTitleTv;
	private Button topLBtn;
	private Button topRBtn;
	private ListView listView;
	private MoreSysAdapter adapter;

	private AsyncLoadUrl asyncLoad;
	private LoadingView loadingView;
	/**
	 * True from the start of a request until onLoadCompleted runs. While it is set, loadData does
	 * nothing, so repeated refresh taps start no extra requests.
	 */
	private boolean isLoadingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_sys);
		initTopViews();
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		finish();

	}

	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setText("系统公告");
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topRBtn = (Button) findViewById(R.id.top_bar_right_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topRBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topRBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.layout_listview);
		loadingView = new LoadingView(this, findViewById(R.id.layout_loading)) {
			@Override
			public void onRefresh() {
				loadData();
			}
		};
		// While the adapter is empty, the ListView shows this view instead. Clearing the adapter
		// in loadData therefore brings the loading state back into view.
		listView.setEmptyView(loadingView.getBaseView());
		listView.setDivider(getResources().getDrawable(
				R.drawable.dialog_line1));
		listView.setDividerHeight(3);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MoreSysActivity.this,
						MoreSysConActivity.class);
				NoticeListInfo data = (NoticeListInfo) parent
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				// Passes the whole notice object, which putSerializable requires to be
				// Serializable.
				bundle.putSerializable("more_sys_con", data);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		adapter = new MoreSysAdapter(this);
		listView.setAdapter(adapter);
	}

	private void loadData() {
		if (isLoadingData == false) {
			isLoadingData = true;

			// Old rows are removed first, so the empty view with its loading state is what shows
			// while the request runs.
			if (adapter != null && adapter.getCount() > 0) {
				adapter.clear();
			}
			loadingView.showLoading();
			asyncLoad = new AsyncLoadUrl(MoreSysActivity.this,
					164, 0, 0, -1, this);
			asyncLoad.execute();
		}
	}

	// 加载完成
	@Override
	public void onLoadCompleted(Object data, int connectionCode, int type) {
		// A null result shows the error view and clears the flag so a retry can run.
		if (data == null) {
			loadingView.showLoadError();
			isLoadingData = false;
			return;
		}

		// Only code 100 is parsed; any other code shows the error view.
		if (connectionCode == 100) {
			List<NoticeListInfo> list = new ArrayList<NoticeListInfo>();
			try {
				String contentString = (String) data;
				if (!TextUtils.isEmpty(contentString)) {
					// Expects an object whose "ejs" array holds entries with id, name, date and
					// show_as_noti. A missing key throws JSONException and drops the whole list.
					// Example: {"ejs":[]} yields an empty list and the empty-state view.
					JSONObject jo = new JSONObject(contentString);
					JSONArray ja = jo.getJSONArray("ejs");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jObject = ja.getJSONObject(i);

						NoticeListInfo nInfo = new NoticeListInfo();
						nInfo.setId(jObject.getInt("id"));
						nInfo.setName(jObject.getString("name"));
						nInfo.setDate(jObject.getString("date"));
						nInfo.setShow_as_noti(jObject.getInt("show_as_noti"));
						list.add(nInfo);
					}
					if (list == null || list.size() <= 0) {
						loadingView.showLoadNull();
					} else {
						// Rows are added one at a time and the list is redrawn once at the end.
						for (NoticeListInfo info : list) {
							adapter.add(info);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					loadingView.showLoadNull();
				}
			} catch (JSONException e) {
				// On a parse error the error view offers a retry, and the flag below is cleared so
				// the next load can run.
				e.printStackTrace();
				loadingView.showLoadError();
			}
			isLoadingData = false;
		} else {
			loadingView.showLoadError();
			isLoadingData = false;
		}
	}
}
