/*
 * Searches agents by username and opens the chosen one as a profile page. A tap on the search
 * button checks and trims the keyword, hides the keyboard and starts SearchAsy. SearchAsy posts
 * the keyword as "usernames" to 198.aspx and parses the XML reply into FriendAgentInfo rows.
 * onPostExecute refills the shared list in place and refreshes FriendAdapter, so the adapter and
 * the row click handler always read the same rows. Tapping a row hands that FriendAgentInfo to
 * ChatUserDetailDataActivity as the "userinfo" extra.
 */
package solrinor.app.xfb.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.entity.FriendAgentInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 添加好友：按用户名查找经纪人(198.aspx usernames)，点结果打开资料页加为好友
 */
public class ChatAddFriendActivity extends BaseActivity {

	private EditText et_chat_add_friend_search;
	private Button btn_search;
	private ListView lv_add_friend;
	private TextView tv_nodata;
	private FriendAdapter adapter;
	/**
	 * The adapter and the click listener both hold this one instance, and SearchAsy clears and
	 * refills it instead of replacing it, so a clicked position always indexes a row that is on
	 * screen.
	 */
	private List<FriendAgentInfo> list = new ArrayList<FriendAgentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_chat_add_friend_list, 1);
		setTitle("返回", "添加好友", "");
		et_chat_add_friend_search = (EditText) findViewById(R.id.et_chat_add_friend_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		lv_add_friend = (ListView) findViewById(R.id.lv_add_friend);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		adapter = new FriendAdapter(mContext, list);
		lv_add_friend.setAdapter(adapter);
		btn_search.setOnClickListener(this);
		lv_add_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ChatUserDetailDataActivity.class);
				// No "online" extra is sent, so the detail page hides the online row for search
				// results.
				intent.putExtra("userinfo", list.get(position));
				startActivityForAnima(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_search) {
			// Because of trim, input made only of spaces counts as empty and is rejected before
			// any request is made.
			String keyword = et_chat_add_friend_search.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(keyword)) {
				Utils.toast(mContext, "请输入经纪人用户名");
				return;
			}
			Utils.hideSoftKeyBroad(mContext, et_chat_add_friend_search);
			new SearchAsy().execute(keyword);
		}
	}

	class SearchAsy extends AsyncTask<String, Void, QueryScoreResult<FriendAgentInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在查找...");
		}

		@Override
		protected QueryScoreResult<FriendAgentInfo> doInBackground(String... params) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("usernames", params[0]);
			NetManager netManager = new NetManager();
			// A network or parse exception is printed and becomes a null result, which
			// onPostExecute reports as a connection error; the finally block closes the NetManager
			// on both paths.
			try {
				String xml = netManager.getContentByString(netManager.createPostRequest(NetConstants.HTTP_URL_XF + "198.aspx", maps));
				return XmlParserManager.getQueryScoreResult(xml, "one", FriendAgentInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				netManager.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<FriendAgentInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Null means the request or parse failed, which is told apart from a reply that simply
			// found no one.
			if (result == null) {
				Utils.toast(mContext, "网络连接错误，请检查您的网络");
				return;
			}
			// The list is cleared before the result code is checked, so a code other than 10000 or
			// a null row list shows "no data" instead of the previous search. Example: the first
			// search gives 3 rows, the second gives another code, so size is 0 and tv_nodata
			// becomes visible.
			list.clear();
			if ("10000".equals(result.result) && result.getList() != null) {
				list.addAll(result.getList());
			}
			// update receives the same list object the adapter already holds, so in effect it only
			// triggers notifyDataSetChanged.
			adapter.update(list);
			tv_nodata.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	class FriendAdapter extends BaseListAdapter<FriendAgentInfo> {

		public class ViewHolder {
			public TextView tv_name, tv_info;
		}

		public FriendAdapter(Context context, List<FriendAgentInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xfb_chat_add_friend_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FriendAgentInfo info = mValues.get(position);
			// The concatenation belongs to the else branch. Realname "Li" with username "li01"
			// shows "Li(li01)", and an empty realname shows just "li01".
			holder.tv_name.setText(StringUtils.isNullOrEmpty(info.realname) ? info.username : info.realname + "(" + info.username + ")");
			// Null city or project becomes an empty string so the row never shows "null"; with
			// both missing the line is a single space.
			String city = info.city == null ? "" : info.city;
			String projname = info.projname == null ? "" : info.projname;
			holder.tv_info.setText(city + " " + projname);
			return convertView;
		}
	}
}
