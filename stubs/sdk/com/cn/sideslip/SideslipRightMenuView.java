/*
 * Stand-in for the com.cn.sideslip side-menu library: the right menu of a SideslipView. It takes
 * the menu's scrolling content out of the layout it was found in and holds it, filling the menu.
 */
package com.cn.sideslip;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class SideslipRightMenuView extends FrameLayout {

	public SideslipRightMenuView(Context context, ScrollView menuContent) {
		super(context);
		if (menuContent != null) {
			if (menuContent.getParent() instanceof ViewGroup) {
				((ViewGroup) menuContent.getParent()).removeView(menuContent);
			}
			addView(menuContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}
}
