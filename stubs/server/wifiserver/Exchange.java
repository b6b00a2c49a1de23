package wifiserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement server's exchange and notice paths (convert/*, notice/*) and its blank images:
 * exchanges are deducted from the user's balance and recorded in data's "records"; a Wi-Fi card
 * is handed out from its category's "cards" at once, an "auto" category completes at once, others
 * stay in progress.
 */
class Exchange {
	private static byte[] png;

	static boolean route(HttpExchange exchange, String path, Map<String, String> q) throws Exception {
		JSONObject data = WifiServer.data;
		if (path.endsWith(".png")) {
			WifiServer.send(exchange, 200, "image/png", blankPng());
		} else if (path.equals("/convert/cates")) {
			JSONArray r = new JSONArray();
			JSONArray cates = data.getJSONArray("convert_cates");
			for (int i = 0; i < cates.length(); i++) {
				JSONObject cate = pick(cates.getJSONObject(i), "id", "name", "money", "des1", "des2", "remark", "remark1");
				r.put(cate.put("is_active", cates.getJSONObject(i).getJSONArray("cards").length() > 0 ? 1 : 0));
			}
			WifiServer.api(exchange, WifiServer.user(q), 100, r);
		} else if (path.equals("/convert/others")) {
			JSONArray r = new JSONArray();
			JSONArray others = data.getJSONArray("convert_others");
			for (int i = 0; i < others.length(); i++) {
				r.put(pick(others.getJSONObject(i), "id", "name", "title", "logo", "convert_type", "des1", "des2"));
			}
			WifiServer.api(exchange, WifiServer.user(q), 100, r);
		} else if (path.equals("/convert/items")) {
			JSONArray r = new JSONArray();
			JSONArray items = data.getJSONArray("convert_items");
			for (int i = 0; i < items.length(); i++) {
				if (String.valueOf(items.getJSONObject(i).getInt("cate")).equals(q.get("cate"))) {
					r.put(pick(items.getJSONObject(i), "id", "name", "money"));
				}
			}
			WifiServer.api(exchange, WifiServer.user(q), 100, r);
		} else if (path.equals("/convert/submit")) {
			JSONObject user = WifiServer.user(q);
			WifiServer.api(exchange, user, submit(user, Integer.parseInt(q.get("id")), q.get("account"), "1".equals(q.get("flag"))), null);
		} else if (path.equals("/convert/records")) {
			JSONObject user = WifiServer.user(q);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject record : TableApi.list(data.getJSONArray("records"))) {
				if (record.getString("newId").equals(user.getString("newId"))) {
					mine.add(0, record);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject record : TableApi.page(mine, q)) {
				list.put(pick(record, "id", "event", "date", "is_complete", "convertType", "wifiNumber", "wifiPassword",
						"wifiType", "wifiActiveTime", "money", "logo", "account"));
			}
			WifiServer.api(exchange, user, 100, new JSONObject().put("convert_rec_list", list));
		} else if (path.equals("/convert/notice")) {
			JSONArray list = new JSONArray();
			JSONArray records = data.getJSONArray("records");
			for (int i = records.length() - 1; i >= 0 && list.length() < 10; i--) {
				JSONObject record = records.getJSONObject(i);
				JSONObject owner = WifiServer.users.get(record.getString("newId"));
				String name = owner.optString("u_nick").length() > 0 ? owner.getString("u_nick") : owner.getString("uid");
				list.put(new JSONObject().put("user", URLEncoder.encode(name, "UTF-8"))
						.put("convert_name", record.getString("event")).put("convert_date", record.getString("date")));
			}
			// the newest notice to show as a notification
			JSONObject noti = null;
			for (JSONObject notice : notices(-1)) {
				if (noti == null && notice.getInt("show_as_noti") == 1) {
					noti = notice;
				}
			}
			WifiServer.api(exchange, WifiServer.user(q), 100, new JSONObject().put("records", list)
					.put("noti_title", noti == null ? "" : noti.getString("name")).put("noti_id", noti == null ? 0 : noti.getInt("id")));
		} else if (path.equals("/notice/list")) {
			JSONArray ejs = new JSONArray();
			for (JSONObject notice : notices(Integer.parseInt(q.get("kind")))) {
				ejs.put(pick(notice, "id", "name", "date", "show_as_noti"));
			}
			WifiServer.api(exchange, WifiServer.user(q), 100, new JSONObject().put("ejs", ejs));
		} else if (path.equals("/notice/content")) {
			JSONObject notice = find(data.getJSONArray("notices"), Integer.parseInt(q.get("id")));
			if (notice == null) {
				WifiServer.api(exchange, WifiServer.user(q), 104, null);
			} else {
				WifiServer.api(exchange, WifiServer.user(q), 100, notice.getJSONArray("content"));
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Deducts and records one exchange: flag 0 a Wi-Fi card by its category id, flag 1 an item of
	 * an other category with the account. Returns the state code: 100, 102 too few points, 104 no
	 * such card or item.
	 */
	private static int submit(JSONObject user, int id, String account, boolean other) throws JSONException {
		JSONObject data = WifiServer.data;
		JSONObject item = other ? find(data.getJSONArray("convert_items"), id) : find(data.getJSONArray("convert_cates"), id);
		if (item == null) {
			return 104;
		}
		int money = item.getInt("money");
		if (money > user.getInt("surplus_income")) {
			return 102;
		}
		JSONObject cate = other ? find(data.getJSONArray("convert_others"), item.getInt("cate")) : item;
		user.put("surplus_income", user.getInt("surplus_income") - money);
		user.put("convert_money", user.getInt("convert_money") + money).put("convert_nums", user.getInt("convert_nums") + 1);
		JSONObject record = new JSONObject().put("id", data.getJSONArray("records").length() + 1)
				.put("newId", user.getString("newId")).put("event", item.getString("name")).put("date", TableApi.now())
				.put("is_complete", 0).put("convertType", other ? cate.getInt("convert_type") : 0).put("wifiNumber", "")
				.put("wifiPassword", "").put("wifiType", 0).put("wifiActiveTime", "").put("money", money)
				.put("logo", other ? cate.getString("logo") : "").put("account", account == null ? "" : account);
		if (!other && cate.getJSONArray("cards").length() > 0) {
			JSONObject card = (JSONObject) cate.getJSONArray("cards").remove(0);
			Calendar until = Calendar.getInstance();
			until.add(Calendar.DAY_OF_MONTH, cate.getInt("days"));
			record.put("is_complete", 1).put("wifiNumber", card.getString("number"))
					.put("wifiPassword", card.getString("password")).put("wifiType", id)
					.put("wifiActiveTime", new SimpleDateFormat("yyyy-MM-dd").format(until.getTime()));
		} else if (other && cate.getBoolean("auto")) {
			record.put("is_complete", 1);
		}
		if (record.getInt("is_complete") == 1) {
			user.put("real_money", user.getInt("real_money") + money / 100);
		}
		data.getJSONArray("records").put(record);
		return 100;
	}

	/** The notices of a kind (-1: all), newest first. */
	private static List<JSONObject> notices(int kind) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray notices = WifiServer.data.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			if (kind == -1 || notices.getJSONObject(i).getInt("kind") == kind) {
				list.add(notices.getJSONObject(i));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("date").compareTo(a.optString("date"));
			}
		});
		return list;
	}

	static JSONObject find(JSONArray list, int id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == id) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	/** A solid mid-grey image, for any picture the app loads. */
	static synchronized byte[] blankPng() throws IOException {
		if (png == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					image.setRGB(x, y, 0x808080);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		}
		return png;
	}
}
