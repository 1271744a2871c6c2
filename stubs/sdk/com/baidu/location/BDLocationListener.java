/*
 * Stand-in for the Baidu location SDK (com.baidu.location): hears the positions that a
 * LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {
	/** 定位结果；无法定位时经度为Double.MIN_VALUE */
	public void onReceiveLocation(BDLocation location);

	/** 周边POI结果 */
	public void onReceivePoi(BDLocation poiLocation);
}
