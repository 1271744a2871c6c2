/*
 * Keeps client facts in static fields and turns them into the headers that every NetManager
 * request carries. init fills version from the package manager. model and osVersion come from
 * Build when the class loads, and imei, APP_COMPANY and ispos hold whatever was last assigned to
 * them. getHeads adds gzip acceptance to the map from getHeadsNoZip, which builds a new map on
 * each call, so a caller can change its copy freely.
 */
package solrinor.app.xfb.net;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.solvivo.solrinor.AgentApp;

import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.utils.StringUtils;

/**
 * 客户端信息:版本号、设备标识、是否定位、渠道,以及每个请求带的请求头
 */
public class Apn {

	/** 客户端版本号(versionName),init 时读取 */
	public static String version;
	/** 设备标识 */
	public static String imei;
	/** 是否定位成功:1 成功,0 失败 */
	public static int ispos = 0;
	/** 渠道号(assets 中读取) */
	public static String APP_COMPANY;
	/** 机型 */
	public static String model = Build.MODEL;
	/** 系统版本 */
	public static String osVersion = Build.VERSION.RELEASE;

	/**
	 * 读取当前应用的版本号。取不到应用或包信息时 version 不变。
	 */
	public static void init() {
		try {
			Application app = AgentApp.getSelf();
			if (app != null) {
				PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
				version = pi.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求头(接受 gzip 压缩的返回)
	 */
	public static Map<String, String> getHeads() {
		// The map is new on each call, so adding Accept-Encoding here never shows up in a later
		// getHeadsNoZip result.
		Map<String, String> heads = getHeadsNoZip();
		heads.put("Accept-Encoding", "gzip");
		return heads;
	}

	/**
	 * 请求头(不压缩,用于上传和下载文件)。空值不放入。
	 */
	public static Map<String, String> getHeadsNoZip() {
		Map<String, String> heads = new HashMap<String, String>();
		put(heads, "version", version);
		put(heads, "imei", imei);
		put(heads, "model", model);
		put(heads, "osversion", osVersion);
		put(heads, "company", APP_COMPANY);
		// Because ispos is an int, this header is always sent, as "0" until a location succeeds.
		put(heads, "ispos", String.valueOf(ispos));
		return heads;
	}

	/**
	 * Null and empty values are skipped, so a header whose field is unset is left out instead of
	 * being sent empty.
	 */
	private static void put(Map<String, String> heads, String key, String value) {
		if (!StringUtils.isNullOrEmpty(value)) {
			heads.put(key, value);
		}
	}
}
