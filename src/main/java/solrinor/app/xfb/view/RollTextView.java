/*
 * Turns a single-line TextView into a marquee once startScroll is called. A self-reposting
 * Runnable moves the drawing offset left by one dp every 20 ms, and onDraw paints the text at that
 * offset instead of using TextView's own drawing. When the text has fully left the left edge, it
 * restarts at the right edge. Detaching removes pending frames and reattaching resumes them, since
 * isScrolling stays set.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动播报的文字：startScroll后文字向左移出、再从右边进入，循环滚动；未开始滚动时按普通文字显示。
 */
public class RollTextView extends TextView {

	/** 每帧移动的距离(dp) */
	private static final float STEP_DP = 1.0f;
	/** 帧间隔(ms) */
	private static final long FRAME_DELAY = 20;

	private boolean isScrolling = false;
	/** 文字左边相对控件左边的偏移 */
	private float offsetX = 0;
	private float step;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (isScrolling) {
				float textWidth = getPaint().measureText(getText().toString());
				// Example at density 2: step is 2 px, or 100 px per second. With a 400 px view and
				// 300 px of text, the offset runs from 400 to -300 in 350 frames, 7 s, before
				// wrapping.
				offsetX -= step;
				// 整段文字移出左边后从右边重新进入
				if (offsetX < -textWidth) {
					offsetX = getWidth();
				}
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public RollTextView(Context context) {
		super(context);
		init();
	}

	public RollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		step = STEP_DP * getResources().getDisplayMetrics().density;
		setSingleLine(true);
	}

	/** 开始滚动 */
	public void startScroll() {
		isScrolling = true;
		// Before layout, getWidth() is 0, so the text then starts at the left edge.
		offsetX = getWidth();
		removeCallbacks(frame);
		post(frame);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isScrolling) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 竖直居中
		float y = (getHeight() - fm.bottom - fm.top) / 2f;
		// The baseline y puts the glyph box's center at mid-height: height 40 with top -28 and
		// bottom 8 gives 30, so the box spans 2..38. Gravity is ignored, and only the left padding
		// applies.
		canvas.drawText(getText().toString(), getPaddingLeft() + offsetX, y, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isScrolling) {
			removeCallbacks(frame);
			post(frame);
		}
	}
}
