/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the device's location service. The
 * device position is a setting, read from Java system properties on each fix:
 *   solvivo.location.lat  (default 39.915)    latitude in degrees
 *   solvivo.location.lng  (default 116.404)   longitude in degrees
 *   solvivo.location.city (default 北京市)     city; empty means reverse geocoding failed
 *                                             (no city and no address)
 *   solvivo.location.addr (default 北京市东城区) address; empty gives the city
 * A latitude or longitude that is not a number means no fix (longitude Double.MIN_VALUE).
 * After start(), the fix is delivered once on the main looper to every registered listener.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored here, unlike the Baidu SDK, where it connects the client to its
	 * location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始定位；结果随后在主线程送到监听器 */
	public void start() {
		started = true;
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	/** 停止定位；尚未送出的结果不再送出 */
	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation readLocation() {
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(System.getProperty("solvivo.location.lat", "39.915").trim());
			lng = Double.parseDouble(System.getProperty("solvivo.location.lng", "116.404").trim());
		} catch (NumberFormatException e) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null);
		}
		String city = null;
		String addr = null;
		if (option.isAddressWanted()) {
			city = System.getProperty("solvivo.location.city", "北京市");
			addr = System.getProperty("solvivo.location.addr", "北京市东城区");
			if (city.length() == 0) {
				city = null;
				addr = null;
			} else if (addr.length() == 0) {
				addr = city;
			}
		}
		return new BDLocation(lat, lng, city, addr);
	}
}
