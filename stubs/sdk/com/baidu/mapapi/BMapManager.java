/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi): the map engine manager. The stand-in map
 * (MapView) draws its markers itself and needs no map key, so init accepts at once.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/**
	 * 初始化地图引擎；不需要授权Key，监听器立即收到授权通过(0)
	 */
	public boolean init(MKGeneralListener listener) {
		// Only the permission callback is ever made, synchronously within init; onGetNetworkState,
		// which the Baidu SDK calls on a network error, is never called here.
		if (listener != null) {
			listener.onGetPermissionState(0);
		}
		return true;
	}
}
