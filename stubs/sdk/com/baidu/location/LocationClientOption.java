/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the options of a LocationClient.
 * The stand-in's position is a setting (see LocationClient), so the source (GPS) and the
 * coordinate type change nothing; the address type decides whether city and address come along.
 */
package com.baidu.location;

public class LocationClientOption {
	private String addrType = "";

	public void setOpenGps(boolean openGps) {
	}

	/** 坐标类型，如"bd09ll"；设置中的坐标原样给出 */
	public void setCoorType(String coorType) {
	}

	/** "all"时定位结果带城市和地址 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	boolean isAddressWanted() {
		return "all".equals(addrType);
	}
}
