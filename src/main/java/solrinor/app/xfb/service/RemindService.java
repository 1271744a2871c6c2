/*
 * Runs a once-a-minute reminder loop for a logged-in user and delivers each due reminder either as
 * an in-app dialog or as a status-bar notification. onCreate registers screen, battery, time-tick
 * and connectivity receivers, then starts a thread that wakes at each minute boundary. That thread
 * compares calendar records in the static list CalendarRemindActivity.listAllRecords and
 * unfinished RemindInfo rows against the current "yyyy-MM-dd HH:mm" string. The top activity's
 * component name picks DialogRemindActivity or a notification, and notice() gates calendar
 * reminders on the user's settings. The volatile isRemind flag, cleared in onDestroy, ends the
 * loop.
 */
package solrinor.app.xfb.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;

import com.solvivo.mail.yxd.MailUtil;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import solrinor.app.xfb.activity.CalendarRemindActivity;
import solrinor.app.xfb.activity.DialogRemindActivity;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.CalendarRemindInfo;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.RemindInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.CalendarRemindInfoDbManager;
import solrinor.app.xfb.manager.SettingManager;
import solrinor.app.xfb.receiver.BatteryBroad;
import solrinor.app.xfb.receiver.ScreenBroadcast;
import solrinor.app.xfb.receiver.TimeTickBroadcast;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

public class RemindService extends Service{

	/**
	 * Set only by onCreatInit and used by the compat helpers when the reflected methods are null.
	 */
	private NotificationManager mNM;
	/**
	 * Reflected startForeground handle; null makes startForegroundCompat fall back to posting a
	 * plain notification.
	 */
	private Method mStartForeground;
	@SuppressWarnings("rawtypes")
	private static final Class[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };
	/**
	 * Argument arrays are reused on every reflective invoke rather than allocated per call.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Method mStopForeground;
	private Object[] mStopForegroundArgs = new Object[1];
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private CalendarRemindInfoDbManager dcm;
	private BroadcastReceiver mReceiver1, mReceiver2, mReceiver3;
	/**
	 * Volatile so the polling thread sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean isRemind = true;
	private NotificationManager notifiManager;
	private DB db;
	/**
	 * Replaced by a fresh database query on every minute tick.
	 */
	private List<RemindInfo> listAllTxRecords = null;

	public int onStartCommand(Intent intent, int flags, int startId) {
		// The value of START_STICKY, so the system recreates the service after killing it.
		return 1;
	}
	
