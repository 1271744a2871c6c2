/*
 * Holds app-wide static state: the screen size in pixels and the latest location fix, kept both as
 * an object and as text fields. The fields are plain public statics, so every reader sees whatever
 * value the last writer stored.
 */
package solrinor.app.xfb.utils;

import solrinor.app.xfb.entity.LocationInfo;

/**
 * 全局变量: 屏幕尺寸(MainSplashActivity 写入)和最近一次定位(SolvivoLocationManager 写入)。
 */
public class UtilsVar {
	/** 屏幕宽高(px), 未取到时为 0 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/** 最近一次定位结果 */
	public static LocationInfo locationInfo;
	/** 经度、纬度和城市, 文本形式; 定位失败时为 "0.0"、"0.0" 和 "" */
	public static String LOCATION_X = "";
	public static String LOCATION_Y = "";
	public static String LOCATION_CITY = "";
	/** 定位成功但反查城市失败 */
	public static boolean IS_LOCATION_GEOCODE_FAILED = false;
}
