/*
 * Fills xfb_pic_item rows for one picture category: a thumbnail downloaded through
 * RemoteImageManager, the picture's title and description, and for the 户型图 category a room-layout
 * line. BaseListAdapter supplies mInflater and calls getItemView for each row. The thumbnail's
 * size is set from the screen width only when a row is first inflated, so recycled rows keep it.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.PicList;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.utils.ImageUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 图片管理列表Adapter
 */
public class PicListAdapter extends BaseListAdapter<PicList> {
	RemoteImageManager manager;
	/**
	 * Compared with 户型图 to decide whether the room line is built; it must not be null, since
	 * equals is called on it.
	 */
	String title;
	/**
	 * The same list object passed to the superclass; rows are read from it by position.
	 */
	List<PicList> values;
	AgentApp mApp;

	public PicListAdapter(Context context, String title, List<PicList> values) {
		super(context, values);
		manager = new RemoteImageManager(context);
		this.title = title;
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
			// The thumbnail is a quarter of the screen width wide and three quarters of that tall,
			// e.g. width 1080 gives 270 by 203 (270 - 67); an unknown width of 0 falls back to 80
			// by 60.
			int pic_size = 80;
			if (mApp.getWidth() != 0) {
				pic_size = mApp.getWidth() /4;
			}
			holder.riv_icon.setLayoutParams(new RelativeLayout.LayoutParams(pic_size, (pic_size - pic_size/4)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PicList picList = values.get(position);
		if (!StringUtils.isNullOrEmpty(picList.url)) {
			// Requests the picture with the sizes 200 and 150 and gives the download the dynamic
			// default drawable as its default image.
			String url = ImageUtils.getImgPath(picList.url, 200, 150);
			manager.download(url, holder.riv_icon, R.drawable.xfb_dynamic_default);
		}else {
			holder.riv_icon.setImageResource(R.drawable.xfb_pic_default);
		}
		
		holder.tv_name.setText(picList.title);
		if (title.equals("户型图")) {
			StringBuilder room = new StringBuilder();
			// Each count is appended only when present and not "0", e.g. room 3, hall 2, toilet 0
			// and kitchen 1 give 3室2厅1厨; with every count missing or zero the line is hidden.
			if (!StringUtils.isNullOrEmpty(picList.room) && !"0".equals(picList.room)) {
				room.append(picList.room + "室");
			}
			if (!StringUtils.isNullOrEmpty(picList.hall) && !"0".equals(picList.hall)) {
				room.append(picList.hall + "厅");
			}
			if (!StringUtils.isNullOrEmpty(picList.toilet) && !"0".equals(picList.toilet)) {
				room.append(picList.toilet + "卫");
			}
			if (!StringUtils.isNullOrEmpty(picList.kitchen) && !"0".equals(picList.kitchen)) {
				room.append(picList.kitchen + "厨");
			}
			
			if (!StringUtils.isNullOrEmpty(room.toString())) {
				holder.tv_room.setVisibility(View.VISIBLE);
				holder.tv_room.setText(room.toString());
			}else {
				holder.tv_room.setVisibility(View.GONE);
			}
		}
		
		holder.tv_describe.setText(picList.picdescribe);
		
		return convertView;
	}
	
	public class ViewHolder {
		public RemoteImageView riv_icon;
		public TextView tv_name;
		public TextView tv_room;
		public TextView tv_describe;
	}
}
