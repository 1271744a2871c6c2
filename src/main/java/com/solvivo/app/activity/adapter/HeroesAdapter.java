/*
 * Turns a list of Heroes records into ranking rows. Each row's inflated views are reused through a
 * ViewHolder stored in the view tag. Positions 0 to 2 get one color and later positions get
 * another. The checked_position given to the constructor sets the mode for every row: 0 fills the
 * person block (avatar, name, project, chat count) and 1 fills the project block (project name,
 * chat count, project picture). canClick decides whether any row is enabled.
 */
package com.solvivo.app.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.entity.Heroes;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

/** 龙虎榜 里适配器类 */
public class HeroesAdapter extends BaseListAdapter<Heroes> {

	/**
	 * Holds the same list object handed to the constructor, so getItemView reads whatever the
	 * caller's list contains at bind time.
	 */
	List<Heroes> list = new ArrayList<Heroes>();
	private Context mContext;
	/** 是否可点击 */
	private boolean canClick;
	/**
	 * Fixed at construction; only 0 and 1 match a case in getItemView, and any other value leaves
	 * row text untouched.
	 */
	private int checked_position = 0;
	/**
	 * Shared across getItemView calls and overwritten with the record of whichever row is being
	 * bound.
	 */
	private Heroes heroes = null;

	public HeroesAdapter(Context context, ArrayList<Heroes> list, int checked_position, boolean canClick) {
		super(context, list);
		this.list = list;
		this.mContext = context;
		this.checked_position = checked_position;
		this.canClick = canClick;
	}

