/*
 * Draws a square TextView whose background is a gray ring, a filled inner circle, and a blue arc
 * starting at the top. The arc's sweep is curCount divided by totalCount times 360 degrees, and
 * the text "等客中" is drawn over it. onMeasure fixes the side length that onDraw uses for all
 * geometry. updateView sets the progress and notifies the listener on completion; reset clears the
 * arc.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

public class LoadingView extends TextView{

	/**外圈的宽度**/
	private float strokeWidth = 6f;

	/**外层圆环的颜色**/
	private int outCircleColor = 0x55000000;

	/**绘画进度条的颜色**/
	private int loadingBarColor = Color.BLUE;

	/**内层圆的颜色**/
	private int innerCircleColor = Color.WHITE;

	/**当前计数**/
	private float curCount = 1f;

	/**总计数**/
	private float totalCount = 1f;

	/**扫描的区域**/
	private float sweepDegree = 0f;
	
	/**加载完成的监听器**/
	private OnLoadComplete listener;
	
	/**
	 * Side length chosen in onMeasure; onDraw derives the ring and circle sizes from it.
	 */
	private float viewSideLength;
	
	private float scale;
	
	private Context context;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
		scale = context.getResources().getDisplayMetrics().density;
		// The stroke is converted to pixels: at density 2 it becomes 12 px.
		strokeWidth *= scale;
		setText("等客中");
		setTextColor(context.getResources().getColor(R.color.dengke));
		setTextSize(17);
		setGravity(Gravity.CENTER);
	}

	public int getOutCircleColor() {
		return outCircleColor;
	}

	public void setOutCircleColor(int outCircleColor) {
		this.outCircleColor = outCircleColor;
	}

	public int getLoadingBarColor() {
		return loadingBarColor;
	}

	public void setLoadingBarColor(int loadingBarColor) {
		this.loadingBarColor = loadingBarColor;
	}

	public int getInnerCircleColor() {
		return innerCircleColor;
	}

	public void setInnerCircleColor(int innerCircleColor) {
		this.innerCircleColor = innerCircleColor;
	}

	public float getCurCount() {
		return curCount;
	}

	public void setCurCount(float curCount) {
		this.curCount = curCount;
	}

	public void setSweepDegree(float sweepDegree) {
		this.sweepDegree = sweepDegree;
	}

	public OnLoadComplete getOnLoadCompleteListener() {
		return listener;
	}

	public void setOnLoadCompleteListener(OnLoadComplete listener) {
		this.listener = listener;
	}

	
	/**
	 * The height spec is ignored. An exact width becomes the side; otherwise the side is 150 ×
	 * density, for example 300 px at density 2.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// always draw a square view
		if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY)
			viewSideLength = 150f * scale; // default side length
		else
			viewSideLength = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension((int)viewSideLength, (int)viewSideLength);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		// 画外层圆环
		RectF rf_out = new RectF((float) (strokeWidth * 5.5), (float) (strokeWidth * 5.5),
				viewSideLength - (float) (strokeWidth * 5.5), viewSideLength - (float) (strokeWidth * 5.5));
		Paint paint_out = new Paint();
		paint_out.setAntiAlias(true);
		paint_out.setStyle(Paint.Style.STROKE);
		paint_out.setStrokeWidth(strokeWidth);
		paint_out.setColor(context.getResources().getColor(R.color.circle_gray)); 
		canvas.drawArc(rf_out, 0f, 360f, false, paint_out);

		// 画内层圆
		Paint paint_inner = new Paint();
		paint_inner.setAntiAlias(true);
		paint_inner.setStrokeWidth(strokeWidth);
		paint_inner.setColor(innerCircleColor);
		// The radius is side/2 − 6 strokes, so 150 − 72 = 78, which meets the ring's inner edge
		// (84 − 6).
		canvas.drawCircle(viewSideLength / 2, viewSideLength / 2, viewSideLength / 2 - strokeWidth * 6f,
				paint_inner);

		// 画加载进度条
		paint_inner.setStyle(Paint.Style.STROKE);
		paint_inner.setColor(context.getResources().getColor(R.color.circle_blue)); 
		if (sweepDegree != 0f) {
			// Canvas angles run clockwise from three o'clock, so 270 starts at the top. Using the
			// ring's rect places the arc over the ring.
			canvas.drawArc(rf_out, 270, sweepDegree, false, paint_inner);
		}
		// Called last so the text is painted above the circles.
		super.onDraw(canvas);
	}

	/**
	 * 更新进度
	 * 
	 * @param currentCount
	 *            当前计数
	 * @param totalCount
	 *            总计数
	 */
	public void updateView(float currentCount, float totalCount) {
		this.curCount = currentCount;
		this.totalCount = totalCount;
		// For example, 30 of 120 gives a 90 degree sweep.
		this.sweepDegree = curCount / this.totalCount * 360;
		// postInvalidate lets this be called from a non-UI thread.
		postInvalidate();
		// 如果更新的进度大于等于总的进度时，认为完成
		if (currentCount >= totalCount) {
			if (listener != null) {
				listener.onComplete();
			}
		}
	}

	public void reset()
	{
		// totalCount is left unchanged, so the next updateView sets it again.
		setSweepDegree(0f);
		setCurCount(0);
		postInvalidate();
	}
	
	// 加载完成的接口
	public interface OnLoadComplete {
		public void onComplete();
	}
}
