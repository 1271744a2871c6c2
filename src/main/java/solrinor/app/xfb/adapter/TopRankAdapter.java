/*
 * Renders a top-ten ranking. Each row shows the rank number, avatar, name, place, and
 * subscription, signing and visit counts. The first three positions use a different text colour.
 * The clickable flag given at construction applies to every row through isEnabled.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.TenRankInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 十强排行（全国/本城市）的列表：名次、头像、姓名、所在地，认购/签约/到访数。
 * 前三名用醒目色。
 */
public class TopRankAdapter extends BaseListAdapter<TenRankInfo> {

	/** 构造时定下，所有行一起可点或不可点 */
	private boolean canClick;

	public TopRankAdapter(Context context, List<TenRankInfo> list, boolean canClick) {
		super(context, list);
		this.canClick = canClick;
	}

	@Override
	public boolean isEnabled(int position) {
		// When false, every row is disabled, and ListView does not report item clicks for disabled
		// rows.
		return canClick;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.xfb_toprank_list_item, null);
			holder = new ViewHolder();
			holder.tv_rank_num = (TextView) convertView.findViewById(R.id.tv_rank_num);
			holder.riv_rank_head = (RemoteImageView) convertView.findViewById(R.id.riv_rank_head);
			holder.tv_rank_name = (TextView) convertView.findViewById(R.id.tv_rank_name);
			holder.tv_rank_place = (TextView) convertView.findViewById(R.id.tv_rank_place);
			holder.tv_rank_count = (TextView) convertView.findViewById(R.id.tv_rank_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TenRankInfo info = getItem(position);
		// Positions 0 to 2, that is ranks 1 to 3, take dividerline2; every later row takes
		// black_other.
		int color = mContext.getResources().getColor(position < 3 ? R.color.dividerline2 : R.color.black_other);
		holder.tv_rank_num.setTextColor(color);
		holder.tv_rank_name.setTextColor(color);
		// The rank shown is position plus one, so the list must already be in rank order.
		holder.tv_rank_num.setText(String.valueOf(position + 1));
		holder.riv_rank_head.setImage(info.HeadPic, R.drawable.xfb_user_default);
		holder.tv_rank_name.setText(text(info.SellerName));
		// 所在地为空时显示城市
		holder.tv_rank_place.setText(StringUtils.isNullOrEmpty(info.SellerPlace) ? text(info.City) : info.SellerPlace);
		// Missing counts show as 0. RenGouCount "5", QianYueCount null and DaoFangCount "12" give
		// "认购5套  签约0套  到访12组".
		holder.tv_rank_count.setText("认购" + num(info.RenGouCount) + "套  签约" + num(info.QianYueCount) + "套  到访"
				+ num(info.DaoFangCount) + "组");
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static String num(String s) {
		return StringUtils.isNullOrEmpty(s) ? "0" : s;
	}

	class ViewHolder {
		TextView tv_rank_num;
		RemoteImageView riv_rank_head;
		TextView tv_rank_name;
		TextView tv_rank_place;
		TextView tv_rank_count;
	}
}
