/*
 * Shows one agent's profile and lets the user open a chat or send a friend request. onCreate picks
 * the source from the intent: a ready FriendAgentInfo is shown at once, and otherwise a username
 * or userid is looked up by GetAgentInfoAsy. With none of these the page closes. display() is the
 * only place the two buttons become visible, after ruling out the signed-in user's own profile and
 * checking the local contact store. addFriend sends the request over ChatService's socket and
 * stores the contact locally only if the send did not throw.
 */
package solrinor.app.xfb.activity.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import solrinor.app.xfb.chatManager.tools.ImDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.entity.FriendAgentInfo;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.RemoteImageView;

/**
 * 经纪人资料：头像、姓名、用户名、城市、楼盘；可发消息、加为好友。
 * <p>
 * 打开方式：好友列表传 "userinfo"(FriendAgentInfo) 和 "online"；其它页面传 "userid" 和/或 "username"，
 * 资料从 198.aspx 取(usernames 或 userids)。
 */
public class ChatUserDetailDataActivity extends BaseActivity {

	private RemoteImageView iv_head;
	private TextView tv_realname, tv_username, tv_city, tv_projname, tv_sex, tv_online;
	private Button btn_send_message, btn_add_friend;

	private FriendAgentInfo agentInfo;
	/**
	 * "1" is shown as online, any other non-empty value as offline, and null or empty hides the
	 * row.
	 */
	private String online;
	/**
	 * username may arrive with the "x:" prefix; display() later overwrites it with the bare
	 * agentInfo.username.
	 */
	private String userid, username;
	private ImDbManager imDbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_chat_detaildata, 1);
		setTitle("返回", "详细资料", "");
		imDbManager = new ImDbManager(mContext);
		initViews();
		agentInfo = (FriendAgentInfo) getIntent().getSerializableExtra("userinfo");
		online = getIntent().getStringExtra("online");
		userid = getIntent().getStringExtra("userid");
		username = getIntent().getStringExtra("username");
		// A passed FriendAgentInfo wins over the username and userid extras, which are only used
		// when it is absent.
		if (agentInfo != null) {
			display();
		} else if (!StringUtils.isNullOrEmpty(username) || !StringUtils.isNullOrEmpty(userid)) {
			new GetAgentInfoAsy().execute();
		} else {
			Utils.toast(mContext, "没有该用户的资料");
			finish();
		}
	}

	private void initViews() {
		iv_head = (RemoteImageView) findViewById(R.id.iv_head);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_online = (TextView) findViewById(R.id.tv_online);
		btn_send_message = (Button) findViewById(R.id.btn_send_message);
		btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
		btn_send_message.setOnClickListener(this);
		btn_add_friend.setOnClickListener(this);
		// The buttons stay hidden until display() runs, so a failed lookup, where agentInfo stays
		// null, leaves no action that would read it.
		btn_send_message.setVisibility(View.GONE);
		btn_add_friend.setVisibility(View.GONE);
	}

	private void display() {
		username = agentInfo.username;
		tv_realname.setText(agentInfo.realname);
		tv_username.setText(agentInfo.username);
		tv_city.setText(agentInfo.city);
		tv_projname.setText(agentInfo.projname);
		tv_sex.setText(agentInfo.sex);
		if (!StringUtils.isNullOrEmpty(online)) {
			tv_online.setVisibility(View.VISIBLE);
			tv_online.setText("1".equals(online) ? "在线" : "离线");
		} else {
			tv_online.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(agentInfo.license_url)) {
			// The head image comes from license_url; when that is empty, the view keeps whatever
			// the layout gives it.
			iv_head.setNewImage(agentInfo.license_url, false);
		}
		// The comparison uses the bare username held by UserInfo, so it works whether the page was
		// opened from a search or from an "x:"-prefixed id.
		UserInfo me = mApp.getUserInfo_Xfb();
		// 自己的资料不显示按钮
		if (me != null && !StringUtils.isNullOrEmpty(agentInfo.username) && agentInfo.username.equals(me.username)) {
			return;
		}
		btn_send_message.setVisibility(View.VISIBLE);
		btn_add_friend.setVisibility(isFriend() ? View.GONE : View.VISIBLE);
	}

	private boolean isFriend() {
		ImContact contact = imDbManager.getImContactContent(agentInfo.username);
		// The group is matched by the literal name that addFriend also writes, so a contact saved
		// from this page counts as a friend on the next visit.
		return contact != null && "我的好友".equals(contact.contact_group_id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send_message: {
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("realname", agentInfo.realname);
			// The chat target takes the same "x:" prefix used for the form and sendto fields of
			// the friend request.
			intent.putExtra("username", "x:" + agentInfo.username);
			startActivityForAnima(intent);
			break;
		}
		case R.id.btn_add_friend:
			addFriend();
			break;
		}
	}

	/**
	 * 通过长连接发 addbuddy，成功发出后存为"我的好友"
	 */
	private void addFriend() {
		UserInfo me = mApp.getUserInfo_Xfb();
		if (me == null) {
			Utils.toast(mContext, "添加失败");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "addbuddy");
		map.put("form", "x:" + me.username);
		map.put("sendto", "x:" + agentInfo.username);
		map.put("clienttype", "phone");
		map.put("type", "xf");
		map.put("message", "");
		map.put("agentname", me.realname);
		map.put("agentId", me.userid);
		// Each request gets a fresh random UUID as its messagekey, so two taps produce two
		// distinct keys.
		map.put("messagekey", UUID.randomUUID().toString());
		try {
			// Any exception, including the IllegalStateException that WebSocketClient.send throws
			// when not connected, returns here before anything is stored locally.
			ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			Utils.toast(mContext, "添加失败，请检查网络");
			return;
		}
		// An unknown online state is stored as "0".
		ImContact contact = new ImContact(agentInfo, StringUtils.isNullOrEmpty(online) ? "0" : online, "我的好友");
		contact.isDeleteFriend = "0";
		contact.addtime = Tools.getDate();
		// The contact is saved as a friend as soon as the send returns, without waiting for any
		// reply from the other user.
		imDbManager.insertContact(contact);
		btn_add_friend.setVisibility(View.GONE);
		Utils.toast(mContext, "已添加为好友");
	}

	/**
	 * 取经纪人资料(198.aspx)，结果码 10000 时取第一条
	 */
	class GetAgentInfoAsy extends AsyncTask<Void, Void, FriendAgentInfo> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在加载...");
		}

		@Override
		protected FriendAgentInfo doInBackground(Void... params) {
			Map<String, String> maps = new HashMap<String, String>();
			if (!StringUtils.isNullOrEmpty(username)) {
				// 198.aspx is queried with bare usernames, as the search page sends them, so a
				// chat id such as "x:li01" is sent as "li01".
				maps.put("usernames", username.startsWith("x:") ? username.substring(2) : username);
			} else {
				// userid is used only when no username is available.
				maps.put("userids", userid);
			}
			NetManager netManager = new NetManager();
			try {
				String xml = netManager.getContentByString(netManager.createPostRequest(NetConstants.HTTP_URL_XF + "198.aspx", maps));
				QueryScoreResult<FriendAgentInfo> result = XmlParserManager.getQueryScoreResult(xml, "one", FriendAgentInfo.class);
				// Only result code 10000 with at least one row counts; the first row is taken and
				// any others are ignored.
				if (result != null && "10000".equals(result.result) && result.getList() != null && result.getList().size() > 0) {
					return result.getList().get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				netManager.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(FriendAgentInfo result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The page may have been closed while loading, in which case the views are left
			// untouched.
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				Utils.toast(mContext, "获取资料失败，请稍后重试");
				return;
			}
			agentInfo = result;
			// The online state is taken from a locally stored contact when one exists; otherwise
			// the intent's value, possibly null, is kept.
			ImContact contact = imDbManager.getImContactContent(result.username);
			if (contact != null) {
				online = contact.online;
			}
			display();
		}
	}
}
