/*
 * Keeps the local IM friend table in step with the server's friend list. onCreate starts a thread
 * that waits two seconds and, only if the static flag is set, sends a getbuddy command over
 * ChatService.client and registers with eBus under a fresh message key. getbuddyStart parses the
 * reply into the pair map and a name list, drops blacklisted names, and diffs the list against the
 * local table. It then hands the add and delete sets to an AsyncTask that fetches details over
 * HTTP and writes the table. Every ending path, success or failure, calls stopSelf.
 */
package solrinor.app.xfb.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.solvivo.solrinor.AgentApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ImDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.entity.FriendAgentInfo;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

/*
 * 同步好友列表信息
 */
public class SynchImService extends Service implements Runnable {
	private AgentApp mApp;
	/**
	 * Checked once by run after its wait; onDestroy resets it to false, so a new instance sends
	 * nothing unless it is set again.
	 */
	public static boolean flag = false;
	/**
	 * Server friends keyed by stripped username, rebuilt by each getbuddyStart call before the
	 * batch task is launched; the task reads it to look up online status.
	 */
	public HashMap<String, ImContact> pair;
	private Thread thread;
	public static Activity currentActivity;
	private ImDbManager manager;
	private boolean friend = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service that clients cannot bind to.
		return null;
	}

	@Override
	public void onCreate() {
		UtilsLog.e("getbuddy", "-----SynchImService----onCreate------");
		super.onCreate();
		mApp = AgentApp.getSelf();
		manager = new ImDbManager(this);
		// The request is sent from this worker thread rather than the main thread; onStart does no
		// work of its own.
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

	/**
	 * Blacklisted usernames with any x: or l: prefix removed; it lives as long as the service
	 * instance and is never cleared, so names from earlier replies still filter later ones.
	 */
	private HashSet<String> blacklist = new HashSet<String>();

	/**
	 * 发送getbuddy命令 获取用户好友
	 */
	private void getUsernamesContact() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddy");
		map.put("form", "x:" + mApp.getUserInfo_Xfb().username);
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "xf");
		map.put("message", "");
		map.put("agentname", mApp.getUserInfo_Xfb().realname);
		// The same random key is sent in the payload and passed to eBus.register together with the
		// command name.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		String info;
		try {
			info = Tools.getJsonForMap(map);
			UtilsLog.e("info", "--------getJsonForMap-------" + info);
			ChatService.client.send(info);
			AgentApp.getSelf().eBus.register(this, "getbuddy", messagekey);
		} catch (Exception e2) {
			// Any failure while building or sending the request ends the service at once.
			friend = true;
			if (friend) {
				stopSelf();
			}
		}
	}

	/**
	 * 比较本地和服务器获取的通讯录的内容差异 先删除本地的相同项，即可得到删除项和添加项
	 */
	private static HashMap<String, List<String>> guolvContact(List<String> array,
	        HashMap<String, ImContact> local) {
		// Removes from the caller's local map every name the server lists, so what remains becomes
		// the delete set. The add set is the whole server list, not only new names, so existing
		// friends are fetched again. Example: server [a, b] and local {b, c} give add [a, b] and
		// delete [c].
		int size = array.size();
		for (int i = 0; i < size; i++) {
			String usernames = array.get(i);
			if (local.get(usernames) != null) {
				local.remove(usernames);
			}
		}
		List<String> delete = new ArrayList<String>();
		Iterator<Entry<String, ImContact>> iterator = local.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, ImContact> entry = iterator.next();
			delete.add(String.valueOf(entry.getKey()));
		}
		HashMap<String, List<String>> addAndDelete = new HashMap<String, List<String>>();
		addAndDelete.put("add", array);
		addAndDelete.put("delete", delete);
		return addAndDelete;
	}

	/**
	 * 处理收到的getbuddy消息中的通讯录内容
	 * 
	 * @param data
	 */
	public void getbuddyStart(String data) {
		Log.e("getbuddy", "start=====" + data);
		try {
			// Chat parses the raw payload; its message holds tab-separated entries of the form
			// name,group,online, such as x:abc,我的好友,-1.
			Chat chat = new Chat(data);
			List<String> stringList = new ArrayList<String>();
			pair = new HashMap<String, ImContact>();
			String my_friend[] = chat.message.split("\\t");
			UtilsLog.e("getbuddy", "-----------" + chat.message);
			UtilsLog.e("getbuddy", "-----------" + my_friend[0]);
			for (int j = 0; j < my_friend.length; j++) {
				String friendStr[] = my_friend[j].split(",");
				UtilsLog.e("getbuddy", friendStr.length + "--for---" + my_friend[j]);
				// An entry with fewer than two comma fields throws here and lands in the catch,
				// which stops the service; entries in groups other than 黑名单 and 我的好友 are skipped.
				if (!StringUtils.isNullOrEmpty(friendStr[0])) {
					if ("黑名单".equals(friendStr[1])) {
						String blackName = friendStr[0];
						// Strips an x: prefix and then an l: prefix, so x:l:abc becomes abc;
						// updateBlacklist still receives the unstripped name.
						if (blackName.startsWith("x:")) {
							blackName = blackName.substring(2);
						} else {
							blackName = friendStr[0];
						}
						if (blackName.startsWith("l:")) {
							blackName = blackName.substring(2);
						}
						if (!StringUtils.isNullOrEmpty(blackName)) {
							blacklist.add(blackName);
						}
						ChatDbManager mFriendDbLite = new ChatDbManager(mApp.getApplicationContext());
						mFriendDbLite.updateBlacklist(friendStr[0], "1");
					} else if ("我的好友".equals(friendStr[1])) {
						String username = friendStr[0];

						if (username.startsWith("x:")) {
							username = username.substring(2);
						} else {
							username = friendStr[0];
						}
						if (username.startsWith("l:")) {
							username = username.substring(2);
						}
						if (!StringUtils.isNullOrEmpty(username)) {
							ImContact friendContact = new ImContact();
							friendContact.username = username;
							friendContact.contact_group_id = friendStr[1];
							// An online value of -1 is stored as 0, so x:abc,我的好友,-1 yields
							// username abc with online 0; an entry without a third field throws.
							if ("-1".equals(friendStr[2])) {
								friendContact.online = "0";
							} else {
								friendContact.online = friendStr[2];
							}
							friendContact.isdelete = "0";
							stringList.add(friendContact.username);
							pair.put(friendContact.username, friendContact);
						}
					}
				}
			}
			// Blacklisting wins over friendship: a name listed in both groups is dropped from the
			// add list and from pair.
			if (blacklist != null && blacklist.size() > 0) {
				for (String userName : blacklist) {
					if (stringList.contains(userName)) {
						stringList.remove(userName);
						pair.remove(userName);
					}
				}
			}
			HashMap<String, ImContact> local = manager.getFriendMapContent();
			HashMap<String, List<String>> result = guolvContact(stringList, local);
			// guolvContact always returns both keys, so the task runs after every successful
			// parse, even when both sets are empty.
			if (result.size() > 0) {
				AsycnTaskForBatchImContact task = new AsycnTaskForBatchImContact();
				task.execute(result);
			}
		} catch (Exception e1) {
			UtilsLog.e("getbuddy", "----Exception----" + e1);
			e1.printStackTrace();
			friend = true;
			if (friend) {
				stopSelf();
			}
		}
	}

	/**
	 * Stops the service on the end notice without checking whether the batch task is still
	 * running.
	 */
	public void getbuddyEnd(String data) {
		Log.e("getbuddy", "end=====" + data);
		friend = true;
		if (friend) {
			stopSelf();
		}
	}

	@Override
	public void run() {
		try {
			// Waits two seconds before checking flag; any exception here, including an interrupt,
			// is ignored.
			Thread.sleep(2000);
			if (flag) {
				getUsernamesContact();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the HTTP lookup and the database writes off the main thread; params[0] is the
	 * add/delete map from guolvContact, and online status comes from the outer pair map.
	 */
	public class AsycnTaskForBatchImContact extends AsyncTask<HashMap<String, List<String>>, Void, Boolean> {
		List<FriendAgentInfo> list = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(HashMap<String, List<String>>... params) {
			UtilsLog.e("getbuddy", params[0].get("add").size() + "-----------" + params[0].get("add").size());
			String usernames = "";
			// Joins add names with commas, so [a, b] becomes a,b; with an empty add list the
			// usernames parameter is left out of the POST.
			for (int i = 0; i < params[0].get("add").size(); i++) {
				if (i == 0) {
					usernames = params[0].get("add").get(i);
				} else {
					usernames += "," + params[0].get("add").get(i);
				}
			}

			Map<String, String> maps = new HashMap<String, String>();
			if (params[0].get("add").size() > 0) {
				maps.put("usernames", usernames);
			}
			try {
				String url = NetConstants.HTTP_URL_XF + "198.aspx";
				NetManager netManager = new NetManager();
				String XML = netManager.getContentByString(netManager.createPostRequest(url, maps));

				// Contacts are written only when the result code is 10000 and a list came back,
				// and only for returned usernames present in pair, always with group 我的好友.
				QueryScoreResult<FriendAgentInfo> result = XmlParserManager.getQueryScoreResult(XML, "one",
				        FriendAgentInfo.class);
				UtilsLog.e("getbuddy", "--------result-------" + result.result);
				if (result != null && "10000".equals(result.result) && result.getList() != null) {
					list = result.getList();
					if (list != null) {
						for (int j = 0; j < list.size(); j++) {
							if (pair.containsKey(list.get(j).username)) {
								ImContact imContact = new ImContact(list.get(j), pair.get(list.get(j).username).online,
								        "我的好友");
								// Copies isDeleteFriend from the existing local row, so
								// re-inserting a known friend keeps that flag.
								ImContact contact = manager.getImContactContent(list.get(j).username);
								if (contact != null) {
									imContact.isDeleteFriend = contact.isDeleteFriend;
								}
								manager.insertContact(imContact);
								UtilsLog.e("getbuddy", "--------imContact-------" + imContact.toString());
							}
						}
					}
				}

				// Removes the local rows for names the server no longer lists.
				int size = params[0].get("delete").size();
				for (int i = 0; i < size; i++) {
					manager.daleteContact(manager.getImContactContent(params[0].get("delete").get(i)));
				}
				if (list.size() > 0) {
					return true;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				friend = true;
				if (friend) {
					stopSelf();
				}
			}
			// Reached when the first block did not return true; it runs the delete pass again and
			// returns true if there were deletions or list holds entries.
			try {
				// 从服务器删除好友
				int size = params[0].get("delete").size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						manager.daleteContact(manager.getImContactContent(params[0].get("delete").get(i)));
					}
					return true;
				} else if (list.size() > 0) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Stops the service whatever the Boolean result was.
			friend = true;
			if (friend) {
				stopSelf();
			}
		}
	}
}
