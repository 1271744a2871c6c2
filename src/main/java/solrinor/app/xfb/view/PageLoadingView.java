/*
 * Draws a round-capped orange arc covering 270 degrees and spins it with a Runnable that reposts
 * itself every 30 ms, advancing the start angle 10 degrees each frame. The running flag is the
 * only switch. startLoading sets it and posts the first frame, while stopAnimation clears it and
 * removes pending frames, so the arc freezes at its last angle. The attach, detach and visibility
 * callbacks call these two, so the spinner turns only while it is actually shown.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面加载中的转圈动画。可见时自动转动，stopAnimation后停在当前位置（加载出错时使用），
 * 再次显示时重新转动。
 */
public class PageLoadingView extends View {

	/** 每帧转过的角度 */
	private static final int STEP_DEGREES = 10;
	/** 帧间隔(ms) */
	private static final long FRAME_DELAY = 30;

	private Paint paint;
	private RectF oval = new RectF();
	private int startAngle = 0;
	private boolean running = false;

	/**
	 * The modulo keeps startAngle in 0..359. At 10 degrees per 30 ms frame, one turn takes 36
	 * frames, about 1.08 s. Once running is false the frame ends without reposting.
	 */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (running) {
				startAngle = (startAngle + STEP_DEGREES) % 360;
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public PageLoadingView(Context context) {
		super(context);
		init();
	}

	public PageLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xFFFF6600);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认大小40dp
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		float stroke = size / 10f;
		paint.setStrokeWidth(stroke);
		// Example: a 100x60 view gives size 60 and stroke 6, so the oval spans 26..74 by 6..54.
		// Insetting by a full stroke leaves half a stroke of margin around the ring.
		float left = (getWidth() - size) / 2f + stroke;
		float top = (getHeight() - size) / 2f + stroke;
		oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		canvas.drawArc(oval, startAngle, 270, false, paint);
	}

	/** 开始转动 */
	private void startLoading() {
		if (!running) {
			running = true;
			// Clearing first leaves a single frame chain even if an old frame is still queued.
			removeCallbacks(frame);
			post(frame);
		}
	}

	/** 停止转动 */
	public void stopAnimation() {
		running = false;
		removeCallbacks(frame);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// isShown also checks ancestors, so hiding a parent stops the spinner as well.
		if (visibility == VISIBLE && isShown()) {
			startLoading();
		} else {
			stopAnimation();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isShown()) {
			startLoading();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}
}
