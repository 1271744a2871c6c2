/*
 * Stand-in for the com.cn.sideslip side-menu library: a view that holds the main content and a
 * right menu. The content fills the view; the menu (expandWidth wide) lies to its right and is
 * shown by sliding the content left, either by a horizontal drag (while the switch is open, and
 * only when the drag starts below the top line and left of the right line) or by
 * rightMenuClick. A tap on the content while the menu is open closes it.
 */
package com.cn.sideslip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SideslipView extends FrameLayout {
	private static final int DURATION = 250;

	private View content;
	private View rightMenu;
	private int expandWidth;
	private boolean open;
	private boolean switchOn;
	private int rightSideslipX = Integer.MAX_VALUE;
	private int topSideslipY = 0;

	private final Scroller scroller;
	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean tracking, dragging;

	public SideslipView(Context context) {
		this(context, null);
	}

	public SideslipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideslipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 放入主界面children[0]和右侧菜单children[1]
	 *
	 * @param menuScroll 菜单里的滚动内容（已在菜单中）；竖向拖动交给它，不拉动菜单
	 * @param expandWidth 菜单展开的宽度
	 */
	public void initViews(View[] children, ScrollView menuScroll, int expandWidth) {
		removeAllViews();
		this.expandWidth = expandWidth;
		content = children[0];
		rightMenu = children[1];
		for (View child : children) {
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup) child.getParent()).removeView(child);
			}
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(rightMenu, new LayoutParams(expandWidth, LayoutParams.MATCH_PARENT));
		open = false;
		scrollTo(0, 0);
	}

	/** 允许拖动打开/关闭右侧菜单 */
	public void openSwitchRightSideslip() {
		switchOn = true;
	}

	/** 暂停拖动（点击菜单按钮仍可开关） */
	public void closeSwitchRightSideslip() {
		switchOn = false;
		tracking = false;
		dragging = false;
	}

	/** 拖动只从x小于此值处开始 */
	public void setRightSideslipX(int x) {
		rightSideslipX = x;
	}

	/** 拖动只从y不小于此值处开始（上方如广告栏留给自己的横向滑动） */
	public void setTopSideslipY(int y) {
		topSideslipY = y;
	}

	/** 菜单按钮：打开或关闭右侧菜单 */
	public void rightMenuClick() {
		if (open) {
			closeRightMenu();
		} else if (content != null) {
			open = true;
			smoothScrollTo(expandWidth);
		}
	}

	/**
	 * 右侧菜单打开时关闭它并返回true；本来就关着返回false
	 */
	public boolean closeRightMenu() {
		if (!open) {
			return false;
		}
		open = false;
		smoothScrollTo(0);
		return true;
	}

	/** 滑动动画的每一帧 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	private void smoothScrollTo(int x) {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		postOnAnimation(scrollStep);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (content != null) {
			int w = right - left;
			int h = bottom - top;
			content.layout(0, 0, w, h);
			rightMenu.layout(w, 0, w + expandWidth, h);
		}
	}

	/** 菜单打开时，主界面露出的部分 */
	private boolean onVisibleContent(float x) {
		return open && x < getWidth() - expandWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (content == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			tracking = switchOn && (open || (downY >= topSideslipY && downX < rightSideslipX));
			// 菜单打开时点主界面：由本view处理（关闭菜单），不交给主界面
			return onVisibleContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			if (tracking && dx > touchSlop && dx > dy) {
				dragging = true;
				lastX = ev.getX();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (content == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && tracking && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(expandWidth, x)), 0);
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// 拖过一半就打开，否则关上
				open = getScrollX() > expandWidth / 2;
				smoothScrollTo(open ? expandWidth : 0);
			} else if (onVisibleContent(downX)) {
				closeRightMenu();
			}
			dragging = false;
			tracking = false;
			return true;
		default:
			return true;
		}
	}
}
