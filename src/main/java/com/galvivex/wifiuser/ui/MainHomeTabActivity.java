/*
 * Fills four home grid pages (recommendations, apps, games and tasks) with items fetched through
 * AsyncLoadUrl, and opens detail or fixed screens when an item is tapped. Each load passes this
 * activity as its listener and a numeric code that comes back as requestType in onLoadCompleted.
 * There the JSON array is parsed into ApkInfo items, filtered by show status and id, and added to
 * that page's adapter, while a LoadingView shows loading, empty or error. The task page chains
 * request 140 into request 150, collecting both batches in taskAllData before grouping them by
 * state. While resumed, download progress callbacks redraw the matching visible item of the page
 * in curShowPager.
 */
package com.galvivex.wifiuser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.HomeTabAppAdapter;
import com.galvivex.wifiuser.adapter.HomeTabGameAdapter;
import com.galvivex.wifiuser.adapter.HomeTabRecoAdapter;
import com.galvivex.wifiuser.adapter.HomeTabTaskAdapter;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.dialog.AboutDialog;
import com.galvivex.wifiuser.download.DownloadManager;
import com.galvivex.wifiuser.entity.ApkInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.receiver.RemindService;
import com.galvivex.wifiuser.ui.widget.LoadingView;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every AsyncLoadUrl started here gets this instance as its completion listener, so all results
 * meet in onLoadCompleted and are told apart only by requestType.
 */
