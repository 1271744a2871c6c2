/*
 * A wheel text adapter over the caller's array that shows CharSequence elements as they are and
 * other elements through toString().
 */
package solrinor.app.xfb.widget.wheel.adapter;

import android.content.Context;

/**
 * 以数组为数据的滚轮Adapter，每项显示元素的toString()。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			// A null element gives null text, which the base class shows as empty.
			return item == null ? null : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}
}
