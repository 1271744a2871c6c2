/*
 * A TextView that can collapse to its first n lines and can report how many lines its full text
 * wraps to at its width. Callers can compare getLines() with a limit before choosing SetLines(n)
 * or SetLines(-1).
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可折叠的说明文字：SetText设置文字，getLines是全文按当前宽度折成的行数，
 * SetLines(n)只显示前n行（超出以省略号结尾），n为-1时显示全文。
 */
public class SolvivoTextView extends TextView {

	public SolvivoTextView(Context context) {
		super(context);
	}

	public SolvivoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SolvivoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void SetText(CharSequence text) {
		setText(text);
	}

	/** 最多显示的行数，-1为不限 */
	public void SetLines(int lines) {
		// Any negative value, not only -1, removes both the ellipsis and the line limit.
		if (lines < 0) {
			setEllipsize(null);
			setMaxLines(Integer.MAX_VALUE);
		} else {
			setEllipsize(TextUtils.TruncateAt.END);
			setMaxLines(lines);
		}
	}

	/** 全文按当前宽度折成的行数（未布局时按屏幕宽度计） */
	@SuppressWarnings("deprecation")
	public int getLines() {
		// getWidth() is 0 before the first layout pass, so the full screen width is used instead;
		// that estimate ignores any space the parent takes around the view.
		int width = getWidth();
		if (width <= 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		width -= getCompoundPaddingLeft() + getCompoundPaddingRight();
		// When padding leaves no width to wrap into, 0 lines is reported instead of building a
		// layout with a non-positive width.
		if (width <= 0) {
			return 0;
		}
		CharSequence text = getText();
		// A fresh StaticLayout with the view's own paint and line spacing counts every line of the
		// text, regardless of the current maxLines.
		StaticLayout layout = new StaticLayout(text == null ? "" : text, getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
		return layout.getLineCount();
	}
}
