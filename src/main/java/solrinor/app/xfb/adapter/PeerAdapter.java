/*
 * Binds a list of PeerInfo posts to rows showing the author, text, date, up to nine pictures and
 * like, comment and chat buttons. getView reuses each row's ViewHolder: it first makes every slot
 * visible with setVisiable, then fillPictures and fillData hide what the post does not need. Most
 * clicks open detail or picture screens through startActivityAnim; the like button sends a request
 * with LikeAsy, and a post without replies hands its first comment to the Callback_activity. All
 * rows share the caller's list and the UserInfo snapshot, and update() swaps the contents and
 * redraws.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solrinor.app.xfb.entity.PeerInfo;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.entity.ResultAndMsg;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Callback_activity;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.FriendsDetailActivity;
import solrinor.app.xfb.activity.PeerPicDetailActivity;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.activity.chat.ChatUserDetailDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeerAdapter extends BaseAdapter{
	private Context mContext;
	List<PeerInfo> list=new ArrayList<PeerInfo>();
	/**
	 * Viewer account type: 2 or 3 disable the avatar click, and isAllow() maps it to the like and
	 * comment permission. update() can change it.
	 */
	private int xfbUserType;
	private UserInfo userInfo;
	/**
	 * Comment popup toggled by showComment(); it is null when none was created or after that
	 * method dismissed it.
	 */
	private PopupWindow mPopView;
	View mView;
	/**
	 * Receives the first-comment request for a post with no replies. The comment handler calls it
	 * without a null check, so it must be set through setCallback_acitivty before such a tap.
	 */
	private Callback_activity callback_acitivty=null;
	/**
	 * Request code for every start through startActivityAnim, so the host sees results from the
	 * detail and picture screens under 1001.
	 */
	private int REQUESTCODE_DETAIL=1001;
	/**
	 * 1 selects the analytics labels of the user's own posts page, and any other value selects the
	 * peer circle labels. It is also passed on to the detail screen.
	 */
	private int currentTag=0;
	/** 当前用户id,由调用方传入 */
	private String userid;
	public PeerAdapter(Context context,List<PeerInfo> list,int xfbUserType,int currentTag,String userid){
		this.mContext=context;
		// The caller's list is kept by reference, and update() copies the items it is given
		// before it clears and refills this same object, so the caller sees those changes.
		this.list=list;
		this.xfbUserType=xfbUserType;
		// The user info is read once here. isAllow() and the approval check in the chat handler
		// use this snapshot; the chat handler compares against the userid passed in.
		this.userInfo=AgentApp.getSelf().getUserInfo();
		this.currentTag=currentTag;
		this.userid=userid;
	}
	public int getCount() {
		// A null list counts as empty.
		return list!=null?list.size():0;
	}
	public Object getItem(int position) {
		// Returns null for the last position and for a null list. For example, with 4 items
		// getItem(3) is null and getItem(2) is the third post.
		return position!=getCount()-1&&list!=null?list.get(position):null;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		final PeerInfo info = this.list.get(position);
		// An empty picurls still yields one empty entry, because "".split(",") gives [""], and
		// fillPictures treats that as no picture. The picture click handlers capture this array.
		final String[] picurls=this.list.get(position).picurls.split(",");
		// A new row looks up every child once and stores them in a ViewHolder tag; a recycled row
		// reads them back from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.peer_item_pics, null);
			holder.iv_peer_v=(ImageView) convertView.findViewById(R.id.iv_peer_v);
			holder.riv_peer_userpic=(RemoteImageView) convertView.findViewById(R.id.riv_peer_userpic);
			holder.tv_peer_username=(TextView) convertView.findViewById(R.id.tv_peer_username);
			holder.tv_peer_useraddress=(TextView) convertView.findViewById(R.id.tv_peer_useraddress);
			holder.tv_peer_content=(TextView) convertView.findViewById(R.id.tv_peer_content);
			holder.tv_peer_date=(TextView) convertView.findViewById(R.id.tv_peer_date);
			holder.riv01=(RemoteImageView) convertView.findViewById(R.id.riv01);
			holder.riv02=(RemoteImageView) convertView.findViewById(R.id.riv02);
			holder.riv03=(RemoteImageView) convertView.findViewById(R.id.riv03);
			holder.riv04=(RemoteImageView) convertView.findViewById(R.id.riv04);
			holder.riv05=(RemoteImageView) convertView.findViewById(R.id.riv05);
			holder.riv06=(RemoteImageView) convertView.findViewById(R.id.riv06);
			holder.riv07=(RemoteImageView) convertView.findViewById(R.id.riv07);
			holder.riv08=(RemoteImageView) convertView.findViewById(R.id.riv08);
			holder.riv09=(RemoteImageView) convertView.findViewById(R.id.riv09);
			holder.ll_peer_01=(LinearLayout) convertView.findViewById(R.id.ll_peer_item01);
			holder.ll_peer_02=(LinearLayout) convertView.findViewById(R.id.ll_peer_item02);
			holder.ll_peer_03=(LinearLayout) convertView.findViewById(R.id.ll_peer_item03);
			holder.rl_peer_like=(RelativeLayout) convertView.findViewById(R.id.rl_peer_like);
			holder.rl_peer_comment=(RelativeLayout) convertView.findViewById(R.id.rl_peer_comment);
			holder.rl_peer_chat=(RelativeLayout) convertView.findViewById(R.id.rl_peer_chat);
			holder.iv_peer_like=(ImageView) convertView.findViewById(R.id.iv_peer_like);
			holder.tv_peer_likeNum=(TextView) convertView.findViewById(R.id.tv_peer_likeNum);
			holder.iv_peer_comment=(ImageView) convertView.findViewById(R.id.iv_peer_comment);
			holder.tv_peer_commentNum=(TextView) convertView.findViewById(R.id.tv_peer_commentNum);
			
			setVisiable(holder);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			// A recycled row may still have slots hidden for an earlier post, so every slot is
			// made visible again before fillPictures hides the unused ones.
			setVisiable(holder);
		}
		// my_agreed "1" shows the filled like icon and anything else shows the plain one; both
		// branches keep the same count colour.
		if((list.get(position)).my_agreed.equals("1")){
			holder.iv_peer_like.setBackgroundResource(R.drawable.peer_like_clicked);
			holder.tv_peer_likeNum.setTextColor(mContext.getResources().getColor(R.color.gray_text));
		}else{
			holder.iv_peer_like.setBackgroundResource(R.drawable.peer_like);
			holder.tv_peer_likeNum.setTextColor(mContext.getResources().getColor(R.color.gray_text));
		}
		// Each of the nine slots opens the picture viewer at its 1-based slot number. Listeners
		// are set on every bind, so a recycled row acts on its current post.
		holder.riv01.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(1,picurls);
			}
		});
		holder.riv02.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(2,picurls);
			}
		});
		holder.riv03.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(3,picurls);
			}
		});
		holder.riv04.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(4,picurls);
			}
		});
		holder.riv05.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(5,picurls);
			}
		});
		holder.riv06.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(6,picurls);
			}
		});
		holder.riv07.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(7,picurls);
			}
		});
		holder.riv08.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(8,picurls);
			}
		});
		holder.riv09.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForDetailPic(9,picurls);
			}
		});
		// The profile screen opens only for viewer types other than 2 and 3, and only for authors
		// with a non-empty userid other than "0". It starts directly on mContext, without a
		// request code or animation.
		holder.riv_peer_userpic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (xfbUserType == 2 || xfbUserType == 3 ) {
					return;
				}
				if (StringUtils.isNullOrEmpty(info.userid) || "0".equals(info.userid)) {
					return;
				}
				Intent intent = new Intent(mContext,ChatUserDetailDataActivity.class);
				intent.putExtra("userid", info.userid);
				intent.putExtra("username", info.username);
				mContext.startActivity(intent);
			}
		});
		// The badge is set only when the author's type is non-empty, so for an empty type the row
		// keeps the badge state of the post it showed before.
		if(!StringUtils.isNullOrEmpty(info.xfbUserType))
			if(info.xfbUserType.equals("5")){
				holder.iv_peer_v.setVisibility(View.VISIBLE);
			}else{
				holder.iv_peer_v.setVisibility(View.INVISIBLE);
			}
		holder.rl_peer_like.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(currentTag==1){
					Analytics.trackEvent("新房帮app-2.4.0-我的动态页", "点击", "点赞按钮");
				}else{
					Analytics.trackEvent("新房帮app-2.4.0-同行圈", "点击", "赞");
				}
				if(!isAllow()){
					Utils.toast(mContext, "升级为置业顾问才能赞哦！");
				}else{
					// Only a post with my_agreed "0" sends a like, and an already liked post
					// ignores the tap. The item is read from the list by position at click time.
					if((list.get(position)).my_agreed.equals("0")){
						new LikeAsy(list.get(position)).execute(position+"");
					}else if((list.get(position)).my_agreed.equals("1")){
					}
				}
			}});
		holder.rl_peer_comment.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(currentTag==1){
					Analytics.trackEvent("新房帮app-2.4.0-我的动态页", "点击", "评价按钮");
				}else{
					Analytics.trackEvent("新房帮app-2.4.0-同行圈", "点击", "评论");
				}
				if(!isAllow()){
					Utils.toast(mContext, "升级为置业顾问才能发言哦！");
				}else{
					// A post with replies opens its detail screen. With none, the callback gets
					// the position as a string plus the tid so the host can take the first
					// comment. A non-numeric reply_num throws here.
					if(Integer.parseInt(info.reply_num)>0){
						Intent intent=new Intent(mContext,FriendsDetailActivity.class);
						intent.putExtra("userid", info.userid);
						intent.putExtra("tid", info.tid);
						startActivityAnim(intent);
					}else{
						callback_acitivty.callback_peerComment(position+"",info.tid);
					}
				}
				
			}
		});
		holder.rl_peer_chat.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Chat needs isApproved "Y" in the snapshot taken by the constructor; "N" shows a
				// toast, and an empty or other value does nothing.
				if(!StringUtils.isNullOrEmpty(userInfo.isApproved)){
					if(userInfo.isApproved.equals("Y")){
						if(userid.equals(info.userid))
						{
							Utils.toast(mContext, "不能和自己聊天啦！");
							return;
						}
						Intent intent = new Intent(mContext,ChatActivity.class);
						intent.putExtra("realname",info.realname);
						// The chat username is the author's username with "x:" in front.
						intent.putExtra("username", "x:"+ info.username);
						startActivityAnim(intent);
					}else if(userInfo.isApproved.equals("N")){
						Utils.toast(mContext,"通过身份认证才可以聊天哦！");
					}
				}
			}});
		// A count above zero is shown as the number, and zero or less shows the label text
		// instead. parseInt throws on a non-numeric count, which aborts the whole bind.
		if(Integer.parseInt(info.agree_num)>0){
			holder.tv_peer_likeNum.setText(info.agree_num);
			holder.tv_peer_likeNum.setVisibility(View.VISIBLE);
		}else{
			holder.tv_peer_likeNum.setVisibility(View.VISIBLE);
			holder.tv_peer_likeNum.setText("赞");
		}
		if(Integer.parseInt(info.reply_num)>0){
			holder.tv_peer_commentNum.setText(info.reply_num);
			holder.tv_peer_commentNum.setVisibility(View.VISIBLE);
		}else{
			holder.tv_peer_commentNum.setVisibility(View.VISIBLE);
			holder.tv_peer_commentNum.setText("评论");
		}
		fillData(info,holder);
		fillPictures(picurls,holder);
		
		// Tapping the row outside the buttons opens the post detail and also passes currentTag and
		// the current like state.
		convertView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(currentTag==1){
					Analytics.trackEvent("新房帮app-2.4.0-我的动态页", "点击", "动态列表");
				}else{
					Analytics.trackEvent("新房帮app-2.4.0-同行圈", "点击", "发言列表");
				}
				Intent intent=new Intent(mContext,FriendsDetailActivity.class);
				intent.putExtra("userid", info.userid);
				intent.putExtra("tid", info.tid);
				intent.putExtra("currentTag", currentTag);
				intent.putExtra("my_agreed", info.my_agreed);
				startActivityAnim(intent);
			}
		});
		return convertView;
	}
	//初始设置
	private void setVisiable(ViewHolder holder) {
		// Resets all nine slots, the three picture rows and the text to visible. fillPictures and
		// fillData only ever hide views, so this reset must run first on every bind.
		holder.riv01.setVisibility(View.VISIBLE);
		holder.riv02.setVisibility(View.VISIBLE);
		holder.riv03.setVisibility(View.VISIBLE);
		holder.riv04.setVisibility(View.VISIBLE);
		holder.riv05.setVisibility(View.VISIBLE);
		holder.riv06.setVisibility(View.VISIBLE);
		holder.riv07.setVisibility(View.VISIBLE);
		holder.riv08.setVisibility(View.VISIBLE);
		holder.riv09.setVisibility(View.VISIBLE);
		holder.ll_peer_02.setVisibility(View.VISIBLE);
		holder.ll_peer_01.setVisibility(View.VISIBLE);
		holder.ll_peer_03.setVisibility(View.VISIBLE);
		holder.tv_peer_content.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes the picture count as length, the 1-based tapped slot as position, and each URL under
	 * picture0, picture1 and so on. For example, tapping the third slot of a five-picture post
	 * gives length 5, position 3 and keys picture0 to picture4.
	 */
	private void startActivityForDetailPic(int i,String[] picurls) {
		Intent intent=new Intent(mContext,PeerPicDetailActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("length", picurls.length);
		bundle.putInt("position", i);
		for (int j = 0; j < picurls.length; j++) {
			bundle.putString("picture"+j, picurls[j]);
		}
		intent.putExtras(bundle);
		startActivityAnim(intent);
	}

	/**
	 * mContext must be an Activity or the cast throws. When that activity has a parent, the start
	 * and the slide animation go through the parent so the result with code 1001 reaches it;
	 * otherwise the activity starts it itself.
	 */
	private void startActivityAnim(Intent intent) {
		Activity parentActivity = ((Activity) mContext).getParent();
		if (parentActivity != null) {
			parentActivity.startActivityForResult(intent, REQUESTCODE_DETAIL);
			parentActivity.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} else {
			((Activity) mContext).startActivityForResult(intent, REQUESTCODE_DETAIL);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void fillPictures(String[] picurls,ViewHolder holder) {
		switch (picurls.length) {
		// Reached only when picurls consists of commas alone; for example, "," splits to an empty
		// array.
		case 0:
			holder.ll_peer_01.setVisibility(View.GONE);
			holder.ll_peer_02.setVisibility(View.GONE);
			holder.ll_peer_03.setVisibility(View.GONE);
			break;
		case 1:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
				holder.riv02.setVisibility(View.GONE);
				holder.riv03.setVisibility(View.GONE);
				holder.ll_peer_02.setVisibility(View.GONE);
				holder.ll_peer_03.setVisibility(View.GONE);
			}else{
				holder.ll_peer_01.setVisibility(View.GONE);
				holder.ll_peer_02.setVisibility(View.GONE);
				holder.ll_peer_03.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			holder.riv03.setVisibility(View.GONE);
			holder.ll_peer_02.setVisibility(View.GONE);
			holder.ll_peer_03.setVisibility(View.GONE);
			break;
		case 3:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			if(picurls[2].startsWith("http://")){
				holder.riv03.setNewImage(picurls[2], false);
			}
			holder.ll_peer_02.setVisibility(View.GONE);
			holder.ll_peer_03.setVisibility(View.GONE);
			break;
		case 4:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			if(picurls[2].startsWith("http://")){
				holder.riv03.setNewImage(picurls[2], false);
			}
			if(picurls[3].startsWith("http://")){
				holder.riv04.setNewImage(picurls[3], false);
			}
			holder.riv05.setVisibility(View.GONE);
			holder.riv06.setVisibility(View.GONE);
			holder.ll_peer_03.setVisibility(View.GONE);
			break;
		case 5:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			if(picurls[2].startsWith("http://")){
				holder.riv03.setNewImage(picurls[2], false);
			}
			if(picurls[3].startsWith("http://")){
				holder.riv04.setNewImage(picurls[3], false);
			}
			if(picurls[4].startsWith("http://")){
				holder.riv05.setNewImage(picurls[4], false);
			}
			holder.riv06.setVisibility(View.GONE);
			holder.ll_peer_03.setVisibility(View.GONE);
			break;
		case 6:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			if(picurls[2].startsWith("http://")){
				holder.riv03.setNewImage(picurls[2], false);
			}
			if(picurls[3].startsWith("http://")){
				holder.riv04.setNewImage(picurls[3], false);
			}
			if(picurls[4].startsWith("http://")){
				holder.riv05.setNewImage(picurls[4], false);
			}
			if(picurls[5].startsWith("http://")){
				holder.riv06.setNewImage(picurls[5], false);
			}
			holder.ll_peer_03.setVisibility(View.GONE);
			break;
		case 7:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			if(picurls[2].startsWith("http://")){
				holder.riv03.setNewImage(picurls[2], false);
			}
			if(picurls[3].startsWith("http://")){
				holder.riv04.setNewImage(picurls[3], false);
			}
			if(picurls[4].startsWith("http://")){
				holder.riv05.setNewImage(picurls[4], false);
			}
			if(picurls[5].startsWith("http://")){
				holder.riv06.setNewImage(picurls[5], false);
			}
			if(picurls[6].startsWith("http://")){
				holder.riv07.setNewImage(picurls[6], false);
			}
			holder.riv08.setVisibility(View.GONE);
			holder.riv09.setVisibility(View.GONE);
			break;
		case 8:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			if(picurls[2].startsWith("http://")){
				holder.riv03.setNewImage(picurls[2], false);
			}
			if(picurls[3].startsWith("http://")){
				holder.riv04.setNewImage(picurls[3], false);
			}
			if(picurls[4].startsWith("http://")){
				holder.riv05.setNewImage(picurls[4], false);
			}
			if(picurls[5].startsWith("http://")){
				holder.riv06.setNewImage(picurls[5], false);
			}
			if(picurls[6].startsWith("http://")){
				holder.riv07.setNewImage(picurls[6], false);
			}
			if(picurls[7].startsWith("http://")){
				holder.riv08.setNewImage(picurls[7], false);
			}
			holder.riv09.setVisibility(View.GONE);
			break;
		case 9:
			if (picurls[0].startsWith("http://")) {
				holder.riv01.setNewImage(picurls[0], false);
			}
			if (picurls[1].startsWith("http://")) {
				holder.riv02.setNewImage(picurls[1], false);
			}
			if(picurls[2].startsWith("http://")){
				holder.riv03.setNewImage(picurls[2], false);
			}
			if(picurls[3].startsWith("http://")){
				holder.riv04.setNewImage(picurls[3], false);
			}
			if(picurls[4].startsWith("http://")){
				holder.riv05.setNewImage(picurls[4], false);
			}
			if(picurls[5].startsWith("http://")){
				holder.riv06.setNewImage(picurls[5], false);
			}
			if(picurls[6].startsWith("http://")){
				holder.riv07.setNewImage(picurls[6], false);
			}
			if(picurls[7].startsWith("http://")){
				holder.riv08.setNewImage(picurls[7], false);
			}
			if(picurls[8].startsWith("http://")){
				holder.riv09.setNewImage(picurls[8], false);
			}
			break;
		}
	}

	private void fillData(PeerInfo info, ViewHolder holder) {
		if(!StringUtils.isNullOrEmpty(info.license_url)&&info.license_url.startsWith("http://"))
			holder.riv_peer_userpic.setNewImage(info.license_url, false);
		else
			holder.riv_peer_userpic.setImageResource(R.drawable.user_default);
		holder.tv_peer_username.setText(info.realname);
		holder.tv_peer_useraddress.setText(info.projname);
		holder.tv_peer_content.setText(info.content);
		// Whitespace-only content hides the text view, and setVisiable shows it again on the next
		// bind.
		if(StringUtils.isNullOrEmpty(info.content.trim())){
			holder.tv_peer_content.setVisibility(View.GONE);
		}
		holder.tv_peer_date.setText(StringUtils.getStringForDate(info.create_time));
		
	}

	/**
	 * Child views looked up once per inflated row and kept as that row's tag.
	 */
	class ViewHolder{
		private ImageView iv_peer_v,iv_peer_like,iv_peer_comment;
		private TextView tv_peer_username,tv_peer_useraddress,tv_peer_content,
		tv_peer_date,tv_peer_likeNum,tv_peer_commentNum;
		private RemoteImageView riv_peer_userpic,riv01,riv02,riv03,riv04,riv05,riv06,riv07,riv08,riv09;
		private LinearLayout ll_peer_01,ll_peer_02,ll_peer_03;
		private RelativeLayout rl_peer_like,rl_peer_comment,rl_peer_chat;
	}
	
	/**
	 * 是否已经认证为置业顾问，以及是否为同行 true 已经认证且不同同行 false 未认证或同行
	 */
	public boolean isAllow() {
		// Viewer types 0 and 2 depend on approval: an empty or "N" isApproved gives false and any
		// other value gives true. Type 3 is always false and every other type is true; for
		// example, type 1 passes without approval.
		boolean isallow = true;
		if (xfbUserType == 0 || xfbUserType == 2) {// 根据房天下用户判断
			if (StringUtils.isNullOrEmpty(userInfo.isApproved)|| userInfo.isApproved.equals("N"))
				isallow = false;
			else
				isallow = true;
		} else if (xfbUserType == 3) {
			isallow = false;
		}
		return isallow;
	}
	public void update(List<PeerInfo> list,int xfbUserType){
		Log.i("====", "update()");
		if(list!=null){
			// The copy is taken before clear() because the argument may be this adapter's own
			// list; clearing first would empty the source too and leave no items. A null argument
			// keeps the items and only changes the type.
			List<PeerInfo> items=new ArrayList<PeerInfo>(list);
			this.list.clear();
			this.list.addAll(items);
		}
		this.xfbUserType=xfbUserType;
		notifyDataSetChanged();
	}
	public void showComment(View view){
		// A fresh view is inflated on every call, even the one that only dismisses.
		mView=LayoutInflater.from(mContext).inflate(R.layout.comment_buttom, null);
		// Toggles the popup. With none, it creates one and shows it at the bottom of the window
		// holding view. A showing one is dismissed and dropped. One that closed by itself, for
		// example from an outside touch, is replaced by a new one.
		if(mPopView==null){
			mPopView=new PopupWindow(mView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
			// ColorDrawable(0) is a fully transparent background.
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			mPopView.update();
		}else if(mPopView.isShowing()){
			mPopView.dismiss();
			mPopView=null;
		}else{
			mPopView=null;
			mPopView=new PopupWindow(mView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			mPopView.update();
		}
	}
	/**
	 * The parameter is a list position as a decimal string. The item is taken when the task is
	 * created, so onPostExecute updates that same item even if the list changes meanwhile.
	 */
	class LikeAsy extends AsyncTask<String,Void,ResultAndMsg>{
		int position;
		private final PeerInfo info;
		LikeAsy(PeerInfo info){
			this.info=info;
		}
		@Override
		protected ResultAndMsg doInBackground(String... params) {
			// Runs off the main thread and sends the viewer's userid from the snapshot and the
			// post's tid to 205.aspx. Any exception is printed and becomes a null result.
			HashMap<String,String> pairs=new HashMap<String, String>();
			// The position is only parsed and logged; the post itself comes from the constructor.
			position=Integer.valueOf(params[0]);
			UtilsLog.e("position---->", position+"");
			pairs.put("userid", userInfo.userid);
			pairs.put("tid", info.tid);
			ResultAndMsg result=null;
			try {
				result=HttpApi.getBeanByPullXml("205.aspx", pairs, ResultAndMsg.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(ResultAndMsg result) {
			if(result!=null){
				// Result code 10700 means the like was accepted: the count goes up by one, for
				// example "4" becomes "5", and notifyDataSetChanged redraws the row with the
				// filled icon. Other codes show the server message, and a null result shows a
				// network error toast.
				if(result.result.equals("10700")){
					info.agree_num=(Integer.valueOf(info.agree_num)+1)+"";
					info.my_agreed="1";
					notifyDataSetChanged();
				}else{
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext, "网络错误！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Counterpart of LikeAsy that sends to 206.aspx with success code 10800, lowering agree_num by
	 * one and setting my_agreed to "0". It looks the post up by index in both doInBackground and
	 * onPostExecute, so that index must still point at the same post when the result arrives.
	 */
	class DisLikeAsy extends AsyncTask<String, Void, Result>{
		int position;
		@Override
		protected Result doInBackground(String... params) {
			HashMap<String,String> pairs=new HashMap<String, String>();
			position=Integer.valueOf(params[0]);
			UtilsLog.e("position---->", position+"");
			pairs.put("userid", userInfo.userid);
			pairs.put("tid", list.get(position).tid);
			Result result=null;
			try {
				result=HttpApi.getBeanByPullXml("206.aspx", pairs, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			if(result!=null){
				if(result.result.equals("10800")){
					list.get(position).agree_num=(Integer.valueOf(list.get(position).agree_num)-1)+"";
					list.get(position).my_agreed="0";
					notifyDataSetChanged();
				}else{
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext, "网络错误！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Must be called before any comment tap on a post without replies.
	 */
	public void setCallback_acitivty(Callback_activity callback_acitivty) {
		this.callback_acitivty = callback_acitivty;
	}
}
