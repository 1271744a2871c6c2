/*
 * Base for list adapters that hold their rows in mValues and give subclasses a shared
 * LayoutInflater. getView forwards only convertView and position to getItemView, so subclasses
 * inflate rows with no parent.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表Adapter基类：持有数据列表（与调用者传入的是同一个对象，不复制），
 * 子类只需实现getItemView生成每一行。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mValues;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> values) {
		mContext = context;
		mValues = values;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// 数据为null时按空列表处理
		return mValues == null ? 0 : mValues.size();
	}

	@Override
	public T getItem(int position) {
		// Unlike getCount there is no null check; the list only asks for positions below getCount.
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	/**
	 * 更新数据并刷新列表
	 */
	public void update(List<T> values) {
		// The reference is replaced, not copied; passing the list already held, as the search page
		// does, simply refreshes the rows.
		mValues = values;
		notifyDataSetChanged();
	}

	/**
	 * 生成第position行的视图，convertView不为null时可复用
	 */
	protected abstract View getItemView(View convertView, int position);
}
