/*
 * Shows a user's comments. Each row has the commenter's avatar, name, project, date and text, plus
 * a line naming the commented post's author and content. Tapping the avatar opens
 * ChatUserDetailDataActivity for eligible users. Tapping the row opens FriendsDetailActivity for
 * that comment's tid with the current user's id. It is started for a result through the parent
 * activity when there is one, so the context must be an Activity.
 */
package com.solvivo.app.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.app.entity.PeerCommentInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.FriendsDetailActivity;
import com.solvivo.solrinor.activity.chat.ChatUserDetailDataActivity;

import java.util.List;

/**
 * 我的评论页面里适配器类
 * 
 */
public class PeerCommentAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater = null;
	private List<PeerCommentInfo> list = null;
	private int xfbUserType;
	/**
	 * Passed on to the detail screen; only the value 2 also logs an analytics event on row taps.
	 */
	private int currentTag;// 标记第几页，用于单击统计

	public PeerCommentAdapter(Context context, List<PeerCommentInfo> list, int xfbUserType, int currentTAg) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.xfbUserType = xfbUserType;
		this.currentTag = currentTAg;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the last position; getView reads the list directly, so rows are bound
		// regardless of this result.
		if (position != getCount() - 1 && list != null) {
			return list.get(position);
		} else {
			// 最后一条数据
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.peer_comment_item, null);
			holder.riv_peer_userpic = (RemoteImageView) view.findViewById(R.id.riv_peer_userpic);
			holder.tv_peer_username = (TextView) view.findViewById(R.id.tv_peer_username);
			holder.tv_peer_useraddress = (TextView) view.findViewById(R.id.tv_peer_useraddress);
			holder.tv_peer_date = (TextView) view.findViewById(R.id.tv_peer_date);
			holder.tv_peer_time = (TextView) view.findViewById(R.id.tv_peer_time);
			holder.tv_peer_content = (TextView) view.findViewById(R.id.tv_peer_content);
			holder.tv_peercomment = (TextView) view.findViewById(R.id.tv_peercomment);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		final PeerCommentInfo commentInfo = list.get(position);
		if (!StringUtils.isNullOrEmpty(commentInfo.r_license_url) && commentInfo.r_license_url.startsWith("http://")) {
			holder.riv_peer_userpic.setNewImage(commentInfo.r_license_url, false);
		} else {
			holder.riv_peer_userpic.setImageResource(R.drawable.user_default);
		}
		holder.riv_peer_userpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the detail screen only when xfbUserType is neither 2 nor 3 and r_userid is
				// non-empty and not "0"; otherwise the tap does nothing.
				if(xfbUserType !=2 && xfbUserType != 3 && !StringUtils.isNullOrEmpty(commentInfo.r_userid) && !"0".equals(commentInfo.r_userid)){
					Intent intent = new Intent(mContext, ChatUserDetailDataActivity.class);
					intent.putExtra("userid", commentInfo.r_userid);
					intent.putExtra("username", commentInfo.r_realname);
					mContext.startActivity(intent);
				}
			}
		});
		holder.tv_peer_username.setText(commentInfo.r_realname);
		holder.tv_peer_useraddress.setText(commentInfo.r_projname);
		holder.tv_peer_date.setText(StringUtils.getStringForDate(commentInfo.r_create_time));
		holder.tv_peer_content.setText(commentInfo.r_content);
		// Built from fixed text around t_realname and t_content.
		holder.tv_peercomment.setText("评论" + commentInfo.t_realname + "的动态：" + commentInfo.t_content);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentTag == 2){
					Analytics.trackEvent("新房帮app-2.4.0-我的评论页", "点击", "评论列表");
				}
				Intent intent = new Intent(mContext, FriendsDetailActivity.class);
				// The current user's id comes from the application-wide user info, not from the
				// comment.
				intent.putExtra("userid", MyApplication.getSelf().getUserInfo().userid);
				intent.putExtra("tid", commentInfo.tid);
				intent.putExtra("currentTag", currentTag);
				startActivityAnim(intent);
			}
		});
		
		
		return view;
	}

	/**
	 * Same routing as in the other adapters: the parent activity, if present, starts the screen
	 * for result 1000, and otherwise the context activity does; then the push-left animation is
	 * applied.
	 */
	private void startActivityAnim(Intent intent) {
		Activity parent = ((Activity) mContext).getParent();
		if (parent != null) {
			parent.startActivityForResult(intent, 1000);
			parent.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			((Activity) mContext).startActivityForResult(intent, 1000);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * When the adapter holds a list, its contents are replaced in place and the argument must be
	 * non-null. When it holds none, nothing is copied, but both notifications still fire.
	 */
	public void update(List<PeerCommentInfo> list) {
		if (this.list != null) {
			this.list.clear();
			this.list.addAll(list);
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	class ViewHolder {
		private RemoteImageView riv_peer_userpic;// 评论者头像
		private TextView tv_peer_username, tv_peer_useraddress, tv_peer_date, tv_peer_time, tv_peer_content,
				tv_peercomment;
	}

}
