/*
 * Lets the user drag one list row sideways, either sliding it off to remove it or stopping where a
 * side panel attached to the row is revealed. dispatchTouchEvent records the down point and picks
 * the touched row. On first touch it attaches the row's panels, and it sets canSlide once the
 * motion is horizontal. onTouchEvent then moves the row, clamped per RemoveMode, and on release
 * picks a target offset from velocity and position. scrollItem starts the Scroller and
 * computeScroll steps the row each frame, notifying RemoveListener after a finished remove
 * animation; when the list starts dragging, onScrollStateChanged closes any open row and blocks
 * new slides.
 */
package solrinor.app.xfb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.UtilsLog;

/**
 * 左右滑动
 */
public class SlideListView extends PullToRefreshListView {

	/**
	 * 
	 * LEFT_REMOVE 左滑删除 RIGHT_REMOVE 右滑删除 BOTH_REMOVE 左右删除 LEFT_LAYOUT 左滑显示删除
	 * RIGHT_LAYOUT 右滑显示删除 BOTH_LAYOUT 左右侧均显示删除
	 * 
	 */
	public enum RemoveMode {
		/**
		 * REMOVE modes animate the row fully off screen and then call removeItem; LAYOUT modes
		 * stop at the panel width and leave the row open.
		 */
		RIGHT_REMOVE, LEFT_REMOVE, BOTH_REMOVE, RIGHT_LAYOUT, LEFT_LAYOUT, BOTH_LAYOUT
	};

	/**
	 * onTouchEvent only slides rows while this is true.
	 */
	private boolean isSlide = true; // 是否打开滑动
	private int downX; // 手指按下x坐标
	private int downY; // 手指按下y坐标
	/**
	 * Adapter position under the last ACTION_DOWN, or INVALID_POSITION; this is the position
	 * passed to removeItem.
	 */
	private int slidePosition; // 滑动的item position
	private Scroller scroller;
	/**
	 * Pixels per second, since velocity is computed per 1000 ms; a release faster than this snaps
	 * regardless of offset, and a move faster than this starts a slide.
	 */
	private static final int SNAP_VELOCITY = 200;
	private VelocityTracker velocityTracker;
	/**
	 * Set in dispatchTouchEvent once the gesture is judged horizontal; cleared in computeScroll
	 * when the row's animation ends.
	 */
	private boolean canSlide = false;
	private RemoveListener mRemoveListener;
	/**
	 * Kept after ACTION_UP so the next down on another row can close this one.
	 */
	private ViewGroup itemView; // 当前手指触摸的item
	/**
	 * Marks the running animation as a return to offset 0, so computeScroll does not report a
	 * removal.
	 */
	private boolean isBack = false;
	/**
	 * Its background is reset on move and up, so setBackground must supply it before touches
	 * arrive.
	 */
	private View layout;
	private int mTouchSlop;
	/**
	 * False when a down or a list drag was spent closing an open row.
	 */
	private boolean mrvFlag = true;
	private boolean isScrolling = false;
	private boolean downLongClickFlag = true;

	private OnSlideScrollListener sslListener;
	/**
	 * Set when a move arrives while the Scroller is still running; further MOVE events are then
	 * dropped until ACTION_UP.
	 */
	private boolean isScrollingMove = false;
	private View leftItemView;
	private View rightItemView;
	/**
	 * Panel width and maximum scroll offset, list width times ratio: 1080 px gives 360 on the left
	 * and 540 on the right.
	 */
	private int leftLayoutWidth;
	private int rightLayoutWidth;
	private float leftLayoutWidthRatio = 0.33333334f;
	private float rightLayoutWidthRatio = 0.5f;

	private RemoveMode removeMode = RemoveMode.BOTH_LAYOUT;
	/**
	 * Time of a down on a closed row; reset to -1 once the gesture becomes a slide.
	 */
	private long clickTime = -1;

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideListView(Context context) {
		this(context, null);
		init(context);
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.mRemoveListener = removeListener;
	}

