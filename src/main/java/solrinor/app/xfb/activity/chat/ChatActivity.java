/*
 * Runs a one-to-one chat screen over messages that ChatDbManager keeps in the local database and
 * ChatService delivers over its connection. initData works out both chat names and the user_key
 * that ties this conversation's rows together. loadLatest and loadMore page those rows into list,
 * which ChatMsgViewAdapter draws. Outgoing messages go through createChat and saveAndShow, then to
 * send for text, to uploadVoice for voice, or for images and video through the view upload
 * callback into onMediaUploaded. The falg field carries send state through every step, and
 * updateInList copies it onto reloaded copies of the same message.
 */
package solrinor.app.xfb.activity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.voicerecord.VoiceDecoder;
import com.solvivo.voicerecord.VoiceEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatContactAdapter;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ChatFileCacheManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.entity.Attest;
import solrinor.app.xfb.entity.LocationInfo;
import solrinor.app.xfb.entity.ReplyQuickInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.AlbumAndComera;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.MM_ImageView;
import solrinor.app.xfb.view.MM_VideoImageView;

/**
 * 一对一聊天：收发文字、图片、语音(转发时也发视频)。
 * <p>
 * 打开方式：extra "message" 为会话的 Chat(消息列表、通知、客服、潜客推荐)，或 "realname"+"username"
 * (对方聊天名，"isagent"为"1"时补"x:"前缀)。"isback" 时带 "transfertype"、"transfermessage"、
 * "transferdataname"，打开后把这条内容发给对方。
 * <p>
 * 发出的消息先存本地(falg "0"发送中)，服务器回 "messagekey=..." 后 ChatService 改为"1"，10秒后仍为"0"
 * 的记为发送失败("2")，点失败图标重发。图片、语音、视频先上传文件，上传得到的地址作为消息内容发出。
 */
public class ChatActivity extends BaseActivity {

	private static final String TAGS = "ChatActivity";
	/**
	 * Upload endpoint that uploadVoice passes to FilePostUpload along with the local file path.
	 */
	private static final String UPLOAD_URL = "https://upload.example/xfappjk/267.aspx";
	/**
	 * Request codes that onActivityResult uses to tell a camera shot from an album pick.
	 */
	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_ALBUM = 102;
	/** 相邻两条消息间隔超过5分钟时显示时间 */
	private static final long TIME_SPACE = 5 * 60 * 1000;
	/** 最长录音秒数 */
	private static final int MAX_VOICE_TIME = 60;

	private ListView lv_chat;
	private EditText et_content;
	private Button btn_send, btn_press_talk;
	private ImageView iv_voice_switch, iv_more;
	private LinearLayout ll_more, ll_send_pic, ll_send_camera, ll_recording;
	private TextView tv_new_message, tv_recording;

	/**
	 * Reads list directly, so every change to list needs notifyDataSetChanged on the main thread.
	 */
	private ChatMsgViewAdapter adapter;
	private ArrayList<Chat> list = new ArrayList<Chat>();
	private ChatDbManager chatDbManager;

	/** 自己的聊天名 "x:"+username */
	private String myName;
	/** 对方聊天名(带前缀) */
	private String toName;
	/** 对方显示名 */
	private String toRealName;
	/**
	 * Key for every database query in this screen. When the Chat does not supply one, it is built
	 * as myName + "_;" + toName + "_chat". Example: x:a and x:b give "x:a_;x:b_chat".
	 */
	private String user_key;
	/** 会话所在的分类：callXF(找房雷达)、qianke(潜客推荐)或空 */
	private String housetype = "";
	/**
	 * Copied onto every outgoing message and sent to the server unchanged.
	 */
	private String business_id = "";
	/**
	 * The values callXF and qianke override housetype. qianke also enables the recommendation text
	 * and first-message registration.
	 */
	private String from;
	private String recommendID, tempname;
	/**
	 * Makes back() open ChatListActivity before closing.
	 */
	private boolean isNotice = false;
	/**
	 * Guards loadMore against re-entry from repeated scroll-idle events.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set once the database has no older rows. onNewIntent resets it for the new conversation.
	 */
	private boolean noMore = false;

