/*
 * Draws an optional leading bitmap followed by text that wraps at the view's width, one character
 * at a time. init reads the text size and colour from styled attributes into a shared Paint.
 * setText derives the line height from that Paint's font metrics, so the size must already be set.
 * Until setText runs, the line height is zero. onDraw lays out the glyphs and may then reset the
 * view's height from the number of wrapped lines.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.R;

/**
 * 自定义控件，实现TextView 内部有图片+TextView 的效果
 * 
 * 
 */
public class ImageTextView extends View {
	private float mTextSize;// 文本字的大小
	private String mText;// 文本内容
	private Paint mPaint;
	private Bitmap mBitmap;// 图片
	private int mTextColor;// 文本字颜色

	private int bitmapWidth;// 图片的宽度
	private int bitmapHeight;// 图片的高度
	private int textHeight;// 文字的高度

	public ImageTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageTextView, defStyle, 0);

		// 属性下标：0 文字大小，1 文字颜色
		mTextSize = a.getDimension(0, 0);
		mTextColor = a.getColor(1, 0);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);// 设置文字大小
		// Zero, which covers both a missing attribute and fully transparent black, leaves the
		// Paint's default colour in place.
		if (mTextColor != 0) {
			mPaint.setColor(mTextColor);// 设置画笔颜色
		}
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
	}

	public void setText(String text) {
		mText = text;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// The line height spans from the font's top to its descent, and 8 px of spacing is added
		// between lines. For example, top -30 and descent 8 give 38, so textHeight becomes 46.
		bitmapHeight = (int) Math.ceil(fm.descent - fm.top);// 设置聊天item的大小。
		textHeight = bitmapHeight + 8;
	}

	public void setLayoutParams(int line) {
		int mHight = (int) (textHeight * (line) + textHeight - mTextSize);// 设置默认的高度
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				(int) (textHeight * (line) + textHeight - mTextSize));
		this.setLayoutParams(params);
	}

	public void setBitmapForID(int resouceId) {
		if (resouceId == 0)// 当没有图片时，直接设置Bitmap为空
		{
			// With no bitmap, onDraw starts the text at x = 0 instead of after the image.
			mBitmap = null;
		} else {
			Bitmap b = BitmapFactory.decodeResource(getResources(), resouceId);
			int h;
			h = b.getHeight();
			float scaleWH = mTextSize / h;
			Matrix mx = new Matrix();
			mx.postScale(scaleWH, scaleWH);
			mBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight());
			bitmapWidth = mBitmap.getWidth();// 图片的宽度
			// createBitmap can return the source itself when the region covers the whole bitmap.
			// The source is recycled only when a separate copy was made.
			if (mBitmap != b) {
				b.recycle();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int curWidth = 0;
		int curHeight = textHeight;
		int changeTime = 0;
		int contentwidth = this.getWidth();
		if (mBitmap != null) {// 当图片不为空时，画图片
			// The image sits 4 px from the left, and the text starts 10 px past its right edge.
			canvas.drawBitmap(mBitmap, 4, (textHeight - mTextSize), mPaint);
			curWidth += bitmapWidth + 10;// 当前宽度
		}

		if (mText != "" && mText != null) {
			for (int i = 0; i < mText.length(); i++) {
				char c = mText.charAt(i);// 取出每个字
				float[] widths = new float[1];// 取到每个字的宽度
				String chatText = String.valueOf(c);
				mPaint.getTextWidths(chatText, widths);
				// Each character's width is added before drawing, so the character is drawn at
				// curWidth minus its own width, which is its left edge.
				curWidth += (int) Math.ceil(widths[0]);
				if (curWidth < contentwidth) {
					canvas.drawText(chatText,
							curWidth - (int) Math.ceil(widths[0]), curHeight,
							mPaint);
				} else {
					// On overflow, the character moves to a new line at x = 2 with the baseline
					// lowered by textHeight. For example, with width 100, curWidth 90 and a 12 px
					// glyph, the total reaches 102, so the glyph is drawn at x = 2 and curWidth
					// becomes 14.
					changeTime++;
					curWidth = 2;
					curHeight += textHeight;
					canvas.drawText(chatText, curWidth, curHeight, mPaint);
					curWidth += (int) Math.ceil(widths[0]);
				}
			}
		}
		if (changeTime == 1) {

		} else {
			// Applies the same formula as setLayoutParams(changeTime + 1). Changing the params
			// from onDraw requests another layout pass.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					(int) (textHeight * (changeTime + 1) + textHeight - mTextSize));
			this.setLayoutParams(params);
		}
	}
}
