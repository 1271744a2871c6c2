/*
 * Shows each QRCodeInfo as a one-line moreloupanitem row holding its ProjName. BaseListAdapter
 * supplies mValues and calls getItemView, and rows are recycled through a static ViewHolder kept
 * in the view tag.
 */
package com.solvivo.app.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.app.entity.QRCodeInfo;
import com.solvivo.solrinor.R;

import java.util.List;

public class QRcodeOrderAdapter extends BaseListAdapter<QRCodeInfo> {
	
	public QRcodeOrderAdapter(Context context, List<QRCodeInfo> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.moreloupanitem,
					null);
			holder.tv_loupan = (TextView)convertView.findViewById(R.id.tv_loupan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QRCodeInfo qrcodeInfo = mValues.get(position);
		// ProjName is set with no empty check, so its value, empty included, always replaces the
		// recycled row's text.
		holder.tv_loupan.setText(qrcodeInfo.ProjName);
		
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_loupan;
	}
}
