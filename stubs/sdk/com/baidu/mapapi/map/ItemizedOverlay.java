/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a list of markers that MapView draws;
 * a tap on a marker calls onTap(index), a tap elsewhere on the map calls onTap(point, mapView).
 */
package com.baidu.mapapi.map;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** 清空所有标注；调用MapView.refresh后生效 */
	public boolean removeAll() {
		items.clear();
		return true;
	}

	/**
	 * 点中第index个标注；返回true表示已处理
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * 点在地图上但没有点中标注；返回true表示已处理
	 */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	Drawable markerOf(int index) {
		Drawable marker = items.get(index).getMarker();
		return marker != null ? marker : defaultMarker;
	}

	/**
	 * Screen bounds of the marker: its bottom centre stands on the item's point. Null when the
	 * item has no marker to draw.
	 */
	Rect markerBounds(int index) {
		Drawable marker = markerOf(index);
		if (marker == null) {
			return null;
		}
		int[] p = mapView.toPixels(items.get(index).getPoint());
		int w = Math.max(marker.getIntrinsicWidth(), 1);
		int h = Math.max(marker.getIntrinsicHeight(), 1);
		return new Rect(p[0] - w / 2, p[1] - h, p[0] - w / 2 + w, p[1]);
	}
}
