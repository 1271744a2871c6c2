/*
 * Binds AnswerInfo items into rows that show the content, a formatted date, an avatar and an
 * author label. Because view starts as null, every call inflates and tags a new row instead of
 * reusing convertView. The constructor keeps only the isHaveBest flag, and the view-type overrides
 * return the base class values.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.entity.AnswerInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.view.RemoteImageView;

public class AnswerAdpter extends BaseListAdapter<AnswerInfo> {
	private boolean ishavebest;
	private List<AnswerInfo> mBestInfos;
	private boolean isshow;

	public AnswerAdpter(Context context, List<AnswerInfo> values,
			boolean isHaveBest, List<AnswerInfo> bestinfos) {
		super(context, values);
		ishavebest = isHaveBest;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	protected View getItemView(View convertView, int position) {
		View view = null;
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.xfb_answer_list_item, null);

			holder.tv_answer_content = (TextView) view
					.findViewById(R.id.tv_answer_content);
			holder.tv_answer_date = (TextView) view
					.findViewById(R.id.tv_answer_date);
			holder.tv_answer_author = (TextView) view
					.findViewById(R.id.tv_answer_author);
			holder.iv_answer_pic = (RemoteImageView) view
					.findViewById(R.id.iv_answer_pic);
			holder.ll_answer_line = (LinearLayout) view
					.findViewById(R.id.ll_answer_line);
			holder.ll_answer_line1 = (LinearLayout) view
					.findViewById(R.id.ll_answer_line1);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AnswerInfo info = mValues.get(position);

		if (info != null && !StringUtils.isNullOrEmpty(info.Content)) {
			holder.tv_answer_content.setText(info.Content);
		} else {
			holder.tv_answer_content.setText("");
		}
		// The date text is formatted by StringUtils.getStringForDate2.
		if (!StringUtils.isNullOrEmpty(info.Date)) {
			holder.tv_answer_date.setText(StringUtils
					.getStringForDate2(info.Date));
		} else {
			holder.tv_answer_date.setText("");
		}
		if (!StringUtils.isNullOrEmpty(info.PhotoUrl)) {
			holder.iv_answer_pic.setNewImage(info.PhotoUrl, false);
		} else {
			// With no photo URL, the default avatar is set as the background.
			holder.iv_answer_pic.setBackgroundResource(R.drawable.xfb_user_default);

		}
		// An agent answer reads "置业顾问" followed by AgentName; otherwise UserName is shown when
		// present, and the label keeps its inflated text when it is absent.
		if (!StringUtils.isNullOrEmpty(info.AgentType)
				&& "置业顾问".equals(info.AgentType)) {
			holder.tv_answer_author.setText("置业顾问" + info.AgentName);
		} else {
			if (!StringUtils.isNullOrEmpty(info.UserName)) {
				holder.tv_answer_author.setText(info.UserName);
			}

		}

		// Only the last row shows ll_answer_line and hides ll_answer_line1, and every other row
		// does the reverse; with three answers, position 2 is the last.
		if ((position + 1) == mValues.size()) {
			holder.ll_answer_line.setVisibility(View.VISIBLE);
			holder.ll_answer_line1.setVisibility(View.GONE);
		} else {
			holder.ll_answer_line.setVisibility(View.GONE);
			holder.ll_answer_line1.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public static class ViewHolder {
		private TextView tv_answer_content;// 回答内容
		private TextView tv_answer_date;// 时间日期
		private RemoteImageView iv_answer_pic;// 头像
		private TextView tv_answer_author;// 昵称

		public LinearLayout ll_answer_line;
		public LinearLayout ll_answer_line1;
	}

}
