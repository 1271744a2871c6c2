/*
 * A wheel picker that draws its rows itself. A detached vertical LinearLayout holds adapter views
 * for positions around currentItem, and onDraw shifts it so currentItem sits in the middle, moved
 * by scrollingOffset. Drags and flings feed doScroll, which steps currentItem each time the offset
 * passes a whole row and keeps only the remainder. When the finger lifts or a fling ends, justify
 * animates to the nearest row through the Scroller, and computeScroll drives both kinds of motion.
 * Changing the adapter, its data or the cyclic mode discards the built views through
 * invalidateWheel.
 */
package solrinor.app.xfb.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import solrinor.app.xfb.widget.wheel.adapter.WheelViewAdapter;

/**
 * 滚轮选择器。中间一行为当前项，上下各显示几项；手指上下拖动或快速滑动切换，
 * 停下后自动对齐到最近的一项。setCyclic(true)时首尾相接。
 * 当前项每次变化回调OnWheelChangedListener；一次拖动的开始和对齐结束回调OnWheelScrollListener。
 */
public class WheelView extends View {

	/** 显示的项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 没有项时的默认行高(dp) */
	private static final int DEF_ITEM_HEIGHT = 40;
	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/**
	 * Row height in pixels. 0 means not yet measured; measureItems sets it once and every row then
	 * uses it.
	 */
	private int itemHeight = 0;

	/** 当前项相对正中的偏移(像素)，正数表示内容向下移 */
	private int scrollingOffset = 0;
	/** 是否在一次拖动/滚动中 */
	private boolean isScrollingPerformed;
	private Scroller scroller;
	/**
	 * The last Scroller Y seen by computeScroll. It is reset to 0 before each fling or justify,
	 * since both start at 0, so each step passes only the difference.
	 */
	private int lastScrollY;
	/** 当前的滚动是对齐动画（结束后不再对齐） */
	private boolean justifying = false;
	private GestureDetector gestureDetector;

	/** 按项画出的视图，不挂到窗口上 */
	private LinearLayout itemsLayout;
	/** itemsLayout中第一个视图对应的项下标 */
	private int firstItem;
	/** 可复用的项视图 */
	private List<View> recycled = new LinkedList<View>();

