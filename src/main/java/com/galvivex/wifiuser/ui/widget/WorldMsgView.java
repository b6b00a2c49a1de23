/*
 * Loads exchange records (request type 130) into the static worldMsg list and, when the response's
 * notification id differs from the one stored by MySpData, saves it and posts a notification that
 * opens MoreSysActivity. The handler steps through worldMsg one entry every 5000 ms using the
 * static index; past the last entry it resets index, clears the list and reloads. worldMsg, index
 * and asyncLoad are static, so all instances share them, and each load cancels the previous
 * request.
 */
package com.galvivex.wifiuser.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galvivex.wifiuser.async.loadimage.AsyncLoadUrl;
import com.galvivex.wifiuser.entity.ExchangeInfo;
import com.galvivex.wifiuser.minterface.AsyncUrlCompleteListener;
import com.galvivex.wifiuser.ui.MoreSysActivity;
import com.galvivex.wifiuser.util.MySpData;
import com.galvivex.wifiuser.util.MyUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldMsgView implements AsyncUrlCompleteListener {
	private static WorldMsgView mInstance;
	public static List<ExchangeInfo> worldMsg = new ArrayList<ExchangeInfo>();
	private static AsyncLoadUrl asyncLoad;
	private static int index = 0;
	private Activity context;

	/**
	 * Leaves context null and starts no request.
	 */
	public WorldMsgView() {
	}

	public WorldMsgView(Activity _context) {
		context = _context;
		loadMsg();
	}

	private void loadMsg() {
		if (asyncLoad != null) {
			asyncLoad.cancel(true);
		}
		asyncLoad = new AsyncLoadUrl(context, 130, 0, 0, -1, this);
		asyncLoad.execute();
	}

	private void updateMsg() {
		if (worldMsg != null || worldMsg.size() > 0) {
			worldMsg.clear();
			loadMsg();
		}
	}

	
	public void removeCurHandler() {
		if (showMsgHandler !=null) {
			showMsgHandler.removeMessages(0);
		}
	}

	private Handler showMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (worldMsg != null && worldMsg.size() > 0) {
					// Past the end the loop stops: pending messages are removed and none is
					// rescheduled, so message 0 must be sent again to resume.
					if (index >= worldMsg.size()) {
						index = 0;
						removeMessages(0);
						updateMsg();
					} else {
						ExchangeInfo info = worldMsg.get(index);
						index++;
						sendEmptyMessageDelayed(0, 5000);
					}
				}
			}
		};
	};

	@Override
	public void onLoadCompleted(Object object, int code, int type) {
		if (object != null && code == 100) {
			try {
				String contentString = (String) object;
				if (!TextUtils.isEmpty(contentString)) {
					final JSONObject jsonObject = new JSONObject(contentString);
					JSONArray jsonArray = jsonObject.getJSONArray("records");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						ExchangeInfo eInfo = new ExchangeInfo();
						eInfo.setUser(URLDecoder.decode(jObject
								.getString("user")));
						eInfo.setConvert_name(jObject
								.getString("convert_name"));
						// Keeps characters 10–11 and 12–13 of convert_date joined by a colon; a
						// value shorter than 14 characters makes substring throw an exception the
						// JSONException catch does not cover.
						eInfo.setConvert_date(jObject.getString("convert_date")
								.substring(10, 12)
								+ ":"
								+ jObject.getString("convert_date").substring(
										12, 14));
						// Entries are appended to the shared list; only updateMsg clears it before
						// a reload.
						worldMsg.add(eInfo);
					}

					final String title = jsonObject.getString("noti_title");
					final int notiId = jsonObject.getInt("noti_id");
					final int scrNotiId = MySpData.getNotiId(context);

					// An id of 0 never notifies, and an id equal to the stored one is not notified
					// again.
					if (notiId != 0 && scrNotiId != notiId) {
						MySpData.saveNotiId(context, notiId);
						MyUtils.notify(context, title, "点击查看",
								new Intent(context, MoreSysActivity.class));
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
