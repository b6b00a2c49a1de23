/*
 * Displays a list of exchange categories fetched by one asynchronous request, and lets the user
 * open one of them. onCreate sets up the top bar, which shows the user's balance, and then the
 * list. loadData starts an AsyncLoadUrl whose result comes back through onLoadCompleted, which
 * parses a JSON array into the static cateInfos list the adapter was built with and then notifies
 * the adapter. The LoadingView's retry calls loadData again. Tapping a row opens ExchangeActivity
 * with that row's item only when the user's profile flag is 1; otherwise it opens
 * MoreUserActivity.
 */
package com.galvivex.wifiuser.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.ExchangeOtherAdapter;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.OtherConvertCateInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;
import com.galvivex.wifiuser.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeOtherAcitivity extends BaseActivity implements AsyncUrlCompleteListener{
	/**
	 * Static, so every instance of this screen shares the same list and its entries outlive the
	 * screen; it is cleared and refilled in place, so the list object handed to the adapter never
	 * changes.
	 */
	public static List<OtherConvertCateInfo> cateInfos = new ArrayList<OtherConvertCateInfo>();
	private Context context;
	private TextView score;
	private ListView listView;
	private ExchangeOtherAdapter adapter;
	private AsyncLoadUrl asyncLoadActive;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_other);
		context = this;
		initTop();
		initHome();
	}
	
	private void initTop(){
		findViewById(R.id.top_bar_left_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		score = (TextView)findViewById(R.id.top_bar_title);
		// The balance is read once, when the screen is created; nothing here updates the title
		// afterwards.
		score.setText("积分："+theApp.getBalance());
	}
	
	private void initHome(){
		listView = (ListView)findViewById(R.id.list);
		adapter = new ExchangeOtherAdapter(context,cateInfos,listView);
		listView.setAdapter(adapter);
		loadingView = new LoadingView(this,findViewById(R.id.layout_loading)) {	
			@Override
			public void onRefresh() {
				loadData();
			}
		};
		loadData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OtherConvertCateInfo data = (OtherConvertCateInfo) adapter.getItem(position);
				// Only the value 1 lets the user through; any other value shows a prompt and opens
				// the profile screen instead.
				if(theApp.getUserInfo().getU_is_per_info() == 1){
					Intent i = new Intent(ExchangeOtherAcitivity.this, ExchangeActivity.class);
					Bundle bundle = new Bundle();
					// The tapped item travels as a Serializable extra under the key
					// exchange_item_data.
					bundle.putSerializable("exchange_item_data", data);
					i.putExtras(bundle);
					startActivity(i);
				}else{
					MyUtils.showMsg(ExchangeOtherAcitivity.this, "请先完善您的资料");
					startActivity(new Intent(ExchangeOtherAcitivity.this, MoreUserActivity.class));
				}
			}
		});
	}
	private void loadData(){
		// The loading state is shown before every request, including retries from the LoadingView.
		loadingView.showLoading();
		asyncLoadActive = new AsyncLoadUrl(this,185,0,0,-1,this);
		asyncLoadActive.execute();
	}
	@Override
	public void onLoadCompleted(Object object, int code, int type) {
		// A state code of 100 marks a successful response; anything else, or a null body, shows the
		// error state.
		if(object!=null && code == 100){
			String contentString = (String) object;
			try {
				// An empty body shows the null state.
				if(!TextUtils.isEmpty(contentString)){
					JSONArray jsonArray = new JSONArray(contentString);
					// Clearing happens only after the body has parsed as an array, so a body that
					// is not an array keeps the previous entries. A body of "[]" clears the list
					// and ends in the null state.
					cateInfos.clear();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jObject = jsonArray.getJSONObject(i);
						cateInfos.add(OtherConvertCateInfo.create(this, jObject));
					}
					if(cateInfos != null && cateInfos.size() > 0 ){
						loadingView.hideLoading();
						adapter.notifyDataSetChanged();
					}else{
						loadingView.showLoadNull();
						adapter.notifyDataSetChanged();
					}
				}else{
					loadingView.showLoadNull();
				}
			}catch (JSONException e){
				// A parse failure mid-array leaves the list partly filled: the adapter is told of
				// it and the error state is shown.
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				loadingView.showLoadError();
			}
		}else{
			loadingView.showLoadError();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
