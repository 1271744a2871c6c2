/*
 * Adds a pull-down header to a ListView. The header is measured, hidden by a negative top padding
 * equal to its height, and revealed in proportion to the finger's drag while the list sits at its
 * first item. onTouchEvent runs a state machine through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH
 * and REFRESHING, and changeHeaderViewByState redraws the header after each change. onScroll
 * records the first visible position, which gates pulling, and forwards scroll events to the
 * UpDate callback and to any outside listener. Releasing past the header height calls
 * OnRefreshListener.onRefresh, and the header stays open until the caller invokes
 * onRefreshComplete.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表。列表在顶部时向下拉出头部，松开后回调OnRefreshListener.onRefresh，
 * 数据加载完后由调用者调用onRefreshComplete收起头部。
 * 滚动时通过UpDate回调：upDateAction报告可见位置，停止滚动时upDateRefresh（用于加载更多）。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 松开刷新 */
	private static final int RELEASE_TO_REFRESH = 0;
	/** 下拉刷新 */
	private static final int PULL_TO_REFRESH = 1;
	/** 正在刷新 */
	private static final int REFRESHING = 2;
	/** 刷新完成/未下拉 */
	private static final int DONE = 3;

	/** 手指移动距离与头部露出距离的比例 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/** 本次触摸是否已记录起点 */
	private boolean isRecored;
	/**
	 * Natural header height in pixels, measured once in init. The pull distance is compared
	 * against it, and the header padding is offset by it.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * Updated by onScroll. A pull can only begin while this is 0, that is while the header slot is
	 * the first visible item.
	 */
	private int firstItemIndex;
	private int state = DONE;
	/** 从松开刷新回到下拉刷新时箭头反转 */
	private boolean isBack;
	/** 设置了刷新监听才可下拉 */
	private boolean isRefreshable;

	private OnRefreshListener refreshListener;
	private UpDate upDate;
	/** 调用者另外设置的滚动监听，与本列表的滚动处理一并回调 */
	private OnScrollListener outScrollListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xfb_pull_to_refresh_header, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the measured height pushes the whole header above the
		// list's top edge.
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		// Added with isSelectable false, so the header cannot be selected or clicked as a list
		// item.
		addHeaderView(headView, null, false);
		// Registering through super bypasses the override below, so this class always receives
		// scroll events and outside listeners are only chained onto it.
		super.setOnScrollListener(this);

		// Flips the arrow half a turn on reaching RELEASE_TO_REFRESH, and fillAfter keeps it
		// flipped once the animation ends. reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		isRefreshable = false;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// 子类把自己设为监听时只走本类的回调，避免重复
		if (l == this) {
			super.setOnScrollListener(this);
		} else {
			// Any other listener, including null, replaces the chained outside listener and leaves
			// the internal one in place.
			outScrollListener = l;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		if (upDate != null) {
			upDate.upDateAction(firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (outScrollListener != null) {
			outScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires each time scrolling comes to rest, whatever the list position.
		if (scrollState == SCROLL_STATE_IDLE && upDate != null) {
			upDate.upDateRefresh();
		}
		if (outScrollListener != null) {
			outScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener, every touch goes straight to ListView.
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release during REFRESHING changes nothing. Otherwise a short pull collapses
				// the header and a full pull starts the refresh.
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						// 下拉距离不够，收回
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				// Each gesture records its own start point, so these flags are reset on every
				// release or cancel.
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// If the list reached the top in the middle of a gesture, the start point is taken
				// from this move, so the pull is measured from where the top was reached.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Finger travel is divided by RATIO. Example with headContentHeight 60: moving
					// 90 px gives pull 30 and padding -30, so half the header shows. Moving 240 px
					// gives pull 80, which reaches RELEASE_TO_REFRESH with padding 20.
					int pull = (tempY - startY) / RATIO;
					// 保证拉动头部时列表停在顶部
					if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (pull < headContentHeight && pull > 0) {
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pull >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						// Only a downward drag leaves DONE. An upward drag from the top just
						// scrolls the list.
						if (pull > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					// In DONE the padding is left as changeHeaderViewByState set it, which keeps
					// the header fully hidden.
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/** 按状态更新头部的文字、箭头和进度 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// isBack is set only when dropping back from RELEASE_TO_REFRESH. The arrow therefore
			// rotates back only in that case, not when PULL_TO_REFRESH is first entered.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the header at exactly its natural height while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Setting a listener is what enables pulling. Passing null still enables it, and onRefresh
	 * then does nothing.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void setUpDate(UpDate upDate) {
		this.upDate = upDate;
	}

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 滚动回调：upDateAction报告可见范围，upDateRefresh在滚动停止时调用 */
	public interface UpDate {
		public void upDateRefresh();

		public void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** 刷新完成，收起头部并记下更新时间 */
	public void onRefreshComplete() {
		// Must be called after each refresh, because while state stays REFRESHING, moves and
		// releases do not change the header.
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** 在加入列表前量出头部高度 */
	private void measureView(View child) {
		// Called before the header is attached. A view inflated with a null parent has no layout
		// params, so MATCH_PARENT width and WRAP_CONTENT height are assumed.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly. Otherwise UNSPECIFIED lets the header
		// report its full content height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// init has already created the header, so the update time is shown from the moment data is
		// attached.
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		super.setAdapter(adapter);
	}
}
