package and.ksgo.vavo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捆绑推荐的应用
 */
public class BindInfo extends AdInfo {
	public int adId;
	public String link;
	public String title;
	public String packageName;

	/**
	 * 解析一条捆绑应用，缺少字段时返回null
	 */
	public static BindInfo create(Context context, JSONObject obj) {
		// A null obj gives null. Every field is required, and one missing or mistyped key turns
		// the whole entry into null.
		BindInfo bindInfo = null;
		if (obj != null) {
			bindInfo = new BindInfo();
			try {
				bindInfo.adId = obj.getInt("adId");
				bindInfo.link = obj.getString("link");
				bindInfo.title = obj.getString("title");
				bindInfo.packageName = obj.getString("packageName");
				bindInfo.netType = obj.getInt("netType");
			} catch (JSONException e) {
				e.printStackTrace();
				bindInfo = null;
			}
		}
		return bindInfo;
	}
}
