/*
 * Drop-down list of plain strings in which exactly one row, the one at mPosition, shows a check
 * mark. The selection is fixed at construction from a string index.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.StringUtils;

/**
 * 下拉选择列表（楼盘、区域等）：mData中下标为position的一行显示选中标记，其余隐藏。
 */
public class XySelectAdapter extends BaseAdapter {
	private String[] mData;
	/**
	 * Stays 0 when no index is given. A value outside the array, such as "-1" or "9" with five
	 * items, marks no row.
	 */
	private int mPosition;
	private LayoutInflater inflater;

	/**
	 * positon为选中行的下标（字符串）；为空时第一行为选中行。
	 */
	public XySelectAdapter(Context context, String[] data, String positon) {
		mData = data;
		if (!StringUtils.isNullOrEmpty(positon)) {
			// The index string must be a decimal integer; other text throws NumberFormatException
			// from the constructor.
			mPosition = Integer.valueOf(positon);
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData != null ? mData.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.xfb_select_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// mData must not be null here; getCount reports 0 in that case, so the list never asks for
		// a row.
		holder.tv_name.setText(mData[position]);
		// INVISIBLE保留标记的位置，文字不随选中移动
		holder.iv_select.setVisibility(position == mPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class Holder {
		TextView tv_name;
		ImageView iv_select;
	}
}
