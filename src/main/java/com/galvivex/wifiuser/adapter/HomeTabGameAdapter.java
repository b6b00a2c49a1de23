/*
 * Feeds a GridView of ApkInfo app entries. Each entry is drawn by a reusable GameItemLayout row
 * that shows the name, a reward line, a cached or lazily loaded logo and an action button. The
 * adapter's scroll listener keeps isBusy true while the grid is touched or flung. Rows bound
 * during that time show a placeholder and start no logo load; on return to idle,
 * notifyDataSetChanged rebinds the visible rows so their loads begin. Loaded logos come back
 * through onImageLoaded and are matched to rows by the ImageView's URL tag. The button reflects
 * any running DownloadManager task for the package; otherwise it shows the item's state string
 * with a matching click action.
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

public class HomeTabGameAdapter extends ArrayAdapter<ApkInfo> {

	private Context mContext;
	/**
	 * Written by the scroll listener and read by every row's setView, which reaches it through the
	 * row's outer-instance reference.
	 */
	private boolean isBusy = false;
	/**
	 * Kept so that onImageLoaded can search this grid's child views by tag.
	 */
	private GridView lv;

	public HomeTabGameAdapter(Context _context, GridView lv) {
		// Resource id 0 is passed because getView builds each row itself and never uses a layout
		// inflated by ArrayAdapter.
		super(_context, 0);
		this.mContext = _context;
		this.lv = lv;
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isBusy = false;
					// This rebind is what starts the logo loads that were skipped while scrolling.
					notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isBusy = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isBusy = true;
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are constructed here; a recycled convertView is cast to GameItemLayout
			// and rebound in place.
			convertView = new GameItemLayout(mContext);
		}
		ApkInfo item = this.getItem(position);
		((GameItemLayout) convertView).setView(item, position);
		return convertView;
	}

	/**
	 * Grid row that binds one ApkInfo and serves as the callback for its own logo requests. item
	 * and position are overwritten on every rebind, so click listeners and downHandler read
	 * whichever item the row shows when they run.
	 */
	public class GameItemLayout extends RelativeLayout implements ImageDownloaderCallback {

		private ImageView iconIv;
		private TextView bigTv;
		private TextView smallTv;
		private Button btn;
		private ApkInfo item;
		private int position;
		private View divider;
		private static final int DOWN_START = 0;
		private static final int DOWN_END = 1;

		public GameItemLayout(Context context) {
			super(context);
			View.inflate(context, R.layout.home_tab_appgame_listitem, this);
			iconIv = (ImageView) findViewById(R.id.home_tab_appgame_listitem_iv);
			bigTv = (TextView) findViewById(R.id.home_tab_appgame_listitem_tv1);
			smallTv = (TextView) findViewById(R.id.home_tab_appgame_listitem_tv2);
			btn = (Button) findViewById(R.id.home_tab_appgame_listitem_btn);
			divider = findViewById(R.id.v1);

		}

		/**
		 * Refreshes only the button, for example after download progress for this row's package
		 * changes; text, icon and divider stay as bound.
		 */
		public void updateView() {
			setBtn();
		}

		private void setView(ApkInfo _item, int _position) {
			// The row itself is tagged with the package name, separately from the icon's URL tag.
			setTag(_item.getPkg());
			this.item = _item;
			this.position = _position;
			// The full logo URL serves both as the image-cache key and as the icon tag.
			String logoUrl = MyConstants.DOMAIN_NAME + item.getLogo();
			int condition = item.getCondition();

			bigTv.setText(item.getName());

			// 显示分割线
			if (position % 2 != 0) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}

			// 显示积分数
			String actionText;
			// Condition 1 picks the first label and any other value picks the second; the figure
			// from getHomeListReward is appended, then the points suffix.
			if (condition == 1) {
				actionText = "安装体验";
			} else {
				actionText = "安装注册";
			}
			smallTv.setText(actionText
					+ MyUtils.getHomeListReward(item.getExpri_rewd(),
							item.getSign_rewd(), item.getSign_times()) + "积分");

			Bitmap bitmap = TheApp.getInstance().getImageManager()
					.getBitmap(logoUrl);

			if (bitmap == null) {
				iconIv.setImageResource(R.drawable.thumb_small_loading);
				// The URL tag is what onImageLoaded later matches against, so it must be set
				// before the load starts, and while scrolling too, so that a late load for an
				// earlier item cannot match this row.
				iconIv.setTag(logoUrl);
				if (!isBusy) {
					TheApp.getInstance().getImageManager()
							.loadImage(logoUrl, position, this);
				}
			} else {
				// A cache hit clears the tag so that no pending load for an older URL can find
				// this view.
				iconIv.setTag(null);
				iconIv.setImageBitmap(bitmap);
			}

			setBtn();

		}

		/**
		 * 设置按钮显示的文字等属性
		 */
		private void setBtn() {
			// The task is looked up by package name, and an active task takes priority over the
			// item's stored state.
			DownloadManager.DownloadTask task = DownloadManager.getInstanse(
					mContext.getApplicationContext())
					.getDownloadTask(item.getPkg());
			if (task != null) {
				// The rate is shown as a percentage, so a rate of 37 becomes "37%".
				btn.setText(task.rate + "%");
				// A recycled row may hold another state's action.
				btn.setOnClickListener(null);
			} else {
				String state = item.getCur_state();
				btn.setText(state + "  " + item.getSize_str());
				// For each recognised state, the listener reads the item fields when the click
				// happens, not when it is bound.
				if (state.equals("下载")) {
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							downLoad(item.getId(), item.getName(),
									item.getPkg(), item.getDn_url(),
									item.getExpri_time(), item.getExpri_rewd(),
									item.getCondition(), item.getExpri_exp());
						}
					});
				} else if (state.equals("安装赚积分")) {
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyUtils.installApk(
									mContext,
									MyUtils.getExpAppData(0, item.getId(),
											item.getName(), item.getPkg(),
											item.getExpri_time(),
											item.getExpri_rewd(),
											item.getCondition(),
											item.getExpri_exp()));
						}
					});
				} else if (state.equals("体验赚积分")) {
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyUtils.openApp(
									mContext,
									MyUtils.getExpAppData(0, item.getId(),
											item.getName(), item.getPkg(),
											item.getExpri_time(),
											item.getExpri_rewd(),
											item.getCondition(),
											item.getExpri_exp()));
						}
					});
				}
			}
		}

		@Override
		public void onImageLoaded(Bitmap bitmap, String imageUrl, int _position) {
			if (bitmap == null)
				return;
			// getCount resolves to the enclosing adapter, because RelativeLayout has no such
			// method. A position past the end means the list shrank after the request, so the
			// result is dropped.
			if (_position >= getCount())
				return;
			// The view is found by the loaded URL's tag rather than by position, so the bitmap
			// reaches a recycled row only if that row still shows this logo.
			ImageView iv = (ImageView) lv.findViewWithTag(imageUrl);
			if (iv != null)
				iv.setImageBitmap(bitmap);
		}

		/**
		 * Builds the download URL and parameters, then starts the download; its start and
		 * completion callbacks are routed through downHandler.
		 */
		private void downLoad(int id, String name, String pkgName, String url, long _expTime, int _expReward, int _condition, String _toastMsg) {
			String apkUrl = MyConstants.DOMAIN_NAME + url;
			// Fills the URL template's placeholders one by one. For example,
			// "x?app_id={}&version={}" with id 42 becomes DOMAIN_NAME + "x?app_id=42&version=". A
			// placeholder that is missing from the template leaves the URL unchanged at that step.
			apkUrl = apkUrl.replace("app_id={}", "app_id=" + id);
			apkUrl = apkUrl.replace("imei={}", "imei=" + MyUtils.getIMEI(mContext));
			apkUrl = apkUrl.replace("newId={}", "newId=" + MyUtils.getUUID(mContext));
			apkUrl = apkUrl.replace("version={}", "version=");
			// The APK goes under the root path plus APK_PATH; the remaining zero and null
			// arguments are passed as given.
			DownloadParams params = new DownloadParams(id, DownloadType.Normal,
					0, apkUrl, name, pkgName,
					new File(MyUtils.getRootPath() + MyConstants.APK_PATH), 0,
					null, null, 0, _expTime, _expReward, _condition, _toastMsg,
					0);
			DownloadManager.getInstanse(mContext).download(mContext, params,
					new DownloadManager.IDownloadLinstener() {

						@Override
						public void onStartDownload(String targetUrl) {
							downHandler.sendEmptyMessage(DOWN_START);
						}
						@Override
						public void onDownloadCompleted(String targetUrl,
								File targetfile) {
							downHandler.sendEmptyMessage(DOWN_END);
						}
					});
		}

		/**
		 * Created without a Looper argument, the handler is bound to the thread that constructs
		 * the row, the one running getView. Button updates therefore run there, whatever thread
		 * the download callbacks use.
		 */
		Handler downHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_START:
					btn.setText("0%");
					break;
				case DOWN_END:
					// setBtn queries the task again: if the manager no longer holds one for the
					// package, the button falls back to the state label; otherwise it shows the
					// task's rate.
					setBtn();
					break;
				}
			}

		};

	}
}