	/**
	 * Camera output file, created before the camera intent starts and read back in
	 * onActivityResult.
	 */
	private File tempFile;
	private VoiceEncoder voiceEncoder;
	private VoiceDecoder voiceDecoder;
	/**
	 * File for the current recording. finishRecord either sends it or deletes it.
	 */
	private String voicePath;
	/**
	 * Start time in milliseconds, used to work out the recording length in whole seconds.
	 */
	private long voiceStart;
	private boolean isRecording = false;
	/**
	 * Main-thread handler for the ten-second send check and the recording time limit.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_chat, 1);
		chatDbManager = new ChatDbManager(mContext);
		// The order matters. initData must come first because showTitle needs toRealName.
		// fillRecommend writes into et_content, so it follows initViews. loadLatest needs the
		// adapter. sendTransfer runs last so the forwarded message is appended after the loaded
		// history.
		initData(getIntent());
		showTitle();
		initViews();
		registerListener();
		fillRecommend(getIntent());
		loadLatest();
		sendTransfer(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that back() and later getIntent calls see the new extras.
		setIntent(intent);
		initData(intent);
		showTitle();
		// Cleared because loadLatest keeps earlier rows from list by _id. Without this, rows from
		// the previous conversation would survive the merge.
		list.clear();
		noMore = false;
		fillRecommend(intent);
		loadLatest();
		sendTransfer(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the open chat, so ChatService calls refresh or viewNewMessage
		// instead of other screens.
		ChatService.CurrentChatActivity = this;
		ChatService.toUserName = user_key;
		ChatService.CurrentChatListActivity = null;
		ChatService.CurrentChatHomeActivity = null;
		ChatService.CurrentChatRadarorRecActivity = null;
		ChatService.CurrentZiXunListActivity = null;
		// Marks the conversation as read and reloads, which picks up messages that arrived while
		// the screen was paused.
		chatDbManager.updateState(user_key);
		loadLatest();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatService.CurrentChatActivity = null;
		ChatService.toUserName = "";
		// Leaving the screen discards a recording in progress without sending it and stops any
		// playback.
		if (isRecording) {
			finishRecord(false);
		}
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
	}

	private void showTitle() {
		String right = "";
		// 经纪人(非客服)可以看资料
		if (isAgent()) {
			right = "资料";
		}
		setTitle("返回", toRealName, right);
	}

	private boolean isAgent() {
		// True only for an x: name where neither the name nor user_key contains 客服. Example:
		// "x:abc" is an agent, and "x:客服1" is not. initData sets user_key on both branches before
		// this is called.
		return !StringUtils.isNullOrEmpty(toName) && toName.startsWith("x:") && !toName.contains("客服")
				&& !user_key.contains("客服");
	}

	/**
	 * 从打开方式中得到会话双方和 user_key
	 */
	private void initData(Intent intent) {
		UserInfo info = mApp.getUserInfo_Xfb();
		// Without user info the own name is just the "x:" prefix.
		myName = "x:" + (info == null ? "" : info.username);
		from = intent.getStringExtra("from");
		recommendID = intent.getStringExtra("recommendID");
		tempname = intent.getStringExtra("tempname");
		isNotice = !StringUtils.isNullOrEmpty(intent.getStringExtra("isnotice"));
		Chat chat = (Chat) intent.getSerializableExtra("message");
		if (chat != null) {
			// 收到的消息 tousername 是对方；自己建的会话 sendto 是对方
			toName = !StringUtils.isNullOrEmpty(chat.tousername) ? chat.tousername : chat.sendto;
			if (myName.equals(toName)) {
				toName = chat.form;
			}
			user_key = !StringUtils.isNullOrEmpty(chat.user_key) ? chat.user_key : myName + "_;" + toName + "_chat";
			// A null or "0" housetype becomes empty, and a callXF or qianke origin then overrides
			// it.
			housetype = chat.housetype == null || "0".equals(chat.housetype) ? "" : chat.housetype;
			if ("callXF".equals(from) || "qianke".equals(from)) {
				housetype = from;
			}
			business_id = chat.business_id == null ? "" : chat.business_id;
			toRealName = chat.agentname;
		} else {
			// Without a Chat, the counterpart comes from extras, and a missing name becomes empty
			// rather than null.
			toName = intent.getStringExtra("username");
			if (toName == null) {
				toName = "";
			}
			if ("1".equals(intent.getStringExtra("isagent")) && !toName.startsWith("x:")) {
				toName = "x:" + toName;
			}
			toRealName = intent.getStringExtra("realname");
			user_key = myName + "_;" + toName + "_chat";
		}
		// 本地备注名优先
		try {
			// Any failure here, including missing user info, is swallowed and keeps the name taken
			// from the extras.
			String nickName = mApp.getDb_Xfb().queryForChat(toName, info.userid);
			if (!StringUtils.isNullOrEmpty(nickName)) {
				toRealName = nickName;
			}
		} catch (Exception e) {
		}
		// Falls back to the chat name, with its two-character prefix removed below. Example:
		// "x:abc" is shown as "abc".
		if (StringUtils.isNullOrEmpty(toRealName)) {
			toRealName = toName;
		}
		if (toRealName.startsWith("x:") || toRealName.startsWith("l:")) {
			toRealName = toRealName.substring(2);
		}
	}

	private void initViews() {
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_press_talk = (Button) findViewById(R.id.btn_press_talk);
		iv_voice_switch = (ImageView) findViewById(R.id.iv_voice_switch);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_send_pic = (LinearLayout) findViewById(R.id.ll_send_pic);
		ll_send_camera = (LinearLayout) findViewById(R.id.ll_send_camera);
		findViewById(R.id.ll_quick_reply).setOnClickListener(this);
		ll_recording = (LinearLayout) findViewById(R.id.ll_recording);
		tv_recording = (TextView) findViewById(R.id.tv_recording);
		tv_new_message = (TextView) findViewById(R.id.tv_new_message);
		adapter = new ChatMsgViewAdapter(mContext, list);
		lv_chat.setAdapter(adapter);
	}

	/**
	 * 潜客推荐：推荐语放进输入框，由经纪人发出
	 */
	private void fillRecommend(Intent intent) {
		Chat chat = (Chat) intent.getSerializableExtra("message");
		// Prefills only for a qianke conversation whose Chat carries our own message and only when
		// this is not a forward. The agent still sends it by hand.
		if ("qianke".equals(from) && chat != null && !StringUtils.isNullOrEmpty(chat.message) && chat.isComMsg == 0
				&& StringUtils.isNullOrEmpty(intent.getStringExtra("isback"))) {
			et_content.setText(chat.message);
		}
	}

