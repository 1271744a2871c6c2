/*
 * Keeps a WebSocket chat connection open for the logged-in user and turns each server push into
 * database rows, screen refreshes or status-bar notifications. On creation it settles a device id,
 * then init() asks a transit endpoint on a background thread for a socket address and key. The
 * answer comes back as a Message to MyHandler, which calls initConnect() on success or reConnect()
 * on failure; reConnect() schedules init() or initConnect() again after a delay that grows with
 * the attempt count. Once connected, a heartbeat thread sends "t" every alive_time milliseconds
 * and posts the sign-in and bidding reminder checks. onMessage parses each text frame into a Chat,
 * filters it by the user's approval state and contact status, stores it through ChatDbManager and
 * posts it to MyHandler, which either refreshes whichever static Current*Activity is showing or
 * builds a notification gated by notice().
 */
package solrinor.app.xfb.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.os.PowerManager.WakeLock;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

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

import solrinor.app.xfb.activity.BiddingActivity;
import solrinor.app.xfb.activity.CustomerListActivity;
import solrinor.app.xfb.activity.IndexActivity;
import solrinor.app.xfb.activity.RadarAndRecommandListActivity;
import solrinor.app.xfb.activity.SignInActivity;
import solrinor.app.xfb.activity.YunBackUpActivity;
import solrinor.app.xfb.activity.ZiXunListActivity;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.activity.chat.ChatListActivity;
import solrinor.app.xfb.activity.chat.DialogActivity;
import solrinor.app.xfb.chatManager.WebSocketClient;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.ChatMessage;
import solrinor.app.xfb.chatManager.tools.ImDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Attest;
import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.ImContact;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RecieveWenDaInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.SettingManager;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;

public class ChatService extends Service {
	/**
	 * Codes 1 to 5 carry the transit and link state back to MyHandler: init() posts TRANSIT_OK,
	 * TRANSIT_FAIL or TRANSIT_ERROR, and onMessage posts SERVICE_CANCEL when the server sends
	 * "break". ALIVE is handled the same way as a failed transit.
	 */
	public static final int TRANSIT_OK = 1;
	public static final int TRANSIT_ERROR = 2;
	public static final int TRANSIT_FAIL = 3;
	public static final int SERVICE_CANCEL = 4;
	public static final int ALIVE = 5;
	public static final int CHAT_OK = 10;
	/**
	 * onDisconnect and onError post CHAT_ERROR, which MyHandler answers with reConnect().
	 */
	public static final int CHAT_ERROR = 11;
	/**
	 * onMessage sets these codes as msg.what. COMMAND_RESP, set for "chatresp" frames, has no case
	 * in MyHandler, so it reaches default and is ignored.
	 */
	public static final int COMMAND_MESSAGE = 100;
	public static final int COMMAND_RESP = 101;
	public static final int COMMAND_RESP_FAIL = 102;
	public static final int CHAT_SEND_OK = 103;
	public static final int MSG_MANAGER = 104;
	public static final int NOTICE_OK = 105;
	/**
	 * Posted by the heartbeat thread every cycle; the SIGN_IN_NOTICE case itself limits the
	 * reminder to once a day in the 13:00 hour.
	 */
	public static final int SIGN_IN_NOTICE = 106;
	public static final int BACKUP = 107;
	public static final int MSG_ASK = 108;// 新房帮问答消息
	/**
	 * Also posted every heartbeat cycle; the BID_NOTICE case limits it to once a day in the 9:00
	 * hour.
	 */
	public static final int BID_NOTICE = 109;// 抢标提醒
	public static final String TIME = "times";
	// 小秘书的消息
	public static final int MSG_SECRETARY = 200;
	public static final int MSG_QIANGDAN = 201;// 抢单
	public static final int MSG_GENJIN400 = 202; // 400电话跟进消息
	public static final int MSG_SAVECONTACT400 = 203;// 400电话录入联系人短信
	public static final int MSG_TONGHANG = 204;// tonghang_msg 消息
	public static final int MSG_ZIXUN = 205;// 资讯消息
	/**
	 * Looked up by reflection in onCreatInit; left null when the platform lacks the method, which
	 * makes the compat wrappers fall back to NotificationManager.
	 */
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Replaced by each initConnect call; the heartbeat thread, the messageid acknowledgement
	 * thread and send() all write through whichever instance is current at that moment.
	 */
	public static WebSocketClient client;
	private Thread mThread;
	/**
	 * Set in init() to "x:" plus the account name, sent to the transit endpoint and URL-encoded
	 * into the socket's "username" header.
	 */
	public static String userName = "";
	public static String pass = "";
	/**
	 * Start as placeholder Activity instances, so they are never null; MyHandler routes by
	 * instanceof checks, and a placeholder fails every check, sending the message to a
	 * notification instead.
	 */
	public static Activity CurrentChatActivity = new Activity();
	public static Activity CurrentChatListActivity = new Activity();
	public static Activity CurrentChatHomeActivity = new Activity();
	public static Activity CurrentChatTabActivity = new Activity();
	public static Activity CurrentChatRadarorRecActivity = new Activity();
	public static Activity CurrentZiXunListActivity=new Activity();
	private NotificationManager mNM;

	/**
	 * Written by notifi() as the notification text; the other notification methods use their own
	 * local message strings.
	 */
	private String message;
	/**
	 * Set true by onConnect and by every received frame, false on any error or disconnect; the
	 * heartbeat thread ends its loop when it finds this false.
	 */
	public static boolean isConnect = false;
	/**
	 * Match startForeground(int, Notification) and stopForeground(boolean) so getMethod can find
	 * them by parameter types.
	 */
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class<?>[] mStopForegroundSignature = new Class[] { boolean.class };

	private NotificationManager notifiManager;
	/**
	 * Reused argument arrays for Method.invoke, filled in place on each compat call.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the service; every callback from socket and worker threads reaches the UI through it.
	 */
	MyHandler handler = new MyHandler();
	/**
	 * Reconnect attempt number, starting at 1. It picks the delay tier in reConnect and is reset
	 * to 1 whenever the socket connects or a frame arrives.
	 */
	private int count = 1;
	/**
	 * Device id sent to the transit endpoint and as the "imeinew" socket header.
	 */
	String imei = "";
	ShareUtils share = new ShareUtils(this);
	/**
	 * Maps each user_key to a notification id between 100 and 1099, so later messages from the
	 * same key reuse the id and replace the earlier notification.
	 */
	HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Once true, init() and initConnect() stop the service instead of connecting, which ends any
	 * pending retry.
	 */
	private boolean isClose = false;
	protected AgentApp mApp = AgentApp.getSelf();
	/**
	 * When true, the next scheduled retry repeats the transit request instead of reusing
	 * chatMessage.
	 */
	boolean isInitFail = false;

	private ChatDbManager chatDbManager;
	private ImDbManager imDbManager;
	/**
	 * Handed to SendMsgQiankeAsy through this field together with tempname; the task reads both
	 * when it runs, so a later message can overwrite them first.
	 */
	private String user_key;
	/**
	 * Transit reply holding wsurl and publickey; initConnect() reads both, so it needs a
	 * successful init() before it.
	 */
	ChatMessage chatMessage;
	public String tempname;
	public static String toUserName;
	UserInfo u;
	private DB db;
	/**
	 * Rebuilt on each initConnect and passed to the new WebSocketClient as handshake headers.
	 */
	List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();

	/**
	 * Time of the last successful transit; setDelayed repeats the transit once this is more than
	 * 12 hours old.
	 */
	private long transiTime = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Set by isNotice() and read by the NOTICE_OK case: 0 means no reminder, 1 means the user has
	 * no customers, 2 means some customers are overdue for follow-up.
	 */
	public static int TYPE=0;
	//服务器心跳间间隔
	public static int alive_time=40000;
	//最近一次收到服务器消息的时间
	public static long alive_from=0;

	/**
	 * Filled by GetApproveHouseAsy and passed to SignInActivity by the sign-in reminder.
	 */
	public String approve_house;
	//超过两周没有跟进的客户数量
	private int NO_FLLOW_COUNT;

	/**
	 * Does no per-start work; all setup happens in onCreate.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 如返回START_STICKY,service会在运行并且掉线时重试
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		// A snapshot of the user taken at creation; the reminder cases build their preference keys
		// from u.userid.
		u = mApp.getUserInfo_Xfb();
		super.onCreate();
		db = AgentApp.getSelf().getDb_Xfb();
		UtilsLog.e("chat", "service创建");
		count = 1;
		imDbManager = new ImDbManager(ChatService.this);
		// Device id order: Apn.imei if set, else the stored "imeinew" value, else a new id from
		// next() that is written to both Apn.imei and the preference so later runs reuse it.
		if (StringUtils.isNullOrEmpty(Apn.imei)) {
			imei = share.getStringForShare("imei", "imeinew");
			if (imei == null || StringUtils.isNullOrEmpty(imei)) {
				imei = next();
				Apn.imei=imei;
				share.setStringForShare("imei", "imeinew", imei);
			}
		} else
			imei = Apn.imei;
		chatDbManager = new ChatDbManager(ChatService.this);
		UtilsLog.e("chat", "imi_" + imei);
		notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		isConnect = false;
		// init() only starts a worker thread; its result arrives later through the handler, so
		// failures here are ignored.
		try {
			init();
		} catch (Exception e) {
		}
		// The approved-project lookup needs a user id for its request, so it runs only when one is
		// present.
		if (mApp.getUserInfo_Xfb()!=null &&mApp.getUserInfo_Xfb().userid!=null){
			GetApproveHouseAsy mGetApproveHouseAsy=new GetApproveHouseAsy();
			mGetApproveHouseAsy.execute();
		}
	}

	/**
	 * Builds a device id from the current time and random digits: year, month, day, hour, minute,
	 * second, then a five-digit sequence, then four random decimal digits. %tk does not pad the
	 * hour, so 9 o'clock gives "9" and the id length varies. seq is a local that starts at 0, so
	 * the sequence field is always "00000".
	 */
	private String next() {
		Date date = new Date();
		StringBuilder buf = new StringBuilder();
		int seq = 0;
		final int ROTATION = 99999;
		if (seq > ROTATION)
			seq = 0;
		buf.delete(0, buf.length());
		date.setTime(System.currentTimeMillis());
		String randomNum = "";
		Random random = new Random();
		int num = 0;
		while (randomNum.length() < 4) {
			randomNum += random.nextInt(10);
			num++;
		}
		String str = String.format("%1$tY%1$tm%1$td%1$tk%1$tM%1$tS%2$05d",
				date, seq++);
		str += randomNum;
		UtilsLog.e("imei", str);
		return str;
	}

