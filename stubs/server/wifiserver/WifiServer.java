package wifiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement server (stand-in for the app's own server, which is not available). It listens on
 * 127.0.0.1:80 for every host name of stubs/hosts, keeps its state in memory, starts from data.json
 * beside it, and computes each answer from that state and the request. Every API answer is the
 * envelope {"code", "r", and the user's totals} that MyUrlHelper reads. The server knows a user by
 * the request's newId.
 */
public class WifiServer {
	private static final String RUNNING = "wifiserver.running";
	private static HttpServer server;
	public static JSONObject data;
	/** Users by newId: the ones of data.json, then every device seen. */
	public static Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private static int nextUid = 20001;
	/** Set by a test: files are sent whole with 200 whatever the Range, as some servers do. */
	public static boolean ignoreRange;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("wifiuser server on 127.0.0.1:80");
	}

	/**
	 * Starts the server; a second call while it runs does nothing. A server that another class
	 * loader of this JVM started (another Robolectric sandbox) is stopped first, so that this one's
	 * state answers.
	 */
	public static synchronized void start() throws IOException, JSONException {
		if (server != null && System.getProperties().get(RUNNING) == server) {
			return;
		}
		stop();
		if (data == null) {
			reset();
		}
		EarnApi.buildApks();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException e) {
			throw new IOException("port 80 is taken: is another server running?", e);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
				}
			}
		});
		server.start();
		System.getProperties().put(RUNNING, server);
	}

	/** Stops the server, so that the app finds it unreachable; its state is kept. */
	public static synchronized void stop() {
		Object running = System.getProperties().remove(RUNNING);
		if (running != null) {
			((HttpServer) running).stop(0);
		}
		server = null;
	}

	/** Sets the state back to data.json. */
	public static synchronized void reset() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(dir(), "data.json").toPath()), "UTF-8"));
		users.clear();
		ignoreRange = false;
		JSONArray others = data.getJSONArray("users");
		for (int i = 0; i < others.length(); i++) {
			JSONObject user = others.getJSONObject(i);
			users.put(user.getString("newId"), user);
		}
	}

	static File dir() {
		return new File(System.getProperty("wifiuser.server.dir", "stubs/server"));
	}

	private static void route(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		synchronized (WifiServer.class) {
			if (AdServer.route(exchange, path, q)) {
				return;
			}
			if (path.equals("/user/init")) {
				JSONObject user = user(q);
				JSONObject r = new JSONObject();
				for (String key : new String[] { "uid", "u_is_per_info", "u_inv_apk", "u_inv_apk_web", "u_phone", "u_qq",
						"u_alipay", "u_nick", "u_email", "money_on", "survey_on" }) {
					r.put(key, user.get(key));
				}
				r.put("u_can_regist", today().equals(user.optString("sign_date")) ? 0 : 1);
				r.put("u_firstSign", user.has("sign_date") ? 0 : 1);
				r.put("is_new_user", user.optBoolean("seen") ? 0 : 1);
				user.put("seen", true);
				JSONObject update = data.optJSONObject("update");
				if (update != null && update.getInt("verId") > Integer.parseInt(q.get("ver"))) {
					update = new JSONObject(update.toString());
					update.put("size", apk("com.elvozo.wifi", update.getInt("verId")).length());
					update.put("url", "http://www.wifiuser.example/update.apk");
					r.put("update", update);
				}
				api(exchange, user, 100, r);
				return;
			}
			if (path.equals("/wifi/share")) {
				JSONObject user = user(q);
				JSONObject hotspot = new JSONObject();
				hotspot.put("ssid", q.get("ssid"));
				hotspot.put("pass", q.get("pass"));
				hotspot.put("uid", user.getString("uid"));
				if (!data.has("shared_wifi")) {
					data.put("shared_wifi", new JSONArray());
				}
				data.getJSONArray("shared_wifi").put(hotspot);
				api(exchange, user, 100, null);
				return;
			}
			if (path.equals("/apps/installed")) {
				JSONObject body = new JSONObject(new String(readBody(exchange), "ISO-8859-1"));
				user(body.getString("newId")).put("pkgs", body.getJSONArray("pkgs"));
				send(exchange, 200, "text/plain", new byte[0]);
				return;
			}
			if (TableApi.route(exchange, path, q)) {
				return;
			}
			if (path.equals("/update.apk")) {
				sendFile(exchange, apk("com.elvozo.wifi", data.getJSONObject("update").getInt("verId")));
				return;
			}
			if (EarnApi.route(exchange, path, q)) {
				return;
			}
			if (Exchange.route(exchange, path, q)) {
				return;
			}
		}
		send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
	}

	/** The user of the request's newId, made with the starting values on first sight. */
	static JSONObject user(Map<String, String> q) throws JSONException {
		JSONObject user = user(q.get("newId"));
		if (!user.has("imei")) {
			user.put("imei", q.get("imei"));
			user.put("inviter", q.containsKey("inviter") ? q.get("inviter") : "");
			JSONObject inviter = TableApi.byUid(user.getString("inviter"));
			if (inviter != null) {
				inviter.put("invite_nums", inviter.getInt("invite_nums") + 1);
			}
		}
		return user;
	}

	static JSONObject user(String newId) throws JSONException {
		JSONObject user = users.get(newId);
		if (user == null) {
			user = new JSONObject(data.getJSONObject("new_user").toString());
			user.put("newId", newId);
			user.put("uid", String.valueOf(nextUid++));
			user.put("u_inv_apk_web", user.getString("u_inv_apk_web") + user.getString("uid"));
			user.put("time", TableApi.now());
			TableApi.income(user, "新用户奖励", user.getInt("total_income"));
			users.put(newId, user);
		}
		return user;
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Sends the envelope: code, r (when not null) and the user's totals. */
	static void api(HttpExchange exchange, JSONObject user, int code, Object r) throws IOException, JSONException {
		JSONObject body = new JSONObject();
		body.put("code", code);
		if (r != null) {
			body.put("r", r);
		}
		for (String key : new String[] { "surplus_income", "total_income", "invite_income", "invite_nums",
				"convert_money", "real_money", "convert_nums" }) {
			body.put(key, user == null ? 0 : user.getInt(key));
		}
		send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/**
	 * A real APK of the package and version, built once with aapt from a manifest of its own, so
	 * that the device's package parser reads it.
	 */
	public static File apk(String pkg, int versionCode) throws IOException {
		File dir = new File(System.getProperty("java.io.tmpdir"), "wifiserver-apks");
		File apk = new File(dir, pkg + "-" + versionCode + ".apk");
		if (!apk.exists()) {
			File manifest = new File(new File(dir, pkg + "-" + versionCode), "AndroidManifest.xml");
			manifest.getParentFile().mkdirs();
			Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
					+ pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode
					+ ".0\"><application/></manifest>").getBytes("UTF-8"));
			try {
				Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
						"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
				if (aapt.waitFor() != 0) {
					throw new IOException("aapt failed for " + pkg);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return apk;
	}

	/** Sends a file with its length, or its tail from a "Range: bytes=N-" request. */
	static void sendFile(HttpExchange exchange, File file) throws IOException {
		byte[] body = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (!ignoreRange && range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			body = java.util.Arrays.copyOfRange(body, from, body.length);
			status = 206;
		}
		send(exchange, status, "application/vnd.android.package-archive", body);
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
