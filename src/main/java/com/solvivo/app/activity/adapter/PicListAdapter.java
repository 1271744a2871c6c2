/*
 * Fills pic_item rows with a thumbnail, title, optional room-layout line and description for each
 * PicList entry. BaseListAdapter supplies mInflater and calls getItemView for each row. A
 * RemoteImageManager created per adapter fetches the thumbnails. The constructor's title decides
 * whether the room line is built.
 */
package com.solvivo.app.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.entity.PicList;
import com.solvivo.app.manager.RemoteImageManager;
import com.solvivo.app.utils.ImageUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;

import java.util.List;

public class PicListAdapter extends BaseListAdapter<PicList> {
	RemoteImageManager manager;
	List<PicList> values;
	String title;
	MyApplication mApp;

	public PicListAdapter(Context context, String title,
			List<PicList> values) {
		super(context, values);
		manager = new RemoteImageManager(context);
		this.title = title;
		this.values = values;
		mApp = MyApplication.getSelf();
	}

	@Override
	protected View getItemView(View v, int pos) {
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.pic_item, null);
			holder.riv_icon = (RemoteImageView) v.findViewById(R.id.riv_icon);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_room = (TextView) v.findViewById(R.id.tv_room);
			holder.tv_describe = (TextView) v.findViewById(R.id.tv_describe);
			// The icon is a quarter of the app width wide and three quarters of that tall. A width
			// of 1080 gives d = 270 and a height of 270 - 67 = 203; a width of 0 falls back to 80
			// by 60. This runs only on first inflation.
			int d = 80;
			if (mApp.getWidth() != 0) {
				d = mApp.getWidth() / 4;
			}
			holder.riv_icon.setLayoutParams(new RelativeLayout.LayoutParams(d,
					d - d / 4));

			v.setTag(holder);
		} else {
			holder = (PicListAdapter.ViewHolder) v.getTag();
		}
		PicList list = values.get(pos);
		if (!StringUtils.isNullOrEmpty(list.url)) {
			String url = ImageUtils.getImgPath(list.url, 200, 150);
			manager.download(url, holder.riv_icon,
					R.drawable.dynamic_default);
		} else {
			holder.riv_icon.setImageResource(R.drawable.pic_default);
		}
		holder.tv_name.setText(list.title);
		// title must be non-null here. Only for this title is tv_room updated; for other titles it
		// keeps the visibility and text from the layout or a recycled row.
		if (title.equals("户型图")) {
			StringBuilder sb = new StringBuilder("");
			// Empty or "0" counts are skipped. Room "3", hall "2", toilet "0" and kitchen "1" give
			// "3室2厅1厨", and if all four are skipped the line is hidden.
			if (!StringUtils.isNullOrEmpty(list.room) && !"0".equals(list.room)) {
				sb.append(list.room + "室");
			}
			if (!StringUtils.isNullOrEmpty(list.hall) && !"0".equals(list.hall)) {
				sb.append(list.hall + "厅");
			}
			if (!StringUtils.isNullOrEmpty(list.toilet)
					&& !"0".equals(list.toilet)) {
				sb.append(list.toilet + "卫");
			}
			if (!StringUtils.isNullOrEmpty(list.kitchen)
					&& !"0".equals(list.kitchen)) {
				sb.append(list.kitchen + "厨");
			}
			if (!StringUtils.isNullOrEmpty(sb.toString())) {
				holder.tv_room.setVisibility(View.VISIBLE);
				holder.tv_room.setText(sb.toString());
			} else {
				holder.tv_room.setVisibility(View.GONE);
			}
		}
		holder.tv_describe.setText(list.picdescribe);

		return v;
	}

	public class ViewHolder {
		public RemoteImageView riv_icon;
		public TextView tv_name;
		public TextView tv_room;
		public TextView tv_describe;
	}
}