	/**
	 * Returns the class name of the top activity of the most recent task; MyHandler uses it to
	 * tell whether this app is in front and whether ChatActivity is showing.
	 */
	public String getForemostActivity() {
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> rti = am.getRunningTasks(2);
		ComponentName cn = rti.get(0).topActivity;
		return cn.getClassName();
	}

	/**
	 * Callers slice this fixed-width text by position: characters 11 to 13 give the hour, 14 to 16
	 * the minute, 0 to 10 the date.
	 */
	public String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public String getCurrentDate(String struTime) {
		// Same as getCurrentTime but with a caller-supplied pattern.
		SimpleDateFormat formatter = new SimpleDateFormat(struTime);
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Stops the service when no user is logged in or the user id is empty; otherwise closes the
	 * current client and schedules a retry.
	 */
	private void reConnect() {
		UserInfo info = AgentApp.getSelf().getUserInfo_Xfb();
		if (info != null) {
			if (StringUtils.isNullOrEmpty(info.userid)) {
				stopSelf();
			} else {
					isConnect = false;
					if (client != null) { 
						// Errors while closing are only logged, so the retry below is still
						// scheduled.
						try { 
							client.stopThread();
							client.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Delay tiers by attempt: 1 to 3 wait 1 s, 4 to 13 wait 10 s, 14 waits 600 s,
					// 15 to 18 wait 30 s, and 19 onward wait 600 s. For example, the fifth failure
					// has count 5 and waits 10 s.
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
					count++;
			}
		} else {
			stopSelf();
		}

	}


	/**
	 * Returns 0 outside the 13:00 hour or when the user already signed in today, 1 when there is
	 * no stored sign-in time or the last one is recent, and otherwise the whole number of days
	 * since the last sign-in.
	 */
	public long isSendSignIn() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// Hour and minute come from fixed positions in the "yyyy-MM-dd HH:mm:ss" text.
		int h = Integer.parseInt(str.substring(11, 13));
		int m = Integer.parseInt(str.substring(14, 16));
		// The whole condition holds only when the hour is 13.
		if (h == 13 && m >= 0 && h < 14) {
			try {
				if (StringUtils.isNullOrEmpty(share.getStringForShare("signintime"+u.userid,
						u.userid))) {
					return 1;
				} else {
					SimpleDateFormat formatter1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String signTime = share.getStringForShare("signintime"+u.userid, u.userid);
					// Comparing the first ten characters compares the yyyy-MM-dd part, so any
					// sign-in earlier the same day returns 0.
					String curdate = str.substring(0, 10);
					String signdate = signTime.substring(0, 10);
					if (curdate.equals(signdate)) {
						return 0;
					} else if ((formatter1.parse(str).getTime() - formatter1
							.parse(share.getStringForShare("signintime"+u.userid, u.userid))
							.getTime()) + 1000000 < 24 * 60 * 60 * 1000)
						return 1;
					else
						return (formatter1.parse(str).getTime() - formatter1
								.parse(share.getStringForShare("signintime"+u.userid, u.userid))
								.getTime()) / (24 * 60 * 60 * 1000);
				}
			} catch (NumberFormatException e) {
				// A malformed stored time ends here and the method falls through to return 0.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Decides whether a customer reminder is due, only between 16:31 and 16:39. With no customers
	 * for this user it sets TYPE 1 when none was sent before or the last was more than 3 days ago.
	 * Otherwise it scans customers whose state is "有效" and sets TYPE 2 on the first not followed
	 * for more than 14 days, when none was sent before or the last was more than 7 days ago.
	 */
	public boolean isNotice() {
		TYPE = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		int h = Integer.parseInt(str.substring(11, 13));
		int m = Integer.parseInt(str.substring(14, 16));

		try {
			if (h == 16 && m > 30 && m < 40) {
				// The count query filters by this user's id, while the list query below filters by
				// state alone.
				if (db.getCount(Customer.class, "userid="+u.userid) == 0) {
					UtilsLog.i("===============1", formatter.parse(str).getTime()+"");
					UtilsLog.i("================string", share.getStringForShare(
							"msgtype", "noticetime"));
					if (StringUtils.isNullOrEmpty(share.getStringForShare(
							"msgtype", "noticetime"))) {
						TYPE = 1;
						return true;
					} else if (formatter.parse(str).getTime()
							- Long.parseLong(share.getStringForShare(
									"msgtype", "noticetime")) > 3 * 24 * 60
							* 60 * 1000) {
						TYPE = 1;
						return true;
					}

				} else {
					List<Customer> list = db.queryAll(Customer.class,"userstate='有效'");
					NO_FLLOW_COUNT = 0;
					if (list != null && list.size() != 0) {
						for (Customer c : list) {
							String hist = c.last_fllow_time;
							// 14 days is 1,209,600,000 ms, which still fits in an int before the
							// long subtraction is compared.
							if (formatter.parse(str).getTime()
									- formatter.parse(hist).getTime() > 14 * 24 * 60 * 60 * 1000) {
								NO_FLLOW_COUNT++;

								if (StringUtils.isNullOrEmpty(share
										.getStringForShare("msgtype1",
												"noticetime1"))) {
									TYPE = 2;
									return true;
								} else if (formatter.parse(str).getTime()
										- Long.parseLong(share
												.getStringForShare("msgtype1",
														"noticetime1")) > 7 * 24 * 60
										* 60 * 1000) {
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
	 * Extracts the question details carried in msgContent with regEx; the seven groups fill the
	 * ask fields in order, and a row is added only when the pattern matches.
	 */
	private void GetWenDaDetail(Chat chat) {
		if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
			Pattern pat = Pattern.compile(regEx);
			Matcher matcher = pat.matcher(chat.msgContent);
			RecieveWenDaInfo info = null;
			boolean rs = matcher.find();
			if (rs) {
				info = new RecieveWenDaInfo();
				info.askuserid = matcher.group(1);
				info.askusername = matcher.group(2);
				info.askcity = matcher.group(3);
				info.newcode = matcher.group(4);
				info.asktime = matcher.group(5);
				info.askid = matcher.group(6);
				info.asktitle = matcher.group(7);
				info.user_key = chat.user_key;
			}
			if (info != null) {
				db.add(info);
			}
		}
	}

	/**
	 * Runs the retry on the handler's thread after the given number of seconds. It repeats the
	 * full transit request when the last transit failed or is over 12 hours (43,200,000 ms) old,
	 * otherwise it reuses chatMessage and only reopens the socket.
	 */
	private void setDelayed(int time) {
		UtilsLog.e("chat", "重连次数==" + count + "\t重连时间==" + time);
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isInitFail
						|| System.currentTimeMillis() - transiTime > 12 * 60 * 60 * 1000) {
					init();
				} else {
					initConnect();
				}
			}
		}, time * 1000);
	}

	// 状态栏通知一
	private void notifi(Chat chat) {
		// All ordinary chat notifications use id 1 and request code 1, so each new one replaces
		// the last instead of stacking.
		int j = 1;
		int i;
		if (map.containsKey(chat.user_key)) {
			i = (int) map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		UtilsLog.e("=====", "chatservie+i= " + i);
		Intent openintent = new Intent("com.solvivo.xf.intent.chat.refresh");
		openintent.putExtra("message", chat);
		openintent.putExtra("isnotice", "isnotice");
		// Counts drive the text: with at most one unread message it names the sender and the media
		// kind; with more from several senders it gives both counts, e.g. "2个联系人发来3条消息"; from one
		// sender it gives the name and count.
		int new_count = chatDbManager.getAllNewCount();
		int personcount = chatDbManager.getCountPerson();
		UtilsLog.e("=====", "count_" + count);
		UtilsLog.e("=====", "new_count_" + new_count);
		// The sender is shown by the nickname stored for chat.form, falling back to the agent name
		// carried in the message.
		String nickName = db.queryForChat(chat.form, mApp.getUserInfo_Xfb().userid);
		String tip_name = "";
		if (!StringUtils.isNullOrEmpty(nickName))
			tip_name = nickName;
		else
			tip_name = chat.agentname;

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
		} else if (personcount > 1) {
			message = personcount + "个联系人发来" + new_count + "条消息";
		} else {
			message = tip_name + "发来" + new_count + "条消息";
		}
		Notification notifiChat = new Notification(R.drawable.xfb_icon,
				message, System.currentTimeMillis());
		// The notification is posted only when notice() says the current time is inside the user's
		// allowed window.
		if (notice(notifiChat)) {
			PendingIntent chatPending = PendingIntent.getActivity(
					ChatService.this, j, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(ChatService.this, "新房帮", message,
					chatPending);
			notifiManager.notify(j, notifiChat);
		}
	}

	// 状态栏通知二
	private void notifi2(Chat chat) {
		int j = 2;
		int i;
		if (map.containsKey(chat.user_key)) {
			i = (int) map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		Notification notifiChat = new Notification(R.drawable.xfb_icon,
				chat.form, System.currentTimeMillis());
		if (notice(notifiChat)) {
			// The intent carries command, user_key and form so the announcement screen can find
			// the stored message.
			Intent openintent = new Intent(
					"com.solvivo.xf.intent.chat_announce.refresh");
			openintent.putExtra("command", chat.command);
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("form", chat.form);
			openintent.putExtra("isnotice", "isnotice");
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent chatPending = PendingIntent.getActivity(
					ChatService.this, i, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(ChatService.this, "新房帮",
					"新房帮公告：" + chat.message, chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	// 需求中提问的状态栏通知
	private void notifi_wenda(Chat chat) {
		int j = 3;
		int i;
		if (map.containsKey(chat.user_key)) {
			i = (int) map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		String message = "搜房网友向您提出了问题";
		Notification notifiChat = new Notification(R.drawable.xfb_icon,
				message, System.currentTimeMillis());
		if (notice(notifiChat)) {
			Intent openintent = new Intent(
					"com.solvivo.xf.intent.chat_push.refresh");
			openintent.putExtra("command", chat.command);
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("form", chat.form);
			openintent.putExtra("isnotice", "isnotice");
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent chatPending = PendingIntent.getActivity(
					ChatService.this, i, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(ChatService.this, "新房帮", message,
					chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	// 小秘书的状态栏通知
	private void notifi_secretary(Chat chat) {
		int j = 3;
		int i;
		if (map.containsKey(chat.user_key)) {
			i = (int) map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		String message = "新房帮小秘书";
		Notification notifiChat = new Notification(R.drawable.xfb_icon,
				message, System.currentTimeMillis());
		if (notice(notifiChat)) {
			Intent openintent = null;
			if (!StringUtils.isNullOrEmpty(chat.purpose)
					&& "score".equals(chat.purpose)) {
				openintent = new Intent("com.solvivo.xf.intent.chat_score.refresh");
			} else if (!StringUtils.isNullOrEmpty(chat.purpose)
					&& "hongbao".equals(chat.purpose)) {
				openintent = new Intent(
						"com.solvivo.xf.intent.chat_hongbao.refresh");
			} else if (!StringUtils.isNullOrEmpty(chat.purpose)
					&& "bidresult".equals(chat.purpose)) {
				openintent = new Intent(
						"com.solvivo.xf.intent.chat_bidding.refresh");
			}else if (!StringUtils.isNullOrEmpty(chat.purpose)
					&& "xfbwenda".equals(chat.purpose)) {
				if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
					if("askjifen".equals(chat.msgContent)){
						openintent = new Intent("com.solvivo.xf.intent.wap.refresh");
						openintent.putExtra("from", "积分商城");
					}else{
				openintent = new Intent("com.solvivo.xf.intent.asklist.refresh");
					}
				} else {
					openintent = new Intent("com.solvivo.xf.intent.asklist.refresh");
				}
			} else {
				openintent = new Intent(
						"com.solvivo.xf.intent.chat_secretary.refresh");
			}
			// Every branch above assigns an intent, so these extras are always applied.
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("message", chat);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent chatPending = PendingIntent.getActivity(
					ChatService.this, i, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(ChatService.this, "新房帮", message,
					chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	// 资讯列表状态栏
	private void notifi_zixun(Chat chat){
		int j = 3;
		int i;
		if (map.containsKey(chat.user_key)) {
			i=  map.get(chat.user_key);
		} else {
			i = (int) (Math.random() * 1000 + 100);
			map.put(chat.user_key, i);
		}
		String message = chat.message;
		Notification notifiChat = new Notification(R.drawable.xfb_icon,
				message, System.currentTimeMillis());
		if (notice(notifiChat)) {
			Intent openintent=new Intent("com.solvivo.xf.intent.zixun_detail.refresh");	
			openintent.putExtra("user_key", chat.user_key);
			openintent.putExtra("message", chat);
			openintent.putExtra("xf_url", chat.msgContent);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent chatPending = PendingIntent.getActivity(
					ChatService.this, i, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notifiChat.setLatestEventInfo(ChatService.this, "新房帮", message,
					chatPending);
			notifiManager.notify(i, notifiChat);
		}
	}

	/**
	 * Opens a new WebSocket using the address and key from the last transit reply. It is
	 * synchronized so that overlapping retries cannot build two clients at once.
	 */
	public synchronized void  initConnect() {
		if (isClose) {
			stopSelf();
		} else {
			UserInfo info = AgentApp.getSelf().getUserInfo_Xfb();
			if (info == null) {
				stopSelf();
			} else {

				extraHeaders = new ArrayList<BasicNameValuePair>();
				
				// Encoding failures, such as a null city, only drop that header; the connection is
				// still attempted.
				try {
					extraHeaders.add(new BasicNameValuePair("username",URLEncoder.encode(ChatService.userName,"utf-8")));
				} catch (Exception e1) {
				}
				try {
					extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(info.city,"utf-8")));
				} catch (Exception e1) {
				}
				extraHeaders.add(new BasicNameValuePair("imeinew", imei));
				// The key from the transit reply goes in the Sec-WebSocket-Protocol header.
				extraHeaders.add(new BasicNameValuePair(
			            "Sec-WebSocket-Protocol", chatMessage.publickey));
				UtilsLog.e("chat", "WebSocketClient连接");
					 client = new WebSocketClient(
						URI.create(chatMessage.wsurl),
						new WebSocketClient.Handler() {
							// Sender name with any "x:" prefix removed, reused across frames by
							// the chat-type branches.
							private String name;
							private boolean isStopThread = false;
							
							@Override
							public void onStopThread() {
								// Ends the heartbeat loop started by onConnect.
								isStopThread = true;
							}
							
							@Override
							public void onConnect() {
								// A successful connect resets the retry tiers and starts one
								// heartbeat thread for this client.
								count = 1;
								isConnect = true;
								UtilsLog.e("chat", "Connected!");
								mThread = new Thread(new Runnable() {
									public void run() {
										try {
											while (!isStopThread) {
												UserInfo userinfo = AgentApp
														.getSelf().getUserInfo_Xfb();
												// Because && binds tighter than ||, this reads as:
												// approved with "Y", or user type "1", "3" or "4".
												if (userinfo != null
														&& !StringUtils
																.isNullOrEmpty(userinfo.isApproved)
														&& "Y".equals(userinfo.isApproved)
														|| !StringUtils
																.isNullOrEmpty(userinfo.xfbUserType)
														&& ("1"
																.equals(userinfo.xfbUserType)
																|| "3"
																		.equals(userinfo.xfbUserType) || "4"
															.equals(userinfo.xfbUserType)))
													handler
															.sendEmptyMessage(SIGN_IN_NOTICE);

												// The bidding reminder check needs approval and is
												// skipped for the account kind reported by
												// isQudaoDianShang.
												if (userinfo != null
														&& !StringUtils
																.isNullOrEmpty(userinfo.isApproved)
														&& "Y".equals(userinfo.isApproved)
														&& !AgentApp.getSelf()
																.isQudaoDianShang()) {
													handler
															.sendEmptyMessage(BID_NOTICE);
												}
												// Sleeps first, then sends the "t" keepalive only if
												// still connected; a send failure or lost connection
												// ends the thread, and reConnect's new client starts
												// a fresh one.
												Thread.sleep(alive_time);
												try {
													if(!isConnect){
														UtilsLog.e("chat",Thread.currentThread()+"停止心跳");
														return;
													}
													client.send("t");
													UtilsLog.e("chat",Thread.currentThread()+"t");
												} catch (Exception e) {
													return;
												}
											}
										} catch (Exception e) {
											UtilsLog.e("sleep", "error"+e.getMessage());
										}
									}
								});
								mThread.start(); 
							}

							// Handles three frame kinds: a "messagekey" delivery receipt, the
							// "break" kick-out, and everything else parsed as a Chat.
							public void onMessage(String message) {
								UtilsLog.e("chat", "服务器收到="+message);
								alive_from=System.currentTimeMillis();
								count = 1;
								isConnect = true;
								if (message.startsWith("messagekey")) {
									// Skips "messagekey" plus one separator character, so
									// "messagekey=abc" yields "abc", then marks that outgoing
									// message as delivered.
									String messagekey = message
											.substring("messagekey".length() + 1);
									new ChatDbManager(ChatService.this)
											.updateSendSecess(messagekey);
									handler
											.sendEmptyMessage(ChatService.CHAT_SEND_OK);
									AgentApp.getSelf().eBus.startRegister(messagekey,
											message,"command");
									UtilsLog.e("mengfanqi", "command");
								} else if ("break".equals(message)) {
									UtilsLog.e("chat", "服务器断开连接");
									// The server ended the session; MyHandler's SERVICE_CANCEL
									// case logs the user out and closes the service.
									handler.sendEmptyMessage(SERVICE_CANCEL);
								} else {
									try {
										Message msg = new Message();
									    final Chat chat=new Chat(message);
										if(chat!=null){
                                            AgentApp.getSelf().eBus.startRegister(chat.messagekey,
												message,chat.command);
										UtilsLog.e("mengfanqi", chat.command);
										// A chat-type message from a sender in no contact group is
										// added as a friend in "我的好友", unless its name is empty or
										// equals the user's own account name.
										if(isToChatActivity(chat) && Tools.isAgentOrSfb(chat.type)){
											//不在联系人分组中的经纪人消息,自动加为好友
											ImContact imContact=new ImContact();
											if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
												imContact.username = chat.form.substring(2);
											} else {
												imContact.username = chat.form;
											}
											imContact.contact_group_id="我的好友";
											imContact.online="0";
											imContact.userid=chat.agentId;
											imContact.isDeleteFriend="0";
											imContact.realname=chat.agentname;
											imContact.addtime=Tools.getDate();
											if(!StringUtils.isNullOrEmpty(imContact.username) && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().username)&&!imContact.username.equals(mApp.getUserInfo_Xfb().username))
											imDbManager.insertContact(imContact);
										}else if(!isToChatActivity(chat) && isAddedPerson(chat)){
											if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
											imDbManager.updateisDeleteFriend(chat.form.substring(2), "1");
											} else {
												imDbManager.updateisDeleteFriend(chat.form, "1");
											}
										}
										msg.obj = chat;
										try {
											// Acknowledges the frame by sending "messageid=" plus
											// its id from a separate thread; frames without a
											// messageid get no acknowledgement.
											new Thread(new Runnable() {

												@Override
												public void run() {
													if (!StringUtils
															.isNullOrEmpty(chat.messageid)) {
														client.send("messageid="
																+ chat.messageid);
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
										String isStopMessage;
										 // Messages ending with either phrase get an automatic
										 // reply through send() and are neither stored nor posted;
										 // every other message goes on to the command dispatch.
										 if (chat.message.endsWith("答复对方预约时间。")) {
											send(chat);
										}else if (chat.message.endsWith("正在等待经纪人回应。。。")){
											 send(chat);
										 }
										 else if (!chat.message.endsWith("直接答复对方预约时间。")) {
										 if ("chatresp".equals(chat.command)) {
											if ("0".equals(chat.state)) {
												msg.what = COMMAND_RESP;
											} else {
												msg.what = COMMAND_RESP;
											}
										} else if ("chat".equals(chat.command)) {
											// Drops the message unstored when no user is logged
											// in, or the user is not approved and the user type is
											// empty, "0" or "2". For example, isApproved "N" with
											// type "1" passes.
											UserInfo info = AgentApp.getSelf().getUserInfo_Xfb();
											//未登录,或者是未认证经纪人并且不是渠道账号经纪人的时候不处理
											if (info == null || StringUtils.isNullOrEmpty(info.userid)
													|| !"Y".equals(info.isApproved)
													&& (StringUtils.isNullOrEmpty(info.xfbUserType) 
															||info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
												return;
											}
											// A contact whose isDeleteFriend value is "2" has its
											// messages dropped.
											isStopMessage = imDbManager
													.GetisDeleteFriend(name);
											if (!StringUtils
													.isNullOrEmpty(isStopMessage)
													&& "2".equals(isStopMessage)) {
												return;
											}
											ShareUtils shareUtils = new ShareUtils(
													AgentApp.getSelf());
											boolean user_qianke = new ChatDbManager(
													ChatService.this)
													.getUser_qianke(chat.user_key);
											boolean user_radar = new ChatDbManager(
													ChatService.this)
													.getUser_radar(chat.user_key);
											// Lead routing: housetype "callXF" or a sender already
											// in the radar list goes to the radar table, and for
											// "callXF" the answer state and business_id are saved
											// per user_key. "qianke" or an existing qianke sender
											// goes to the qianke table. Any other chat has its
											// business_id cleared.
											if ((!StringUtils
													.isNullOrEmpty(chat.housetype) && ("callXF"
													.equals(chat.housetype) || "qianke"
													.equals(chat.housetype)))
													|| user_qianke
													|| user_radar) {
												if ("callXF"
														.equals(chat.housetype)
														|| user_radar) {
													new ChatDbManager(
															ChatService.this)
															.insertRadarnew(chat);
													if ("callXF".equals(chat.housetype)) {
														shareUtils
																.setStringForShare(
																		"answerinfo",
																		chat.user_key
																				+ "_answerstate",
																		"1");
														shareUtils
																.setStringForShare(
																		"answerinfo",
																		chat.user_key
																				+ "_business_id",
																		chat.business_id);
														UtilsLog.e(
																"chat.business_id",
																chat.business_id);
													}

												} else if ("qianke"
														.equals(chat.housetype)
														|| user_qianke) {
													new ChatDbManager(
															ChatService.this)
															.insertQiankenew(chat);
													// The qianke answer request runs only until its
													// answer state is recorded for this user_key;
													// SendMsgQiankeAsy records it on success.
													if (StringUtils
															.isNullOrEmpty(shareUtils
																	.getStringForShare(
																			"qiankeinfo",
																			chat.user_key
																					+ "_answerstate"))) {
														tempname = chat.form;
														user_key = chat.user_key;
														new SendMsgQiankeAsy()
																.execute();
													}
												}
											} else {
												chat.business_id = "";
											}

											// Every accepted chat is stored in the main table too,
											// whichever lead table it also went to.
											new ChatDbManager(
													ChatService.this)
													.insertnew(chat);
											msg.what = COMMAND_MESSAGE;
										} else if ("xf_sendannounce"
												.equals(chat.command)
												|| "comp_msg"
														.equals(chat.command)
												|| "shop_msg"
														.equals(chat.command)
												|| "solvivo_msg"
														.equals(chat.command)
												|| "short_msg"
														.equals(chat.command)) {
											UserInfo info = AgentApp.getSelf().getUserInfo_Xfb();
											if (info == null || StringUtils.isNullOrEmpty(info.userid)
													|| !"Y".equals(info.isApproved)
													&& (StringUtils.isNullOrEmpty(info.xfbUserType) 
															||info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
												return;
											}
											new ChatDbManager(
													ChatService.this)
													.insertgonggao(chat);
											msg.what = MSG_MANAGER;
										} else if ("img".equals(chat.command)) {
											UserInfo info = AgentApp.getSelf()
													.getUserInfo_Xfb();
											if (info == null
													|| StringUtils
															.isNullOrEmpty(info.userid)
													|| !"Y".equals(info.isApproved)
													&& (StringUtils.isNullOrEmpty(info.xfbUserType) 
															||info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
												return;
											}
											isStopMessage = imDbManager
													.GetisDeleteFriend(name);

											if (!StringUtils
													.isNullOrEmpty(isStopMessage)
													&& "2"
															.equals(isStopMessage)) {
												return;
											}
											chat.messagetype = "imgMessage";
											ShareUtils shareUtils = new ShareUtils(
													AgentApp.getSelf());
											boolean user_qianke = new ChatDbManager(ChatService.this)
													.getUser_qianke(chat.user_key);
											boolean user_radar = new ChatDbManager(ChatService.this)
													.getUser_radar(chat.user_key);
											if ((!StringUtils.isNullOrEmpty(chat.housetype) && ("callXF"
													.equals(chat.housetype) || "qianke"
													.equals(chat.housetype)))
													|| user_qianke
													|| user_radar) {
												if ("callXF"
														.equals(chat.housetype)
														|| user_radar) {
													new ChatDbManager(
															ChatService.this)
															.insertRadarnew(chat);
													if ("callXF".equals(chat.housetype)) {
														shareUtils
																.setStringForShare(
																		"answerinfo",
																		chat.user_key
																				+ "_answerstate",
																		"1");
														shareUtils
																.setStringForShare(
																		"answerinfo",
																		chat.user_key
																				+ "_business_id",
																		chat.business_id);
														UtilsLog.e(
																"chat.business_id",
																chat.business_id);
													}

												} else if ("qianke".equals(chat.housetype)
														|| user_qianke) {
													new ChatDbManager(ChatService.this)
															.insertQiankenew(chat);
													if (StringUtils.isNullOrEmpty(shareUtils
															.getStringForShare(
																	"qiankeinfo",
																	chat.user_key
																			+ "_answerstate"))) {
														tempname = chat.form;
														user_key = chat.user_key;
														new SendMsgQiankeAsy()
																.execute();
													}
												}
											} else {
												chat.business_id = "";
											}
											chat._id = chatDbManager
													.insertnew(chat);
											msg.what = COMMAND_MESSAGE;
										} else if ("video".equals(chat.command)) {
											UserInfo info = AgentApp.getSelf()
													.getUserInfo_Xfb();
											if (info == null
													|| StringUtils
															.isNullOrEmpty(info.userid)
													|| !"Y".equals(info.isApproved)
													&& (StringUtils.isNullOrEmpty(info.xfbUserType) 
															||info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
												return;
											}
											isStopMessage = imDbManager
													.GetisDeleteFriend(name);

											if (!StringUtils
													.isNullOrEmpty(isStopMessage)
													&& "2"
															.equals(isStopMessage)) {
												return;
											}
											chat.messagetype = "videoMessage";

											// 消息中";"之后为视频的位置信息
											if (chat.message.contains(";")) {
												
												int position=chat.message.indexOf(";");
												
												chat.videoInfo=chat.message.substring(position+1);
												chat.message=chat.message.substring(0,position);
												
											}
											
											UtilsLog
													.e(
															"ChatService",
															"视频的信息chat的message："
																	+ chat.message
																	+ "视频的位置信息："
																	+ chat.videoInfo);
											ShareUtils shareUtils=new ShareUtils(AgentApp.getSelf());
											boolean user_qianke = new ChatDbManager(ChatService.this).getUser_qianke(chat.user_key);
											boolean user_radar = new ChatDbManager(ChatService.this).getUser_radar(chat.user_key);
											if ((!StringUtils.isNullOrEmpty(chat.housetype) && ("callXF".equals(chat.housetype) || "qianke".equals(chat.housetype)))||user_qianke||user_radar) {
												if ("callXF".equals(chat.housetype)
														|| user_radar) {
													new ChatDbManager(
															ChatService.this)
															.insertRadarnew(chat);
													if ("callXF".equals(chat.housetype)) {
														shareUtils
																.setStringForShare(
																		"answerinfo",
																		chat.user_key
																				+ "_answerstate",
																		"1");
														shareUtils
																.setStringForShare(
																		"answerinfo",
																		chat.user_key
																				+ "_business_id",
																		chat.business_id);
														UtilsLog
																.e("chat.business_id",
																		chat.business_id);
													}

												} else if ("qianke"
														.equals(chat.housetype)
														|| user_qianke) {
													new ChatDbManager(
															ChatService.this)
															.insertQiankenew(chat);
													if (StringUtils
															.isNullOrEmpty(shareUtils
																	.getStringForShare(
																			"qiankeinfo",
																			chat.user_key
																					+ "_answerstate"))) {
														tempname = chat.form;
														user_key = chat.user_key;
														new SendMsgQiankeAsy()
																.execute();
													}
												}
											}else{
												chat.business_id = "";
											}
											chatDbManager
													.insertnew(chat);
											msg.what = COMMAND_MESSAGE;
										} else if ("voice".equals(chat.command)) {
											UserInfo info = AgentApp.getSelf()
													.getUserInfo_Xfb();
											if (info == null
													|| StringUtils
															.isNullOrEmpty(info.userid)
													|| !"Y".equals(info.isApproved)
													&& (StringUtils.isNullOrEmpty(info.xfbUserType) 
															||info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
												return;
											}
											isStopMessage = imDbManager
													.GetisDeleteFriend(name);

											if (!StringUtils
													.isNullOrEmpty(isStopMessage)
													&& "2"
															.equals(isStopMessage)) {
												return;
											}
											// Voice frames are typed "voiceMessage", get flag "0",
											// and keep their text in msgContent as well.
											chat.falg = "0";
											chat.messagetype = "voiceMessage";
											chat.msgContent = chat.message;
											ShareUtils shareUtils = new ShareUtils(
													AgentApp.getSelf());
											boolean user_qianke = new ChatDbManager(ChatService.this)
													.getUser_qianke(chat.user_key);
											boolean user_radar = new ChatDbManager(ChatService.this)
													.getUser_radar(chat.user_key);
											if ((!StringUtils.isNullOrEmpty(chat.housetype) && ("callXF"
													.equals(chat.housetype) || "qianke"
													.equals(chat.housetype)))
													|| user_qianke
													|| user_radar) {
												if ("callXF".equals(chat.housetype)
														|| user_radar) {
													new ChatDbManager(ChatService.this)
															.insertRadarnew(chat);
													if ("callXF".equals(chat.housetype)) {
														shareUtils.setStringForShare(
																		"answerinfo",
																		chat.user_key + "_answerstate",
																		"1");
														shareUtils.setStringForShare(
																		"answerinfo",
																		chat.user_key+ "_business_id",
																chat.business_id);
														UtilsLog.e(
																"chat.business_id",
																chat.business_id);
													}

												} else if ("qianke".equals(chat.housetype)
														|| user_qianke) {
													new ChatDbManager(ChatService.this)
															.insertQiankenew(chat);
													if (StringUtils.isNullOrEmpty(shareUtils
															.getStringForShare(
																	"qiankeinfo",
																	chat.user_key+ "_answerstate"))) {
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
										}else if ("xf_wenda".equals(chat.command)) {
											chat.messagetype = "xf_wenda";
											UserInfo info = AgentApp.getSelf().getUserInfo_Xfb();
											if (info == null || StringUtils.isNullOrEmpty(info.userid)
													|| !"Y".equals(info.isApproved)
													&& (StringUtils.isNullOrEmpty(info.xfbUserType) 
															||info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
												return;
											}
											new ChatDbManager(ChatService.this).insert(chat);
											msg.what = MSG_ASK;
									} else if ("xf_notice".equals(chat.command)) {
											// Only the "score", "bidresult" and "hongbao" purposes
											// need the approval check; other notice purposes are
											// accepted for any user.
											chat.messagetype = "xf_notice";
											// 积分，竞价结果，红包类型的消息需要判断当前经纪人的身份
											if (!StringUtils
													.isNullOrEmpty(chat.purpose)
													&& ("score"
															.equals(chat.purpose)
															|| "bidresult"
																	.equals(chat.purpose) || "hongbao"
															.equals(chat.purpose))) {
												UserInfo info = AgentApp
														.getSelf()
														.getUserInfo_Xfb();
												if (info == null || StringUtils.isNullOrEmpty(info.userid)
														|| !"Y".equals(info.isApproved)
														&& (StringUtils.isNullOrEmpty(info.xfbUserType) 
																||info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
													return;
												}
											}

										// 是否显示竞价结果状态栏
												if ("bidresult".equals(chat.purpose)) {
													boolean is_show_box = mApp
															.getSettingManager_Xfb()
															.isBidResultBoxOn(
																	mApp.getUserInfo_Xfb().userid);
													if (!is_show_box) {
														return;
													}
													new ChatDbManager(
															ChatService.this)
															.insert(chat);
													new ChatDbManager(
															ChatService.this)
															.insertSecretary(chat);
													msg.what = MSG_SECRETARY;
												} else if ("qdds_qiangdan"
														.equals(chat.purpose)
														|| "liandong_qiangdan"
																.equals(chat.purpose)
														|| "ptds_qiangdan"
																.equals(chat.purpose)) {
													// Grab-order messages older than 8 hours (28,800,000
													// ms) by their own timestamp are dropped; an
													// unparseable timestamp throws and is dropped by the
													// outer catch.
													long currenttime = System
															.currentTimeMillis();
													SimpleDateFormat sdf = new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");
													long messagetime = sdf
															.parse(
																	chat.messagetime)
															.getTime();
													// 超过8小时的抢单消息不再处理
													if (currenttime
															- messagetime > 8 * 60 * 60 * 1000) {
														return;
													} else {
														msg.what = MSG_QIANGDAN;
														new ChatDbManager(
																ChatService.this)
																.insert(chat);
														new ChatDbManager(
																ChatService.this)
																.insertSecretary(chat);
													}
												} else if ("qdds_400_genjin"
														.equals(chat.purpose)
														|| "ptds_400_genjin"
																.equals(chat.purpose)
														|| "liuzhuan"
																.equals(chat.purpose)
														|| "qdds_kefu_genjin"
																.equals(chat.purpose)) {
													if ("qdds_qrxiadan"
															.equals(chat.purpose)) {
														long currenttime = System
																.currentTimeMillis();
														SimpleDateFormat sdf = new SimpleDateFormat(
																"yyyy-MM-dd HH:mm:ss");
														long messagetime = sdf
																.parse(
																		chat.messagetime)
																.getTime();
														if (currenttime
																- messagetime > 8 * 60 * 60 * 1000) {
															return;
														} else {
															msg.what = MSG_GENJIN400;
															new ChatDbManager(ChatService.this).insert(chat);
															new ChatDbManager(
																	ChatService.this)
																	.insertSecretary(chat);
														}
													} else {
														msg.what = MSG_GENJIN400;
														new ChatDbManager(ChatService.this).insert(chat);
														new ChatDbManager(
																ChatService.this)
																.insertSecretary(chat);

													}
												} else if ("qdds_400_savecontact"
														.equals(chat.purpose)
														|| "qdds_qrxiadan"
																.equals(chat.purpose)
														|| "ptds_400_savecontact"
																.equals(chat.purpose)) {
													msg.what = MSG_SAVECONTACT400;
													new ChatDbManager(
															ChatService.this)
															.insert(chat);
													new ChatDbManager(
															ChatService.this)
															.insertSecretary(chat);
												} 
												else if ("tonghang_msg".equals(chat.purpose)) {
													msg.what = MSG_TONGHANG;
													new ChatDbManager(ChatService.this).insert(chat);
													new ChatDbManager(ChatService.this).insertSecretary(chat);
												} 
												else if("zixun".equals(chat.purpose)){
													msg.what=MSG_ZIXUN;
													new ChatDbManager(ChatService.this).insert(chat);
												}else {
													new ChatDbManager(
															ChatService.this)
															.insert(chat);
													new ChatDbManager(
															ChatService.this)
															.insertSecretary(chat);
													msg.what = MSG_SECRETARY;
												}
										}
										// Commands not matched above leave what at 0, which
										// MyHandler ignores after its foreground check.
										handler.sendMessage(msg);
										 }
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
						  }
						}
							
							// Binary frames are ignored.
							public void onMessage(byte[] data) {
							}

							// Both failure callbacks mark the link down and hand recovery to
							// reConnect through CHAT_ERROR.
							public void onDisconnect(int code, String reason) {
								isConnect = false;
								UtilsLog
										.e("chat", String.format(
												"Disconnected! Code: %d Reason: %s",
												code, reason));
								handler.sendEmptyMessage(CHAT_ERROR);
							}

							public void onError(Exception error) {
								isConnect = false;
								UtilsLog.e("chat", "Error!" + error);
								handler.sendEmptyMessage(CHAT_ERROR);
							}
						}, extraHeaders);
				client.connect();
			}
		}
	}

	/**
	 * Sets userName and asks the transit endpoint for the socket address on a new thread, posting
	 * TRANSIT_OK, TRANSIT_FAIL or TRANSIT_ERROR to the handler. It stops the service when closing
	 * or when no user is logged in.
	 */
	public void init() {
		if (isClose) {
			stopSelf();
		} else {
			UserInfo info = AgentApp.getSelf().getUserInfo_Xfb();
			if (info == null) {
				stopSelf();
			} else {
				userName = "x:" + info.username;
				UtilsLog.e("chat", "chatservice" + userName);
				new Thread(new Runnable() {
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("imei", imei);
						map.put("os", "android");
						map.put("agentid", info.userid);
						map.put("username", userName);
						map.put("password", info.password);
						// An empty city falls back to the fixed value "tang".
						if (StringUtils.isNullOrEmpty(info.city))
							map.put("city", "tang");
						else
							map.put("city", info.city);
						map.put("usertype", "xf");
						map.put("version", Apn.version);
						map.put("nickname", info.realname);
						map.put("validate", info.sfut_cookie);
						try {
							UtilsLog.e("chat", "中转请求==");
							String json = Tools.getJson(map); 
							UtilsLog.e("chat", "中转返回==");
							chatMessage=new ChatMessage(json);
							// A reply without wsurl counts as a failure, so initConnect() never
							// runs with an empty address.
							if (chatMessage != null
									&& !StringUtils.isNullOrEmpty(chatMessage.wsurl)) {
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
		isClose = true;
		UtilsLog.e("chat", "onDestroy");
		onclose();

	}

	/**
	 * Marks the service closed, disconnects the client with errors only logged, and stops the
	 * service.
	 */
	public void onclose() {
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
	 * Runs on the thread the handler was created on. Every message first works out whether the app
	 * is in front, then either refreshes a visible screen or posts a notification.
	 */
	class MyHandler extends Handler {
		private String username;

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String foremostActivity = getForemostActivity();

			// 判断程序是否在前台显示
			boolean isFront = false;
			// The app counts as in front only when the top activity belongs to solrinor.app.xfb and
			// the keyguard is not showing.
			if (foremostActivity.indexOf("solrinor.app.xfb") > -1) {
				isFront = true;
			}
			KeyguardManager mKeyguardManager = (KeyguardManager) ChatService.this.getSystemService(Context.KEYGUARD_SERVICE);
			// A locked screen always counts as background, so messages notify even when an app
			// screen is on top.
			if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
				isFront = false;
			}

			switch (msg.what) {
			// Delivery receipts only log, and only while ChatActivity is on top.
			case CHAT_SEND_OK:
				if (isFront && CurrentChatActivity != null
						&& CurrentChatActivity instanceof ChatActivity
						&& foremostActivity.indexOf("solrinor.app.xfb.activity.chat.ChatActivity")>-1) {
					if (toUserName != null && !"".equals(toUserName)) {
						UtilsLog.e("chat", "发送成功");
					}
				}
				break;
			// IndexActivity is refreshed whenever it is registered, even in background; otherwise
			// the chat list is refreshed when in front on page 0; failing both, an announcement
			// notification is shown.
			case MSG_MANAGER:

				Chat chat2 = (Chat) msg.obj;
				if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					UtilsLog.e("message", "666666666666");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "==222222222");
					((ChatListActivity) CurrentChatListActivity)
							.refreshPage0();
				} else {
					notifi2(chat2);
				}

				break;
			// After the index and chat list checks, an open ChatActivity refreshes in place when
			// its conversation matches chat.user_key and otherwise shows the new-message hint;
			// then the radar list is tried, and only then a notification.
			case COMMAND_MESSAGE:
				Chat chat = (Chat) msg.obj;
				if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					UtilsLog.e("message", "666666666666");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "555555555555");
					((ChatListActivity) CurrentChatListActivity)
							.refreshPage0();
				} else if (isFront && CurrentChatActivity != null
						&& CurrentChatActivity instanceof ChatActivity  && foremostActivity.indexOf("solrinor.app.xfb.activity.chat.ChatActivity")>-1) {
					UtilsLog.e("message", "11111111111111111");
					if (toUserName != null && !"".equals(toUserName)
							&& chat.user_key.equals(toUserName)) {
						UtilsLog.e("message", "333333333333");
						((ChatActivity) CurrentChatActivity).refresh(chat);
					} else {
						UtilsLog.e("message", "4444444444444444");
						((ChatActivity) CurrentChatActivity).viewNewMessage();
					}

				} else if (isFront
						&& CurrentChatRadarorRecActivity != null
						&& CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity) {
					UtilsLog.e("message", "55555555555555");
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity)
							.refresh();
				} else {
					notifi(chat);
				}
				break;
			// Unlike the chat notifications, notice()'s return is ignored here, so this reminder
			// is posted outside the user's time window too. Request code and id 1 are shared with
			// the other reminders, so the newest replaces the last.
			case NOTICE_OK:
				if (isNotice()) {
					Notification noti = new Notification(R.drawable.xfb_icon,
							"新房帮", System.currentTimeMillis());
					notice(noti);
					Intent openintent = new Intent(ChatService.this, CustomerListActivity.class);
					openintent.putExtra("from", 1);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent chatPending = PendingIntent.getActivity(
							ChatService.this, 1, openintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					if (TYPE == 1) {
						noti.setLatestEventInfo(ChatService.this, "新房帮",
								"亲，您的新房帮中一个客户都没有，快去添加吧。客户资源就等于金钱！”",
								chatPending);
						
					} else if(TYPE==2){
						noti.setLatestEventInfo(ChatService.this, "新房帮",
								"亲，您的新房帮客户中有"+NO_FLLOW_COUNT+"个超过两周没联系了，请尽快跟进，不要丢掉客源哦",
								chatPending);
						
					}else{
						// A TYPE outside 1 and 2 leaves without posting or recording a time.
						break;
					}
					notifiManager.notify(1, noti);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);
					// Stores the send time as an epoch-millisecond string under the key that
					// isNotice() reads for the matching TYPE.
					try {
						if (TYPE==1) {
							share.setStringForShare("msgtype", "noticetime",
									formatter.parse(str).getTime() + "");
						} else if(TYPE==2){
							share.setStringForShare("msgtype1", "noticetime1",
									formatter.parse(str).getTime() + "");
						}
					} catch (ParseException e) {
					}
					UtilsLog.i("======", "======");
					break;
				}
				// Reached only when no reminder was due.
				TYPE = 0;
				break;
			// Backup reminder, shown only while no backup is recorded and the user has customers,
			// at most once every 7 days and only during the 10:00 hour.
			case BACKUP: {
				ShareUtils share = new ShareUtils(ChatService.this);
				if (!share.getBooleanForShare("backupinfo", mApp
						.getUserInfo_Xfb().userid
						+ "isbackup") && db.getCount(Customer.class, "userid="+u.userid) != 0) {
					String currenttime_backup = getCurrentTime();
					int h_backup = Integer.parseInt(currenttime_backup
							.substring(11, 13));
					int m_backup = Integer.parseInt(currenttime_backup
							.substring(14, 16));
					if (share.getStringForShare("backupinfo", mApp
							.getUserInfo_Xfb().userid
							+ "backup_time") != null) {
						String backup_time = share.getStringForShare(
								"backupinfo", mApp.getUserInfo_Xfb().userid
										+ "backup_time");
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {

							if ((format.parse(currenttime_backup).getTime() - format
									.parse(backup_time).getTime()) < (7 * 24 * 60 * 60 * 1000)) { // 数据备份时间间隔为一周一次
								break;
							}
						} catch (Exception e) {

						}
					}
					if (h_backup == 10 && m_backup >= 0 && m_backup <= 59) { // 10点提醒备份
						Notification noti = new Notification(
								R.drawable.xfb_icon, "新房帮", System
										.currentTimeMillis());
						notice(noti);
						Intent openintent = new Intent(ChatService.this, YunBackUpActivity.class);
						openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent chatPending = PendingIntent
								.getActivity(ChatService.this, 1,
										openintent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						noti
								.setLatestEventInfo(ChatService.this, "新房帮",
										"您还没有备份客户，一经丢失无法找回，赶快去备份吧！", chatPending);
						String[] s = getCurrentDate("yyyy-MM-dd HH:mm:ss")
								.split(" ");
						// Records today at 10:00:00, not the actual time, so the next reminder can
						// come from 10:00 seven days later.
						String backuptime = s[0] + " 10:00:00";
						share.setStringForShare("backupinfo", mApp
								.getUserInfo_Xfb().userid
								+ "backup_time", backuptime);
						notifiManager.notify(1, noti);
					}
				}
				break;
			}
			// Question details are saved before routing, so they exist whichever screen or
			// notification follows.
			case MSG_ASK:
				Chat chatwenda = (Chat) msg.obj;
				GetWenDaDetail(chatwenda);
				if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					UtilsLog.e("message", "4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "222222222");
					((ChatListActivity) CurrentChatListActivity)
							.refreshPage0();
				} else {
					notifi_wenda(chatwenda);
				}

				break;

			// Secretary messages try the index, chat list and radar list screens in that order
			// before notifying.
			case MSG_SECRETARY:
				Chat chatsecretary = (Chat) msg.obj;
				if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					UtilsLog.e("message", "4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "222222222");
					((ChatListActivity) CurrentChatListActivity)
							.refreshPage0();
				} else if (isFront
						&& CurrentChatRadarorRecActivity != null
						&& CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity) {
					UtilsLog.e("message", "55555555555555");
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity)
							.refresh();
				} else {
					notifi_secretary(chatsecretary);
				}

				break;
			case MSG_QIANGDAN: {
				// 保存抢单消息的信息
				ShareUtils shareutils=new ShareUtils(ChatService.this);
			    Chat chatqiangdan = (Chat) msg.obj;
			    String push_id_s="";
			    if (!StringUtils.isNullOrEmpty(chatqiangdan.msgContent)){
                    // msgContent is split on "|" and the first part saved as push_id; e.g. "p1|c9"
                    // stores "p1". user_key and purpose are saved beside it under keys prefixed by
                    // the user id.
                    String[] msgcontent=chatqiangdan.msgContent.split("\\|");
                    if(msgcontent.length>=1)
                    {
                        push_id_s = msgcontent[0];
                    }
                }
					shareutils.setStringForShare("qiangdaninfo", AgentApp.getSelf().getUserInfo_Xfb().userid+"push_id", push_id_s);
					shareutils.setStringForShare("qiangdaninfo", AgentApp.getSelf().getUserInfo_Xfb().userid+"user_key", chatqiangdan.user_key);
					shareutils.setStringForShare("qiangdaninfo", AgentApp.getSelf().getUserInfo_Xfb().userid+"purpose", chatqiangdan.purpose);
                    UtilsLog.e("msg","push_id=="+push_id_s);

                // The screen refresh here does not replace the notification; grab-order messages
                // always notify as well.
                if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					((IndexActivity) CurrentChatHomeActivity).refresh_Qiangdan();
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					((ChatListActivity) CurrentChatListActivity)
							.refreshPage0();
				} else if (isFront
						&& CurrentChatRadarorRecActivity != null
						&& CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity) {
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity)
							.refresh();

				}
				String message = chatqiangdan.message;
				
				Notification notifiChat = new Notification(
						R.drawable.xfb_icon, message,
						System.currentTimeMillis());
				notice(notifiChat);
				Intent openintent1 = null;
				if (!StringUtils
						.isNullOrEmpty(chatqiangdan.msgContent)) {
                    String[] msgcontent=chatqiangdan.msgContent.split("\\|");
                    // Exactly two parts open the customer detail with the second as contactid, so
                    // "p1|c9" passes "c9"; any other content opens the grab-order list.
                    if(chatqiangdan.msgContent.contains("|") && msgcontent.length==2){
                        openintent1 = new Intent(
                                "com.solvivo.xf.intent.yuncustomerdetail.refresh");
                        openintent1.putExtra("contactid", msgcontent[1]);
                    }else
                        openintent1 = new Intent("com.solvivo.xf.intent.qiangdan.refresh");
				} else {
					openintent1 = new Intent(
							"com.solvivo.xf.intent.qiangdan.refresh");
				}
				openintent1.putExtra("user_key", chatqiangdan.user_key);
				openintent1.putExtra("purpose", chatqiangdan.purpose);
				openintent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent chatPending = PendingIntent.getActivity(
						ChatService.this, 1, openintent1,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat.setLatestEventInfo(ChatService.this, "新房帮",
						message, chatPending);
				notifiManager.notify(1, notifiChat);
				break;
			}
			// Follow-up messages refresh any visible screen and also always notify.
			case MSG_GENJIN400: {
				if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					((ChatListActivity) CurrentChatListActivity)
							.refreshPage0();
				} else if (isFront
						&& CurrentChatRadarorRecActivity != null
						&& CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity) {
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity)
							.refresh();
				}
				Chat chatgenjin400 = (Chat) msg.obj;
				String message1 = chatgenjin400.message;
				Notification notifiChat1 = new Notification(
						R.drawable.xfb_icon, message1,
						System.currentTimeMillis());
				notice(notifiChat1);
				Intent openintent2 = null;
				// Non-empty msgContent opens the customer detail using it as contactid; otherwise
				// the two follow-up purposes open the customer list with "orderOrCustomer" "2",
				// and the rest open the secretary screen.
				if (!StringUtils
						.isNullOrEmpty(chatgenjin400.msgContent)) {
					openintent2 = new Intent(
							"com.solvivo.xf.intent.yuncustomerdetail.refresh");
				} else {
					if ("qdds_kefu_genjin".equals(chatgenjin400.purpose)
							|| "qdds_400_genjin"
									.equals(chatgenjin400.purpose)) {

						openintent2 = new Intent(
								"com.solvivo.xf.intent.mycustomer.refresh");
						openintent2.putExtra("orderOrCustomer", "2");
					} else {
						openintent2 = new Intent(
								"com.solvivo.xf.intent.chat_secretary.refresh");
						openintent2.putExtra("message", chatgenjin400);
					}
				}
				openintent2.putExtra("contactid", chatgenjin400.msgContent);
				openintent2.putExtra("user_key", chatgenjin400.user_key);
				openintent2.putExtra("purpose", chatgenjin400.purpose);
				openintent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent chatPending = PendingIntent.getActivity(
						ChatService.this, 1, openintent2,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat1.setLatestEventInfo(ChatService.this, "新房帮",
						message1, chatPending);
				notifiManager.notify(1, notifiChat1);
				break;
			}
			// Contact-entry messages refresh any visible screen and also always notify.
			case MSG_SAVECONTACT400: {
				if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					((ChatListActivity) CurrentChatListActivity)
							.refreshPage0();
				}else if (isFront
						&& CurrentChatRadarorRecActivity != null
						&& CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity) {
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity)
							.refresh();

				}
				Chat chatsavecontact400 = (Chat) msg.obj;
				String message2 = chatsavecontact400.message;
				Notification notifiChat2 = new Notification(
						R.drawable.xfb_icon, message2,
						System.currentTimeMillis());
				notice(notifiChat2);
				Intent openintent3 = new Intent(
						"com.solvivo.xf.intent.yuncustomerinput.refresh");
				if (!StringUtils
						.isNullOrEmpty(chatsavecontact400.msgContent)) {
                    // For "c1|x|hello" the contactid is "c1" and messageinfo is "hello"; the
                    // second part is not used.
                    String[] msgcontent=chatsavecontact400.msgContent.split("\\|");

                    if(msgcontent.length>0){
                        openintent3.putExtra("contactid", msgcontent[0]);
                    }
                    if(msgcontent.length>2){
                        openintent3.putExtra("messageinfo", msgcontent[2]);
                    }
				}
				openintent3.putExtra("user_key",
						chatsavecontact400.user_key);
				openintent3.putExtra("purpose",
						chatsavecontact400.purpose);
				openintent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent chatPending = PendingIntent.getActivity(
						ChatService.this, 1, openintent3,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat2.setLatestEventInfo(ChatService.this, "新房帮",
						message2, chatPending);
				notifiManager.notify(1, notifiChat2);
				break;
			}

			// Peer messages notify with the house title; non-empty msgContent is passed as "tid"
			// to the detail screen, otherwise the list opens with "from" "3".
			case MSG_TONGHANG: {

				if (CurrentChatHomeActivity != null
						&& CurrentChatHomeActivity instanceof IndexActivity) {
					UtilsLog.e("message", "4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				} else if (isFront && CurrentChatListActivity != null
						&& CurrentChatListActivity instanceof ChatListActivity
						&& ChatListActivity.currentPage == 0) {
					UtilsLog.e("message", "222222222");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				} else if (isFront && CurrentChatRadarorRecActivity != null
						&& CurrentChatRadarorRecActivity instanceof RadarAndRecommandListActivity) {
					UtilsLog.e("message", "55555555555555");
					((RadarAndRecommandListActivity) CurrentChatRadarorRecActivity)
							.refresh();
				}


				Chat chattonghang=(Chat) msg.obj;
				String message_th=chattonghang.housetitle;

				Notification notifiChat_th = new Notification(R.drawable.xfb_icon, message_th,
						System.currentTimeMillis());

				notice(notifiChat_th);
				Intent openintent_th=null;
				if (!StringUtils
						.isNullOrEmpty(chattonghang.msgContent)) {
					openintent_th = new Intent(
							"com.solvivo.xf.intent.tonghangdetail.refresh");
					openintent_th.putExtra("tid", chattonghang.msgContent);
				} else {
					openintent_th = new Intent(
							"com.solvivo.xf.intent.tonghang.refresh");
					openintent_th.putExtra("from", "3");
				}
				openintent_th.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openintent_th.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent chatPending_th = PendingIntent.getActivity(
						ChatService.this, 1, openintent_th,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat_th.setLatestEventInfo(ChatService.this, "新房帮",
						message_th, chatPending_th);
				notifiManager.notify(1, notifiChat_th);
				break;
			}

			// News messages refresh the index, the chat list on page 0 or the news list, and
			// notify only when none of them applies.
			case MSG_ZIXUN:
				Chat chatzixun=(Chat) msg.obj;
				if(CurrentChatHomeActivity != null && CurrentChatHomeActivity instanceof IndexActivity){
					UtilsLog.e("message","4444444444444");
					((IndexActivity) CurrentChatHomeActivity).refresh_chat();
				}
				else if(isFront && CurrentChatListActivity!=null && CurrentChatListActivity instanceof ChatListActivity 
						&& ChatListActivity.currentPage==0){
					UtilsLog.e("message","222222222");
					((ChatListActivity) CurrentChatListActivity).refreshPage0();
				}else if (isFront
						&& CurrentZiXunListActivity != null && CurrentZiXunListActivity instanceof ZiXunListActivity){
					UtilsLog.e("message","66666666666");
					((ZiXunListActivity)CurrentZiXunListActivity).refresh();
				}else{
					notifi_zixun(chatzixun);
				}
				break;
			// Bid reminder, only when the user's bid box setting is on. A stored send time from
			// today skips it, and it is posted only during the 9:00 hour; the send time is then
			// stored so later heartbeats that day stop at the date check.
			case BID_NOTICE: {
				String currenttime_bid = getCurrentTime();
				int h_backup = Integer.parseInt(currenttime_bid.substring(11,
						13));
				int m_backup = Integer.parseInt(currenttime_bid.substring(14,
						16));
				if (mApp.getSettingManager_Xfb().isBidBoxOn(
						mApp.getUserInfo_Xfb().userid)) {
					if (share.getStringForShare("bid_msg_send" + u.userid,
							u.userid) != null) {
						String notice_time = share.getStringForShare(
								"bid_msg_send" + u.userid, u.userid);
						try {
							String curdate = currenttime_bid.substring(0, 10);
							// Comparing the yyyy-MM-dd prefixes decides whether the reminder was
							// already sent today; an error here is ignored and the check
							// continues.
							String signdate = notice_time.substring(0, 10);
							if (curdate.equals(signdate)) {
								break;
							}
						} catch (Exception e) {

						}
					}
					if (h_backup == 9 && m_backup >= 0 && m_backup <= 59) { // 抢标时间为9点
						Notification noti = new Notification(
								R.drawable.xfb_icon, "新房帮", System
										.currentTimeMillis());
						notice(noti);
						Intent openintent = new Intent(ChatService.this, BiddingActivity.class);
						openintent.putExtra("from", 1);
						openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent chatPending = PendingIntent
								.getActivity(ChatService.this, 1,
										openintent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						noti.setLatestEventInfo(ChatService.this, "新房帮",
								mApp.getUserInfo_Xfb().username +"，您好！今天的榜首竞标已经开始，准备好和小伙伴们一决高低了吗？点击马上参与。",
								chatPending);
						share.setStringForShare("bid_msg_send" + u.userid,
								u.userid,
								getCurrentDate("yyyy-MM-dd HH:mm:ss"));
						notifiManager.notify(1, noti);
					}
				}
				break;
			}

			case SIGN_IN_NOTICE: {
				// A stored "0" under "notice"+userid turns the sign-in reminder off.
				if (share.getStringForShare("notice" + u.userid, u.userid) != null
						&& share.getStringForShare("notice" + u.userid,
								u.userid).equals("0")) {
					break;
				}
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				try {
					Date curTime = formatter
							.parse(getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					Date noticetime = formatter.parse(share
							.getStringForShare("today_sended" + u.userid,
									u.userid));
					// 今天已经提醒过则不再提醒
					if (share.getStringForShare("today_sended" + u.userid,
							u.userid) != null
							&& curTime.getTime() - noticetime.getTime() < curTime.getHours()* 60* 60*1000
									+curTime.getMinutes()*60*1000+curTime.getSeconds()*1000) {
						break;
					}
				} catch (Exception e) {
					// 还没提醒过(没有记录的时间)时也往下提醒
					e.printStackTrace();
				}
				// isSendSignIn() is computed again for each check; 1 gives the plain text, and
				// larger values name the count of days missed.
				if (isSendSignIn() > 0) {
					Notification noti = new Notification(
							R.drawable.xfb_icon, "新房帮", System
									.currentTimeMillis());
					notice(noti);
					Intent openintent = new Intent(ChatService.this, SignInActivity.class);
					openintent.putExtra("from", 1);
					openintent.putExtra("approve_house", approve_house);
					openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					openintent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					PendingIntent chatPending = PendingIntent
							.getActivity(ChatService.this,
									1,
									openintent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					if (isSendSignIn() == 1) {
						noti
								.setLatestEventInfo(
										ChatService.this,
										"新房帮",
										"亲，您今日还没签到哦！赶紧去签到吧！",
										chatPending);
						share.setStringForShare("today_sended"
								+ u.userid, u.userid,
								getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					} else if (isSendSignIn() > 1) {
						noti
								.setLatestEventInfo(
										ChatService.this,
										"新房帮",
										"亲，您已经连续"
												+ isSendSignIn()
												+ "天没有签到哦！赶紧去签到吧！",
										chatPending);
						share.setStringForShare("today_sended"
								+ u.userid, u.userid,
								getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					}
					notifiManager.notify(1, noti);
				}
				break;
			}
			// Transit failures force the next retry to repeat the transit request.
			case TRANSIT_ERROR:
				isConnect = false;
				isInitFail = true;
				reConnect();
				break;
			// Records the transit time for the 12-hour check in setDelayed and opens the socket
			// with the new address.
			case TRANSIT_OK:
				transiTime = System.currentTimeMillis();
				isConnect = false;
				isInitFail = false;
				initConnect();
				break;
			case TRANSIT_FAIL:
				isConnect = false;
				isInitFail = true;
				reConnect();
				break;
			case ALIVE:
				isConnect = false;
				isInitFail = true;
				reConnect();
				break;
			// A lost socket keeps isInitFail as it is, so the retry usually reuses the last
			// transit reply.
			case CHAT_ERROR:
				reConnect();
				break;
			// The server ended the session because the account logged in elsewhere. Related
			// services are stopped and the app's chat state is cleared, then a dialog opens if the
			// app is in front, or a notification leads to login; isClose stops any further
			// reconnect.
			case SERVICE_CANCEL: {
				isConnect = false;
				isClose = true;
				 if(mApp.getUserInfo_Xfb()!=null && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().username))
					 username = mApp.getUserInfo_Xfb().username;
				 stopService(new Intent(ChatService.this,RemindService.class));
				 stopService(new Intent(ChatService.this,SynchImService.class));
				 AgentApp.getSelf().chatExit_Xfb();			 			 		
					if (isFront) {
						startActivity(new Intent(ChatService.this,DialogActivity.class).putExtra("isfromChatExit", username)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				 else{
					 Notification noti=new Notification(R.drawable.xfb_icon, "新房帮", 
								System.currentTimeMillis());	
						notice(noti);
						Intent openintent = new Intent("com.solvivo.xf.intent.login.refresh");
						openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						openintent.putExtra("isfromChatExit",username);
						PendingIntent chatPending = PendingIntent.getActivity(ChatService.this,1, openintent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						noti.setLatestEventInfo(ChatService.this, "新房帮", "当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服",chatPending);
						notifiManager.notify(1, noti);
				 }
				 onclose();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Sends an "answer" request for the sender saved in tempname; on the expected result code it
	 * records the qianke answer state for user_key so later messages from that key do not send it
	 * again.
	 */
	class SendMsgQiankeAsy extends AsyncTask<String, Void, Attest> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Attest doInBackground(String... params) {
			// A request failure leaves attest null, which onPostExecute ignores.
			Attest attest = null;

			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("userid", mApp.getUserInfo_Xfb().userid);
			pairs.put("type", "answer");
			pairs.put("tempname", tempname);

			try {
				attest = HttpApi.getBeanByPullXml("178.aspx", pairs,
						Attest.class);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return attest;
		}

		@Override
		protected void onPostExecute(Attest result) {
			if (result != null) {
				if (result.result.equals("9000")) {
					ShareUtils shareUtils = new ShareUtils(AgentApp.getSelf());
					shareUtils.setStringForShare("qiankeinfo", user_key
							+ "_answerstate", "1");
					UtilsLog.e("chat", "推荐成功");
				} else
					UtilsLog.e("chat", "推荐失败");

			}
			super.onPostExecute(result);
		}

	}

	/*
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	private void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			// Fills the reused argument array and calls startForeground by reflection; any
			// invocation error is only printed and the fallback is not used.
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

		// Fall back on the old API.
		mNM.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	private void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// Passing true to stopForeground also removes the foreground notification.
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

		// Fall back on the old API.
		mNM.cancel(id);
	}

	private BiddingInfo info = new BiddingInfo();
	/**
	 * Seven capture groups read in order by GetWenDaDetail: asker id, asker name, city, newcode,
	 * ask time, ask id and title.
	 */
	private String regEx="<askuserid>(.*)</askuserid><askusername>(.*)</askusername><askcity>(.*)</askcity><newcode>(.*)</newcode><asktime>(.*)</asktime><askid>(.*)</askid><asktitle>(.*)</asktitle>";
	boolean isBidend=false;
	boolean isBidresult=false;
	Date date_now=null;
	Date date_start =null;
	Date date_end =null;
	Date data_result=null;
	// 按消息设置配置提醒方式，返回当前是否在提醒时段内
	private boolean notice(Notification notification) {
		// ok becomes true only when the message box setting is on and, when the window settings
		// parse, the time lies inside it. A parse failure leaves it true.
		boolean ok = false;
		SettingManager settingManager = AgentApp.getSelf().getSettingManager_Xfb();
		if (settingManager.isMsgBoxOn()) {
			notification.defaults = Notification.DEFAULT_ALL;
			ok = true;
			try {
				Date date = new Date();
				long current = date.getTime();
				String timeStr = settingManager.getMsgSetTime();

				// The window is stored as "start-end" whole hours; equal ends mean all day, taken
				// as 00:00 to 23:00.
				String tempstart = timeStr.split("-")[0];
				String tempend = timeStr.split("-")[1];

				if (tempstart.equals(tempend)) {
					tempstart = "00";
					tempend = "23";
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String format = sdf.format(date);

				String start = format + " " + tempstart + ":00:00";
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startDate = sdf1.parse(start);

				String end = format + " " + tempend + ":00:00";
				Date endDate = sdf1.parse(end);

				// Both ends are exclusive: with "08-22", 08:00:00 itself and anything from
				// 22:00:00 on fall outside.
				if (startDate.getTime() < current && current < endDate.getTime()) {
					ok = true;
				} else {
					ok = false;
				}
			} catch (Exception e) {
			}
			if (ok) {
				// Inside the window the screen is also woken briefly.
				wakeLock();
			}
		}

		// The sound and vibration settings then overwrite defaults chosen above; with both off
		// only the lights remain.
		if (settingManager.isMsgSoundOn() && settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_ALL;
		} else if (settingManager.isMsgSoundOn()
				&& !settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (!settingManager.isMsgSoundOn()
				&& settingManager.isMsgShakeOn()) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (!settingManager.isMsgSoundOn()
				&& !settingManager.isMsgShakeOn())
			notification.defaults = Notification.DEFAULT_LIGHTS;
		// Replaces any earlier flags so the notification clears when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		return ok;
	}

	/**
	 * On a separate thread, acquires a screen-bright wake lock that turns the screen on, only when
	 * the lock screen is showing, holds it 5 seconds and then releases it. Non-reference-counting
	 * means one release frees it.
	 */
	private void wakeLock() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				WakeLock mWakeLock = null;
				long time = 5000;
				try {
					KeyguardManager m = (KeyguardManager) ChatService.this
							.getSystemService(Context.KEYGUARD_SERVICE);
					PowerManager pm = (PowerManager) ChatService.this
							.getSystemService(Context.POWER_SERVICE);
					mWakeLock = pm
							.newWakeLock(
									(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
									"solrinor");
					if (m.inKeyguardRestrictedInputMode()) {
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}

					try {
						Thread.sleep(time);
					} catch (Exception e) {
					}
					if (mWakeLock != null && mWakeLock.isHeld())
						mWakeLock.release();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Auto-reply used by onMessage: form and sendto are swapped so the reply goes back to the
	 * sender, and both message and msgContent are replaced by a fixed "feature not supported"
	 * text. Send errors are ignored, and the follow-up thread only waits 10 seconds and logs.
	 */
	public void send(final Chat c) {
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
		} catch (Exception e) {
		}
		UtilsLog.e("chat", "发送");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
				}
				UtilsLog.e("chat", "发送判断");

			}
		}).start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UtilsLog.e("chat", "onStart");
	}

	/**
	 * Stops the service under the same rule onMessage uses to drop messages: no user, an empty
	 * user id, or an unapproved user whose type is empty, "0" or "2".
	 */
	private void stopService(Chat chat) {
		UserInfo info = AgentApp.getSelf().getUserInfo_Xfb();
		if (info != null) {
			if (StringUtils.isNullOrEmpty(info.userid)) {
				stopSelf();
			} //当该经纪人是未认证经纪人并且不是渠道账号经纪人的时候
					 else if (!"Y".equals(info.isApproved)) {
						 if (!StringUtils.isNullOrEmpty(info.xfbUserType)) {
							 if ((info.xfbUserType.equals("0")||info.xfbUserType.equals("2"))) {
								 stopSelf();
							 }
						 } else {
							 stopSelf();
						 }
				 }
		} else {
			stopSelf();
		}
	}

	/**
	 * Looks up the foreground methods by reflection, treating their absence as an older platform,
	 * then enters the foreground with a blank notification under id 1.
	 */
	private void onCreatInit() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
			mStartForeground = ChatService.class.getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = ChatService.class.getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			mStartForeground = mStopForeground = null;
		}
		Notification notification = new Notification();
		startForegroundCompat(1, notification);
	}

	/**
	 * True for chat, media and friend-request-reply commands whose sender, with any "x:" prefix
	 * removed, has no stored contact or a contact without a group; onMessage then adds the sender
	 * as a friend.
	 */
	private boolean isToChatActivity(Chat chat){
		if (("chat".equals(chat.command)
					|| "img".equals(chat.command) 
					|| "video".equals(chat.command)
					|| "voice".equals(chat.command) 
					|| "img".equals(chat.command)
					|| "addbuddy_ret".equals(chat.command))) {
					String name ;
							if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
								name = chat.form.substring(2);
							} else {
								name = chat.form;
							}
							 ImContact imContact = imDbManager.getAllContact(name);
							 if(imContact==null
									 ||StringUtils.isNullOrEmpty(imContact.contact_group_id)){
								 UtilsLog.e("tt", "-------true-----");
								 return true;
							 }
						}
			return false;                                              
	}

	/**
	 * True only for a friend-request reply from a stored contact that is addressed to this user's
	 * account name.
	 */
	private boolean isAddedPerson(Chat chat){
		if ("addbuddy_ret".equals(chat.command)) {
					String name ;
					String toname;
							if (chat.form.contains("x:") && chat.form.startsWith("x:")) {
								name = chat.form.substring(2);
							} else {
								name = chat.form;
							}
							if (chat.sendto.contains("x:") && chat.sendto.startsWith("x:")) {
								toname = chat.sendto.substring(2);
							} else {
								toname = chat.sendto;
							}
							 if(imDbManager.getAllContact(name)!=null 
									 && !StringUtils.isNullOrEmpty(toname)&& toname.equals(mApp.getUserInfo_Xfb().username)){
									 UtilsLog.e("tt", "-------true-----");
								 return true;
							 }
						}
			return false;                                              
	}

	/**
	 * Fetches the user's project list and keeps the newcode of the first project whose
	 * is_zygw_house is "1" in approve_house, which the sign-in reminder passes on.
	 */
	class GetApproveHouseAsy extends AsyncTask<Void,Void,QueryResult<ProjnameList>>{

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			QueryResult<ProjnameList> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			try {
			 result = HttpApi.getQueryResultByPullXml("50.aspx", map,
					 "usernewcode", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			// Only the result code "2500" is accepted; any other code or a failed request leaves
			// approve_house unchanged.
			if (result!=null && result.result.equals("2500")){
				for (ProjnameList p : result.getList()) {
					if (p != null && !StringUtils.isNullOrEmpty(p.is_zygw_house) && p.is_zygw_house.equals("1")){
						approve_house=p.newcode;
						break;
					}
				}
			}
		}
	}

}
