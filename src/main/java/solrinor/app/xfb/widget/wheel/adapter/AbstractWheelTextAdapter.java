/*
 * The base for wheel adapters whose rows are centred, single-line TextViews holding text from a
 * subclass. A passed view is reused when it is a TextView; new ones are styled once. It keeps a
 * list of data observers for the wheel to register with.
 */
package solrinor.app.xfb.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮Adapter的基类：每一项是一个居中的TextView，文字由子类的getItemText给出。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 文字颜色 */
	private static final int TEXT_COLOR = 0xFF333333;
	/** 文字大小(sp) */
	private static final int TEXT_SIZE = 18;
	/** 每项上下留白(dp) */
	private static final int PADDING = 8;

	protected Context context;
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** 第index项的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null, which WheelView replaces with a blank view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView;
		// Styling is set only when a TextView is created, since a reused one already has it; any
		// other kind of view is replaced by a new TextView.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setTextColor(TEXT_COLOR);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
			int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
		}
		CharSequence text = getItemText(index);
		// Null text becomes empty so no text is left over from a reused view.
		textView.setText(text == null ? "" : text);
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Returning null makes WheelView draw a plain blank View outside the data range.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The observer list is created on the first registration.
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
