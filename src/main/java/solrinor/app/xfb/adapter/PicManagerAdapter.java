/*
 * Lists picture categories in xfb_pic_item rows, each showing the category's first picture as a
 * thumbnail, its Chinese type name, and a 共N张 count. It uses the same row layout and thumbnail
 * sizing as PicListAdapter, but tv_room is looked up and never set. BaseListAdapter supplies
 * mInflater and calls getItemView for each row.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.PicManager;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 图片管理列表Adapter
 */
public class PicManagerAdapter extends BaseListAdapter<PicManager> {
	RemoteImageManager manager;
	List<PicManager> values;
	AgentApp mApp;

	public PicManagerAdapter(Context context, List<PicManager> values) {
		super(context, values);
		manager = new RemoteImageManager(context);
		this.values = values;
		this.mApp = AgentApp.getSelf();
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xfb_pic_item, null);
			holder.riv_icon = (RemoteImageView) convertView
					.findViewById(R.id.riv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
			holder.tv_describe = (TextView) convertView
					.findViewById(R.id.tv_describe);
			
			// Width is a quarter of the screen width and height three quarters of that, e.g. a
			// 720-wide screen gives 180 by 135; with a width of 0 it stays 80 by 60.
			int pic_size = 80;
			if (mApp.getWidth() != 0) {
				pic_size = mApp.getWidth() /4;
			}
			holder.riv_icon.setLayoutParams(new RelativeLayout.LayoutParams(pic_size, (pic_size-pic_size/4)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PicManager picManager = values.get(position);
		// A category without firstpic shows the plain picture default and starts no download.
		if (!StringUtils.isNullOrEmpty(picManager.firstpic)) {
			String url = ImageUtils.getImgPath(picManager.firstpic, 200, 150);
			manager.download(url, holder.riv_icon, R.drawable.xfb_dynamic_default);
		}else {
			holder.riv_icon.setImageResource(R.drawable.xfb_pic_default);
		}
		
		holder.tv_name.setText(picManager.pictype_cn);
		// Builds the count line, e.g. piccount 12 gives 共12张.
		holder.tv_describe.setText("共"+picManager.piccount+"张");
		return convertView;
	}
	
	public class ViewHolder {
		public RemoteImageView riv_icon;
		public TextView tv_name;
		public TextView tv_room;
		public TextView tv_describe;
	}
}
