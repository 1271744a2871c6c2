/*
 * Binds ImContact entries into rows that show a name, a project name, a portrait and a checkbox.
 * The checkbox state comes from mapChecked, keyed by row position, which the constructor fills
 * with false for each index of the given list. Rows are read from the base class's mValues, and
 * the selected list is kept only so that its size can be logged.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

public class AddFriendsAdapter extends BaseListAdapter<ImContact> {

	private Context mContext;

	private ArrayList<ImContact> values = new ArrayList<ImContact>();// 全部数据集合

	private ArrayList<ImContact> selectfriendsInfos = new ArrayList<ImContact>();// 选中数据集合

	/**
	 * Every position that is drawn needs an entry here, because setChecked unboxes the value;
	 * entries exist only for the indexes present at construction.
	 */
	public Map<Integer, Boolean> mapChecked = new HashMap<>();// 用于记录每个item是否选中

	public AddFriendsAdapter(Context context, ArrayList<ImContact> values,
			ArrayList<ImContact> selectfriendsInfos) {
		super(context, values);
		this.values = values;
		mContext = context;
		this.selectfriendsInfos = selectfriendsInfos;
		for (int i = 0; i < values.size(); i++) {
			mapChecked.put(i, false);
		}

	}

	@Override
	protected View getItemView(View convertView, int position) {
		Log.e("test", selectfriendsInfos.size() + "----");
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.xfb_add_friends_item, null);
			holder.tv_friends_name = (TextView) convertView
					.findViewById(R.id.tv_friends_name);
			holder.tv_friends_projname = (TextView) convertView
					.findViewById(R.id.tv_friends_projname);
			holder.riv_friends_icon = (RemoteImageView) convertView
					.findViewById(R.id.riv_friends_icon);
			holder.cb_friends_select = (CheckBox) convertView
					.findViewById(R.id.cb_friends_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry or empty field yields blank text or the default portrait, so a recycled row
		// never keeps the previous contact's data.
		ImContact info = mValues.get(position);
		if (info != null && !StringUtils.isNullOrEmpty(info.realname)) {
			holder.tv_friends_name.setText(info.realname);
		} else {
			holder.tv_friends_name.setText("");
		}

		if (info != null && !StringUtils.isNullOrEmpty(info.projname)) {
			holder.tv_friends_projname.setText(info.projname);
		} else {
			holder.tv_friends_projname.setText("");
		}
		if (info != null && !StringUtils.isNullOrEmpty(info.potrait)) {
			holder.riv_friends_icon.setNewImage(info.potrait, false);
		} else {
			holder.riv_friends_icon.setImageResource(R.drawable.xfb_chat_userdefault);
		}
		holder.cb_friends_select.setChecked(mapChecked.get(position));
		return convertView;
	}

	public static class ViewHolder {
		private TextView tv_friends_name;// 名称
		private TextView tv_friends_projname;// 楼盘名称
		private RemoteImageView riv_friends_icon;// 头像
		private CheckBox cb_friends_select;// 是否选中
	}
}
