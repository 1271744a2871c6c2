/*
 * Stand-in for the Baidu location SDK (com.baidu.location): one position fix with its city and
 * address.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 城市名，反地址解析失败或未要求地址时为null */
	public String getCity() {
		return city;
	}

	/** 详细地址，反地址解析失败或未要求地址时为null */
	public String getAddrStr() {
		return addrStr;
	}
}
