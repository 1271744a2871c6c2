/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): one marker of an ItemizedOverlay.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/** 设置该标注自己的图标，未设置时用覆盖物的默认图标 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/**
	 * Package-private here; the real OverlayItem's getters are public.
	 */
	GeoPoint getPoint() {
		return point;
	}

	Drawable getMarker() {
		return marker;
	}
}
