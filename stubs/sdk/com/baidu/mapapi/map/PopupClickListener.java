/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): hears a tap on the pop-up shown by
 * PopupOverlay.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	/** index为弹窗中被点击的部分，单个视图的弹窗总是0 */
	public void onClickedPopup(int index);
}
