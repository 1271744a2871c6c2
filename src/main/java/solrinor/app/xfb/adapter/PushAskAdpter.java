/*
 * Shows pushed question-and-answer items in xfb_push_ask_item rows, one RecieveWenDaInfo per row
 * taken from the superclass's mValues by position. The title, ask time and asker name are each
 * set, or cleared when missing, so a recycled row keeps no earlier item's text. The shown time is
 * the raw asktime formatted by Tools.getChatListTime.
 */
package solrinor.app.xfb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.entity.RecieveWenDaInfo;
import solrinor.app.xfb.utils.StringUtils;

/**
 * 推送问答adapter
 *
 */
public class PushAskAdpter extends BaseListAdapter<RecieveWenDaInfo> {

	public PushAskAdpter(Context context, List<RecieveWenDaInfo> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The inflater is built from mContext here instead of being taken from the superclass,
			// and the holder lookups run only on first inflation.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_push_ask_item, null);
			holder.tv_ask_author = (TextView) convertView.findViewById(R.id.tv_ask_author);
			holder.tv_ask_date = (TextView) convertView.findViewById(R.id.tv_ask_date);
			holder.tv_ask_title = (TextView) convertView.findViewById(R.id.tv_ask_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecieveWenDaInfo info = mValues.get(position);
		
		if (!StringUtils.isNullOrEmpty(info.asktitle)) {
			holder.tv_ask_title.setText(info.asktitle);
		} else {
			holder.tv_ask_title.setText("");
		}
		
		if (!StringUtils.isNullOrEmpty(info.asktime)) {
			int i = info.asktime.indexOf(":");
			String dateTime = info.asktime.substring(0, i < 0 ? info.asktime.length() : i).replace("/", "-");
			holder.tv_ask_date.setText(Tools.getChatListTime(info.asktime));
		} else {
			holder.tv_ask_date.setText("");
		}
		
		if (!StringUtils.isNullOrEmpty(info.askusername)) {
			holder.tv_ask_author.setText(info.askusername);
		} else {
			holder.tv_ask_author.setText("");
		}
		return convertView;
	}
	
	
	public class ViewHolder{
		private TextView tv_ask_title;
		private TextView tv_ask_date;
		private TextView tv_ask_author;
	}

}
