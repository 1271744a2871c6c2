/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the centre, zoom level and tap switch of
 * a MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	private boolean clickEnabled;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** 是否响应点击（标注和地图的onTap） */
	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	/** 缩放级别，级别每加1比例尺放大一倍 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		mapView.invalidate();
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}

	boolean isClickEnabled() {
		return clickEnabled;
	}
}
