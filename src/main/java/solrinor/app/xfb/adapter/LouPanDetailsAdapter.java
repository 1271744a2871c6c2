/*
 * Binds property update records to rows that show each update's text and its last update time,
 * reusing recycled rows through a ViewHolder kept in the row tag.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import solrinor.app.xfb.entity.LouPanDetails;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 楼盘动态 ListView 适配器
 * 
 */
public class LouPanDetailsAdapter extends BaseListAdapter<LouPanDetails> {
	public LouPanDetailsAdapter(Context cxt, List<LouPanDetails> datas) {
		super(cxt, datas);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.xfb_item_loupandynamic,
					null);
			viewHolder.tv_activecontent = (TextView) convertView
					.findViewById(R.id.tv_activecontent);
			viewHolder.tv_lastupdatetime = (TextView) convertView
					.findViewById(R.id.tv_lastupdatetime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LouPanDetails item = mValues.get(position);
		// Text is set from the field when it is non-empty, and cleared when the field is empty.
		if (!StringUtils.isNullOrEmpty(item.activecontent)) {
			viewHolder.tv_activecontent.setText(item.activecontent);
		} else {
			viewHolder.tv_activecontent.setText("");
		}
		// An empty time clears the view, so a recycled row never shows the time of an earlier
		// item.
		if (!StringUtils.isNullOrEmpty(item.lastupdatetime)) {
			try {
				// The string is parsed by the deprecated Date(String) constructor and reformatted
				// with the pattern "yyyy-MM-dd HH:mm".
				Date dt = new Date(item.lastupdatetime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				viewHolder.tv_lastupdatetime.setText(sdf.format(dt));
			} catch (IllegalArgumentException e) {
				viewHolder.tv_lastupdatetime.setText(item.lastupdatetime);
			}
		} else {
			viewHolder.tv_lastupdatetime.setText("");
		}
		return convertView;
	}

	/**
	 * Holds the two text views looked up once when a row is inflated.
	 */
	static class ViewHolder {
		public TextView tv_activecontent;
		public TextView tv_lastupdatetime;
	}

}
