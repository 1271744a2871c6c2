/*
 * Binds PeerMessageInfo replies to xfb_peer_message_item rows, recycling rows through a ViewHolder
 * kept as each row's tag. A row shows the reply author's avatar, name and project, the reply time
 * and text, and a headline joined from text1 and text2. Anonymous replies (reply_anonymous "y")
 * show 佚名 with the default avatar, and their avatar opens no profile. Every row tap logs an
 * analytics event and opens FriendsDetailActivity for the reply's tid through startActivityAnim,
 * which uses startActivity, so no result comes back. update refills the constructor's list in
 * place.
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
import solrinor.app.xfb.entity.PeerMessageInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 同行消息列表Adapter
 */
public class PeerMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<PeerMessageInfo> list = null;
	private Context mContext;
	private int xfbUserType;// 当前用户的报备级别 1:管理员；2:客户；3:二维码用户
	private int currentTag;
	
	/**
	 * The list is stored by reference and shared with the caller; context must be an Activity
	 * because startActivityAnim casts it.
	 */
	public PeerMessageAdapter(Context context,List<PeerMessageInfo> List,int xfbUserType,int currentTag){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		list = List;
		this.xfbUserType = xfbUserType;
		this.currentTag = currentTag;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		// Views are looked up only when a row is first inflated; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xfb_peer_message_item, null);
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
		
		final PeerMessageInfo messageInfo = list.get(position);
		
		// Re-attached on each bind so the listener captures this position's messageInfo.
		holder.riv_peer_userpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//2:客户；3:二维码用户,这两种用户无权限查看同行的个人信息
				if (xfbUserType != 2 && xfbUserType != 3 && !"y".equals(messageInfo.reply_anonymous)) {// 非匿名用户
					// An empty or "0" reply_userid has no profile behind it, so nothing opens.
					if (!StringUtils.isNullOrEmpty(messageInfo.reply_userid) && !"0".equals(messageInfo.reply_userid)) {
						Intent intent = new Intent(mContext,ChatUserDetailDataActivity.class);
						intent.putExtra("userid", messageInfo.reply_userid);//用户id
						intent.putExtra("username", messageInfo.reply_username);// 用户名
						mContext.startActivity(intent);
					}
				}
			}
		});
			
		if (!StringUtils.isNullOrEmpty(messageInfo.reply_anonymous) && "y".equals(messageInfo.reply_anonymous)) {//匿名用户
			holder.tv_peer_username.setText("佚名");
			holder.tv_peer_useraddress.setText("");
			holder.tv_peer_line.setText("");
			
			holder.riv_peer_userpic.setImageResource(R.drawable.xfb_user_default);
		}else {
			// 同行用户头像
			if (!StringUtils.isNullOrEmpty(messageInfo.reply_license_url) && messageInfo.reply_license_url.startsWith("http://")) {
				holder.riv_peer_userpic.setNewImage(messageInfo.reply_license_url, false);
			}else {
				holder.riv_peer_userpic.setImageResource(R.drawable.xfb_user_default);
			}
			// 评论用户真实姓名
			if (!StringUtils.isNullOrEmpty(messageInfo.reply_username)) {
				holder.tv_peer_username.setText(messageInfo.reply_username);
			}else {
				holder.tv_peer_username.setText("");
			}
			// 所属项目名字
			if (!StringUtils.isNullOrEmpty(messageInfo.reply_projname)) {
				holder.tv_peer_useraddress.setText(messageInfo.reply_projname);
				// The separator is shown only alongside a project name.
				holder.tv_peer_line.setText("|");
			}else {
				holder.tv_peer_useraddress.setText("");
				holder.tv_peer_line.setText("");
			}
		}
		
		// 时间
		if (!StringUtils.isNullOrEmpty(messageInfo.reply_time)) {
			String time = StringUtils.getStringForDate(messageInfo.reply_time);
			holder.tv_peer_date.setText(time);
		}else {
			// Each field is reset when its value is missing, so a recycled row never shows an
			// earlier reply's time or text.
			holder.tv_peer_date.setText("");
		}
		// 评论内容
		if (!StringUtils.isNullOrEmpty(messageInfo.reply_content)) {
			holder.tv_peer_content.setText(messageInfo.reply_content);
		}else {
			holder.tv_peer_content.setText("");
		}
		
		// The headline is the plain concatenation, e.g. text1 "A" and text2 "B" give "AB"; if
		// either part is empty the headline is blank.
		if (!StringUtils.isNullOrEmpty(messageInfo.text1) && !StringUtils.isNullOrEmpty(messageInfo.text2)) {
			holder.tv_peercomment.setText(messageInfo.text1+messageInfo.text2);
		}else {
			holder.tv_peercomment.setText("");
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every tap is logged, whatever currentTag holds.
				Analytics.trackEvent("新房帮app-2.6.1-我的消息页","点击", "消息列表");
				Intent intent = new Intent(mContext,FriendsDetailActivity.class);
				// The signed-in user's id from AgentApp, not the reply author's; tid picks the
				// post to open.
				intent.putExtra("userid", AgentApp.getSelf().getUserInfo_Xfb().userid);
				intent.putExtra("tid", messageInfo.tid);
				intent.putExtra("currentTag", currentTag);
				startActivityAnim(intent);
			}
		});

		return convertView;
	}
	
	private void startActivityAnim(Intent intent) {
		 // An embedded activity lets its parent start the detail screen and play the slide-in
		 // transition; otherwise this activity does both.
		 Activity parentActivity = ((Activity)mContext).getParent();
		 if (parentActivity != null) {
			 parentActivity.startActivity(intent);
			 parentActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			mContext.startActivity(intent);
			 ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	
	/**
	 * 更新.
	 */
	public void update(List<PeerMessageInfo> commentList) {
		// With a null list nothing is stored, but listeners are still notified.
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
