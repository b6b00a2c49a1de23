/*
 * Backs a GridView of downloadable apps, where each cell is an AppItemLayout showing the name, a
 * reward line, a logo and an action button. The adapter installs a scroll listener that sets
 * isBusy while the grid moves. While busy, cells bind with a placeholder and start no image loads;
 * once scrolling stops, notifyDataSetChanged rebinds the cells so the loads begin. The button
 * reflects an active DownloadManager task's progress, or else the item's cur_state, which selects
 * download, install or open. Download callbacks reach the cell through a Handler that calls setBtn
 * again once the download finishes.
 */
package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.ImageDownloaderCallback;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.DownloadType;
import com.galvivex.wifiuser.entity.ApkInfo;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

public class HomeTabAppAdapter extends ArrayAdapter<ApkInfo> {

	private Context mContext;
	/**
	 * Read by every AppItemLayout when it binds, and written only by the scroll listener.
	 */
	private boolean isBusy = false;
	private GridView lv;
	public HomeTabAppAdapter(Context _context, GridView lv) {
		super(_context, 0);
		mContext = _context;
		this.lv = lv;
		//防止ListView和GridView滚动时因为刷新造成的卡顿
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 空闲状态
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isBusy = false;
					// Rebinding after scrolling stops calls setView again for the visible cells,
					// which starts the loads skipped while busy.
					HomeTabAppAdapter.this.notifyDataSetChanged();
					break;
					
					// 滚动状态
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isBusy = true;
					break;

					// 慣性状态
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isBusy = true;
					break;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are reused only as AppItemLayout, so the cast below relies on this adapter
		// creating every convertView.
		if (convertView == null) {
			convertView = new AppItemLayout(mContext);
		}

		ApkInfo item = this.getItem(position);
		((AppItemLayout) convertView).setView(item, position);

		return convertView;
	}

	/**
	 * Each cell holds its item and position so the button listeners, setBtn and the download
	 * Handler act on the item most recently bound to it.
	 */
	public class AppItemLayout extends RelativeLayout implements ImageDownloaderCallback{
		private ApkInfo item;
		private int position;
		
		private ImageView iconIv;
		private TextView bigTv;
		private TextView smallTv;
		private Button btn;
		private View divider;

		public AppItemLayout(Context context) {
			super(context);
			View.inflate(context, R.layout.home_tab_appgame_listitem, this);
			iconIv = (ImageView) findViewById(R.id.home_tab_appgame_listitem_iv);
			bigTv = (TextView) findViewById(R.id.home_tab_appgame_listitem_tv1);
			smallTv = (TextView) findViewById(R.id.home_tab_appgame_listitem_tv2);
			btn = (Button) findViewById(R.id.home_tab_appgame_listitem_btn);
			divider = findViewById(R.id.v1);
		}

		/**
		 * Redraws only the button from the current download task or state, leaving the text and
		 * icon as they are.
		 */
		public void updateView(){
			setBtn();
		}
		
		public void setView(ApkInfo _item, int _position) {
			// The whole cell is tagged with the package name, while the icon alone carries the
			// logo URL as its tag.
			setTag(_item.getPkg());
			item = _item;
			position = _position;
			String logoUrl = MyConstants.DOMAIN_NAME + item.getLogo();
			int condition = item.getCondition();


			bigTv.setText(item.getName());

			// Odd positions hide the divider and even ones show it; for example position 3 hides
			// it and position 4 shows it.
			if (position % 2 != 0) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}

			String statusText ;
			// Condition 1 labels the reward as an install-and-try reward, and any other value as
			// install-and-register; MyUtils computes the point total from the try reward, the
			// sign-in reward and the sign-in count.
			if (condition == 1) {
				statusText = "安装体验";
			} else {
				statusText = "安装注册";
			}
			smallTv.setText(statusText+MyUtils.getHomeListReward(item.getExpri_rewd(), item.getSign_rewd(), item.getSign_times())+ "积分");

			//防止ListView和GridView滚动时因为刷新造成的卡顿
				Bitmap bitmap = TheApp.getInstance().getImageManager().getBitmap(logoUrl);
				if (null == bitmap) {
					iconIv.setImageResource(R.drawable.thumb_small_loading);
					// While busy, the placeholder is shown with this item's tag, so a late load for
					// an earlier item cannot match it, and no load starts; the idle refresh retries.
					iconIv.setTag(logoUrl);
					if (!isBusy) {
						TheApp.getInstance().getImageManager().loadImage(logoUrl, position, this);
					}
				} else {
					iconIv.setTag(null);
					iconIv.setImageBitmap(bitmap);
				}

