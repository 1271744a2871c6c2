/*
 * Draws a message wrapped to at most maxLine lines on the left, with a time string right-aligned
 * on the first line. breakLines fills the lines list using the width left after the time and
 * spacing are taken out. onMeasure and onSizeChanged both rebuild that list, while onDraw only
 * paints it. The setters request layout so the list is recomputed before the next draw.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 左边是消息文字（按宽度折行，最多maxLine行，超出的以"..."结尾），右边第一行显示时间。
 */
public class TextTimeView extends View {

	private Paint textPaint;
	private Paint timePaint;
	private String text = "";
	private String time = "";
	private int maxLine = 1;
	/** 文字与时间之间的间距 */
	private float spacing;
	private float lineSpacing;

	/**
	 * onDraw paints this list as it stands, so it must be rebuilt whenever the text, time, maxLine
	 * or width changes.
	 */
	private List<String> lines = new ArrayList<String>();

	public TextTimeView(Context context) {
		this(context, null);
	}

	public TextTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().scaledDensity;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(14 * density);
		textPaint.setColor(0xFF666666);
		timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timePaint.setTextSize(12 * density);
		timePaint.setColor(0xFF999999);
		spacing = 10 * getResources().getDisplayMetrics().density;
		lineSpacing = 3 * getResources().getDisplayMetrics().density;
	}

	/** 设置消息文字和时间 */
	public void setContent(String text, String time) {
		this.text = text == null ? "" : text;
		this.time = time == null ? "" : time;
		requestLayout();
		invalidate();
	}

	/** 文字最多显示的行数 */
	public void setMaxLine(int maxLine) {
		// Values below 1 are raised to 1, so at least one line is always allowed.
		this.maxLine = maxLine < 1 ? 1 : maxLine;
		requestLayout();
		invalidate();
	}

	/** 把文字按可用宽度分行 */
	private void breakLines(float width) {
		lines.clear();
		if (width <= 0) {
			return;
		}
		// Newlines become spaces, so the text wraps only at the width and explicit line breaks are
		// not kept.
		String rest = text.replace('\n', ' ');
		while (rest.length() > 0 && lines.size() < maxLine) {
			int count = textPaint.breakText(rest, true, width, null);
			// If not even one character fits, one is taken anyway so that rest always shrinks and
			// the loop ends.
			if (count <= 0) {
				count = 1;
			}
			// On the last allowed line with text still left, the line is refitted into the width
			// minus the ellipsis width. Example: with maxLine 2, say 12 of 30 remaining chars fit,
			// and only 10 fit the narrower width; the line becomes those 10 chars plus "...".
			if (lines.size() == maxLine - 1 && count < rest.length()) {
				// 最后一行放不下，截断并加省略号
				String ellipsis = "...";
				int fit = textPaint.breakText(rest, true, width - textPaint.measureText(ellipsis), null);
				lines.add(rest.substring(0, Math.max(0, fit)) + ellipsis);
				return;
			}
			lines.add(rest.substring(0, count));
			rest = rest.substring(count);
		}
	}

	private float textWidth(int totalWidth) {
		// The time takes its measured width plus spacing only when it is non-empty; an empty time
		// leaves the whole width to the text.
		float timeWidth = time.length() > 0 ? timePaint.measureText(time) + spacing : 0;
		return totalWidth - getPaddingLeft() - getPaddingRight() - timeWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		breakLines(textWidth(width));
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		// At least one line is reserved, so empty text still measures one line tall. Height is
		// n*lineHeight + (n-1)*lineSpacing plus vertical padding; with 3 lines of 20px and 3px
		// spacing that gives 66 plus padding.
		int lineCount = Math.max(1, lines.size());
		int height = (int) (lineCount * lineHeight + (lineCount - 1) * lineSpacing)
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes the lines for the final width, which can differ from the width offered in
		// onMeasure.
		breakLines(textWidth(w));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		// ascent is negative, so subtracting it puts the first baseline low enough for the line's
		// top to sit at the top padding.
		float y = getPaddingTop() - fm.ascent;
		for (String line : lines) {
			canvas.drawText(line, getPaddingLeft(), y, textPaint);
			y += lineHeight + lineSpacing;
		}
		if (time.length() > 0) {
			float x = getWidth() - getPaddingRight() - timePaint.measureText(time);
			// The time shares the first text line's baseline, which is taken from textPaint's
			// metrics rather than timePaint's.
			canvas.drawText(time, x, getPaddingTop() - fm.ascent, timePaint);
		}
	}
}
