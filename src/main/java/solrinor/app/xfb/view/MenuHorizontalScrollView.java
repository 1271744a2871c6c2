/*
 * Runs a slide-out menu as a horizontal scroll view that the user cannot drag. initViews lays a
 * transparent spacer and the content panes out in a row, sizes them once the first real layout
 * reports a width, and parks the view at the collapsed position. clickMenuBtn flips the shared
 * state flag, scrolls to 0 (open) or to the spacer width (closed), and reports the new state. All
 * touches fall through to the children.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 侧滑菜单：横排的几块视图，第0块是透明占位（露出压在下面的菜单），其后是内容窗口。
 * 菜单收起时滚到占位宽处，内容铺满；展开时滚回0，内容只露出菜单按钮宽的一条。
 * 只由 clickMenuBtn / SlideMenu 开合，不跟手拖动，触摸都交给内容。
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

	/** 菜单开合后回调，state为true表示菜单展开 */
	public interface SlideCallBack {
		void slide(boolean state);
	}

	/** 给出第idx块的宽高：dims[0]宽，dims[1]高；w、h为本视图的宽高 */
	public interface SizeCallBack {
		void getViewSize(int idx, int w, int h, int[] dims);
	}

	/** 占位块宽 = 屏宽 - 菜单按钮宽，其余块与本视图同宽同高 */
	public static class SizeCallBackForMenu implements SizeCallBack {
		private View menuBtn;

		public SizeCallBackForMenu(View menuBtn) {
			this.menuBtn = menuBtn;
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			// Every pane is the scroll view's own size except pane 0. On a 1080-wide view with a
			// 120-wide button, pane 0 is 960, so opening leaves a 120 px strip of content visible.
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {
				int btnWidth = menuBtn.getMeasuredWidth();
				// A button that has not been laid out yet reports width 0, so it is measured
				// unconstrained to get its natural width.
				if (btnWidth == 0) {
					menuBtn.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					btnWidth = menuBtn.getMeasuredWidth();
				}
				dims[0] = w - btnWidth;
			}
		}
	}

	/** 菜单是否展开 */
	public boolean state = false;
	private View menu;
	private SlideCallBack slideCallBack;
	/** 占位块的宽，即菜单收起时的滚动位置 */
	private int menuWidth;

	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	/**
	 * 把children横排放进本视图，首次布局后按sizeCallBack定各块大小，菜单宽与占位块同宽，
	 * 然后停在收起位置。
	 */
	public void initViews(final View[] children, final SizeCallBack sizeCallBack, View menu) {
		this.menu = menu;
		LinearLayout parent;
		// An existing row container is reused and emptied, so calling initViews again replaces the
		// panes instead of stacking another row.
		if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
			parent = (LinearLayout) getChildAt(0);
			parent.removeAllViews();
		} else {
			removeAllViews();
			parent = new LinearLayout(getContext());
			parent.setOrientation(LinearLayout.HORIZONTAL);
			addView(parent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		for (View child : children) {
			// Panes stay invisible until they are given their real sizes, so they never show at
			// the wrong size.
			child.setVisibility(View.INVISIBLE);
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				// A zero width means the view has not been laid out yet; the listener stays
				// registered and tries again on the next layout.
				if (w == 0) {
					return;
				}
				// The listener removes itself, so the panes are sized only once and later layouts
				// do not reset them.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int[] dims = new int[2];
				for (int i = 0; i < children.length; i++) {
					sizeCallBack.getViewSize(i, w, h, dims);
					children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
					children[i].setVisibility(View.VISIBLE);
					if (i == 0) {
						// Pane 0's width is also the scroll offset of the collapsed state.
						menuWidth = dims[0];
					}
				}
				if (MenuHorizontalScrollView.this.menu != null) {
					ViewGroup.LayoutParams lp = MenuHorizontalScrollView.this.menu.getLayoutParams();
					if (lp != null) {
						lp.width = menuWidth;
						MenuHorizontalScrollView.this.menu.setLayoutParams(lp);
					}
				}
				// The scroll is posted so it runs after the new layout params have been laid out;
				// scrolling at once could be clamped to the old, smaller content width.
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(state ? 0 : menuWidth, 0);
					}
				});
			}
		});
	}

	/** 点菜单按钮即开合菜单 */
	public void setMenuBtn(View menuBtn) {
		menuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMenuBtn();
			}
		});
	}

	public void setSlideCallBack(SlideCallBack slideCallBack) {
		this.slideCallBack = slideCallBack;
	}

	/** 开合菜单：展开的收起，收起的展开，并通知回调 */
	public void clickMenuBtn() {
		// The flag is flipped before scrolling, because SlideMenu reads it to pick its target.
		state = !state;
		SlideMenu();
		if (slideCallBack != null) {
			slideCallBack.slide(state);
		}
	}

	/** 滑到state对应的位置（如从相机回来布局重建后，把菜单放回原处） */
	public void SlideMenu() {
		// This does not change state; it only scrolls to the position the current state calls for.
		smoothScrollTo(state ? 0 : menuWidth, 0);
	}

	/**
	 * With both interception and handling refused, the scroll position changes only through code.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不跟手拖动，触摸交给内容
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
