/*
 * Fills a GridView with task cells for ApkInfo items, each cell a TaskItemLayout showing a logo, a
 * name, a reward line and an action button picked by the item's task_state. A scroll listener
 * marks the adapter busy while the grid is touched or flung, and getView then skips new logo
 * downloads. When the grid goes idle it calls notifyDataSetChanged, so visible cells are bound
 * again and start their missing loads. Finished loads come back through onImageLoaded, which finds
 * the target ImageView in the grid by its URL tag. The button first reflects any active
 * DownloadManager task for the package; otherwise it installs, downloads or opens the app, where
 * opening may first show a tips dialog.
 */
package com.galvivex.wifiuser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.galvivex.wifiuser.dialog.ExperienceTipsDialog;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.download.DownloadParams;
import com.galvivex.wifiuser.download.DownloadType;
import com.galvivex.wifiuser.entity.ApkInfo;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;

public class HomeTabTaskAdapter extends ArrayAdapter<ApkInfo> {

	/**
	 * True during touch scroll or fling; setTaskAppGameView reads it to hold back logo downloads.
	 */
	private boolean isBusy = false;
	private Context mContext;
	/**
	 * The grid this adapter serves: the constructor attaches the scroll listener to it, and
	 * onImageLoaded searches it for the ImageView tagged with a loaded URL.
	 */
	private GridView gv;

	public HomeTabTaskAdapter(Context _context, GridView _gv) {
		super(_context, 0);
		mContext = _context;
		gv = _gv;
		gv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state clears the busy flag and forces a rebind, so cells bound
				// during a scroll get their logo requests started once scrolling stops.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isBusy = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isBusy = false;
					notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isBusy = true;
					break;
				default:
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
		// A reused TaskItemLayout is rebound through setView, so everything a cell shows must be
		// set again there.
		if (convertView == null) {
			convertView = new TaskItemLayout(mContext);
		}
		ApkInfo item = getItem(position);
		((TaskItemLayout) convertView).setView(item, position);
		return convertView;
	}

	/**
	 * One grid cell, holding the currently bound item and position. Its click listeners read the
	 * item field when clicked, so a recycled cell acts on the item it was last bound to.
	 */
	public class TaskItemLayout extends RelativeLayout implements ImageDownloaderCallback {

		private ImageView iconIv;
		private TextView bigTv;
		private TextView smallTv;
		private Button btn;
		private ApkInfo item;
		private int position;
		private TextView timeTv;// 剩余次数 倒计时

		public TaskItemLayout(Context context) {
			super(context);
			View.inflate(context, R.layout.home_tab_task_item, this);
			iconIv = (ImageView) this.findViewById(R.id.home_task_iv);
			bigTv = (TextView) this.findViewById(R.id.home_task_tv1);
			smallTv = (TextView) this.findViewById(R.id.home_task_tv3);
			btn = (Button) this.findViewById(R.id.home_task_btn);
			timeTv = (TextView) this.findViewById(R.id.home_task_time);
		}

		/**
		 * Refreshes only the button, leaving the icon and texts as they are.
		 */
		public void updateView() {
			setBtn();
		}

		private void setView(ApkInfo _item, int _position) {
			this.setTag(_item.getPkg());
			item = _item;
			position = _position;
			setTaskAppGameView();

		}

		// 任务列表
		private void setTaskAppGameView() {
			// The domain plus the item's logo path is the cache key, the load request key and the
			// icon's tag, so all three match exactly.
			final String logoUrl = MyConstants.DOMAIN_NAME + item.getLogo();
			bigTv.setText(item.getName());
			setSmallTv();

			Bitmap bitmap = TheApp.getInstance().getImageManager().getBitmap(logoUrl);
			if (bitmap == null) {
				iconIv.setImageResource(R.drawable.thumb_small_loading);
				// The tag is set when busy too, so a late download for an earlier item cannot match
				// this view; the placeholder stays until the idle refresh calls getView again.
				iconIv.setTag(logoUrl);
				if (!isBusy) {
					TheApp.getInstance().getImageManager().loadImage(logoUrl, position, this);
				}
			} else {
				// With a cached bitmap the tag is cleared, so a pending download for an earlier
				// item cannot find this view and overwrite the icon.
				iconIv.setTag(null);
				iconIv.setImageBitmap(bitmap);
			}
			setBtn();
		}

