/*
 * Application subclass that holds process-wide state: a static self reference, lazily built
 * managers, the cached user persisted through UserInfoManager, a list of open activities, window
 * and screen sizes, and a handler that turns update-check results into UpdateActivity launches or
 * toasts. onCreate sets the static reference first, because the lazy getters and initUserInfo pass
 * getSelf() into the managers they build. The login flag lives both in a field and on the cached
 * user, and setUserInfo copies the field onto every user it saves, so the two stay in step. The
 * toast helper enum is set up in onCreate and must not be used before then.
 */
package com.solvivo.solrinor;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.solvivo.app.db.DB;
import com.solvivo.app.entity.BiddingInfo;
import com.solvivo.app.entity.City;
import com.solvivo.app.entity.LocationInfo;
import com.solvivo.app.entity.MyWalletInfo;
import com.solvivo.app.entity.ProjnameList;
import com.solvivo.app.entity.Upgrade;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.manager.RemoteImageManager;
import com.solvivo.app.manager.RemotePictureManager;
import com.solvivo.app.manager.SettingManager;
import com.solvivo.app.manager.SignManager;
import com.solvivo.app.manager.SolvivoInit;
import com.solvivo.app.manager.SolvivoLocationManager;
import com.solvivo.app.manager.UpdateManager;
import com.solvivo.app.manager.UserInfoManager;
import com.solvivo.app.manager.image.BitmapManager;
import com.solvivo.app.net.Apn;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.activity.UpdateActivity;
import com.yxd.socket.respone.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {
	private DB db;
	private BiddingInfo biddinginfo;
	private BitmapManager bitmapManager;
	/** 软件自动更新类 */
	private UpdateManager mUpdateManager;
	/** 定位类 */
	private SolvivoLocationManager mLocationManager;
	/** 配置信息类 */
	private SettingManager mSettingManager;
	private SignManager signManager;
	/**
	 * detail is read from SignManager under the user id, detailcity under a city string; both are
	 * written back through setDetail and setDetail1 with a key chosen by the caller.
	 */
	private String detail,detailcity;
	private SolvivoInit mSolvivoInit;
	private UserInfoManager userInfoManager;
	private RemotePictureManager mRemotePictureManager;
	private RemoteImageManager mRemoteImageManager;
	/**
	 * Set in onCreate; getSelf returns null before that, so managers built earlier would get a
	 * null context.
	 */
	private static MyApplication mApp;
	public NotificationManager notifiManager;
	/**
	 * Activity栈，用于记录程序中所有Activity。程序退出时把所有Activity全部销毁。
	 */
	private List<Activity> mActivitys = new ArrayList<Activity>();
	/** 是否正在下载 */
	private boolean downloading = false;

	/** 窗口宽度 */
	private int width = 0;
	/** 窗口高度 */
	private int height = 0;
	/** 屏幕宽度 */
	private int screenWidth = 0;
	/** 屏幕高度 */
	private int screenHight = 0;
	private LocationInfo info;
	private UserInfo userInfo;
	public MyWalletInfo myWalletInfo;
	/**
	 * Two comma-separated lists of command names, passed in this order to the EventBus constructor
	 * in onCreate.
	 */
	String one =
			"deletebuddy,deleteteam";
	String two =
			"creategroup,invitegroup,modifygroup,groupinfo,groupuserlist,grouplist,addbuddy,getbuddy,getonlinestate,addteam,deletegroup,batchInviteCreate,batchInvite,getgrouplist,getgroupinfo,getgroupuserlist,exitgroup,kick,movetoteam";
	public EventBus eBus;
	private boolean isDataChanged = false;
	private boolean isBound_notice = false;
	private ProjnameList shop_projname = null;
	private ShareUtils shareUtils = null;
	/**
	 * Copied onto every user saved by setUserInfo; isLogined() reads the cached user's flag rather
	 * than this field.
	 */
	private boolean isLogined = false;
	private boolean isXFUser = false;

	/**
	 * Looks up the per-user keys under the given user's id; if either value is empty, both are
	 * taken from the bound project of the cached user from getUserInfo(), not from the parameter.
	 */
	public ProjnameList getShop_projname(UserInfo userInfo) {
		if (shareUtils == null) {
			shareUtils = new ShareUtils(this);
		}
		ProjnameList info = new ProjnameList();
		info.projname =
				shareUtils.getStringForShare("shop_projname", userInfo.userid);
		info.newcode =
				shareUtils.getStringForShare("shop_newcode", userInfo.userid);
		if (StringUtils.isNullOrEmpty(info.newcode)
				|| StringUtils.isNullOrEmpty(info.projname)) {
			info.projname = getUserInfo().bindprojname;
			info.newcode = getUserInfo().bindnewcode;
		}
		return info;
	}

	/**
	 * Both values are stored under the user's id, so getShop_projname for the same user reads them
	 * back; the in-memory field is only assigned and not read by the methods here.
	 */
	public void setShop_projname(ProjnameList shop_projname, UserInfo userInfo) {
		if (shareUtils == null) {
			shareUtils = new ShareUtils(this);
		}
		shareUtils.setStringForShare("shop_projname", userInfo.userid,
				shop_projname.projname);
		shareUtils.setStringForShare("shop_newcode", userInfo.userid,
				shop_projname.newcode);
		this.shop_projname = shop_projname;
	}

	/**
	 * Built with mApp, so it must be first called after onCreate.
	 */
	public BitmapManager getBitmapManager() {
		if (bitmapManager == null) {
			bitmapManager = new BitmapManager(mApp);
		}
		return bitmapManager;
	}

	public String amount;
	public String approve_house, approve_house_name;
	/**
	 * Static, so one list is shared by the whole process.
	 */
	public static ArrayList<City> citylist = new ArrayList<City>();
	public ArrayList<ProjnameList> listprojs;

	public boolean isBound_notice() {
		return isBound_notice;
	}

	public void setBound_notice(boolean isBound_notice) {
		this.isBound_notice = isBound_notice;
	}

	public boolean isDataChanged() {
		return isDataChanged;
	}

	public void setDataChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}

	public boolean isLogined() {
		// Goes through getUserInfo, so it may load and re-save the stored user when none is
		// cached.
		return getUserInfo().isLogined;
	}

	/**
	 * On login the cached user is saved again so the new flag is written to it; on logout the
	 * cached user's flag is cleared and the password is cleared.
	 */
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
		// Marks the data as changed for callers that check isDataChanged, on both login and
		// logout.
		isDataChanged = true;
		if (isLogined) {
			setUserInfo(userInfo);
		} else {
			if (userInfo != null)
				userInfo.isLogined = false;
			getUserInfoManager().clearPassword();
		}
	}

	/**
	 * Loads the stored user and copies its flag into the field, so the next setUserInfo keeps that
	 * login state instead of resetting it.
	 */
	public void initUserInfo() {
		userInfoManager = getUserInfoManager();
		userInfo = userInfoManager.getUserInfo();
		isLogined = userInfo.isLogined;

		UtilsLog.e("username", "initUserInfo" + userInfo.username);
	}

	public MyWalletInfo getMyWalletInfo() {
		return myWalletInfo;
	}

	public void setMyWalletInfo(MyWalletInfo myWalletInfo) {
		this.myWalletInfo = myWalletInfo;
	}

	public String getApprove_house() {
		return approve_house;
	}

	public void setApprove_house(String approve_house) {
		this.approve_house = approve_house;
		// Reloads the user from the manager instead of using the cached one, sets the bound code
		// and saves it; userInfoManager must already exist, which initUserInfo in onCreate
		// ensures.
		userInfo = userInfoManager.getUserInfo();
		userInfo.bindnewcode = approve_house;
		setUserInfo(userInfo);
	}

	public String getApprove_house_name() {
		return approve_house_name;
	}

	public void setApprove_house_name(String approve_house_name) {
		this.approve_house_name = approve_house_name;
		// Same path as setApprove_house, but for the bound project name.
		userInfo = userInfoManager.getUserInfo();
		userInfo.bindprojname = approve_house_name;
		setUserInfo(userInfo);
	}

	public ArrayList<ProjnameList> getListprojs() {
		return listprojs;
	}

	public void setListprojs(ArrayList<ProjnameList> listprojs) {
		this.listprojs = listprojs;
	}

	/**
	 * Reloads on demand, for example after chatExit nulls the cached user; the reloaded user is
	 * saved again with the current login flag, which is false after chatExit.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = userInfoManager.getUserInfo();
			setUserInfo(userInfo);
		}
		return userInfo;
	}

	/**
	 * Returns true only when the channel is exactly "dianshang" and the user type is exactly "0";
	 * with no cached user it returns false without loading one.
	 */
	public Boolean isQudaoDianShang() {
		if (userInfo != null && !StringUtils.isNullOrEmpty(userInfo.guwen_channel)
				&& "dianshang".equals(userInfo.guwen_channel)
				&& !StringUtils.isNullOrEmpty(userInfo.xfbUserType) && "0".equals(userInfo.xfbUserType)) {
			return true;
		}
		return false;
	}

	public String getDetailcity() {
		return detailcity;
	}

	public String getDetail() {
		return detail;
	}

	/**
	 * Reads the SignManager value stored under the current user's id; setDetail must be called
	 * with that id as key for this to find it.
	 */
	public void initDetail() {
		userInfoManager = getUserInfoManager();
		userInfo = userInfoManager.getUserInfo();
		signManager = getsignManager();
		detail = signManager.getUserInfo(userInfo.userid);
		UtilsLog.e("username", "initUserInfo" + userInfo.username);
	}
	/**
	 * Same as initDetail but keyed by the city string, filling detailcity instead of detail.
	 */
	public void initDetail1(String city) {
		userInfoManager = getUserInfoManager();
		userInfo = userInfoManager.getUserInfo();
		signManager = getsignManager();
		detailcity = signManager.getUserInfo(city);
		UtilsLog.e("username", "initUserInfo" + userInfo.username);
	}
	/**
	 * Updates the in-memory value and persists it under the key given by the caller.
	 */
	public void setDetail(String key, String detail) {
		this.detail = detail;
		getsignManager().saveUserInfo(key, detail);
	}
	public void setDetail1(String key, String detail) {
		this.detailcity = detail;
		getsignManager().saveUserInfo(key, detail);
	}
	/**
	 * Built lazily; initDetail and initDetail1 also reach it through here.
	 */
	public SignManager getsignManager() {
		if (signManager == null) {
			signManager = new SignManager(getSelf());
		}
		return signManager;
	}

	/**
	 * Overwrites the user's own flag with the field before caching and saving, so a user object
	 * passed in with a different flag is saved with the application's login state.
	 */
	public void setUserInfo(UserInfo u) {
		u.isLogined = isLogined;
		userInfo = u;
		getUserInfoManager().saveUserInfo(u);
	}

	public int getWidth() {
		return width;
	}

	public int getscreenWidth() {
		return screenWidth;
	}

	public int getscreenHeight() {
		return screenHight;
	}

	/**
	 * screenWidth and screenHight are kept apart from width and height, which setDisplay fills.
	 */
	public void setscreenWidth(int width) {
		screenWidth = width;
	}

	public void setscreenHeight(int height) {
		screenHight = height;
	}


	public SettingManager getSettingManager() {
		if (mSettingManager == null) {
			mSettingManager = new SettingManager(getSelf());
		}
		return mSettingManager;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void onCreate() {
		// mApp must be set before initUserInfo, since getUserInfoManager builds the manager with
		// getSelf().
		super.onCreate();
		mApp = (MyApplication) this.getApplicationContext();
		initUserInfo();
		new Analytics(this);
		notifiManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The toast view is inflated once here; toastMgr.display before this point would use null
		// views.
		toastMgr.builder.init(mApp);
		eBus = new EventBus(one, two);

		// Initializes the Baidu map SDK with the application context.
		SDKInitializer.initialize(getApplicationContext());
	}

	/**
	 * 设置分辨率
	 * 
	 * @param width
	 * @param height
	 */
	public void setDisplay(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	/**
	 * 向Activity栈中添加一个Activity对象
	 */
	public void push(Activity c) {
		// Compares by identity, so the same activity is added at most once.
		for (int i = 0; i < mActivitys.size(); i++) {
			if (mActivitys.get(i) == c) {
				return;
			}
		}
		mActivitys.add(c);
	}

	/**
	 * 从Activity栈中出栈一个Activity对象
	 */
	public void pull(Activity c) {
		// Removes only the first identical entry, which is enough because push never adds
		// duplicates.
		for (int i = 0; i < mActivitys.size(); i++) {
			if (mActivitys.get(i) == c) {
				mActivitys.remove(i);
				break;
			}
		}
	}

	/**
	 * 获取是否正在下载的标志
	 */
	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * 设置是否正在下载的标志
	 */
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * @return 得到当前Application
	 */
	public static MyApplication getSelf() {
		return mApp;
	}

	/**
	 * 退出聊天
	 */
	public void chatExit() {
		// The cached user is nulled first, so setLogined(false) skips clearing its flag and only
		// clears the stored password; finished activities stay in the list.
		userInfo = null;
		downloading = false;
		for (Activity activity : mActivitys) {
			activity.finish();
		}
		setLogined(false);
	}

	/**
	 * 清除登录信息并关闭所有Activity
	 */
	public void clearInfo() {
		// Closing and nulling db makes the next getDb call obtain a fresh instance.
		if (db != null)
			db.close();
		db = null;
		getUserInfoManager().clearPassword();
		Iterator<Activity> iterator = mActivitys.iterator();
		while (iterator.hasNext()) {
			iterator.next().finish();
		}
	}

	public NotificationManager getNotificationManager() {
		if (notifiManager == null) {
			notifiManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notifiManager;
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		clearInfo();
		// Receivers registered for this action are told the app is exiting after all activities
		// are finished.
		sendBroadcast(new Intent("com.solvivo.solrinor.app.intent.action.EXIT_APP"));
	}

	/**
	 * @return 构造<code>SolvivoInit</code>对象
	 */
	public SolvivoInit getSolvivoInit() {
		if (mSolvivoInit == null) {
			mSolvivoInit = new SolvivoInit(getSelf());
		}
		return mSolvivoInit;
	}

	/**
	 * @return 构造<code>DB</code>对象
	 */
	public DB getDb() {
		// mSolvivoInit is only built by getSolvivoInit; if it is still null here the call throws,
		// the exception is dropped and DB.getInstance is used.
		try {
			db = mSolvivoInit.getInstance();
		} catch (Exception e) {
		}
		// Fallback when SolvivoInit is missing or returned no database.
		if (db == null) {
			db = DB.getInstance(this);
		}
		return db;
	}

	/**
	 * 
	 * @return 构造<code>UserInfoManager</code>对象
	 */
	public UserInfoManager getUserInfoManager() {
		if (userInfoManager == null) {
			userInfoManager = new UserInfoManager(getSelf());
		}
		return userInfoManager;
	}

	/**
	 * 
	 * @return 构造<code>RemotePictureManager</code>对象
	 */
	public RemotePictureManager getRemoteResourceManager() {
		if (mRemotePictureManager == null) {
			mRemotePictureManager = new RemotePictureManager(getSelf());
		}
		return mRemotePictureManager;
	}

	/**
	 * 
	 * @return 构造<code>RemoteImageManager</code>对象
	 */
	public RemoteImageManager getRemoteImageManager() {
		if (mRemoteImageManager == null) {
			mRemoteImageManager = new RemoteImageManager(getSelf());
		}
		return mRemoteImageManager;
	}

	/**
	 * @return 构造<code>SolvivoLocationManager</code>对象
	 */
	public SolvivoLocationManager getSolvivoLocationManager() {
		// Shares mFilterHandler with UpdateManager; message codes other than 1001 to 1003 fall
		// through the switch and are ignored.
		if (mLocationManager == null) {
			mLocationManager =
					new SolvivoLocationManager(getSelf(), mFilterHandler);
		}
		return mLocationManager;
	}

	/**
	 * @return 构造<code>UpdateManager</code>对象
	 */
	public UpdateManager getUpdateManager() {
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateManager(mFilterHandler);
		}
		return mUpdateManager;
	}

	/** Handler，用来处理版本更新检测的结果 */
	private Handler mFilterHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Optional update: UpdateActivity opens only when HasNew is "true" and a new version
			// string is present, without comparing it with the installed version.
			case 1001:
				Upgrade upgrade = (Upgrade) msg.obj;
				if (upgrade.HasNew != null && "true".equals(upgrade.HasNew)
						&& !StringUtils.isNullOrEmpty(upgrade.NewVersion)) {
					Intent intent =
							new Intent(MyApplication.this.getBaseContext(),
									UpdateActivity.class);
					intent.putExtra("force_update", false);
					intent.putExtra("update_url", upgrade.Url);
					intent.putExtra("app_version", upgrade.NewVersion);
					intent.putExtra("app_old_version", Apn.version);
					intent.putExtra("app_size", upgrade.Size);
					// Keeps the text after the last line break; with none, lastIndexOf gives -1 and
					// the whole description is kept.
					intent.putExtra("update_describe", upgrade.Description.substring(upgrade.Description.lastIndexOf("\n") + 1));
					// Keeps the text after the last slash, e.g. a Url ending in "/files/app.apk"
					// gives "app.apk".
					intent.putExtra("app_name", upgrade.Url.substring(upgrade.Url.lastIndexOf('/') + 1));
					// NEW_TASK is required because the activity is started from an application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			// Same checks and extras as 1001, but force_update is true.
			case 1002:
				Upgrade upgrade2 = (Upgrade) msg.obj;
				if (upgrade2.HasNew != null && "true".equals(upgrade2.HasNew)
						&& !StringUtils.isNullOrEmpty(upgrade2.NewVersion)) {
					Intent intent2 =
							new Intent(MyApplication.this.getBaseContext(),
									UpdateActivity.class);
					intent2.putExtra("force_update", true);
					intent2.putExtra("update_url", upgrade2.Url);
					intent2.putExtra("app_version", upgrade2.NewVersion);
					intent2.putExtra("app_old_version", Apn.version);
					intent2.putExtra("app_size", upgrade2.Size);
					intent2.putExtra("update_describe", upgrade2.Description.substring(upgrade2.Description.lastIndexOf("\n") + 1));
					intent2.putExtra("app_name", upgrade2.Url.substring(upgrade2.Url.lastIndexOf('/') + 1));
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MyApplication.this.startActivity(intent2); // 版本强制更新
				}
				break;
			// Unlike 1001 and 1002, this case also requires the new version to differ from
			// Apn.version and toasts a message when no update applies or when HasNew is empty.
			case 1003:
				Upgrade upgrade3 = (Upgrade) msg.obj;
				if (!StringUtils.isNullOrEmpty(upgrade3.HasNew)) {
					if ("true".equals(upgrade3.HasNew)
							&& !StringUtils.isNullOrEmpty(upgrade3.NewVersion)
							&& Apn.version != null
							&& !(upgrade3.NewVersion.equals(Apn.version))) {
						Intent intent =
								new Intent(MyApplication.this.getBaseContext(),
										UpdateActivity.class);
						intent.putExtra("force_update", false);
						intent.putExtra("update_url", upgrade3.Url);
						intent.putExtra("app_version", upgrade3.NewVersion);
						intent.putExtra("app_old_version", Apn.version);
						intent.putExtra("app_size", upgrade3.Size);
						intent.putExtra("update_describe", upgrade3.Description.substring(upgrade3.Description.lastIndexOf("\n") + 1));
						intent.putExtra("app_name", upgrade3.Url.substring(upgrade3.Url.lastIndexOf('/') + 1));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Utils.toast(MyApplication.this.getBaseContext(),
								"已经是最新版本啦！！！");
					}
				} else {
					Utils.toast(MyApplication.this.getBaseContext(), "检测失败！！！");
				}
				break;
			}
		};
	};

	/**
	 * 设置定位信息
	 * 
	 * @param info
	 */
	public void setInfo(LocationInfo info) {
		this.info = info;
	}

	/**
	 * 获取定位信息
	 * 
	 * @return LocationInfo
	 */
	public LocationInfo getInfo() {
		return info;
	}

	/**
	 * 设置BiddingInfo
	 * 
	 * @param biddinginfo
	 */
	public void setBiddingInfo(BiddingInfo biddinginfo) {
		this.biddinginfo = biddinginfo;
	}

	public BiddingInfo getBiddingInfo() {
		return biddinginfo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Single-constant enum used as one shared toast holder; init, called in onCreate, must run
	 * before display.
	 */
	public static enum toastMgr {
		builder;

		private TextView tv;
		private View v;
		private Toast toast;

		private void init(Context c) {
			v = LayoutInflater.from(c).inflate(R.layout.toast, null);
			tv = (TextView) v.findViewById(R.id.tv_toast);
			toast = new Toast(c);
			toast.setView(v);
		}

		/**
		 * Empty text is ignored; each call reuses the one Toast, replacing its text and centering
		 * it.
		 */
		public void display(CharSequence text, int duration) {
			if (text.length() != 0) {
				tv.setText(text);
				toast.setDuration(duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		/**
		 * A resource id of 0 is ignored; no gravity is set here, so the shared Toast keeps
		 * whatever gravity an earlier text call gave it.
		 */
		public void display(int Resid, int duration) {
			if (Resid != 0) {
				tv.setText(Resid);
				toast.setDuration(duration);
				toast.show();
			}
		}
	}

}
