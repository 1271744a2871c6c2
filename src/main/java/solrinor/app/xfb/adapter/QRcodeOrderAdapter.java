/*
 * Binds each QRCodeInfo in the list to a row that shows its ProjName, reusing rows through a
 * holder kept in the view's tag.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.QRCodeInfo;

public class QRcodeOrderAdapter extends BaseListAdapter<QRCodeInfo> {

	public QRcodeOrderAdapter(Context context, List<QRCodeInfo> mValues) {
		super(context, mValues);

	}

	@Override
	protected View getItemView(View convertView, int position) {

		ViewHolder holder = null;
		// With no recycled row, inflate one and cache its TextView in the tag; a reused row must
		// come from this adapter so its tag is a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.xfb_moreloupanitem, null);
			holder.tv_loupan = (TextView) convertView
					.findViewById(R.id.tv_loupan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must be a valid index into mValues.
		QRCodeInfo item = mValues.get(position);

		holder.tv_loupan.setText(item.ProjName);

		return convertView;

	}

	/**
	 * Keeps the looked-up TextView so reused rows skip findViewById.
	 */
	static class ViewHolder {

		public TextView tv_loupan;

	}

}
