/*
 * A wheel text adapter that yields consecutive integers from minValue to maxValue inclusive. Each
 * value is passed through String.format when a format is given.
 */
package solrinor.app.xfb.widget.wheel.adapter;

import android.content.Context;

/**
 * 数字滚轮Adapter：从minValue到maxValue（含），可按format（如"%02d"）格式化。
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Example: min 1, max 12 and format "%02d" give "01" at index 0 and "12" at index 11.
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 0..59 gives 60 items.
		return maxValue - minValue + 1;
	}
}
