package wifiserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's tables: the income records (user/income), the rankings (top) and the invitees by
 * level (user/invite), computed from the users in memory and cut into pages of the request.
 */
public class TableApi {
	private static final int TOP_SIZE = 20;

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
		if (path.equals("/top")) {
			JSONObject user = WifiServer.user(q);
			final String key = "2".equals(q.get("kind")) ? "invite_nums" : "total_income";
			List<JSONObject> users = new ArrayList<JSONObject>(WifiServer.users.values());
			Collections.sort(users, (a, b) -> b.optInt(key) - a.optInt(key));
			JSONArray r = new JSONArray();
			for (int i = 0; i < users.size() && i < TOP_SIZE; i++) {
				JSONObject top = new JSONObject();
				top.put("u", URLEncoder.encode(name(users.get(i)), "UTF-8"));
				top.put("sort", i + 1);
				top.put("income", users.get(i).getInt("total_income"));
				top.put("nums", users.get(i).getInt("invite_nums"));
				r.put(top);
			}
			WifiServer.api(exchange, user, 100, r);
			return true;
		}
		if (path.equals("/user/invite")) {
			JSONObject user = WifiServer.user(q);
			// level 1: the users the user invited; 2 and 3: the ones they invited in turn
			Set<String> inviters = Collections.singleton(user.getString("uid"));
			List<JSONObject> invitees = new ArrayList<JSONObject>();
			for (int level = 1; level <= Integer.parseInt(q.get("level")); level++) {
				invitees = new ArrayList<JSONObject>();
				for (JSONObject other : WifiServer.users.values()) {
					if (inviters.contains(other.optString("inviter"))) {
						invitees.add(other);
					}
				}
				inviters = new HashSet<String>();
				for (JSONObject invitee : invitees) {
					inviters.add(invitee.getString("uid"));
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject invitee : page(invitees, q)) {
				JSONObject friend = new JSONObject();
				friend.put("friend_uid", invitee.getString("uid"));
				friend.put("friend_invite_uid", invitee.getString("inviter"));
				friend.put("data", invitee.getString("time"));
				friend.put("income", invitee.getInt("total_income"));
				list.put(friend);
			}
			JSONObject r = new JSONObject();
			r.put("invite_size", invitees.size());
			r.put("invite_list", list);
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

	/** The user of the uid, or null. */
	static JSONObject byUid(String uid) {
		for (JSONObject user : WifiServer.users.values()) {
			if (user.optString("uid").equals(uid)) {
				return user;
			}
		}
		return null;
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

	/** The name a ranking shows: the phone with its middle hidden, else the email, else the uid. */
	private static String name(JSONObject user) {
		String phone = user.optString("u_phone");
		if (phone.length() == 11) {
			return phone.substring(0, 3) + "****" + phone.substring(7);
		}
		return user.optString("u_email").length() > 0 ? user.optString("u_email") : user.optString("uid");
	}
}