public class MainHomeTabActivity extends MainHomeActivity implements
		DownloadManager.IUiCallBack, AsyncUrlCompleteListener {

	private GridView recoGv;
	private LoadingView recoLoading;

	private GridView appLv;
	private LoadingView appLoading;

	private GridView gameLv;
	private LoadingView gameLoading;

	private GridView taskGv;
	private LoadingView taskLoading;

	/**
	 * These flags stop a second load of the same page while one runs; onLoadCompleted clears them
	 * on both the success and failure paths. The task page has no flag and cancels its running
	 * request instead.
	 */
	private boolean isLoadingRecoData = false;
	private boolean isLoadingAppData = false;
	private boolean isLoadingGameData = false;
	/**
	 * Kept so onDestroy can cancel them. asyncAppTask is shared by requests 140 and 150, so
	 * starting either cancels whichever task is still held there.
	 */
	private AsyncLoadUrl asyncReco, asyncApp, asyncGame, asyncAppTask;

	private List<ApkInfo> apkAppInfos = new ArrayList<ApkInfo>();
	private List<ApkInfo> apkGameInfos = new ArrayList<ApkInfo>();
	/**
	 * Collects task items across requests 140 and 150. setAppToTaskDatas only adds states that the
	 * four grouping passes in onLoadCompleted cover, so the list is empty again after a request
	 * 150 result.
	 */
	private List<ApkInfo> taskAllData = new ArrayList<ApkInfo>();

	TheApp theApp;

	/**
	 * Used by the static setFixedListener. It is set in onCreate and cleared in onDestroy only
	 * while it still points to this instance.
	 */
	public static MainHomeTabActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this runs
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mActivity = this;
		theApp = (TheApp) getApplication();

		// Only the recommendation page starts loading here. The other pages load when updateView
		// is called for them.
		initRecoViews();
		initAppViews();
		initGameViews();
		initTaskViews();
	}

	@Override
	protected void updateView(int position) {
		// Positions 0 to 3 map to the page cases of loadListData. Position 4 never starts a load.
		if (position != 4) {
			loadListData(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		RemindService.hint(this);
		// The download listener is held only while resumed. onPause removes it, so progress
		// updates do not reach views while the activity is in the background.
		DownloadManager.getInstanse(getApplicationContext()).setOnRefreshListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstanse(getApplicationContext()).setOnRefreshListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A later earn screen may have taken the reference already.
		if (mActivity == this) {
			mActivity = null;
		}
		// Every request that was started is cancelled, and a null handle means that request never
		// ran.
		if (asyncReco != null) {
			asyncReco.cancel(true);
		}
		if (asyncApp != null) {
			asyncApp.cancel(true);
		}
		if (asyncGame != null) {
			asyncGame.cancel(true);
		}
		if (asyncAppTask != null) {
			asyncAppTask.cancel(true);
		}
	}

	private void initRecoViews() {
		recoGv = (GridView) recoPager
				.findViewById(R.id.home_tab_reco_gridView);

		recoLoading = getLoadingViews(recoPager
				.findViewById(R.id.layout_loading));
		// The loading view shows whenever the adapter is empty, so clearing an adapter before a
		// load reveals its indicator.
		recoGv.setEmptyView(recoLoading.getBaseView());

		recoAdapter = new HomeTabRecoAdapter(this, recoGv);
		recoGv.setAdapter(recoAdapter);
		// Starts the recommendation load as soon as the view is built. Codes 0 and 111 take the
		// same path, and the code passed here comes back as the request type in onLoadCompleted.
		loadListData(111);

		recoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ApkInfo data = (ApkInfo) parent.getItemAtPosition(position);
				int type = data.getType();
				// Type 500 marks the fixed entries built in setFixedItemData, and 501 marks server
				// items accepted in onLoadCompleted. Items of any other type ignore the tap.
				if (type == 500) {
					setFixedListener(data.getFixed_name());
				} else if (type == 501) {
					Bundle bundle = new Bundle();
					bundle.putInt("home_apps_value", HomeAppsActivity.RECO_ITEM);
					bundle.putSerializable("home_apps_data", data);
					setAppsListener(bundle);
				}

			}
		});
	}

	private void initAppViews() {
		// The lookup runs inside appPager, so this grid is separate from the game page's grid even
		// though both use the same id.
		appLv = (GridView) appPager
				.findViewById(R.id.home_tab_game_gridView);
		appLoading = getLoadingViews(appPager
				.findViewById(R.id.layout_loading));
		appLv.setEmptyView(appLoading.getBaseView());

		appAdapter = new HomeTabAppAdapter(this, appLv);
		appLv.setAdapter(appAdapter);

		appLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ApkInfo data = (ApkInfo) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				// Apps and games both open HomeAppsActivity with APPGAME_ITEM; only the key value
				// differs between the pages.
				bundle.putInt("home_apps_value", HomeAppsActivity.APPGAME_ITEM);
				bundle.putSerializable("home_apps_data", data);
				setAppsListener(bundle);
			}
		});
	}

	private void initGameViews() {
		gameLv = (GridView) gamePager
				.findViewById(R.id.home_tab_game_gridView);
		gameLoading = getLoadingViews(gamePager
				.findViewById(R.id.layout_loading));
		gameLv.setEmptyView(gameLoading.getBaseView());

		gameAdapter = new HomeTabGameAdapter(this, gameLv);
		gameLv.setAdapter(gameAdapter);
		gameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ApkInfo data = (ApkInfo) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putInt("home_apps_value", HomeAppsActivity.APPGAME_ITEM);
				bundle.putSerializable("home_apps_data", data);
				setAppsListener(bundle);
			}
		});
	}

	private void initTaskViews() {
		taskGv = (GridView) taskPager
				.findViewById(R.id.home_tab_task_gridView);

		taskLoading = getLoadingViews(taskPager
				.findViewById(R.id.layout_loading));
		taskGv.setEmptyView(taskLoading.getBaseView());

		taskAdapter = new HomeTabTaskAdapter(this, taskGv);
		taskGv.setAdapter(taskAdapter);
		taskGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ApkInfo data = (ApkInfo) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putInt("home_apps_value", HomeAppsActivity.REGI_TASK_ITEM);
				bundle.putSerializable("home_apps_data", data);
				setAppsListener(bundle);
			}
		});
	}


	/**
	 * Static, so it needs mActivity to have been set by onCreate, and name must not be null. A
	 * name that matches neither fixed entry does nothing. Request code 0 is what onActivityResult
	 * checks.
	 */
	public static void setFixedListener(String name) {
		if (name.equals(MyConstants.FIXED_NAME[0])) {
			Intent intent = new Intent(mActivity, MoreUserActivity.class);
			intent.putExtra("modify", false);
			mActivity.startActivity(intent);
		} else if (name.equals(MyConstants.FIXED_NAME[1])) {
			mActivity.startActivityForResult(new Intent(mActivity,
							HomeRegisterActivity.class), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful registration, the user's can-register flag is set to 0 and the
		// recommendation grid is redrawn to match.
		if (requestCode == 0 && resultCode == HomeRegisterActivity.SUCCESS) {
			theApp.getUserInfo().setU_can_regist(0);
			recoAdapter.notifyDataSetChanged();
		}
	}

	private void setAppsListener(Bundle bundle) {
		Intent i = new Intent(this, HomeAppsActivity.class);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * Codes 0/111 load recommendations, 1 apps, 2 games and 3 resets the task page before starting
	 * 140. Codes 140 and 150 are the two task stages, and any other code is ignored.
	 */
	private void loadListData(int position) {
		switch (position) {
		case 0:
		case 111:
			if (!isLoadingRecoData) {
				isLoadingRecoData = true;
				// Clearing empties the grid, so the loading view appears through setEmptyView.
				if (recoAdapter != null && recoAdapter.getCount() > 0) {
					recoAdapter.clear();
				}
				recoLoading.showLoading();
				// position is passed through, so onLoadCompleted sees 0 or 111 as the request
				// type.
				asyncReco = new AsyncLoadUrl(this, position, 0, 0, -1, this);
				asyncReco.execute();
			}

			break;
		case 1:
			if (!isLoadingAppData) {
				isLoadingAppData = true;
				if (appAdapter != null && appAdapter.getCount() > 0) {
					appAdapter.clear();
				}
				appLoading.showLoading();
				asyncApp = new AsyncLoadUrl(this, 1, 0, 0, -1, this);
				asyncApp.execute();
			}

			break;
		case 2:
			if (!isLoadingGameData) {
				isLoadingGameData = true;
				if (gameAdapter != null && gameAdapter.getCount() > 0) {
					gameAdapter.clear();
				}
				gameLoading.showLoading();
				asyncGame = new AsyncLoadUrl(this, 2, 0, 0, -1, this);
				asyncGame.execute();
			}
			break;
		case 3:
			// The task page has no loading flag. Its adapter and taskAllData are wiped on every
			// call, and stage 140 cancels any request still held in asyncAppTask.
			if (taskAdapter != null && taskAdapter.getCount() > 0) {
				taskAdapter.clear();
			}
			if (taskAllData != null && taskAllData.size() > 0) {
				taskAllData.clear();
			}
			taskLoading.showLoading();
			loadListData(140);
			break;
		case 140:
			if (asyncAppTask != null) {
				asyncAppTask.cancel(true);
			}
			asyncAppTask = new AsyncLoadUrl(
					this,
					140, 0, 0, -1, this);
			asyncAppTask.execute();
			break;
		case 150:
			if (asyncAppTask != null) {
				asyncAppTask.cancel(true);
			}
			asyncAppTask = new AsyncLoadUrl(
					this,
					150, 0, 0, -1, this);
			asyncAppTask.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps an item only when its task status is 21, 22 or 24 to 29. The status is stored on the
	 * item so the grouping passes can read it, and items with any other status are dropped.
	 */
	private void setAppToTaskDatas(ApkInfo d) {
		int taskStatu = MyUtils.getAppsShowStatusForTask(this,
				d.getNet(), d.getCata(), d.getRight_ins(),
				d.getCan_expri(),
				d.getPkg(), d.getCan_sign(),d.getSignal_type());
		if (taskStatu == 22
				|| taskStatu == 21
				|| taskStatu == 24
				|| taskStatu == 25
				|| taskStatu == 26
				|| taskStatu == 27
				|| taskStatu == 28
				|| taskStatu == 29) {
			d.setTask_state(taskStatu);
			taskAllData.add(d);
		}
	}

	/**
	 * Only position 1 adds anything. Each FIXED_NAME index becomes a type 500 entry, and index 0
	 * is skipped when the user's per-info flag is 1. With two names and the flag at 1, only index
	 * 1 is added. The icon and title arrays must be at least as long as FIXED_NAME.
	 */
	private void setFixedItemData(int position) {
		if (position == 1) {
			for (int i = 0; i < MyConstants.FIXED_NAME.length; i++) {
				if (i == 0) {
					int isPer = theApp.getUserInfo().getU_is_per_info();
					if (isPer == 1) {
						continue;
					}
				}
				ApkInfo reco = new ApkInfo();
				reco.setType(500);
				reco.setFixed_icon(MyConstants.FIXED_ICON[i]);
				reco.setFixed_name(MyConstants.FIXED_NAME[i]);
				reco.setFixed_recoTitle(MyConstants.FIXED_RECO_TITLE[i]);
				reco.setFixed_taskTitle(MyConstants.FIXED_TASK_TITLE[i]);
				recoAdapter.add(reco);
			}
		}

	}

	@Override
	public void onApkExist(DownloadManager.DownloadTask task, File file) {
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	// 刷新列表
	private void refreshList() {
		// 更新列表item
		ConcurrentHashMap<String, DownloadManager.DownloadTask> map = DownloadManager.getInstanse(this).getTaskMap();
		// Each download task key is matched against a view tag in the page in curShowPager only.
		// findViewWithTag returns null for items not on screen, so only visible rows redraw.
		Set<String> keys = map.keySet();
		for (String key : keys) {
			switch (curShowPager) {
			case 0:
				View recView = recoGv.findViewWithTag(key);
				if (recView != null) {
					((HomeTabRecoAdapter.RecItemLayout) recView).updateView();
				}
				break;
			case 1:
				View appView = appLv.findViewWithTag(key);
				if (appView != null) {
					((HomeTabAppAdapter.AppItemLayout) appView).updateView();
				}
				break;
			case 2:
				View gameView = gameLv.findViewWithTag(key);
				if (gameView != null) {
					((HomeTabGameAdapter.GameItemLayout) gameView).updateView();
				}
				break;
			case 3:
				View taskView = taskGv.findViewWithTag(key);
				if (taskView != null) {
					((HomeTabTaskAdapter.TaskItemLayout) taskView).updateView();
				}
				break;
			}
		}
	}

	@Override
	public void onLoadCompleted(Object result, int code, int requestType) {
		// Success needs a non-null result and code 100. Every other outcome goes to the error
		// branch.
		if (result != null && code == 100) {
			if (requestType == 0
					|| requestType == 111) {
				String resultString = (String) result;
				// Fixed entries are added before the server items, so they appear first in the
				// grid.
				setFixedItemData(1);
				List<ApkInfo> apkInfos = new ArrayList<ApkInfo>();
				try {
					if (!TextUtils.isEmpty(resultString)) {
						JSONArray jsonArray = new JSONArray(resultString);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							apkInfos.add(ApkInfo.create(MainHomeTabActivity.this, jObject));
						}
						if (apkInfos.size() > 0) {
							// The sort uses ApkInfo's own ordering, so ApkInfo must implement
							// Comparable.
							Collections.sort(apkInfos);
							for (int i = 0; i < apkInfos.size(); i++) {
								ApkInfo d = apkInfos.get(i);
								// This tab passes 0 where the app and game tabs pass can_sign.
								// Only status 20 items are shown, and isFilter can still drop one
								// by id.
								int recoStatu = MyUtils.getAppsShowStatus(
										MainHomeTabActivity.this,
										d.getNet(), d.getCata(),
										d.getRight_ins(),
										d.getCan_expri(),
										d.getPkg(), 0,d.getSignal_type());
								if (recoStatu == 20) {
									d.setType(501);
									d.setCur_state(MyUtils.getAppsBtnStatus(recoStatu));
									if(!MyUtils.isFilter(d.getId())){
										recoAdapter.add(d);
									}
								}
							}
						}
						recoAdapter.notifyDataSetChanged();
					} else {
						// An empty response shows the empty state. A non-empty array is not
						// checked for zero accepted items, unlike the app and game pages.
						recoLoading.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					recoLoading.showLoadError();
				}
				// Called after every parsed batch of the reco, app, game and 150 results.
				MyUtils.clearPackArrayList();
				isLoadingRecoData = false;
			} else if (requestType == 1) {
				String resultString = (String) result;

				try {
					if (!TextUtils.isEmpty(resultString)) {
						// The list is cleared only when a non-empty response arrives, so an empty
						// reply keeps the old items in this list.
						apkAppInfos.clear();
						JSONArray jsonArray = new JSONArray(resultString);

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							apkAppInfos.add(ApkInfo.create(MainHomeTabActivity.this, jObject));
						}
						if (apkAppInfos.size() > 0) {
							Collections.sort(apkAppInfos);
							for (int i = 0; i < apkAppInfos.size(); i++) {
								ApkInfo d = apkAppInfos.get(i);
								int appStatu = MyUtils.getAppsShowStatus(
										MainHomeTabActivity.this,
										d.getNet(), d.getCata(),
										d.getRight_ins(),
										d.getCan_expri(),
										d.getPkg(), d.getCan_sign(),d.getSignal_type());
								if (appStatu == 20) {
									d.setCur_state(MyUtils.getAppsBtnStatus(appStatu));
									if(!MyUtils.isFilter(d.getId())){
										appAdapter.add(d);
									}
								}
							}
							appAdapter.notifyDataSetChanged();
							// This covers the case where items were parsed but every one failed
							// the status or filter check.
							if (appAdapter.getCount() == 0) {
								appLoading.showLoadNull();
							}
						} else {
							appLoading.showLoadNull();
						}
					} else {
						appLoading.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					appLoading.showLoadError();
				}
				MyUtils.clearPackArrayList();
				isLoadingAppData = false;
			} else if (requestType == 2) {
				String resultString = (String) result;
				try {
					if (!TextUtils.isEmpty(resultString)) {
						apkGameInfos.clear();
						JSONArray jsonArray = new JSONArray(resultString);

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							apkGameInfos.add(ApkInfo.create(MainHomeTabActivity.this, jObject));
						}
						if (apkGameInfos.size() > 0) {
							Collections.sort(apkGameInfos);
							for (int i = 0; i < apkGameInfos.size(); i++) {
								ApkInfo d = apkGameInfos.get(i);
								int gameStatu = MyUtils.getAppsShowStatus(
										MainHomeTabActivity.this,
										d.getNet(), d.getCata(),
										d.getRight_ins(),
										d.getCan_expri(),
										d.getPkg(), d.getCan_sign(),d.getSignal_type());
								if (gameStatu == 20) {
									d.setCur_state(MyUtils.getAppsBtnStatus(gameStatu));
									if(!MyUtils.isFilter(d.getId())){
										gameAdapter.add(d);
									}
								}
							}
							gameAdapter.notifyDataSetChanged();
							if (gameAdapter.getCount() == 0) {
								gameLoading.showLoadNull();
							}
						} else {
							gameLoading.showLoadNull();
						}
					} else {
						gameLoading.showLoadNull();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					gameLoading.showLoadError();
				}
				MyUtils.clearPackArrayList();
				isLoadingGameData = false;
			} else if (requestType == 140) {
				String resultString = (String) result;
				List<ApkInfo> appInfos = new ArrayList<ApkInfo>();
				try {
					if (!TextUtils.isEmpty(resultString)) {
						JSONArray jsonArray = new JSONArray(resultString);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							// Only entries whose sign_reTimes is above zero are kept. A
							// JSONException stops parsing but keeps the items already collected,
							// and no error is shown.
							int signReTimes = ApkInfo.create(MainHomeTabActivity.this, jObject).getSign_reTimes();
							if (signReTimes > 0) {
								appInfos.add(ApkInfo.create(MainHomeTabActivity.this, jObject));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				for (ApkInfo d : appInfos) {
					if(!MyUtils.isFilter(d.getId())){
						setAppToTaskDatas(d);
					}
				}
				// Stage 140 does not touch the adapter. It starts stage 150 and returns, so the
				// page fills only after both batches are in taskAllData.
				loadListData(150);
				return;
			} else if (requestType == 150) {
				String resultString = (String) result;
				List<ApkInfo> appInfos = new ArrayList<ApkInfo>();
				try {
					if (!TextUtils.isEmpty(resultString)) {
						JSONArray jsonArray = new JSONArray(resultString);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							int signReTimes = ApkInfo.create(MainHomeTabActivity.this, jObject).getSign_reTimes();
							if (signReTimes > 0) {
								appInfos.add(ApkInfo.create(MainHomeTabActivity.this, jObject));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (ApkInfo d : appInfos) {
					if(!MyUtils.isFilter(d.getId())){
						setAppToTaskDatas(d);
					}
				}
				
				MyUtils.clearPackArrayList();
				// group tasks by state in display order: 24-26, 22, 21, 27-29
				List<ApkInfo> taskSortDatas = new ArrayList<ApkInfo>();
				// Each pass walks backwards, so removing an item does not shift the indices still
				// to visit, and each group ends up in reverse order. For example, [A(22), B(24),
				// C(21), D(25)] becomes [D, B, A, C].
				for (int i = taskAllData.size() - 1; i >= 0; i--) {
					ApkInfo data = taskAllData.get(i);
					if (data.getTask_state() == 24
							|| data.getTask_state() == 25
							|| data.getTask_state() == 26) {
						taskSortDatas.add(data);
						taskAllData.remove(data);
					}
				}
				for (int i = taskAllData.size() - 1; i >= 0; i--) {
					ApkInfo data = taskAllData.get(i);
					if (data.getTask_state() == 22) {
						taskSortDatas.add(data);
						taskAllData.remove(data);
					}
				}
				for (int i = taskAllData.size() - 1; i >= 0; i--) {
					ApkInfo data = taskAllData.get(i);
					if (data.getTask_state() == 21) {
						taskSortDatas.add(data);
						taskAllData.remove(data);
					}
				}
				for (int i = taskAllData.size() - 1; i >= 0; i--) {
					ApkInfo data = taskAllData.get(i);
					if (data.getTask_state() == 27
							|| data.getTask_state() == 28
							|| data.getTask_state() == 29) {
						taskSortDatas.add(data);
						taskAllData.remove(data);
					}
				}

				if (taskSortDatas != null && taskSortDatas.size() > 0) {
					for (ApkInfo d : taskSortDatas) {
						taskAdapter.add(d);
					}
					taskAdapter.notifyDataSetChanged();
				} else {
					taskLoading.showLoadNull();
				}
			}

		} else {
			if (requestType == 0
					|| requestType == 111) {
				if(code==103){
					// Code 103 on the recommendation request also opens AboutDialog type 3 before
					// the error state is shown.
					new AboutDialog(MainHomeTabActivity.this, 3).show();
				}
				recoLoading.showLoadError();
				isLoadingRecoData = false;
			} else if (requestType == 1) {
				appLoading.showLoadError();
				isLoadingAppData = false;
			} else if (requestType == 2) {
				gameLoading.showLoadError();
				isLoadingGameData = false;
			} else if (requestType == 140 || requestType == 150) {
				// A failure at stage 140 means stage 150 is never requested, and the task page has
				// no flag to reset.
				taskLoading.showLoadError();
			}
		}
	}

}
