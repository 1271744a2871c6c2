/*
 * Lists received questions in push_ask_item rows showing the title, time and asker name. Each
 * row's values come from a RecieveWenDaInfo in mValues, and BaseListAdapter calls getItemView for
 * each row.
 */
package com.solvivo.app.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.app.entity.RecieveWenDaInfo;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.chatManager.tools.Tools;

import java.util.List;

public class PushAskAdpter extends BaseListAdapter<RecieveWenDaInfo> {

	public PushAskAdpter(Context context, List<RecieveWenDaInfo> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int pos) {
		ViewHolder holder = null;

		if (v == null) {
			holder = new ViewHolder();
			// An inflater is created from mContext on each first inflation; recycled rows skip
			// this and reuse the ViewHolder kept in the tag.
			LayoutInflater inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.push_ask_item, null);
			holder.tv_ask_author = (TextView)v.findViewById(R.id.tv_ask_author);
			holder.tv_ask_date = (TextView)v.findViewById(R.id.tv_ask_date);
			holder.tv_ask_title = (TextView)v.findViewById(R.id.tv_ask_title);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		RecieveWenDaInfo info = mValues.get(pos);
		// Empty fields clear their view, so a recycled row does not keep the text it showed
		// before for those fields.
		if(!StringUtils.isNullOrEmpty(info.asktitle)){
			holder.tv_ask_title.setText(info.asktitle);
		} else {
			holder.tv_ask_title.setText("");
		}
		if(!StringUtils.isNullOrEmpty(info.asktime)){
			int enddateindex = info.asktime.indexOf(":");
			info.asktime.substring(0, enddateindex < 0 ? info.asktime.length() : enddateindex).replace("/", "-");
			// The displayed time is whatever Tools.getChatListTime returns for the stored asktime
			// string.
			holder.tv_ask_date.setText(Tools.getChatListTime(info.asktime));
		} else {
			holder.tv_ask_date.setText("");
		}
		if(!StringUtils.isNullOrEmpty(info.askusername)){
			holder.tv_ask_author.setText(info.askusername);
		} else {
			holder.tv_ask_author.setText("");
		}
		return v;
	}

	/**
	 * The fields are private but getItemView can still set them, because ViewHolder is an inner
	 * class of the adapter.
	 */
	public class ViewHolder {
		private TextView tv_ask_title;
		private TextView tv_ask_date;
		private TextView tv_ask_author;
	}
}
