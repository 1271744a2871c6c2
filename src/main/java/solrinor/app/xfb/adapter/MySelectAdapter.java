/*
 * Backs a single-choice list of plain strings, marking one row as selected with a check icon. The
 * selected index arrives as a decimal string in the constructor or in update, and getView compares
 * each row's position against it. update swaps the array and redraws the list.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class MySelectAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mData;
	/**
	 * Index of the marked row. It stays 0 until a non-empty position string is given, and keeps
	 * its previous value when update receives null or an empty string.
	 */
	private int mPosition;
	private LayoutInflater inflater;
	
	public MySelectAdapter(Context context, String[] data, String positon){
		mContext = context;
		mData = data;
		// A non-numeric string makes Integer.valueOf throw NumberFormatException.
		if(!StringUtils.isNullOrEmpty(positon))
		mPosition = Integer.valueOf(positon);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void update(String[] data, String positon){
		mData = data;
		if(!StringUtils.isNullOrEmpty(positon))
		mPosition = Integer.valueOf(positon);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list.
		return mData!=null?mData.length:0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.xfb_select_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Rows 1 and 2, and rows 3 and 4, log an analytics event each time they are bound,
		// including redraws while scrolling.
		if(position ==1 || position==2){
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "价格");		
		}
		if(position ==3 || position== 4){
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "发布时间");		
		}

		holder.tv_name.setText(mData[position]);
		if(position == mPosition){
			holder.iv_select.setVisibility(View.VISIBLE);
			// Only the selected row gets new layout params, with a 50 px right margin on the name.
			// Unselected rows just hide the icon.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 50, 0);
			holder.tv_name.setLayoutParams(layoutParams);
		}else {
			holder.iv_select.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class Holder{
		TextView tv_name;
		ImageView iv_select;
	}
}
