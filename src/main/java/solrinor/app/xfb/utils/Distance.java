/*
 * Turns two coordinate pairs into a kilometre string. String inputs go through getDouble, where
 * blank or bad text becomes 0; any zero coordinate yields ">N km" instead of a distance, and equal
 * points yield 0.0km. distance works on the WGS84 ellipsoid, newDistance uses a haversine on a
 * sphere of radius EARTH_RADIUS2, and the two-string form measures from the device's stored
 * location. DEF_DISTINCT is a static shared by all calls, and each call resets it before use.
 */
package solrinor.app.xfb.utils;

import com.solvivo.solrinor.AgentApp;

import solrinor.app.xfb.net.Apn;

public class Distance {
	private static final double D2R = 0.017453;// π/180 每度所对应的弧度
	public static final double PI = 3.14159265354;
	private static final double SEMI_MAJOR_AXIS = 6378137.0; // WGS84中的长半轴a
	private static final double ECCENTRICITY_SQUARED = 6.739496742337E-3;// 偏心率的平方
	/**
	 * Cutoff above which results lose their decimals; every public entry point overwrites it, so
	 * it holds the value set by the last call.
	 */
	private static int DEF_DISTINCT = 20; // 比较的距离(km)
	private static double EARTH_RADIUS2 = 6378.137;// 地球半径
	// 这个是定位获得的经度

	private static Double x = 0D;
	/**
	 * Last known device position, kept across calls; when no location info is available, the
	 * previous values stay in use.
	 */
	private static Double y = 0D;// 这个是定位获得的纬度

	public static String distance(String fromX, String fromY, String toX, String toY) {
		String st = "";
		try {
			st = distance(fromX, fromY, toX, toY, false);
		} catch (Exception e) {
		}
		return st;
	}

	/**
	 * isXF is not forwarded: the double overload it calls passes false.
	 */
	public static String distance(String fromX, String fromY, String toX, String toY, boolean isXF) {
		String st = "";
		try {
			st = distance(getDouble(fromX), getDouble(fromY), getDouble(toX), getDouble(toY));
		} catch (Exception e) {
		}
		return st;
	}

	/**
	 * Returns 0 for null, empty or unparseable text, which the callers then report as >N km.
	 */
	public static double getDouble(String st) {
		Double d = 0.0;
		if (!StringUtils.isNullOrEmpty(st)) {
			try {
				d = Double.valueOf(st);
			} catch (Exception E) {
			}
		}
		return d;
	}

	/**
	 * 根据经纬度，返回距离描述, 大于DEF_DISTINCT时不保留小数点
	 * 
	 * @return String
	 */
	public static String distance(double lat1, double lng1, double lat2, double lng2) {
		return distance(lat1, lng1, lat2, lng2, false);
	}

	public static String distance(double lat1, double lng1, double lat2, double lng2, boolean isXF) {
		if (isXF) {
			DEF_DISTINCT = 10;
		} else {
			DEF_DISTINCT = 10;
		}
		String result = "";
		// A zero in any coordinate counts as no position, so (0, 116.4) gives >10km.
		if (lat1 == 0 || lng1 == 0 || lat2 == 0 || lng2 == 0) {
			result = ">" + DEF_DISTINCT + "km";
			return result;
		}
		if (lng1 == lng2 && lat1 == lat2) {
			result = "0.0km";
			return result;
		}
		// 角度换算成弧度
		double fdLambda = (lng1 - lng2) * D2R;
		double fdPhi = (lat1 - lat2) * D2R;
		double fPhimean = ((lat1 + lat2) / 2.0) * D2R;
		// fRho and fNu are the meridional and prime-vertical radii at the mean latitude; fz is the
		// haversine central angle, fAlpha an azimuth, and fR blends the two radii for that
		// direction before metres are turned into km.
		double fTemp = 1 - ECCENTRICITY_SQUARED * Math.pow(Math.sin(fPhimean), 2);
		double fRho = (SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / Math.pow(fTemp, 1.5);
		double fNu = SEMI_MAJOR_AXIS
		        / (Math.sqrt(1 - ECCENTRICITY_SQUARED * (Math.sin(fPhimean) * Math.sin(fPhimean))));
		double fz = Math.asin(Math.sqrt(Math.pow(Math.sin(fdPhi / 2), 2) + Math.cos(lat2 * D2R) * Math.cos(lat1 * D2R)
		        * Math.pow(Math.sin(fdLambda / 2), 2)));
		fz = 2 * fz;
		double fAlpha = Math.cos(lat2 * D2R) * Math.sin(fdLambda) * 1 / Math.sin(fz);
		fAlpha = Math.asin(fAlpha);
		double fR = (fRho * fNu) / ((fRho * Math.pow(Math.sin(fAlpha), 2)) + (fNu * Math.pow(Math.cos(fAlpha), 2)));

		double distince = fz * fR / 1000;
		// Above the cutoff the km value is truncated, so 12.7 becomes 12km; at or below it, the
		// value goes through StringUtils.formatNumber.
		if (distince > DEF_DISTINCT) {
			result = (int) (distince) + "km";
		} else {
			result = StringUtils.formatNumber(distince) + "km";
		}
		return result;
	}

	public static String newDistance(double lat1, double lng1, double lat2, double lng2, boolean isXF) {
		if (isXF) {
			DEF_DISTINCT = 10;
		} else {
			DEF_DISTINCT = 10;
		}
		String result = "";
		if (lng1 == 0 || lat1 == 0 || lng2 == 0 || lat2 == 0) {
			result = ">" + DEF_DISTINCT + "km";
			return result;
		}
		if (lat1 == lat2 && lng1 == lng2) {
			return "0.0km";
		}
		// a is the difference of the converted lng arguments and b that of the lat arguments; s is
		// the haversine central angle times EARTH_RADIUS2, so it is already in km.
		double radLat1 = rad(lng1);
		double radLat2 = rad(lng2);
		double a = radLat1 - radLat2;
		double b = rad(lat1) - rad(lat2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
		        * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS2;
		double distince = s;
		if (distince > DEF_DISTINCT) {
			result = (int) (distince) + "km";
		} else {
			result = StringUtils.formatNumber(distince) + "km";
		}
		return result;
	}

	private static double rad(double n) {
		return n * Math.PI / 180.0;
	}

	public static String distance(String longAndLat1, String longAndLat2) {
		return distance(longAndLat1, longAndLat2, false);
	}

	/**
	 * Uses a 50 km cutoff when isXF is set and 20 otherwise; without a fix (Apn.ispos not 1) no
	 * distance is computed.
	 */
	public static String distance(String longAndLat1, String longAndLat2, boolean isXF) {
		if (isXF) {
			DEF_DISTINCT = 50;
		} else {
			DEF_DISTINCT = 20;
		}
		String result = "";
		if (Apn.ispos != 1) {
			result = ">" + DEF_DISTINCT + "km";
		} else {

			if (AgentApp.getSelf().getSolvivoLocationManager().getInfo() != null) {
				x = AgentApp.getSelf().getSolvivoLocationManager().getInfo().getLongitude();
				y = AgentApp.getSelf().getSolvivoLocationManager().getInfo().getLatitude();
			}
			if (x == null) {
				x = 0D;
			}
			if (y == null) {
				y = 0D;
			}
			// The two string arguments become lat1 and lng1, and the stored x and y become lat2
			// and lng2 of newDistance.
			result = newDistance(getDouble(longAndLat1), getDouble(longAndLat2), x, y, isXF);
		}

		return result;
	}

}
