package solrinor.app.xfb.chatManager.tools;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.utils.StringUtils;

/**
 * One row per conversation, labelled with the peer's nickname.
 */
public class ChatContactAdapter extends BaseListAdapter<Chat> {

	private DB db = null;
	protected TextView view;

	public ChatContactAdapter(Context context, List<Chat> list) {
		super(context, list);
		db = AgentApp.getSelf().getDb_Xfb();
	}

	@Override
	protected View getItemView(View v, int position) {
		viewHolder holder = null;
		if (v == null) {
			holder = new viewHolder();
			v = mInflater.inflate(R.layout.xfb_chatitem, null);
			holder.tv_chat = (TextView) v.findViewById(R.id.tv_chatitem);
			v.setTag(holder);
		} else {
			holder = (viewHolder) v.getTag();
		}
		Chat item = mValues.get(position);
		String username = item.tousername;
		// A stored nickname wins. Otherwise agentname is used with any "x:" or "l:" prefix
		// removed.
		String nickname = db.queryForChat(username, AgentApp.getSelf().getUserInfo_Xfb().userid);
		if (StringUtils.isNullOrEmpty(nickname)) {
			nickname = item.agentname;
			if(!StringUtils.isNullOrEmpty(item.agentname) && (item.agentname.startsWith("x:") || item.agentname.startsWith("l:"))) nickname = item.agentname.substring(2);
		}
		// Only state "1" (unread) shows the new-message count.
		if ("1".equals(item.state)) {
			holder.tv_chat.setText(nickname + "\t" + item.newcount + "条新消息");
		} else {
			holder.tv_chat.setText(nickname);
		}
		return v;
	}

	public class viewHolder {
		public TextView tv_chat;

	}

}
