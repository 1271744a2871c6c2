/*
 * A ListView whose rows can be dragged sideways, either to reveal a left or right layout attached
 * to the row or to slide the row off screen and report it for removal, depending on RemoveMode.
 * dispatchTouchEvent records the touched row in itemView, handles taps and long presses itself,
 * and decides when a horizontal drag starts by setting canSlide. onTouchEvent then moves the row's
 * content with scrollTo/scrollBy, clamped per mode, and on release picks a target and starts the
 * Scroller. computeScroll drives that animation frame by frame; when a removal slide ends it
 * resets the row and calls RemoveListener. initLeftAndRightView must run on a row before its side
 * layouts can be revealed.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.solvivo.solrinor.R;

public class SlideListView2 extends ListView implements AbsListView.OnScrollListener{
	/**
	 * Fling threshold in pixels per second, since getScrollVelocity computes with a 1000 ms unit;
	 * faster releases snap open, closed or out regardless of drag distance.
	 */
	private static final int SNAP_VELOCITY = 500;

	private VelocityTracker velocityTracker;// 滑动速度的追踪器
	private RemoveListener mRemoveListener;// 移除的监听器
	private View leftItemView;// 左边
	private View rightItemView;// 右边
	private ViewGroup itemView;// 整个item的view
	private int slidePosition;// item的位置
	private int longClickTime;// 执行长按事件的时间，设置为当前系统中的长按时间
	private int mTouchSlop;
	private int downX;// 最初触控的x坐标
	private int downY;// 最初触控的y坐标
	private int leftLayoutWidth;// 左布局
	private int rightLayoutWidth;// 右布局
	private Scroller scroller;
	private OnSlideScrollListener sslListener;

	private boolean isSlide = true;// 外界影响滑动的标志，true为可以滑动，false为不可以滑动
	private boolean canSlide = false;// 控制是否能滑动，若canSlide为false则不能滑动，若canSlide为true则可以滑动
	private boolean isBack = false;// 是否为scrollBack()调用了scroller.startScroll()
	/**
	 * Set false when the last ACTION_DOWN or a list scroll only closed an already open row instead
	 * of starting a new gesture; read from outside through isMrvFlag.
	 */
	private boolean mrvFlag = true;
	/**
	 * True while the list itself is scrolling; blocks a row drag from starting and makes
	 * onTouchEvent hand events to ListView.
	 */
	private boolean isScrolling = false;
	/**
	 * Cleared by a move past the touch slop, by ACTION_UP and by any running slide animation; the
	 * delayed long-press task fires only while it is still true.
	 */
	private boolean downLongClickFlag = true;
	/**
	 * Set when a move arrives while a slide animation is still running; dispatchTouchEvent then
	 * swallows moves until ACTION_UP.
	 */
	private boolean isScrollingMove = false;

	private float leftLayoutWidthRatio = 0.33333333f;// 左布局宽度占ListView总宽度的比例
	private float rightLayoutWidthRatio = 0.5f;// 右布局宽度占ListView总宽度的比例
	private RemoveMode removeMode = RemoveMode.BOTH_LAYOUT;

	/**
	 * -1 means no tap is pending; it makes the ACTION_UP time difference huge so no click fires.
	 */
	private long clickTime = -1;

	public SlideListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlideListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideListView2(Context context) {
		this(context, null);
		init(context);
	}

	/**
	 * The Scroller animates every row slide; the list registers itself as its own scroll listener
	 * so it can close open rows, and forwards scroll callbacks to setOnSlideScrollListener.
	 */
	private void init(Context context) {
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		longClickTime = ViewConfiguration.getLongPressTimeout();
		setOnScrollListener(this);
	}

	/**
	 * 设置删除的监听器
	 *
	 * @param removeListener
	 */
	public void setRemoveListener(RemoveListener removeListener) {
		this.mRemoveListener = removeListener;
	}

	/**
	 * 设置删除的参数 left,right,自由滑动等配置
	 *
	 * @param removeMode
	 */
	public void setRemoveDirection(RemoveMode removeMode) {
		// Sets the same field as setMode; the mode must be chosen before initLeftAndRightView,
		// which rejects the removal modes.
		this.removeMode = removeMode;
	}

	/**
	 * @Description: 子项是否滑动
	 * @params @param isSlide
	 * @return void
	 */
	public void setSlide(boolean isSlide) {
		// With false, onTouchEvent passes everything to ListView, but dispatchTouchEvent still
		// handles taps and long presses.
		this.isSlide = isSlide;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Widths are recomputed from the ratios on each layout and again on each ACTION_DOWN, so
		// ratio setters take effect then; for a 1080 px list, the left is 359 px and the right 540
		// px.
		leftLayoutWidth = (int) (getMeasuredWidth() * leftLayoutWidthRatio);// 初始化左布局的宽度
		rightLayoutWidth = (int) (getMeasuredWidth() * rightLayoutWidthRatio);// 初始化右布局的宽度
	}

	/**
	 * 初始化左布局,设置左右Item左右布局的ID
	 *
	 * @param itemView
	 * @return 包含左右布局的长度为2的数组
	 */
	public View[] initLeftAndRightView(final View itemView, int leftItemResId,
			int rightItemResId) {
		// Inflated with no parent, so the views carry no layout params until initMethod supplies
		// RelativeLayout ones.
		final View leftItemView = LayoutInflater.from(getContext()).inflate(
				leftItemResId, null);
		final View rightItemView = LayoutInflater.from(getContext()).inflate(
				rightItemResId, null);

		return initLeftAndRightView(itemView, leftItemView, rightItemView);
	}

	/**
	 * 初始化左布局,设置左右Item左右布局的ID
	 *
	 * @param itemView
	 * @param leftItemView
	 * @param rightItemView
	 * @return 包含左右布局的长度为2的数组
	 */
	public View[] initLeftAndRightView(final View itemView,
			final View leftItemView, final View rightItemView) {
		// The removal modes slide the whole row out and have no side layouts to attach.
		if (removeMode == RemoveMode.LEFT_REMOVE
				|| removeMode == RemoveMode.RIGHT_REMOVE
				|| removeMode == RemoveMode.BOTH_REMOVE) {
			throw new IllegalStateException("the mode " + removeMode
					+ " does not have the left or right layout");
		}
		// The views are stored on the row itself so that dispatchTouchEvent can fetch them for
		// whichever row is touched.
		itemView.setTag(R.id.listview_left, leftItemView);
		itemView.setTag(R.id.listview_right, rightItemView);

		// initMethod needs the row's measured size, so it waits for the first layout pass; the
		// listener removes itself after one run.
		itemView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						initMethod(itemView, leftItemView, rightItemView);
						itemView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		return new View[] { leftItemView, rightItemView };
	}

	/**
	 * Adds a row-sized RelativeLayout with id listview_body as an anchor, then places the side
	 * layouts just outside the row's left and right edges so that scrolling the row's content
	 * reveals them. The "init" tag makes later calls return at once.
	 */
	private void initMethod(View itemView, View leftItemView, View rightItemView) {
		if (itemView == null) {
			return;
		}
		if ("init".equals(itemView.getTag(R.id.listview_tag))) {
			return;
		}
		RelativeLayout rl = new RelativeLayout(getContext());
		rl.setLayoutParams(new LayoutParams(itemView.getMeasuredWidth(),
				itemView.getMeasuredHeight()));
		((ViewGroup) itemView).addView(rl);
		rl.setId(R.id.listview_body);

		RelativeLayout.LayoutParams lp_left,
		lp_right;
		if ((removeMode == RemoveMode.BOTH_LAYOUT || removeMode == RemoveMode.LEFT_LAYOUT)
				&& leftItemView != null) {
			lp_left = new RelativeLayout.LayoutParams(leftLayoutWidth,
					itemView.getMeasuredHeight());
			// A negative left margin equal to its width keeps the left layout fully off screen
			// until the row's scrollX reaches -leftLayoutWidth.
			lp_left.setMargins(-leftLayoutWidth, 0, 0, 0);
			lp_left.addRule(RelativeLayout.ALIGN_LEFT, R.id.listview_body);
			((ViewGroup) itemView).addView(leftItemView, lp_left);
		}
		if ((removeMode == RemoveMode.BOTH_LAYOUT || removeMode == RemoveMode.RIGHT_LAYOUT)
				&& rightItemView != null) {
			lp_right = new RelativeLayout.LayoutParams(rightLayoutWidth,
					itemView.getMeasuredHeight());
			// Mirror of the left case: the right layout becomes fully visible at scrollX equal to
			// rightLayoutWidth.
			lp_right.setMargins(0, 0, -rightLayoutWidth, 0);
			lp_right.addRule(RelativeLayout.ALIGN_RIGHT, R.id.listview_body);
			((ViewGroup) itemView).addView(rightItemView, lp_right);
		}
		itemView.setTag(R.id.listview_tag, "init");
		itemView.postInvalidate();
	}

	/**
	 * 设置左右布局是可见
	 *
	 * @param removeMode
	 */
	public void setMode(RemoveMode removeMode) {
		this.removeMode = removeMode;

	}

	/**
	 * 设置左布局宽度占ListView总宽度的比例
	 *
	 * @param leftLayoutWidthRatio
	 *            取值区间[0,1]——0表示左布局宽度为0，亦即隐藏状态;1表示左布局宽度为ListView总宽度
	 */
	public void setLeftLayoutWidthRatio(float leftLayoutWidthRatio) {
		this.leftLayoutWidthRatio = leftLayoutWidthRatio;
	}

	/**
	 * 设置右布局宽度占ListView总宽度的比例
	 *
	 * @param rightLayoutWidthRatio
	 *            取值区间[0,1]——0表示右布局宽度为0，亦即隐藏状态;1表示右布局宽度为ListView总宽度
	 */
	public void setRightLayoutWidthRatio(float rightLayoutWidthRatio) {
		this.rightLayoutWidthRatio = rightLayoutWidthRatio;
	}

	/**
	 * Runs before onTouchEvent for every event; it tracks the gesture's row and start point,
	 * handles tap and long press, and then passes events to ListView.
	 */
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		boolean flag = true;
		if (isScrollingMove && ev.getAction() == MotionEvent.ACTION_MOVE) {
			flag = false;
		} else {
			// Straight-line distance from the down point, for example 5 for an offset of 3 and 4;
			// on ACTION_DOWN it still uses the previous gesture's point, so only MOVE and UP rely
			// on it.
			final int distance = (int) Math.sqrt(Math.pow(ev.getX() - downX, 2)
					+ Math.pow(ev.getY() - downY, 2));
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downLongClickFlag = true;
				addVelocityTracker(ev);
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// Adapter position under the finger; subtracting the first visible position gives
				// the child index.
				slidePosition = pointToPosition(downX, downY);
				// Touching outside any row goes straight to ListView and leaves itemView pointing
				// at the previous row.
				if (slidePosition == AdapterView.INVALID_POSITION) {
					return super.dispatchTouchEvent(ev);
				}
				mrvFlag = true;
				// If a different row is still open, this touch only animates that row closed;
				// itemView keeps the open row so scrollBack moves it, and no tap or long press is
				// set up.
				if (itemView != null && itemView.getScrollX() != 0
						&& itemView != getChildAt(slidePosition - getFirstVisiblePosition())) {// 当itemView改变时,初始化之前的View位置
					scrollBack();
					mrvFlag = false;
					break;
				}
				itemView = (ViewGroup) getChildAt(slidePosition
						- getFirstVisiblePosition());
				if (itemView == null) {
					break;
				}
				// Rows whose global-layout callback has not fired yet are set up here, so they can
				// be dragged on the first touch.
				if (itemView != null
						&& !"init".equals(itemView.getTag(R.id.listview_tag))) {
					initMethod(itemView,
							(View) itemView.getTag(R.id.listview_left),
							(View) itemView.getTag(R.id.listview_right));
				}
				leftItemView = (View) itemView.getTag(R.id.listview_left);
				rightItemView = (View) itemView.getTag(R.id.listview_right);
				// A missing side layout gives a width of 0, so the clamping in onTouchEvent holds
				// scrollX at 0 on that side.
				if (leftItemView == null) {
					leftLayoutWidth = 0;
				} else {
					leftLayoutWidth = (int) (getMeasuredWidth() * leftLayoutWidthRatio);// 初始化左布局的宽度
				}
				if (rightItemView == null) {
					rightLayoutWidth = 0;
				} else {
					rightLayoutWidth = (int) (getMeasuredWidth() * rightLayoutWidthRatio);// 初始化右布局的宽度
				}

				// Only a closed row can become a tap or a long press.
				if (itemView.getScrollX() == 0) {
					clickTime = System.currentTimeMillis();
					itemView.setPressed(true);// 让选择器命效
				}
				// Long press is offered only in the layout modes.
				if(!(removeMode == RemoveMode.LEFT_REMOVE||
						removeMode == RemoveMode.RIGHT_REMOVE||
						removeMode == RemoveMode.BOTH_REMOVE)
						){//只有在不是滑出的情况够才进行长按事件
				if (itemView != null && itemView.getScrollX() == 0
						&& getOnItemLongClickListener() != null) {
					// The Thread is only used as a Runnable posted to this view's handler; after
					// the long-press timeout it fires the listener only if no move, release or
					// animation cleared downLongClickFlag.
					postDelayed(new Thread() {
						@Override
						public void run() {
							if (downLongClickFlag) {
								getOnItemLongClickListener()
										.onItemLongClick(
												SlideListView2.this,
												itemView,
												slidePosition,
												getItemIdAtPosition(slidePosition));
								performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
								if (itemView != null) {
									itemView.setPressed(false);
								}
							}
						}
					}, longClickTime);
				}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving past the slop cancels the pending long press.
				if (distance > mTouchSlop) {
					System.out.println("这里~~");
					downLongClickFlag = false;
				}
				if (!scroller.isFinished()) {
					isScrollingMove = true;
				}
				if (itemView != null) {
					// A drag starts on a fling above SNAP_VELOCITY, or on horizontal travel past
					// the slop while vertical travel stays within it, and only when the list is
					// not scrolling; canSlide then stays true until computeScroll finishes the
					// next animation.
					if ((Math.abs(getScrollVelocity()) > SNAP_VELOCITY
							|| ((Math.abs(ev.getX() - downX) > mTouchSlop) && (Math
									.abs(ev.getY() - downY) < mTouchSlop)))
							&& !isScrolling)// 判断是否可以滑动
					{
						canSlide = true;
						clickTime = -1;
						itemView.setPressed(false);// 取消控件的选择状态
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				isScrollingMove = false;
				mrvFlag = true;
				downLongClickFlag = false;
				if (itemView != null&&removeMode != RemoveMode.LEFT_REMOVE
						&& removeMode != RemoveMode.RIGHT_REMOVE
						&& removeMode != RemoveMode.BOTH_REMOVE) {
					// A tap needs release within 300 ms, less than slop travel and a closed row; a
					// drag set clickTime to -1, which rules this out.
					if (System.currentTimeMillis() - clickTime < 300
							&& distance < mTouchSlop &&itemView.getScrollX() == 0) {
						performItemClick(itemView, slidePosition,
								getItemIdAtPosition(slidePosition));
						clickTime = -1;
					}
					itemView.setPressed(false);
				}
				break;
			default:
				break;
			}
			// Every event not swallowed above still reaches ListView, so list scrolling and
			// selection keep working.
			flag = super.dispatchTouchEvent(ev);
		}
		return flag;
	}

	/**
	 * Handles events only once dispatchTouchEvent has allowed a drag; otherwise ListView gets
	 * them. While sliding it returns true without calling super, so the list does not scroll under
	 * the drag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		if (!isSlide) {
			flag = super.onTouchEvent(ev);
			return flag;
		}
		if (!canSlide || slidePosition == -1) {
			flag = super.onTouchEvent(ev);
			return flag;
		}
		if (isScrolling) {
			flag = super.onTouchEvent(ev);
			return flag;
		}

		addVelocityTracker(ev);
		int action = ev.getAction();
		int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			// For example, a downX of 300 and x of 280 give deltaX 20: the finger moved left and
			// scrollX grows by 20, shifting content left.
			int deltaX = downX - x;// 手指最初触控的x坐标减去滑动过程的x坐标，正的说明手指左划，负的说明手指右划
			downX = x;// 在滑动的过程中，每次执行Move都会更新downX的坐标
			switch (this.removeMode) {
			// Only negative scrollX is allowed here, so the content can move right but not left.
			case RIGHT_REMOVE:
				if (itemView.getScrollX() + deltaX > 0) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case LEFT_REMOVE:
				if (itemView.getScrollX() + deltaX < 0) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case BOTH_REMOVE:
				itemView.scrollBy(deltaX, 0);
				break;
			// scrollX stays within [0, rightLayoutWidth]; with 540, a scrollX of 530 and deltaX 20
			// pins it at 540.
			case RIGHT_LAYOUT:
				if (itemView.getScrollX() + deltaX > rightLayoutWidth) {
					itemView.scrollTo(rightLayoutWidth, 0);
				} else if (itemView.getScrollX() + deltaX < 0
						|| rightItemView == null) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case LEFT_LAYOUT:
				if (itemView.getScrollX() + deltaX < -leftLayoutWidth) {
					itemView.scrollTo(-leftLayoutWidth, 0);
				} else if (itemView.getScrollX() + deltaX > 0
						|| leftItemView == null) {
					itemView.scrollTo(0, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			case BOTH_LAYOUT:
				// scrollX stays within [-leftLayoutWidth, rightLayoutWidth], and drags toward a
				// side without a layout snap back to 0.
				if ((leftItemView == null && itemView.getScrollX() + deltaX < 0)
						|| (rightItemView == null
								&& itemView.getScrollX() + deltaX > 0)) {
					itemView.scrollTo(0, 0);
				} else if (itemView.getScrollX() + deltaX < -leftLayoutWidth) {
					itemView.scrollTo(-leftLayoutWidth, 0);
				} else if (itemView.getScrollX() + deltaX > rightLayoutWidth) {
					itemView.scrollTo(rightLayoutWidth, 0);
				} else {
					itemView.scrollBy(deltaX, 0);
				}
				break;
			default:
				itemView.scrollBy(deltaX, 0);
				break;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Positive means the finger was moving right.
			int velocityX = getScrollVelocity();

			// The right layout is partly shown: a fast right fling closes it, a fast left fling
			// opens it, and otherwise half its width decides. With a width of 540 and scrollX 300,
			// 300 > 270, so it opens by 240.
			if ((removeMode == RemoveMode.RIGHT_LAYOUT || removeMode == RemoveMode.BOTH_LAYOUT)
					&& itemView.getScrollX() > 0) {

				if (velocityX > SNAP_VELOCITY) {
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (velocityX < -SNAP_VELOCITY)// 如果快速滑动,直接滑出来
				{
					int delta = rightLayoutWidth - itemView.getScrollX();
					scrollItem(delta);
				} else if (itemView.getScrollX() <= Float
						.valueOf(rightLayoutWidth) / 2)
					// 超过了控件宽度的一半则显示删除按钮
				{
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (itemView.getScrollX() > Float
						.valueOf(rightLayoutWidth) / 2) {
					int delta = rightLayoutWidth - itemView.getScrollX();
					scrollItem(delta);
				} else {
					scrollBack();
				}
			} else if ((removeMode == RemoveMode.LEFT_LAYOUT || removeMode == RemoveMode.BOTH_LAYOUT)
					&& itemView.getScrollX() < 0) {

				if (velocityX < -SNAP_VELOCITY) {
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (velocityX > SNAP_VELOCITY)// 如果快速滑动,直接滑出来
				{
					// Target scrollX is -leftLayoutWidth; with a left width of 359 and scrollX
					// -100, delta is -259.
					int delta = 0 - (itemView.getScrollX() + leftLayoutWidth);
					scrollItem(delta);
				} else if (itemView.getScrollX() > -Float
						.valueOf(leftLayoutWidth) / 2)
					// 超过了控件宽度的一半则显示删除按钮
				{
					int delta = 0 - itemView.getScrollX();
					scrollItem(delta);
				} else if (itemView.getScrollX() <= -Float
						.valueOf(leftLayoutWidth) / 2) {
					int delta = 0 - (itemView.getScrollX() + leftLayoutWidth);
					scrollItem(delta);
				} else {
					scrollBack();
				}
			} else if (((removeMode == RemoveMode.RIGHT_REMOVE || removeMode == RemoveMode.BOTH_REMOVE)
					&& velocityX > SNAP_VELOCITY)
					|| itemView.getScrollX() <= -getMeasuredWidth() / 3) { // 如果快速右滑或右滑超过控件1/3，则向右滑出
				scrollRight();
			} else if (((removeMode == RemoveMode.LEFT_REMOVE || removeMode == RemoveMode.BOTH_REMOVE)
					&& velocityX < -SNAP_VELOCITY)
					|| itemView.getScrollX() >= getMeasuredWidth() / 3) { // 如果快速左滑或左滑超过控件1/3，则向左滑出
				scrollLeft();
			} else { // 否则恢复
				scrollBack();
			}

			// The tracker is released after each drag and obtained again on the next ACTION_DOWN.
			recycleVelocityTracker();
			break;
		}
		}

		return flag;
	}

	/**
	 * 处理滑动delta的距离
	 *
	 * @param delta
	 *            --滑动改变的距离
	 */
	private void scrollItem(int delta) {
		// Animation time in milliseconds equals the distance in pixels, so 540 px takes 540 ms;
		// the invalidate makes the framework call computeScroll.
		scroller.startScroll(itemView.getScrollX(), 0, delta, 0, Math
				.abs(delta));
		postInvalidate(); // 刷新itemView
	}

	/**
	 * 向右滑动完全消失
	 */
	private void scrollRight() {
		// Target scrollX is -width, leaving the content fully off the right edge; at width 1080
		// and scrollX -400, delta is -680.
		int delta = -(getMeasuredWidth() + itemView.getScrollX());
		scrollItem(delta);
	}

	/**
	 * 向左滑动完全消失
	 */
	private void scrollLeft() {
		int delta = getMeasuredWidth() - itemView.getScrollX();
		scrollItem(delta);
	}

	/**
	 * 滑动完成后初始化当前的IntemView
	 */
	public void scrollBack() {
		// Closing the row this way marks the animation so that computeScroll does not report a
		// removal at its end.
		isBack = true;// isBack为true时，scroller滚动完成后只恢复初始位置，不移除该项
		// -itemView.getScrollX()--获取Item当前移动的距离，正的说明左移，负的说明右移
		int delta = -itemView.getScrollX();
		scrollItem(delta);
	}

	/**
	 * 根据scroller的当前位置滚动itemView，滚动完成后若为滑出删除的模式则通知移除该项
	 */
	@Override
	public void computeScroll() {
		// Copies the Scroller's position to itemView on each frame and keeps invalidating until it
		// finishes.
		if (scroller.computeScrollOffset()) {
			// Any slide animation cancels a pending long press.
			downLongClickFlag = false;
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();// 刷新itemView

			if (scroller.isFinished()) {// 判断滚动是否执行完毕
				// In removal modes, an animation not started by scrollBack means the row has left
				// the screen; it is reset to 0 and the listener is given slidePosition.
				if (!isBack
						&& removeMode != RemoveMode.BOTH_LAYOUT
						&& removeMode != RemoveMode.LEFT_LAYOUT
						&& removeMode != RemoveMode.RIGHT_LAYOUT) {
					itemView.scrollTo(0, 0);// 判断是否是完全的向左或者向右滑出屏幕,是则itemView恢复初始状态
					if (mRemoveListener != null) {
						mRemoveListener.removeItem(removeMode,
								slidePosition);// 实现ListView移除一项
					}
				}
				// Clearing canSlide makes the next drag pass the start check in dispatchTouchEvent
				// again.
				canSlide = false;
				isBack = false;
			}
		}
	}

	/**
	 * 添加事件
	 *
	 * @param event
	 */
	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();// 获取一个VelocityTracker类实例
		}
		velocityTracker.addMovement(event);// 将当前的滑动事件传递给VelocityTracker对象。
	}

	/**
	 * 移除事件
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();// 回收VelocityTracker对象。
			velocityTracker = null;
		}

	}

	/**
	 * 获取X方向的滑动速度,大于0向右滑动,小于0向左滑动
	 *
	 * @return
	 */
	private int getScrollVelocity() {
		// A unit of 1000 gives pixels per second, matching SNAP_VELOCITY.
		velocityTracker.computeCurrentVelocity(1000);// 初始化速率的单位
		return (int) velocityTracker.getXVelocity();
	}

	/**
	 * 移除位置的接口
	 */
	public interface RemoveListener {
		/**
		 * 移除位置的接口
		 *
		 * @param RemoveMode
		 * @param position
		 */
		public void removeItem(RemoveMode RemoveMode, int position);
	}

	/**
	 * Dragging the list while a row is open closes that row and marks the list as scrolling.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& itemView != null && itemView.getScrollX() != 0) {
			isScrolling = true;
			scrollBack();
			mrvFlag = false;
		} else {
			// Any state but idle, including flinging, blocks row drags.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				isScrolling = false;
			} else {
				isScrolling = true;
			}
			if (sslListener != null)
				sslListener.onSlideScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * False after the last ACTION_DOWN or list scroll only closed an open row; becomes true again
	 * on the next ACTION_UP or on a touch that starts a new gesture.
	 */
	public boolean isMrvFlag(){
		return mrvFlag;
	}

	/**
	 * Forwarded because this list uses its own OnScrollListener slot.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (sslListener != null)
			sslListener.onSlideScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	public void setOnSlideScrollListener(
			OnSlideScrollListener sslListener) {
		this.sslListener = sslListener;
	}

	/**
	 * Receives the scroll callbacks that setOnScrollListener would otherwise take, since the list
	 * keeps that slot for itself.
	 */
	public interface OnSlideScrollListener {
		public void onSlideScrollStateChanged(AbsListView view,
				int scrollState);

		public void onSlideScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/**
	 * 删除方向的枚举集合
	 *
	 */
	public enum RemoveMode {
		/**
		 * 向右滑动删除
		 */
		RIGHT_REMOVE,
		/**
		 * 向左滑动删除
		 */
		LEFT_REMOVE,
		/**
		 * 向左或向右滑动删除
		 */
		BOTH_REMOVE,
		/**
		 * 向左滑动显示右布局
		 */
		RIGHT_LAYOUT,
		/**
		 * 向右滑动显示左布局
		 */
		LEFT_LAYOUT,
		/**
		 * 向左或向右滑动显示左右布局
		 */
		BOTH_LAYOUT;
	}
}