	public void onCreate() {
		super.onCreate();
		setForeground(true);
		Date date1=new Date();
		int hours=date1.getHours();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateStr=df.format(date1);

		UtilsLog.e("\r\n提醒线程开始===",dateStr);
		isRemind = true;
		// Without a login the service stops at once, but MailUtil.servicecreate below still runs
		// in both branches.
		if (!AgentApp.getSelf().isLogined()) {
			stopSelf();
		} else {
			onCreateReceiverService();
			onCreateListenNetStateService();
			UtilsLog.e("\r\n用户正常登陆,提醒线程开始===",dateStr);
			UtilsLog.e("bai","\r\n用户正常登陆,提醒线程开始==="+dateStr);
			dcm = new CalendarRemindInfoDbManager(this);
			// The static list is shared with CalendarRemindActivity; it is loaded here only when
			// null or empty, so a populated list is reused as is.
			if(CalendarRemindActivity.listAllRecords==null|| CalendarRemindActivity.listAllRecords.size()==0){
				CalendarRemindActivity.listAllRecords = dcm.queryAllRecords();
			}
			db = AgentApp.getSelf().getDb_Xfb();
			notifiManager = AgentApp.getSelf().getNotificationManager();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Only onDestroy clearing isRemind ends this loop. Each check runs at the start
					// of the next clock minute.
					while(isRemind){
						try {
							// Sleeps to the next whole minute: at 10:15:42.300 the remainder is
							// 42300 ms, so it sleeps 17700 ms and wakes at 10:16:00.000.
							Thread.sleep(1000*60 - System.currentTimeMillis() % (1000*60));
							// Read once per tick and used for both the calendar and the to-do
							// matching below.
							String mActivityName = getForemostActivity();
							Date date=new Date();
							int hours=date.getHours();
							int minute=date.getMinutes();
							// At 08:01 this only logs the do-not-disturb mode; it changes no
							// state.
							if(hours==8 &&minute==1){
								if(AgentApp.getSelf().isLogined()){
									SettingManager setingManager = AgentApp
											.getSelf().getSettingManager_Xfb();
									UtilsLog.e("wjy", "免打扰=============="
											+ setingManager.getMsgReceiveModel());
									UtilsLog.e("免打扰=============="
											+ setingManager.getMsgReceiveModel(),"remindLog");
								}
							}
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// Matching is exact string equality at minute precision, so an item
							// fires only if its stored time uses this same format and equals the
							// current minute.
							String dateStr=df.format(date);
							
							// Reloads from the database if onDestroy or another writer emptied the
							// shared list.
							if(CalendarRemindActivity.listAllRecords==null||CalendarRemindActivity.listAllRecords.size() ==0){
								CalendarRemindActivity.listAllRecords = dcm.queryAllRecords();
							}
							List<? extends CalendarRemindInfo> records = CalendarRemindActivity.listAllRecords;
							UtilsLog.e("\r\n提醒循环==="+dateStr+"===list中数据====",records.size()+"====map中的数据=====\r\n");
							for (int i = 0; i < records.size(); i++) {
								UtilsLog.e("\r\n循环数据====="+i+"====",records.get(i).title+"\r\n");
							}
							
							// For each calendar record due this minute, the app-on-top case opens
							// a dialog and any other case posts a notification.
							if (records != null && records.size() > 0) {
								for (int i = 0; i < records.size(); i++) {
									if (records.get(i).enddate
											.equals(dateStr)) {
										// 获取到的栈顶Activity的包名和类名
										boolean isFront = false;
										// Counts as foreground when the top activity's component
										// name ("package/class") contains the app package.
										if (mActivityName
												.indexOf("com.solvivo.solrinor") > -1) {
											isFront = true;
										} else {
											isFront = false;
										}
										if (isFront) {
											UtilsLog.e("\r\n前台提醒=====",records.get(i).title+"\r\n");
											notifyRemind(records
													.get(i));
										} else {
											UtilsLog.e("\r\n后台提醒=====",records.get(i).title+"\r\n");
											notifyRemindHome(records
													.get(i));
										}

									}
								}
							}
							// Queried fresh each minute: every RemindInfo row of the current user
							// whose finished column is not 'y', with the user id quoted by
							// sqlQuote.
							listAllTxRecords = db
									.queryAll(
											RemindInfo.class,
											" userid = "
													+ sqlQuote(AgentApp
															.getSelf()
															.getUserInfo_Xfb().userid)
													+ " and finished is not 'y'");
							if (listAllTxRecords != null
									&& listAllTxRecords.size() > 0) {
								int size = listAllTxRecords.size();
								UtilsLog.e("bai","=listAllTxRecords===前台提醒====="+size);
								for (int i = 0; i < size; i++) {
									RemindInfo remindInfo = listAllTxRecords
											.get(i);
									UtilsLog.e("bai", remindInfo.msgtime
											+ "====前台提醒=====" + dateStr);
									if (remindInfo.msgtime
											.equals(dateStr)) {
										boolean isFront = false;
										if (mActivityName
												.indexOf("com.solvivo.solrinor") > -1) {
											isFront = true;
										} else {
											isFront = false;
										}
										if (isFront) {
											UtilsLog.e("bai",remindInfo.content + "====前台提醒=====");
											// This foreground path for to-do items never calls
											// notice(), so the remind switch and quiet hours do
											// not affect it.
											notifyTXRemind(remindInfo);
										} else {
											UtilsLog.e("bai",remindInfo.content+ "====后台提醒=====");
											notifyTXRemindHome(remindInfo);
										}
									}
								}
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}
		MailUtil.servicecreate(RemindService.this);
	}
	
	/**
	 * 日程设置的前台提醒
	 * 
	 * @param remindInfo
	 */
	
	private void notifyRemind(CalendarRemindInfo remindInfo) {
		// Built only so notice() can return its gate result and wake the screen; this notification
		// is never posted.
		Notification nt = new Notification();
		Intent intent = null;
		if (!notice(nt)) {
			UtilsLog.e("ttt", "前台不提醒");
		} else {
			intent = new Intent(this, DialogRemindActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// setFlags overwrites the flags added above, so NEW_TASK is added back, as starting an
			// activity from a Service context requires; the final flags are CLEAR_TOP and
			// NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message", remindInfo);
			startActivity(intent);
		}
	}
	
	/**
	 * 提醒的前台提醒
	 * 
	 * @param message
	 */
	private void notifyTXRemind(RemindInfo message) {
		// Same flag sequence as notifyRemind, leaving CLEAR_TOP and NEW_TASK.
		Intent intent = new Intent(this, DialogRemindActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("message", message);
		startActivity(intent);
	}
	
	/**
	 * 提醒的后台提醒
	 * 
	 * @param message
	 */
	private void notifyTXRemindHome(RemindInfo message) {
		// Unlike notifyRemindHome, this path never calls notice(), so it applies sound and vibrate
		// settings itself and ignores the remind switch and quiet hours.
		Notification notifiChat = new Notification(R.drawable.xfb_icon, "提醒",
				System.currentTimeMillis());
		notifiChat.flags = Notification.FLAG_AUTO_CANCEL;
		SettingManager setingManager = AgentApp.getSelf().getSettingManager_Xfb();
		boolean msgSoundOn = setingManager.isMsgSoundOn();
		boolean msgShakeOn = setingManager.isMsgShakeOn();
		// With both sound and vibrate off, defaults stays 0 and the notification is silent.
		if (msgSoundOn && msgShakeOn) {
			notifiChat.defaults = Notification.DEFAULT_ALL;
		} else if (msgSoundOn && !msgShakeOn) {
			notifiChat.defaults = Notification.DEFAULT_SOUND;
		} else if (!msgSoundOn && msgShakeOn) {
			notifiChat.defaults = Notification.DEFAULT_VIBRATE;
		}
		Intent openintent = new Intent(
				"com.solvivo.xf.intent.customer_remind.refresh");
		openintent.putExtra("sid", message.sid);
		openintent.putExtra("contactid", message.contactid);
		// Request code 1 with FLAG_UPDATE_CURRENT makes a newer reminder replace the extras of the
		// pending intent already held for this action.
		PendingIntent chatPending = PendingIntent.getActivity(this, 1,
				openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Empty content is shown as is; otherwise, when a sid exists, the text is reloaded from
		// the database row matching that sid and the current user.
		if(StringUtils.isNullOrEmpty(message.content)){
			notifiChat.setLatestEventInfo(this, "您有今日需完成的待办事项", message.content,
					chatPending);
		}else{
			if (!StringUtils.isNullOrEmpty(message.sid)) {
				RemindInfo model = db.queryObj(
						RemindInfo.class,
						"sid= " + sqlQuote(message.sid)
								+ " and userid = "
								+ sqlQuote(AgentApp.getSelf().getUserInfo_Xfb().userid)+" ");
				message.content = model.content;
			}
			notifiChat.setLatestEventInfo(this, "您有今日需完成的待办事项",
					message.content, chatPending);
		}
		
		// Uses notification id 1, the same id as calendar notifications, so each new reminder
		// replaces the one shown before.
		notifiManager.notify(1, notifiChat);
	}
	
	/**
	 * 日程设置的后台提醒
	 * 
	 * @param message
	 */
	private void notifyRemindHome(CalendarRemindInfo message) {
		Notification notifiChat = new Notification(R.drawable.xfb_icon, "提醒",
				System.currentTimeMillis());
		notifiChat.flags = Notification.FLAG_AUTO_CANCEL;
		// Also wakes the screen and sets sound and vibrate defaults on notifiChat as side effects.
		boolean isNotice = notice(notifiChat);
		if (!isNotice) {
			UtilsLog.e("ttt", "后台不提醒");
		} else {
			Intent openintent = new Intent(
					"com.solvivo.xf.intent.calender_remind.refresh");
			openintent.putExtra("eventId", message.eventId);
			PendingIntent chatPending = PendingIntent.getActivity(this, 1,
					openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Without a customer name only the title is shown; with one, the name is refreshed
			// from the Customer row matching customerId before the text is built.
			if (StringUtils.isNullOrEmpty(message.customerName)) {
				notifiChat.setLatestEventInfo(this, "新房帮",
						message.title, chatPending);
			} else {
				if (!StringUtils.isNullOrEmpty(message.customerId)) {
					Customer model = AgentApp.getSelf().getDb_Xfb().queryObj(Customer.class, "customerID=" + sqlQuote(message.customerId));
					message.customerName = model.name;
				}
				notifiChat.setLatestEventInfo(this, "新房帮", "预约客户 "
						+ message.customerName + " " + message.title,
						chatPending);
			}
			
			notifiManager.notify(1, notifiChat);
		}
	}
	
	/**
	 * Converts with String.valueOf, so null becomes the text null, then quotes for SQL: O'Brien
	 * becomes 'O''Brien'.
	 */
	private static String sqlQuote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns true only when the remind switch is on and either mode is 0 or the time falls
	 * outside the early-morning window. It also fills in sound and vibrate defaults and always
	 * requests a brief screen wake first.
	 */
	private boolean notice(Notification notifiChat) {
		wakeLock();
		SettingManager setingManager = AgentApp.getSelf().getSettingManager_Xfb();

		boolean isRemindOn = setingManager.isRemindOn();
		UtilsLog.e("ttt", "提醒开关==="+isRemindOn);
		// Stays false when the remind switch is off, so calendar reminders are suppressed
		// entirely.
		boolean idNot = false;
		if (isRemindOn) {
			UtilsLog.e("ttt", "免打扰开关==="+setingManager.getMsgReceiveModel());
			int msgReceiveModel = setingManager.getMsgReceiveModel();
			if (msgReceiveModel == 0) {
				idNot = true;
			} else {
				// Mode 0 always allows. Any other mode blocks only strictly between 00:00:00 and
				// 08:00:00, the early-morning hours. A parse failure leaves it
				// allowed.
				idNot = true;
				try {
					Date dateNow = new Date();
					long dateNowLong = dateNow.getTime();
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					String nowTime = sdf1.format(dateNow);

					// Both bounds are exclusive: at 07:59:59 the result is false, but at exactly
					// 00:00:00 or 08:00:00 it is true.
					String stDate = nowTime + " 00:00:00";
					SimpleDateFormat sdf2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date stDateObj = sdf2.parse(stDate);

					String endDate = nowTime + " 08:00:00";
					Date endDateObj = sdf2.parse(endDate);

					if (stDateObj.getTime() < dateNowLong
							&& endDateObj.getTime() > dateNowLong) {
						// 凌晨，不提醒
						idNot = false;
					} else {
						// 凌晨之外，提醒
						idNot = true;
					}
				} catch (Exception e) {

				}
			}
		}
		UtilsLog.e("ttt", "声音开关==="+setingManager.isMsgSoundOn());
		UtilsLog.e("ttt", "震动开关==="+setingManager.isMsgShakeOn());
		boolean msgSoundOn = setingManager.isMsgSoundOn();
		boolean msgShakeOn = setingManager.isMsgShakeOn();
		// With both settings off, the defaults field is left as it was.
		if (msgSoundOn && msgShakeOn) {
			notifiChat.defaults = Notification.DEFAULT_ALL;
		} else if (msgSoundOn && !msgShakeOn) {
			notifiChat.defaults = Notification.DEFAULT_SOUND;
		} else if (!msgSoundOn && msgShakeOn) {
			notifiChat.defaults = Notification.DEFAULT_VIBRATE;
		}
		notifiChat.flags = Notification.FLAG_AUTO_CANCEL;
		return idNot;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilsLog.e("ttt", "onDestroy");
		// Stops the polling thread and replaces the shared list with an empty one, so the next
		// start reloads it from the database.
		isRemind = false;
		if (CalendarRemindActivity.listAllRecords != null) {
			CalendarRemindActivity.listAllRecords = new ArrayList<CalendarRemindInfo>();
		}
		// While a user is logged in, the four receivers registered in onCreate are released and
		// the service starts itself again, so reminders continue.
		if (AgentApp.getSelf().isLogined()) {
			if (AgentApp.getSelf().getUserInfo_Xfb() != null) {
				unregisterReceiver(mReceiver);
				unregisterReceiver(mReceiver1);
				unregisterReceiver(mReceiver2);
				unregisterReceiver(mReceiver3);
				Intent remindServer = new Intent(this, RemindService.class);
				startService(remindServer);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public String getForemostActivity() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Requests at most two tasks and reads the first, the most recent one.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);
		ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
		ComponentName componentInfo = runningTaskInfo.topActivity;
		// "包名/类名":本应用的界面类多不在包名 com.solvivo.solrinor 下,带上包名才认得出是本应用在前台
		return componentInfo.flattenToString();
	}
	
	/**
	 * Runs on its own thread: when the keyguard is showing, it acquires a screen-bright wakeup
	 * lock, holds it for about two seconds, then releases it.
	 */
	private void wakeLock() {
		new Thread(new Runnable() {
			public void run() {
				try {
					KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
					PowerManager.WakeLock mWakeLock = pm.newWakeLock(
							PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
							"agent");
					boolean inKeyguardRestrictedInputMode = km
							.inKeyguardRestrictedInputMode();
					if (inKeyguardRestrictedInputMode) {
						// Not reference-counted, so the single release below frees the lock.
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}
					try {
						Thread.sleep(2 * 1000);
					} catch (Exception e) {
					}
					// When the keyguard was not showing, nothing was acquired and isHeld is false,
					// so release is skipped.
					if (mWakeLock != null && mWakeLock.isHeld()) {
						mWakeLock.release();
					}
				} catch (Exception e) {
				}
			};
		}).start();
	}
	
	/*解锁暗屏广播*/
	private void onCreateReceiverService()
	{
		// Screen on/off, battery-changed and time-tick broadcasts are delivered only to receivers
		// registered in code.
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter1.addAction(Intent.ACTION_SCREEN_OFF);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(Intent.ACTION_BATTERY_CHANGED);
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(Intent.ACTION_TIME_TICK);
		mReceiver1 = new ScreenBroadcast();
		mReceiver2 = new BatteryBroad();
		mReceiver3 = new TimeTickBroadcast();
		registerReceiver(mReceiver1, filter1);
		registerReceiver(mReceiver2, filter2);
		registerReceiver(mReceiver3, filter3);
	}

	/* 监视网络状态服务 */
	private void onCreateListenNetStateService()
	{
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// mReceiver is created with the instance, so it already exists when this registers it.
		registerReceiver(mReceiver, mFilter);
	}

	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() 
	{
		public void onReceive(Context context, Intent intent)
		{
			if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				return;
			}
			UtilsLog.e("chat", "网络状态已经改变");
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			// With a usable network and a logged-in user, ChatService and SynchImService are
			// started if not running. With no network, ChatService is marked disconnected and both
			// services are stopped.
			if (info != null && info.isAvailable()) 
			{
				String name = info.getTypeName();
				UtilsLog.e("chat", "联网方式" + name);
				UserInfo userinfo = AgentApp.getSelf().getUserInfo_Xfb();
				if (userinfo != null) {
					boolean serviceIsStarted = Utils.isServiceRunning(context,ChatService.class.getName());
					if (!serviceIsStarted){
						Intent chatService = new Intent(context,ChatService.class);
						startService(chatService);
					}
					boolean synchmServiceIsStarted = Utils.isServiceRunning(context,SynchImService.class.getName());
					if (!synchmServiceIsStarted){
						SynchImService.flag = true;
						Intent build = new Intent(context, SynchImService.class);
						startService(build);
					}
				}
			} 
			else 
			{
				// 此时无网络
				UtilsLog.e("chat", "断网");
				ChatService.isConnect = false;
				stopService(new Intent(context, ChatService.class));
				stopService(new Intent(context, SynchImService.class));
			}
		}
	};
	
	/**
	 * Looks up startForeground and stopForeground by reflection, leaving both handles null if
	 * absent, then enters the foreground with an empty notification under id 1.
	 */
	private void onCreatInit()
	{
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
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	private void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			// Boxed for Method.invoke, matching the (int, Notification) signature.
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
			// TRUE asks stopForeground to remove the foreground notification as well.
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

}
