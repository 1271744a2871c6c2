/*
 * Renders ranking rows for two board families chosen by type, each with two sub-boards chosen by
 * checked_position. Type 0 holds a personal board (0) and a building board (1); type 1 holds an
 * e-commerce points board (0) and a tenant alliance board (1). getItemView inflates a fresh row
 * and colours the first three positions apart from the rest. It then casts the item at the
 * position to Heroes and fills either the person layout or the building layout with that board's
 * fields, falling back to a default picture when no image URL is present. isEnabled makes either
 * every row clickable or none, according to canClick.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.entity.Heroes;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.RemoteImageView;

public class HeroesAdapter<T> extends BaseListAdapter<T> {

	/**
	 * Used for inflation and for colour lookups in getItemView.
	 */
	private Context mContext;
	/**
	 * Same list passed to the base class; items are cast to Heroes when bound, so in practice the
	 * elements must be Heroes or binding throws ClassCastException.
	 */
	List<T> list = new ArrayList<T>();
	/**
	 * Chooses the sub-board within the family, 0 or 1; any other value leaves each row with only
	 * its colours set.
	 */
	private int checked_position = 0;
	/**
	 * One value for all rows; isEnabled returns it whatever the position.
	 */
	private boolean canClick;
	private Heroes heroes = null;
	/**
	 * Chooses the board family, 0 or 1; any other value binds nothing, so rows show the layout's
	 * default content.
	 */
	private int type;

	public HeroesAdapter(Context context, ArrayList<T> list, int checked,
			boolean canClick,int type) {
		super(context, list);
		this.list = list;
		mContext = context;
		checked_position = checked;
		this.canClick = canClick;
		this.type = type;
	}

	@Override
	public boolean isEnabled(int position) {
		return canClick;
	}

	@Override
	protected View getItemView(View convertView, int position) {

		// a new item view is inflated every time; convertView is not reused
		View view = null;
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.xfb_heroes_listview_item, null);
			holder.tv_hero_build = (TextView) view
					.findViewById(R.id.tv_hero_build);
			holder.tv_hero_build_visitor = (TextView) view
					.findViewById(R.id.tv_hero_build_visitor);
			holder.tv_heroes_item_visitorNum = (TextView) view
					.findViewById(R.id.tv_heroes_item_visitorNum);
			holder.tv_heroes_item_department = (TextView) view
					.findViewById(R.id.tv_heroes_item_department);
			holder.tv_heroes_item_name = (TextView) view
					.findViewById(R.id.tv_heroes_item_name);
			holder.iv_heroes_listview_item = (RemoteImageView) view
					.findViewById(R.id.iv_heroes_listview_item);
			holder.tv_heroes_item_rankNum = (TextView) view
					.findViewById(R.id.tv_heroes_item_rankNum);
			holder.ll_person_hero_item = (LinearLayout) view
					.findViewById(R.id.ll_person_hero_item);
			holder.ll_build_hero_item = (LinearLayout) view
					.findViewById(R.id.ll_build_hero_item);
			holder.iv_heroes_divider = (ImageView) view
					.findViewById(R.id.iv_heroes_divider);
			holder.tv_hero_build_a = (TextView) view
					.findViewById(R.id.tv_hero_build_a);
			holder.tv_hero_build_visitor_a = (TextView) view
					.findViewById(R.id.tv_hero_build_visitor_a);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each row is newly inflated, so any view a branch does not set keeps the layout's default
		// rather than a value from an earlier item.
		if(type == 0){
			//1.人气排行
			if (position < 3) {
				// Positions 0, 1 and 2 use dividerline2 and all later positions use black_other;
				// position 2 is highlighted, position 3 is not.
				holder.tv_heroes_item_rankNum.setTextColor(mContext
						.getResources().getColor(R.color.dividerline2));
				holder.tv_heroes_item_name.setTextColor(mContext.getResources()
						.getColor(R.color.dividerline2));
				holder.tv_heroes_item_department.setTextColor(mContext
						.getResources().getColor(R.color.dividerline2));
				holder.tv_heroes_item_visitorNum.setTextColor(mContext
						.getResources().getColor(R.color.dividerline2));
				holder.iv_heroes_divider.setBackgroundColor(mContext
						.getResources().getColor(R.color.dividerline2));
				holder.tv_hero_build.setTextColor(mContext.getResources()
						.getColor(R.color.dividerline2));
				holder.tv_hero_build_visitor.setTextColor(mContext
						.getResources().getColor(R.color.dividerline2));
				holder.tv_hero_build_a.setTextColor(mContext.getResources()
						.getColor(R.color.dividerline2));
				holder.tv_hero_build_visitor_a.setTextColor(mContext
						.getResources().getColor(R.color.dividerline2));
			} else {
				holder.tv_heroes_item_rankNum.setTextColor(mContext
						.getResources().getColor(R.color.black_other));
				holder.tv_heroes_item_name.setTextColor(mContext.getResources()
						.getColor(R.color.black_other));
				holder.tv_heroes_item_department.setTextColor(mContext
						.getResources().getColor(R.color.black_other));
				holder.tv_heroes_item_visitorNum.setTextColor(mContext
						.getResources().getColor(R.color.black_other));
				holder.tv_hero_build.setTextColor(mContext.getResources()
						.getColor(R.color.black_other));
				holder.tv_hero_build_visitor.setTextColor(mContext
						.getResources().getColor(R.color.black_other));
				holder.tv_hero_build_a.setTextColor(mContext.getResources()
						.getColor(R.color.black_other));
				holder.tv_hero_build_visitor_a.setTextColor(mContext
						.getResources().getColor(R.color.black_other));
				holder.iv_heroes_divider.setBackgroundColor(mContext
						.getResources().getColor(R.color.black_other));
			}
			// Case 0 shows the person layout and hides the building layout; case 1 does the
			// reverse.
			switch (checked_position) {
			case 0: // 个人英雄榜
				heroes = new Heroes();
				// The Heroes created on the line above is replaced at once by the list item.
				heroes = (Heroes) list.get(position);
				holder.ll_person_hero_item.setVisibility(View.VISIBLE);
				holder.ll_build_hero_item.setVisibility(View.GONE);
				holder.iv_heroes_listview_item
						.setBackgroundResource(R.drawable.xfb_hero_pic);
				// Each text falls back to empty when the item is null or the field is empty;
				// chatnum appears as a visitor consultation count with a unit suffix.
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.chatnum)) {
					holder.tv_heroes_item_visitorNum.setText("访客咨询 : "
							+ heroes.chatnum + "条");
				} else {
					holder.tv_heroes_item_visitorNum.setText("");
				}
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.realname)) {
					holder.tv_heroes_item_name.setText(heroes.realname);
				} else {
					holder.tv_heroes_item_name.setText("");
				}
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.projname)) {
					holder.tv_heroes_item_department.setText(heroes.projname);
				} else {
					holder.tv_heroes_item_department.setText("");
				}
				// Only the exact string "10" is shown unpadded; any other rank, such as "3", gets
				// two trailing spaces and shows as "3  ". In this case an empty rank sets no text,
				// unlike the other boards, which clear it.
				if (heroes != null && !StringUtils.isNullOrEmpty(heroes.rank)) {
					if ("10".equals(heroes.rank))
						holder.tv_heroes_item_rankNum.setText(heroes.rank);
					else
						holder.tv_heroes_item_rankNum.setText(heroes.rank
								+ "  ");
				}
				holder.iv_heroes_listview_item
						.setBackgroundResource(R.drawable.xfb_hero_pic);

				// The URL is logged before the avatar is loaded; without a URL the default hero
				// picture is set as the background.
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.license_url)) {
					UtilsLog.e("头像" + position, heroes.license_url + "...");
					holder.iv_heroes_listview_item.setNewImage(
							heroes.license_url, false);
				} else {
					holder.iv_heroes_listview_item
							.setBackgroundResource(R.drawable.xfb_hero_pic);
				}
				break;
			case 1:// 楼盘英雄榜
				heroes = new Heroes();
				heroes = (Heroes) list.get(position);
				holder.ll_person_hero_item.setVisibility(View.GONE);
				// The building board fills the building layout from projname, chatnum and
				// smallhousepic, and clears the rank text when rank is missing.
				holder.ll_build_hero_item.setVisibility(View.VISIBLE);
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.projname)) {
					holder.tv_hero_build_a.setText(heroes.projname);
				} else {
					holder.tv_hero_build_a.setText("");
				}

				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.chatnum)) {
					holder.tv_hero_build_visitor_a.setText("访客咨询 : "
							+ heroes.chatnum + "条");
				} else {
					holder.tv_hero_build_visitor_a.setText("");
				}

				if (heroes != null && !StringUtils.isNullOrEmpty(heroes.smallhousepic)) {
					UtilsLog.e("楼盘图片", heroes.smallhousepic);
					holder.iv_heroes_listview_item.setNewImage(
							heroes.smallhousepic, false);
				} else {
					holder.iv_heroes_listview_item
							.setBackgroundResource(R.drawable.xfb_hero_pic);
				}
				if (heroes != null && !StringUtils.isNullOrEmpty(heroes.rank)) {
					if ("10".equals(heroes.rank))
						holder.tv_heroes_item_rankNum.setText(heroes.rank);
					else
						holder.tv_heroes_item_rankNum.setText(heroes.rank
								+ "  ");
				} else {
					holder.tv_heroes_item_rankNum.setText("");
				}
				break;
			default:
				break;
			}
		}else if(type == 1){
			//2.电商积分/房客联盟
			if (position < 3) {
				// This family recolours only the rank and the two building-layout texts; the name,
				// department, other texts and divider keep their layout colours.
				holder.tv_heroes_item_rankNum.setTextColor(mContext
						.getResources().getColor(R.color.dividerline2));
				holder.tv_hero_build_a.setTextColor(mContext.getResources()
						.getColor(R.color.dividerline2));
				holder.tv_hero_build_visitor_a.setTextColor(mContext
						.getResources().getColor(R.color.dividerline2));
			} else {
				holder.tv_heroes_item_rankNum.setTextColor(mContext
						.getResources().getColor(R.color.black_other));
				holder.tv_hero_build_a.setTextColor(mContext.getResources()
						.getColor(R.color.black_other));
				holder.tv_hero_build_visitor_a.setTextColor(mContext
						.getResources().getColor(R.color.black_other));
			}
			// Both sub-boards here use the building layout: case 0 shows realname with chatnum as
			// a points value, and case 1 shows projname with ordercount.
			switch (checked_position) {
			case 0: // 电商积分
				heroes = new Heroes();
				heroes = (Heroes) list.get(position);
				holder.ll_person_hero_item.setVisibility(View.GONE);
				holder.ll_build_hero_item.setVisibility(View.VISIBLE);
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.realname)) {
					holder.tv_hero_build_a.setText(heroes.realname);
				} else {
					holder.tv_hero_build_a.setText("");
				}

				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.chatnum)) {
					holder.tv_hero_build_visitor_a.setText("电商积分 : "
							+ heroes.chatnum);
				} else {
					holder.tv_hero_build_visitor_a.setText("");
				}

				// The person's license_url supplies the picture for the points board, with the
				// default picture as fallback.
				if (heroes != null && !StringUtils.isNullOrEmpty(heroes.license_url)) {
					UtilsLog.e("楼盘图片", heroes.license_url);
					holder.iv_heroes_listview_item.setNewImage(
							heroes.license_url, false);
				} else {
					holder.iv_heroes_listview_item
							.setBackgroundResource(R.drawable.xfb_hero_pic);
				}

				if (heroes != null && !StringUtils.isNullOrEmpty(heroes.rank)) {
					if ("10".equals(heroes.rank))
						holder.tv_heroes_item_rankNum.setText(heroes.rank);
					else
						holder.tv_heroes_item_rankNum.setText(heroes.rank
								+ "  ");
				} else {
					holder.tv_heroes_item_rankNum.setText("");
				}
				break;
			case 1://房客联盟
				heroes = new Heroes();
				heroes = (Heroes) list.get(position);
				holder.ll_person_hero_item.setVisibility(View.GONE);
				holder.ll_build_hero_item.setVisibility(View.VISIBLE);
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.projname)) {
					holder.tv_hero_build_a.setText(heroes.projname);
				} else {
					holder.tv_hero_build_a.setText("");
				}
				if (heroes != null
						&& !StringUtils.isNullOrEmpty(heroes.ordercount)) {
					holder.tv_hero_build_visitor_a.setText("订单数 : "
							+ heroes.ordercount);
				} else {
					holder.tv_hero_build_visitor_a.setText("");
				}
				// The tenant alliance board takes its picture from imageUrl instead, again with
				// the default as fallback.
				if (heroes != null && !StringUtils.isNullOrEmpty(heroes.imageUrl)) {
					UtilsLog.e("楼盘图片", heroes.imageUrl);
					holder.iv_heroes_listview_item.setNewImage(heroes.imageUrl,
							false);
				} else {
					holder.iv_heroes_listview_item
							.setBackgroundResource(R.drawable.xfb_hero_pic);
				}
				// This board reads its rank from Paiming rather than rank, with the same "10"
				// padding rule and empty text when missing.
				if (heroes != null && !StringUtils.isNullOrEmpty(heroes.Paiming)) {
					if ("10".equals(heroes.Paiming))
						holder.tv_heroes_item_rankNum.setText(heroes.Paiming);
					else
						holder.tv_heroes_item_rankNum.setText(heroes.Paiming
								+ "  ");
				} else {
					holder.tv_heroes_item_rankNum.setText("");
				}
				break;
			default:
				break;
			}
		}
		// Returns the new row; convertView is never reused, so each call inflates and binds a
		// complete view.
		return view;
	}

	/**
	 * Holds the child views looked up once when a row is inflated, so the binding code can reach
	 * them by field.
	 */
	public class ViewHolder {
		private TextView tv_heroes_item_rankNum;
		private RemoteImageView iv_heroes_listview_item;
		private TextView tv_heroes_item_name;
		private TextView tv_heroes_item_department;
		private TextView tv_heroes_item_visitorNum;
		private TextView tv_hero_build;
		private TextView tv_hero_build_visitor;
		private TextView tv_hero_build_a;
		private TextView tv_hero_build_visitor_a;
		private LinearLayout ll_person_hero_item;
		private LinearLayout ll_build_hero_item;
		private ImageView iv_heroes_divider;

	}

}
