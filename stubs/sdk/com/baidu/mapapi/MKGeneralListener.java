/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi): the listener that hears the network and key
 * checks of BMapManager.init.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	/** 网络错误时回调 */
	public void onGetNetworkState(int iError);

	/** 授权Key检查结果，0为通过 */
	public void onGetPermissionState(int iError);
}
