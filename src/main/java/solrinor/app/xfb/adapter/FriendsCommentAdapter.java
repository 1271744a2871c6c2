/*
 * Binds comment records to rows that show an avatar, author, text, date and project label, with an
 * anonymous mode that hides who wrote each comment. getItemView reuses recycled rows through a
 * ViewHolder kept in the row tag and reads the ReplyInfo at the position from the base list. It
 * also sets an avatar click handler that opens a user detail screen when both the viewer and the
 * commenter pass a set of checks; startActivityAnim launches that screen.
 */
package solrinor.app.xfb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.activity.chat.ChatUserDetailDataActivity;
import solrinor.app.xfb.entity.ReplyInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

public class FriendsCommentAdapter extends BaseListAdapter<ReplyInfo> {

	/**
	 * Request code sent with the detail screen launch, so onActivityResult can tell this result
	 * apart.
	 */
	private int REQUESTCODE_DETAIL = 1001;
	/**
	 * Set once at construction and applied to every row; it is unboxed in getItemView, so it must
	 * not be null.
	 */
	private Boolean anonymous;
	private AgentApp mApp=AgentApp.getSelf();
	public FriendsCommentAdapter(Context cxt,List<ReplyInfo> datas,Boolean isanonymous) {
		super(cxt, datas);
		anonymous = isanonymous;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					R.layout.xfb_friends_comment_item, null);
			holder.iv_comment_pic = (RemoteImageView) convertView
					.findViewById(R.id.iv_comment_pic);
			holder.tv_comment_author = (TextView) convertView
					.findViewById(R.id.tv_comment_author);
			holder.tv_comment_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			holder.tv_comment_date = (TextView) convertView
					.findViewById(R.id.tv_comment_date);
			holder.ll_comment_line = (LinearLayout) convertView
					.findViewById(R.id.ll_comment_line);
			holder.ll_comment_line1 = (LinearLayout) convertView
					.findViewById(R.id.ll_comment_line1);
			holder.tv_comment_projname = (TextView) convertView
					.findViewById(R.id.tv_comment_projname);
			holder.comment_line = (View) convertView
					.findViewById(R.id.comment_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each view below is set on both branches of its check, so a recycled row never keeps text
		// or visibility from the item it showed before.
		final ReplyInfo info = mValues.get(position);
		// In anonymous mode the default avatar is shown even when a license_url exists; otherwise
		// the URL is loaded, with the default as fallback when it is empty.
		if(anonymous){
			holder.iv_comment_pic.setBackgroundResource(R.drawable.xfb_user_default);
		}else{
			if(!StringUtils.isNullOrEmpty(info.license_url)){
				holder.iv_comment_pic.setNewImage(info.license_url, false);
			}else{
				holder.iv_comment_pic.setBackgroundResource(R.drawable.xfb_user_default);
			}
		}
		
		if (!StringUtils.isNullOrEmpty(info.content)) {
			holder.tv_comment_content.setText(info.content);
		} else {
			holder.tv_comment_content.setText("");
		}
		// Anonymous rows get a fixed placeholder author name instead of realname.
		if(anonymous){
			holder.tv_comment_author.setText("佚名");
		}else{
			if (!StringUtils.isNullOrEmpty(info.realname)) {
				holder.tv_comment_author.setText(info.realname);
			} else {
				holder.tv_comment_author.setText("");
			}
		}
		if (!StringUtils.isNullOrEmpty(info.create_time)) {
			holder.tv_comment_date.setText(StringUtils
					.getStringForDate(info.create_time));
		} else {
			holder.tv_comment_date.setText("");
		}
		// The separator shows only when a project name is shown; when hidden, the label gets a
		// single space rather than empty text.
		if(anonymous){
			holder.comment_line.setVisibility(View.GONE);
			holder.tv_comment_projname.setText(" ");
		}else{
			if (!StringUtils.isNullOrEmpty(info.projname)) {
				holder.tv_comment_projname.setText(info.projname);
				holder.comment_line.setVisibility(View.VISIBLE);
			} else {
				holder.comment_line.setVisibility(View.GONE);
				holder.tv_comment_projname.setText(" ");
			}
		}
		
		// Only the last row shows ll_comment_line and every other row shows ll_comment_line1; with
		// 4 comments, position 3 gets the first and positions 0 to 2 the second.
		if (position + 1 == mValues.size()) {
			holder.ll_comment_line.setVisibility(View.VISIBLE);
			holder.ll_comment_line1.setVisibility(View.GONE);
		} else {
			holder.ll_comment_line.setVisibility(View.GONE);
			holder.ll_comment_line1.setVisibility(View.VISIBLE);
		}


		holder.iv_comment_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the detail screen only if the viewer's info exists, its xfbUserType is
				// "0", "1" or "4" or its isApproved is "Y", the commenter's user_id is neither
				// empty nor "0", and the list is not anonymous.
				if (mApp.getUserInfo_Xfb() != null
						&& ((!StringUtils.isNullOrEmpty(mApp
								.getUserInfo_Xfb().xfbUserType) && ("1"
								.equals(mApp.getUserInfo_Xfb().xfbUserType)
								|| "0".equals(mApp.getUserInfo_Xfb().xfbUserType) || "4"
									.equals(mApp.getUserInfo_Xfb().xfbUserType)))
								|| (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved) && mApp
										.getUserInfo_Xfb().isApproved
										.equals("Y")))
						&& !StringUtils.isNullOrEmpty(info.user_id)
						&& !"0".equals(info.user_id)
						&& !anonymous) {
					Intent intent = new Intent(mContext,
							ChatUserDetailDataActivity.class);
					intent.putExtra("userid", info.user_id);
					startActivityAnim(intent);
				}
			}

		});
		return convertView;
	}

	private void startActivityAnim(Intent intent) {
		// mContext must be an Activity or this cast throws; when it sits inside a parent activity,
		// the launch and slide transition go through the parent, so the result is delivered there.
		Activity activity = ((Activity) mContext).getParent();
		if (activity != null) {
			activity.startActivityForResult(intent, REQUESTCODE_DETAIL);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			((Activity) mContext).startActivityForResult(intent,
					REQUESTCODE_DETAIL);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public static class ViewHolder {
		private RemoteImageView iv_comment_pic;
		private TextView tv_comment_author;
		private TextView tv_comment_content;
		private TextView tv_comment_date;
		private LinearLayout ll_comment_line;
		private LinearLayout ll_comment_line1;
		private TextView tv_comment_projname;
		private View comment_line;
	}

}
