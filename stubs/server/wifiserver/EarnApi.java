package wifiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The earn-points paths of the replacement server: the app lists as each user sees them, the
 * reports of installs, trials and sign-ins with their rewards, the daily sign-in, the profile, the
 * new-user tasks and their shares; and on the asset host the explain pages and the APK files
 * (WifiServer.apk). Every reward is credited
 * once; a user's progress is kept per app under "app_state".
 */
class EarnApi {
	private static final String[] APP_KEYS = { "id", "name", "summary", "pkg", "cata", "net", "signal_type",
			"condition", "right_ins", "expri_rewd", "expri_time", "expri_exp", "sign_rewd", "sign_time", "sign_times",
			"sort" };
	/** task/share's platform 1 WeChat moments, 2 Sina Weibo, 3 QZone, and the flag of each. */
	private static final String[] SHARE_KEYS = { null, "is_share_mc", "is_share_sina", "is_share_qq" };

	/** Builds the APK of every app and file that is not built yet. */
	static void buildApks() throws IOException, JSONException {
		JSONArray apps = WifiServer.data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			WifiServer.apk(apps.getJSONObject(i).getString("pkg"), 1);
		}
		JSONObject files = WifiServer.data.getJSONObject("files");
		for (Iterator<?> it = files.keys(); it.hasNext();) {
			JSONObject file = files.getJSONObject((String) it.next());
			WifiServer.apk(file.getString("pkg"), 1);
		}
	}

	/** Answers the paths of this class; false for any other path. */
	static boolean route(HttpExchange exchange, String path, Map<String, String> q) throws Exception {
		if (path.equals("/apps")) {
			JSONObject user = WifiServer.user(q);
			if (user.optBoolean("blacklist")) {
				WifiServer.api(exchange, user, 103, null);
				return true;
			}
			JSONArray r = new JSONArray();
			JSONArray apps = WifiServer.data.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				if (String.valueOf(apps.getJSONObject(i).getInt("list")).equals(q.get("list"))) {
					r.put(apkInfo(user, apps.getJSONObject(i)));
				}
			}
			WifiServer.api(exchange, user, 100, r);
		} else if (path.equals("/apps/report")) {
			JSONObject user = WifiServer.user(q);
			WifiServer.api(exchange, user, report(user, app(q.get("id")), q.get("act")), null);
		} else if (path.equals("/user/sign")) {
			JSONObject user = WifiServer.user(q);
			if (WifiServer.today().equals(user.optString("sign_date"))) {
				WifiServer.api(exchange, user, 15, null);
				return true;
			}
			int reward = reward(user.has("sign_date") ? "sign" : "sign_first");
			credit(user, "每日签到", reward);
			user.put("sign_date", WifiServer.today());
			WifiServer.api(exchange, user, 100, new JSONObject().put("reward", reward));
		} else if (path.equals("/user/info")) {
			JSONObject user = WifiServer.user(q);
			WifiServer.api(exchange, user, profile(user, q), null);
		} else if (path.equals("/task/new")) {
			JSONObject user = WifiServer.user(q);
			JSONObject r = new JSONObject();
			for (int i = 1; i < SHARE_KEYS.length; i++) {
				r.put(SHARE_KEYS[i], user.optInt(SHARE_KEYS[i]));
			}
			WifiServer.api(exchange, user, 100, r);
		} else if (path.equals("/task/share")) {
			JSONObject user = WifiServer.user(q);
			int code = 101;
			int platform = q.containsKey("platform") ? Integer.parseInt(q.get("platform")) : 0;
			if (platform > 0 && platform < SHARE_KEYS.length) {
				code = user.optInt(SHARE_KEYS[platform]) == 1 ? 102 : 100;
				if (code == 100) {
					user.put(SHARE_KEYS[platform], 1);
					credit(user, "分享奖励", reward("share"));
				}
			}
			WifiServer.api(exchange, user, code, null);
		} else if (path.equals("/explain")) {
			JSONObject app = app(q.get("id"));
			if (app == null) {
				WifiServer.send(exchange, 404, "text/plain", "no such app".getBytes("UTF-8"));
				return true;
			}
			String html = "<html><body><h3>" + app.getString("name") + "</h3><p>" + app.getString("summary")
					+ "</p><p>安装后体验" + app.getLong("expri_time") + "秒，获得" + app.getInt("expri_rewd") + "积分："
					+ app.getString("expri_exp") + "</p><p>每次签到体验" + app.getLong("sign_time") + "秒，获得"
					+ app.getInt("sign_rewd") + "积分，共" + app.getInt("sign_times") + "次</p></body></html>";
			WifiServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
		} else if (path.equals("/apk/down")) {
			JSONObject app = app(q.get("app_id"));
			if (app == null) {
				WifiServer.send(exchange, 404, "text/plain", "no such app".getBytes("UTF-8"));
				return true;
			}
			exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
					+ "/apk/" + app.getString("pkg") + ".apk");
			WifiServer.send(exchange, 302, "text/plain", new byte[0]);
		} else if (apkPackage(path) != null) {
			JSONObject file = apkPackage(path);
			WifiServer.sendFile(exchange, WifiServer.apk(file.getString("pkg"), 1));
		} else {
			return false;
		}
		return true;
	}

	/** The list entry of an app with this user's state: trial and sign-ins left, and their times. */
	private static JSONObject apkInfo(JSONObject user, JSONObject app) throws Exception {
		JSONObject state = state(user, app);
		JSONObject info = new JSONObject();
		for (String key : APP_KEYS) {
			info.put(key, app.get(key));
		}
		int id = app.getInt("id");
		info.put("logo", URLEncoder.encode("img/" + id + "_logo.png", "UTF-8"));
		info.put("show1", URLEncoder.encode("img/" + id + "_show1.png", "UTF-8"));
		info.put("show2", URLEncoder.encode("img/" + id + "_show2.png", "UTF-8"));
		info.put("dn_url", URLEncoder.encode("apk/down?app_id={}&imei={}&newId={}&version={}", "UTF-8"));
		long length = WifiServer.apk(app.getString("pkg"), 1).length();
		info.put("size", (length + 1023) / 1024);
		info.put("size_str", String.format("%.2fK", length / 1024f));
		int reTimes = app.getInt("sign_times") - state.optInt("signs");
		boolean signedToday = WifiServer.today().equals(state.optString("sign_date"));
		info.put("sign_reTimes", reTimes);
		info.put("sign_redate", signedToday ? toMidnight() : 0);
		info.put("can_expri", canExpri(app, state) ? 1 : 0);
		info.put("can_sign", app.getInt("can_sign") == 1 && reTimes > 0 && !signedToday ? 1 : 0);
		return info;
	}

	private static boolean canExpri(JSONObject app, JSONObject state) throws JSONException {
		return app.getInt("can_expri") == 1 && !state.optBoolean("expri");
	}

	/** apps/report: 100 when recorded (and the reward credited), 102 when not due, 101 unknown. */
	private static int report(JSONObject user, JSONObject app, String act) throws JSONException {
		if (app == null) {
			return 101;
		}
		JSONObject state = state(user, app);
		if ("active".equals(act) || "install".equals(act)) {
			state.put(act, true);
			return 100;
		} else if ("expri".equals(act)) {
			if (!canExpri(app, state)) {
				return 102;
			}
			state.put("expri", true);
			credit(user, "体验" + app.getString("name"), app.getInt("expri_rewd"));
			return 100;
		} else if ("sign".equals(act)) {
			if (app.getInt("can_sign") != 1 || state.optInt("signs") >= app.getInt("sign_times")
					|| WifiServer.today().equals(state.optString("sign_date"))) {
				return 102;
			}
			state.put("signs", state.optInt("signs") + 1);
			state.put("sign_date", WifiServer.today());
			credit(user, "签到" + app.getString("name"), app.getInt("sign_rewd"));
			return 100;
		}
		return 101;
	}

	/**
	 * user/info: the profile is saved when complete and its phone is no other user's; the first
	 * complete one earns the reward.
	 */
	private static int profile(JSONObject user, Map<String, String> q) throws JSONException {
		String[] keys = { "phone", "qq", "alipay", "nick", "email" };
		for (int i = 0; i < 4; i++) {
			if (q.get(keys[i]) == null || q.get(keys[i]).isEmpty()) {
				return 101;
			}
		}
		for (JSONObject other : WifiServer.users.values()) {
			if (other != user && other.optString("u_phone").equals(q.get("phone"))) {
				return 101;
			}
		}
		for (String key : keys) {
			user.put("u_" + key, q.get(key) == null ? "" : q.get(key));
		}
		if (user.getInt("u_is_per_info") != 1) {
			user.put("u_is_per_info", 1);
			credit(user, "完善资料", reward("profile"));
		}
		return 100;
	}

	private static JSONObject app(String id) throws JSONException {
		JSONArray apps = WifiServer.data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (String.valueOf(apps.getJSONObject(i).getInt("id")).equals(id)) {
				return apps.getJSONObject(i);
			}
		}
		return null;
	}

	/** This user's progress with the app, made empty on first use. */
	private static JSONObject state(JSONObject user, JSONObject app) throws JSONException {
		if (!user.has("app_state")) {
			user.put("app_state", new JSONObject());
		}
		JSONObject states = user.getJSONObject("app_state");
		String id = String.valueOf(app.getInt("id"));
		if (!states.has(id)) {
			states.put(id, new JSONObject());
		}
		return states.getJSONObject(id);
	}

	private static int reward(String kind) throws JSONException {
		return WifiServer.data.getJSONObject("rewards").getInt(kind);
	}

	/** Credits the reward and records it in the user's income table. */
	private static void credit(JSONObject user, String event, int amount) throws JSONException {
		user.put("surplus_income", user.getInt("surplus_income") + amount);
		user.put("total_income", user.getInt("total_income") + amount);
		TableApi.income(user, event, amount);
	}

	private static long toMidnight() {
		Calendar midnight = Calendar.getInstance();
		long now = midnight.getTimeInMillis();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		return midnight.getTimeInMillis() - now;
	}

	/** The package (pkg, name) served at this path: an app's /apk/<pkg>.apk, or a file of data.json. */
	private static JSONObject apkPackage(String path) throws JSONException {
		JSONObject files = WifiServer.data.getJSONObject("files");
		if (files.has(path)) {
			return files.getJSONObject(path);
		}
		JSONArray apps = WifiServer.data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (path.equals("/apk/" + apps.getJSONObject(i).getString("pkg") + ".apk")) {
				return apps.getJSONObject(i);
			}
		}
		return null;
	}
}
