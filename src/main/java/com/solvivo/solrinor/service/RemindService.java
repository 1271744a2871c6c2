/*
 * Background service that, for a logged-in user, wakes at each minute boundary and fires reminders
 * whose stored time string equals the current minute. Calendar reminders come from the list shared
 * through CalendarRemindActivity.listAllRecords, which is reloaded from
 * CalendarRemindInfoDbManager when it is empty. To-do reminders are queried from the database on
 * each pass. Each due item becomes a dialog activity when the top activity belongs to this app's
 * package, and a status-bar notification otherwise; only calendar reminders go through notice,
 * which applies the remind switch and quiet hours. A connectivity receiver starts or stops the
 * chat and sync services, and onDestroy restarts the service while the user is still logged in.
 */
package com.solvivo.solrinor.service;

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

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.CalendarRemindInfo;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.RemindInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.manager.CalendarRemindInfoDbManager;
import com.solvivo.app.manager.SettingManager;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.mail.yxd.MailUtil;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.CalendarRemindActivity;
import com.solvivo.solrinor.activity.DialogRemindActivity;
import com.solvivo.solrinor.receiver.BatteryBroad;
import com.solvivo.solrinor.receiver.ScreenBroadcast;
import com.solvivo.solrinor.receiver.TimeTickBroadcast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 提醒service<br>
 * 1.当设置的提醒时间到时，弹出提醒框<br>
 * 2.弹出消息提示<br>
 */
