/*
 * Shows the chat box as one ListView with two tabs: a paged message list (tab 0) read from
 * ChatDbManager and a friend list (tab 1) read from ImDbManager. The static currentPage picks the
 * tab; every background task checks it before touching the views, so a late result for the other
 * tab is dropped. Message pages are loaded by ChatListTask using the _id cursor and PAGE_INDEX,
 * then getHeaderUrlData fills header_url with avatar URLs for the adapter. Friend sync goes out as
 * a "getbuddy" request through ChatService.client; getbuddyStart parses the reply, guolv diffs it
 * against local contacts, and AsycnTaskForBatchIm writes the changes before reloading tab 1. The
 * activity registers itself in ChatService.CurrentChatListActivity while shown and clears that
 * reference when it leaves.
 */
package com.solvivo.solrinor.activity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.BaseListAdapter;
import com.solvivo.app.db.DB;
import com.solvivo.app.entity.FriendAgentInfo;
import com.solvivo.app.entity.ImContact;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.AnnouncementActivity;
import com.solvivo.solrinor.activity.AttestStatusActivity;
import com.solvivo.solrinor.activity.PushAskactivity;
import com.solvivo.solrinor.activity.RadarAndRecommandListActivity;
import com.solvivo.solrinor.chatManager.tools.Chat;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;
import com.solvivo.solrinor.chatManager.tools.ImDbManager;
import com.solvivo.solrinor.chatManager.tools.Tools;
import com.solvivo.solrinor.service.ChatService;
import com.solvivo.solrinor.service.SynchImService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天列表页面
 */
