/*
 * Keeps one WebSocket chat connection alive in the background for the logged-in account, and turns
 * incoming frames into stored records, screen refreshes and status-bar notifications. On create, a
 * device id is fixed. Then init() posts the account details from a worker thread through
 * Tools.getJson and parses the reply into chatMessage, whose wsurl and publickey initConnect later
 * uses to open the static WebSocketClient. Every socket event and relay result is posted as a
 * message code to MyHandler, which runs on the main thread and either refreshes whichever
 * registered activity is showing or posts a notification gated by notice(). Lost connections and
 * failed relay lookups go through reConnect, which spaces retries by the shared count and chooses
 * between repeating init and reusing chatMessage. A heartbeat thread per connection sends "t"
 * every alive_time milliseconds and also queues the sign-in and bidding reminders, which the
 * handler throttles to once a day.
 */
package com.solvivo.solrinor.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.Attest;
import com.solvivo.app.entity.BiddingInfo;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.ImContact;
import com.solvivo.app.entity.ProjnameList;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.RecieveWenDaInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.manager.SettingManager;
import com.solvivo.app.net.Apn;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.BiddingActivity;
import com.solvivo.solrinor.activity.CustomerListActivity;
import com.solvivo.solrinor.activity.IndexActivity;
import com.solvivo.solrinor.activity.RadarAndRecommandListActivity;
import com.solvivo.solrinor.activity.SignInActivity;
import com.solvivo.solrinor.activity.YunBackUpActivity;
import com.solvivo.solrinor.activity.ZiXunListActivity;
import com.solvivo.solrinor.activity.chat.ChatActivity;
import com.solvivo.solrinor.activity.chat.ChatListActivity;
import com.solvivo.solrinor.activity.chat.DialogActivity;
import com.solvivo.solrinor.chatManager.WebSocketClient;
import com.solvivo.solrinor.chatManager.tools.Chat;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;
import com.solvivo.solrinor.chatManager.tools.ChatMessage;
import com.solvivo.solrinor.chatManager.tools.ImDbManager;
import com.solvivo.solrinor.chatManager.tools.Tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * 聊天service
 */
public class ChatService extends Service {
	/**
	 * Text of the most recent chat notification, rebuilt by notifi for every message it announces.
	 */
	private String message;
	/**
	 * Message codes sent to MyHandler. Each what value picks one case in handleMessage. The socket
	 * callbacks, the relay thread and the heartbeat thread reach the main thread only through
	 * these codes.
	 */
	public static final int TRANSIT_OK = 1;// 中转成功
	public static final int TRANSIT_ERROR = 2;// 中转失败
	public static final int TRANSIT_FAIL = 3;// 服务器繁忙
	public static final int SERVICE_CANCEL = 4;// 服务器取消
	public static final int ALIVE = 5;// 服务器心跳
	public static final int CHAT_ERROR = 11;// 聊天服务器连接失败
	public static final int CHAT_OK = 10;// 聊天服务器连接成功
	public static final int COMMAND_MESSAGE = 100;// 普通消息
	public static final int COMMAND_RESP = 101;// 回复成功
	public static final int COMMAND_RESP_FAIL = 102;// 回复失败
	public static final int MSG_MANAGER = 104;// 管家消息
	public static final int CHAT_SEND_OK = 103;// 发送成功
	public static final int NOTICE_OK = 105;// 提醒保存客户
	public static final int SIGN_IN_NOTICE = 106;// 提醒每日签到
	public static final int BACKUP = 107;// 提醒备份客户
	public static final int MSG_ASK = 108;// 搜房问答
	public static final int MSG_SECRETARY = 200;// 小秘书消息
	public static final int MSG_QIANGDAN = 201;// 抢单通知
	public static final int MSG_GENJIN400 = 202;// 400跟进提醒
	public static final int MSG_SAVECONTACT400 = 203;// 400电话内容提醒
	public static final int MSG_TONGHANG = 204;// 同行推荐
	public static final int MSG_ZIXUN = 205;// 编辑推荐
	public static final int BID_NOTICE = 109;// 经纪人竞价排名通知
	/**
	 * Project code taken by GetApproveHouseAsy from the first project whose is_zygw_house is "1".
	 * It stays null until that task succeeds, and it is passed to SignInActivity as the
	 * approve_house extra.
	 */
	public String approve_house;
	/**
	 * Sender and user_key of the chat that started SendMsgQiankeAsy. The task reads these fields
	 * when it runs rather than receiving them as arguments, so they must be set before execute()
	 * is called.
	 */
	public String tempname;
	private String user_key;

	/**
	 * Screens that MyHandler may refresh. Each branch casts only after an instanceof check, so
	 * while a field still holds the plain Activity created here, its branch is skipped and the
	 * handler falls through to a notification or to nothing.
	 */
	public static Activity CurrentChatActivity = new Activity();
	public static Activity CurrentChatListActivity = new Activity();
	public static Activity CurrentChatHomeActivity = new Activity();
	public static Activity CurrentChatTabActivity = new Activity();
	public static Activity CurrentChatRadarorRecActivity = new Activity();
	public static Activity CurrentZiXunListActivity = new Activity();
	/**
	 * True from onConnect or any received frame until a disconnect, an error or a relay result
	 * clears it. The heartbeat loop ends as soon as it sees false.
	 */
	public static boolean isConnect = false;
	/**
	 * Set only by isNotice and read by the NOTICE_OK case, which uses it to pick the reminder
	 * wording and the preference key that records when the reminder was shown.
	 */
	public static int TYPE = 0;// TYPE==1---没有客户 TYPE==2---有客户两周以上未跟进
	/**
	 * Shared across threads. It is replaced on each initConnect and used by the heartbeat, the
	 * receipt thread and send().
	 */
	public static WebSocketClient client;
	/**
	 * Heartbeat interval in milliseconds: 40000 means 40 seconds between "t" frames. alive_from
	 * holds the time the last frame arrived.
	 */
	public static int alive_time = 40000;
	public static long alive_from = 0;
	/**
	 * Parameter lists used to look up startForeground(int, Notification) and
	 * stopForeground(boolean) by reflection. The two arg arrays below are reused for every
	 * reflective call.
	 */
	private static final Class[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };
	private NotificationManager mNM;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	/**
	 * Created while the service object is constructed, which Android does on the main thread. So
	 * handleMessage and every postDelayed retry run there, even when posted from socket or worker
	 * threads.
	 */
	MyHandler handler = new MyHandler();
	private Thread mThread;
	/**
	 * Reconnect attempt counter. It is reset to 1 on connect and on each received frame, and
	 * reConnect advances it to choose the next delay.
	 */
	private int count = 1;
	/**
	 * Device id sent to the relay and as the imeinew header; resolved once in onCreate.
	 */
	String imei = "";
	public static String userName = "";
	public static String toUserName;
	public static String pass = "";
	ShareUtils share = new ShareUtils(this);
	/**
	 * Maps a user_key to a notification id in 100..1099, chosen at random on first use. Later
	 * notifications from the same source reuse that slot and replace each other.
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Once true, init and initConnect stop the service instead of connecting. It is set by
	 * onDestroy, onclose and SERVICE_CANCEL and is never cleared.
	 */
	private boolean isClose = false;
	protected MyApplication mApp = MyApplication.getSelf();
	UserInfo u;
	/**
	 * True after the relay lookup failed. It makes the next scheduled retry repeat init rather
	 * than reconnect with the old chatMessage.
	 */
	boolean isInitFail = false;

	/**
	 * Time of the last successful relay lookup; a retry more than 12 hours later repeats init.
	 */
	private long transiTime = 0;
	public static final String TIME = "times";
	private BiddingInfo info = new BiddingInfo();
	private DB db;
	/**
	 * Incremented by isNotice for each valid customer whose last follow-up is over 14 days old, up
	 * to the point where isNotice returns. It is shown in the TYPE 2 reminder text.
	 */
	private int NO_FLLOW_COUNT;
	private ImDbManager imDbManager;
	private NotificationManager notifiManager;
	private ChatDbManager chatDbManager;
	// 解析问答消息内容
	private String regEx = "<askuserid>(.*)</askuserid>"
			+ "<askusername>(.*)</askusername>"
			+ "<askcity>(.*)</askcity>"
			+ "<newcode>(.*)</newcode>"
			+ "<asktime>(.*)</asktime>"
			+ "<askid>(.*)</askid>"
			+ "<asktitle>(.*)</asktitle>";
	/**
	 * Relay reply holding wsurl and publickey. initConnect reads both, so a successful init
	 * (TRANSIT_OK) must come before its first call.
	 */
	ChatMessage chatMessage;
	boolean isBidend = false;
	boolean isBidresult = false;
	Date date_now = null;
	Date date_start = null;
	Date date_end = null;
	Date data_result = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// redoes the whole connection sequence.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		// The user info is captured once in u, and the reminder cases read u.userid later without
		// checking it again.
		u = mApp.getUserInfo();
		super.onCreate();
		db = MyApplication.getSelf().getDb();

