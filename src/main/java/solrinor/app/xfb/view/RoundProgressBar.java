/*
 * Draws a progress ring centered in the padded area, with the text progress/max inside it, the two
 * parts in different sizes and colors. Each setter stores a value and calls postInvalidate. onDraw
 * derives every size from the smaller padded dimension, so the ring and text scale with the view.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：底环为roundColor，已完成部分为roundProgressColor，从顶部顺时针画；
 * 中间显示"进度/最大值"，进度数字用frontTextColor，"/最大值"用backTextColor。
 */
public class RoundProgressBar extends View {

	private Paint paint;
	private RectF oval = new RectF();

	private int roundColor = 0xFFE0E0E0;
	private int roundProgressColor = 0xFF2E9E4F;
	private int frontTextColor = 0xFF2E9E4F;
	private int backTextColor = 0xFF888888;

	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Nothing is drawn when padding leaves no room.
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Example: a 240 px square with no padding gives a 20 px ring whose 110 px radius runs
		// along the middle of the stroke, so the outer edge touches the bounds.
		float roundWidth = size / 12f;
		float radius = size / 2f - roundWidth / 2f;

		// 底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度弧
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Progress above max fills the ring while the text still shows the raw value, and with max
		// 0 no arc is drawn. Example: progress 30 of max 120 sweeps 90 degrees.
		float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
		// -90 starts the arc at the top, and a positive sweep runs clockwise.
		canvas.drawArc(oval, -90, sweep, false, paint);

		// 中间文字：进度/最大值
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		String front = String.valueOf(progress);
		String back = "/" + max;
		float frontSize = size / 5f;
		float backSize = size / 8f;
		paint.setTextSize(frontSize);
		float frontWidth = paint.measureText(front);
		paint.setTextSize(backSize);
		float backWidth = paint.measureText(back);
		// Both parts are measured at their own sizes, so the combined string can be centered
		// horizontally.
		float x = cx - (frontWidth + backWidth) / 2f;
		paint.setTextSize(frontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centers the larger number vertically. The smaller suffix shares the same baseline, so
		// both sit on one line.
		float baseline = cy - (fm.ascent + fm.descent) / 2f;
		paint.setColor(frontTextColor);
		canvas.drawText(front, x, baseline, paint);
		paint.setTextSize(backSize);
		paint.setColor(backTextColor);
		canvas.drawText(back, x + frontWidth, baseline, paint);
	}

	/**
	 * A negative max is stored as 0. postInvalidate allows these setters to be called from non-UI
	 * threads.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			max = 0;
		}
		this.max = max;
		postInvalidate();
	}

	/**
	 * Only negatives are clamped, and values above max are kept.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		this.progress = progress;
		postInvalidate();
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
		postInvalidate();
	}

	public void setRoundProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
		postInvalidate();
	}

	public void setFrontTextColor(int frontTextColor) {
		this.frontTextColor = frontTextColor;
		postInvalidate();
	}

	public void setBackTextColor(int backTextColor) {
		this.backTextColor = backTextColor;
		postInvalidate();
	}
}
