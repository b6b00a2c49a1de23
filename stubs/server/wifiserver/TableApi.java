package wifiserver;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's tables: the income records (user/income), computed from the users in memory and cut
 * into pages of the request.
 */
public class TableApi {
	static boolean route(HttpExchange exchange, String path, Map<String, String> q) throws Exception {
		if (path.equals("/user/income")) {
			JSONObject user = WifiServer.user(q);
			List<JSONObject> incomes = list(user.optJSONArray("incomes"));
			Collections.reverse(incomes);
			JSONObject r = new JSONObject();
			r.put("user_income_list", new JSONArray(page(incomes, q)));
			WifiServer.api(exchange, user, 100, r);
			return true;
		}
		return false;
	}

	/** Records an income of the user; whatever credits the user's totals records it here. */
	public static void income(JSONObject user, String event, int money) throws JSONException {
		if (!user.has("incomes")) {
			user.put("incomes", new JSONArray());
		}
		JSONObject income = new JSONObject();
		income.put("event", event);
		income.put("date", now());
		income.put("money", money);
		user.getJSONArray("incomes").put(income);
	}

	/** Now as the app's parsers cut dates: yyyyMMdd, two characters they skip, HHmmss. */
	static String now() {
		return new SimpleDateFormat("yyyyMMdd'00'HHmmss").format(new Date());
	}

	/** The request's page (from 1) of the list, size rows a page. */
	static List<JSONObject> page(List<JSONObject> list, Map<String, String> q) {
		int size = Integer.parseInt(q.get("size"));
		int from = Math.min((Integer.parseInt(q.get("page")) - 1) * size, list.size());
		return new ArrayList<JSONObject>(list.subList(from, Math.min(from + size, list.size())));
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
