/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a pop-up view shown over a point of a
 * MapView, as a PopupWindow whose bottom centre sits yOffset pixels above the point.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private PopupWindow window;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	/**
	 * 在point上方显示view，之前的弹窗先关闭；地图不在屏幕上时不显示
	 */
	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		if (mapView.getWindowToken() == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickedPopup(0);
				}
			}
		});
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int[] p = mapView.toPixels(point);
		int[] origin = new int[2];
		mapView.getLocationInWindow(origin);
		window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Placed once: the window stays put when the map later pans or zooms, unlike the SDK's
		// pop-up drawn on the map.
		window.showAtLocation(mapView, Gravity.NO_GRAVITY, origin[0] + p[0] - view.getMeasuredWidth() / 2,
				origin[1] + p[1] - yOffset - view.getMeasuredHeight());
	}

	public void hidePop() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		window = null;
	}
}
