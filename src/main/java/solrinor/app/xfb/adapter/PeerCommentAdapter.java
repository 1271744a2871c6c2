/*
 * Backs a ListView of peer comments. getView inflates xfb_peer_comment_item only for a new row,
 * caches its views in a ViewHolder kept as the row's tag, and fills them from the PeerCommentInfo
 * at that position. Anonymous commenters (r_anonymous "y") show as 佚名 with the default avatar, and
 * tapping their avatar does nothing. For other commenters an avatar tap opens their profile, while
 * a row tap opens FriendsDetailActivity through startActivityAnim. update refills the list given
 * to the constructor in place, so the caller's list and the adapter share one object.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.activity.FriendsDetailActivity;
import solrinor.app.xfb.activity.chat.ChatUserDetailDataActivity;
import solrinor.app.xfb.entity.PeerCommentInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 同行评论列表Adapter
 */
public class PeerCommentAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<PeerCommentInfo> list = null;
	private Context mContext;
	private int xfbUserType;// 当前用户的报备级别 1:管理员；2:客户；3:二维码用户
	/**
	 * Passed on to FriendsDetailActivity as the "currentTag" extra; the value 2 also makes a row
	 * tap send an analytics event.
	 */
	private int currentTag;
	
	/**
	 * The list is stored by reference, so update() and the caller change the same data; context
	 * must be an Activity or the casts in startActivityAnim fail.
	 */
	public PeerCommentAdapter(Context context,List<PeerCommentInfo> List,int xfbUserType,int currentTag){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		list = List;
		this.xfbUserType = xfbUserType;
		this.currentTag = currentTag;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter built without data shows no rows.
		return list != null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position == getCount()-1 || list == null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflation and the view lookups run only for a new row; a recycled row reuses the holder
		// from its tag, so a field not set below for this position keeps text from an earlier row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xfb_peer_comment_item, null);
			holder.riv_peer_userpic = (RemoteImageView) convertView.findViewById(R.id.riv_peer_userpic);
			holder.tv_peer_username = (TextView) convertView.findViewById(R.id.tv_peer_username);
			holder.tv_peer_useraddress = (TextView) convertView.findViewById(R.id.tv_peer_useraddress);
			holder.tv_peer_date = (TextView) convertView.findViewById(R.id.tv_peer_date);
			holder.tv_peer_time = (TextView) convertView.findViewById(R.id.tv_peer_time);
			holder.tv_peer_content = (TextView) convertView.findViewById(R.id.tv_peer_content);
			holder.tv_peercomment = (TextView) convertView.findViewById(R.id.tv_peercomment);
			holder.tv_peer_line = (TextView) convertView.findViewById(R.id.tv_peer_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final PeerCommentInfo commentInfo = list.get(position);
		
		// A new listener is attached on every bind so it captures this row's commentInfo rather
		// than the one the recycled row last showed.
		holder.riv_peer_userpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//2:客户；3:二维码用户,这两种用户无权限查看同行的个人信息
				if (xfbUserType != 2 && xfbUserType != 3 && !"y".equals(commentInfo.r_anonymous)) {// 非匿名用户
					// An empty user id or "0" means there is no profile to open, so the tap is
					// ignored.
					if (!StringUtils.isNullOrEmpty(commentInfo.r_userid) && !"0".equals(commentInfo.r_userid)) {
						Intent intent = new Intent(mContext,ChatUserDetailDataActivity.class);
						intent.putExtra("userid", commentInfo.r_userid);//用户id
						intent.putExtra("username", commentInfo.r_realname);// 用户名
						mContext.startActivity(intent);
					}
				}
			}
		});
			
		// The project name and separator are cleared as well, since a recycled row may still show
		// a previous commenter's values.
		if (!StringUtils.isNullOrEmpty(commentInfo.r_anonymous) && "y".equals(commentInfo.r_anonymous)) {//匿名用户
			holder.tv_peer_username.setText("佚名");
			holder.tv_peer_useraddress.setText("");
			holder.tv_peer_line.setText("");
			
			holder.riv_peer_userpic.setImageResource(R.drawable.xfb_user_default);
		}else {
			
			// 同行用户头像
			if (!StringUtils.isNullOrEmpty(commentInfo.r_license_url) && commentInfo.r_license_url.startsWith("http://")) {
				holder.riv_peer_userpic.setNewImage(commentInfo.r_license_url, false);
			}else {
				holder.riv_peer_userpic.setImageResource(R.drawable.xfb_user_default);
			}
			// 评论用户真实姓名
			if (!StringUtils.isNullOrEmpty(commentInfo.r_realname)) {
				holder.tv_peer_username.setText(commentInfo.r_realname);
			}else {
				holder.tv_peer_username.setText("");
			}
			// 所属项目名字
			if (!StringUtils.isNullOrEmpty(commentInfo.r_projname)) {
				holder.tv_peer_useraddress.setText(commentInfo.r_projname);
				// The | separator appears only when there is a project name to set apart from the
				// user name.
				holder.tv_peer_line.setText("|");
			}else {
				holder.tv_peer_useraddress.setText("");
				holder.tv_peer_line.setText("");
			}
		}
		
		// The headline names whose post was commented on; for an anonymous post author it reads
		// 评论佚名的动态： followed by the post text.
		if (!StringUtils.isNullOrEmpty(commentInfo.t_anonymous) && "y".equals(commentInfo.t_anonymous)) {//匿名用户
			
			holder.tv_peercomment.setText("评论佚名的动态："+commentInfo.t_content);
			
		}else {
			// 评论内容动态的标题
			if (!StringUtils.isNullOrEmpty(commentInfo.t_content)) {
				// When both names are present and equal, e.g. both "A", the headline is 评论我的动态：
				// plus t_content; a missing or different name puts t_realname in the headline
				// instead. With empty t_content the headline is not set.
				if (StringUtils.isNullOrEmpty(commentInfo.r_realname) || StringUtils.isNullOrEmpty(commentInfo.t_realname) || !(commentInfo.r_realname.equals(commentInfo.t_realname))) {
					holder.tv_peercomment.setText("评论"+commentInfo.t_realname+"的动态："+commentInfo.t_content);
				}else {
					holder.tv_peercomment.setText("评论我的动态："+commentInfo.t_content);
				}
			}
		}
		
		
		// 时间
		if (!StringUtils.isNullOrEmpty(commentInfo.r_create_time)) {
			String time = StringUtils.getStringForDate(commentInfo.r_create_time);
			holder.tv_peer_date.setText(time);
		}
		// 评论内容
		if (!StringUtils.isNullOrEmpty(commentInfo.r_content)) {
			holder.tv_peer_content.setText(commentInfo.r_content);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the tag value 2 logs the click.
				if (currentTag == 2) {
					Analytics.trackEvent("新房帮app-2.6.1-我的评论页","点击", "评论列表");
				}
				Intent intent = new Intent(mContext,FriendsDetailActivity.class);
				// userid is the signed-in user taken from AgentApp, not the commenter; tid selects
				// the post to open.
				intent.putExtra("userid", AgentApp.getSelf().getUserInfo_Xfb().userid);
				intent.putExtra("tid", commentInfo.tid);
				intent.putExtra("currentTag", currentTag);
				startActivityAnim(intent);
			}
		});

		return convertView;
	}
	
	private void startActivityAnim(Intent intent) {
		 // When this activity is embedded in a parent (getParent non-null), the parent starts the
		 // detail screen, so the parent receives the result for request code 1000 and plays the
		 // slide-in transition.
		 Activity parentActivity = ((Activity)mContext).getParent();
		 if (parentActivity != null) {
			 parentActivity.startActivityForResult(intent, 1000);
			 parentActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			 ((Activity)mContext).startActivityForResult(intent, 1000);
			 ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	
	
	/**
	 * 更新.
	 */
	public void update(List<PeerCommentInfo> commentList) {
		// With a null list nothing is stored, yet listeners are still notified and the list stays
		// empty.
		if (list != null) {
			list.clear();
			list.addAll(commentList);
		}
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}
	
	
	class ViewHolder {
		//同行用户头像
		private RemoteImageView riv_peer_userpic;
		//同行用户名字
		private TextView tv_peer_username;
		//同行所属项目
		private TextView tv_peer_useraddress;
		//中间的分隔线，放在同行用户所属的项目前面，用于对其布局显示
		private TextView tv_peer_line;
		//评论的日期
		private TextView tv_peer_date;
		//评论的时间
		private TextView tv_peer_time;
		//评论的下面的内容，当有新消息时显示
		private TextView tv_peer_content;
		//评论的内容，上面
		private TextView tv_peercomment;
	}
}
