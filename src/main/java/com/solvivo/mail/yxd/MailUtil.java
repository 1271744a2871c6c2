/*
 * Appends timestamped event lines to heart.log in the app's files directory. startMail stores the
 * device and app names that prefix every later line, and all writes go through writeHeart.
 * writeHeart does nothing while HeartReceiver's switch is off, so callers need no check of their
 * own.
 */
package com.solvivo.mail.yxd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 心跳日志：在开启心跳的调试设备上，记录设备、应用、被关注的服务的创建和每分钟的心跳，
 * 写在应用files目录的heart.log里
 */
public class MailUtil {
	static final String LOG_NAME = "heart.log";
	private static final String KEY_DEVICE = "device";
	private static final String KEY_APP = "app";

	private MailUtil() {
	}

	/**
	 * 记下设备号、应用名和被关注的服务；心跳开启时启动HeartService
	 */
	public static void startMail(Context context, String deviceId, String appName, Class<?> serviceClass) {
		// The names are saved even when the switch is off, so lines written after it is turned on
		// still carry them.
		HeartReceiver.prefs(context).edit().putString(KEY_DEVICE, deviceId).putString(KEY_APP, appName).commit();
		if (HeartReceiver.isStartService(context)) {
			context.startService(new Intent(context, HeartService.class));
			// serviceClass is only dereferenced when the switch is on.
			writeHeart(context, "start " + serviceClass.getName());
		}
	}

	/**
	 * 被关注的服务在onCreate里调用：心跳开启时记下一次服务创建
	 */
	public static void servicecreate(Context service) {
		writeHeart(service, "create " + service.getClass().getName());
	}

	/**
	 * 心跳开启时往heart.log追加一行：时间 设备号 应用名 事件
	 */
	static synchronized void writeHeart(Context context, String event) {
		if (!HeartReceiver.isStartService(context)) {
			return;
		}
		SharedPreferences prefs = HeartReceiver.prefs(context);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(context.getFilesDir(), LOG_NAME), true);
			// Fields are separated by single spaces; a missing device or app name leaves an empty
			// field between two spaces.
			writer.write(time + " " + prefs.getString(KEY_DEVICE, "") + " " + prefs.getString(KEY_APP, "") + " "
					+ event + "\n");
		} catch (Exception e) {
			// A failed write loses only that one line.
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