		private void setSmallTv() {
			// States 21 and 22 show an action label plus a reward computed by
			// MyUtils.getHomeListReward, with condition 1 choosing the first label; states 24 to
			// 29 show only the sign reward, e.g. a sign_rewd of 5 gives "赚5积分". Any other state
			// leaves the previous text in place.
			int statu = item.getTask_state();

			if (statu == 22 || statu == 21) {
				String actionText;
				if (item.getCondition() == 1) {
					actionText = "安装体验";
				} else {
					actionText = "安装注册";
				}
				smallTv.setText(actionText + MyUtils.getHomeListReward(item.getExpri_rewd(), item.getSign_rewd(), item.getSign_times()) + "积分");
			} else if (statu == 24 || statu == 25 || statu == 26
					|| statu == 27 || statu == 28
					|| statu == 29) {
				smallTv.setText("赚" + item.getSign_rewd() + "积分");
			}
		}

		/**
		 * 设置按钮状态
		 */
		private void setBtn() {
			// An active download for this package overrides the state text with its progress
			// percentage, and the click listener a recycled cell may hold is removed in that case.
			DownloadManager.DownloadTask downloadTask = DownloadManager.getInstanse(mContext.getApplicationContext()).getDownloadTask(item.getPkg());
			if (downloadTask != null) {
				// 正在下载状态
				btn.setText(downloadTask.rate + "%");
				btn.setOnClickListener(null);
			} else {
				// Without a download task, the state alone chooses the label and the click action.
				int state = item.getTask_state();
				if (state == 21 || state == 22) {
					btn.setText(MyUtils.getAppsBtnStatus(state));
				} else {
					btn.setText(MyUtils.getAppsBtnStatus(state));
				}

				// States 24 and 22 open the app: 24 passes flag 1, which uses the sign time and
				// reward, and 22 passes flag 0, which uses the experience time and reward.
				if (state == 24) {
					timeTv.setVisibility(View.INVISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MySpData.getExperienceTipsState(mContext) == false) {
								// 没弹出过提示框
								ExperienceTipsDialog(mContext, 1);
							} else {
								openApk(1);
							}
						}
					});
				} else if (state == 25) {
					// State 25 installs with flag 1 and the sign values.
					timeTv.setVisibility(View.INVISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点击安装
							MyUtils.installApk(mContext, MyUtils.getExpAppData(1, item.getId(), item.getName(), item.getPkg(), item.getSign_time(),
									item.getSign_rewd(), item.getCondition(), item.getExpri_exp()));
						}
					});
				} else if (state == 26) {
					// State 26 starts a download, carrying the sign time and reward.
					timeTv.setVisibility(View.INVISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点击下载
							downLoad(item.getId(), item.getName(), item.getPkg(), item.getDn_url(), item.getSign_time(),
									item.getSign_rewd(), item.getCondition(), item.getExpri_exp());
						}
					});
				} else if (state == 21) {
					// State 21 installs with flag 0 and the experience values.
					timeTv.setVisibility(View.INVISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点击安装
							MyUtils.installApk(mContext, MyUtils.getExpAppData(0, item.getId(), item.getName(), item.getPkg(), item.getExpri_time(),
									item.getExpri_rewd(), item.getCondition(), item.getExpri_exp()));
						}
					});
				} else if (state == 22) {
					timeTv.setVisibility(View.INVISIBLE);
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MySpData.getExperienceTipsState(mContext) == false) {
								// 没弹出过提示框
								ExperienceTipsDialog(mContext, 0);
							} else {
								openApk(0);
							}
						}
					});
				} else if ((state == 27) || (state == 28) || (state == 29)) { // 倒计时
					// States 27 to 29 show the remaining count, e.g. a sign_reTimes of 3 gives
					// "剩3次", and put the time from sign_redate, formatted by
					// MyUtils.getTimeForHHMM, on the button.
					timeTv.setVisibility(View.VISIBLE);
					timeTv.setText("剩" + item.getSign_reTimes() + "次");
					btn.setTextColor(mContext.getResources().getColor(R.color.white));
					btn.setText("倒计时:" + MyUtils.getTimeForHHMM(item.getSign_redate()));
					btn.setClickable(false);
				}
			}

		}

		/**
		 * 设置图片
		 */
		@Override
		public void onImageLoaded(Bitmap bitmap, String url, int position) {
			// The position check drops callbacks that arrive after the list has shrunk; the view
			// is looked up by the loaded URL's tag because the cell may have been recycled since
			// the request.
			if (bitmap != null && position < getCount()) {
				ImageView imageView = (ImageView) gv.findViewWithTag(url);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		// 下载apk
		private void downLoad(final int id, final String name, final String packageName, String url, final long _expTime, final int _expReward, final int _condition,
				final String _toastMsg) {
			// The server URL carries "{}" placeholders; app_id, imei and newId are filled in, and
			// version is replaced with an empty value.
			String dn_url = MyConstants.DOMAIN_NAME + url;
			// Each replace swaps only the exact placeholder text, e.g. an id of 42 turns
			// "app_id={}" into "app_id=42"; if a placeholder is absent, the URL is left as it was.
			dn_url = dn_url.replace("app_id={}", "app_id=" + id);
			dn_url = dn_url.replace("imei={}", "imei=" + MyUtils.getIMEI(mContext));
			dn_url = dn_url.replace("newId={}", "newId=" + MyUtils.getUUID(mContext));
			dn_url = dn_url.replace("version={}", "version=" + "");

			// The APK is saved under the root path plus APK_PATH, and the item's time, reward,
			// condition and experience text travel with the download.
			final DownloadParams downloadParams = new DownloadParams(id, DownloadType.Normal, 0, dn_url, name, packageName, new File(MyUtils.getRootPath()
					+ MyConstants.APK_PATH), 0, null, null, 0, _expTime, _expReward, _condition, _toastMsg, 1);

			// Once the task exists, setBtn shows its percentage whenever this cell is bound or
			// updated.
			DownloadManager.getInstanse(mContext).download(mContext, downloadParams, null);
		}

		/**
		 * 体验提示框
		 */
		private void ExperienceTipsDialog(Context context, final int flag) {
			// Both buttons open the app and dismiss the dialog; only the second also stores the
			// tips flag, after which button clicks call openApk directly.
			final ExperienceTipsDialog dialog = new ExperienceTipsDialog(context);
			dialog.setBtn01ClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 开启
					openApk(flag);
					dialog.dismiss();
				}
			}).setBtn02ClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MySpData.saveExperienceTipsState(mContext, true);// 下次不弹出
					openApk(flag);
					dialog.dismiss();
				}
			}).show();
		}

		// 开始体验
		private void openApk(int flag) {
			// Flag 1 sends the sign time and reward, and any other flag sends the experience time
			// and reward; the flag itself is passed on to getExpAppData.
			if (flag == 1) {
				MyUtils.openApp(mContext, MyUtils.getExpAppData(flag,
						item.getId(), item.getName(), item.getPkg(),
						item.getSign_time(), item.getSign_rewd(),
						item.getCondition(), item.getExpri_exp()));
			} else {
				MyUtils.openApp(mContext, MyUtils.getExpAppData(flag,
						item.getId(), item.getName(), item.getPkg(),
						item.getExpri_time(), item.getExpri_rewd(),
						item.getCondition(), item.getExpri_exp()));
			}
		}
	}
}
