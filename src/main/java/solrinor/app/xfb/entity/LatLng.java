/*
 * Holds a latitude and longitude pair as doubles.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 经纬度
 */
public class LatLng implements Serializable {
	private static final long serialVersionUID = 1L;
	public double latitude;
	public double longitude;
}
