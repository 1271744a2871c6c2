/*
 * Binds UnsolvedQuestion items into rows that show the asker, the title, a formatted date, an
 * answer count and an optional reward block. The isReward flag chooses the source fields: with 1,
 * rows read XuanShang, AskUser and AskTitle and may show the reward block; with any other value,
 * they read AskUserName and Title and hide the block. Rows are recycled through a ViewHolder in
 * the view tag.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.UnsolvedQuestion;
import solrinor.app.xfb.utils.StringUtils;

public class AskListAdapter extends BaseListAdapter<UnsolvedQuestion> {

	/**
	 * A value of 1 selects the reward fields; any other value selects the plain fields.
	 */
	private int isReward;

	public AskListAdapter(Context context,
			List<UnsolvedQuestion> mUnsolvedQuestions, int isReward) {
		super(context, mUnsolvedQuestions);
		this.isReward = isReward;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.xfb_ask_list_item, null);
			holder.tv_ask_username = (TextView) convertView
					.findViewById(R.id.tv_ask_username);
			holder.tv_ask_title = (TextView) convertView
					.findViewById(R.id.tv_ask_title);
			holder.tv_ask_state = (TextView) convertView
					.findViewById(R.id.tv_ask_state);
			holder.tv_ask_replycount = (TextView) convertView
					.findViewById(R.id.tv_ask_replycount);
			holder.ll_ask_line = (LinearLayout) convertView
					.findViewById(R.id.ll_ask_line);
			holder.ll_ask_line1 = (LinearLayout) convertView
					.findViewById(R.id.ll_ask_line1);
			holder.tv_xuanshang = (TextView) convertView
					.findViewById(R.id.tv_xuanshang);
			holder.ll_xuanshang = (LinearLayout) convertView
					.findViewById(R.id.ll_xuanshang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position beyond the list returns the row without binding it.
		if (mValues.size() > position) {
			UnsolvedQuestion info = mValues.get(position);
			if (isReward == 1) {
				// In reward mode the block is only made visible, never hidden, so a recycled row
				// with an empty XuanShang keeps its earlier visibility and text.
				if (info != null && !StringUtils.isNullOrEmpty(info.XuanShang)) {
					holder.ll_xuanshang.setVisibility(View.VISIBLE);
					holder.tv_xuanshang.setText(info.XuanShang);// 悬赏
				}
				// Each text is written only when its value is non-empty, so otherwise the view
				// keeps what it held before, including text from a recycled row.
				if (info != null && !StringUtils.isNullOrEmpty(info.AskUser)) {
					holder.tv_ask_username.setText(info.AskUser + " 问:");
				}

				if (info != null && !StringUtils.isNullOrEmpty(info.AskTitle)) {
					holder.tv_ask_title.setText(info.AskTitle);
				}
			} else {
				holder.ll_xuanshang.setVisibility(View.GONE);
				if (info != null
						&& !StringUtils.isNullOrEmpty(info.AskUserName)) {
					holder.tv_ask_username.setText(info.AskUserName + " 问:");
				}
				if (info != null && !StringUtils.isNullOrEmpty(info.Title)) {
					holder.tv_ask_title.setText(info.Title);
				}
			}
			if (info != null && !StringUtils.isNullOrEmpty(info.AskDate)) {
				// The date string is converted by StringUtils.getStringForDate1.
				holder.tv_ask_state.setText(StringUtils
						.getStringForDate1(info.AskDate));
			}
			if (info != null && !StringUtils.isNullOrEmpty(info.AnswerCount)) {
				// The count gets a suffix, so "12" becomes "12回复".
				holder.tv_ask_replycount.setText(info.AnswerCount + "回复");
			}
			// The last row shows ll_ask_line and hides ll_ask_line1, and the other rows do the
			// reverse; with five questions, only position 4 is last.
			if ((position + 1) == mValues.size()) {
				holder.ll_ask_line.setVisibility(View.VISIBLE);
				holder.ll_ask_line1.setVisibility(View.GONE);
			} else {
				holder.ll_ask_line.setVisibility(View.GONE);
				holder.ll_ask_line1.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		private TextView tv_ask_username;// 提问用户名称
		private TextView tv_ask_title;// 提问标题
		private TextView tv_ask_state;// 提问时间
		private TextView tv_ask_replycount;// 提问回复数
		private TextView tv_xuanshang;
		private LinearLayout ll_xuanshang;

		public LinearLayout ll_ask_line;
		public LinearLayout ll_ask_line1;
	}

}