	/**
	 * 设置滑动方向
	 */
	public void setRemoveDirection(RemoveMode removeMode) {
		this.removeMode = removeMode;
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		UtilsLog.e("mTouchSlop", mTouchSlop + "mTouchSlop");
		setOnScrollListener(this);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * 获取滑动删除的item
	 * 
	 * 
	 */
	public interface RemoveListener {
		/**
		 * Called from computeScroll once a remove-mode slide-out animation finishes, with the mode
		 * and that row's adapter position.
		 */
		public void removeItem(RemoveMode removeMode, int position);
	}

	/**
	 * 设置滑动
	 * 
	 * @param isSlide
	 */
	public void setSlide(boolean isSlide) {
		this.isSlide = isSlide;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		leftLayoutWidth = (int) (getMeasuredWidth() * leftLayoutWidthRatio);
		rightLayoutWidth = (int) (getMeasuredWidth() * rightLayoutWidthRatio);
	}

	/**
	 * 获得滑动侧边布局的rootview
	 * 
	 * @param left
	 *            左边的布局id
	 * @param right
	 *            右边的布局id
	 */
	public View[] initLeftAndRightView(final View itemView, int left, int right) {
		final View leftItemView = LayoutInflater.from(getContext()).inflate(
				left, null);
		final View rightItemView = LayoutInflater.from(getContext()).inflate(
				right, null);
		return initLeftAndRightView(itemView, leftItemView, rightItemView);
	}

	/**
	 * 获得滑动侧边布局的rootview
	 */
	public View[] initLeftAndRightView(final View itemView,
			final View leftItemView, final View rightItemView) {
		// Only LAYOUT modes have panels, so remove modes throw here.
		if (removeMode == RemoveMode.LEFT_REMOVE
				|| removeMode == RemoveMode.RIGHT_REMOVE
				|| removeMode == RemoveMode.BOTH_REMOVE)
			throw new IllegalStateException("the mode " + removeMode
					+ " does not have the left or right layout");
		// Tags keep the panels on the row view, where dispatchTouchEvent finds them on later
		// touches.
		itemView.setTag(R.id.listview_left, leftItemView);
		itemView.setTag(R.id.listview_right, rightItemView);
		// Attaching waits for a layout pass because initMethod needs the row's measured size; the
		// listener removes itself after its first call.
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

	private void initMethod(View itemView, View leftItemView,
			View rightItemView) {
		// The "init" tag stops panels from being added twice; the row must be a ViewGroup, since
		// the panels are added as its children.
		if (itemView == null || "init".equals(itemView.getTag(R.id.listview_tag)))
			return;
		RelativeLayout rl = new RelativeLayout(getContext());
		rl.setLayoutParams(new LayoutParams(itemView.getMeasuredWidth(),
				itemView.getMeasuredHeight()));
		((ViewGroup) itemView).addView(rl);
		rl.setId(R.id.listview_body);
		if ((removeMode == RemoveMode.BOTH_LAYOUT || removeMode == RemoveMode.LEFT_LAYOUT)
				&& leftItemView != null) {
			RelativeLayout.LayoutParams lp_left = new RelativeLayout.LayoutParams(
					leftLayoutWidth, itemView.getMeasuredHeight());
			// A negative left margin equal to the panel width parks it just past the row's left
			// edge, so it shows only when the row scrolls to negative X.
			lp_left.setMargins(-leftLayoutWidth, 0, 0, 0);
			lp_left.addRule(RelativeLayout.ALIGN_LEFT, R.id.listview_body);
			((ViewGroup) itemView).addView(leftItemView, lp_left);
		}
		if ((removeMode == RemoveMode.BOTH_LAYOUT || removeMode == RemoveMode.RIGHT_LAYOUT)
				&& rightItemView != null) {
			RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(
					rightLayoutWidth, itemView.getMeasuredHeight());
			// Mirror of the left panel: it sits past the right edge and shows at positive scroll
			// X.
			lp_right.setMargins(0, 0, -rightLayoutWidth, 0);
			lp_right.addRule(RelativeLayout.ALIGN_RIGHT, R.id.listview_body);
			((ViewGroup) itemView).addView(rightItemView, lp_right);
		}
		itemView.setTag(R.id.listview_tag, "init");
		itemView.postInvalidate();
	}

	/**
	 * Same effect as setRemoveDirection.
	 */
	public void setMode(RemoveMode mode) {
		removeMode = mode;
	}

	public void setLeftLayoutWidthRatio(float leftLayoutWidthRatio) {
		this.leftLayoutWidthRatio = leftLayoutWidthRatio;
	}

	public void setRightLayoutWidthRatio(float rightLayoutWidthRatio) {
		this.rightLayoutWidthRatio = rightLayoutWidthRatio;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isScrollingMove && ev.getAction() == MotionEvent.ACTION_MOVE)
			return false;
		// Distance from the last down point, used for the touch-slop test on ACTION_MOVE.
		int distance = (int) Math.sqrt(Math.pow(ev.getX() - downX, 2)
				+ Math.pow(ev.getY() - downY, 2));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downLongClickFlag = true;
			addVelocityTracker(ev);
			// 记录每次按下的位置
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			// 获取按下位置
			slidePosition = pointToPosition(downX, downY);
			// A down outside any row leaves itemView unchanged.
			if (slidePosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}
			mrvFlag = true;
			// If a different row is still open, this down only scrolls it back; itemView stays on
			// that row and mrvFlag records that the down was spent.
			if ((itemView != null)
					&& (itemView.getScrollX() != 0)
					&& (itemView != getChildAt(slidePosition
							- getFirstVisiblePosition()))) {
				scrollBack();
				mrvFlag = false;
				break;
			}
			// 获取按下位置条目的对象
			itemView = (ViewGroup) getChildAt(slidePosition
					- getFirstVisiblePosition());
			if (itemView != null) {
				// 对尚未初始化的item添加侧滑布局
				if (itemView != null
						&& !"init".equals(itemView.getTag(R.id.listview_tag)))
					initMethod(itemView,
							(View) itemView.getTag(R.id.listview_left),
							(View) itemView.getTag(R.id.listview_right));
				leftItemView = (View) itemView.getTag(R.id.listview_left);
				rightItemView = (View) itemView.getTag(R.id.listview_right);
				// Zero width when the row has no panel on that side, so the clamps in onTouchEvent
				// hold the row at 0 on that side.
				leftLayoutWidth = leftItemView == null ? 0
						: (int) (getMeasuredWidth() * leftLayoutWidthRatio);
				rightLayoutWidth = rightItemView == null ? 0
						: (int) (getMeasuredWidth() * rightLayoutWidthRatio);
				// Pressed state and clickTime are only set for a closed row.
				if (itemView.getScrollX() == 0) {
					clickTime = System.currentTimeMillis();
					itemView.setPressed(true);
					break;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (distance > mTouchSlop)
				downLongClickFlag = false;
			if (!scroller.isFinished()) {
				isScrollingMove = true;
			}

			// A slide starts on a fast move, or when horizontal travel passes the slop while
			// vertical travel stays inside it: slop 24, dx 30, dy 10 starts one. It never starts
			// while the list is scrolling.
			if (itemView != null
					&& (Math.abs(getScrollVelocity()) > SNAP_VELOCITY || (Math
							.abs(ev.getX() - downX) > mTouchSlop && Math.abs(ev
							.getY() - downY) < mTouchSlop)) && !isScrolling) {
				canSlide = true;
				clickTime = -1;
				itemView.setPressed(false);
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			layout.setBackgroundResource(R.color.list_item_normal);
			isScrollingMove = false;
			mrvFlag = true;
			downLongClickFlag = false;
			if (itemView != null) {
				// The tracker is recycled after the up is dispatched; the next down obtains a new
				// one.
				boolean handled = super.dispatchTouchEvent(ev);
				recycleVelocityTracker();
				return handled;
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When these hold, every event is consumed here and the list itself does not scroll.
		if (isSlide && canSlide && slidePosition != AdapterView.INVALID_POSITION
				&& !isScrolling) {
			addVelocityTracker(ev);
			final int action = ev.getAction();
			int x = (int) ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				layout.setBackgroundResource(R.color.list_item_normal);
				// Incremental delta from the previous x: a finger moving right gives a negative
				// delta, a negative scrollX, and content shifted right.
				int deltaX = downX - x;
				downX = x;
				switch (removeMode) {
				case RIGHT_REMOVE:
					if (itemView.getScrollX() + deltaX > 0)
						itemView.scrollTo(0, 0);
					else
						itemView.scrollBy(deltaX, 0);
					break;
				case LEFT_REMOVE:
					if (itemView.getScrollX() + deltaX < 0)
						itemView.scrollTo(0, 0);
					else
						itemView.scrollBy(deltaX, 0);
					break;
				case BOTH_REMOVE:
					itemView.scrollBy(deltaX, 0);// 滑动使用scrollBy
					break;
				// Offset clamped to [0, rightLayoutWidth]: width 540, scrollX 500, delta 60 gives
				// 560, so the row stops at 540.
				case RIGHT_LAYOUT:
					if (itemView.getScrollX() + deltaX > rightLayoutWidth)
						itemView.scrollTo(rightLayoutWidth, 0);
					else if (itemView.getScrollX() + deltaX < 0
							|| rightItemView == null)
						itemView.scrollTo(0, 0);
					else
						itemView.scrollBy(deltaX, 0);// 滑动使用scrollBy
					break;
				case LEFT_LAYOUT:
					if (itemView.getScrollX() + deltaX < -leftLayoutWidth)
						itemView.scrollTo(-leftLayoutWidth, 0);
					else if (itemView.getScrollX() + deltaX > 0
							|| leftItemView == null)
						itemView.scrollTo(0, 0);
					else
						itemView.scrollBy(deltaX, 0);// 滑动使用scrollBy
					break;
				// Offset clamped to [-leftLayoutWidth, rightLayoutWidth], and a side without a
				// panel is held at 0.
				case BOTH_LAYOUT:
					if ((leftItemView == null && itemView.getScrollX()
							+ deltaX < 0)
							|| (rightItemView == null && itemView.getScrollX()
									+ deltaX > 0)) {
						itemView.scrollTo(0, 0);
					} else if (itemView.getScrollX() + deltaX < -leftLayoutWidth) {
						itemView.scrollTo(-leftLayoutWidth, 0);
					} else if (itemView.getScrollX() + deltaX > rightLayoutWidth) {
						itemView.scrollTo(rightLayoutWidth, 0);
					} else
						itemView.scrollBy(deltaX, 0);// 滑动使用scrollBy
					break;
				default:
					itemView.scrollBy(deltaX, 0);// 滑动使用scrollBy
					break;
				}
				break;

			case MotionEvent.ACTION_UP:
				layout.setBackgroundResource(R.color.list_item_normal);
				// Positive when the finger moves right.
				int velocityX = getScrollVelocity();
				if ((removeMode == RemoveMode.RIGHT_LAYOUT || removeMode == RemoveMode.BOTH_LAYOUT)
						&& itemView.getScrollX() > 0) {
					int distanceX;
					// With the right panel partly open, a fast right swipe closes it and a fast
					// left swipe opens it fully. Otherwise the row goes to the nearer end: at
					// width 540, scrollX 300 passes 270, so it opens by 240.
					if (velocityX > SNAP_VELOCITY) {
						distanceX = -itemView.getScrollX();
						scrollItem(distanceX);
					} else if (velocityX < -SNAP_VELOCITY) {
						distanceX = rightLayoutWidth - itemView.getScrollX();
						scrollItem(distanceX);
					} else {
						if (itemView.getScrollX() <= Float
								.valueOf(rightLayoutWidth) / 2) {
							distanceX = -itemView.getScrollX();
							scrollItem(distanceX);
						} else if (itemView.getScrollX() > Float
								.valueOf(rightLayoutWidth) / 2) {
							distanceX = rightLayoutWidth
									- itemView.getScrollX();
							scrollItem(distanceX);
						} else
							scrollBack();
					}
				} else if ((removeMode == RemoveMode.LEFT_LAYOUT || removeMode == RemoveMode.BOTH_LAYOUT)
						&& itemView.getScrollX() < 0) {
					int distanceX;
					// Mirror for the left panel: at width 360, scrollX -100 is above -180, so the
					// row closes by 100.
					if (velocityX < -SNAP_VELOCITY) {
						distanceX = -itemView.getScrollX();
						scrollItem(distanceX);
					} else if (velocityX > SNAP_VELOCITY) {
						distanceX = -(leftLayoutWidth + itemView.getScrollX());
						scrollItem(distanceX);
					} else {
						if (itemView.getScrollX() > -Float
								.valueOf(leftLayoutWidth) / 2) {
							distanceX = -itemView.getScrollX();
							scrollItem(distanceX);
						} else if (itemView.getScrollX() <= -Float
								.valueOf(leftLayoutWidth) / 2) {
							distanceX = -(leftLayoutWidth + itemView
									.getScrollX());
							scrollItem(distanceX);
						} else
							scrollBack();
					}
				} else if ((removeMode == RemoveMode.RIGHT_REMOVE || removeMode == RemoveMode.BOTH_REMOVE)
						&& velocityX > SNAP_VELOCITY) {
					// Slides the row fully off to the right after a fast right fling in a right or
					// both remove mode. The same happens after a drag past a third of the list
					// width, for example to -360 on 1080.
					scrollRight();
				} else if (itemView.getScrollX() <= -getMeasuredWidth() / 3) {
					scrollRight();
				} else if ((removeMode == RemoveMode.LEFT_REMOVE || removeMode == RemoveMode.BOTH_REMOVE)
						&& velocityX < -SNAP_VELOCITY) {
					// Mirror of the right case for leftward removal.
					scrollLeft();
				} else if (itemView.getScrollX() >= getMeasuredWidth() / 3) {
					scrollLeft();
				} else {
					scrollBack();
				}
				recycleVelocityTracker();
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void scrollItem(int distanceX) {
		// Duration in milliseconds equals the distance in pixels: 540 px takes 540 ms.
		// postInvalidate leads to computeScroll, which drives the animation.
		scroller.startScroll(itemView.getScrollX(), 0, distanceX, 0,
				Math.abs(distanceX));
		postInvalidate();
	}

	// 向右滑动
	private void scrollRight() {
		// Target is minus the list width: from -200 on 1080, delta is 880, ending at -1080.
		final int delta = (getMeasuredWidth() + itemView.getScrollX());
		// 调用startScroll方法来设置一些滚动的参数，我们通过重写computeScroll()方法来进行实际的滚动,并回调监听
		scrollItem(-delta);
	}

	// 向左滑动
	private void scrollLeft() {
		// Target is plus the list width: from 300 on 1080, delta is 780.
		final int delta = (getMeasuredWidth() - itemView.getScrollX());
		// 调用startScroll方法来设置一些滚动的参数，我们通过重写computeScroll()方法来进行实际的滚动,并回调监听
		scrollItem(delta);
	}

	// 往回滚动
	public void scrollBack() {
		// Needs itemView to be set; isBack stops the finished return from counting as a removal.
		isBack = true;
		final int delta = -itemView.getScrollX();
		scrollItem(delta);
	}

	/**
	 * 根据Scroller计算的位置滚动item，删除动画结束后回调监听
	 */
	@Override
	public void computeScroll() {
		// 调用startScroll ()方法后，该方法可以根据当前的时间流逝来计算出滚动的位置，
		// 当滚动还没有结束时，computeScrollOffset()会返回true。
		if (scroller.computeScrollOffset()) {
			downLongClickFlag = false;
			// Each frame moves the row to the Scroller position and requests another frame until
			// the animation finishes.
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			if (scroller.isFinished()) {

				// Only a finished slide-out in a remove mode resets the row and reports removal;
				// canSlide is cleared after any finished animation.
				if (!isBack
						&& (removeMode != RemoveMode.BOTH_LAYOUT
								&& removeMode != RemoveMode.LEFT_LAYOUT && removeMode != RemoveMode.RIGHT_LAYOUT))// 表示执行滑动删除动画结束
				{
					itemView.scrollTo(0, 0);
					if (mRemoveListener != null)
						mRemoveListener.removeItem(removeMode, slidePosition);
				}
				canSlide = false;
				isBack = false;
			}
		}
	}

	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// When the user starts dragging the list while a row is open, the row is closed and the
		// external listener is not told of this state change.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& itemView != null && itemView.getScrollX() != 0) {
			isScrolling = true;
			scrollBack();
			mrvFlag = false;
		} else {
			// isScrolling follows the list being non-idle, and blocks new slides until it is idle
			// again.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				isScrolling = false;
			} else {
				isScrolling = true;
			}
			if (sslListener != null)
				sslListener.onSlideScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (sslListener != null)
			sslListener.onSlideScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	/**
	 * False after a down or a list drag was used to close an open row.
	 */
	public boolean isMrvFlag() {
		return mrvFlag;
	}

	/**
	 * Receives the list's scroll callbacks, which this view keeps for itself as its own
	 * OnScrollListener.
	 */
	public interface OnSlideScrollListener {
		public void onSlideScrollStateChanged(AbsListView view, int scrollState);

		public void onSlideScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	public void setOnSlideScrollListener(
			OnSlideScrollListener slideScrollListener) {
		sslListener = slideScrollListener;
	}

	/**
	 * Takes a View rather than a Drawable; the stored view gets the normal list-item color on each
	 * move and up.
	 */
	public void setBackground(View layout) {
		this.layout = layout;
	}
}