		UtilsLog.e("chat", "service创建");
		count = 1;
		imDbManager = new ImDbManager(this);
		// Device id resolution: Apn.imei if already set, else the stored "imeinew" preference,
		// else a new id from next(), which is stored and copied into Apn.imei. A stored value
		// found here is not copied into Apn.imei.
		if (StringUtils.isNullOrEmpty(Apn.imei)) {
			imei = share.getStringForShare("imei", "imeinew");
			if (imei == null || StringUtils.isNullOrEmpty(imei)) {
				imei = next();
				Apn.imei = imei;
				share.setStringForShare("imei", "imeinew", imei);
			}
		} else {
			imei = Apn.imei;
		}
		chatDbManager = new ChatDbManager(this);
		UtilsLog.e("chat", "imi_" + imei);
		notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		isConnect = false;
		// Exceptions thrown while starting init are swallowed here. Failures inside its worker
		// thread come back as TRANSIT_FAIL or TRANSIT_ERROR instead.
		try {
			init();
		} catch (Exception e) {

		}
		// The project lookup sends the user id in its request, so it is only started when one
		// exists.
		if (mApp.getUserInfo() != null
				&& (mApp.getUserInfo().userid != null)) {
			new GetApproveHouseAsy().execute();
		}
	}

	/**
	 * Builds a device id from the current time (year, month, day, hour, minute, second), then a
	 * five-digit sequence, then four random digits. seq starts at 0 on every call, so the sequence
	 * field is always "00000". %tk prints the hour without a leading zero, so before ten o'clock
	 * the id is 22 characters instead of 23.
	 */
	private String next() {
		Date date = new Date();
		StringBuilder buf = new StringBuilder();
		int seq = 0;
		int ROTATION = 99999;
		if (seq > ROTATION)
			seq = 0;
		buf.delete(0, buf.length());
		date.setTime(System.currentTimeMillis());

		String randomNum = "";
		Random random = new Random();
		StringBuilder random_num = new StringBuilder();
		int i = 0;
		// Appends one random digit per pass until the string has four, giving a value from "0000"
		// to "9999".
		while (randomNum.length() < 4) {
			random_num.append(random.nextInt(10));
			randomNum = random_num.toString();
			i++;
		}
		String str = String.format("%1$tY%1$tm%1$td%1$tk%1$tM%1$tS%2$05d", date, seq++);
		str = str + randomNum;
		UtilsLog.e("imei", str);
		return str;
	}

	public String getForemostActivity() {
		// getRunningTasks(2).get(0) is the task on top. MyHandler compares its top activity's
		// class name with the app's package prefix to decide whether the app is in front.
		ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService("activity");
		ComponentName cn = mActivityManager.getRunningTasks(2).get(0).topActivity;
		return cn.getClassName();
	}

	public String getCurrentTime() {
		// The fixed layout "yyyy-MM-dd HH:mm:ss" lets callers cut out the hour with substring(11,
		// 13) and the minute with substring(14, 16).
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	public String getCurrentDate(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	private void reConnect() {
		// Stops the service when no user or no user id is left. Otherwise it tears down the old
		// client and schedules exactly one retry.
		UserInfo user = MyApplication.getSelf().getUserInfo();
		if (user != null) {
			if (StringUtils.isNullOrEmpty(user.userid)) {
				stopSelf();
			} else {
				isConnect = false;
				if (client != null) {
					// Teardown errors are only printed, so a broken client cannot prevent the
					// retry from being scheduled.
					try {
						client.stopThread();
						client.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Delay by attempt: count 1 to 3 waits 1 second, 4 to 13 waits 10, 14 waits 600,
				// 15 to 18 wait 30, and 19 onward wait 600. For example, the fifth failure in a
				// row has count 5 and retries after 10 seconds. Any received frame or successful
				// connect resets count to 1.
				if (count <= 3) {
					setDelayed(1);
				} else if (count <= 13) {
					setDelayed(10);
				} else if (count <= 14) {
					setDelayed(600);
				} else if (count <= 18) {
					setDelayed(30);
				} else if (count > 18) {
					setDelayed(600);
				}
				// Advanced after scheduling, so the delay just chosen used the count from before
				// this failure.
				count++;
			}
		} else {
			stopSelf();
		}
	}

	public long isSendSignIn() {
		// Returns 0 when no reminder is due, 1 for a first sign-in or a gap under a day, and
		// otherwise the whole days since the stored sign-in time. Only the 13 o'clock hour
		// qualifies: with h equal to 13, the rest of the condition is true for every minute.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		int h = Integer.parseInt(str.substring(11, 13));
		int m = Integer.parseInt(str.substring(14, 16));
		if (h == 13 && (m >= 0 && h < 14)) {
			try {
				// The stored sign-in time is read with "signintime" plus the user id and the user
				// id. When it is absent, the result is 1.
				if (!StringUtils.isNullOrEmpty(share.getStringForShare("signintime" + u.userid, u.userid))) {
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String signTime = share.getStringForShare("signintime" + u.userid, u.userid);

					String curdate = str.substring(0, 10);
					String signdate = signTime.substring(0, 10);
					// The same calendar date (the first ten characters) means the user already
					// signed in today, so 0 is returned.
					if (curdate.equals(signdate)) {
						return 0;
					} else if ((formatter1.parse(str).getTime() - formatter1
							.parse(share.getStringForShare("signintime" + u.userid, u.userid)).getTime()) + 1000000 < (24 * 60 * 60 * 1000)) {
						// A gap under 85,400,000 ms, about 23.7 hours, also counts as 1. Example:
						// signed in yesterday at 14:00 and checked today at 13:10, the gap is
						// 83,400,000 ms, so the result is 1.
						return 1;
					}
					// Otherwise whole days are returned by integer division: a gap of 3 days and 2
					// hours gives 3.
					return (formatter1.parse(str).getTime() - formatter1
							.parse(share.getStringForShare("signintime" + u.userid, u.userid)).getTime())
							/ (24 * 60 * 60 * 1000);
				} else {
					return 1;// 没有记录的签到情况就返回1,表示第一次
				}
			} catch (NumberFormatException e) {
				// Parse and number errors fall through to 0, so a malformed stored time suppresses
				// the reminder.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	// TYPE=1是没有客户且超过三天未提醒；TYPE=2是有客户超过两周没有跟进且超过一周未提醒。
	public boolean isNotice() {
		// Decides whether the customer reminder is due and sets TYPE: 1 when the user has no
		// customers, 2 when some valid customer has gone over 14 days without follow-up. TYPE is
		// reset first, so a false result leaves it at 0. Only minutes 31 to 39 of the 16 o'clock
		// hour qualify, and any exception returns false.
		TYPE = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		int h = Integer.parseInt(str.substring(11, 13));
		int m = Integer.parseInt(str.substring(14, 16));
		try {
			if (h == 16 && (m > 30 && m < 40)) {
				// With no customer rows for this user id, the reminder is due when no previous
				// TYPE 1 time is stored, or when the stored time is more than 72 hours
				// (259,200,000 ms) old.
				if (db.getCount(Customer.class, "userid=" + u.userid) == 0) {
					UtilsLog.i("===============1", formatter.parse(str).getTime() + "");
					UtilsLog.i("================string", share.getStringForShare("msgtype", "noticetime"));
					if (StringUtils.isNullOrEmpty(share.getStringForShare("msgtype", "noticetime"))) {
						TYPE = 1;
						return true;
					} else if (formatter.parse(str).getTime()
							- Long.parseLong(share.getStringForShare("msgtype", "noticetime")) > (72 * 60 * 60 * 1000)) {
						TYPE = 1;
						return true;
					}
				} else {
					// Scans customers whose userstate is '有效'. The first stale one that also
					// passes the weekly throttle returns TYPE 2 at once.
					List<Customer> list = db.queryAll(Customer.class, "userstate='有效'");
					NO_FLLOW_COUNT = 0;
					if (list != null && list.size() != 0) {
						String hist = null;
						for (Customer c : list) {
							hist = c.last_fllow_time;
							// 14 days is 1,209,600,000 ms and 7 days is 604,800,000 ms, both
							// within int range, so these int products do not overflow. A customer
							// with an unparsable last_fllow_time throws, which makes the whole
							// method return false.
							if (formatter.parse(str).getTime() - formatter.parse(hist).getTime() > (14 * 24 * 60 * 60 * 1000)) {
								NO_FLLOW_COUNT++;
								if (StringUtils.isNullOrEmpty(share.getStringForShare("msgtype1", "noticetime1"))) {
									TYPE = 2;
									return true;
								} else if (formatter.parse(str).getTime()
										- Long.parseLong(share.getStringForShare("msgtype1", "noticetime1")) > (7 * 24 * 60 * 60 * 1000)) {
									TYPE = 2;
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Extracts question details from a message body with regEx, whose seven groups must appear in
	 * the fixed tag order askuserid, askusername, askcity, newcode, asktime, askid, asktitle. Only
	 * the first match is stored, tagged with the chat's user_key, through db.add. An empty body or
	 * no match stores nothing. It runs on the main thread before the screens refresh.
	 */
	private void GetWenDaDetail(Chat chat) {
		if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
			Pattern pat = Pattern.compile(regEx);
			Matcher matcher = pat.matcher(chat.msgContent);
			boolean rs = matcher.find();
			RecieveWenDaInfo wendainfo = null;
			if (rs) {
				wendainfo = new RecieveWenDaInfo();
				wendainfo.askuserid = matcher.group(1);
				wendainfo.askusername = matcher.group(2);
				wendainfo.askcity = matcher.group(3);
				wendainfo.newcode = matcher.group(4);
				wendainfo.asktime = matcher.group(5);
				wendainfo.askid = matcher.group(6);
				wendainfo.asktitle = matcher.group(7);
				wendainfo.user_key = chat.user_key;
			}
			if (wendainfo != null) {
				db.add(wendainfo);
			}
		}
	}

	private void setDelayed(int time) {
		// Schedules one reconnect attempt on the main thread after time seconds.
		UtilsLog.e("chat", "重连次数==" + count + "\t重连时间==" + time);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A retry repeats the relay lookup when the last lookup failed, or when it
				// succeeded more than 12 hours (43,200,000 ms) ago; otherwise it reuses
				// chatMessage. While transiTime is still 0 the age test is true, so any retry
				// before the first success runs init.
				if (isInitFail || System.currentTimeMillis() - transiTime > (12 * 60 * 60 * 1000)) {
					init();
				} else {
					initConnect();
				}
			}
		}, time * 1000);
	}

	private void notifi(Chat chat) {
		// Notifies about a chat message that no visible screen took. Both the pending intent and
		// notify use 1 from j, so each chat notification replaces the previous one in the same
		// slot.
		int i = 0;
		int j = 1;
		if (map.containsKey(chat.user_key)) {
			i = map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		UtilsLog.e("=====", "chatservie+i=" + " " + i);
		Intent openintent = new Intent("com.solvivo.xf.intent.chat.refresh");
		openintent.putExtra("message", chat);
		openintent.putExtra("isnotice", "isnotice");
		// These totals come from ChatDbManager after onMessage has stored the message, so they
		// already include it.
		int new_count = chatDbManager.getAllNewCount();
		int personcount = chatDbManager.getCountPerson();
		UtilsLog.e("=====", "count_" + this.count);
		UtilsLog.e("=====", "new_count_" + new_count);
		String tip_name = "";
		// The sender's nickname from db.queryForChat is preferred as the display name, with
		// chat.agentname used when it is empty.
		String nickName = db.queryForChat(chat.form, mApp.getUserInfo().userid);
		if (!StringUtils.isNullOrEmpty(nickName)) {
			tip_name = nickName;
		} else {
			tip_name = chat.agentname;
		}
		// With at most one unread message, the count is forced to 1 and image, video and voice
		// messages get their own wording. With more, several senders get a combined text. Example:
		// 3 unread from 2 senders gives "2个联系人发来3条消息", while 3 from one sender gives the name
		// followed by "发来3条消息".
		if (new_count <= 1) {
			new_count = 1;

			if ("img".equals(chat.command)) {
				message = "[" + tip_name + "]发来一张图片";
			} else if ("video".equals(chat.command)) {
				message = "[" + tip_name + "]发来一条视频";
			} else if ("voice".equals(chat.command)) {
				message = "[" + tip_name + "]发来一段语音";
			} else {
				message = tip_name + "发来" + new_count + "条消息";
			}
		} else {
			if (personcount > 1) {
				message = personcount + "个联系人发来" + new_count + "条消息";
			} else {
				message = tip_name + "发来" + new_count + "条消息";
			}
		}
		Notification notifiChat = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		// notice returns false when message alerts are off or the time is outside the allowed
		// hours, and the notification is then dropped.
		if (notice(notifiChat)) {
			PendingIntent chatPending = PendingIntent.getActivity(this, j, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(this, "新房帮", message, chatPending);
			notifiManager.notify(j, notifiChat);
		}
	}

	private void notifi2(Chat chat) {
		// Notifies about an announcement. The id from map keeps one slot per user_key, so each
		// source's latest announcement replaces only its own. The ticker shows chat.form and the
		// body shows chat.message.
		int i = 0;
		int j = 2;
		if (map.containsKey(chat.user_key)) {
			i = map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}

		String message = chat.form;
		Notification notifiChat = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		if (notice(notifiChat)) {
			Intent openintent = new Intent("com.solvivo.xf.intent.chat_announce.refresh");
			openintent.putExtra("command", chat.command);
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("form", chat.form);
			openintent.putExtra("isnotice", "isnotice");
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent chatPending = PendingIntent.getActivity(this, i, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(this, "新房帮", chat.message, chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	private void notifi_wenda(Chat chat) {
		// Notifies about a question with fixed wording. The per-user_key id from map serves as
		// both the request code and the notification id.
		int i = 0;
		int j = 3;
		if (map.containsKey(chat.user_key)) {
			i = map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		String message = "搜房网友向您提出了问题";
		Notification notifiChat = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		if (notice(notifiChat)) {
			Intent openintent = new Intent("com.solvivo.xf.intent.chat_push.refresh");
			openintent.putExtra("command", chat.command);
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("form", chat.form);
			openintent.putExtra("isnotice", "isnotice");
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent chatPending = PendingIntent.getActivity(this, i, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(this, "新房帮", message, chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	private void notifi_secretary(Chat chat) {
		// Notifies about a notice message, and chat.purpose picks the screen it opens. score,
		// hongbao and bidresult have their own actions. xfbwenda opens the question list, or the
		// web screen with from "积分商城" when msgContent is "askjifen". Anything else opens the
		// secretary list.
		int i = 0;
		int j = 3;
		if (map.containsKey(chat.user_key)) {
			i = map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		String message = "新房帮小秘书";
		Notification notifiChat = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		if (notice(notifiChat)) {
			Intent openintent = null;
			if ((!StringUtils.isNullOrEmpty(chat.purpose)) && "score".equals(chat.purpose)) {
				openintent = new Intent("com.solvivo.xf.intent.chat_score.refresh");
			} else if ((!StringUtils.isNullOrEmpty(chat.purpose)) && "hongbao".equals(chat.purpose)) {
				openintent = new Intent("com.solvivo.xf.intent.chat_hongbao.refresh");
			} else if ((!StringUtils.isNullOrEmpty(chat.purpose)) && "bidresult".equals(chat.purpose)) {
				openintent = new Intent("com.solvivo.xf.intent.chat_bidding.refresh");
			} else if (!StringUtils.isNullOrEmpty(chat.purpose) && "xfbwenda".equals(chat.purpose)) {
				if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
					if ("askjifen".equals(chat.msgContent)) {
						openintent = new Intent("com.solvivo.xf.intent.wap.refresh");
						openintent.putExtra("from", "积分商城");
					} else {
						openintent = new Intent("com.solvivo.xf.intent.asklist.refresh");
					}
				} else {
					openintent = new Intent("com.solvivo.xf.intent.asklist.refresh");
				}
			} else {
				openintent = new Intent("com.solvivo.xf.intent.chat_secretary.refresh");
			}
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("message", chat);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent chatPending = PendingIntent.getActivity(this, i, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(this, "新房帮", message, chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	private void notifi_zixun(Chat chat) {
		// Notifies about a recommended article, passing msgContent as the xf_url extra of the
		// detail screen.
		int i = 0;
		int j = 3;
		if (map.containsKey(chat.user_key)) {
			i = map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		String message = chat.message;
		Notification notifiChat = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		if (notice(notifiChat)) {
			Intent openintent = new Intent("com.solvivo.xf.intent.zixun_detail.refresh");
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("message", chat);
			openintent.putExtra("xf_url", chat.msgContent);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent chatPending = PendingIntent.getActivity(this, i, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(this, "新房帮", message, chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	public synchronized void initConnect() {
		// Opens the WebSocket using chatMessage from a successful relay lookup and userName set by
		// init; both must already exist. synchronized keeps two threads from replacing client at
		// the same time.
		if (isClose) {
			stopSelf();
		} else {
			final UserInfo info = MyApplication.getSelf().getUserInfo();
			if (info == null) {
				stopSelf();
			} else {

				// A fresh list per call keeps headers from piling up across reconnects. A header
				// whose URL encoding fails is simply left out.
				extraHeaders = new ArrayList<BasicNameValuePair>();
				try {
					extraHeaders.add(new BasicNameValuePair("username", URLEncoder.encode(userName, "utf-8")));
				} catch (Exception e1) {
				}
				try {
					extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(info.city, "utf-8")));
				} catch (Exception e1) {
				}
				extraHeaders.add(new BasicNameValuePair("imeinew", imei));
				// The publickey from the relay reply travels as the Sec-WebSocket-Protocol header.
				extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol", chatMessage.publickey));
				UtilsLog.e("chat", "WebSocketClient连接");
				// The callbacks do their database work in place and hand every screen or
				// notification decision to handler as a message code.
				client = new WebSocketClient(URI.create(chatMessage.wsurl), new WebSocketClient.Handler() {
					private String name;
					// Per connection: name is the current sender with "x:" removed, and
					// isStopThread, raised by onStopThread, ends this connection's heartbeat.
					private boolean isStopThread = false;

					@Override
					public void onStopThread() {
						isStopThread = true;
					}

					@Override
					public void onConnect() {
						// A successful connect resets the retry count, so the next outage starts
						// with the 1-second delays again.
						count = 1;
						isConnect = true;
						UtilsLog.e("chat", "Connected!");
						mThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Each pass queues SIGN_IN_NOTICE for approved users or
									// xfbUserType 1, 3 or 4, and BID_NOTICE for approved users
									// outside the isQudaoDianShang case. It then sleeps alive_time
									// and sends "t". The handler's date checks keep these to at
									// most one reminder a day, although they are queued every 40
									// seconds.
									while (!isStopThread) {
										UserInfo userinfo = MyApplication.getSelf().getUserInfo();
										if ((userinfo != null && !StringUtils.isNullOrEmpty(userinfo.isApproved) && "Y".equals(userinfo.isApproved))
												||
												(!StringUtils.isNullOrEmpty(userinfo.xfbUserType) && ("1".equals(userinfo.xfbUserType)
														|| "3"
														.equals(userinfo.xfbUserType) || "4".equals(userinfo.xfbUserType)))) {
											handler.sendEmptyMessage(SIGN_IN_NOTICE);
										}
										if (userinfo != null && !StringUtils.isNullOrEmpty(userinfo.isApproved)
												&& "Y".equals(userinfo.isApproved)
												&& !MyApplication.getSelf().isQudaoDianShang()) {
											handler.sendEmptyMessage(BID_NOTICE);
										}
										Thread.sleep(alive_time);
										try {
											// The loop also ends when the connection was marked
											// down or the send throws, so a dead client does not
											// keep a heartbeat running.
											if (!isConnect) {
												UtilsLog.e("chat", Thread.currentThread() + "停止心跳");
												return;
											}
											client.send("t");
											UtilsLog.e("chat", Thread.currentThread() + "t");
										} catch (Exception e) {
											return;
										}
									}
								} catch (Exception e) {
									UtilsLog.e("sleep", "error" + e.getMessage());
								}

							}
						});
						mThread.start();
					}

					@Override
					public void onMessage(String message) {
						UtilsLog.e("chat", "服务器收到=" + message);
						// Any frame counts as proof of life: its time is recorded, the retry count
						// is reset and the connection is marked up.
						alive_from = System.currentTimeMillis();
						count = 1;
						isConnect = true;
						if (message.startsWith("messagekey")) {
							// Send receipts are "messagekey", one separator character, then the
							// key; for "messagekey:abc" the key is "abc". The stored message with
							// that key is marked sent, and the frame goes no further.
							String messagekey = message.substring("messagekey".length() + 1);
							// 更新消息的发送状态
							ChatDbManager chatDbManager = new ChatDbManager(ChatService.this);
							chatDbManager.updateSendSecess(messagekey);
							handler.sendEmptyMessage(CHAT_SEND_OK);
							MyApplication.getSelf().eBus.startRegister(messagekey, message, "command");
							UtilsLog.e("mengfanqi", "command");
							return;
						}
						// "break" from the server ends the session through SERVICE_CANCEL, which
						// shuts the service down instead of reconnecting.
						if ("break".equals(message)) {
							UtilsLog.e("chat", "服务器断开连接");
							handler.sendEmptyMessage(SERVICE_CANCEL);
						} else {
							try {

								Message msg = new Message();
								final Chat chat = new Chat(message);
								if (chat != null) {
									// Every parsed frame is passed to the event bus with its key,
									// raw text and command before any filtering.
									MyApplication.getSelf().eBus.startRegister(chat.messagekey, message, chat.command);
									UtilsLog.e("mengfanqi", chat.command);
									// A chat-like message from a sender with no contact group yet
									// adds that sender, with "x:" removed, to the "我的好友" group,
									// provided Tools.isAgentOrSfb accepts the type. An add-friend
									// reply sent to this user from a known contact sets its
									// isDeleteFriend to "1".
									if (isToChatActivity(chat) && Tools.isAgentOrSfb(chat.type)) {
										ImContact imContact = new ImContact();
										if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
											imContact.username = chat.form.substring(2);
										} else {
											imContact.username = chat.form;
										}

										imContact.contact_group_id = "我的好友";
										imContact.online = "0";
										imContact.userid = chat.agentId;
										imContact.isDeleteFriend = "0";
										imContact.realname = chat.agentname;
										imContact.addtime = Tools.getDate();
										// Empty names and the user's own name are not stored as
										// contacts.
										if (StringUtils.isNullOrEmpty(imContact.username)
												|| StringUtils.isNullOrEmpty(mApp.getUserInfo().username)
												|| imContact.username.equals(mApp.getUserInfo().username)) {
										} else {
											imDbManager.insertContact(imContact);
										}

									} else if (!isToChatActivity(chat) && isAddedPerson(chat)) {
										if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
											imDbManager.updateisDeleteFriend(chat.form.substring(2), "1");
										} else {
											imDbManager.updateisDeleteFriend(chat.form, "1");
										}
									}

									msg.obj = chat;
									// The "messageid=" receipt goes out on its own thread, keeping
									// the network write off this callback. It is sent before the
									// filters below, so messages that are later dropped are
									// acknowledged as well.
									try {
										// 接收确认
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (!StringUtils.isNullOrEmpty(chat.messageid)) {
													client.send("messageid=" + chat.messageid);
												}
											}
										}).start();
									} catch (Exception e) {
									}

									if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
										name = chat.form.substring(2);
									} else {
										name = chat.form;
									}
									// Messages ending in the first two of these texts get the
									// fixed reply from send(). Like those ending in the third,
									// they are neither stored nor shown.
									if (chat.message.endsWith("答复对方预约时间。")) {
										send(chat);
										return;
									}
									if (chat.message.endsWith("正在等待经纪人回应。。。")) {
										send(chat);
										return;
									}
									if (chat.message.endsWith("直接答复对方预约时间。")) {
										return;
									}
									if ("chatresp".equals(chat.command)) {
										// Both states map to COMMAND_RESP.
										if ("0".equals(chat.state)) {
											msg.what = COMMAND_RESP;
										} else {
											msg.what = COMMAND_RESP;
										}
									} else if ("chat".equals(chat.command)) {
										// Plain chat is accepted only with a user id and either
										// approval "Y" or an xfbUserType that is set and is
										// neither "0" nor "2". A sender whose isDeleteFriend is
										// "2" is dropped.
										UserInfo userinfo = MyApplication.getSelf().getUserInfo();
										if (userinfo != null && !StringUtils.isNullOrEmpty(userinfo.userid)
												&& ("Y".equals(userinfo.isApproved) || (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)
														&& !userinfo.xfbUserType.equals("0") && !userinfo.xfbUserType.equals("2")))) {
											String isStopMessage = imDbManager.GetisDeleteFriend(name);
											if (!StringUtils.isNullOrEmpty(isStopMessage)
													&& "2".equals(isStopMessage)) {
												return;
											}
										} else {
											return;
										}

										ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());
										boolean user_qianke = new ChatDbManager(
												ChatService.this).getUser_qianke(chat.user_key);
										boolean user_radar = new ChatDbManager(ChatService.this)
												.getUser_radar(chat.user_key);
										// Messages marked callXF, or from a user_key already in
										// the radar list, go to the radar list, and callXF also
										// stores answerstate "1" and the business_id under
										// "answerinfo". qianke messages, or messages from known
										// qianke users, go to that list. The first one for a
										// user_key (no answerstate under "qiankeinfo" yet) starts
										// SendMsgQiankeAsy. Other chats get an empty business_id.
										// All are then stored with insertnew.
										if ((!StringUtils.isNullOrEmpty(chat.housetype) && ("callXF".equals(chat.housetype) || "qianke"
												.equals(chat.housetype))) || user_qianke || user_radar) {
											if ("callXF".equals(chat.housetype) || user_radar) {
												new ChatDbManager(ChatService.this).insertRadarnew(chat);
												if ("callXF".equals(chat.housetype)) {
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_answerstate"), "1");
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_business_id"), chat.business_id);

													UtilsLog.e("chat.business_id", chat.business_id);
												}
											} else if ("qianke".equals(chat.housetype) || user_qianke) {
												new ChatDbManager(ChatService.this).insertQiankenew(chat);
												if (StringUtils.isNullOrEmpty(shareUtils.getStringForShare(
														"qiankeinfo", (chat.user_key + "_answerstate")))) {
													tempname = chat.form;
													user_key = chat.user_key;
													new SendMsgQiankeAsy().execute();
												}
											}
										} else {
											chat.business_id = "";
										}
										new ChatDbManager(ChatService.this).insertnew(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("xf_sendannounce".equals(chat.command)
											|| "comp_msg".equals(chat.command) || "shop_msg".equals(chat.command)
											|| "solvivo_msg".equals(chat.command) || "short_msg".equals(chat.command)) {
										UserInfo userinfo = MyApplication.getSelf().getUserInfo();
										// The inverse of the chat gate. && binds before ||, so the
										// message is dropped when there is no user or id, or when
										// approval is not "Y" and the type is empty, "0" or "2".
										if (userinfo == null || StringUtils.isNullOrEmpty(userinfo.userid)
												|| !"Y".equals(userinfo.isApproved)
												&& (StringUtils.isNullOrEmpty(userinfo.xfbUserType)
														|| userinfo.xfbUserType.equals("0") || userinfo.xfbUserType.equals("2"))) {
											return;
										}
										new ChatDbManager(ChatService.this).insertgonggao(chat);
										msg.what = MSG_MANAGER;
									} else if ("img".equals(chat.command)) {
										UserInfo userinfo = MyApplication.getSelf().getUserInfo();
										// Images use the same gate and routing as plain chat; the
										// row id returned by insertnew is kept in chat._id.
										if (userinfo != null && !StringUtils.isNullOrEmpty(userinfo.userid)
												&& ("Y".equals(userinfo.isApproved) || (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)
														&& !userinfo.xfbUserType.equals("0") && !userinfo.xfbUserType.equals("2")))) {
											String isStopMessage = imDbManager.GetisDeleteFriend(name);
											if (!StringUtils.isNullOrEmpty(isStopMessage)
													&& "2".equals(isStopMessage)) {
												return;
											}
										} else {
											return;
										}
										chat.messagetype = "imgMessage";
										ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());
										boolean user_qianke = new ChatDbManager(
												ChatService.this).getUser_qianke(chat.user_key);
										boolean user_radar = new ChatDbManager(ChatService.this)
												.getUser_radar(chat.user_key);
										if ((!StringUtils.isNullOrEmpty(chat.housetype) && ("callXF".equals(chat.housetype) || "qianke"
												.equals(chat.housetype))) || user_qianke || user_radar) {
											if ("callXF".equals(chat.housetype) || user_radar) {
												new ChatDbManager(ChatService.this).insertRadarnew(chat);
												if ("callXF".equals(chat.housetype)) {
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_answerstate"), "1");
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_business_id"), chat.business_id);
													UtilsLog.e("chat.business_id", chat.business_id);
												}
											} else if ("qianke".equals(chat.housetype) || user_qianke) {
												new ChatDbManager(ChatService.this).insertQiankenew(chat);
												if (StringUtils.isNullOrEmpty(shareUtils.getStringForShare(
														"qiankeinfo", (chat.user_key + "_answerstate")))) {
													tempname = chat.form;
													user_key = chat.user_key;
													new SendMsgQiankeAsy().execute();
												}
											}
										} else {
											chat.business_id = "";
										}
										chat._id = chatDbManager.insertnew(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("video".equals(chat.command)) {
										UserInfo userinfo = MyApplication.getSelf().getUserInfo();
										if (userinfo != null && !StringUtils.isNullOrEmpty(userinfo.userid)
												&& ("Y".equals(userinfo.isApproved) || (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)
														&& !userinfo.xfbUserType.equals("0") && !userinfo.xfbUserType.equals("2")))) {
											String isStopMessage = imDbManager.GetisDeleteFriend(name);
											if (!StringUtils.isNullOrEmpty(isStopMessage)
													&& "2".equals(isStopMessage)) {
												return;
											}
										} else {
											return;
										}
										chat.messagetype = "videoMessage";
										// The text before the first ";" stays as the message and
										// the rest becomes videoInfo: "a.mp4;30" gives message
										// "a.mp4" and videoInfo "30".
										if (chat.message.contains(";")) {
											int position = chat.message.indexOf(";");
											chat.videoInfo = chat.message.substring(position + 1);
											chat.message = chat.message.substring(0, position);
										}
										UtilsLog.e("ChatService", "视频的信息chat的message：" + chat.message
												+ "视频的位置信息：" + chat.videoInfo);
										ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());
										boolean user_qianke = new ChatDbManager(
												ChatService.this).getUser_qianke(chat.user_key);
										boolean user_radar = new ChatDbManager(ChatService.this)
												.getUser_radar(chat.user_key);
										if ((!StringUtils.isNullOrEmpty(chat.housetype) && ("callXF".equals(chat.housetype) || "qianke"
												.equals(chat.housetype))) || user_qianke || user_radar) {
											if ("callXF".equals(chat.housetype) || user_radar) {
												new ChatDbManager(ChatService.this).insertRadarnew(chat);
												if ("callXF".equals(chat.housetype)) {
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_answerstate"), "1");
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_business_id"), chat.business_id);
													UtilsLog.e("chat.business_id", chat.business_id);
												}
											} else if ("qianke".equals(chat.housetype) || user_qianke) {
												new ChatDbManager(ChatService.this).insertQiankenew(chat);
												if (StringUtils.isNullOrEmpty(shareUtils.getStringForShare(
														"qiankeinfo", (chat.user_key + "_answerstate")))) {
													tempname = chat.form;
													user_key = chat.user_key;
													new SendMsgQiankeAsy().execute();
												}

											}
										} else {
											chat.business_id = "";
										}
										chatDbManager.insertnew(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("voice".equals(chat.command)) {
										UserInfo userinfo = MyApplication.getSelf().getUserInfo();
										if (userinfo != null && !StringUtils.isNullOrEmpty(userinfo.userid)
												&& ("Y".equals(userinfo.isApproved) || (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)
														&& !userinfo.xfbUserType.equals("0") && !userinfo.xfbUserType.equals("2")))) {
											String isStopMessage = imDbManager.GetisDeleteFriend(name);
											if (!StringUtils.isNullOrEmpty(isStopMessage)
													&& "2".equals(isStopMessage)) {
												return;
											}
										} else {
											return;
										}
										// Voice rows keep their text in msgContent too, and falg
										// starts at "0".
										chat.falg = "0";
										chat.messagetype = "voiceMessage";
										chat.msgContent = chat.message;
										ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());
										boolean user_qianke = new ChatDbManager(
												ChatService.this).getUser_qianke(chat.user_key);
										boolean user_radar = new ChatDbManager(ChatService.this)
												.getUser_radar(chat.user_key);
										if ((!StringUtils.isNullOrEmpty(chat.housetype) && ("callXF".equals(chat.housetype) || "qianke"
												.equals(chat.housetype))) || user_qianke || user_radar) {
											if ("callXF".equals(chat.housetype) || user_radar) {
												new ChatDbManager(ChatService.this).insertRadarnew(chat);
												if ("callXF".equals(chat.housetype)) {
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_answerstate"), "1");
													shareUtils.setStringForShare("answerinfo",
															(chat.user_key + "_business_id"), chat.business_id);
													UtilsLog.e("chat.business_id", chat.business_id);
												}
											} else if ("qianke".equals(chat.housetype) || user_qianke) {
												new ChatDbManager(ChatService.this).insertQiankenew(chat);
												if (StringUtils.isNullOrEmpty(shareUtils.getStringForShare(
														"qiankeinfo", (chat.user_key + "_answerstate")))) {
													tempname = chat.form;
													user_key = chat.user_key;
													new SendMsgQiankeAsy().execute();
												}
											}
										} else {
											chat.business_id = "";
										}
										chatDbManager.insertnew(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("xf_wenda".equals(chat.command)) {
										// Questions are gated like announcements and then handled
										// by MSG_ASK, which also parses and stores their details.
										chat.messagetype = "xf_wenda";
										UserInfo userinfo = MyApplication.getSelf().getUserInfo();
										if (userinfo == null || StringUtils.isNullOrEmpty(userinfo.userid)
												|| !"Y".equals(userinfo.isApproved)
												&& (StringUtils.isNullOrEmpty(userinfo.xfbUserType)
														|| userinfo.xfbUserType.equals("0") || userinfo.xfbUserType.equals("2"))) {
											return;
										}
										new ChatDbManager(ChatService.this).insert(chat);
										msg.what = MSG_ASK;
									} else if ("xf_notice".equals(chat.command)) {
										chat.messagetype = "xf_notice";
										// Only score, bidresult and hongbao notices need the
										// approval gate; other purposes pass without it.
										if ((!StringUtils.isNullOrEmpty(chat.purpose))
												&& (("score".equals(chat.purpose)
														|| "bidresult".equals(chat.purpose) || "hongbao"
															.equals(chat.purpose)))) {
											UserInfo userinfo = MyApplication.getSelf().getUserInfo();
											if (userinfo == null || StringUtils.isNullOrEmpty(userinfo.userid)
													|| !"Y".equals(userinfo.isApproved)
													&& (StringUtils.isNullOrEmpty(userinfo.xfbUserType)
															|| userinfo.xfbUserType.equals("0") || userinfo.xfbUserType.equals("2"))) {
												return;
											}
										}
										if ("bidresult".equals(chat.purpose)) {
											// Bid results are dropped entirely when the user has
											// switched off bid-result alerts.
											if (!mApp.getSettingManager().isBidResultBoxOn(
													mApp.getUserInfo().userid)) {
												return;
											}
											new ChatDbManager(ChatService.this).insert(chat);
											new ChatDbManager(ChatService.this).insertSecretary(chat);
											msg.what = MSG_SECRETARY;
										} else if ("qdds_qiangdan".equals(chat.purpose)
												|| "liandong_qiangdan".equals(chat.purpose)
												|| "ptds_qiangdan".equals(chat.purpose)) {
											// Order-grab notices whose messagetime is more than 8
											// hours (28,800,000 ms) old are dropped. An unparsable
											// messagetime throws, and the outer catch drops the
											// frame.
											long currenttime = System.currentTimeMillis();
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											long messagetime = sdf.parse(chat.messagetime).getTime();
											if ((currenttime - messagetime) > (1000 * 60 * 60 * 8)) {
												return;
											}
											msg.what = MSG_QIANGDAN;
											new ChatDbManager(ChatService.this).insert(chat);
											new ChatDbManager(ChatService.this).insertSecretary(chat);
										} else if ("qdds_400_genjin".equals(chat.purpose)
												|| "ptds_400_genjin".equals(chat.purpose)
												|| "liuzhuan".equals(chat.purpose)
												|| "qdds_kefu_genjin".equals(chat.purpose)) {
											if ("qdds_qrxiadan".equals(chat.purpose)) {
												long currenttime = System.currentTimeMillis();
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												long messagetime = sdf.parse(chat.messagetime).getTime();
												if ((currenttime - messagetime) > (1000 * 60 * 60 * 8)) {
													return;
												}
											}
											// These follow-up purposes are stored in both the
											// message table and the secretary list.
											msg.what = MSG_GENJIN400;
											new ChatDbManager(ChatService.this).insert(chat);
											new ChatDbManager(ChatService.this).insertSecretary(chat);
										} else if ("qdds_400_savecontact".equals(chat.purpose)
												|| "qdds_qrxiadan".equals(chat.purpose)
												|| "ptds_400_savecontact".equals(chat.purpose)) {
											msg.what = MSG_SAVECONTACT400;
											new ChatDbManager(ChatService.this).insert(chat);
											new ChatDbManager(ChatService.this).insertSecretary(chat);
										} else if ("tonghang_msg".equals(chat.purpose)) {
											msg.what = MSG_TONGHANG;
											new ChatDbManager(ChatService.this).insert(chat);
											new ChatDbManager(ChatService.this).insertSecretary(chat);
										} else if ("zixun".equals(chat.purpose)) {
											// Articles go only to the message table, not to the
											// secretary list.
											msg.what = MSG_ZIXUN;
											new ChatDbManager(ChatService.this).insert(chat);
										} else {
											// Any other purpose, including none, is treated as a
											// secretary message.
											new ChatDbManager(ChatService.this).insert(chat);
											new ChatDbManager(ChatService.this).insertSecretary(chat);
											msg.what = MSG_SECRETARY;
										}

									}
									// One message is posted per accepted frame, with what chosen
									// by the branch above.
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								// Any failure while handling the frame, such as a parse or
								// database error, only prints the trace. The frame is then lost,
								// and its receipt may already have been sent.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onMessage(byte[] data) {
					}

					@Override
					public void onDisconnect(int code, String reason) {
						// Both disconnect and error mark the link down and reach reConnect through
						// CHAT_ERROR. isInitFail is left as it is, so the retry can reuse
						// chatMessage.
						isConnect = false;
						UtilsLog.e("chat", String.format("Disconnected! Code: %d Reason: %s", code, reason));
						handler.sendEmptyMessage(CHAT_ERROR);
					}

					@Override
					public void onError(Exception error) {
						isConnect = false;
						UtilsLog.e("chat", "Error!" + error);
						handler.sendEmptyMessage(CHAT_ERROR);
					}
				}, extraHeaders);
				// connect() starts the connection; success arrives later through onConnect.
				client.connect();
			}
		}
	}

	List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();

	public void init() {
		// Starts the relay lookup. It stops the service when closed or logged out; otherwise it
		// sets userName and posts the account fields from a worker thread.
		if (isClose) {
			stopSelf();
		} else {
			final UserInfo info = MyApplication.getSelf().getUserInfo();
			if (info == null) {
				stopSelf();
			} else {
				// userName is static and is also sent later as a header, so init must run before
				// initConnect.
				userName = "x:" + info.username;
				UtilsLog.e("chat", "chatservice" + userName);
				new Thread(new Runnable() {

					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("imei", imei);
						map.put("os", "android");
						map.put("agentid", info.userid);
						map.put("username", userName);
						map.put("password", info.password);
						// An empty city is sent as "tang".
						if (StringUtils.isNullOrEmpty(info.city)) {
							map.put("city", "tang");
						} else {
							map.put("city", info.city);
						}
						map.put("usertype", "xf");
						map.put("version", Apn.version);
						map.put("nickname", info.realname);
						map.put("validate", info.sfut_cookie);
						try {
							UtilsLog.e("chat", "中转请求==");
							String s = Tools.getJson(map);
							UtilsLog.e("chat", "中转返回==" + s);
							chatMessage = new ChatMessage(s);
							// A reply without wsurl is TRANSIT_FAIL and a thrown exception is
							// TRANSIT_ERROR. The handler treats both the same, marking isInitFail
							// so the next retry repeats this lookup.
							if (chatMessage != null && !StringUtils.isNullOrEmpty(chatMessage.wsurl)) {
								handler.sendEmptyMessage(TRANSIT_OK);
							} else {
								handler.sendEmptyMessage(TRANSIT_FAIL);
							}
						} catch (Exception e) {
							UtilsLog.e("chat", "中转返回失败==" + e.getMessage());
							handler.sendEmptyMessage(TRANSIT_ERROR);
						}
					}
				}).start();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isClose is set before the socket is closed, so a retry that is already posted finds it
		// and stops instead of reconnecting.
		isClose = true;
		UtilsLog.e("chat", "onDestroy");
		onclose();
	}

	public void onclose() {
		// Closes the socket and stops the service. The static client field keeps the closed
		// instance.
		UtilsLog.e("chat", "关闭websocket");
		isClose = true;
		if (client != null) {
			try {
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		stopSelf();
	}

	/**
	 * 设置声音震动状态
	 * 
	 * @param notification
	 * 
	 */
	private boolean notice(Notification notification) {
		// Applies the user's alert settings to a notification and reports whether it should be
		// posted. With message alerts off the result is false. With them on, it is true only
		// strictly between today's start and end hours from getMsgSetTime, written as "start-end":
		// "8-22" allows 08:00 to 22:00. If that setting cannot be parsed, the result stays true.
		// The screen is woken only when the result is true.
		boolean ok = false;
		SettingManager settingManager = MyApplication.getSelf().getSettingManager();
		if (settingManager.isMsgBoxOn()) {
			notification.defaults = Notification.DEFAULT_ALL;
			ok = true;
			try {
				Date date = new Date(); // 取时间
				long current = date.getTime(); // 当前时间毫秒数
				String timeStr = settingManager.getMsgSetTime();
				String tempstart = timeStr.split("-")[0];
				String tempend = timeStr.split("-")[1];
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String format = sdf.format(date);
				String start = format + " " + tempstart + ":00:00";
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startDate = sdf1.parse(start);
				String end = format + " " + tempend + ":00:00";
				Date endDate = sdf1.parse(end);

				if (startDate.getTime() < current && current < endDate.getTime()) {
					ok = true;
				} else {
					ok = false;
				}
			} catch (Exception e) {

			}
			if (ok) {
				wakeLock();
			}
		}
		// Sound and vibration settings then choose the defaults, replacing the DEFAULT_ALL set
		// above: both on gives ALL, sound only SOUND, vibration only VIBRATE, neither LIGHTS.
		// Auto-cancel removes the notification once it is tapped.
		if (settingManager.isMsgSoundOn() && settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_ALL;

		} else if (settingManager.isMsgSoundOn() && !settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (!settingManager.isMsgSoundOn() && settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (!settingManager.isMsgSoundOn() && !settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		return ok;
	}

	/**
	 * 锁屏时点亮屏幕
	 */
	private void wakeLock() {
		// Runs on its own thread because it sleeps. When the keyguard is showing, it holds a
		// non-counted bright wake lock that turns the screen on, then releases it after 5 seconds.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = 5000;
				try {
					KeyguardManager m = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					PowerManager pmManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock mWakeLock = pmManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "solrinor");

					if (m.inKeyguardRestrictedInputMode()) {
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}
					try {
						Thread.sleep(time);
					} catch (Exception e) {

					}
					if (mWakeLock != null && mWakeLock.isHeld()) {
						mWakeLock.release();
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public void send(Chat c) {
		// Answers an unsupported message with the fixed text "抱歉，对方不支持此功能". form and sendto are
		// swapped so the reply goes back to the sender, the other fields are echoed, and the text
		// is written into c.message as well as msgContent. Send errors are ignored; the thread
		// below only waits 10 seconds and logs.
		HashMap<String, String> map = new HashMap<String, String>();
		c.message = "抱歉，对方不支持此功能";
		UtilsLog.e("c.sendto", c.sendto + "");
		map.put("command", c.command);
		map.put("form", c.sendto);
		map.put("sendto", c.form);
		map.put("clienttype", c.clienttype);
		map.put("message", c.message);
		map.put("type", "xf");
		map.put("business_id", c.business_id);
		map.put("token", c.token);
		map.put("projname", c.projname);
		map.put("projinfo", c.projinfo);
		map.put("housetype", c.housetype);
		map.put("housecity", c.housecity);
		map.put("houseid", c.houseid);
		map.put("name", c.name);
		map.put("customerId", c.customerId);
		map.put("agentId", c.agentId);
		map.put("saleorLease", c.saleorLease);
		map.put("shopType", c.shopType);
		map.put("shopID", c.shopID);
		map.put("msgPageName", c.msgPageName);
		map.put("mallName", c.mallName);
		map.put("msgContent", c.message);
		map.put("messagekey", c.messagekey);
		try {

			client.send(Tools.getJsonForMap(map));
			UtilsLog.e("=====", "ChatService.client.send");
		} catch (Exception e1) {
		}
		UtilsLog.e("chat", "发送");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				UtilsLog.e("chat", "发送判断");
			}
		}).start();
	}

	/**
	 * Runs on the main thread and turns each code into screen refreshes, notifications, reconnects
	 * or reminders.
	 */
	class MyHandler extends Handler {

		private String username;

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// isFront is true when the top activity's class name contains the app's package prefix
			// and the keyguard is not showing. Most branches depend on it, but the home screen
			// branch refreshes IndexActivity whenever it is registered.
			boolean isFront = false;
			String foremostActivity = getForemostActivity();
			if (foremostActivity.indexOf("com.solvivo.solrinor") > -1) {
				isFront = true;
			}
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
				isFront = false;
			}

			switch (msg.what) {
			// Secretary messages refresh the first match in this order: the registered home
			// screen, the message list on page 0 in front, the radar list in front. Only when none
			// applies is a notification posted.
			case MSG_SECRETARY:
				final Chat chatsecretary = (Chat) msg.obj;
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					UtilsLog.e("message", "4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "222222222");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else if (isFront && CurrentChatRadarorRecActivity != null
						&& (CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity)) {
					UtilsLog.e("message", "55555555555555");
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity).refresh();
				} else {
					notifi_secretary(chatsecretary);
				}
				break;
			// Articles follow the same order, but check the article list in place of the radar
			// list.
			case MSG_ZIXUN:
				final Chat chatzixun = (Chat) msg.obj;
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					UtilsLog.e("message", "4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "222222222");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else {
					if (isFront && CurrentZiXunListActivity != null
							&& (CurrentZiXunListActivity instanceof ZiXunListActivity)) {
						UtilsLog.e("message", "66666666666");
						((ZiXunListActivity) CurrentZiXunListActivity).refresh();
					} else {
						notifi_zixun(chatzixun);
					}
				}
				break;
			case MSG_QIANGDAN:
				// A msgContent with exactly two "|" parts supplies the push id from the first part
				// and opens the customer detail for the second: "77|9" gives push_id "77" and
				// contactid "9". Otherwise the whole content is the push id and the order-grab
				// screen opens. The push id, user_key and purpose are stored under "qiangdaninfo"
				// with keys prefixed by the user id.
				ShareUtils shareutils = new ShareUtils(ChatService.this);
				final Chat chatqiangdan = (Chat) msg.obj;
				String push_id_s = "";
				if (!StringUtils.isNullOrEmpty(chatqiangdan.msgContent)) {
					String[] msgcontent = chatqiangdan.msgContent.split("\\|");
					if (chatqiangdan.msgContent.contains("|") && msgcontent.length == 2) {
						push_id_s = msgcontent[0];
					} else {
						push_id_s = chatqiangdan.msgContent;
					}
				}
				shareutils.setStringForShare("qiangdaninfo",
						(MyApplication.getSelf().getUserInfo().userid + "push_id"), push_id_s);
				shareutils.setStringForShare("qiangdaninfo",
						(MyApplication.getSelf().getUserInfo().userid + "user_key"), chatqiangdan.user_key);
				shareutils.setStringForShare("qiangdaninfo",
						(MyApplication.getSelf().getUserInfo().userid + "purpose"), chatqiangdan.purpose);
				UtilsLog.e("msg", "push_id==" + push_id_s);
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					((IndexActivity) CurrentChatHomeActivity).refresh_Qiangdan();
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else if (isFront && CurrentChatRadarorRecActivity != null
						&& (CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity)) {
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity).refresh();
				}
				// Unlike chat notifications, the result of notice() is ignored here. This one is
				// posted in slot 1 even outside the allowed hours, after any screen refresh above.
				String message = chatqiangdan.message;
				Notification notifiChat = new Notification(R.drawable.icon, message, System.currentTimeMillis());
				notice(notifiChat);
				Intent openintent1 = null;
				if (!StringUtils.isNullOrEmpty(chatqiangdan.msgContent)) {
					String[] msgcontent = chatqiangdan.msgContent.split("\\|");
					if (chatqiangdan.msgContent.contains("|") && msgcontent.length == 2) {
						openintent1 = new Intent("com.solvivo.xf.intent.yuncustomerdetail.refresh");
						openintent1.putExtra("contactid", msgcontent[1]);
					} else {
						openintent1 = new Intent("com.solvivo.xf.intent.qiangdan.refresh");
					}
				} else {
					openintent1 = new Intent("com.solvivo.xf.intent.qiangdan.refresh");
				}
				openintent1.putExtra("user_key", chatqiangdan.user_key);
				openintent1.putExtra("purpose", chatqiangdan.purpose);
				openintent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent chatPending1 = PendingIntent.getActivity(ChatService.this, 1, openintent1,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat.setLatestEventInfo(ChatService.this, "新房帮", message, chatPending1);
				notifiManager.notify(1, notifiChat);
				break;
			// Follow-up notices refresh a visible screen and then always post in slot 1 as well.
			case MSG_GENJIN400:
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else if (isFront && CurrentChatRadarorRecActivity != null
						&& (CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity)) {
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity).refresh();
				}
				final Chat chatgenjin400 = (Chat) msg.obj;
				String message1 = chatgenjin400.message;
				Notification notifiChat_400g = new Notification(R.drawable.icon, message1, System.currentTimeMillis());
				notice(notifiChat_400g);
				notifiChat_400g.flags = Notification.FLAG_AUTO_CANCEL;
				Intent openintent_400g = null;
				// Without msgContent, service follow-ups open the customer list and others open
				// the secretary list with the message. With msgContent, the customer detail opens
				// with it as contactid.
				if (StringUtils.isNullOrEmpty(chatgenjin400.msgContent)) {
					if ("qdds_kefu_genjin".equals(chatgenjin400.purpose)) {
						openintent_400g = new Intent("com.solvivo.xf.intent.mycustomer.refresh");
					} else {
						openintent_400g = new Intent("com.solvivo.xf.intent.chat_secretary.refresh");
						openintent_400g.putExtra("message", chatgenjin400);
					}
				} else {
					openintent_400g = new Intent("com.solvivo.xf.intent.yuncustomerdetail.refresh");
				}
				openintent_400g.putExtra("contactid", chatgenjin400.msgContent);
				openintent_400g.putExtra("user_key", chatgenjin400.user_key);
				openintent_400g.putExtra("purpose", chatgenjin400.purpose);
				openintent_400g.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent_400g.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent chatPending_400g = PendingIntent.getActivity(ChatService.this, 1, openintent_400g,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat_400g.setLatestEventInfo(ChatService.this, "新房帮", message1, chatPending_400g);
				notifiManager.notify(1, notifiChat_400g);
				break;
			case MSG_SAVECONTACT400:
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else if (isFront && CurrentChatRadarorRecActivity != null
						&& (CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity)) {
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity).refresh();
				}
				final Chat chatsavecontact400 = (Chat) msg.obj;
				String message2 = chatsavecontact400.message;
				Notification notifiChat_400s = new Notification(R.drawable.icon, message2, System.currentTimeMillis());
				notice(notifiChat_400s);
				notifiChat_400s.flags = Notification.FLAG_AUTO_CANCEL;
				Intent openintent_400s = null;
				openintent_400s = new Intent("com.solvivo.xf.intent.yuncustomerinput.refresh");
				// msgContent is split on "|". Part 0 becomes contactid and part 2, when present,
				// becomes messageinfo, so "5|x|hello" gives "5" and "hello".
				if (!StringUtils.isNullOrEmpty(chatsavecontact400.msgContent)) {
					String[] msgcontent = chatsavecontact400.msgContent.split("\\|");
					if (msgcontent.length > 0) {
						openintent_400s.putExtra("contactid", msgcontent[0]);
					}
					if (msgcontent.length > 2) {
						openintent_400s.putExtra("messageinfo", msgcontent[2]);
					}
				}
				openintent_400s.putExtra("user_key", chatsavecontact400.user_key);
				openintent_400s.putExtra("purpose", chatsavecontact400.purpose);
				openintent_400s.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent_400s.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent chatPending_400s = PendingIntent.getActivity(ChatService.this, 1, openintent_400s,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat_400s.setLatestEventInfo(ChatService.this, "新房帮", message2, chatPending_400s);
				notifiManager.notify(1, notifiChat_400s);
				break;
			case MSG_TONGHANG:
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					UtilsLog.e("message", "4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "222222222");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else if (isFront && CurrentChatRadarorRecActivity != null
						&& (CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity)) {
					UtilsLog.e("message", "55555555555555");
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity).refresh();
				}
				final Chat chattonghang = (Chat) msg.obj;
				// The ticker and body show housetitle. A msgContent value opens that detail as
				// tid; otherwise the recommendation list opens with from "3".
				String message_th = chattonghang.housetitle;
				Notification notifiChat_th = new Notification(R.drawable.icon, message_th, System.currentTimeMillis());
				notice(notifiChat_th);
				notifiChat_th.flags = Notification.FLAG_AUTO_CANCEL;
				Intent openintent_th = null;
				if (!StringUtils.isNullOrEmpty(chattonghang.msgContent)) {
					openintent_th = new Intent("com.solvivo.xf.intent.tonghangdetail.refresh");
					openintent_th.putExtra("tid", chattonghang.msgContent);
				} else {
					openintent_th = new Intent("com.solvivo.xf.intent.tonghang.refresh");
					openintent_th.putExtra("from", "3");
				}
				openintent_th.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent_th.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent chatPending_th = PendingIntent.getActivity(ChatService.this, 1, openintent_th,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat_th.setLatestEventInfo(ChatService.this, "新房帮", message_th, chatPending_th);
				notifiManager.notify(1, notifiChat_th);
				break;
			case COMMAND_MESSAGE:
				// Chat messages go to the open chat screen only when ChatActivity is the top
				// activity. A message for the current conversation (toUserName equal to
				// chat.user_key) gets refresh(chat); any other gets viewNewMessage. When no screen
				// matches, notifi posts a notification.
				final Chat chat = (Chat) msg.obj;
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					UtilsLog.e("message", "666666666666");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "555555555555");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else if (isFront && CurrentChatActivity != null
						&& (CurrentChatActivity instanceof ChatActivity)
						&& (foremostActivity.indexOf("com.solvivo.solrinor.activity.chat.ChatActivity") > -1)) {
					UtilsLog.e("message", "11111111111111111");
					if ((toUserName == null) || ("".equals(toUserName)) || (!chat.user_key.equals(toUserName))) {
						UtilsLog.e("message", "4444444444444444");
						((ChatActivity) CurrentChatActivity).viewNewMessage();
					} else {
						UtilsLog.e("message", "333333333333");
						((ChatActivity) CurrentChatActivity).refresh(chat);
					}
				} else if (isFront && CurrentChatRadarorRecActivity != null
						&& (CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity)) {
					UtilsLog.e("message", "55555555555555");
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity).refresh();
				} else {
					notifi(chat);
				}
				break;
			case TRANSIT_OK:
				// A fresh relay reply is recorded and used at once.
				transiTime = System.currentTimeMillis();
				isConnect = false;
				isInitFail = false;
				initConnect();
				break;

			case TRANSIT_FAIL:
			case TRANSIT_ERROR:
				// Relay failures mark isInitFail so the backoff retry repeats init.
				isConnect = false;
				isInitFail = true;
				reConnect();
				break;
			case CHAT_SEND_OK:
				// Only logs.
				if (isFront && CurrentChatActivity != null
						&& (CurrentChatActivity instanceof ChatActivity)
						&& (foremostActivity.indexOf("com.solvivo.solrinor.activity.chat.ChatActivity") > -1)) {
					if (!((toUserName == null) || ("".equals(toUserName)))) {
						UtilsLog.e("chat", "发送成功");
					}
				}
				break;
			case MSG_MANAGER:
				// Announcements refresh the home or list screen; otherwise notifi2 posts a
				// per-source notification.
				final Chat chatmanager = (Chat) msg.obj;
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					UtilsLog.e("message", "666666666666");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "==222222222");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else {
					notifi2(chatmanager);
				}

				break;
			case CHAT_ERROR:
				reConnect();
				break;

			// The server ended the session. isClose blocks all reconnects, the companion services
			// are stopped and chatExit runs. In front, the exit dialog opens with the username;
			// otherwise a notification leading to login is posted. username keeps its earlier
			// value when no user info is available.
			case SERVICE_CANCEL:

				isConnect = false;
				isClose = true;
				if (mApp.getUserInfo() != null
						&& (!StringUtils.isNullOrEmpty(mApp.getUserInfo().username))) {
					username = mApp.getUserInfo().username;
				}
				stopService(new Intent(ChatService.this, RemindService.class));
				stopService(new Intent(ChatService.this, SynchImService.class));
				MyApplication.getSelf().chatExit();
				if (isFront) {
					startActivity(new Intent(ChatService.this, DialogActivity.class).putExtra("isfromChatExit", username)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

				} else {

					Notification noti = new Notification(R.drawable.icon, "新房帮",
							System.currentTimeMillis());
					notice(noti);
					Intent openintent = new Intent("com.solvivo.xf.intent.login.refresh");
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					openintent.putExtra("isfromChatExit", username);
					PendingIntent chatPending = PendingIntent.getActivity(ChatService.this, 1, openintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					noti.setLatestEventInfo(ChatService.this, "新房帮",
							"当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服", chatPending);
					notifiManager.notify(1, noti);
				}
				onclose();
				break;
			case ALIVE:
				// Handled like a relay failure, so the next retry repeats init.
				isConnect = false;
				isInitFail = true;
				reConnect();
				break;

			case NOTICE_OK:
				// When isNotice agrees, the reminder opens the customer list. Its time is stored
				// under the TYPE-specific key that isNotice reads for its 72-hour and 7-day
				// throttles.
				if (isNotice()) {
					Notification noti = new Notification(R.drawable.icon, "新房帮",
							System.currentTimeMillis());

					notice(noti);
					Intent openintent = new Intent(ChatService.this, CustomerListActivity.class);
					openintent.putExtra("from", 1);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent chatPending = PendingIntent.getActivity(ChatService.this, 1, openintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					if (TYPE == 1) {
						noti.setLatestEventInfo(ChatService.this,
								"新房帮", "亲，您的新房帮中一个客户都没有，快去添加吧。客户资源就等于金钱！”",
								chatPending);
					} else if (TYPE == 2) {
						noti.setLatestEventInfo(ChatService.this,
								"新房帮", "亲，您的新房帮客户中有" + NO_FLLOW_COUNT + "个超过两周没联系了，请尽快跟进，不要丢掉客源哦",
								chatPending);
					}
					notifiManager.notify(1, noti);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String str = formatter.format(curDate);
					try {
						if (TYPE == 1) {
							share.setStringForShare("msgtype", "noticetime",
									formatter.parse(str).getTime() + "");
						} else if (TYPE == 2) {
							share.setStringForShare("msgtype1", "noticetime1",
									formatter.parse(str).getTime() + "");
						}
					} catch (ParseException e) {
					}
					UtilsLog.i("======", "======");
					break;
				}
				TYPE = 0;
				break;
			case SIGN_IN_NOTICE:
				// A stored "0" under the "notice" key turns sign-in reminders off.
				if (share.getStringForShare("notice" + u.userid, u.userid) != null
						&& share.getStringForShare("notice" + u.userid, u.userid).equals("0")) {
					break;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date curTime = formatter.parse(getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					String sendedTime = share.getStringForShare("today_sended" + u.userid, u.userid);
					Date noticetime = sendedTime == null ? null : formatter.parse(sendedTime);
					// Skips when a reminder was already sent today, by comparing the gap since it
					// with the time elapsed since midnight. At 13:20 that is 48,000,000 ms: one
					// sent at 13:00 today is 1,200,000 ms old, so it skips, while one sent
					// yesterday is older than 48,000,000 ms, so it goes on.
					if (noticetime != null
							&& curTime.getTime() - noticetime.getTime() < curTime.getHours() * 60 * 60 * 1000
							+ curTime.getMinutes() * 60 * 1000 + curTime.getSeconds() * 1000) {
						break;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// isSendSignIn is recomputed on each call. 1 gives the plain text and larger
				// values give the "N days" text; either way today's sending time is recorded.
				if (isSendSignIn() > 0) {
					Notification noti = new Notification(R.drawable.icon, "新房帮",
							System.currentTimeMillis());

					notice(noti);
					Intent openintent = new Intent(ChatService.this, SignInActivity.class);
					openintent.putExtra("from", 1);
					openintent.putExtra("approve_house", approve_house);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent chatPending = PendingIntent.getActivity(ChatService.this, 1, openintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					if (isSendSignIn() == 1) {
						noti.setLatestEventInfo(ChatService.this,
								"新房帮", "亲，您今日还没签到噢！赶紧去签到吧！",
								chatPending);
						share.setStringForShare("today_sended" + u.userid, u.userid,
								getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					} else if (isSendSignIn() > 1) {
						noti.setLatestEventInfo(ChatService.this,
								"新房帮", "亲，您已经连续" + isSendSignIn() + "天没有签到噢！赶紧去签到吧！",
								chatPending);
						share.setStringForShare("today_sended" + u.userid, u.userid,
								getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					}
					notifiManager.notify(1, noti);
				}
				break;
			case BACKUP:
				// This local share hides the field of the same name. The backup reminder needs no
				// backup flag and at least one customer, and it skips when the last reminder was
				// under 7 days ago. It is posted only during the 10 o'clock hour, and the stored
				// time is today at 10:00:00.
				ShareUtils share = new ShareUtils(ChatService.this);
				if (!share.getBooleanForShare("backupinfo", (mApp.getUserInfo().userid + "isbackup"))
						&& (db.getCount(Customer.class, "userid=" + u.userid) != 0)) {

					String currenttime1 = getCurrentTime();
					int h1 = Integer.parseInt(currenttime1.substring(11, 13));
					int m1 = Integer.parseInt(currenttime1.substring(14, 16));
					if (share.getStringForShare("backupinfo", (mApp.getUserInfo().userid + "backup_time")) != null) {
						String backup_time = share.getStringForShare("backupinfo",
								(mApp.getUserInfo().userid + "backup_time"));
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							if (format.parse(currenttime1).getTime() - format.parse(backup_time).getTime() < (7 * 24 * 60 * 60 * 1000)) {
								break;
							}
						} catch (Exception e1) {
						}
					}

					if (h1 == 10 && (m1 >= 0 && m1 <= 59)) {
						Notification noti = new Notification(R.drawable.icon, "新房帮",
								System.currentTimeMillis());

						notice(noti);
						Intent openintent = new Intent(ChatService.this,
								YunBackUpActivity.class);
						openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent chatPending = PendingIntent.getActivity(ChatService.this, 1, openintent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						noti.setLatestEventInfo(ChatService.this,
								"新房帮", "您还没有备份客户，一经丢失无法找回，赶快去备份吧！", chatPending);
						String[] s = getCurrentDate("yyyy-MM-dd HH:mm:ss").split(" ");
						String backuptime = s[0] + " 10:00:00";
						share.setStringForShare("backupinfo", (mApp.getUserInfo().userid + "backup_time"),
								backuptime);
						notifiManager.notify(1, noti);
					}
				}
				break;
			case MSG_ASK:
				// The question details are saved before any refresh so the screens can show them;
				// when no screen matches, notifi_wenda posts the alert.
				final Chat chatwenda = (Chat) msg.obj;
				GetWenDaDetail(chatwenda);
				if (CurrentChatHomeActivity != null && (CurrentChatHomeActivity instanceof IndexActivity)) {
					UtilsLog.e("message", "4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& (CurrentChatListActivity instanceof ChatListActivity)
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "222222222");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else {
					notifi_wenda(chatwenda);
				}
				break;
			case BID_NOTICE:
				// Bidding reminder, used only when its setting is on. The stored send time is
				// compared by date, allowing at most one reminder per day, and the reminder is
				// posted only during the 9 o'clock hour.
				String currenttime = getCurrentTime();
				int h = Integer.parseInt(currenttime.substring(11, 13));
				int m = Integer.parseInt(currenttime.substring(14, 16));
				if (mApp.getSettingManager().isBidBoxOn(
						mApp.getUserInfo().userid)) {
					if (ChatService.this.share.getStringForShare("bid_msg_send" + u.userid, u.userid) != null) {
						String notice_time = ChatService.this.share.getStringForShare("bid_msg_send" + u.userid, u.userid);
						try {
							String curdate = currenttime.substring(0, 10);
							String signdate = notice_time.substring(0, 10);
							if (curdate.equals(signdate)) {
								break;
							}
						} catch (Exception e2) {
						}
					}
					if (h == 9 && (m >= 0 && m <= 59)) {
						Notification noti = new Notification(R.drawable.icon, "新房帮",
								System.currentTimeMillis());

						notice(noti);
						Intent openintent = new Intent(ChatService.this, BiddingActivity.class);
						openintent.putExtra("from", 1);
						openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent chatPending = PendingIntent.getActivity(
										ChatService.this, 1, openintent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						noti.setLatestEventInfo(ChatService.this,
								"新房帮",
								mApp.getUserInfo().username
								+ "，您好！今天的榜首竞标已经开始，准备好和小伙伴们一决高低了吗？点击马上参与。"
								, chatPending);
						ChatService.this.share.setStringForShare("bid_msg_send" + u.userid, u.userid,
								getCurrentDate("yyyy-MM-dd HH:mm:ss"));
						notifiManager.notify(1, noti);
					}
				}
				break;
			}

		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UtilsLog.e("chat", "onStart");
	}

	private void stopService(Chat chat) {
		// Stops the service under the same account rule used to drop chats: no user, no user id,
		// or no "Y" approval together with an xfbUserType that is empty, "0" or "2".
		UserInfo userinfo = MyApplication.getSelf().getUserInfo();
		if (userinfo != null) {
			if (StringUtils.isNullOrEmpty(userinfo.userid)) {
				stopSelf();
			} else {
				if (!"Y".equals(userinfo.isApproved)) {
					if (StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
						stopSelf();
					} else {
						if (userinfo.xfbUserType.equals("0")
								|| userinfo.xfbUserType.equals("2")) {
							stopSelf();
						}
					}
				}
			}
		} else {
			stopSelf();
		}
	}

	private void onCreatInit() {
		// Looks up startForeground and stopForeground by reflection, leaving both null when they
		// are missing. It then starts foreground with id 1 and an empty Notification.
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			mStartForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// 系统不支持startForeground/stopForeground
			mStartForeground = mStopForeground = null;
		}
		Notification notification = new Notification();
		startForegroundCompat(1, notification);
	}

	private void startForegroundCompat(int id, Notification notification) {
		// 支持startForeground时通过反射调用
		if (mStartForeground != null) {
			// When the method was found, it is invoked through the shared args array and errors
			// are only printed. Otherwise the notification is posted with the same id.
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			try {
				mStartForeground.invoke(this, mStartForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return;
		}
		mNM.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	private void stopForegroundCompat(int id) {
		// 支持stopForeground时通过反射调用
		if (mStopForeground != null) {
			// true asks stopForeground to remove the notification too. Without the method, the
			// notification with this id is cancelled.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return;
		}
		mNM.cancel(id);
	}

	/**
	 * Finds the user's project code by requesting "50.aspx" with the user id and reading the
	 * "usernewcode" entries.
	 */
	class GetApproveHouseAsy extends AsyncTask<Void, Void, QueryResult<ProjnameList>> {

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo().userid);
			QueryResult<ProjnameList> housename = null;
			try {
				housename = HttpApi.getQueryResultByPullXml("50.aspx", map,
						"usernewcode", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return housename;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			// Only the result code "2500" is read. The first entry whose is_zygw_house is "1" sets
			// approve_house; a null result or any other code leaves it unchanged.
			if (result != null && (result.result.equals("2500"))) {
				if (result != null) {
					for (ProjnameList p : result.getList()) {
						// 取第一个is_zygw_house为1的楼盘
						if (p != null && (!StringUtils.isNullOrEmpty(p.is_zygw_house))) {
							if (p.is_zygw_house.equals("1")) {
								approve_house = p.newcode;
								return;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Reports the first qianke reply by requesting "178.aspx" with type "answer" and tempname.
	 */
	class SendMsgQiankeAsy extends AsyncTask<String, Void, Attest> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Attest doInBackground(String... params) {
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo().userid);
			pairs.put("type", "answer");
			pairs.put("tempname", tempname);

			Attest gg = null;
			try {
				gg = HttpApi.getBeanByPullXml("178.aspx", pairs, Attest.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return gg;
		}

		@Override
		protected void onPostExecute(Attest result) {
			if (result != null) {
				// On result code "9000", answerstate "1" is stored for user_key, so later messages
				// from that user_key no longer start this task. user_key is read when the task
				// finishes, not when it started.
				if (result.result.equals("9000")) {
					ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());
					shareUtils.setStringForShare("qiankeinfo", (user_key + "_answerstate"),
							"1");
					UtilsLog.e("chat", "推荐成功");
				} else {
					UtilsLog.e("chat", "推荐失败");
				}
			}

			super.onPostExecute(result);
		}
	}
	private boolean isToChatActivity(Chat chat) {
		// True for chat, img, video, voice and addbuddy_ret frames whose sender, with "x:"
		// removed, has no contact row or an empty contact group. For example, "x:abc" is looked up
		// as "abc".
		if ("chat".equals(chat.command) || "img".equals(chat.command)
				|| "video".equals(chat.command) || "voice".equals(chat.command)
				|| "img".equals(chat.command)
				|| "addbuddy_ret".equals(chat.command)) {
			ImContact imContact = null;
			String name;
			if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
				name = chat.form.substring(2);
			} else {
				name = chat.form;
			}
			imContact = imDbManager.getAllContact(name);
			if (imContact == null
					|| (StringUtils.isNullOrEmpty(imContact.contact_group_id))) {
				UtilsLog.e("tt", "-------true-----");
				return true;
			}
		}

		return false;
	}

	private boolean isAddedPerson(Chat chat) {
		// True only for an add-friend reply from a sender already in the contacts, addressed (with
		// "x:" removed) to the current user's own username.
		if ("addbuddy_ret".equals(chat.command)) {
			ImContact imContact = null;
			String name;
			if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
				name = chat.form.substring(2);
			} else {
				name = chat.form;
			}
			String toname;
			if (chat.sendto.contains("x:") && chat.sendto.startsWith("x:")) {
				toname = chat.sendto.substring(2);
			} else {
				toname = chat.sendto;
			}

			imContact = imDbManager.getAllContact(name);
			if (imContact == null || (StringUtils.isNullOrEmpty(toname))
					|| !toname.equals(mApp.getUserInfo().username)) {

			} else {
				UtilsLog.e("tt", "-------true-----");
				return true;
			}
		}

		return false;
	}

}
