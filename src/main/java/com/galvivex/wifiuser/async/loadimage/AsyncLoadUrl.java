/*
 * Performs one server request whose kind is chosen by a numeric type code. Each code maps to a
 * MyUrlHelper request builder, and every request is sent through Tools.connectToURLRandom. The
 * state code is read from the response body, the TheApp counters are refreshed when that code is
 * 100, and for most types the payload is extracted. The listener receives (jsonString, code, type)
 * on the main thread. Page, size and other are used only by the types whose builders take them,
 * and the Boolean result is always false, so the outcome travels only through the code and
 * jsonString fields.
 */
package com.galvivex.wifiuser.async.loadimage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galvivex.wifiuser.application.TheApp;
import com.galvivex.wifiuser.async.WeakAsyncTask;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.util.MyConstants;
import com.galvivex.wifiuser.util.MyUrlHelper;
import com.galvivex.wifiuser.util.MyUtils;
import com.galvivex.wifiuser.util.Tools;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoadUrl extends
		WeakAsyncTask<Void, Void, Boolean, Activity> {

	/**
	 * Reported as the code whenever no entity comes back, which includes a type that matches none
	 * of the branches below.
	 */
	private static final int http_is_null = 888;

	private AsyncUrlCompleteListener listener;

	/**
	 * Starts at -1 in onPreExecute and stays -1 when the body is empty or reading it throws.
	 */
	private int code;
	private int type;

	/**
	 * Stays null unless the type is one of the payload-bearing types and the body is non-empty.
	 */
	private String jsonString;

	private TheApp theApp;

	private int other;

	private int size;
	private int page;

	public AsyncLoadUrl(Activity target, int _type, int page, int size, int other,
			AsyncUrlCompleteListener _listener) {
		super(target);
		type = _type;
		listener = _listener;
		this.other = other;
		this.size = size;
		this.page = page;
	}

	@Override
	protected void onPreExecute(Activity target) {
		super.onPreExecute(target);
		// Captured on the main thread because doInBackground needs it to update the counters when
		// the state code is 100.
		theApp = (TheApp) target.getApplication();
		code = -1;
	}

	@Override
	protected Boolean doInBackground(Activity target, Void... params) {
		// Stays null if type matches no branch, which leads to code 888.
		HttpEntity httpEntity = null;
		// pick the request matching the task type
		if (type == 100) {
			// Types 100, 110 and 120 call the same builder with modes 1, 0 and 2; only 100 passes
			// the value read from logger.txt, and only 120 passes the SIM operator.
			httpEntity = Tools.connectToURLRandom(target, MyUrlHelper
					.getSuspicionHttpData(target, 1, null,
							getOldImeiFromSD(target)));
		} else if (type == 110) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getSuspicionHttpData(target, 0, null, null));
		} else if (type == 120) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getSuspicionHttpData(target, 2,
							MyUtils.getSimOperator(target), null));
		} else if (type == 130) {
			// 获取兑换公告信息
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getExchangeNotice(target));
		} else if (type == 0
				|| type == 111) {
			// Pairs 0/111, 1/140 and 2/150 each send the same request, so within a pair they
			// differ only in the type echoed back to the listener.
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getApkInfosHttpData(target, 0));
		} else if (type == 1
				|| type == 140) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getApkInfosHttpData(target, 1));
		} else if (type == 2
				|| type == 150) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getApkInfosHttpData(target, 2));
		} else if (type == 160) {
			// 获取兑换分类信息
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getConvertCateHttpData(target));
		} else if (type == 185) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getOtherConvertCateHttpData(target));
		} else if (type == 161) {
			// 获取某种或者某类兑换列表
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getConvertHttpData(target, other));
		} else if (type == 162
				|| type == 173) {
			// Types 162 and 173 are the only branch besides 174-178 that sends the page and size
			// given to the constructor.
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getExchangeHisHttpData(target, page, size));
		} else if (type == 164) {
			// 获取公告类型列表
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getNoticeListHttpData(target, 3));
		} else if (type == 165) {
			// 获取公告内容
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getNoticeContentHttpData(target, other));
		} else if (type == 166) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getShowSingelHttpData(target, other));
		} else if (type == 167) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getNewTaskHttpData(target));
		} else if (type == 169) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getShareHttpData(target, 3));
		} else if (type == 168) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getShareHttpData(target, 1));
		} else if (type == 170) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getShareHttpData(target, 2));
		} else if (type == 171) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getTopHttpData(target, 1));
		} else if (type == 172) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getTopHttpData(target, 2));
		} else if (type == 174) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getIncomeDetail(target, page, size));
		} else if (type == 175) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getInvertTable(target, 1, page, size));
		} else if (type == 176) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getInvertTable(target, 2, page, size));
		} else if (type == 178) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getInvertTable(target, 3, page, size));
		} else if (type == 184) {
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getNoticeListHttpData(target, 6));
		} 
		else if (type == 502 || type == 503){
			//调查问卷加入
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getSurveyHttpData(target));
		}
		else if (type == 504){
			httpEntity = Tools.connectToURLRandom(target,
					MyUrlHelper.getShareWifiData(target));
		}

		// No entity means no body can be read, so the task reports 888 together with a null
		// jsonString.
		if (httpEntity == null) {
			code = http_is_null;
			return false;
		}
		try {
			String str = EntityUtils.toString(httpEntity);
			if (!TextUtils.isEmpty(str)) {
				code = MyUrlHelper.getStateCode(str);
				// Only a state code of 100 copies the account counters out of the same response
				// body into the application object.
				if (code == 100) {
					theApp.setValuesByJson(str);
				}
				// These types send nothing to the listener beyond the state code, so jsonString
				// stays null for them.
				if (type == 100
						|| type == 110
						|| type == 120
						|| type == 169
						|| type == 168 
						|| type == 170) {
					// these types only report the state code
				} else if (type == 130) {
					jsonString = MyUrlHelper.getRJsonString(str);
				} else if (type == 0
						|| type == 111
						|| type == 1
						|| type == 2
						|| type == 140
						|| type == 150
						|| type == 160
						|| type == 185
						|| type == 161
						|| type == 162
						|| type == 173
						|| type == 164
						|| type == 165
						|| type == 166
						|| type == 167
						|| type == 171
						|| type == 172 
						||type == 174
						|| type == 175
						|| type == 176
						|| type == 178
						|| type == 184
						|| type == 502
						|| type == 503) {
					jsonString = MyUrlHelper.getRJsonString(str);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on success and on failure alike; callers must inspect code instead of the task
		// result.
		return false;
	}

	@Override
	protected void onPostExecute(Activity target, Boolean result) {
		super.onPostExecute(target, result);
		// Runs on every outcome, including 888 and -1. If the activity was collected, the
		// weak-target base class skips this method and the listener is never called.
		if (listener != null) {
			listener.onLoadCompleted(jsonString, code, type);
		}
	}

	/**
	 * Creates the folder as a side effect and returns null when logger.txt is absent or has no
	 * "imei" key. The JSONObject is built before the emptiness check, so an empty file throws
	 * JSONException, which is caught and also yields null.
	 */
	private String getOldImeiFromSD(Context context) {
		String imei = null;
		File imeiFolder = new File(MyConstants.SDFILEPATH);
		File imeiPath = new File(MyConstants.SDFILEPATH + "logger.txt");
		try {
			if (!imeiFolder.exists()) {
				imeiFolder.mkdirs();
			}
			if (imeiPath.exists()) {
				String jsonString = MyUtils.readTxtFile(imeiPath);
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!TextUtils.isEmpty(jsonString)) {
					if (jsonObject.has("imei")) {
						imei = jsonObject.getString("imei");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imei;
	}

}