public class RemindService extends Service {
	/**
	 * Database handle from the application, used for the per-minute to-do query and for content
	 * and customer lookups; set only when onCreate finds the user logged in.
	 */
	private DB db;
	/**
	 * Application-wide notification manager shared by both background paths; both post under id 1,
	 * so a newer reminder replaces one still on screen.
	 */
	private NotificationManager notifiManager;
	private NotificationManager mNM;
	/**
	 * Filled by reflection in onCreatInit; null makes the compat wrappers fall back to posting or
	 * cancelling through mNM.
	 */
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Argument arrays reused by every reflective call and filled in place just before invoke.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private static final Class[] mStartForegroundSignature = new Class[] {
		    int.class, Notification.class};
			private static final Class[] mStopForegroundSignature = new Class[] {
		    boolean.class};
		/**
		 * Read by the polling thread and cleared in onDestroy; volatile so the other thread sees
		 * the change and leaves its loop.
		 */
		private volatile boolean isRemind = true;//用来控制循环
	private CalendarRemindInfoDbManager dcm;
	private BroadcastReceiver mReceiver1;
	private BroadcastReceiver mReceiver2;
	private BroadcastReceiver mReceiver3;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * Refilled on every pass with the current user's unfinished to-do rows; null when there is no
	 * user info.
	 */
	private List<RemindInfo> listAllTxRecords = null;
	/**
	 * Registered in onCreateListenNetStateService and unregistered in onDestroy; ties the chat and
	 * sync services to network availability.
	 */
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			 String action = intent.getAction();
			 // 如果是网络状态改变
			 if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			 {
				 UtilsLog.e("chat", "网络状态已经改变");
				 connectivityManager = (ConnectivityManager)RemindService.this.getSystemService(
							Context.CONNECTIVITY_SERVICE);
				 
				 info = connectivityManager.getActiveNetworkInfo();
				 // A network counts as usable only when one is active and reports itself
				 // available; otherwise both chat-related services are stopped.
				 if(info != null&& info.isAvailable())
				 {
					 String name = info.getTypeName();
					 UtilsLog.e("chat", "联网方式" + name);
					 UserInfo userinfo= MyApplication.getSelf().getUserInfo();
					// Services start only for a known user and only when not already running, so
					// repeated connectivity broadcasts do not start them twice.
					if(userinfo!=null){
					 if(!Utils.isServiceRunning(context, ChatService.class.getName())){
				          Intent chatService = new Intent(context, ChatService.class);//IM聊天服务
				          startService(chatService);
				      }
					 if(!Utils.isServiceRunning(context, SynchImService.class.getName())){
						 // Set before startService, so the flag is already true when the sync
						 // service begins.
						 SynchImService.flag = true;
				          Intent synchService = new Intent(context, SynchImService.class);
				          startService(synchService);
				      }
					}
				 }
				 else
				 {
					 UtilsLog.e("chat", "断网");
					 ChatService.isConnect = false;
					 // 没有网络连接，停止服务
					 stopService(new Intent(context, ChatService.class));
					 stopService(new Intent(context, SynchImService.class));
				 }
			 }
		}
	};
	
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed; the intent, which
	 * may then be null, is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}
	
	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setForeground(true);
		Date date = new Date();
		int mHour = date.getHours();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String stDate = sdf.format(date);
		UtilsLog.e("\r\n提醒线程开始===", stDate);
		isRemind = true;
		// Receivers, database handles and the polling thread are set up only for a logged-in user;
		// otherwise the service stops itself.
		if (MyApplication.getSelf().isLogined()) {
			onCreateReceiverService();
			onCreateListenNetStateService();
			UtilsLog.e("\r\n用户正常登陆,提醒线程开始===", stDate);
			UtilsLog.e("bai", "\r\n用户正常登陆,提醒线程开始===" + stDate);
			dcm=new CalendarRemindInfoDbManager(this);
			// Loads the shared calendar list only when it is missing or empty, so a list
			// CalendarRemindActivity already filled is reused.
			if (CalendarRemindActivity.listAllRecords == null
					|| CalendarRemindActivity.listAllRecords.size() == 0)
				CalendarRemindActivity.listAllRecords=dcm.queryAllRecords();
			db = MyApplication.getSelf().getDb();
			notifiManager = MyApplication.getSelf().getNotificationManager();
			// Polling loop. It sleeps first, until the start of the next minute, so each pass
			// checks a new minute and the work of a pass does not push later passes back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isRemind) {
						try {
							// Sleeps to the next whole minute: at 10:15:42.300 the remainder is
							// 42300 ms, so it sleeps 17700 ms and wakes at 10:16:00.000.
							Thread.sleep(60 * 1000 - System.currentTimeMillis() % (60 * 1000));
							// Read once per pass. A reminder counts as foreground when the top
							// activity's class name contains "com.solvivo.solrinor".
							String foremostActivityName = getForemostActivity();
							Date date = new Date();
							int mHour = date.getHours();
							int mMin = date.getMinutes();
							// At 08:01 only, logs the message receive mode; nothing else in the
							// pass depends on it.
							if (mHour==8&&mMin==1&&MyApplication.getSelf().isLogined()) {
								SettingManager settingManager = MyApplication.getSelf().getSettingManager();
								UtilsLog.e("wjy", "免打扰=============="+ settingManager.getMsgReceiveModel());
								UtilsLog.e( "免打扰=============="+ settingManager.getMsgReceiveModel(), "remindLog");
							}
							// Both reminder kinds are matched against this minute-precision text,
							// so stored enddate and msgtime values must use the same pattern to
							// fire.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							String stDate = sdf.format(date);
							// Reloads from the database after onDestroy or other code has emptied
							// the shared list.
							if (CalendarRemindActivity.listAllRecords == null
									|| CalendarRemindActivity.listAllRecords.size() == 0)
							{
								CalendarRemindActivity.listAllRecords=dcm.queryAllRecords();
							}
							List<CalendarRemindInfo> records = CalendarRemindActivity.listAllRecords;
							UtilsLog.e("\r\n提醒循环===" + stDate+ "===list中数据====", records.size()+ "====map中的数据=====\r\n");
							for(int i=0;i<records.size();i++)
							{
								UtilsLog.e("\r\n循环数据=====" + i+ "====", records.get(i).title+ "\r\n");
							}
							if (records != null
									&& records.size() > 0) {
								for (int i = 0; i < records
										.size(); i++) {
									// Exact string equality, so a reminder fires only in the pass
									// for its minute; one whose minute passes while the service is
									// not running never fires.
									if (records
											.get(i).enddate.equals(stDate)) {// 提醒时间到了
										boolean isFore=false;
										// Foreground means the top activity's class name contains
										// the app package prefix; foreground takes the dialog
										// path, background the notification path.
										if (foremostActivityName.indexOf("com.solvivo.solrinor")>-1)
										{
											//前台
											isFore=true;
										}
										if(isFore)
										{
											UtilsLog.e( "\r\n前台提醒=====",records.get(i).title+ "\r\n");
											notifyRemind(records.get(i));
										}else
										{
											UtilsLog.e( "\r\n后台提醒=====",records.get(i).title+ "\r\n");
											notifyRemindHome(records.get(i));
										}
									
									}
								}
							}
							
							UserInfo userinfo = MyApplication.getSelf().getUserInfo();
							// The user id is escaped through sqlLiteral before going into the
							// where clause, and rows whose finished column is 'y' are left out;
							// with no user info the list is null and no to-do reminder fires.
							listAllTxRecords = userinfo == null ? null : db.queryAll(RemindInfo.class," userid = " + sqlLiteral(userinfo.userid) + " and finished is not 'y'");
							if(listAllTxRecords != null && listAllTxRecords.size() > 0){
								int len=listAllTxRecords.size();
								UtilsLog.e( "bai", "=listAllTxRecords===前台提醒====="+len);
								for(int j=0;j<len;j++){
									RemindInfo txInfo=listAllTxRecords.get(j);
									UtilsLog.e( "bai", txInfo.msgtime+"====前台提醒====="+stDate);
									if(txInfo.msgtime.equals(stDate)){
										boolean isFore=false;
										if (foremostActivityName.indexOf("com.solvivo.solrinor")>-1)
										{
											//前台
											isFore=true;
										}
										if(isFore)
										{
											UtilsLog.e( "bai", txInfo.content+"====前台提醒=====");
											// This path does not call notice, so the remind switch
											// and quiet hours do not suppress to-do dialogs.
											notifyTXRemind(txInfo);
										}else
										{
											UtilsLog.e( "bai", txInfo.content+"====后台提醒=====");
											notifyTXRemindHome(txInfo);
										}
									}
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}else
		{
			stopSelf();
		}
		// Runs whether or not the user is logged in, including after stopSelf.
		MailUtil.servicecreate(this);
	}
	/**
	 * Foreground path for a calendar reminder: notice makes the decision (the throwaway
	 * Notification only receives flags), and when allowed the reminder goes to
	 * DialogRemindActivity as the message extra.
	 */
	private void notifyRemind(CalendarRemindInfo remindInfo) {
		Notification nt = new Notification();
		boolean noticeBool=notice(nt);
		if(!noticeBool)
		{
			UtilsLog.e("ttt", "前台不提醒");
		}else
		{
			Intent intent = new Intent(this, DialogRemindActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces the flags added above, so after the next line only CLEAR_TOP and
			// NEW_TASK remain; NEW_TASK is required to start an activity from a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message", remindInfo);
			startActivity(intent);
		}
	}
	/**
	 * Foreground path for a to-do reminder: opens the same dialog activity with the RemindInfo as
	 * the message extra.
	 */
	private void notifyTXRemind(RemindInfo remindInfo) {
	
			Intent intent = new Intent(this, DialogRemindActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message", remindInfo);
			startActivity(intent);
		}
	private void notifyTXRemindHome(RemindInfo remindInfo) {
		Notification notifiChat = new Notification(R.drawable.icon, "提醒",System.currentTimeMillis());
		notifiChat.flags = Notification.FLAG_AUTO_CANCEL;
		SettingManager settingManager = MyApplication.getSelf().getSettingManager();
		// Sound and vibration follow the user's settings; with both off, defaults stays unset and
		// the notification is silent.
		if (settingManager.isMsgSoundOn() && settingManager.isMsgShakeOn()) {
			notifiChat.defaults =Notification.DEFAULT_ALL;
		} else if (settingManager.isMsgSoundOn() && !settingManager.isMsgShakeOn()) {
			notifiChat.defaults = Notification.DEFAULT_SOUND;
		} else if (!settingManager.isMsgSoundOn() && settingManager.isMsgShakeOn()) {
			notifiChat.defaults = Notification.DEFAULT_VIBRATE;
		}
		// Tapping the notification starts the activity resolved by this action string, carrying
		// the reminder's sid and contactid.
		Intent openintent = new Intent("com.solvivo.xf.intent.customer_remind.refresh");
		openintent.putExtra("sid", remindInfo.sid);
		openintent.putExtra("contactid", remindInfo.contactid);
		// Request code 1 with FLAG_UPDATE_CURRENT, so a later to-do notification updates the
		// extras of the same pending intent instead of creating another.
		PendingIntent chatPending = PendingIntent.getActivity(this, 1,openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Empty content is shown as is; otherwise, when the reminder has a sid, the row for that
		// sid and the current user is re-read and its content replaces the in-memory value.
		if(StringUtils.isNullOrEmpty(remindInfo.content)){
			notifiChat.setLatestEventInfo(RemindService.this, "您有今日需完成的待办事项",remindInfo.content, chatPending);
		}else{
			UserInfo userinfo=MyApplication.getSelf().getUserInfo();
			if(!StringUtils.isNullOrEmpty(remindInfo.sid)){
				RemindInfo info=db.queryObj(RemindInfo.class,"sid= "+sqlLiteral(remindInfo.sid)+" and userid = " + sqlLiteral(userinfo.userid) + " ");
				remindInfo.content=info.content;
			}
			notifiChat.setLatestEventInfo(RemindService.this, "您有今日需完成的待办事项",remindInfo.content, chatPending);
		}
				
				//发送通知
		notifiManager.notify(1, notifiChat);
	}
		/**
		 * Background path for a calendar reminder: the notification is built first so notice can
		 * set its defaults and auto-cancel flag, and it is posted only when notice allows it.
		 */
		private void notifyRemindHome(CalendarRemindInfo remindInfo) {
		Notification notifiChat = new Notification(R.drawable.icon, "提醒",System.currentTimeMillis());
		notifiChat.flags = Notification.FLAG_AUTO_CANCEL;
		boolean noticeBool=notice(notifiChat);
		if(!noticeBool)
		{
			UtilsLog.e("ttt", "后台不提醒");
		}else
		{
		Intent openintent=new Intent("com.solvivo.xf.intent.calender_remind.refresh");
		openintent.putExtra("eventId", remindInfo.eventId);
		// Same request code as the to-do path but a different action, so the two kinds keep
		// separate pending intents.
		PendingIntent chatPending = PendingIntent.getActivity(this, 1,
				openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Without a customer name the text is just the title; otherwise the name is refreshed from
		// the Customer table when a customerId exists, and the text is a fixed prefix, the name
		// and the title.
		if(StringUtils.isNullOrEmpty(remindInfo.customerName))
		{
			notifiChat.setLatestEventInfo(RemindService.this, "新房帮",
					remindInfo.title, chatPending);
		}else
		{
			if(!StringUtils.isNullOrEmpty(remindInfo.customerId)){
				Customer customer=MyApplication.getSelf().getDb().queryObj(Customer.class,"customerID="+sqlLiteral(remindInfo.customerId));
				remindInfo.customerName = customer.name;
			}
			notifiChat.setLatestEventInfo(RemindService.this, "新房帮",
					"预约客户 " +remindInfo.customerName + " "+ remindInfo.title, chatPending);
		}
		// 发送通知

		notifiManager.notify(1, notifiChat);
	}
	}
	/**
	 * Turns any value into a quoted SQL literal through String.valueOf and sqlEscapeString: O'Neil
	 * becomes 'O''Neil', and null becomes the literal 'null'.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/***
	 * 提醒
	 * @param nt
	 * @return true 提醒; false 不提醒
	 */
	private boolean notice(Notification nt)
	{
		// Starts false, so with the remind switch off notice returns false; the sound, vibration
		// and flag settings below still apply to nt.
		boolean flag=false;
		// Wakes the screen on another thread whatever the outcome below.
		wakeLock();
		SettingManager settingManager = MyApplication.getSelf()
				.getSettingManager();
		UtilsLog.e("ttt", "提醒开关==="+settingManager.isRemindOn());
		if (settingManager.isRemindOn()) {
			UtilsLog.e("ttt", "免打扰开关==="+settingManager.getMsgReceiveModel());
			// Mode 0 allows reminders at any time; any other mode blocks them in the early-morning
			// window.
			if (settingManager.getMsgReceiveModel() == 0) {
				flag=true;
			} else {
				// Set true before parsing, so a parse failure swallowed by the empty catch leaves
				// the reminder allowed.
				flag=true;
				try{
				Date date = new Date();
				long curTime=date.getTime();
				// Midnight and 08:00 today are built by formatting today's date and parsing it
				// back with a time appended.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String stDate = format.format(date);
				// 00:00:00
				String strDateFormat="yyyy-MM-dd HH:mm:ss";
				String currentDateFormat=stDate+" 00:00:00";
				SimpleDateFormat dateFormat=new SimpleDateFormat(strDateFormat);
				Date currentDate=dateFormat.parse(currentDateFormat);
				// The window is strictly between 00:00:00 and 08:00:00 today. For example, 05:00
				// is suppressed, while 08:00:00 itself is not.
				currentDateFormat=stDate+" 08:00:00";
				Date currentDate1=dateFormat.parse(currentDateFormat);
				if(currentDate.getTime()<curTime && curTime< currentDate1.getTime())
				{
					flag=false;
				}else
				{
					flag=true;
				}
				}catch(Exception e)
				{
					
				}
			}
		}
		
		UtilsLog.e("ttt", "声音开关==="+settingManager.isMsgSoundOn());
		UtilsLog.e("ttt", "震动开关==="+settingManager.isMsgShakeOn());
		if (settingManager.isMsgSoundOn() && settingManager.isMsgShakeOn()) {
			nt.defaults = Notification.DEFAULT_ALL;
		} else if (settingManager.isMsgSoundOn()
				&& !settingManager.isMsgShakeOn()) {
			nt.defaults = Notification.DEFAULT_SOUND;
		} else if (!settingManager.isMsgSoundOn()
				&& settingManager.isMsgShakeOn()) {
			nt.defaults = Notification.DEFAULT_VIBRATE;
		}
		// Overwrites any earlier flags on nt with auto-cancel only.
		nt.flags = Notification.FLAG_AUTO_CANCEL;
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilsLog.e("ttt", "onDestroy");
		// The polling thread sees this after its current sleep, runs that one pass, then leaves
		// the loop.
		isRemind = false;
		// Replaced by an empty list so that the next onCreate reloads the list from the database.
		if(CalendarRemindActivity.listAllRecords!=null)
		CalendarRemindActivity.listAllRecords = new ArrayList<CalendarRemindInfo>();
		// The four receivers are registered only when onCreate found the user logged in; under
		// this check they are unregistered and the service starts itself again.
		if (MyApplication.getSelf().isLogined() && MyApplication.getSelf().getUserInfo() != null){
				unregisterReceiver(mReceiver);
				unregisterReceiver(mReceiver1);
				unregisterReceiver(mReceiver2);
				unregisterReceiver(mReceiver3);
				startService(new Intent(this, RemindService.class));
		}
	}
	/**
	 * Returns the top activity class of the most recent task; two tasks are requested but only the
	 * first is read.
	 */
	public String getForemostActivity() {
        ActivityManager acm= (ActivityManager) RemindService.this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks=acm.getRunningTasks(2);
        ComponentName name = runningTasks.get(0).topActivity;
        return name.getClassName();
    }
	/**
	 * Runs on its own thread so notice does not wait out the 2 s hold.
	 */
	private void wakeLock(){  
        new Thread(new Runnable() {          
            public void run() {  
                try{
                    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE); 
                    PowerManager.WakeLock mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))  
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK                 
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP 
                            ,  "agent");  
                    
                    // The lock is taken only when the keyguard is showing; without reference
                    // counting one release frees it.
                    boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode(); 
                    
                    if(isLocked){
                        mWakeLock.setReferenceCounted(false);  
                        mWakeLock.acquire();             
                    } 
                    
                    // Keeps the screen on for 2000 ms, then releases the lock if still held;
                    // exceptions are swallowed.
                    long time = 2000;     
                    
                    try {  
                         Thread.sleep(time);   
                    } catch (Exception e) { 
                         
                    }
                                
                    if(mWakeLock != null && mWakeLock.isHeld())  { 
                        mWakeLock.release();
                    }
                }
                catch(Exception e){
                    
                }  
                
            }  
        }).start();              
    }  
	/**
	 * 注册广播
	 */
	private void onCreateReceiverService() {
		// 监听来屏和关屏的广播
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Screen on/off, battery change and time tick broadcasts are registered at runtime and
		// stay registered until onDestroy.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		IntentFilter timetickFilter = new IntentFilter();
		timetickFilter.addAction(Intent.ACTION_TIME_TICK);
		mReceiver1 = new ScreenBroadcast();
		mReceiver2 = new BatteryBroad();
		mReceiver3 = new TimeTickBroadcast();
		registerReceiver(mReceiver1, filter);
		registerReceiver(mReceiver2, mFilter);
		registerReceiver(mReceiver3, timetickFilter);
	}
	/**
	 * 监动网络状态
	 */
	private void onCreateListenNetStateService(){
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		 registerReceiver(mReceiver, mFilter);
	}
	/**
	 * Looks up startForeground and stopForeground reflectively, leaving both null when missing,
	 * then goes foreground with id 1 and an empty notification through startForegroundCompat.
	 */
	private void onCreatInit() {
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try {
			mStartForeground = ChatService.class.getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = ChatService.class.getMethod("stopForeground", mStopForegroundSignature);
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
		    // Invoke failures are only printed and the method returns without the fallback.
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
		    // TRUE asks stopForeground to remove the notification too.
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
