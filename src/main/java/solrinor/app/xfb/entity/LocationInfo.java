/*
 * An immutable, serializable location: the coordinates are always set, while city and description
 * are optional and cannot change once the object is built.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 定位结果:经纬度、城市和地址
 */
public class LocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;
	private String city;
	private String locationDesc;

	/**
	 * This constructor sets only the coordinates, so city and locationDesc stay null and their
	 * getters return null.
	 */
	public LocationInfo(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LocationInfo(double latitude, double longitude, String city, String locationDesc) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.locationDesc = locationDesc;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	/** 地址描述 */
	public String getLocationDesc() {
		return locationDesc;
	}
}
