/*
 * Lets the user check friends from their friend list, up to 20 counting the "count" extra, and
 * returns the checked contacts to the caller. onCreate sends a "getbuddy" request over the chat
 * client; getbuddyStart turns a reply into username entries in pair, and AsycnTaskForBatchIm
 * fetches their details over HTTP into friendlist, falling back to FriendListTask and the local
 * database when that fails. Checks live in the adapter's mapChecked, keyed by row position. A
 * search swaps the rows to searchlist after saving the checks in testMap, and cancelling the
 * search merges both back onto friendlist positions.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import solrinor.app.xfb.adapter.AddFriendsAdapter;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ImDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.FriendAgentInfo;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 从群聊中选择联系人
 */
public class ContactPersonActivity extends BaseActivity {
	private ImageView iv_header_left_contact;
	private TextView tv_finish,tv_friends_num;
	private ListView lv_add_friends;
	private DB db;
	private ImDbManager imDbManager;
	/** 好友列表 */
	Map<String, ImContact> pair = new HashMap<String, ImContact>();
	/**
	 * Rows shown outside search. Integer keys in mapChecked, and always in testMap, are positions
	 * in this list.
	 */
	ArrayList<ImContact> friendlist = new ArrayList<ImContact>();
	/**
	 * Only handed to each new AddFriendsAdapter; nothing in this class adds to it.
	 */
	ArrayList<ImContact> selectfriendsInfos=new ArrayList<ImContact>();
	private AddFriendsAdapter addFriendsAdapter;
	private RelativeLayout rl_search_border_top,rl_search_border,rl_search;
	private LinearLayout ll_show_friend_num;
	private EditText et_keyword_input;
	private TextView tv_cancel;
	private FrameLayout fl_recommend_pop_bg;
	private ImageView iv_delete;
	/**
	 * Non-null only while search results are the adapter's rows. The click handlers use it as the
	 * search-mode flag, and cancelling a search resets it to null.
	 */
	private List<ImContact> searchlist;
	/**
	 * Contacts already chosen, read from the "resultList" extra; a row whose userid matches one of
	 * them cannot be toggled.
	 */
	private List<ImContact> hasChooselist;
	private LinearLayout ll_nodata;
	private TextView tv_add;
	private ImageView iv_tu;
	/**
	 * Added to checkedNum when enforcing the 20-person limit.
	 */
	private int havePerson=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_contact_person);
		db = mApp.getDb_Xfb();
		imDbManager = new ImDbManager(mContext);
		// Sends the buddy request; lv_add_friends has no adapter until a reply or the local
		// fallback builds one.
		getUsernames();
		initview();
		registerListener();
		havePerson=getIntent().getIntExtra("count", 0);
		InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	private void registerListener() {
		rl_search.setOnClickListener(onClicker);
		tv_finish.setOnClickListener(onClicker);
		iv_header_left_contact.setOnClickListener(onClicker);
		iv_delete.setOnClickListener(onClicker);
		tv_cancel.setOnClickListener(onClicker);
		lv_add_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Nothing to toggle until a task has filled friendlist and created
				// addFriendsAdapter.
				if (friendlist != null && friendlist.size() > 0) {
					Map<Integer, Boolean> map = addFriendsAdapter.mapChecked;
					ImContact bean=null;
					// A new check is allowed only while the total stays under 20, but a checked
					// row may always be unchecked. Example: havePerson 18 and checkedNum 2 give
					// 20, so an unchecked row gets the limit toast while a checked one can still
					// be cleared.
					if (havePerson+checkedNum<20 || map.get(position)) {
					// Runs before the toggle, so a contact already chosen earlier is refused
					// without changing any state.
					for (int i = 0; i < hasChooselist.size(); i++) {
						bean=hasChooselist.get(i);
						// While searching, positions index searchlist rather than friendlist, so
						// the row's contact is taken from whichever list is shown.
						if (bean.userid != null && bean.userid.equals((searchlist != null ? searchlist : friendlist).get(position).userid)) {
							toast("您已经选择过该联系人了");
							return;
						}
					}
					// Flips the flag stored for this position; the count below reads the new
					// value.
					addFriendsAdapter.mapChecked.put(position,!map.get(position));
					addFriendsAdapter.notifyDataSetChanged();
					// Outside search the count is rebuilt from the whole map on every toggle. While
					// search rows are shown it is adjusted by one, so checks saved before the search
					// stay counted.
					if (searchlist != null) {
						checkedNum += map.get(position) ? 1 : -1;
					} else {
						checkedNum=0;
						for (Entry<Integer, Boolean> entry : map.entrySet()) {
							if(entry.getValue()) checkedNum++;
						}
					}
					// The denominator is the full friend count even while search rows are shown.
					tv_friends_num.setText(checkedNum+"/"+friendlist.size());
					}else{
						toast("最多选择20人");
					}
				}
			}
		});
				
		et_keyword_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// tv_cancel doubles as the search button. Its label is "搜索" when there is text and
				// "取消" when empty, and the click handler branches on that label.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					tv_cancel.setText("搜索");
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					tv_cancel.setText("取消");
					iv_delete.setVisibility(View.GONE);
				}
			}
		});
	}
	private void initview() {
		lv_add_friends = (ListView) findViewById(R.id.lv_add_friends);
		tv_friends_num=(TextView) findViewById(R.id.tv_friends_num);
		rl_search_border_top=(RelativeLayout) findViewById(R.id.rl_search_border_top);
		rl_search_border=(RelativeLayout) findViewById(R.id.rl_search_border);
		rl_search=(RelativeLayout) findViewById(R.id.rl_search);
		ll_show_friend_num=(LinearLayout) findViewById(R.id.ll_show_friend_num);
		tv_finish=(TextView) findViewById(R.id.tv_finish);
		iv_header_left_contact=(ImageView) findViewById(R.id.iv_header_left_contact);
		et_keyword_input=(EditText) findViewById(R.id.et_keyword_input_search);
		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		fl_recommend_pop_bg=(FrameLayout) findViewById(R.id.fl_recommend_pop_bg);
		ll_nodata=(LinearLayout) findViewById(R.id.ll_nodata);
		tv_add=(TextView) findViewById(R.id.tv_add);
		iv_tu=(ImageView) findViewById(R.id.iv_tu);		
		hasChooselist=(List<ImContact>)getIntent().getSerializableExtra("resultList");
	}
	
	/**
	 * 点击事件
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Enters search mode: hides the list and count bar, shows the search header and
			// overlay, and opens the keyboard on an empty input.
			case R.id.rl_search:
				rl_search_border.setVisibility(View.GONE);
				ll_show_friend_num.setVisibility(View.GONE);
				rl_search_border_top.setVisibility(View.VISIBLE);
				fl_recommend_pop_bg.setVisibility(View.VISIBLE);
				et_keyword_input.setText("");
				lv_add_friends.setVisibility(View.GONE);
				ll_nodata.setVisibility(View.GONE);
				tv_add.setText("");
				tv_cancel.setText("取消");
				iv_delete.setVisibility(View.GONE);
				et_keyword_input.requestFocus();					
				Utils.showSoftKeyBroad(mContext, et_keyword_input);
				break;
			case R.id.iv_delete:
				et_keyword_input.setText("");
				break;
			case R.id.tv_cancel:
				// Label "取消" leaves search mode; any other label runs a search with the current
				// text.
				if(tv_cancel.getText().toString().equals("取消")){
					rl_search_border_top.setVisibility(View.GONE);
					rl_search_border.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		             imm.hideSoftInputFromWindow(et_keyword_input.getWindowToken(),0); 		             
					et_keyword_input.setText("");
					et_keyword_input.clearFocus();
					// With no friends loaded there is no adapter to restore, so only the empty
					// page is shown.
					if(friendlist.size()==0){//首页无数据的情况
						showPage1(true);
						
					}else{//首页的有数据
						showPage1(false);
						// Only after a search has produced rows do the search-row checks need
						// mapping back to friendlist positions.
						if(searchlist!=null){
							Map<Integer, Boolean> map = addFriendsAdapter.mapChecked;
							Map<Integer, Boolean> tempMap = new HashMap<Integer, Boolean>();//选中的人
							
							// Every known position starts unchecked, then takes the check saved for
							// it before the search.
							for (Entry<Integer, Boolean> entry : map.entrySet()) {
								tempMap.put(entry.getKey(), false);
							}
							for (Entry<Integer, Boolean> entry : testMap.entrySet()) {
								tempMap.put(entry.getKey(), entry.getValue());
							}
							// Each checked search row marks the friendlist position with the same
							// userid. Positions saved as checked in testMap stay checked along the
							// way.
							for (int i = 0; i < searchlist.size(); i++) {
								for (int j = 0; j < friendlist.size(); j++) {
									System.out.println("哈利路亚-----id111--"+friendlist.get(j).userid+","+friendlist.get(j)._id);
									if (searchlist.get(i).userid!=null && searchlist.get(i).userid.equals(friendlist.get(j).userid)  && map.get(i)) {									
										System.out.println("哈利路亚------被选中:"+friendlist.get(j).realname);
										tempMap.put(j, true);
										break;
									}else{
										if(testMap.get(j)){
											tempMap.put(j, true);								
										}
									}
								}
							}
							// A result row left unchecked clears the check saved for that friend.
							for (int i = 0; i < searchlist.size(); i++) {
								if (Boolean.TRUE.equals(map.get(i))) continue;
								for (int j = 0; j < friendlist.size(); j++) {
									if (searchlist.get(i).userid!=null && searchlist.get(i).userid.equals(friendlist.get(j).userid)) {
										tempMap.put(j, false);
										break;
									}
								}
							}
							// Example: friends [A,B,C] with A checked gives testMap
							// {0:true,1:false,2:false}. A search shows [C,A] with A pre-checked.
							// The user checks C and unchecks A, so map is {0:true,1:false}. The
							// first pass sets positions 0 and 2 to true, the second clears 0 for
							// unchecked A, leaving {0:false,1:false,2:true}, count 1, shown as
							// "1/3".
							int count=0;
							for (Entry<Integer, Boolean> entry : tempMap.entrySet()) {
								if(entry.getValue()) count++;
							}
							addFriendsAdapter.mapChecked=tempMap;
							addFriendsAdapter.notifyDataSetChanged();
							tv_friends_num.setText(count+"/"+friendlist.size());
							// Rebuilt from the merged map so later toggles outside search start
							// from the true total.
							checkedNum=count;
							// Back to non-search mode, so clicks index friendlist again.
							searchlist=null;
							
						}
					}
				}else{
					// Moves every current check into testMap and clears it in the adapter, so
					// search rows start from a clean map. checkedNum is left as is, so the saved
					// checks still count toward the limit.
					if(friendlist != null && friendlist.size() > 0){//首页的有数据
						Map<Integer, Boolean> map = addFriendsAdapter.mapChecked;
						for (Entry<Integer, Boolean> entry : map.entrySet()) {
							testMap.put(entry.getKey(), entry.getValue());
							map.put(entry.getKey(), false);
						}
					}
					String search_str=et_keyword_input.getText().toString().trim();
					// The trimmed input text is passed to ImDbManager.searchImcontact; an empty
					// result shows the no-results page instead of the list.
					searchlist=imDbManager.searchImcontact(search_str);
					fl_recommend_pop_bg.setVisibility(View.GONE);
					// Rows become the search results; their positions now key mapChecked.
					if (searchlist.size() > 0) {
						ll_nodata.setVisibility(View.GONE);
						lv_add_friends.setVisibility(View.VISIBLE);
						addFriendsAdapter.update(searchlist);
						// Rows for friends checked before the search start checked.
						for (int i = 0; i < searchlist.size(); i++) {
							for (int j = 0; j < friendlist.size(); j++) {
								if (searchlist.get(i).userid != null && searchlist.get(i).userid.equals(friendlist.get(j).userid) && Boolean.TRUE.equals(testMap.get(j))) {
									addFriendsAdapter.mapChecked.put(i, true);
								}
							}
						}
						addFriendsAdapter.notifyDataSetChanged();
						tv_cancel.setText("取消");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
			             imm.hideSoftInputFromWindow(et_keyword_input.getWindowToken(),0);
					} else {
						lv_add_friends.setVisibility(View.GONE);
						ll_nodata.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
			             imm.hideSoftInputFromWindow(et_keyword_input.getWindowToken(),0); 
						tv_add.setText("没有查询结果");
					}
				}
				break;
			case R.id.iv_header_left_contact:
				finish();
				break;
			case R.id.tv_finish:
				// An empty friend list gets its own toast; otherwise at least one checked entry is
				// required.
				if (friendlist.size() > 0) {
					Map<Integer, Boolean> map = addFriendsAdapter.mapChecked;
					int count = 0;
					for (Entry<Integer, Boolean> entry : map.entrySet()) {
						if (entry.getValue()) {
							count++;
						}
					}
					if (count == 0) {
						toast("您还没有选择要@的人");
					} else {
						System.out.println("abcc" + map);
						List<ImContact> resutList = new ArrayList<ImContact>();
						// Walks the map in HashMap order, so the result list follows that order,
						// not row order.
						for (Iterator<Entry<Integer, Boolean>> iterator = map
								.entrySet().iterator(); iterator.hasNext();) {
							Entry<Integer, Boolean> entry = iterator.next();
							Integer position = entry.getKey();
							Boolean isChecked = entry.getValue();
							if (isChecked) {
								resutList.add(friendlist.get(position));
								System.out.println("abd" + isChecked);
							}
						}
						Intent data = new Intent();
						data.putExtra("data", (Serializable) resutList);

						// Returns the checked contacts under the "data" extra with result code
						// 10086, then closes. The back button at iv_header_left_contact closes
						// without setting a result.
						setResult(10086, data);
						finish();
					}
				} else {
					toast("您还没有添加好友");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** 好友列表 */
	FriendListTask flistTask;

	/**
	 * A still-running FriendListTask is cancelled before a new one starts, so only the latest read
	 * fills friendlist.
	 */
	public void getNativeData() {
		if (flistTask != null && flistTask.getStatus() == AsyncTask.Status.RUNNING) {
			flistTask.cancel(true);
			flistTask = null;
		}
		flistTask = new FriendListTask();
		flistTask.execute();
	}
	
	/**
	 * 从服务器获取好友 username （包括黑名单的好友按。
	 */
	private void getUsernames() {
		// Builds the "getbuddy" chat command for the current user, sends it as JSON over
		// ChatService.client, and registers on the event bus under "getbuddy" and a fresh random
		// messagekey. Any failure is only printed, leaving the list empty.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddy");
		map.put("form", "x:" + mApp.getUserInfo_Xfb().username);
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "xf");
		map.put("message", "");
		map.put("agentname", AgentApp.getSelf().getUserInfo_Xfb().realname);
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		String info;
		try {
			info = Tools.getJsonForMap(map);
			UtilsLog.e("getbuddy info", "--------getJsonForMap-------" + info);
			ChatService.client.send(info);
			AgentApp.getSelf().eBus.register(mContext, "getbuddy", messagekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理服务器 返回 好友 username
	 */
	public void getbuddyStart(String in) {
		Log.e("getbuddy", "start=====" + in);
		try {
			Chat chat = new Chat(in);
			ArrayList<ImContact> imContactlist = new ArrayList<ImContact>();
			// The reply's message holds tab-separated entries, each a comma-separated username,
			// group name and online value.
			String[] items = chat.message.split("\\t");
			UtilsLog.e("getbuddy", "-----------" + chat.message);
			UtilsLog.e("getbuddy", "-----------" + items[0]);
			for (int i = 0; i < items.length; i++) {
				String[] prompt = items[i].split(",");
				UtilsLog.e("getbuddy", prompt.length + "--for---" + items[i]);
				// Entries with an empty username are skipped before their group field is read.
				if (StringUtils.isNullOrEmpty(prompt[0])) {
					continue;
				} else if ("黑名单".equals(prompt[1])) {
					// 更新黑名单
					ChatDbManager chatDBManager = new ChatDbManager(mContext);
					chatDBManager.updateBlacklist(prompt[0], "1");
				} else if ("我的好友".equals(prompt[1])) {
					String username = "";
					// Drops a leading "x:" and then a leading "l:". Example: "x:l:abc" becomes
					// "abc", and "abc" stays as is.
					if (prompt[0].startsWith("x:")) {
						username = prompt[0].substring(2);
					} else {
						username = prompt[0];
					}
					if (username.startsWith("l:")) {
						username = username.substring(2);
					}
					if (StringUtils.isNullOrEmpty(username)) {
						continue;
					}

					ImContact imContact = new ImContact();
					imContact.username = username;
					imContact.contact_group_id = prompt[1];
					// An online value of "-1" is stored as "0"; any other value is kept.
					if ("-1".equals(prompt[2])) {
						imContact.online = "0";
					} else {
						imContact.online = prompt[2];
					}
					imContact.isdelete = "0";
					// Keyed by the stripped username; AsycnTaskForBatchIm uses these keys to pick
					// friends out of the HTTP reply and takes the online value from them.
					pair.put(imContact.username, imContact);
					imContactlist.add(imContact);
				}
			}
			// With no friends in the reply, the empty page is shown and no HTTP request is made.
			if (imContactlist.size() > 0) {
				new AsycnTaskForBatchIm().execute(imContactlist);// 批量查询好友
			} else {
				iv_tu.setVisibility(View.GONE);
				ll_nodata.setVisibility(View.VISIBLE);
				tv_add.setVisibility(View.VISIBLE);
				tv_add.setText("您还没有添加好友哦！");
				lv_add_friends.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			UtilsLog.e("getbuddy", "----Exception----" + e);
			e.printStackTrace();
		}
	}

	public void getbuddyEnd(String in) {
		Log.e("getbuddy", "end=====" + in);
	}

	/**
	 * Fallback loader: reads online and offline "我的好友" contacts from the local database off the
	 * main thread.
	 */
	private class FriendListTask extends
			AsyncTask<Void, Void, Map<String, List<ImContact>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Map<String, List<ImContact>> result) {
			super.onPostExecute(result);
			// A cancelled task, a finished activity, a failed read or no contacts at all leaves
			// the current list untouched.
			if (isCancelled() || isFinishing() || result == null
					|| result.size() == 0) {
				return;
			}
			List<ImContact> onlinelist = result.get("online");
			List<ImContact> downlinelist = result.get("downline");
			// Rebuilt from scratch, online contacts first and offline after, each part sorted by
			// sort_key.
			friendlist.clear();
			if (onlinelist == null || onlinelist.size() == 0) {

			} else {
				sortListByWord(onlinelist);
				friendlist.addAll(onlinelist);
			}
			if (downlinelist == null || downlinelist.size() == 0) {

			} else {
				sortListByWord(downlinelist);
				friendlist.addAll(downlinelist);
			}
			// A new adapter starts with no checks, so the count is reset to zero.
			addFriendsAdapter = new AddFriendsAdapter(mContext, friendlist, selectfriendsInfos);
			lv_add_friends.setAdapter(addFriendsAdapter);
			tv_friends_num.setText(0+"/"+friendlist.size());

		}

		@Override
		protected Map<String, List<ImContact>> doInBackground(Void... arg0) {
			// Stays null if either query throws, which onPostExecute treats as nothing to show. A
			// list that comes back empty is left out of the map.
			Map<String, List<ImContact>> resultmap = null;
			try {
				resultmap = new HashMap<String, List<ImContact>>();
				List<ImContact> onlinelist = imDbManager
						.getOnlineListContact("我的好友");
				List<ImContact> downlinelist = imDbManager
						.getdownlineListContact("我的好友");

				if (onlinelist.size() != 0) {
					resultmap.put("online", onlinelist);
				}

				if (downlinelist.size() != 0) {
					resultmap.put("downline", downlinelist);
				}

			} catch (Exception e) {
				resultmap = null;
			}

			return resultmap;
		}
	}

	/**
	 * Fetches details for the parsed usernames in one HTTP POST and adds the matching friends to
	 * friendlist.
	 */
	public class AsycnTaskForBatchIm extends
			AsyncTask<ArrayList<ImContact>, Void, Boolean> {
		List<FriendAgentInfo> list = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ArrayList<ImContact>... params) {
			// Joins the usernames with commas, e.g. [a,b,c] gives "a,b,c".
			String usernames = "";
			ArrayList<ImContact> arrayList = params[0];
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					usernames = arrayList.get(i).username;
				} else {
					usernames += "," + arrayList.get(i).username;
				}
			}
			Boolean isbool = false;
			Map<String, String> map = new HashMap<String, String>();
			map.put("usernames", usernames);

			try {
				// 对数据进行处理
				if (map.size() > 0) {
					String url = NetConstants.HTTP_URL_XF + "198.aspx";
					NetManager nm = new NetManager();
					String xmlresult = nm.getContentByString(nm.createPostRequest(url, map));
					QueryScoreResult<FriendAgentInfo> scoreResult = XmlParserManager
							.getQueryScoreResult(xmlresult, "one",
									FriendAgentInfo.class);

					// Friends are added only when the parsed reply exists and its result is
					// "10000"; otherwise the task still reports success with nothing added.
					if (scoreResult != null
							&& (("10000").equals(scoreResult.result))) {
						if (scoreResult.getList() != null) {
							list = scoreResult.getList();
							for (int a = 0; a < list.size(); a++) {
								FriendAgentInfo  friendAgentInfo = list.get(a);
								// Only usernames present in pair are kept, each becoming an
								// ImContact with pair's online value and group "我的好友".
								if (pair.containsKey(friendAgentInfo.username)) {// 过滤出好友
									ImContact imContact = new ImContact(
											list.get(a),
											pair.get(list.get(a).username).online,
											"我的好友");
									friendlist.add(imContact);
								}
							}
						}
					}
				}
				// True unless the request or parsing threw, whatever the reply's result code.
				isbool = true;
			} catch (Exception e) {
				isbool = false;
				e.printStackTrace();
			}
			return isbool;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure the friend list comes from the local database instead.
			if (!result) {
				getNativeData();
				return;
			}
			addFriendsAdapter = new AddFriendsAdapter(mContext, friendlist, selectfriendsInfos);
			lv_add_friends.setAdapter(addFriendsAdapter);
			tv_friends_num.setText(0+"/"+friendlist.size());
		}
	}
	/** 对联系人进行排序 */
	private void sortListByWord(List<ImContact> list) {
		// Sorts in place by sort_key, ignoring case: each position i is compared with every later
		// j and the two are swapped when i's key is greater. That is O(n²) list operations.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			for (int j = i + 1; j < len; j++) {
				if (list.get(i).sort_key.compareToIgnoreCase(list.get(j).sort_key) > 0) {
					ImContact temp_contact = list.get(i);
					ImContact temp_j = list.get(j);
					// Swap by remove and insert: after the first pair, position i holds j's
					// contact, and the second pair puts i's old contact at j.
					list.remove(i);
					list.add(i, temp_j);
					list.remove(j);
					list.add(j, temp_contact);
				}
			}
		}
	}
	
	/**
	 * Restores the non-search page; isNoData picks between the empty message and the friend list.
	 */
	private void showPage1(boolean isNoData) {
		
		rl_search_border_top.setVisibility(View.GONE);
		iv_tu.setVisibility(View.GONE);
		fl_recommend_pop_bg.setVisibility(View.GONE);
		rl_search_border.setVisibility(View.VISIBLE);
		tv_finish.setVisibility(View.VISIBLE);
		ll_show_friend_num.setVisibility(View.VISIBLE);
		if (isNoData) {
			ll_nodata.setVisibility(View.VISIBLE);
			tv_add.setVisibility(View.VISIBLE);
			tv_add.setText("您还没有添加好友哦！");
			lv_add_friends.setVisibility(View.GONE);
		} else {
			ll_nodata.setVisibility(View.GONE);
			lv_add_friends.setVisibility(View.VISIBLE);
			// Reuses the adapter already on the list and points it back at friendlist; otherwise
			// attaches addFriendsAdapter.
			ListAdapter temp_adapter = lv_add_friends.getAdapter();
			if (temp_adapter != null
					&& temp_adapter instanceof AddFriendsAdapter) {
				addFriendsAdapter = (AddFriendsAdapter) temp_adapter;
				addFriendsAdapter.update(friendlist);
			} else {
				lv_add_friends.setAdapter(addFriendsAdapter);

			}
		}

	}
	
	/**
	 * Checks saved when a search starts, keyed by friendlist position; read when marking search
	 * rows and again when merging back on cancel.
	 */
	private Map<Integer, Boolean> testMap=new HashMap<Integer, Boolean>();
	/**
	 * Checked rows counted toward the limit. Outside search it is rebuilt from mapChecked; during
	 * search it changes by one per toggle.
	 */
	private int checkedNum;
}
