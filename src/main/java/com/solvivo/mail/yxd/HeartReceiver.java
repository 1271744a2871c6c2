/*
 * Keeps the heart switch and the heart start time in the private "yxd_heart" preferences, which
 * HeartService and MailUtil share. On any broadcast this receiver gets, it restarts HeartService
 * when the switch is on. Both setters use commit, so a read right after a save sees the new value.
 */
package com.solvivo.mail.yxd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 心跳开关与开始时间的保存；收到广播（如开机）时，心跳开启则重新启动HeartService
 */
public class HeartReceiver extends BroadcastReceiver {
	static final String PREFS = "yxd_heart";
	private static final String KEY_START_TIME = "startTime";
	private static final String KEY_START_SERVICE = "startService";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked; every delivered broadcast is handled the same way.
		if (isStartService(context)) {
			context.startService(new Intent(context, HeartService.class));
		}
	}

	/** 保存心跳开始时间（毫秒），0表示下次心跳服务启动时重新计时 */
	public static void saveStartTime(Context context, long time) {
		prefs(context).edit().putLong(KEY_START_TIME, time).commit();
	}

	static long getStartTime(Context context) {
		// Returns 0 when no time was ever saved or it was reset; HeartService then starts the
		// count from its own creation time.
		return prefs(context).getLong(KEY_START_TIME, 0);
	}

	/** 保存是否开启心跳 */
	public static void saveStartService(Context context, boolean start) {
		prefs(context).edit().putBoolean(KEY_START_SERVICE, start).commit();
	}

	static boolean isStartService(Context context) {
		// The switch is off by default, so nothing is started or logged until
		// saveStartService(true) is called.
		return prefs(context).getBoolean(KEY_START_SERVICE, false);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
