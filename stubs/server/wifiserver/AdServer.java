package wifiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's server (MainConnect's ads.example, and ads-backup.example), which is not
 * available: the update answer /json/softud.jsp?pos= (the app's entry), the bind list
 * /json/bind_info_list.jsp?cid= (the account's apps) and the APK files they link to, /apk/<file>, all
 * from the "ads" part of data.json. The APK files are real (WifiServer.apk builds them with aapt).
 */
class AdServer {
	/** Answers a request to an ad host; false for any other host. */
	static boolean route(HttpExchange exchange, String path, Map<String, String> q) throws Exception {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null || !host.matches("ads(-backup)?\\.example(:\\d+)?")) {
			return false;
		}
		JSONObject ads = WifiServer.data.getJSONObject("ads");
		if (path.equals("/json/softud.jsp")) {
			JSONObject app = find(ads.getJSONArray("apps"), "pos", q.get("pos"));
			if (app != null) {
				JSONObject r = new JSONObject(app.toString());
				r.remove("pos");
				r.remove("package");
				r.put("link", "http://" + host + "/apk/" + r.remove("file"));
				json(exchange, r.toString());
				return true;
			}
		} else if (path.equals("/json/bind_info_list.jsp")) {
			JSONArray binds = ads.getJSONArray("binds");
			JSONArray list = new JSONArray();
			for (int i = 0; i < binds.length(); i++) {
				JSONObject bind = binds.getJSONObject(i);
				if (bind.getString("cid").equals(q.get("cid"))) {
					JSONObject r = new JSONObject();
					for (String key : new String[] { "adId", "title", "packageName", "netType" }) {
						r.put(key, bind.get(key));
					}
					r.put("link", "http://" + host + "/apk/" + bind.getString("file"));
					list.put(r);
				}
			}
			json(exchange, list.toString());
			return true;
		} else if (path.startsWith("/apk/")) {
			String file = path.substring("/apk/".length());
			JSONObject app = find(ads.getJSONArray("apps"), "file", file);
			JSONObject bind = find(ads.getJSONArray("binds"), "file", file);
			if (app != null) {
				WifiServer.sendFile(exchange, WifiServer.apk(app.getString("package"), app.getInt("verId")));
				return true;
			} else if (bind != null) {
				WifiServer.sendFile(exchange, WifiServer.apk(bind.getString("packageName"), 1));
				return true;
			}
		}
		WifiServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		return true;
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		WifiServer.send(exchange, 200, "application/json; charset=UTF-8", body.getBytes("UTF-8"));
	}
}
