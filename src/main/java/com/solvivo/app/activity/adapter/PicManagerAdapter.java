/*
 * Shows one pic_item row per PicManager picture group: the group's first picture as the thumbnail,
 * its type name, and a count line of the form 共N张. It uses the same ViewHolder pattern and icon
 * sizing as the picture list adapter. BaseListAdapter supplies mInflater and invokes getItemView.
 */
package com.solvivo.app.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.entity.PicManager;
import com.solvivo.app.manager.RemoteImageManager;
import com.solvivo.app.utils.ImageUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;

import java.util.List;

public class PicManagerAdapter extends BaseListAdapter<PicManager> {
	RemoteImageManager manager;
	List<PicManager> values;
	MyApplication mApp;

	public PicManagerAdapter(Context context, List<PicManager> picmanager) {
		super(context, picmanager);
		manager = new RemoteImageManager(context);
		this.values = picmanager;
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
			// The icon is a quarter of the app width wide and three quarters of that tall, or 80
			// by 60 when the width is 0. The size is set only on first inflation.
			int d = 80;
			if (mApp.getWidth() != 0) {
				d = mApp.getWidth() / 4;
			}
			holder.riv_icon.setLayoutParams(new RelativeLayout.LayoutParams(d,
					d - d / 4));

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		PicManager picManager = values.get(pos);
		// The first picture is requested at 200 by 150 through ImageUtils.getImgPath, with
		// dynamic_default passed to the download. Without a picture, pic_default is shown
		// directly.
		if (!StringUtils.isNullOrEmpty(picManager.firstpic)) {
			String url = ImageUtils.getImgPath(picManager.firstpic, 200, 150);
			manager.download(url, holder.riv_icon,
					R.drawable.dynamic_default);
		} else {
			holder.riv_icon.setImageResource(R.drawable.pic_default);
		}
		holder.tv_name.setText(picManager.pictype_cn);
		holder.tv_describe.setText("共"+picManager.piccount+"张");
		return v;
	}

	public class ViewHolder {
		public RemoteImageView riv_icon;
		public TextView tv_name;
		public TextView tv_room;
		public TextView tv_describe;
	}
}
