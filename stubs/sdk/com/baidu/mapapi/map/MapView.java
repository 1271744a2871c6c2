/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map view, here a plain View with no
 * map tiles. It draws the markers of its overlays around the controller's centre (256 pixels per
 * 360 degrees at zoom 0, doubling with each level) and passes taps to the overlays.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<ItemizedOverlay> overlays = new ArrayList<ItemizedOverlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The stand-in draws no zoom buttons; the zoom level is set through the controller.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** 地图上的覆盖物，后加入的画在上层 */
	public List<ItemizedOverlay> getOverlays() {
		return overlays;
	}

	/** 覆盖物有变化后重画 */
	public void refresh() {
		invalidate();
	}

	/**
	 * onPause and onResume do nothing here, whereas the Baidu SDK pauses and resumes map drawing.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	private double pixelsPerDegree() {
		return 256.0 * Math.pow(2, controller.getZoom()) / 360.0;
	}

	/** 经纬度 -> 视图内像素坐标 {x, y} */
	int[] toPixels(GeoPoint point) {
		GeoPoint center = controller.getCenter();
		double ppd = pixelsPerDegree();
		double dx = (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * ppd;
		double dy = (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * ppd;
		return new int[] { (int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 - dy) };
	}

	private GeoPoint fromPixels(float x, float y) {
		GeoPoint center = controller.getCenter();
		double ppd = pixelsPerDegree();
		double lng = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) / ppd;
		double lat = center.getLatitudeE6() / 1E6 - (y - getHeight() / 2.0) / ppd;
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ItemizedOverlay overlay : overlays) {
			for (int i = 0; i < overlay.size(); i++) {
				Rect bounds = overlay.markerBounds(i);
				if (bounds == null) {
					continue;
				}
				Drawable marker = overlay.markerOf(i);
				marker.setBounds(bounds);
				marker.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!controller.isClickEnabled()) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// 先找被点中的标注（上层优先），都没点中时交给覆盖物的地图点击
			for (int o = overlays.size() - 1; o >= 0; o--) {
				ItemizedOverlay overlay = overlays.get(o);
				for (int i = overlay.size() - 1; i >= 0; i--) {
					Rect bounds = overlay.markerBounds(i);
					if (bounds != null && bounds.contains(x, y) && overlay.onTap(i)) {
						return true;
					}
				}
			}
			GeoPoint point = fromPixels(x, y);
			for (int o = overlays.size() - 1; o >= 0; o--) {
				if (overlays.get(o).onTap(point, this)) {
					return true;
				}
			}
		}
		return true;
	}
}