	private Paint linePaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	/**
	 * Any change to the adapter's data rebuilds the wheel from scratch and drops the scroll
	 * offset.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Starts at 0 with limits set so wide that the Scroller never clamps; the end
				// limits are applied by doScroll instead.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
		// Long press is off, so holding the finger still before dragging still scrolls.
		gestureDetector.setIsLongpressEnabled(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xEEFFFFFF, 0x00FFFFFF });
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// 换了数据，当前项要落在新的范围内
		int count = getItemsCount();
		// Only an out-of-range index is moved here. Cyclic mode wraps it, so 12 with 10 items
		// becomes 2; otherwise it is clamped into 0..count-1. No change listener is told.
		if (count > 0 && (currentItem < 0 || currentItem >= count)) {
			currentItem = isCyclic ? normalize(currentItem, count) : Math.max(0, Math.min(currentItem, count - 1));
		}
		invalidateWheel();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateWheel();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项。超出范围时：循环滚轮取模，否则忽略。
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// Without an adapter the index is stored unchecked, so it can be preset; setViewAdapter
		// later fits it to the range.
		if (viewAdapter == null) {
			currentItem = index;
			return;
		}
		if (count == 0) {
			return;
		}
		// Example: with 10 items, -1 becomes 9 in cyclic mode and is ignored otherwise.
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = normalize(index, count);
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The offset is zeroed so the new item sits centred; doScroll then restores the
			// remainder it computed.
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int normalize(int index, int count) {
		index %= count;
		// Java's % keeps the sign of the dividend, so negative results are shifted up;
		// normalize(-1, 5) gives 4.
		return index < 0 ? index + count : index;
	}

	/** 数据或设置变了：丢掉已画的项，重新量和画 */
	private void invalidateWheel() {
		// Views and the reuse pool are dropped so the next measure builds fresh views; itemHeight
		// is kept as it was.
		itemsLayout.removeAllViews();
		recycled.clear();
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	// ---- 项视图 ----

	/** 按当前项重建上下各(VISIBLE_ITEMS/2+1)项 */
	private void buildItems() {
		// Current children go back into the reuse pool, which getItemView then takes from the
		// front.
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			recycled.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		// half is 3 for 5 visible rows, so 7 views cover currentItem-3..currentItem+3. That is one
		// row beyond each visible edge, so partly scrolled rows get drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			View view = getItemView(i);
			if (itemHeight > 0) {
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			} else {
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			itemsLayout.addView(view);
		}
	}

	private View getItemView(int index) {
		int count = getItemsCount();
		View convert = recycled.isEmpty() ? null : recycled.remove(0);
		View view = null;
		// Cyclic mode wraps any position into range. Non-cyclic positions before the first or
		// after the last item get the adapter's empty item instead.
		if (count > 0 && (isCyclic || (index >= 0 && index < count))) {
			view = viewAdapter.getItem(isCyclic ? normalize(index, count) : index, convert, itemsLayout);
		} else if (viewAdapter != null) {
			view = viewAdapter.getEmptyItem(convert, itemsLayout);
		}
		// A blank View keeps the row slot when the adapter returns null.
		if (view == null) {
			// 首尾之外画空白
			view = new View(getContext());
		}
		return view;
	}

	/** 按宽度量出各项，确定行高 */
	private void measureItems(int width) {
		buildItems();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The height is found once. The first pass wraps content and the tallest row wins, falling
		// back to 40dp if all rows are 0. Then the rows are rebuilt with that fixed height so they
		// line up.
		if (itemHeight == 0) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
			}
			if (itemHeight == 0) {
				itemHeight = (int) (DEF_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			}
			// 所有项统一行高
			buildItems();
			itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// The detached layout has no parent to lay it out, so this is done by hand before it is
		// drawn.
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Only an exact width is passed down; otherwise the rows are measured unconstrained and
		// the wheel takes their natural width.
		measureItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);
		int width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		width = Math.max(width, getSuggestedMinimumWidth());
		// Asks for five rows plus padding; resolveSize then applies the parent's limit.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		// Rebuilds the rows on every draw, so the views follow currentItem after doScroll has
		// moved it.
		measureItems(getWidth() - getPaddingLeft() - getPaddingRight());
		int center = getHeight() / 2;
		// 当前项的中心画在控件正中，再加上滚动偏移
		int top = center - itemHeight / 2 - (currentItem - firstItem) * itemHeight + scrollingOffset;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), top);
		itemsLayout.draw(canvas);
		canvas.restore();

		// 当前项上下的分隔线
		float lineTop = center - itemHeight / 2f;
		float lineBottom = center + itemHeight / 2f;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);

		// 上下渐隐
		int shadowHeight = (int) lineTop;
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	// ---- 滚动 ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty, so they never reach views
		// behind it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or justify. Clearing justifying means the stop that
			// follows will justify again.
			scroller.forceFinished(true);
			justifying = false;
			if (getParent() != null) {
				// 在ScrollView等里面时不让父控件抢走上下拖动
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// If this gesture started a fling, the scroller is still running, and snapping waits until
		// computeScroll sees it finish.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			// 没有快速滑动，直接对齐
			justify();
		}
		return true;
	}

	private void startScrolling() {
		// onScrollingStarted fires once per session, until finishScrolling clears the flag.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 内容移动delta像素（正数向下），越过半行以上就换当前项；不循环时停在首尾。
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		// Example: itemHeight 40, currentItem 5, offset 0, delta 90. Then passed is 2, pos is 3
		// and offset is 10. Moving content down brings earlier items to the centre, and integer
		// division keeps the offset within one row.
		scrollingOffset += delta;
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = normalize(pos, count);
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - passed * itemHeight;
		if (!isCyclic) {
			// 首项之上、末项之下最多拖出半行
			if (pos == 0 && offset > itemHeight / 2) {
				offset = itemHeight / 2;
			} else if (pos == count - 1 && offset < -itemHeight / 2) {
				offset = -itemHeight / 2;
			}
		}
		if (pos != currentItem) {
			// setCurrentItem zeroes scrollingOffset, which is why the remainder is assigned after
			// it.
			setCurrentItem(pos);
		}
		scrollingOffset = offset;
		invalidate();
	}

	/** 停下后滚到最近的一项 */
	private void justify() {
		if (itemHeight == 0) {
			finishScrolling();
			return;
		}
		int offset = scrollingOffset;
		int distance;
		boolean atFirst = !isCyclic && currentItem == 0 && offset > 0;
		boolean atLast = !isCyclic && currentItem == getItemsCount() - 1 && offset < 0;
		// Within half a row, or when pulled past an end, it scrolls back to 0; otherwise it goes
		// on to the next row. Example: itemHeight 40 and offset 25 give distance 15, and doScroll
		// then passes a row and leaves offset 0.
		if (atFirst || atLast || Math.abs(offset) <= itemHeight / 2) {
			distance = -offset;
		} else {
			distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		// The flag marks this animation so that its end is not justified a second time.
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		justifying = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			// Motion from a fling or a justify also starts a session if no drag began one;
			// invalidate keeps computeScroll being called until the Scroller finishes.
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				onScrollerFinished();
			} else {
				invalidate();
			}
		}
	}

	private void onScrollerFinished() {
		// After a justify the offset is forced to 0 to drop rounding leftovers, and listeners hear
		// the end. After a fling, justify runs to snap to a row.
		if (justifying) {
			justifying = false;
			scrollingOffset = 0;
			finishScrolling();
		} else {
			justify();
		}
	}
}
