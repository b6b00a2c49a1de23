/*
 * Loads the new-user task state with request 167 on each resume, builds one list row per task name
 * from the cached user info and the server's share flags, and sends row taps either to other
 * screens or to a platform share. When the share SDK reports code 200, a second request is started
 * whose request code is the share type (168, 169 or 170). Its answer returns to onLoadCompleted,
 * which reloads the list, posts a notification and redraws the balance title. isLoadingData stops
 * a second load from starting until the current one ends, and isComp carries the tapped row's done
 * flag into the share callback.
 */
package com.galvivex.wifiuser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvozo.wifi.R;
import com.galvivex.wifiuser.adapter.HomeNewTaskAdapter;
import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.NewTaskData;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.widget.LoadingView;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.sso.UMWXHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the new-user task list and runs the share tasks; request codes 167 (load task state) and
 * 168, 169, 170 (share rewards) all come back through onLoadCompleted, told apart by requestType.
 */
public class HomeNewTaskActivity extends Activity implements AsyncUrlCompleteListener
{
	private TextView topTitleTv;
	/**
	 * -1 means no balance is known, and initTopViews then shows dashes instead of an amount.
	 */
	public static int balance =-1;
	private Button topLBtn;
	TheApp theApp;
	private LoadingView loadingView;
	private ListView listView;
	private HomeNewTaskAdapter adapter;
	private boolean isLoadingData = false;
	private AsyncLoadUrl asyncLoad,asyncLoadShare;
	/**
	 * Set from the tapped row only for rows 2 to 4, so the share callback can tell whether that
	 * reward was already taken; any other tap leaves the last value.
	 */
	private boolean isComp= false;
	/**
	 * Done flags by task index: addDatas reads index i for the i-th task name, while
	 * onLoadCompleted fills only indexes 0 to 4, so 5 to 7 stay false.
	 */
	private boolean[] isComArray = new boolean[8];
	/**
	 * One share service for every sharePlatform call; each call sets the content for its own
	 * platform before sharing.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_newtask);
		theApp = (TheApp) getApplication();
		// Read before initTopViews so that the title can show it.
		balance=theApp.getBalance();

		initTopViews();
		initViews();
		
	}
	@Override
	public void onBackPressed()
	{
		finish();

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, so a task finished on another screen shows as done when the
		// user returns.
		loadData();
		
	}
	@Override
	protected void onPause()
	{
		super.onPause();

	}
	private void initTopViews()
	{
		topTitleTv = (TextView) findViewById(R.id.top_bar_title);
		if(balance!=-1){
			topTitleTv.setText("账户余额："+MyUtils.getChangeNum(balance)+"元");}
		else{
			topTitleTv.setText("账户余额："+"--");
		}
		
		topLBtn = (Button) findViewById(R.id.top_bar_left_btn);
		topLBtn.setVisibility(View.VISIBLE);
		topLBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initViews()
	{
		listView = (ListView) findViewById(R.id.layout_listview);
		loadingView = new LoadingView(this,findViewById(R.id.layout_loading))
		{
			@Override
			public void onRefresh()
			{
				loadData();
			}
		};
		// The loading view takes the list's place while the adapter is empty, and its refresh
		// action retries loadData.
		listView.setEmptyView(loadingView.getBaseView());
		listView.setDivider(this.getResources().getDrawable(R.color.table_line));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position==2||position==3||position==4){
					NewTaskData data = (NewTaskData) parent.getItemAtPosition(position);
				    isComp = data.isComp();
				}
				setListListener(position);
			}
		});
		adapter = new HomeNewTaskAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Maps a row position to its action: 0 and 1 open screens, 2 to 4 share with request codes 168
	 * to 170, and 5 to 7 close this screen.
	 */
	private void setListListener(int key)
	{
		switch (key)
		{
		case 0:
            startActivity(new Intent(this, MoreUserActivity.class));
            break;
		case 1: // 每日签到
            startActivity(new Intent(this, HomeRegisterActivity.class));
            break;
		case 2: // 微信好友群分享
			sharePlatform(168);
            break;
		case 3: // QQ空间分享
			sharePlatform(169);
            break;
		case 4: // 新浪微博分享
			sharePlatform(170);
            break;
		case 5:
			// 赚积分页面没打开过或已关闭时打开它，它从第一页开始
			if (MainHomeActivity.mActivity == null || MainHomeActivity.mActivity.isFinishing()) {
				startActivity(new Intent(this, MainHomeTabActivity.class));
			} else {
				MainHomeActivity.mActivity.autoOpenPagerById(0);
			}
			// Closes this screen in both branches, so the user is left on the earning page.
			this.finish();
			break;
		case 6:
			this.finish();
			break;
		case 7:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void loadData()
	{
		// Prevents overlapping loads; the flag is cleared only in the 167 branch of
		// onLoadCompleted.
		if (!isLoadingData)
		{
			isLoadingData = true;
			// Clears the old rows first so that addDatas does not add them a second time.
			if (adapter != null && adapter.getCount() > 0)
				adapter.clear();
			loadingView.showLoading();
			// Request code 167 sends the answer to the first branch of onLoadCompleted, because
			// this activity is the listener.
			asyncLoad = new AsyncLoadUrl(
					HomeNewTaskActivity.this,
					167, 0, 0, -1,
					HomeNewTaskActivity.this);
			asyncLoad.execute();
		}
	}

	@Override
	public void onLoadCompleted(Object object, int code, int requestType)
	{
		if (requestType == 167)
		{
			// Only code 100 with a body counts as success; anything else shows the error view.
			if (object != null && code == 100)
			{
				String jsonString = (String) object;
				try
				{
					if(!TextUtils.isEmpty(jsonString)){
					JSONObject jsonObject = new JSONObject(jsonString);
					// Rows 0 and 1 come from the cached user info rather than the server: row 1
					// counts as done whenever the register flag is not 1, which
					// HomeRegisterActivity sets to 0 after signing in.
					isComArray[0] = theApp.getUserInfo().getU_is_per_info()==1?true:false;
					isComArray[1] = theApp.getUserInfo().getU_can_regist()!=1?true:false;
					// A missing key throws JSONException, and the code falls through to the empty
					// view.
					isComArray[2] = jsonObject.getInt("is_share_mc") ==1?true:false;
					isComArray[3] = jsonObject.getInt("is_share_qq") ==1?true:false;
					isComArray[4] = jsonObject.getInt("is_share_sina") ==1?true:false;
            		addDatas();
            		adapter.notifyDataSetChanged();
            		isLoadingData = false;
            		return;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Reached on an empty body or a parse error.
				loadingView.showLoadNull();
				isLoadingData = false;
			}
			else
			{
				loadingView.showLoadError();
				isLoadingData = false;
			}
			
		}else if(requestType == 168|| requestType==169 ||requestType ==170){
			if(code == 100){
				// Reloads so that the shared row now shows as done.
				loadData();
				Intent i = new Intent(HomeNewTaskActivity.this, MainActivity.class);
				if(requestType==169)
				{
					MyUtils.notify(HomeNewTaskActivity.this, "恭喜你QQ空间分享成功!", "获得奖励0.1元", i);
				}else if(requestType==170)
				{
					MyUtils.notify(HomeNewTaskActivity.this, "恭喜你新浪微博分享成功!", "获得奖励0.1元", i);
				}else if(requestType==168)
				{
					MyUtils.notify(HomeNewTaskActivity.this, "恭喜你微信朋友圈分享成功!", "获得奖励0.1元", i);
				}
				// Shown through MyUtils.getChangeNum, as initTopViews does.
				topTitleTv.setText("账户余额："+MyUtils.getChangeNum(theApp.getBalance())+"元");
				MyUtils.refreshScoreByBroadcast(HomeNewTaskActivity.this);
				}
		}

	}
	/**
	 * Builds one row per entry of NEW_TASK_NAME, paired with the icon and done flag at the same
	 * index, so NEW_TASK_NAME needs no more than 8 entries (the size of isComArray) and
	 * NEW_TASK_ICON needs at least as many.
	 */
	private void addDatas()
	{

		NewTaskData data;
		for (int i = 0; i < MyConstants.NEW_TASK_NAME.length; i++)
		{
			data = new NewTaskData();
			data.setIcon(MyConstants.NEW_TASK_ICON[i]);
			data.setName(MyConstants.NEW_TASK_NAME[i]);
			data.setComp(isComArray[i]);
			// Row 5 is left out while the stored money switch is off.
			if(i==5 && !MySpData.getIsMoney_on(this)){
				continue;
		    }
			adapter.add(data);
		}
		// Marks the new-user tasks as finished once all three shares are done and the real money
		// is at least 1.
		if(isComArray[2] && isComArray[3] &&isComArray[4] && theApp.getReal_money()>=1){
           MySpData.saveIsNewTask_on(this, true);
		}
	}
	/**
	 * Sets the content for one platform and shares directly; type also serves as the request code
	 * sent after a successful share. Any type other than 168, 169 or 170 keeps QZONE with whatever
	 * content mController already holds.
	 */
	private void sharePlatform(final int type){
		
		// The update link is appended to the share text and also used as the target URL.
		String url = MySpData.getUpdateUrl(this);
		final String shareInfo = getResources().getString(R.string.invite_hint)+url;
		SHARE_MEDIA mTestMedia = SHARE_MEDIA.QZONE;
		if(type==168){
			 mTestMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
			 CircleShareContent circleMedia = new CircleShareContent();
			 circleMedia.setShareContent(shareInfo);
			 mController.setShareMedia(circleMedia);
			 String appID = "YOUR_WECHAT_APP_ID";
			 UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(HomeNewTaskActivity.this, appID, url);
			 circleHandler.setCircleTitle(getResources().getString(R.string.all_name));
			 circleHandler.setShowWords(shareInfo);
		}else if(type==170){
			mTestMedia = SHARE_MEDIA.SINA;
			mController.setShareContent(shareInfo);
		}else if(type==169){
			mTestMedia = SHARE_MEDIA.QZONE;
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(shareInfo);
			qzone.setTargetUrl(url);
			qzone.setTitle(getResources().getString(R.string.all_name));
			qzone.setAppWebSite(url);
			mController.setShareMedia(qzone);
		}
		
		mController.directShare(this,
						mTestMedia,
						new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
								Toast.makeText(HomeNewTaskActivity.this, "开始分享.",
										Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
								// The reward request is sent whether or not isComp is set; isComp
								// only changes the toast.
								if (eCode == 200) {
									if(isComp){
										Toast.makeText(HomeNewTaskActivity.this, "已分享过，无法获得奖励", Toast.LENGTH_SHORT).show();
								    }else{
									Toast.makeText(HomeNewTaskActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
								    }
									// Cancels any earlier reward request before starting a new
									// one.
									if(asyncLoadShare!= null) {
										asyncLoadShare.cancel(true);
									}
									asyncLoadShare = new AsyncLoadUrl(
											HomeNewTaskActivity.this,
											type, 0, 0, -1,
											HomeNewTaskActivity.this);
									asyncLoadShare.execute();
								} else {
									String eMsg = "";
									// Only -101 gets a text; other codes show just the number.
									if (eCode == -101) {
										eMsg = "没有授权";
									}
									Toast.makeText(HomeNewTaskActivity.this,
											"分享失败[" + eCode + "] " + 
												eMsg,Toast.LENGTH_SHORT).show();
								}
							}
					});
	
		
	}

}
