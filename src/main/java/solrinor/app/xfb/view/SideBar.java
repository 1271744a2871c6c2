/*
 * Vertical letter index. The view height is split into 27 equal slots for '#' and A to Z, and a
 * touch maps its y to a slot. The letter's character code is passed to the list adapter's
 * SectionIndexer.getPositionForSection to jump the list there. setListView looks up the indexer,
 * unwrapping a header wrapper, and if it was not found then, the touch handler retries the lookup.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 城市列表右侧的字母索引条。按下或滑到某个字母时，用列表Adapter（SectionIndexer）的
 * getPositionForSection(字母的字符码)找到位置并跳过去。
 */
public class SideBar extends View {

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView listView;
	private SectionIndexer sectionIndexer;
	private Paint paint;
	/** 索引条的高度(像素)，0时按布局 */
	private int size;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		ListAdapter adapter = listView.getAdapter();
		// A ListView with header or footer views wraps the real adapter, so the indexer is
		// searched for inside that wrapper.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			sectionIndexer = (SectionIndexer) adapter;
		}
	}

	/** 设置索引条高度(像素) */
	public void setSize(int size) {
		this.size = size;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (24 * getResources().getDisplayMetrics().density);
		// A positive size set through setSize overrides the height offered by the parent.
		int height = size > 0 ? size : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Example: height 540 gives 20 px slots, so y 65 selects index 3, 'C', whose character
			// code becomes the section argument.
			int index = (int) (event.getY() / ((float) getHeight() / LETTERS.length));
			// Clamping keeps a finger dragged above or below the bar on the first or last letter.
			if (index < 0) {
				index = 0;
			} else if (index >= LETTERS.length) {
				index = LETTERS.length - 1;
			}
			if (sectionIndexer == null && listView != null) {
				setListView(listView);
			}
			if (sectionIndexer != null) {
				int position = sectionIndexer.getPositionForSection(LETTERS[index]);
				// -1 means there is no position for that letter, and the list is left where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		}
		// Always consuming the event keeps the MOVE events coming after DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		// The text size fits both the slot height and the bar width. Each baseline sits 20% of a
		// slot above that slot's bottom, for example 16, 36, 56 for 20 px slots.
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.6f));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), x, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}
}