public class ChatListActivity extends BaseActivity {
	private TextView tv_chatlist_friend,tv_chatlist_message,tv_add,tv_header_right,tv_text,tv_myfriend_num;
	private ImageView iv_tu,iv_header_left;
	/**
	 * Static, so it outlives this instance: onResume reopens whichever tab was last chosen, and
	 * the overridden finish() resets it to 0 so the next launch starts on messages.
	 */
	public static int currentPage = 0; // 标记当前显示的是消息页还是好友页 0表示消息页，1表示好友页
	private RelativeLayout rl_search,rl_search_border,rl_search_border_top;
	private LinearLayout ll_noAttest,ll_nodata,ll_header_right,ll_show_friend_num;
	private EditText et_keyword_input;
	private ImageView iv_delete;
	private TextView tv_cancel;
	private Button btn_submit;
	//list_view
	ListView lv;
	ChatListAdapter adapter;
	FriendListAdapter friendAdapter;
	/**
	 * The same list instance is handed to ChatListAdapter, so rows added or removed here appear
	 * once adapter.update is called.
	 */
	ArrayList<Chat> list = new ArrayList<Chat>();
	private View chat_list_line;
	/**
	 * Paging cursor for the message list. It is reset to 1000000000 on every refresh, passed to
	 * getAllListNotBackup, and after each page it is set to the _id of the last row loaded.
	 */
	long _id = 1000000000;
	/**
	 * Number of online friends shown on the left of the "online/total" counter; it is zeroed
	 * before each friend reload.
	 */
	public static int onlineCount=0;	//当前在线好友人数
	/**
	 * 0 means the next page replaces the message list; any other value means it is appended. It is
	 * incremented after every non-empty page.
	 */
	public Integer PAGE_INDEX = 0;
	long sum = 0;
	/**
	 * Set from ChatDbManager for the tapped chat just before itemJump or a delete, and read by
	 * both to send radar or prospect rows to the grouped screen.
	 */
	private boolean user_qianke = false;
	private boolean user_radar = false;
	private List<ImContact> friendlist = new ArrayList<ImContact>();
	private int sumCount = 0;
	private ShareUtils shareUtil = new ShareUtils(this);
	private FrameLayout fl_recommend_pop_bg = null;
	private DB db;
	private String nickName;
	private ImDbManager imDbManager;
	private List<ImContact> searchlist;
	/**
	 * Defaults to 2 and is replaced in initViews by the parsed user value; a non-numeric value
	 * makes parseInt throw.
	 */
	private int xfbUserType=2;     //用户类型
	/**
	 * Avatar URLs keyed by chat form ("x:" + username). The adapter holds the same map, and
	 * getHeaderUrlData adds to it.
	 */
	private HashMap<String,String> header_url=new HashMap<String, String>();	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.4.0-消息盒子页");
		UtilsLog.e("chat", "chatlist_onCreate");
		// db and imDbManager are set before initViews because the adapters built there read db
		// while binding rows and the friend tasks use imDbManager.
		db = mApp.getDb();
		imDbManager=new ImDbManager(mContext);
		setContentView(R.layout.chat_list_tab);
		// Lets ChatService reach this screen; refreshPage0 and refreshDataPage1 set it again, and
		// itemJump, onStop and onDestroy clear it.
		ChatService.CurrentChatListActivity = this;
		// Views must exist before registerListener attaches click, scroll and text listeners to
		// them.
		initViews();
		registerListener();
	}

	// 判断当前认证状态
	public boolean isAllow() {
		// User types 0 and 2 need a non-empty isApproved other than "N", type 3 is never allowed,
		// and any other type always is. For example, type 2 with isApproved "N" returns false.
		boolean isallow = false;
		if (xfbUserType == 0 || xfbUserType == 2) {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved)
					&& !mApp.getUserInfo().isApproved.equals("N")) {
				isallow = true;
			} else {
				isallow = false;
			}
		} else if (xfbUserType == 3) {
			isallow = false;
		} else {
			isallow = true;
		}
		return isallow;
	}

	private void initViews() {
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)) {
			xfbUserType = Integer.parseInt(mApp.getUserInfo().xfbUserType);
		}
		lv = (ListView) findViewById(R.id.lv);
		tv_chatlist_friend = (TextView) findViewById(R.id.tv_chatlist_friend);
		tv_chatlist_message = (TextView) findViewById(R.id.tv_chatlist_message);
		tv_add = (TextView) findViewById(R.id.tv_add);
		iv_tu = (ImageView) findViewById(R.id.iv_tu);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		tv_text = (TextView) findViewById(R.id.tv_text);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_noAttest = (LinearLayout) findViewById(R.id.ll_noAttest);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		// Both adapters wrap the activity's own lists by reference, not copies.
		adapter = new ChatListAdapter(mContext,list,header_url);
		friendAdapter = new FriendListAdapter(mContext,friendlist);
		rl_search_border_top = (RelativeLayout) findViewById(R.id.rl_search_border_top);
		rl_search_border = (RelativeLayout) findViewById(R.id.rl_search_border);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		ll_show_friend_num=(LinearLayout)findViewById(R.id.ll_show_friend_num);
		ll_header_right=(LinearLayout) findViewById(R.id.ll_header_right);
		tv_header_right=(TextView) findViewById(R.id.tv_header_right);
		tv_myfriend_num=(TextView) findViewById(R.id.tv_myfriend_num);
		chat_list_line=findViewById(R.id.chat_list_line);
		et_keyword_input=(EditText) findViewById(R.id.et_keyword_input_search);
		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		fl_recommend_pop_bg=(FrameLayout) findViewById(R.id.fl_recommend_pop_bg);
		// Starts in the empty message state; the real load happens in onResume through
		// refreshPage0.
		showPage0(true);
	}

	private void registerListener() {
		tv_chatlist_message.setOnClickListener(this);
		tv_chatlist_friend.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		lv.setOnScrollListener(onScrollListener);
		lv.setOnItemClickListener(onItemListener);
		lv.setOnItemLongClickListener(onItemLongListener);
		rl_search.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// Switches the right button between "搜索" and "取消" as the box fills or empties. The
		// tv_cancel click branch compares against the same literal "取消", so the two strings must
		// stay identical.
		et_keyword_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					tv_cancel.setText("搜索");
					iv_delete.setVisibility(View.VISIBLE);
				}else {
					tv_cancel.setText("取消");
					iv_delete.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chatlist_message: // 消息
			Analytics.trackEvent("新房帮app-2.4.0-消息盒子", "点击", "消息");
			UtilsLog.e("chatlist", "tv_chatlist_message  onclick");
			// currentPage changes before the refresh because ChatListTask.onPostExecute drops its
			// result unless currentPage is 0.
			currentPage = 0;
			tv_chatlist_message.setBackgroundResource(R.drawable.chat_list_title_left_select);
			tv_chatlist_message.setTextColor(getResources().getColor(R.color.chat_title_text));
			tv_chatlist_friend.setBackgroundResource(R.drawable.chat_list_title_right);
			tv_chatlist_friend.setTextColor(getResources().getColor(R.color.white));
			refreshPage0();
			break;
		case R.id.tv_chatlist_friend: // 好友
			Analytics.trackEvent("新房帮app-2.4.0-消息盒子", "点击", "好友");
			// Set first for the same reason: FriendListTask only applies its result while
			// currentPage is 1.
			currentPage = 1;
			tv_chatlist_message.setBackgroundResource(R.drawable.chat_list_title_left);
			tv_chatlist_message.setTextColor(getResources().getColor(R.color.white));
			tv_chatlist_friend.setBackgroundResource(R.drawable.chat_list_title_right_select);
			tv_chatlist_friend.setTextColor(getResources().getColor(R.color.chat_title_text));
			refreshDataPage1();
			break;
		case R.id.iv_header_left: // 返回
			finish();
			currentPage = 0;
			break;
		case R.id.ll_header_right: // 添加好友
			Analytics.trackEvent("新房帮app-2.4.0-消息盒子", "点击", "添加好友");
			// On the message tab an allowed click does nothing, since only tab 1 opens the
			// add-friend screen; showPage0 also hides this header button.
			if (isAllow()) {
				// 1为页面右分页加好友跳转
				if (currentPage == 1) {
					startActivityForAnima(new Intent(mContext, ChatAddFriendActivity.class));
				} 
			} else {
				Utils.toast(mContext, "升级为置业顾问才能添加好友哦！");
			}
			break;
		case R.id.btn_submit: // 认证按钮
			startActivity(new Intent(mContext,AttestStatusActivity.class));
			break;
		case R.id.rl_search://搜索
			Analytics.trackEvent("新房帮app-2.4.0-消息盒子", "点击", "搜索");
			// Opens the search overlay: it hides the plain search bar and counter, shows the grey
			// backdrop, and leaves the list hidden behind an empty no-data panel until a search
			// runs.
			rl_search_border.setVisibility(View.GONE);
			ll_show_friend_num.setVisibility(View.GONE);
			rl_search_border_top.setVisibility(View.VISIBLE);
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			et_keyword_input.setText("");
			lv.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
			tv_add.setText("");
			tv_cancel.setText("取消");
			iv_delete.setVisibility(View.GONE);
			et_keyword_input.requestFocus();
			Utils.showSoftKeyBroad(mContext, et_keyword_input);
			break;
		case R.id.iv_delete://删除按钮
			et_keyword_input.setText("");
			break;
		case R.id.tv_cancel://取消、搜索
			// On the message tab this button does nothing; on the friend tab its label decides
			// whether to cancel or to search.
			if (currentPage != 0) {//消息页取消不执行搜索和隐藏View;
				if (tv_cancel.getText().toString().equals("取消")) {
					rl_search_border_top.setVisibility(View.GONE);
					rl_search_border.setVisibility(View.VISIBLE);
					Utils.hideSoftKeyBoard(this);
					et_keyword_input.setText("");
					// Cancelling restores the full friend list into friendAdapter, replacing any
					// search result shown earlier.
					if (friendlist.size()!=0) {
						showPage1(false);
						friendAdapter.update(friendlist);
					}else {
						showPage1(true);
					}
				}else {
					// The text is trimmed, so input of only spaces shows "搜索" but searches an
					// empty string.
					String search_str = et_keyword_input.getText().toString().trim();//搜索框内容
					searchlist = imDbManager.searchImcontact(search_str);
					fl_recommend_pop_bg.setVisibility(View.GONE);
					if (searchlist.size()>0) {
						ll_nodata.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						// The adapter now shows searchlist; friendlist is left untouched so cancel
						// or back can restore it.
						friendAdapter.update(searchlist);
					}else {
						lv.setVisibility(View.GONE);
						ll_nodata.setVisibility(View.VISIBLE);
						tv_add.setText("没有查询结果");
					}
				}
			}
			break;
		}
	}
	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The click position indexes list directly, so it assumes the ListView has no header
			// rows.
			if (list != null && list.size()>0) {
				Chat chat = list.get(arg2);
				user_qianke = new ChatDbManager(mContext).getUser_qianke(chat.user_key);
				user_radar = new ChatDbManager(mContext)
						.getUser_radar(chat.user_key);
				itemJump(chat);
			}
		}
	};
	AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int arg2, long arg3) {
			// The dialog offers view (0) or delete (1); both first read the radar and prospect
			// flags for this chat's user_key.
			final Chat chat = list.get(arg2);
			final String[] items = { "查看", "删除" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				private List<String> Userkey_list;

				public void onClick(DialogInterface dialog, int which) {
					user_qianke = new ChatDbManager(mContext).getUser_qianke(chat.user_key);
					user_radar = new ChatDbManager(mContext).getUser_radar(chat.user_key);
					switch (which) {
					case 0:
						itemJump(chat); // 点击查看，跳转
						break;
					case 1:
						try {
							// The row leaves the in-memory list first, and the database rows go
							// next according to the card type.
							list.remove(arg2);
							// 删除聊天信息
							if ("chat".equals(chat.command)
									|| "img".equals(chat.command)
									|| "video".equals(chat.command)
									|| "voice".equals(chat.command)) {
								// && binds tighter than ||, so this is (housetype is "callXF") or
								// user_radar; for example, a plain chat whose user is flagged
								// radar still deletes the whole radar card.
								if (!StringUtils.isNullOrEmpty(chat.housetype)
										&& "callXF".equals(chat.housetype)
										|| user_radar) {//删除找房雷达卡片
									// The "chat_radar" user keys are read before those rows are
									// deleted, then each listed user's "chat" rows are removed one
									// by one.
									Userkey_list = new ChatDbManager(mContext)
											.getUserkey_list("chat_radar");
									new ChatDbManager(mContext).deleteUserChatType("chat_radar");
									new ChatDbManager(mContext).deleteUserChatType("callXF","chat_trust");
									for (int i = 0; i < Userkey_list.size(); i++) {
										String userkey = Userkey_list.get(i);
										new ChatDbManager(mContext).deleteUserChat(userkey,"chat");
									}
								} else if (!StringUtils.isNullOrEmpty(chat.housetype)
										&& "qianke".equals(chat.housetype)
										|| user_qianke) {//删除潜客推荐卡片
									// Same three steps as the radar card, but for the
									// "chat_recommend" group and "qianke" trust rows.
									Userkey_list = new ChatDbManager(mContext)
											.getUserkey_list("chat_recommend");
									new ChatDbManager(mContext).deleteUserChatType("chat_recommend");
									new ChatDbManager(mContext).deleteUserChatType("qianke","chat_trust");
									for (int i = 0; i < Userkey_list.size(); i++) {
										String userkey = Userkey_list.get(i);
										new ChatDbManager(mContext).deleteUserChat(userkey,"chat");
									}
								} else {
									new ChatDbManager(mContext).deleteUserChat(chat.user_key);
								}
							} else if ("xf_notice".equals(chat.command)) {//删除小秘书卡片
								// The assistant card removes the "chat_secretary" rows, this
								// chat's "chat_trust" rows, and then the "chat" rows of every
								// collected key.
								Userkey_list = new ChatDbManager(mContext).getUserkey_list("chat_secretary");
								new ChatDbManager(mContext).deleteUserChatType("chat_secretary");
								new ChatDbManager(mContext).deleteUserChat(chat.user_key,"chat_trust");
								for (int i = 0; i < Userkey_list.size(); i++) {
									String userkey = Userkey_list.get(i);
									new ChatDbManager(mContext).deleteUserChat(userkey,"chat");
								}
							}else{
								new ChatDbManager(mContext).deleteUserChat(chat.user_key);
							}
							// The adapter redraws from the shortened list; an exception anywhere
							// above skips this and the success toast.
							adapter.update(list);
							Utils.toast(mContext, "删除成功");
						} catch (Exception e) {
						}
						break;
					}
					dialog.dismiss();
				}
			});
			builder.create();
			builder.show();

			return true;
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { // ListView的滚动状态发生变化时调用
			// first, count and total decide whether the last loaded row is on screen.
			int first = lv.getFirstVisiblePosition();
			switch (scrollState) {
			case SCROLL_STATE_IDLE:// 闲置状态
				if(currentPage == 0){
					int count = lv.getChildCount();
					int total = adapter.getCount();
					// A full page holds 20 rows, so a list size that is a multiple of 20 may have
					// more rows behind it, and a short last page stops further loads. An empty
					// list also passes (0 % 20 == 0). _id and PAGE_INDEX are kept, so this load
					// continues after the last row shown.
					if (first + count >= total && list.size() % 20 == 0) {
						try {
							// A new page is only requested when no load is running, so two loads
							// cannot append the same page twice.
							if (listTask == null || listTask.getStatus() != AsyncTask.Status.RUNNING) {
								listTask = new ChatListTask();
								listTask.execute();
							}
						} catch (Exception e) {
						}
					}
				}
				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		UtilsLog.e("chat", "ChatListActivity  onResume");
		// The tab is restored from the static currentPage, so returning from a chat or a friend
		// detail reopens the same tab with fresh data.
		if (currentPage == 0) {
			UtilsLog.e("chat", "chatlist  onResume refreshPage0");
			tv_chatlist_message.setBackgroundResource(R.drawable.chat_list_title_left_select);
			tv_chatlist_message.setTextColor(getResources().getColor(R.color.chat_title_text));
			tv_chatlist_friend.setBackgroundResource(R.drawable.chat_list_title_right);
			tv_chatlist_friend.setTextColor(getResources().getColor(R.color.white));
			refreshPage0();
		} else if (currentPage == 1) {
			UtilsLog.e("chat", "chatlist  onResume refreshPage1");
			// The counter shows "0/0" until FriendListTask sets the real numbers.
			sumCount = 0;
			onlineCount = 0;
			tv_myfriend_num.setText(onlineCount+ "/" + sumCount);
			tv_chatlist_message.setBackgroundResource(R.drawable.chat_list_title_left);
			tv_chatlist_message.setTextColor(getResources().getColor(R.color.white));
			tv_chatlist_friend.setBackgroundResource(R.drawable.chat_list_title_right_select);
			tv_chatlist_friend.setTextColor(getResources().getColor(R.color.chat_title_text));
			refreshDataPage1();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	public void refreshPage0() {
		showPage0(true);
		// Re-registers this screen with ChatService and clears its other activity references.
		ChatService.CurrentChatListActivity = ChatListActivity.this;
		ChatService.CurrentChatActivity = null;
		ChatService.CurrentChatHomeActivity = null;
		ChatService.CurrentChatTabActivity = null;
		ChatService.CurrentChatRadarorRecActivity = null;
		// The cursor and page index are reset so the first page replaces the list instead of
		// appending to it.
		_id = 1000000000;
		PAGE_INDEX = 0;
		UtilsLog.e("chatlist", "chatlist  onResume refreshPage0" + "   PAGE_INDEX=" + PAGE_INDEX);
		// A running load is cancelled so its stale page is not applied; cancelled tasks are also
		// filtered by the isCancelled check in onPostExecute.
		if (listTask != null&& listTask.getStatus() == AsyncTask.Status.RUNNING) {
			listTask.cancel(true);
			listTask = null;
		}
		listTask = new ChatListTask();
		listTask.execute();
	}
	ChatListTask listTask;
	private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {
		private Dialog dialog;
		protected void onPreExecute() {
			super.onPreExecute();
			ll_nodata.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			// The shared ListView is rebound to the message adapter on every load, since the
			// friend tab swaps in its own adapter.
			lv.setAdapter(adapter);
		}
		protected void onPostExecute(ArrayList<Chat> result) {
			super.onPostExecute(result);
			// 判断当前tab的私信列表是否被刷新成显示私聊信息
			if (!isCancelled() && currentPage == 0) {
				ll_noAttest.setVisibility(View.GONE);
				// An empty first page shows the empty state; an empty later page changes nothing,
				// so PAGE_INDEX stays where it is.
				if (result == null|| result.size() == 0) {
					if (PAGE_INDEX == 0) {
						showPage0(true);
					}
				} else {
					if (PAGE_INDEX == 0) {
						list.clear();
						list.addAll(result);
					} else {
						list.addAll(result);
					}
					// The cursor moves to the last loaded row, so the next scroll load starts
					// after it.
					_id = list.get(list.size() - 1)._id;
					if (adapter == null) {
						adapter = new ChatListAdapter(mContext,list,header_url);
						lv.setAdapter(adapter);
					} else {
						adapter.update(list,header_url);
					}
					showPage0(false);
					PAGE_INDEX++;
				}
				if (list!=null&&list.size()!=0) {
					// Avatars are fetched with a copy of the list, so the background thread does
					// not iterate a list the UI thread may change.
					new getHeaderUrlData().execute(new ArrayList<Chat>(list));
				}
			}
		}
		protected ArrayList<Chat> doInBackground(Void... params) {
			// This local shadows the field, and any database exception leaves it null, which
			// onPostExecute treats as an empty page.
			ArrayList<Chat> list = null;
			try {
				list = new ChatDbManager(mContext).getAllListNotBackup(_id);
			} catch (Exception e) {
			}
			return list;
		}
	}
	public void refreshPage1() {
		// A running friend load is cancelled before a new one starts, so only the latest result is
		// applied.
		if (flistTask != null
				&& flistTask.getStatus() == AsyncTask.Status.RUNNING) {
			flistTask.cancel(true);
			flistTask = null;
		}
		flistTask = new FriendListTask();
		flistTask.execute();
	}
	FriendListTask flistTask;

	private class FriendListTask extends
			AsyncTask<Void, Void, Map<String, List<ImContact>>> {
		protected void onPreExecute() {
			super.onPreExecute();
			ll_nodata.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			// Rebinds the shared ListView to the friend adapter for this tab.
			lv.setAdapter(friendAdapter);
		}

		@Override
		protected void onPostExecute(Map<String, List<ImContact>> result) {
			super.onPostExecute(result);
			ll_noAttest.setVisibility(View.GONE);
			// isFinishing is also checked because this task can end after the activity has closed.
			if (!isCancelled() && !isFinishing() && currentPage == 1) {
				if (result == null || result.size() == 0) {
					sumCount = 0;
					onlineCount = 0;
					tv_myfriend_num.setText(onlineCount + "/" + sumCount);
					showPage1(true);
				} else {
					// Online friends come first and offline after, each sorted by sort_key; for
					// example, 3 online and 5 offline show "3/8".
					List<ImContact> onlinelist = result.get("online");
					List<ImContact> downlinelist = result.get("downline");
					onlineCount = 0;
					friendlist.clear();
					if (onlinelist != null && onlinelist.size()!=0) {
						onlineCount = onlinelist.size();
						sortListByWord(onlinelist);
						friendlist.addAll(onlinelist);// 在线好友
					}
					if (downlinelist != null && downlinelist.size()!=0) {
						sortListByWord(downlinelist);
						friendlist.addAll(downlinelist);// 离线好友
					}
					sumCount = friendlist.size();
					if (friendAdapter == null) {
						friendAdapter = new FriendListAdapter(mContext,friendlist);
						lv.setAdapter(friendAdapter);
					} else {
						friendAdapter.update(friendlist);
					}
					tv_myfriend_num.setText(onlineCount + "/" + sumCount);
					showPage1(false);
				}
			}
		}

		@Override
		protected Map<String, List<ImContact>> doInBackground(Void... params) {
			Map<String, List<ImContact>> map = null;
			try {
				map = new HashMap<String, List<ImContact>>();
				// A key is added only for a non-empty group, so a map with no keys means no
				// friends, and any exception returns null; onPostExecute shows the empty state for
				// both.
				List<ImContact> onlinelist = imDbManager.getOnlineListContact("我的好友");//在线好友集合
				List<ImContact> downlinelist = imDbManager.getdownlineListContact("我的好友");//离线好友集合
				if (onlinelist.size() != 0) {
					map.put("online", onlinelist);
				}
				if (downlinelist.size() != 0) {
					map.put("downline", downlinelist);
				}
			} catch (Exception e) {
				map = null;
			}
			return map;
		}
	}

	public void refreshDataPage1() {
		// Shows the empty state at once, then loads local contacts; the server sync below runs
		// only when SynchImService is not running and its flag is not set.
		showPage1(true);
		ChatService.CurrentChatListActivity = ChatListActivity.this;
		ChatService.CurrentChatActivity = null;
		ChatService.CurrentChatHomeActivity = null;
		ChatService.CurrentChatTabActivity = null;
		ChatService.CurrentChatRadarorRecActivity = null;
		_id = 1000000000;
		PAGE_INDEX = 0;
		refreshPage1();
		boolean sync_success = false;
		if (Utils.isServiceRunning(mContext,SynchImService.class.getName())) {
			sync_success = true;
		} else if (SynchImService.flag) {
			sync_success = true;
		}
		if (!sync_success) {
			getUsernames();
		}
	}

	private void showPage0(boolean isNoData) {
		// Hides everything that belongs to the friend tab: the add button, the search bars, the
		// counter and the backdrop.
		ll_header_right.setVisibility(View.GONE);
		rl_search_border_top.setVisibility(View.GONE);
		rl_search_border.setVisibility(View.GONE);
		ll_show_friend_num.setVisibility(View.GONE);
		fl_recommend_pop_bg.setVisibility(View.GONE);
		if (isNoData) { // 如果没有数据
			ll_nodata.setVisibility(View.VISIBLE);
			iv_tu.setVisibility(View.VISIBLE);
			tv_add.setVisibility(View.VISIBLE);
			tv_add.setText("您还没有消息");
			lv.setVisibility(View.GONE);
		} else {
			ll_nodata.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			ListAdapter temp_adapter = lv.getAdapter();
			// The adapter already attached is reused when it is a ChatListAdapter, otherwise the
			// message adapter is attached again.
			if (temp_adapter != null && temp_adapter instanceof ChatListAdapter) {
				adapter = (ChatListAdapter) temp_adapter;
				adapter.update(list, header_url);
			} else {
				lv.setAdapter(adapter);
			}
		}
	}

	private void showPage1(boolean isNoData) {
		// Resets the friend tab to its plain state: search overlay closed, search bar, add button
		// and counter shown.
		rl_search_border_top.setVisibility(View.GONE);// 隐藏搜索页面
		iv_tu.setVisibility(View.GONE);
		fl_recommend_pop_bg.setVisibility(View.GONE);// 隐藏搜索用的灰色区域
		rl_search_border.setVisibility(View.VISIBLE);// 搜索框是否显示
		ll_header_right.setVisibility(View.VISIBLE);
		ll_show_friend_num.setVisibility(View.VISIBLE);
		if (isNoData) {
			ll_nodata.setVisibility(View.VISIBLE);
			tv_add.setVisibility(View.VISIBLE);
			tv_add.setText("您还没有添加好友哦！");
			lv.setVisibility(View.GONE);
		} else {
			ll_nodata.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			// Same reuse rule as showPage0, but for FriendListAdapter.
			ListAdapter temp_adapter = lv.getAdapter();
			if (temp_adapter != null
					&& temp_adapter instanceof FriendListAdapter) {
				friendAdapter = (FriendListAdapter) temp_adapter;
				friendAdapter.update(friendlist);
			} else {
				lv.setAdapter(friendAdapter);
			}
		}
	}

	// 跳转
	private void itemJump(Chat chat) {
		// Chooses the target screen from chat.command; an unknown command shows a toast and
		// returns without opening anything.
		Intent intent = new Intent();
		if ("chat".equals(chat.command) || "img".equals(chat.command)
				|| "video".equals(chat.command) || "voice".equals(chat.command)) { // 私聊消息
			// Parsed as (housetype is "callXF") or user_radar, so a flagged user opens the grouped
			// radar list instead of a one-to-one chat.
			if (!StringUtils.isNullOrEmpty(chat.housetype) && "callXF".equals(chat.housetype)|| user_radar) {
				intent.setClass(mContext, RadarAndRecommandListActivity.class);
				intent.putExtra("from", "callXF");
			} else if (!StringUtils.isNullOrEmpty(chat.housetype) && "qianke".equals(chat.housetype)|| user_qianke) {
				intent.setClass(mContext, RadarAndRecommandListActivity.class);
				intent.putExtra("from", "qianke");
			} else {
				Analytics.trackEvent("新房帮app-2.4.0-消息盒子", "点击", "消息列表");
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("message", chat);
			}
		} else if ("comp_msg".equals(chat.command)
				|| "area_msg".equals(chat.command)
				|| "shop_msg".equals(chat.command)
				|| "solvivo_msg".equals(chat.command)
				|| "short_msg".equals(chat.command)
				|| "xf_sendannounce".equals(chat.command)) { // 其他类型的消息
			Analytics.trackEvent("新房帮app-2.4.0-消息列表页", "点击", "搜房公告");
			// Marks this announcement type's state in the database before opening it.
			new ChatDbManager(mContext).updateAnnounceState(chat.command);
			intent.setClass(mContext, AnnouncementActivity.class);
			intent.putExtra("command", chat.command);
			intent.putExtra("user_key", chat.user_key);
			intent.putExtra("username", chat.username);
			intent.putExtra("form", chat.form);
		} else if ("xf_wenda".equals(chat.command)) { // 搜房问答
			Analytics.trackEvent("新房帮app-2.4.0-消息列表页", "点击", "搜房问答");
			new ChatDbManager(mContext).updateState(chat.user_key);
			intent.setClass(mContext, PushAskactivity.class);
			intent.putExtra("command", chat.command);
			intent.putExtra("user_key", chat.user_key);
			intent.putExtra("form", chat.form);
		} else if ("xf_notice".equals(chat.command)) {
			// 小秘书卡片
			intent.setClass(mContext, RadarAndRecommandListActivity.class);
			intent.putExtra("from", "secretary");
		} else {
			Utils.toast(mContext, "暂不支持此类型");
			return;
		}
		startActivityForAnima(intent);
		// The reference is cleared as the list leaves the foreground; refreshPage0 or
		// refreshDataPage1 sets it again on return.
		ChatService.CurrentChatListActivity = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference so ChatService does not keep pointing at a destroyed activity.
		ChatService.CurrentChatListActivity = null;
	}
	//通信录排序
	private void sortListByWord(List<ImContact> list) {
		// An exchange sort by sort_key, ignoring case, that works in place. Each remove/add pair
		// swaps positions i and j; because i < j, the remove and re-insert at i leave index j
		// unchanged. For example, ["b","a"] becomes ["a","b"] when i=0, j=1. A null sort_key
		// throws.
		int len=list.size();
		ImContact temp_contact;
		ImContact temp_j;
		for(int i=0;i<len;i++){
			for(int j=i+1;j<len;j++){
				if(list.get(i).sort_key.compareToIgnoreCase(list.get(j).sort_key)>0){
					temp_contact=list.get(i);
					temp_j=list.get(j);
					list.remove(i);
					list.add(i,temp_j);
					list.remove(j);
					list.add(j,temp_contact);
				}
			}
		}
	}
	class ChatListAdapter extends BaseListAdapter<Chat> {
		/**
		 * Replaced by the constructor and by update, so it is the activity's header_url map and
		 * not this empty one.
		 */
		private HashMap<String, String> header_url = new HashMap<String, String>();
		public ChatListAdapter(Context context, List<Chat> values, HashMap<String, String> header_url) {
			super(context, values);
			this.header_url = header_url;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				viewHolder.iv_pic = (RemoteImageView) convertView.findViewById(R.id.iv_pic);// 用户头像、小秘书、搜房问答、搜房公告
				viewHolder.iv_findhouse = (ImageView) convertView.findViewById(R.id.iv_findhouse);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Views are recycled, so every branch below sets the avatar, name, message and badge
			// again for this row.
			Chat chat = mValues.get(position);
			viewHolder.tv_time.setText(Tools.getChatListTime(chat.messagetime));
			viewHolder.tv_message.setVisibility(View.VISIBLE);
			if ("chat".equals(chat.command) || "img".equals(chat.command)
					|| "video".equals(chat.command) || "voice".equals(chat.command)) {//处理信息列表聊天信息显示
				UtilsLog.e("chatlist", "chat.form = " + chat.form + "-----11");
				// The avatar is looked up by chat.form, matching the "x:" keys written by
				// getHeaderUrlData; until that fetch finishes, the default photo shows.
				if (header_url.containsKey(chat.form) && !StringUtils.isNullOrEmpty(header_url.get(chat.form))) {
					UtilsLog.e("chatlist", "chat.form = " + chat.form + "--url---" + header_url.get(chat.form));
					viewHolder.iv_pic.setNewImage(header_url.get(chat.form), false);
				}else {
					viewHolder.iv_pic.setImageResource(R.drawable.chat_default_photo);
				}
				// A saved nickname wins over agentname, and agentname loses an "x:" or "l:"
				// prefix; for example, "x:abc" shows as "abc".
				nickName = db.queryForChat(chat.user_key);
				if (StringUtils.isNullOrEmpty(nickName)) {
					viewHolder.tv_name.setText(chat.agentname);
					if (!StringUtils.isNullOrEmpty(chat.agentname)
							&& (chat.agentname.startsWith("x:") || chat.agentname.startsWith("l:"))) {
						viewHolder.tv_name.setText(chat.agentname.substring(2));
					}
				} else {
					viewHolder.tv_name.setText(nickName);
				}
				if ("img".equals(chat.command)) {
					viewHolder.tv_message.setText("[图片]");
				} else if ("video".equals(chat.command)) {
					viewHolder.tv_message.setText("[视频]");
				} else if ("voice".equals(chat.command)) {
					viewHolder.tv_message.setText("[语音]");
				} else if (!StringUtils.isNullOrEmpty(chat.message)) {
					viewHolder.tv_message.setText(chat.message);
				}
				if ("1".equals(chat.state)) {// 有未读消息
					viewHolder.tv_pic.setVisibility(View.VISIBLE);
					// Radar and prospect rows show the unread total of their whole group, not the
					// single row's newcount.
					long newcount = chat.newcount.intValue();
					if ("callXF".equals(chat.housetype)) {
						newcount = new ChatDbManager(mContext).getALLNewCountContact2("callXF");
					} else if ("qianke".equals(chat.housetype)) {
						newcount = new ChatDbManager(mContext).getALLNewCountContact2("qianke");
					}
					// The badge caps at "99+"; for example, 150 shows "99+", 7 shows "7", and 0
					// hides the badge.
					if (newcount > 99) {
						viewHolder.tv_pic.setVisibility(View.VISIBLE);
						viewHolder.tv_pic.setText("99+");
					} else if (newcount > 0) {
						viewHolder.tv_pic.setVisibility(View.VISIBLE);
						viewHolder.tv_pic.setText("" + newcount);
					} else {
						viewHolder.tv_pic.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.tv_pic.setVisibility(View.INVISIBLE);
				}
				// 雷达
				if ("callXF".equals(chat.housetype)) {
					viewHolder.iv_pic.setImageResource(R.drawable.icon_radar);
					viewHolder.tv_name.setText("找房雷达");
				} else if ("qianke".equals(chat.housetype)) {
					viewHolder.iv_pic.setImageResource(R.drawable.icon_recommand);
					viewHolder.tv_name.setText("潜客推荐");
				}
			} else if ("xf_sendannounce".equals(chat.command)) {//过滤搜房公告信息
				viewHolder.iv_pic.setImageResource(R.drawable.icon_announce);
				viewHolder.tv_name.setText(chat.form);
				viewHolder.tv_message.setVisibility(View.VISIBLE);
				viewHolder.tv_message.setText("新房帮公告");
				if ("1".equals(chat.state)) { // 有未读消息
					viewHolder.tv_pic.setVisibility(View.VISIBLE);
					if (chat.newcount > 99) {
						viewHolder.tv_pic.setText("99+");
					} else {
						viewHolder.tv_pic.setText("" + chat.newcount);
					}
				} else {
					viewHolder.tv_pic.setVisibility(View.INVISIBLE);
				}
			} else if ("xf_wenda".equals(chat.command)) {
				viewHolder.iv_pic.setImageResource(R.drawable.icon_ask);
				viewHolder.tv_name.setText("搜房问答");
				viewHolder.tv_message.setVisibility(View.VISIBLE);
				// 如果title内容为空，则取message的内容显示
				if (!StringUtils.isNullOrEmpty(chat.housetitle)) {
					viewHolder.tv_message.setText(chat.housetitle);
				} else {
					// When the title is empty, the message is shown as parsed HTML.
					Spanned title = Html.fromHtml(chat.message);
					viewHolder.tv_message.setText(title);
				}
				if ("1".equals(chat.state)) { // 有未读消息
					viewHolder.tv_pic.setVisibility(View.VISIBLE);
					if (chat.newcount > 99) {
						viewHolder.tv_pic.setText("99+");
					} else {
						viewHolder.tv_pic.setText("" + chat.newcount);
					}
				} else {
					viewHolder.tv_pic.setVisibility(View.INVISIBLE);
				}
			} else if ("xf_notice".equals(chat.command)) {// 小秘书卡片
				viewHolder.iv_pic.setImageResource(R.drawable.icon_secretary);
				viewHolder.tv_name.setText("新房帮小秘书");
				if (!StringUtils.isNullOrEmpty(chat.housetitle)) {
					viewHolder.tv_message.setVisibility(View.VISIBLE);
					// Known purpose codes map to fixed labels; any other purpose shows housetitle,
					// and an empty housetitle leaves the message text unset.
					if (!StringUtils.isNullOrEmpty(chat.purpose)
							&& "qdds_qiangdan".equals(chat.purpose)) {
						viewHolder.tv_message.setText("渠道电商抢单");
					} else if (!StringUtils.isNullOrEmpty(chat.purpose)
							&& "qdds_400_genjin".equals(chat.purpose)) {
						viewHolder.tv_message.setText("渠道客户400来电提醒");
					} else if (!StringUtils.isNullOrEmpty(chat.purpose)
							&& "qdds_400_savecontact".equals(chat.purpose)) {
						viewHolder.tv_message.setText("渠道400客户保存提醒");
					} else if (!StringUtils.isNullOrEmpty(chat.purpose)
							&& "qdds_qrxiadan".equals(chat.purpose)) {
						viewHolder.tv_message.setText("二维码下单提醒");
					} else if (!StringUtils.isNullOrEmpty(chat.purpose)
							&& "liandong_qiangdan".equals(chat.purpose)) {
						viewHolder.tv_message.setText("新客户来袭：快抢");
					} else if (!StringUtils.isNullOrEmpty(chat.purpose)
							&& "ptds_qiangdan".equals(chat.purpose)) {
						viewHolder.tv_message.setText("搜房电商抢客户");
					} else {
						viewHolder.tv_message.setText(chat.housetitle);
					}
				}
				// Unlike the other card types, a zero count hides the badge even when the state is
				// "1".
				int count_secretary=chat.newcount;//来自聊天列表查询
				if ("1".equals(chat.state)) { // 有未读消息
					viewHolder.tv_pic.setVisibility(View.VISIBLE);
					if (count_secretary > 99) {
						viewHolder.tv_pic.setText("99+");
					} else {
						viewHolder.tv_pic.setText("" + count_secretary);
						if (count_secretary==0) {
							viewHolder.tv_pic.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					viewHolder.tv_pic.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name, tv_pic, tv_time, tv_message;
			public RemoteImageView iv_pic;
			public ImageView iv_findhouse;
		}
		/**
		 * The map is stored before super.update, so the redraw that follows uses the new avatars.
		 */
		public void update(List<Chat> values,HashMap<String,String> header_url){
			this.header_url = header_url;
			super.update(values);
    	}
	}

	class FriendListAdapter extends BaseListAdapter<ImContact> {

		public FriendListAdapter(Context context, List<ImContact> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friend_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
				viewHolder.tv_friend_state = (TextView) convertView.findViewById(R.id.tv_friend_state);
				viewHolder.riv_friend_icon = (RemoteImageView) convertView.findViewById(R.id.riv_friend_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ImContact imContact = mValues.get(position);
			// Shows realname, or username when realname is empty, without a leading "x:".
			String friend_name_str = imContact.realname;
			if (StringUtils.isNullOrEmpty(friend_name_str)) {
				friend_name_str = imContact.username;
			}
			if (friend_name_str.startsWith("x:")) {
				friend_name_str = friend_name_str.substring(2);
			}
			viewHolder.tv_friend_name.setText(friend_name_str);// 好友实名

			// Only "1" counts as online; any other value, including the "0" stored for "-1", shows
			// as offline.
			if ("1".equals(imContact.online)) {
				viewHolder.tv_friend_state.setText("【在线】" + imContact.projname);
			} else {
				viewHolder.tv_friend_state.setText("【离线】" + imContact.projname);
			}
			if (!StringUtils.isNullOrEmpty(imContact.potrait)) {
				viewHolder.riv_friend_icon.setNewImage(imContact.potrait,false);
			} else {
				viewHolder.riv_friend_icon.setImageResource(R.drawable.chat_userdefault);
			}
			// The listener is set again on every bind so a recycled row opens the contact now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.4.0-消息盒子", "点击", "我的好友列表");
					Intent intent = new Intent(ChatListActivity.this,ChatUserDetailDataActivity.class);
					intent.putExtra("from", "chatlist");
					intent.putExtra("userinfo", imContact.toAgentInfo());
					intent.putExtra("online", imContact.online);
					startActivityForAnima(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public RemoteImageView riv_friend_icon;
			public TextView tv_friend_name, tv_friend_state;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared here as well as in onDestroy, so ChatService stops addressing this screen while
		// it is not visible.
		ChatService.CurrentChatListActivity = null;
	}

	/**
	 * 从服务器获取好友列表，然后和数据库比对，有新增的就insert,没有的就delete
	 */
	private void getUsernames() {
		// Builds the "getbuddy" request as JSON and sends it through ChatService.client. The
		// random messagekey is registered with the app's event bus under "getbuddy". Any
		// exception, including a send failure, is swallowed, so no sync happens.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddy");
		map.put("form", "x:" + mApp.getUserInfo().username);
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "xf");
		map.put("message", "");
		map.put("agentname", MyApplication.getSelf().getUserInfo().realname);
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			String info = Tools.getJsonForMap(map);
			UtilsLog.e("getbuddy info", "--------getJsonForMap-------" + info);
			ChatService.client.send(info);
			MyApplication.getSelf().eBus.register(mContext,"getbuddy", messagekey);
		} catch (Exception e) {
		}
	}
	HashMap<String, ImContact> maps;
	/**
	 * 好友列表的对比数据
	 * 
	 * @param usernames
	 * @param maps
	 * @return
	 */
	private static HashMap<String, List<String>> guolv(List<String> usernames,HashMap<String, ImContact> maps) {
		// Removes from maps every username the server returned, so what is left are local contacts
		// missing on the server, and those become the delete list. "add" is the whole server list,
		// not only new names. maps is changed in place, and AsycnTaskForBatchIm later uses it to
		// find the contacts to delete. For example, server [a,b] and local {b,c} give add [a,b],
		// delete [c], and leave maps as {c}.
		int size = usernames.size();
		for (int i = 0; i < size; i++) {
			String key = usernames.get(i);
			if (maps.get(key) != null) {
				maps.remove(key);
			}
		}
		List<String> deletes = new ArrayList<String>();
		//遍历HashMap（keySet(),values(),entrySet()）
		for (Map.Entry<String, ImContact> entry : maps.entrySet()) {//entrySet():将HashMap中的键值对作为集合中的元素提取出来，实际上是一个包含了一般Map.Entry的Set
			String deletekey = entry.getKey();
			deletes.add(String.valueOf(deletekey));
		}
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		map.put("add", usernames);
		map.put("delete", deletes);
		return map;
	}
    
	Map<String, ImContact> pair;
	public void getbuddyStart(String msg) {
		Log.e("getbuddy", "start=====" + msg);
		try {
			Chat chat = new Chat(msg);
			ArrayList<String> list = new ArrayList<String>();
			// Filled by username with each server friend's status; AsycnTaskForBatchIm reads it to
			// keep the online value from this reply.
			pair=new HashMap<>();
			String[] entries = chat.message.split("\\t"); // @" 11,黑名单,1\t11,我的好友,-1"
			UtilsLog.e("getbuddy", "-----------" + chat.message);
			UtilsLog.e("getbuddy", "-----------" + entries[0]);
			for (int i = 0; i < entries.length; i++) {
				// Each entry is "username,group,status". An entry with fewer fields than its
				// branch reads throws, and the outer catch ends the whole parse.
				String[] fields = entries[i].split(",");
				UtilsLog.e("getbuddy", fields.length + "--for---" + entries[i]);
				if(!StringUtils.isNullOrEmpty(fields[0])){
					if("黑名单".equals(fields[1])){
						//黑名单
						new ChatDbManager(mContext).updateBlacklist(fields[0], "1");//1为黑名单
					}else if("我的好友".equals(fields[1])){
						//好友
						String name;
						// Strips "x:" and then "l:"; for example, "x:l:abc" becomes "abc".
						if(fields[0].startsWith("x:")){
							name=fields[0].substring(2);
						}else{
							name=fields[0].toString();
						}
						if (name.startsWith("l:")) {
							name = name.substring(2);
						}
						if (!StringUtils.isNullOrEmpty(name)) {
							ImContact imContact = new ImContact();
							imContact.username = name;
							imContact.contact_group_id = fields[1];
							// A status of "-1" is stored as online "0"; any other value is kept as
							// is.
							if("-1".equals(fields[2])){
								imContact.online="0";
							}else{
								imContact.online = fields[2];
							}
							imContact.isdelete = "0";//未被删除
							list.add(imContact.username);//该集合存放和服务器同步好友通信录
							pair.put(imContact.username, imContact);
						}
					}	
				}
			}
			maps=imDbManager.getFriendMapContent();//获取本地数据库通信录集合
			HashMap<String, List<String>> changes=guolv(list, maps);//求差集
			// guolv always returns both keys, so this size is always 2 and the batch task always
			// starts.
			if(changes.size()>0){
				new AsycnTaskForBatchIm().execute(changes);
			}
		} catch (Exception e) {
			UtilsLog.e("getbuddy","----Exception----" + e);
			e.printStackTrace();
		}
	}
	
	public class AsycnTaskForBatchIm extends
			AsyncTask<HashMap<String, List<String>>, Void, Boolean> {
		List<FriendAgentInfo> list = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(
				HashMap<String, List<String>>... params) {
			// Joins the server usernames with commas; for example, [a,b] becomes "a,b". An empty
			// list sends no request.
			UtilsLog.e("tt", params[0].get("add").size() + "-----------");
			String usernames = "";
			for (int i = 0; i < params[0].get("add").size(); i++) {
				if (i == 0) {
					usernames = params[0].get("add").get(i);
				} else {
					usernames = usernames + "," + params[0].get("add").get(i);
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			if (params[0].get("add").size() > 0) {
				map.put("usernames", usernames);
			}
			try {
				if(map.size()>0){
					QueryScoreResult<FriendAgentInfo> result = HttpApi
							.getQueryScoreResultByPullXml("198.aspx",
									map, "one", FriendAgentInfo.class);
					UtilsLog.e("getbuddy","--------result-------" + result.result);
					if (result != null && "10000".equals(result.result)) {
						if (result.getList() != null) {
							list = result.getList();
							for (int i = 0; i < list.size(); i++) {
								// Only agents that were in the reply's pair are stored; each keeps
								// the reply's online status and any isDeleteFriend value already
								// saved locally.
								if (pair.containsKey(list.get(i).username)) {
									ImContact imContact = new ImContact(list.get(i),pair.get(list.get(i).username).online,"我的好友");
									ImContact imContact2=imDbManager.getImContactContent(list.get(i).username);
									if(imContact2!=null&&imContact2.isDeleteFriend!=null){
										imContact.isDeleteFriend=imContact2.isDeleteFriend;
									}
									imDbManager.insertContact(imContact);//将从服务器返回的数据插入到通信录
									UtilsLog.e("getbuddy", "--------imContact-------" + imContact.toString());
								}
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			//删除通信录
			try {
				// Each name on the delete list is looked up in the trimmed maps field to get the
				// contact row to remove.
				int size=params[0].get("delete").size();
				if (size>0) {
					for (int i = 0; i < size; i++) {
						imDbManager.daleteContact(maps.get(params[0].get("delete").get(i)));
					}
					return true;
				}else{
					// With nothing to delete, the result is true only if details were fetched;
					// when the fetch was skipped or failed, list is null, the size call throws,
					// and the catch returns false.
					if (list.size()>0) {
						return true;						
					}
					return false;
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The friend list is reloaded only when a change happened and the friend tab is still
			// showing.
			if (result&&currentPage==1) {
				refreshPage1();
			}
		}
	}

	public void getbuddyEnd(String msg) {
		Log.e("getbuddy", "end=====" + msg);
	}

	// 搜索取消和关闭关闭的时候点击返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the friend tab, Back first closes an open search overlay and restores the full list
		// instead of leaving; any other key, or Back in any other state, gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& currentPage == 1
				&& rl_search_border_top.getVisibility() == View.VISIBLE) {
			rl_search_border_top.setVisibility(View.GONE);
			rl_search_border.setVisibility(View.VISIBLE);
			Utils.hideSoftKeyBoard(this);
			et_keyword_input.setText("");
			if (friendlist.size()==0) {
				showPage1(true);
			}else {
				showPage1(false);
				friendAdapter.update(friendlist);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void finish(){
		super.finish();
		// Resetting after super.finish makes the next launch of this screen start on the message
		// tab.
		currentPage=0;
	}
	class getHeaderUrlData extends
			AsyncTask<ArrayList<Chat>, Void, QueryScoreResult<FriendAgentInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<FriendAgentInfo> doInBackground(
				ArrayList<Chat>... params) {
			// Collects only forms that start with "x:", strips that prefix and joins them with
			// commas; for example, forms "x:a", "b", "x:c" give "a,c".
			if (params[0] == null) {
				return null;
			}
			int size = params[0].size();
			if (size == 0) {
				return null;
			}
			StringBuffer uesernames = new StringBuffer();
			for (int i = 0; i < size; i++) {
				String username = params[0].get(i).form;
				if (StringUtils.isNullOrEmpty(username)) {
					continue;
				}
				if (username.contains("x:") && username.startsWith("x:")) {
					username = username.substring(2);
				} else {
					continue;
				}
				if (uesernames.length() == 0) {
					uesernames.append(username);
				} else {
					uesernames.append("," + username);
				}
			}
			if (uesernames.length() == 0) {
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("usernames", uesernames.toString());
			try {
				QueryScoreResult<FriendAgentInfo> list = HttpApi
						.getQueryScoreResultByPullXml("198.aspx",
								map, "one", FriendAgentInfo.class);
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(QueryScoreResult<FriendAgentInfo> result) {
			super.onPostExecute(result);
			UtilsLog.e("chatlist", "result = " + result);
			// Only result codes "10100" and "10000" are applied; any other code, or a failed
			// request, leaves the avatars as they are.
			if (result == null || !(result.result.equals("10100") || result.result.equals("10000"))) {
				return;
			}
			UtilsLog.e("chatlist", "result = success   =" + (result.getList() == null ? 0 : result.getList().size()));
			if (result.getList() == null || result.getList().size() <= 0) {
				return;
			}
			for (FriendAgentInfo info : result.getList()) {
				UtilsLog.e("chatlist", "username = " + info.username + "-----" + info.license_url);
				// The key gets "x:" back so it matches the chat.form the adapter looks up; for
				// example, username "a" is stored as "x:a".
				header_url.put("x:"+info.username,info.license_url);
			}
			adapter.update(list,header_url);
		}
	}

}
