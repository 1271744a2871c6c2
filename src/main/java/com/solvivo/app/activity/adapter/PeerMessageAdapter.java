/*
 * Binds PeerMessageInfo replies into peer_message_item rows showing the replier's avatar, name,
 * project, date, content and a comment line. getView inflates or recycles a row, fills it from the
 * list, and attaches two click handlers. The avatar opens ChatUserDetailDataActivity for a named,
 * non-anonymous replier. The whole row logs an analytics event and opens FriendsDetailActivity
 * through startActivityAnim, which needs the constructor's context to be an Activity.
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

import com.solvivo.app.entity.PeerMessageInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.FriendsDetailActivity;
import com.solvivo.solrinor.activity.chat.ChatUserDetailDataActivity;

import java.util.List;

public class PeerMessageAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * This is the caller's own list object, not a copy; update() clears and refills it, so the
	 * caller sees the same contents.
	 */
	private List<PeerMessageInfo> list = null;
	private int xfbUserType;// xfbUserType 为 2 或 3 时头像不可点击，匿名时也不可点击
	private int currentTag ;
	
	public PeerMessageAdapter(Context context, List<PeerMessageInfo> values,int xfbUserType,int currentTag) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.list = values;
		this.xfbUserType = xfbUserType;
		this.currentTag = currentTag;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null) {
			count = list.size();
		}

		return count;
	}

	/**
	 * With 5 items, positions 0 to 3 return their item and position 4 returns null. getView does
	 * not use this method and binds every row, the last included, straight from the list.
	 */
	@Override
	public Object getItem(int position) {
		Object obj = null;
		// 最后一项不返回数据
		if (position != getCount() - 1 && list != null) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.peer_message_item, null);
			holder.riv_peer_userpic = (RemoteImageView) convertView
					.findViewById(R.id.riv_peer_userpic);
			holder.tv_peer_username = (TextView) convertView
					.findViewById(R.id.tv_peer_username);
			holder.tv_peer_useraddress = (TextView) convertView
					.findViewById(R.id.tv_peer_useraddress);
			holder.tv_peer_date = (TextView) convertView
					.findViewById(R.id.tv_peer_date);
			holder.tv_peer_time = (TextView) convertView
					.findViewById(R.id.tv_peer_time);
			holder.tv_peer_content = (TextView) convertView
					.findViewById(R.id.tv_peer_content);
			holder.tv_peercomment = (TextView) convertView
					.findViewById(R.id.tv_peercomment);
			holder.tv_peer_line = (TextView) convertView
					.findViewById(R.id.tv_peer_line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so both click listeners can capture this position's item. Each bind
		// replaces both listeners, so a recycled row never opens the previous item.
		final PeerMessageInfo messageInfo = list.get(position);
		
		holder.riv_peer_userpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the profile only when xfbUserType is neither 2 nor 3, the reply is not
				// anonymous ("y"), and reply_userid is non-empty and not "0"; otherwise the tap
				// does nothing.
				if(xfbUserType != 2 && xfbUserType != 3){
					if(!"y".equals(messageInfo.reply_anonymous) && !StringUtils.isNullOrEmpty(messageInfo.reply_userid) && !"0".equals(messageInfo.reply_userid)){
						Intent intent = new Intent(mContext,ChatUserDetailDataActivity.class);
						intent.putExtra("userid", messageInfo.reply_userid);
						intent.putExtra("username", messageInfo.reply_username);
						mContext.startActivity(intent);
					}
				}
			}
		});
		// The name is replaced, and the project, separator and avatar are reset, so a recycled row
		// keeps none of a previous user's data.
		if (!StringUtils.isNullOrEmpty(messageInfo.reply_anonymous)
				&& "y".equals(messageInfo.reply_anonymous)) {
			holder.tv_peer_username.setText("佚名");
			holder.tv_peer_useraddress.setText("");
			holder.tv_peer_line.setText("");
			holder.riv_peer_userpic.setImageResource(R.drawable.user_default);
		} else {
			if (!StringUtils.isNullOrEmpty(messageInfo.reply_license_url)
					&& messageInfo.reply_license_url.startsWith("http://")) {
				holder.riv_peer_userpic.setNewImage(messageInfo.reply_license_url, false);
			} else {
				holder.riv_peer_userpic.setImageResource(R.drawable.user_default);
			}

			if (!StringUtils.isNullOrEmpty(messageInfo.reply_username)) {
				holder.tv_peer_username.setText(messageInfo.reply_username);
			} else {
				holder.tv_peer_username.setText("");
			}

			if (!StringUtils.isNullOrEmpty(messageInfo.reply_projname)) {
				holder.tv_peer_useraddress.setText(messageInfo.reply_projname);
				// The "|" separator appears only with a project name, so no lone bar sits beside
				// an empty address.
				holder.tv_peer_line.setText("|");
			} else {
				holder.tv_peer_useraddress.setText("");
				holder.tv_peer_line.setText("");
			}
		}

		if (!StringUtils.isNullOrEmpty(messageInfo.reply_time)) {
			String time = StringUtils
					.getStringForDate(messageInfo.reply_time);
			holder.tv_peer_date.setText(time);
		} else {
			holder.tv_peer_date.setText("");
		}

		if (!StringUtils.isNullOrEmpty(messageInfo.reply_content)) {
			holder.tv_peer_content.setText(messageInfo.reply_content);
		} else {
			holder.tv_peer_content.setText("");
		}

		if (!StringUtils.isNullOrEmpty(messageInfo.text1)
				&& !StringUtils.isNullOrEmpty(messageInfo.text2)) {
			holder.tv_peercomment.setText(messageInfo.text1 + messageInfo.text2);
		} else {
			holder.tv_peercomment.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-我的消息页","点击","消息列表");
	
				Intent intent = new Intent(mContext, FriendsDetailActivity.class);
				// Passes the logged-in user's id, not the replier's, along with the message tid
				// and currentTag.
				intent.putExtra("userid", MyApplication.getSelf().getUserInfo().userid);
				intent.putExtra("tid", messageInfo.tid);
				intent.putExtra("currentTag", currentTag);
				startActivityAnim(intent);
			}
		});
		return convertView;
	}
	/**
	 * When the context Activity is hosted inside another (getParent() non-null), the parent starts
	 * the screen and plays the push-left transition; otherwise the context does. Both paths cast
	 * mContext to Activity.
	 */
	private void startActivityAnim(Intent intent) {
		Activity activity=((Activity) mContext).getParent();
		if (activity != null) {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	/**
	 * If the adapter was built with a null list, the new values are dropped, but the view is still
	 * notified.
	 */
	public void update(List<PeerMessageInfo> values) {
		if (list != null) {
			list.clear();
			list.addAll(values);
		}
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	class ViewHolder {
		private RemoteImageView riv_peer_userpic;
		private TextView tv_peer_username,tv_peer_date,tv_peer_time,tv_peer_content,
		tv_peer_useraddress,tv_peercomment,tv_peer_line;
		}
}
