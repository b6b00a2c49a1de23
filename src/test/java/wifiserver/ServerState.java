package wifiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement server's in-memory state, as tests read and set it.
 */
public class ServerState {

	/** The user of this newId, or null before the server has seen it. */
	public static JSONObject user(String newId) {
		// Returns the server's own object, so changes to it show in later answers.
		synchronized (WifiServer.class) {
			return WifiServer.users.get(newId);
		}
	}

	/** The app of data.json with this id. */
	public static JSONObject app(int id) throws JSONException {
		JSONArray apps = WifiServer.data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getInt("id") == id) {
				return apps.getJSONObject(i);
			}
		}
		// Null when no app in data.json has this id.
		return null;
	}
}
