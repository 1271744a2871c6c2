/*
 * Shows to-do customers as an expandable list: each group is a QueryScoreResult giving a title and
 * count, and its children are the DaibanCustomerItem list at the same index in mChildData.
 * getGroupView and getChildView read both lists directly and draw a divider only where rows meet
 * the expansion state. The status shows "成交" as "签约", and only the group titled "逾期未跟进" shows the
 * alert time and the status field; other groups show trail_status. Tapping a child opens the
 * backlog detail screen for result 10000, passing the item's id and contact id.
 */
package com.solvivo.app.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.DaibanCustomerItem;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.utils.StringUtils;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.CustomerBacklogDetailActivity;

import java.util.List;

public class CustomerWaitProcessListviewAdapter extends
		BaseExpandableListAdapter {

	private Context mContext;
	private List<QueryScoreResult<DaibanCustomerItem>> mGroups;
	private List<List<DaibanCustomerItem>> mChildData;
	private LayoutInflater mGroupInflater;
	private LayoutInflater mChildInflater;
	// 状态为“成交”时显示为“签约”
	private String CHENGJIAO = "成交";
	private String QIANYUE = "签约";

	/**
	 * Stores both lists as given; mChildData must hold an entry for every group index.
	 */
	public CustomerWaitProcessListviewAdapter(Context context,
			List<QueryScoreResult<DaibanCustomerItem>> groups,
			List<List<DaibanCustomerItem>> childData) {
		this.mContext = context;
		this.mGroups = groups;
		this.mChildData = childData;
		mGroupInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mChildInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		// A null group list counts as zero groups, so nothing is drawn.
		return mGroups != null ? mGroups.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null because the views read mGroups and mChildData directly.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableGroupHolder holder;
		if (convertView == null) {
			holder = new ExpandableGroupHolder();
			convertView = mGroupInflater.inflate(R.layout.group_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableGroupHolder) convertView.getTag();
		}

		// An expanded group always shows its divider; a collapsed one shows it only if it is the
		// last group, e.g. group 2 of 3.
		if (isExpanded) {
			holder.line.setVisibility(View.VISIBLE);
			holder.iv_state.setBackgroundResource(R.drawable.iv_up);
		} else {
			if (groupPosition == mGroups.size() - 1) {
				holder.line.setVisibility(View.VISIBLE);
			} else {
				holder.line.setVisibility(View.GONE);
			}

			holder.iv_state.setBackgroundResource(R.drawable.iv_down);
		}
		String title = mGroups.get(groupPosition).groupname;
		holder.tv_title.setText(title);
		holder.tv_num.setText(mGroups.get(groupPosition).count+"");
		notifyDataSetChanged();
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list at this index counts as zero children.
		return mChildData.get(groupPosition) != null ? mChildData.get(groupPosition).size() : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ExpandableListHolder holder;
		if (convertView == null) {
			holder = new ExpandableListHolder();
			convertView = mChildInflater.inflate(R.layout.child_item, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_projname = (TextView) convertView.findViewById(R.id.tv_projname);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.line = (LinearLayout) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}
		// The last child shows its divider only in the last group: with 3 children, child 2 is
		// hidden unless this is the last group, while children 0 and 1 always show it.
		if (childPosition == mChildData.get(groupPosition).size() - 1) {
			if (groupPosition == mGroups.size() - 1) {
				holder.line.setVisibility(View.VISIBLE);
			} else {
				holder.line.setVisibility(View.GONE);
			}
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		final DaibanCustomerItem daibanCustomerItem = mChildData.get(groupPosition).get(
				childPosition);
		// Falls back to a placeholder when the name is null or empty.
		if (!StringUtils.isNullOrEmpty(daibanCustomerItem.realname)) {
			holder.tv_name.setText(daibanCustomerItem.realname);
		} else {
			holder.tv_name.setText("姓名暂无");
		}
		holder.tv_projname.setText(daibanCustomerItem.projname);
		holder.tv_content.setText(daibanCustomerItem.content);
		// The group title picks the fields: the overdue group shows status and the alert time,
		// others show trail_status. INVISIBLE keeps the time's space in the row.
		if (mGroups.get(groupPosition).groupname.equals("逾期未跟进")) {
			holder.tv_status.setText(CHENGJIAO.equals(daibanCustomerItem.status)?QIANYUE:daibanCustomerItem.status);
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_time.setText(StringUtils
					.getStringForDate(daibanCustomerItem.alert_time));
		} else {
			holder.tv_status.setText(CHENGJIAO.equals(daibanCustomerItem.trail_status)?QIANYUE:daibanCustomerItem.trail_status);
			holder.tv_time.setVisibility(View.INVISIBLE);
		}
		// Re-attached on each bind so the click opens the item shown now; rows aren't selectable,
		// so this listener takes the tap.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CustomerBacklogDetailActivity.class);
				intent.putExtra("sid", daibanCustomerItem.id);
				intent.putExtra("contactid", daibanCustomerItem.contactid);
				((Activity) mContext).startActivityForResult(intent, 10000);
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable; clicks are handled by the listener set in getChildView.
		return false;
	}

	class ExpandableGroupHolder {
		TextView tv_title;
		TextView tv_num;
		ImageView iv_state;
		View line;
	}

	class ExpandableListHolder {
		TextView tv_name;
		TextView tv_status;
		TextView tv_projname;
		TextView tv_content;
		TextView tv_time;
		LinearLayout line;
	}

}