			setBtn();
		}
		
		private void setBtn(){
			// The task is looked up by package name through the application context, so a download
			// started from any cell shows here as a percentage.
			DownloadManager.DownloadTask downloadTask = DownloadManager.getInstanse(mContext.getApplicationContext()).getDownloadTask(item.getPkg());
			if(downloadTask != null){
				btn.setText(downloadTask.rate + "%");
				// A recycled cell may hold another state's action.
				btn.setOnClickListener(null);
			}else{
				
				String curState = item.getCur_state();
				btn.setText(curState + "  " + item.getSize_str());

				// A null cur_state throws here; a state matching none of the three strings sets no
				// listener, leaving the button with whatever listener it held before.
				if (curState.equals("下载")) {

					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							downLoad(item.getId(), item.getName(), item.getPkg(), item.getDn_url(), item.getExpri_time(),
									item.getExpri_rewd(), item.getCondition(), item.getExpri_exp());
						}
					});

				} else if (curState.equals("安装赚积分")) {

					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyUtils.installApk(mContext, MyUtils.getExpAppData(0, item.getId(), item.getName(), item.getPkg(), item
									.getExpri_time(), item.getExpri_rewd(), item.getCondition(), item.getExpri_exp()));

						}
					});

				} else if (curState.equals("体验赚积分")) {

					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyUtils.openApp(mContext, MyUtils.getExpAppData(0, item.getId(), item.getName(), item.getPkg(), item
									.getExpri_time(), item.getExpri_rewd(), item.getCondition(), item.getExpri_exp()));
						}
					});

				}
			
			}
		}

		
		/**
		 * Message codes sent by the download listener to move the button from the start state to
		 * the final state.
		 */
		private static final int DOWN_START = 0;
		private static final int DOWN_END = 1;
		/**
		 * The no-argument Handler binds to the looper of the thread that builds the cell, which is
		 * the thread running getView, so the listener's callbacks update the button there.
		 */
		Handler downHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_START:
					btn.setText("0%");
					break;
				case DOWN_END:
					// Rerunning setBtn reads the task and cur_state again, so the button shows
					// whatever state follows the finished download.
					setBtn();
					break;
					
				default:
					break;
				}
			}
		};
		
		
		
		@Override
		public void onImageLoaded(Bitmap bitmap, String imageUrl, int levelId) {
			// levelId is the position passed to loadImage; the bound check skips results for rows
			// the adapter no longer has.
			if (bitmap != null && levelId < getCount()) {
				
				// The loaded URL, not the item now at levelId, names the row.
				ImageView cacheView = (ImageView) lv.findViewWithTag(imageUrl);
				if (cacheView != null) {
					cacheView.setImageBitmap(bitmap);
				}
			}
		}
		

		private void downLoad(int appId, String apkName, String pkgName, String dnUrl, long expTime,
				int expReward, int condition, String toastMsg) {

				// Placeholders in the server path are filled in; for example "…?app_id={}" with
				// appId 12 becomes "…?app_id=12". The version slot is set to an empty value.
				String apkUrl = MyConstants.DOMAIN_NAME + dnUrl;

				apkUrl = apkUrl.replace("app_id={}", "app_id=" + appId);
				apkUrl = apkUrl.replace("imei={}", "imei=" + MyUtils.getIMEI(mContext));
				apkUrl = apkUrl.replace("newId={}", "newId=" + MyUtils.getUUID(mContext));
				apkUrl = apkUrl.replace("version={}", "version=" + "");

				// 构造下载请求实体类
				DownloadParams downloadParams = new DownloadParams(appId, DownloadType.Normal, 0, apkUrl,
						apkName, pkgName, new File(MyUtils.getRootPath() + MyConstants.APK_PATH), 0, null, null, 0, expTime,
						expReward, condition, toastMsg, 0);

				// 调用开始下载
				DownloadManager.getInstanse(mContext).download(mContext, downloadParams, new DownloadManager.IDownloadLinstener() {

					
					@Override
					public void onStartDownload(String downloadUrl) {
						// Callbacks go through downHandler rather than touching btn directly, so
						// the view changes run on the Handler's thread.
						downHandler.sendEmptyMessage(DOWN_START);
					}
					
					@Override
					public void onDownloadCompleted(String downloadUrl, File apkfile) {
						downHandler.sendEmptyMessage(DOWN_END);
					}
				});
			
		}

	}

}
