/*
 * Stand-in for the LianLian Pay SDK's helper (solrinor.app.xfb.lianlianpay): reads the JSON
 * answer that MobileSecurePayer hands back.
 */
package solrinor.app.xfb.lianlianpay;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {
	private BaseHelper() {
	}

	/**
	 * 字符串转JSON；不是JSON时返回空对象
	 */
	public static JSONObject string2JSON(String str) {
		if (str != null) {
			try {
				return new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}
}