	/**
	 * Returns the same flag for every position, so either all rows respond to taps or none do.
	 */
	@Override
	public boolean isEnabled(int position) {
		return canClick;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder = null;
		// A fresh view is inflated and its children cached in the tag; a recycled view keeps the
		// colors, texts and visibility of the row it last showed.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.heroes_listview_item, null);
			holder.tv_hero_build = (TextView) convertView.findViewById(R.id.tv_hero_build);
			holder.tv_hero_build_visitor = (TextView) convertView.findViewById(R.id.tv_hero_build_visitor);
			holder.tv_heroes_item_visitorNum = (TextView) convertView.findViewById(R.id.tv_heroes_item_visitorNum);
			holder.tv_heroes_item_department = (TextView) convertView.findViewById(R.id.tv_heroes_item_department);
			holder.tv_heroes_item_name = (TextView) convertView.findViewById(R.id.tv_heroes_item_name);
			holder.iv_heroes_listview_item = (RemoteImageView) convertView.findViewById(R.id.iv_heroes_listview_item);
			holder.tv_heroes_item_rankNum = (TextView) convertView.findViewById(R.id.tv_heroes_item_rankNum);
			holder.ll_person_hero_item = (LinearLayout) convertView.findViewById(R.id.ll_person_hero_item);
			holder.ll_build_hero_item = (LinearLayout) convertView.findViewById(R.id.ll_build_hero_item);
			holder.iv_heroes_divider = (ImageView) convertView.findViewById(R.id.iv_heroes_divider);
			holder.tv_hero_build_a = (TextView) convertView.findViewById(R.id.tv_hero_build_a);
			holder.tv_hero_build_visitor_a = (TextView) convertView.findViewById(R.id.tv_hero_build_visitor_a);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the same text views and divider, so a recycled view never keeps the
		// previous row's color. For example, position 2 gets dividerline2 and position 3 gets
		// black_other.
		if (position < 3) {
			holder.tv_heroes_item_rankNum.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.tv_heroes_item_name.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.tv_heroes_item_department.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.tv_heroes_item_visitorNum.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.iv_heroes_divider.setBackgroundColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.tv_hero_build.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.tv_hero_build_visitor.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.tv_hero_build_a.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
			holder.tv_hero_build_visitor_a.setTextColor(mContext.getResources().getColor(R.color.dividerline2));
		} else {
			holder.tv_heroes_item_rankNum.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.tv_heroes_item_name.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.tv_heroes_item_department.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.tv_heroes_item_visitorNum.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.tv_hero_build.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.tv_hero_build_visitor.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.tv_hero_build_a.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.tv_hero_build_visitor_a.setTextColor(mContext.getResources().getColor(R.color.black_other));
			holder.iv_heroes_divider.setBackgroundColor(mContext.getResources().getColor(R.color.black_other));
		}

		switch (checked_position) {
		case 0:
			heroes = new Heroes();
			// A null entry skips every field guarded below, so those fields are cleared or left as
			// they were.
			heroes = list.get(position);
			// Shows the person block and hides the project block; mode 1 does the opposite, so a
			// recycled view switches cleanly.
			holder.ll_person_hero_item.setVisibility(View.VISIBLE);
			holder.ll_build_hero_item.setVisibility(View.GONE);
			holder.iv_heroes_listview_item.setBackgroundResource(R.drawable.hero_pic);
			// Each text is cleared when its value is empty, so a recycled row does not show the
			// previous record's data. A chatnum of "12" is wrapped in the fixed prefix and suffix.
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.chatnum))
				holder.tv_heroes_item_visitorNum.setText("访客咨询 : " + heroes.chatnum + "条");
			else
				holder.tv_heroes_item_visitorNum.setText("");
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.realname))
				holder.tv_heroes_item_name.setText(heroes.realname);
			else
				holder.tv_heroes_item_name.setText("");
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.projname))
				holder.tv_heroes_item_department.setText(heroes.projname);
			else
				holder.tv_heroes_item_department.setText("");
			// "10" is shown as-is, and other ranks get two trailing spaces, so "3" becomes "3  ".
			// In this mode an empty rank leaves the old text in place.
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.rank)) {
				if ("10".equals(heroes.rank)) {
					holder.tv_heroes_item_rankNum.setText(heroes.rank);
				} else {
					holder.tv_heroes_item_rankNum.setText(heroes.rank + "  ");
				}
			}
			// The placeholder is set as the background before the remote avatar is requested by
			// setNewImage.
			holder.iv_heroes_listview_item.setBackgroundResource(R.drawable.hero_pic);
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.license_url)) {
				UtilsLog.e("头像" + position, heroes.license_url + "...");
				holder.iv_heroes_listview_item.setNewImage(heroes.license_url, false);
			} else {
				holder.iv_heroes_listview_item.setBackgroundResource(R.drawable.hero_pic);
			}
			break;
		case 1:
			heroes = new Heroes();
			heroes = list.get(position);
			holder.ll_person_hero_item.setVisibility(View.GONE);
			holder.ll_build_hero_item.setVisibility(View.VISIBLE);
			// Mode 1 writes the project name and count into the _a views; tv_hero_build and
			// tv_hero_build_visitor are only colored here.
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.projname))
				holder.tv_hero_build_a.setText(heroes.projname);
			else
				holder.tv_hero_build_a.setText("");
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.chatnum))
				holder.tv_hero_build_visitor_a.setText("访客咨询 : " + heroes.chatnum + "条");
			else
				holder.tv_hero_build_visitor_a.setText("");
			// The project picture loads into the same image view used for avatars, and the
			// placeholder is used when smallhousepic is empty.
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.smallhousepic)) {
				UtilsLog.e("楼盘图片", heroes.smallhousepic);
				holder.iv_heroes_listview_item.setNewImage(heroes.smallhousepic, false);
			} else
				holder.iv_heroes_listview_item.setBackgroundResource(R.drawable.hero_pic);
			// Same rank formatting as mode 0, except that an empty rank clears the text.
			if (heroes != null && !StringUtils.isNullOrEmpty(heroes.rank)) {
				if ("10".equals(heroes.rank))
					holder.tv_heroes_item_rankNum.setText(heroes.rank);
				else
					holder.tv_heroes_item_rankNum.setText(heroes.rank + "  ");
			} else
				holder.tv_heroes_item_rankNum.setText("");
			break;
		}
		return convertView;
	}

	public class ViewHolder {
		private RemoteImageView iv_heroes_listview_item;// 头像
		private TextView tv_heroes_item_rankNum;// 排名
		private TextView tv_heroes_item_name;// 姓名
		private TextView tv_heroes_item_department;// 部门
		private TextView tv_heroes_item_visitorNum;// 访客数量
		private ImageView iv_heroes_divider;// 分割线
		private LinearLayout ll_person_hero_item;// 排行榜条目的人员信息 layout
		private LinearLayout ll_build_hero_item;// 排行榜条目的楼盘信息 layout
		private TextView tv_hero_build;// 楼盘名
		private TextView tv_hero_build_visitor;// 访客咨询数
		private TextView tv_hero_build_a;// 楼盘名
		private TextView tv_hero_build_visitor_a;// 访客咨询数
	}
}
