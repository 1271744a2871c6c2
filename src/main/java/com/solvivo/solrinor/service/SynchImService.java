/*
 * Fetches the user's chat buddy list and syncs it into the local contact database, then stops
 * itself. onCreate starts a thread that waits two seconds and, only if the static flag is true,
 * sends a "getbuddy" request through ChatService.client and registers for the reply on the app
 * event bus under a fresh messagekey. getbuddyStart parses the reply into blacklisted names and
 * friends, and guolvContact compares the friends with the stored ones to build add and delete
 * lists. AsycnTaskForBatchImContact then fetches details for the added names over HTTP, stores
 * them, and removes the deleted names.
 */
package com.solvivo.solrinor.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.solvivo.app.entity.FriendAgentInfo;
import com.solvivo.app.entity.ImContact;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.manager.XmlParserManager;
import com.solvivo.app.net.NetConstants;
import com.solvivo.app.net.NetManager;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.chatManager.tools.Chat;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;
import com.solvivo.solrinor.chatManager.tools.ImDbManager;
import com.solvivo.solrinor.chatManager.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SynchImService extends Service implements Runnable {

	public static Activity currentActivity;
	private Thread thread;
	/**
	 * Static, so it is shared by every instance of this service; run sends the request only if it
	 * is true, and this class only ever sets it to false, in onDestroy.
	 */
	public static boolean flag = false;
	private ImDbManager manager;
	private boolean friend = false;
	private MyApplication mApp;
	/**
	 * Maps each friend name from the latest reply to an ImContact holding its online state; the
	 * AsyncTask reads it, so getbuddyStart must fill it before the task runs.
	 */
	public HashMap<String, ImContact> pair;
	 /**
	  * Collects blacklisted names with their "x:" and "l:" prefixes removed; it is never cleared,
	  * so it keeps growing across replies for the life of this instance.
	  */
	 private HashSet<String> blacklist = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		UtilsLog.e("getbuddy", "-----SynchImService----onCreate------");
		super.onCreate();
		mApp = MyApplication.getSelf();
		manager = new ImDbManager(this);
		// The two-second wait and the send run on this thread rather than the main thread.
		thread = new Thread(this);
		thread.start();
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UtilsLog.e("getbuddy", "-----SynchImService----onStart------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		flag = false;
		UtilsLog.e("getbuddy", "---SynchImService----onDestroy---");
	}

	@Override
	public void run() {
		try {
			Thread.sleep(2000); // 等待socket连接2秒
			// flag is read once, after the sleep; any exception from the sleep or the request is
			// caught and ignored here.
			if(flag){
				getUsernamesContact();
			}
		} catch (Exception e) {

		}
	}

	private void getUsernamesContact() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddy");
		// The sender is sent with the "x:" prefix, the same prefix that getbuddyStart strips from
		// names in the reply.
		map.put("form", "x:" + mApp.getUserInfo().username);
		map.put("sendto", "");
		map.put("cliengetbuddyype", "phone");
		map.put("type", "xf");
		map.put("message", "");
		map.put("agentname", mApp.getUserInfo().realname);

		// A random key, so the registration below matches this request's reply only.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		String info;
		try {
			info = Tools.getJsonForMap(map);
			UtilsLog.e("info", "--------getJsonForMap-------" + info);
			// With no client nothing is sent and the service stops without waiting for a reply.
			if (ChatService.client != null) {
				ChatService.client.send(info);
			} else {
				stopSelf();
				return;
			}
			MyApplication.getSelf().eBus.register(this, "getbuddy", messagekey);
		} catch (Exception e) {
			friend = true;
			if (friend)
			stopSelf();
		}
		

	}

	// 获取好友agentusername 对应的userid
	public class AsycnTaskForBatchImContact extends
			AsyncTask<HashMap<String, List<String>>, Void, Boolean> {

		/**
		 * Filled only when the server answers with result "10000" and a non-null list.
		 */
		List<FriendAgentInfo> list = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(
				HashMap<String, List<String>>... params) {

			UtilsLog.e("getbuddy", params[0].get("add").size() + "-----------"
					+ params[0].get("add").size());

			// Joins the added names with commas, e.g. ["a","b","c"] gives "a,b,c".
			String usernames = "";
			for (int i = 0; i < params[0].get("add").size(); i++) {
				if (i == 0) {
					usernames = params[0].get("add").get(i);
				} else {
					usernames += "," + params[0].get("add").get(i);
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			// With no added names the usernames parameter is left out of the POST.
			if (params[0].get("add").size() > 0) {
				map.put("usernames", usernames);
			}
			try {
				boolean isShareTest = new ShareUtils(MyApplication.getSelf())
						.getBooleanForShare("testUrl", "isShareTest");
				if (isShareTest) {
					// Assigns the static base URL, so every other reader of
					// NetConstants.HTTP_URL_XF sees the choice made here.
					NetConstants.HTTP_URL_XF = "http://test-api.example/";
				} else {
					NetConstants.HTTP_URL_XF = "https://api.example/app/";
				}
				String url = NetConstants.HTTP_URL_XF + "198.aspx";

				NetManager netmanager = new NetManager();
				String xml = netmanager.getContentByString(netmanager.createPostRequest(url, map));

				QueryScoreResult<FriendAgentInfo> result = XmlParserManager
						.getQueryScoreResult(xml, "one",
								FriendAgentInfo.class);

				UtilsLog.e("getbuddy","--------result-------"+ result.result);
				//更新联系人列表
				if (result != null && "10000".equals(result.result)
						&& result.getList() != null) {
					list = result.getList();
					ImContact imContact;
					// 修改状态在线，不在线
					if (list != null ) {
						for (int i = 0; i < list.size(); i++) {
							// Only names present in pair are stored; the online state comes from
							// pair and the group is set to "我的好友".
							if(pair.containsKey(list.get(i).username))
								{
								imContact = new ImContact(list.get(i),pair.get(list.get(i).username).online,"我的好友");
								ImContact im = manager.getImContactContent(list.get(i).username);
								if(im!=null){
									// Carries over the stored isDeleteFriend value, so inserting
									// the row again does not reset it.
									imContact.isDeleteFriend = im.isDeleteFriend;
								}
								manager.insertContact(imContact);
								UtilsLog.e("getbuddy","--------imContact-------"+ imContact.toString());
							}
						}
					}
					
				}

				for (int i = 0; i < params[0].get("delete").size(); i++) {
					manager.daleteContact(manager.getImContactContent(params[0].get("delete").get(i)));
				}
				// Returns true once at least one contact was fetched; otherwise control falls
				// through to the second try block.
				if(list.size() >0){
					return true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				friend = true;
				if (friend)
				stopSelf();
			}
			
			// Deletes the names in the delete list again, then returns true if there were any
			// deletions or if any contacts were fetched.
			try {
				int size_delete =  params[0].get("delete").size();
				if (size_delete  > 0) {
					for (int i = 0; i < size_delete; i++) {
						manager.daleteContact(manager.getImContactContent(params[0].get("delete").get(i)));
					}
					return true;
				}else{
					if(list.size() >0){return true;}
				}
			} catch (Exception e) {
			}
			return false;
			
			
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			// The service stops after the task finishes, whatever its result.
			friend = true;
			if (friend)
			stopSelf();
		}
	}

	public void getbuddyStart(String msg) {
		Log.e("getbuddy", "start=====" + msg);
		try {
			Chat chat = new Chat(msg);
			ArrayList<String> adds = new ArrayList<String>();
			pair = new HashMap<String, ImContact>();

			// Entries are tab-separated, each "name,group,online"; e.g. "x:l:amy,我的好友,-1" becomes
			// username "amy" with online "0".
			String[] myfriends = chat.message.split("\\t");
			UtilsLog.e("getbuddy", "-----------" + chat.message);
			UtilsLog.e("getbuddy", "-----------" + myfriends[0]);
			for (int i = 0; i < myfriends.length; i++) {
				String[] temp = myfriends[i].split(",");
				UtilsLog.e("getbuddy",temp.length + "--for---" + myfriends[i]);
				if (!StringUtils.isNullOrEmpty(temp[0])) {
					String name;
					// For a blacklist entry, the stripped name goes into blacklist, and the raw
					// name, prefixes included, is marked "1" in ChatDbManager.
					if ("黑名单".equals(temp[1])) {
						if (temp[0].startsWith("x:"))
							name = temp[0].substring(2);
						else
							name = temp[0];
						if (name.startsWith("l:"))
							name = name.substring(2);
						if (!StringUtils.isNullOrEmpty(name)) // 去掉名字为空的好友
							blacklist.add(name);
						new ChatDbManager(mApp.getApplicationContext()).updateBlacklist(temp[0],"1");
					} else if ("我的好友".equals(temp[1])) {
						if (temp[0].startsWith("x:"))
							name = temp[0].substring(2);
						else
							name = temp[0];
						if (name.startsWith("l:"))
							name = name.substring(2);
						if (!StringUtils.isNullOrEmpty(name)) {// 去掉名字为空的好友
							ImContact imContact = new ImContact();
							imContact.username = name;
							imContact.contact_group_id = temp[1];
							if ("-1".equals(temp[2])) {
								imContact.online = "0";
							} else {
								imContact.online = temp[2];
							}
							imContact.isdelete = "0";
							adds.add(imContact.username);
							pair.put(imContact.username, imContact);
						}
						
					}
				}
			}
			// A name in both groups is dropped from the friends, so a blacklisted name is neither
			// added nor kept in pair.
			if (blacklist != null && blacklist.size() > 0) {
				for (String list : blacklist) {
					if (adds.contains(list)) {
						adds.remove(list);
						pair.remove(list);
					}
				}
			}
			// guolvContact removes entries from this map, so it must not be one that other code
			// still uses.
			HashMap<String, ImContact> map = manager.getFriendMapContent();
			HashMap<String, List<String>> allFriends = guolvContact(adds, map);
			// guolvContact always returns both the "add" and "delete" keys, so this check always
			// passes and the task always starts.
			if (allFriends.size() > 0) {
				new AsycnTaskForBatchImContact().execute(allFriends);
			}
		} catch (Exception e) {
			UtilsLog.e("getbuddy", "----Exception----" + e);
			e.printStackTrace();
			friend = true;
			if (friend)
			stopSelf();
		}

	}

	/**
	 * The stop does not depend on msg.
	 */
	public void getbuddyEnd(String msg) {
		Log.e("getbuddy", "end=====" + msg);
		friend = true;
		if (friend)
		stopSelf();
	}

	/**
	 * Removes each added name from the stored map and returns the rest as the delete list; e.g.
	 * adds [a,b] with stored {a,c} gives add [a,b] and delete [c].
	 */
	private static HashMap<String, List<String>> guolvContact(List<String> adds,
			HashMap<String, ImContact> map) {
		int size = adds.size();
		for (int i = 0; i < size; i++) {
			String add = adds.get(i);
			if (map.get(add) != null) {
				map.remove(add);
			}
		}
		ArrayList<String> delete = new ArrayList<String>();
		for (Map.Entry<String, ImContact> list : map.entrySet()) {
			delete.add(list.getKey() + "");
		}
		HashMap<String, List<String>> allFriends = new HashMap<String, List<String>>();
		allFriends.put("add", adds);
		allFriends.put("delete", delete);

		return allFriends;

	}

}
