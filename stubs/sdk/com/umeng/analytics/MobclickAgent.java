/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics): usage statistics and online
 * configuration. Not served here, so it records and sends nothing, and no online configuration
 * ever arrives.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {
	private MobclickAgent() {
	}

	/**
	 * Empty here; the real agent starts a usage session for statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}
}
