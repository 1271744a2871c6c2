/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.onlineconfig): hears the online
 * configuration. The stand-in MobclickAgent never delivers any.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	public void onDataReceived(JSONObject data);
}
