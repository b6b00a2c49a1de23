/*
 * Feeds a GridView of recommended entries, each an ApkInfo drawn by a reusable RecItemLayout with
 * name, reward line, icon and action button. Entries of type 500 are fixed tasks. Their icon,
 * label and button come from the item and the signed-in user's info, and their button passes the
 * fixed name to MainHomeTabActivity. Entries of type 501 are apps: the logo comes from the image
 * cache or from a load deferred while the grid scrolls, and the button tracks a DownloadManager
 * task or the item's state. The scroll listener toggles isBusy and rebinds on idle; loaded logos
 * return through onImageLoaded and are matched by URL tag.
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
import com.galvivex.wifiuser.ui.MainHomeTabActivity;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

public class HomeTabRecoAdapter extends ArrayAdapter<ApkInfo> {

	private Context mContext;
	/**
	 * Set by the scroll listener and read by each row's setView through its outer-instance
	 * reference, so one flag governs all rows.
	 */
	private boolean isBusy = false;
	/**
	 * Kept so that onImageLoaded can find the icon that carries a loaded URL as its tag.
	 */
	private GridView gv;
	/**
	 * Holds the item most recently handed to a row by getView; nothing else in this class reads
	 * it.
	 */
	private ApkInfo apkInfo;

	public HomeTabRecoAdapter(Context _context, GridView gv) {
		// Resource id 0 is passed because getView creates RecItemLayout rows directly and never
		// uses a layout inflated by ArrayAdapter.
		super(_context, 0);
		this.mContext = _context;
		this.gv = gv;
		gv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isBusy = false;
					// Rebinding the visible rows here starts the logo loads that setView skipped
					// during the scroll.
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
			// Only missing rows are created; a recycled convertView is cast to RecItemLayout and
			// rebound.
			convertView = new RecItemLayout(mContext);
		}
		apkInfo = getItem(position);
		((RecItemLayout) convertView).setView(apkInfo, position);
		return convertView;
	}

	/**
	 * Grid row for one entry that is also the callback for its own logo loads. item and position
	 * are replaced on each bind, so listeners and downHandler act on whatever item the row holds
	 * when they fire.
	 */
	public class RecItemLayout extends RelativeLayout implements ImageDownloaderCallback {

		private ImageView iconIv;
		private TextView bigTv;
		private TextView threeTv;
		private View divider;
		private Button btn;
		private ApkInfo item;
		private int position;
		private static final int DOWN_START = 0;
		private static final int DOWN_END = 1;

		public RecItemLayout(Context context) {
			super(context);
			View.inflate(context, R.layout.recomm_gridview_item, this);
			iconIv = (ImageView) findViewById(R.id.home_tab_reco_listitem_iv);
			bigTv = (TextView) findViewById(R.id.home_tab_reco_listitem_tv1);
			threeTv = (TextView) findViewById(R.id.home_tab_reco_listitem_tv3);
			divider = findViewById(R.id.v1);
			btn =  (Button) findViewById(R.id.home_tab_reco_listitem_btn);
		}

		public void setView(ApkInfo _item, int _position) {
			// The row is tagged with its package name, separately from the icon's URL tag.
			setTag(_item.getPkg());
			this.item = _item;
			this.position = _position;

			bigTv.setText(item.getName());

			// The type selects the branch below. Any type other than 500 or 501 gets only the name
			// and divider, and the icon, reward line and button keep what the recycled row last
			// showed.
			int type = item.getType();

			// 显示分割线
			if (position % 2 != 0) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}

			// 显示积分数
			if (type == 500) {
				btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转页面
						MainHomeTabActivity.setFixedListener(item.getFixed_name());
					}
				});

				// The tag is cleared so a late icon load for an app this row showed before cannot
				// replace the fixed icon.
				iconIv.setTag(null);
				// The fixed icon is a drawable resource id stored on the item, and the fixed name
				// replaces the name set above.
				iconIv.setImageResource(item.getFixed_icon());
				bigTv.setText(item.getFixed_name());
				// The button's label and background are chosen by fixed name. A fixed name other
				// than the two checked leaves threeTv and the button as the recycled row had them.
				if (item.getFixed_name().equals("完善资料")) {
					threeTv.setText("完成+1000积分");
					btn.setText("填写资料");
					btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.but_bg_sele));
				} else if (item.getFixed_name().equals("每日签到")) {

					if (TheApp.getInstance().getUserInfo().getU_firstSign() == 1) {
						threeTv.setText("签到即送积分");
					} else {
						threeTv.setText("签到即送积分");
					}

					// A value of 0 selects the already-signed label with the green background; any
					// other value offers sign-in with the default background.
					if (TheApp.getInstance().getUserInfo().getU_can_regist() ==0 ) {
						btn.setText("今日已签");
						btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mm_btn_green_sele));
					}else {
						btn.setText("每日签到");
						btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.but_bg_sele));
					}

				}

			} else if (type == 501) {

				String actionText;
				// Condition 1 gives the first label and anything else the second; the reward
				// figure and the points suffix are appended.
				if (item.getCondition() == 1) {
					actionText = "安装体验";
				} else {
					actionText = "安装注册";
				}
				threeTv.setText(actionText	+ MyUtils.getHomeListReward(item.getExpri_rewd(),item.getSign_rewd(), item.getSign_times()) + "积分");
				btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.but_bg_sele));
				
				// The full URL is both the image-cache key and the icon tag that onImageLoaded
				// searches for.
				String logoUrl = MyConstants.DOMAIN_NAME + item.getLogo();
				Bitmap bitmap = TheApp.getInstance().getImageManager().getBitmap(logoUrl);
				if (bitmap == null) {
					iconIv.setImageResource(R.drawable.thumb_small_loading);
					// onImageLoaded looks rows up by this URL tag; it is set while scrolling too, so
					// a late load for an earlier item cannot match this row.
					iconIv.setTag(logoUrl);
					if (!isBusy) {
						TheApp.getInstance().getImageManager().loadImage(logoUrl, position, this);
					}
				} else {
					// A cache hit clears the tag so that a pending load for an older URL cannot
					// find this view.
					iconIv.setTag(null);
					iconIv.setImageBitmap(bitmap);
				}
				// Only app entries reach setBtn; fixed entries keep the label set in the branch
				// above.
				setBtn();
				
			}

		}
		
		/**
		 * Refreshes only the button, for example after progress for this row's package changes;
		 * the rest of the binding is left as it is.
		 */
		public void updateView() {
			setBtn();
		}

		/**
		 * 设置按钮显示的文字等属性
		 */
		private void setBtn() {
			// The task is found by package name, and an active task overrides the item's stored
			// state.
			DownloadManager.DownloadTask task = DownloadManager.getInstanse(mContext).getDownloadTask(item.getPkg());
			if (task != null) {
				// The rate is shown as a percentage, so a rate of 37 reads "37%".
				btn.setText(task.rate + "%");
				// A recycled row may hold another state's action.
				btn.setOnClickListener(null);
			} else {
				String state = item.getCur_state();
				btn.setText(state + "  " + item.getSize_str());
				// Each recognised state installs a listener that reads the item fields at click
				// time.
				if (state.equals("下载")) {
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							downLoad(item.getId(), item.getName(),item.getPkg(), item.getDn_url(),item.getExpri_time(), item.getExpri_rewd(),item.getCondition(), item.getExpri_exp());
						}
					});
				} else if (state.equals("安装赚积分")) {
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyUtils.installApk(mContext,MyUtils.getExpAppData(0, item.getId(), item.getName(), item.getPkg(),
											item.getExpri_time(), item.getExpri_rewd(), item.getCondition(), item.getExpri_exp()));
						}
					});
				} else if (state.equals("体验赚积分")) {
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyUtils.openApp(mContext,MyUtils.getExpAppData(0, item.getId(), item.getName(), item.getPkg(),
											item.getExpri_time(), item.getExpri_rewd(), item.getCondition(), item.getExpri_exp()));
						}
					});
				}
			}
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap, String imageUrl, int _position) {
			if (bitmap == null)
				return;
			// getCount here resolves to the enclosing adapter, since RelativeLayout has none; a
			// position beyond the current count means the list shrank, so the bitmap is discarded.
			if (_position >= getCount())
				return;
			// The target view is looked up by the loaded URL's tag, so recycled rows showing another
			// item are not touched.
			ImageView iv = (ImageView) gv.findViewWithTag(imageUrl);
			if (iv != null)
				iv.setImageBitmap(bitmap);
		}

		/**
		 * Builds the download URL and parameters, then starts the download; the start and
		 * completion callbacks update the button through downHandler.
		 */
		private void downLoad(int id, String name, String pkgName, String url, long _expTime, int _expReward, int _condition, String _toastMsg) {
			String apkUrl = MyConstants.DOMAIN_NAME + url;
			// The URL template's placeholders are filled in sequence. For example,
			// "x?app_id={}&version={}" with id 42 becomes DOMAIN_NAME + "x?app_id=42&version="; a
			// placeholder that is absent leaves the URL unchanged at that step.
			apkUrl = apkUrl.replace("app_id={}", "app_id=" + id);
			apkUrl = apkUrl.replace("imei={}", "imei=" + MyUtils.getIMEI(mContext));
			apkUrl = apkUrl.replace("newId={}", "newId=" + MyUtils.getUUID(mContext));
			apkUrl = apkUrl.replace("version={}", "version=");
			// The APK is saved under the root path plus APK_PATH; the other zero and null
			// arguments are passed as given.
			DownloadParams params = new DownloadParams(id, DownloadType.Normal,0, apkUrl, name, pkgName,
					new File(MyUtils.getRootPath() + MyConstants.APK_PATH), 0,null, null, 0, _expTime, _expReward, _condition, _toastMsg,0);
			DownloadManager.getInstanse(mContext).download(mContext, params,
					new DownloadManager.IDownloadLinstener() {

						@Override
						public void onStartDownload(String targetUrl) {
							downHandler.sendEmptyMessage(DOWN_START);
						}
						@Override
						public void onDownloadCompleted(String targetUrl, File targetfile) {
							downHandler.sendEmptyMessage(DOWN_END);
						}
					});
		}

		/**
		 * With no Looper argument, the handler is bound to the thread that built the row, the one
		 * running getView. Button changes therefore happen there, whatever thread the download
		 * callbacks use.
		 */
		Handler downHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_START:
					btn.setText("0%");
					break;
				case DOWN_END:
					// setBtn queries the manager again: if it still holds a task for the package,
					// the rate is shown; otherwise the state label returns.
					setBtn();
					break;
				}
			}

		};
	}

}
