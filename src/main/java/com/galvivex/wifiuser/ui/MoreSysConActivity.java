/*
 * Shows the body of one notice chosen on an earlier screen. The NoticeListInfo passed under
 * INTENT_DATA_KEY supplies the id for an asynchronous request, and onLoadCompleted turns the
 * returned JSON array into NoticeConInfo blocks. The title bar and body are built only once that
 * list is non-empty, so no views are touched before the data arrives. Text blocks become
 * TextViews; image blocks become ImageViews tagged with their image URL, which loadImage and
 * onImageLoaded use to match downloaded bitmaps to views. An empty, failed or unparsable response
 * shows a toast and closes the screen.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.async.loadimage.ImageDownloaderCallback;
import com.galvivex.wifiuser.entity.NoticeConInfo;
import com.galvivex.wifiuser.entity.NoticeListInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreSysConActivity extends Activity implements
		ImageDownloaderCallback, AsyncUrlCompleteListener {
	public static final String INTENT_DATA_KEY = "more_sys_con";

	private Button topLBtn;
	private TextView topTitleTv;

	private LinearLayout conView;
	/**
	 * Filled by onLoadCompleted in JSON order, and initViews lays out views in that same order.
	 */
	private List<NoticeConInfo> list = new ArrayList<NoticeConInfo>();

	private NoticeListInfo data;
	/**
	 * Placeholder shown in each image slot until its real bitmap is available.
	 */
	private Bitmap showLoadBmp;
	// 每张图片各自的ImageView
	private List<ImageView> showIvs = new ArrayList<ImageView>();

	private AsyncLoadUrl asyncLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_syscon);
		// The extra must be present, because data.getId() below and the title set later both read
		// from it.
		data = (NoticeListInfo) getIntent().getSerializableExtra(INTENT_DATA_KEY);
		// 165: notice content request type
		asyncLoad = new AsyncLoadUrl(this, 165, 0,
				0, data.getId(), this);
		// Results are delivered to onLoadCompleted, since this activity is passed as the listener.
		asyncLoad.execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void initTopViews() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		topTitleTv.setTextSize(15f);
		topTitleTv.setText(String.valueOf(data.getName()));
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		conView = (LinearLayout) findViewById(R.id.more_syscon_layout);
		showLoadBmp = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.thumb_big_loading)).getBitmap();
		for (int i = 0; i < list.size(); i++) {
			// This local data shadows the field of the same name, so inside the loop it is the
			// content block, not the notice.
			NoticeConInfo data = list.get(i);
			String con = data.getContent();
			// Blocks with a type other than 0 or 1 are skipped and add no view.
			if (data.getType() == 0) {
				TextView tv = new TextView(this);
				tv.setPadding(0, 10, 0, 0);
				tv.setText(con);
				tv.setTextColor(getResources().getColor(R.color.mm_black));
				tv.setTextSize(13f);
				conView.addView(tv);
			} else if (data.getType() == 1) {
				ImageView showIv = new ImageView(this);
				showIv.setPadding(0, 10, 0, 0);
				conView.addView(showIv);
				showIvs.add(showIv);
				// showIvs.size() - 1 is the index of the view just appended, so the position
				// matches its slot in showIvs; the third image block, for example, gets position
				// 2.
				loadImage(MyConstants.DOMAIN_NAME + con, showIvs.size() - 1);
			}
		}
	}

	private void loadImage(String url, int position) {
		ImageView showIv = showIvs.get(position);
		// The tag is set before any load starts so that onImageLoaded can find this view by URL.
		showIv.setTag(url);
		Bitmap bmp = TheApp.getInstance().getImageManager().getBitmap(url);
		if (bmp == null) {
			showIv.setImageBitmap(showLoadBmp);
			// On a cache miss the placeholder stays until onImageLoaded receives the bitmap for
			// this URL.
			TheApp.getInstance().getImageManager().loadImage(url, position, this);
		} else {
			showIv.setImageBitmap(bmp);
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url, int position) {
		if (bitmap != null) {
			// 同一地址只下载一次，显示在该地址的每个ImageView上
			for (ImageView showIv : showIvs) {
				// Matching by tag rather than by position updates every slot that shows the same
				// URL.
				if (url.equals(showIv.getTag())) {
					showIv.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void onLoadCompleted(Object object, int code, int type) {
		// For the notice request, a null result or any code other than 100 ends the screen before
		// parsing.
		if ((object == null || code != 100)
				&& type == 165) {
			MyUtils.showMsg(this, "抱歉，数据为空！");
			finish();
			return;
		}
		switch (type) {
		case 165:
			String json = (String) object;
			try {
				if (!TextUtils.isEmpty(json)) {
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						list.add(NoticeConInfo.create(MoreSysConActivity.this,
								jObject));
					}
					// A valid but empty array, "[]", counts as no data and closes the screen.
					if (list.size() > 0) {
						initTopViews();
						initViews();
					} else {
						MyUtils.showMsg(this, "抱歉，数据为空！");
						finish();
					}
				} else {
					MyUtils.showMsg(this, "抱歉，数据为空！");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyUtils.showMsg(this, "抱歉，数据为空！");
				finish();
			}
			break;
		}
	}
}