	private void registerListener() {
		btn_send.setOnClickListener(this);
		iv_voice_switch.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		ll_send_pic.setOnClickListener(this);
		ll_send_camera.setOnClickListener(this);
		tv_new_message.setOnClickListener(this);
		btn_press_talk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN starts recording, UP sends it, and CANCEL discards it. Returning true
				// consumes DOWN, so the button keeps receiving the following UP or CANCEL.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					if (isRecording) {
						finishRecord(true);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (isRecording) {
						finishRecord(false);
					}
					break;
				}
				return true;
			}
		});
		lv_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到顶部时加载更早的消息
				if (scrollState == SCROLL_STATE_IDLE && lv_chat.getFirstVisiblePosition() == 0) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			String text = et_content.getText().toString();
			// Whitespace-only text is rejected, but accepted text is sent untrimmed.
			if (StringUtils.isNullOrEmpty(text.trim())) {
				Utils.toast(mContext, "不能发送空消息");
				return;
			}
			sendText(text);
			et_content.setText("");
			break;
		case R.id.iv_voice_switch:
			ll_more.setVisibility(View.GONE);
			if (btn_press_talk.getVisibility() == View.VISIBLE) {
				btn_press_talk.setVisibility(View.GONE);
				et_content.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.VISIBLE);
			} else {
				// The keyboard is hidden when switching to voice mode because the text field is
				// hidden too.
				Utils.hideSoftKeyBroad(mContext, et_content);
				btn_press_talk.setVisibility(View.VISIBLE);
				et_content.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_more:
			Utils.hideSoftKeyBroad(mContext, et_content);
			ll_more.setVisibility(ll_more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.ll_send_pic:
			ll_more.setVisibility(View.GONE);
			startActivityForResult(IntentUtils.createAlbumIntent(), REQUEST_ALBUM);
			break;
		case R.id.ll_send_camera:
			ll_more.setVisibility(View.GONE);
			tempFile = AlbumAndComera.getTempPath();
			// A null temp path means no storage is available, so the camera is never started.
			if (tempFile == null) {
				Utils.toast(mContext, "sd卡不可用");
			} else {
				startActivityForResult(IntentUtils.createShotIntent(tempFile), REQUEST_CAMERA);
			}
			break;
		case R.id.ll_quick_reply:
			ll_more.setVisibility(View.GONE);
			showQuickReplies();
			break;
		case R.id.tv_new_message:
			showOtherChats();
			break;
		}
	}

	@Override
	protected void handleHeaderEvent(int leftOrRight) {
		// Every other header event goes to back() and never reaches super. The right button opens
		// details only for agents, using the name without its prefix.
		if (leftOrRight == HEAD_RIGHT) {
			if (isAgent()) {
				Intent intent = new Intent(mContext, ChatUserDetailDataActivity.class);
				intent.putExtra("username", toName.substring(2));
				startActivityForAnima(intent);
			}
			return;
		}
		back();
	}

	/**
	 * 快捷回复：选一条放进输入框，最后一项去编辑快捷回复
	 */
	private void showQuickReplies() {
		final List<String> replies = new ArrayList<String>();
		// Blank saved replies are skipped. The edit entry is always appended last, so with two
		// replies, items 0 and 1 fill the input and item 2 opens EditReplyActivity.
		for (String reply : mApp.getDb_Xfb().queryStrings(ReplyQuickInfo.class, "content")) {
			if (!StringUtils.isNullOrEmpty(reply)) {
				replies.add(reply);
			}
		}
		replies.add("编辑快捷回复");
		new AlertDialog.Builder(mContext).setTitle("快捷回复")
				.setItems(replies.toArray(new String[replies.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == replies.size() - 1) {
							startActivity(new Intent(mContext, EditReplyActivity.class));
						} else {
							et_content.setText(replies.get(which));
							et_content.setSelection(et_content.getText().length());
						}
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the more panel, and only a second press leaves the screen.
		if (ll_more.getVisibility() == View.VISIBLE) {
			ll_more.setVisibility(View.GONE);
			return;
		}
		back();
	}

	/**
	 * 从通知打开时返回消息列表，其它时候直接关闭
	 */
	private void back() {
		// Returns to the chat list only when the screen came from a notification and is not
		// showing a forward.
		if (isNotice && StringUtils.isNullOrEmpty(getIntent().getStringExtra("isback"))) {
			startActivity(new Intent(mContext, ChatListActivity.class));
		}
		finish();
	}

	/**
	 * 有SD卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * ChatService 收到本会话的消息时调用
	 */
	public void refresh(Chat chat) {
		// The passed Chat is not used. The read state and the list come fresh from the database.
		chatDbManager.updateState(user_key);
		loadLatest();
	}

	/**
	 * ChatService 收到别人的消息时调用：显示"新消息"提示
	 */
	public void viewNewMessage() {
		tv_new_message.setVisibility(View.VISIBLE);
	}

	/**
	 * 其它有消息的会话，点一个切换过去
	 */
	private void showOtherChats() {
		tv_new_message.setVisibility(View.GONE);
		// Rows for conversations that have messages are looked up by the current user_key. Nothing
		// is shown when there are none.
		final List<Chat> chats = chatDbManager.getDistinctUser_New(user_key);
		if (chats == null || chats.size() == 0) {
			return;
		}
		ListView listView = new ListView(mContext);
		listView.setAdapter(new ChatContactAdapter(mContext, chats));
		final Dialog dialog = new AlertDialog.Builder(mContext).setTitle("新消息").setView(listView).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				Chat chat = chats.get(position);
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("message", chat);
				startActivity(intent);
				// This screen closes, so only the newly started ChatActivity for the tapped Chat
				// remains.
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 重新读最近的20条，保留已加载的更早消息
	 */
	private void loadLatest() {
		// Long.MAX_VALUE as the upper _id bound gives the newest rows. Loaded rows older than the
		// first of those are kept. Example: list holds _id 81 to 120 and latest returns 102 to
		// 121, so the result is 81 to 101 followed by 102 to 121. An empty latest result empties
		// the list.
		ArrayList<Chat> latest = chatDbManager.getChatList(user_key, Long.MAX_VALUE);
		if (latest == null) {
			return;
		}
		ArrayList<Chat> merged = new ArrayList<Chat>();
		if (latest.size() > 0) {
			long firstId = latest.get(0)._id;
			for (Chat c : list) {
				if (c._id < firstId) {
					merged.add(c);
				}
			}
		}
		merged.addAll(latest);
		list.clear();
		list.addAll(merged);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message after every reload.
		lv_chat.setSelection(list.size() - 1);
	}

	/**
	 * 加载更早的20条
	 */
	private void loadMore() {
		// Nothing loads during a load, after the end was reached, or before any row exists to page
		// from.
		if (isLoadingMore || noMore || list.size() == 0) {
			return;
		}
		isLoadingMore = true;
		// Fetches rows older than the current first _id and puts them in front. Selecting
		// older.size() keeps the message that was on top in view. Example: 20 older rows put the
		// previous first row at index 20.
		ArrayList<Chat> older = chatDbManager.getChatList(user_key, list.get(0)._id);
		if (older == null || older.size() == 0) {
			noMore = true;
		} else {
			list.addAll(0, older);
			adapter.notifyDataSetChanged();
			lv_chat.setSelection(older.size());
		}
		isLoadingMore = false;
	}

	/**
	 * 发出去的消息：自己→对方，未读数0，falg "0" 发送中
	 */
	private Chat createChat(String command) {
		// Builds an outgoing row with every field set, so database inserts and JSON see no nulls.
		// The random messagekey links the database row, the server acknowledgement and any
		// reloaded copy in the list.
		UserInfo info = mApp.getUserInfo_Xfb();
		Chat c = new Chat();
		c.command = command;
		c.form = myName;
		c.sendto = toName;
		c.username = myName;
		c.tousername = toName;
		c.user_key = user_key;
		c.agentname = toRealName;
		c.type = "xf";
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.newcount = 0;
		c.isComMsg = 0;
		c.ip = "";
		c.typeid = "";
		c.port = "";
		c.token = "";
		c.projname = "";
		c.projinfo = "";
		c.housetype = housetype;
		c.business_id = business_id;
		c.name = "";
		c.customerId = "";
		c.agentId = info == null ? "" : info.userid;
		c.City = info == null || StringUtils.isNullOrEmpty(info.city) ? "" : info.city;
		c.purpose = "";
		c.message = "";
		c.msgContent = "";
		c.messagekey = UUID.randomUUID().toString();
		// "0" means sending. Media callers overwrite it before saving.
		c.falg = "0";
		return c;
	}

	/**
	 * 存入本地并显示；找房雷达、潜客推荐的会话同时存入各自的表
	 */
	private void saveAndShow(Chat c) {
		// Radar and qianke conversations are also written to their own tables before the main
		// insert.
		if ("callXF".equals(c.housetype)) {
			chatDbManager.insertRadarnew(c);
		} else if ("qianke".equals(c.housetype)) {
			chatDbManager.insertQiankenew(c);
		}
		// The returned _id is used by later updateColum calls and by the _id comparisons in
		// loadLatest and loadMore.
		c._id = chatDbManager.insertnew(c);
		list.add(c);
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(list.size() - 1);
	}

	private void sendText(String text) {
		Chat c = createChat("chat");
		c.message = text;
		c.msgContent = text;
		// Read before this message is saved. Only then does send register the recommendation after
		// delivery.
		boolean first = "qianke".equals(from) && chatDbManager.getQiankeSendCount(user_key) == 0;
		saveAndShow(c);
		send(c, first);
	}

	/**
	 * 图片：先存本地，列表显示时 MM_ImageView 上传，上传成功后发出地址
	 */
	private void sendImage(String path) {
		Chat c = createChat("img");
		c.dataname = path;
		// An empty falg makes the list's MM_ImageView upload the file. Nothing is sent until the
		// upload callback reaches onMediaUploaded.
		c.falg = "";
		saveAndShow(c);
	}

	/**
	 * 转发的视频：本地文件和视频信息("大小;秒数;经度;纬度")，MM_VideoImageView 上传后发出
	 */
	private void sendVideo(String path, String videoInfo) {
		Chat c = createChat("video");
		c.dataname = path;
		c.videoInfo = videoInfo;
		c.falg = "";
		saveAndShow(c);
	}

	/**
	 * 语音：上传录音文件，发出 "地址;大小KB;秒数;经度;纬度"
	 */
	private void sendVoice(String path, int seconds) {
		Chat c = createChat("voice");
		c.dataname = path;
		File f = new File(path);
		// The size is in whole KB by integer division. Example: a 30720-byte, seven-second
		// recording gives "30;7;" followed by longitude and latitude, and a 1500-byte file gives
		// 1.
		c.videoInfo = (f.length() / 1024) + ";" + seconds + ";" + getLocation();
		// "100" marks uploading. The adapter shows the spinner for "0" and "100" alike.
		c.falg = "100";
		saveAndShow(c);
		uploadVoice(c);
	}

	private String getLocation() {
		try {
			LocationInfo location = mApp.getSolvivoLocationManager().getInfo();
			if (location != null) {
				return location.getLongitude() + ";" + location.getLatitude();
			}
		} catch (Exception e) {
		}
		// Used when there is no location or reading it throws.
		return "0.0;0.0";
	}

	private void uploadVoice(final Chat c) {
		UserInfo info = mApp.getUserInfo_Xfb();
		new FilePostUpload(new FileBackDataI() {
			@Override
			public void onPostBack(String data, boolean isSucess, Object o) {
				if (isSucess && !StringUtils.isNullOrEmpty(data)) {
					// The uploaded address goes in front of videoInfo, for example
					// "url;30;7;lng;lat", which is the layout getVoiceTime and playVoice split.
					c.message = data + ";" + c.videoInfo;
					c.msgContent = c.message;
					// Written to the database too, so reloaded copies and resend see the uploaded
					// content.
					chatDbManager.updateColum(ChatDbManager.tableName, c._id, "message", c.message);
					chatDbManager.updateColum(ChatDbManager.tableName, c._id, "msgContent", c.msgContent);
					send(c, false);
				} else {
					markFail(c);
				}
			}
		}, Apn.getHeadsNoZip(), info == null ? "" : info.city).execute(UPLOAD_URL, c.dataname);
	}

	/**
	 * 媒体上传完成：成功时发出地址(视频带视频信息)，失败时记为发送失败
	 */
	private void onMediaUploaded(Chat c, String url, boolean isSucess) {
		// A successful callback with an empty address still counts as a failure.
		if (isSucess && !StringUtils.isNullOrEmpty(url)) {
			c.message = url;
			c.msgContent = url;
			chatDbManager.updateColum(ChatDbManager.tableName, c._id, "message", url);
			chatDbManager.updateColum(ChatDbManager.tableName, c._id, "msgContent", url);
			send(c, false);
		} else {
			markFail(c);
		}
	}

	private void markFail(Chat c) {
		// Stored both in memory and in the database, and mirrored onto reloaded copies, so the
		// fail icon survives a reload.
		c.falg = "2";
		chatDbManager.updateColum(ChatDbManager.tableName, c._id, "falg", "2");
		updateInList(c);
	}

	/**
	 * 列表重新读过库时，列表里是另一个对象：按 messagekey 同步发送状态和内容
	 */
	private void updateInList(Chat c) {
		if (!StringUtils.isNullOrEmpty(c.messagekey)) {
			for (Chat item : list) {
				// Skips the object itself and updates only other objects with the same key, such
				// as rows rebuilt by loadLatest.
				if (item != c && c.messagekey.equals(item.messagekey)) {
					item.falg = c.falg;
					item.message = c.message;
					item.msgContent = c.msgContent;
					item.dataname = c.dataname;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 通过 ChatService 的长连接发出；10秒后没收到服务器确认的记为失败
	 */
	private void send(final Chat c, final boolean firstQianke) {
		HashMap<String, String> map = new HashMap<String, String>();
		UserInfo info = mApp.getUserInfo_Xfb();
		map.put("command", c.command);
		map.put("form", c.form);
		map.put("sendto", c.sendto);
		map.put("agentname", info == null ? "" : info.realname);
		map.put("agentId", c.agentId);
		map.put("clienttype", c.clienttype);
		map.put("type", c.type);
		map.put("city", c.City);
		map.put("housetype", c.housetype);
		map.put("business_id", c.business_id);
		map.put("messagekey", c.messagekey);
		if ("video".equals(c.command)) {
			// For video, videoInfo is appended to the uploaded address for the server, while the
			// stored message keeps the bare address.
			map.put("message", c.message + ";" + c.videoInfo);
		} else {
			map.put("message", c.message);
		}
		map.put("msgContent", map.get("message"));
		// Reset to sending before the socket call, so a resend shows the spinner again.
		c.falg = "0";
		chatDbManager.upddateSendState(c.messagekey, "0");
		updateInList(c);
		try {
			ChatService.client.send(Tools.getJsonForMap(map));
			UtilsLog.e(TAGS, "ChatService.client.send " + c.messagekey);
		} catch (Exception e) {
			UtilsLog.e(TAGS, "send fail " + e);
			chatDbManager.isFail(c.messagekey);
			c.falg = "2";
			updateInList(c);
			return;
		}
		// After ten seconds, isFail on the messagekey decides failed or delivered. Only a
		// delivered first qianke message with a recommendID starts SendQiankeAsy.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (chatDbManager.isFail(c.messagekey)) {
					c.falg = "2";
				} else {
					c.falg = "1";
					if (firstQianke && !StringUtils.isNullOrEmpty(recommendID)) {
						new SendQiankeAsy().execute();
					}
				}
				updateInList(c);
			}
		}, 10 * 1000);
	}

	/**
	 * 点失败图标重发：没上传成功的文件重新上传
	 */
	private void resend(Chat c) {
		// Text, and media that already has an uploaded address, is simply sent again. Voice
		// without an address is uploaded again. Images and video get an empty falg, so the list
		// view uploads them again.
		if ("chat".equals(c.command) || !StringUtils.isNullOrEmpty(c.message)) {
			send(c, false);
		} else if ("voice".equals(c.command)) {
			c.falg = "100";
			chatDbManager.updateColum(ChatDbManager.tableName, c._id, "falg", "100");
			updateInList(c);
			uploadVoice(c);
		} else {
			// falg 为空时列表显示会重新上传
			c.falg = "";
			chatDbManager.updateColum(ChatDbManager.tableName, c._id, "falg", "");
			updateInList(c);
		}
	}

	/**
	 * 从收藏或选择联系人转发来的内容
	 */
	private void sendTransfer(Intent intent) {
		if (StringUtils.isNullOrEmpty(intent.getStringExtra("isback"))) {
			return;
		}
		String type = intent.getStringExtra("transfertype");
		String message = intent.getStringExtra("transfermessage");
		String dataname = intent.getStringExtra("transferdataname");
		// 只发一次
		intent.removeExtra("transfertype");
		if ("img".equals(type)) {
			if (!StringUtils.isNullOrEmpty(dataname) && new File(dataname).exists()) {
				sendImage(dataname);
			} else {
				Utils.toast(mContext, "图片不存在，无法发送");
			}
		} else if ("video".equals(type)) {
			// "fail" marks a file that could not be downloaded, so it is refused like a missing
			// file.
			if (!StringUtils.isNullOrEmpty(dataname) && !"fail".equals(dataname) && new File(dataname).exists()) {
				sendVideo(dataname, message);
			} else {
				Utils.toast(mContext, "视频不存在，无法发送");
			}
		} else if (!StringUtils.isNullOrEmpty(type) && !StringUtils.isNullOrEmpty(message)) {
			sendText(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or album returns before any toast.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		// Camera shots are read from tempFile and album picks from the returned Uri. Either one is
		// recompressed into the chat image cache.
		if (requestCode == REQUEST_CAMERA && tempFile != null) {
			path = compressImage(tempFile.getAbsolutePath(), null);
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			path = compressImage(null, data.getData());
		}
		if (!StringUtils.isNullOrEmpty(path)) {
			sendImage(path);
		} else if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM) {
			Utils.toast(mContext, "图片读取失败");
		}
	}

	/**
	 * 缩小到不超过约1280*1280像素，存为聊天图片缓存里的jpg，返回路径
	 */
	private String compressImage(String filePath, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes in two passes. The first reads only the bounds, computeSampleSize turns them
			// into a sample size for a 1280*1280 pixel limit, and the second decodes the scaled
			// bitmap.
			options.inJustDecodeBounds = true;
			decode(filePath, uri, options);
			options.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(options, -1, 1280 * 1280);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(filePath, uri, options);
			if (bitmap == null) {
				return null;
			}
			String path = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator
					+ ChatFileCacheManager.getInstance().createImgFile();
			FileOutputStream out = new FileOutputStream(path);
			// Saved as JPEG at quality 80 to a new file name, so the original photo is never
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(String filePath, Uri uri, BitmapFactory.Options options) throws Exception {
		if (filePath != null) {
			return BitmapFactory.decodeFile(filePath, options);
		}
		// Content Uris are read through the ContentResolver. The stream is closed in finally for
		// both passes.
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private void startRecord() {
		if (!hasSdcard()) {
			Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			return;
		}
		// Playback stops before recording so the two never overlap.
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
		voicePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator
				+ ChatFileCacheManager.getInstance().createVoiceFile();
		voiceEncoder = new VoiceEncoder(voicePath);
		try {
			// On failure isRecording stays false, so the following UP does nothing.
			voiceEncoder.startRecord();
		} catch (Exception e) {
			Utils.toast(mContext, "录音失败，请检查麦克风");
			return;
		}
		isRecording = true;
		voiceStart = System.currentTimeMillis();
		btn_press_talk.setText("松开 发送");
		tv_recording.setText("正在录音，松开发送");
		ll_recording.setVisibility(View.VISIBLE);
		// Recording stops and sends automatically when the limit is reached.
		handler.postDelayed(maxRecordRunnable, MAX_VOICE_TIME * 1000);
	}

	private Runnable maxRecordRunnable = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				finishRecord(true);
			}
		}
	};

	/**
	 * 结束录音；send为true且不少于1秒时发出
	 */
	private void finishRecord(boolean send) {
		isRecording = false;
		// The pending limit callback is removed so it cannot end a later recording early.
		handler.removeCallbacks(maxRecordRunnable);
		btn_press_talk.setText("按住 说话");
		ll_recording.setVisibility(View.GONE);
		try {
			voiceEncoder.stopRecord();
		} catch (Exception e) {
			// If stopping the encoder fails, the recording is deleted rather than sent.
			send = false;
		}
		// Seconds are truncated and capped at the limit. Example: a 0.8 s press gives 0, shows the
		// too-short toast and deletes the file.
		int seconds = (int) ((System.currentTimeMillis() - voiceStart) / 1000);
		if (seconds > MAX_VOICE_TIME) {
			seconds = MAX_VOICE_TIME;
		}
		if (send && seconds < 1) {
			Utils.toast(mContext, "说话时间太短");
			send = false;
		}
		if (send) {
			sendVoice(voicePath, seconds);
		} else {
			ChatFileCacheManager.getInstance().deleteFile(voicePath);
		}
	}

	/**
	 * 语音消息的秒数："地址;大小;秒数;..."，还没上传时取 videoInfo "大小;秒数;..."
	 */
	private String getVoiceTime(Chat c) {
		// An uploaded voice message "url;30;7;lng;lat" gives "7". Before upload the message is
		// empty, so videoInfo "30;7;lng;lat" gives parts[1], which is "7". Anything else gives an
		// empty string.
		if (!StringUtils.isNullOrEmpty(c.message) && c.message.contains(";")) {
			String[] parts = c.message.split(";");
			if (parts.length > 2) {
				return parts[2];
			}
		} else if (!StringUtils.isNullOrEmpty(c.videoInfo)) {
			String[] parts = c.videoInfo.split(";");
			if (parts.length > 1) {
				return parts[1];
			}
		}
		return "";
	}

	/**
	 * 播放语音：本地没有时先下载
	 */
	private void playVoice(final Chat c) {
		// Any playing clip is stopped first, so a second tap restarts playback instead of mixing
		// two clips.
		if (voiceDecoder != null) {
			voiceDecoder.stopPlay();
			voiceDecoder = null;
		}
		if (!StringUtils.isNullOrEmpty(c.dataname) && new File(c.dataname).exists()) {
			voiceDecoder = new VoiceDecoder(c.dataname);
			voiceDecoder.startPlay();
			return;
		}
		if (!hasSdcard()) {
			Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			return;
		}
		if (StringUtils.isNullOrEmpty(c.message)) {
			return;
		}
		// The message's first segment is the download address. It is saved to a new file in the
		// voice cache.
		String url = c.message.split(";")[0];
		final String path = ChatFileCacheManager.getInstance().getVoicePath() + File.separator
				+ ChatFileCacheManager.getInstance().createVoiceFile();
		new FilePostDown(new FileBackDataI() {
			@Override
			public void onPostBack(String data, boolean isSucess, Object o) {
				if (isSucess) {
					// The downloaded path is stored in memory and in the database, so the next tap
					// plays the local file.
					c.dataname = path;
					chatDbManager.updateColum(ChatDbManager.tableName, c._id, "dataname", path);
					voiceDecoder = new VoiceDecoder(path);
					voiceDecoder.startPlay();
				} else {
					Utils.toast(mContext, "语音加载失败请重试!");
				}
			}
		}).execute(url, path);
	}

	/**
	 * 潜客推荐：第一条消息发出后登记推荐
	 */
	class SendQiankeAsy extends AsyncTask<String, Void, Attest> {
		@Override
		protected Attest doInBackground(String... params) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo_Xfb().userid);
			pairs.put("id", recommendID);
			pairs.put("type", "send");
			pairs.put("tempname", tempname);
			try {
				return HttpApi.getBeanByPullXml("178.aspx", pairs, Attest.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Attest result) {
			super.onPostExecute(result);
			// Only result 9000 shows the confirmation. Failures are silent.
			if (result != null && "9000".equals(result.result)) {
				Utils.toast(mContext, "已将楼盘推荐给客户，请耐心等待客户回应");
			}
		}
	}

	/**
	 * 消息列表：左边是收到的，右边是发出的
	 */
	public class ChatMsgViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Chat> mValues;

		public class ViewHolder {
			public TextView tv_sendtime;
			public ImageView iv_userhead;
			public TextView tv_chatcontent;
			public View ll_chat_img;
			public MM_ImageView mm_iv_img;
			public LinearLayout ll_chat_img_pb;
			public View rl_chat_video;
			public MM_VideoImageView mm_viv_video;
			public LinearLayout ll_chat_video_pb;
			public TextView tv_video_time;
			public TextView tv_video_desrinfo;
			public View ll_chat_voice;
			public TextView tv_voice_time;
			public ProgressBar pb_sending;
			public ImageView iv_send_fail;
		}

		public ChatMsgViewAdapter(Context context, List<Chat> values) {
			mInflater = LayoutInflater.from(context);
			mValues = values;
		}

		@Override
		public int getCount() {
			return mValues.size();
		}

		@Override
		public Chat getItem(int position) {
			return mValues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, received on the left and everything else on the right, so a recycled
			// convertView always has the matching layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A null isComMsg counts as sent and uses the right-hand layout.
			return mValues.get(position).isComMsg != null && mValues.get(position).isComMsg == 1 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Chat chat = mValues.get(position);
			final boolean isCom = getItemViewType(position) == 0;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(isCom ? R.layout.xfb_chatting_item_msg_text_left
						: R.layout.xfb_chatting_item_msg_text_right, null);
				holder = new ViewHolder();
				holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.ll_chat_img = convertView.findViewById(R.id.ll_chat_img);
				holder.mm_iv_img = (MM_ImageView) convertView.findViewById(R.id.mm_iv_img);
				holder.ll_chat_img_pb = (LinearLayout) convertView.findViewById(R.id.ll_chat_img_pb);
				holder.rl_chat_video = convertView.findViewById(R.id.rl_chat_video);
				holder.mm_viv_video = (MM_VideoImageView) convertView.findViewById(R.id.mm_viv_video);
				holder.ll_chat_video_pb = (LinearLayout) convertView.findViewById(R.id.ll_chat_video_pb);
				holder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
				holder.tv_video_desrinfo = (TextView) convertView.findViewById(R.id.tv_video_desrinfo);
				holder.ll_chat_voice = convertView.findViewById(R.id.ll_chat_voice);
				holder.tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
				holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.iv_send_fail = (ImageView) convertView.findViewById(R.id.iv_send_fail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 第一条和相隔5分钟以上的消息显示时间
			holder.tv_sendtime.setVisibility(View.GONE);
			// The first row always shows its time, and later rows show it only after a gap longer
			// than TIME_SPACE.
			if (position == 0 || timeSpace(mValues.get(position - 1), chat)) {
				holder.tv_sendtime.setVisibility(View.VISIBLE);
				holder.tv_sendtime.setText(!StringUtils.isNullOrEmpty(chat.datetime) ? chat.datetime
						: Tools.getDateTime(chat.messagetime));
			}
			// Received rows get the customer-service avatar when the sender or the conversation
			// key contains 客服.
			if (isCom && ((!StringUtils.isNullOrEmpty(chat.form) && chat.form.contains("客服")) || user_key.contains("客服"))) {
				holder.iv_userhead.setImageResource(R.drawable.xfb_chat_customservice);
			} else {
				holder.iv_userhead.setImageResource(R.drawable.xfb_chat_default_photo);
			}

			// Recycled rows keep earlier state, so every optional part is reset before the message
			// type decides what shows.
			holder.tv_chatcontent.setVisibility(View.GONE);
			holder.ll_chat_img.setVisibility(View.GONE);
			holder.rl_chat_video.setVisibility(View.GONE);
			holder.ll_chat_voice.setVisibility(View.GONE);
			((View) holder.tv_video_time.getParent()).setVisibility(View.VISIBLE);
			holder.tv_video_desrinfo.setVisibility(View.VISIBLE);
			holder.tv_video_time.setText("");
			holder.tv_video_desrinfo.setText("");
			// For received media, the callback stores the downloaded file or "fail" and redraws.
			// For sent media, it hands the upload result to onMediaUploaded.
			final FileBackDataI backData = new FileBackDataI() {
				@Override
				public void onPostBack(String data, boolean isSucess, Object o) {
					if (isCom) {
						// 下载完成：记下本地文件，失败时记为"fail"显示默认图
						chat.dataname = isSucess ? data : "fail";
						chatDbManager.updateColum(ChatDbManager.tableName, chat._id, "dataname", chat.dataname);
						notifyDataSetChanged();
					} else {
						onMediaUploaded(chat, data, isSucess);
					}
				}
			};
			String city = mApp.getUserInfo_Xfb() == null ? "" : mApp.getUserInfo_Xfb().city;
			if ("img".equals(chat.command)) {
				holder.ll_chat_img.setVisibility(View.VISIBLE);
				// !isCom tells the image view that this message is outgoing and that its callback
				// carries an upload result.
				holder.mm_iv_img.setImage(chat, !isCom, holder.ll_chat_img_pb, holder, city, backData);
				holder.mm_iv_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ChatPicAlbumActivity.class);
						intent.putExtra("chat", chat);
						intent.putExtra("c_userid", chat.agentId);
						startActivityForAnima(intent);
					}
				});
			} else if ("video".equals(chat.command)) {
				holder.rl_chat_video.setVisibility(View.VISIBLE);
				holder.mm_viv_video.setImage(chat, !isCom, holder, city, backData);
				holder.mm_viv_video.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Playback needs a finished local file. A missing path, a "fail" marker or
						// a deleted file only shows a toast.
						if (StringUtils.isNullOrEmpty(chat.dataname) || "fail".equals(chat.dataname)
								|| !new File(chat.dataname).exists()) {
							Utils.toast(mContext, "视频还没有下载完成");
							return;
						}
						Intent intent = new Intent(mContext, ChatVideoPlayActivity.class);
						intent.putExtra("videoFileName", chat.dataname);
						intent.putExtra("videoInfo", chat.videoInfo);
						startActivityForAnima(intent);
					}
				});
			} else if ("voice".equals(chat.command)) {
				holder.ll_chat_voice.setVisibility(View.VISIBLE);
				// The seconds text is followed by a quote mark, for example 7".
				holder.tv_voice_time.setText(getVoiceTime(chat) + "\"");
				holder.ll_chat_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(chat);
					}
				});
			} else {
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				holder.tv_chatcontent.setText(chat.message);
			}

			// 发出消息的状态：发送或上传中转圈，失败显示重发图标
			if (!isCom) {
				// Spinner for "0" and "100", fail icon for "2", and neither for "1" or an empty
				// falg.
				holder.pb_sending.setVisibility("0".equals(chat.falg) || "100".equals(chat.falg) ? View.VISIBLE
						: View.GONE);
				holder.iv_send_fail.setVisibility("2".equals(chat.falg) ? View.VISIBLE : View.GONE);
				// The listener is set on every bind, so a recycled row resends the message it
				// currently shows.
				holder.iv_send_fail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resend(chat);
					}
				});
			}
			return convertView;
		}

		private boolean timeSpace(Chat before, Chat chat) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Both times parse as "yyyy-MM-dd HH:mm:ss". Example: 10:00:00 then 10:06:00 is
				// six minutes, more than five, so the time shows. An unparsable time hides it.
				return format.parse(chat.messagetime).getTime() - format.parse(before.messagetime).getTime() > TIME_SPACE;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
