/*
 * Adapts a list of recommended-app records into list rows. For each position, getItemView inflates
 * the recommend-list layout, caches its icon and two text views in a ViewHolder tag, and fills
 * them from the element at that position. The element type is generic, but binding casts each
 * element to RecommendAppInfo, so the list must hold only that type.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.entity.RecommendAppInfo;
import solrinor.app.xfb.view.RemoteImageView;

public class RecommendAppAdapter<T> extends BaseListAdapter<T> {

	private Context context;
	private String url;
	private RecommendAppInfo recommendInfo = null;
	List<T> list = new ArrayList<T>();

	public RecommendAppAdapter(Context context, ArrayList<T> values) {
		super(context, values);
		this.context = context;
		// The list field points at the caller's values, which getItemView reads by position.
		list = values;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		View view = null;
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.xfb_recommend_list_item, null);
			holder.iv_solvivo_app = (RemoteImageView) view
					.findViewById(R.id.iv_solvivo_app);
			holder.tv_fang_app = (TextView) view.findViewById(R.id.tv_fang_app);
			holder.tv_fang_info = (TextView) view
					.findViewById(R.id.tv_fang_info);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		recommendInfo = new RecommendAppInfo();
		// A different element type fails here with ClassCastException, and a position outside the
		// list makes get throw.
		recommendInfo = (RecommendAppInfo) list.get(position);

		holder.iv_solvivo_app.setNewImage(recommendInfo.appicon, false);
		holder.tv_fang_app.setText(recommendInfo.appname);
		holder.tv_fang_info.setText(recommendInfo.appdescription);
		url = recommendInfo.appurl;
		return view;
	}

	class ViewHolder {
		private RemoteImageView iv_solvivo_app;
		private TextView tv_fang_app;
		private TextView tv_fang_info;
	}
}
