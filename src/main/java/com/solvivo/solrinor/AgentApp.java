/*
 * Holds process-wide state for the app as the Android Application object. onCreate stores the
 * instance for getSelf, loads the saved user, sets up the custom toast and builds the EventBus.
 * Most managers are created lazily through getSelf(), so they need onCreate to have run first.
 * User info is cached in userInfo and written back through UserInfoManager whenever it is set.
 * Open activities are tracked in mActivitys so logout, exit and the shutdown message can finish
 * them. Update-check and location results reach mFilterHandler, which opens UpdateActivity, shows
 * a toast or shuts the app down.
 */
package com.solvivo.solrinor;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.yxd.socket.respone.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solrinor.app.xfb.activity.ScoreRulesActivity;
import solrinor.app.xfb.activity.UpdateActivity;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.City;
import solrinor.app.xfb.entity.LocationInfo;
import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.Upgrade;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.RemoteImageManager;
import solrinor.app.xfb.manager.RemotePictureManager;
import solrinor.app.xfb.manager.SettingManager;
import solrinor.app.xfb.manager.SignManager;
import solrinor.app.xfb.manager.SolvivoInit;
import solrinor.app.xfb.manager.SolvivoLocationManager;
import solrinor.app.xfb.manager.UpdateManager;
import solrinor.app.xfb.manager.UserInfoManager;
import solrinor.app.xfb.manager.image.BitmapManager;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.service.RemindService;
import solrinor.app.xfb.service.SynchImService;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class AgentApp extends Application {
	/**
	 * Assigned in onCreate; getSelf() returns null until then, and every lazy getter that passes
	 * getSelf() depends on it.
	 */
	private static AgentApp mApp;
	private SettingManager xfb_mSettingManager;
	private UserInfoManager userInfoManager;
	private SolvivoLocationManager mLocationManager;
	private SignManager signManager;
	/**
	 * Filled by push and emptied only by pull; clearInfo, chatExit_Xfb and handler code 1005
	 * finish each entry without removing it from the list.
	 */
	private List<Activity> mActivitys = new ArrayList<Activity>();
	private UserInfo userInfo;
	public static ArrayList<City> citylist = new ArrayList<City>();
	private boolean downloading = false;
	/**
	 * width and height are set together by setDisplay, while screenWidth and screenHight each have
	 * their own setter; neither pair is derived from the other.
	 */
	private int width = 0, height = 0;
	private int screenWidth = 0, screenHight = 0;
	private RemotePictureManager mRemotePictureManager;
	private RemoteImageManager mRemoteImageManager;
	private DB db;
	private UpdateManager mUpdateManager;
	private LocationInfo info;
	private BitmapManager bitmapManager;
	/**
	 * one and two are comma-separated name lists handed to the EventBus constructor in onCreate.
	 */
	String one = "deletebuddy,deleteteam";
	String two = "creategroup,invitegroup,modifygroup,groupinfo,groupuserlist,grouplist,addbuddy,getbuddy,getonlinestate,addteam,deletegroup,batchInviteCreate,batchInvite,getgrouplist,getgroupinfo,getgroupuserlist,exitgroup,kick,movetoteam";
	public NotificationManager notifiManager;
	private BiddingInfo biddinginfo;// 竞拍信息
	public String amount;
	public MyWalletInfo myWalletInfo;
	private String detail,detailcity;

	/**
	 * changed是否重新加载数据
	 */
	private boolean isDataChanged = false;
	private boolean isBound_notice = false;

	private ProjnameList shop_projname = null;

	/**
	 * Builds a new ProjnameList from the two values saved per user id in ShareUtils and does not
	 * read the shop_projname field. If either saved value is empty, both are replaced by the
	 * user's bound project. For example, a saved name with an empty code gives bindprojname and
	 * bindnewcode. userInfo must be non-null because its userid is dereferenced.
	 */
	public ProjnameList getShop_projname(UserInfo userInfo) {
		if (shareUtils == null) {
			shareUtils = new ShareUtils(this);
		}
		ProjnameList info = new ProjnameList();
		info.projname = shareUtils.getStringForShare("shop_projname", userInfo.userid);
		info.newcode = shareUtils.getStringForShare("shop_newcode", userInfo.userid);
		// Both halves are replaced together so a saved name is never paired with a bound code.
		if (StringUtils.isNullOrEmpty(info.newcode) || StringUtils.isNullOrEmpty(info.projname)) {
			info.projname = getUserInfo_Xfb().bindprojname;
			info.newcode = getUserInfo_Xfb().bindnewcode;
		}
		return info;
	}

	/**
	 * Persists name and code under the user's id so getShop_projname finds them later, then also
	 * caches the object in the field.
	 */
	public void setShop_projname(ProjnameList shop_projname, UserInfo userInfo) {
		if (shareUtils == null) {
			shareUtils = new ShareUtils(this);
		}
		shareUtils.setStringForShare("shop_projname", userInfo.userid, shop_projname.projname);
		shareUtils.setStringForShare("shop_newcode", userInfo.userid, shop_projname.newcode);
		this.shop_projname = shop_projname;
	}

	/**
	 * Created with mApp, so this needs onCreate to have run.
	 */
	public BitmapManager getBitmapManager_Xfb() {
		if (bitmapManager == null)
			bitmapManager = new BitmapManager(mApp);
		return bitmapManager;
	}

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

	/**
	 * Created on first use by the shop project getter or setter.
	 */
	private ShareUtils shareUtils = null;
	/**
	 * Handles codes 1001 (optional update), 1002 (forced update), 1003 (manual check with toasts)
	 * and 1005 (shut down). SolvivoLocationManager and UpdateManager are given this handler.
	 */
	private Handler mFilterHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			Upgrade update = null;
			// Codes 1001 and 1002 open UpdateActivity only when HasNew is exactly "true" and
			// NewVersion is non-empty; otherwise they do nothing. They differ only in the
			// force_update extra. Code 1003 also needs NewVersion to differ from Apn.version. For
			// example, HasNew "true" with NewVersion equal to Apn.version gives the up-to-date
			// toast, and an empty HasNew gives the failure toast.
			switch (msg.what) {
			case 1001:
				update = (Upgrade) msg.obj;
				if (update.HasNew != null && "true".equals(update.HasNew) && !StringUtils.isNullOrEmpty(update.NewVersion)) {
					Intent intent = new Intent(getBaseContext(), UpdateActivity.class);
					intent.putExtra("force_update", false);
					intent.putExtra("update_url", update.Url);
					intent.putExtra("app_version", update.NewVersion);
					intent.putExtra("app_old_version", Apn.version);
					intent.putExtra("app_size", update.Size);
					// Keeps the text after the last line break; with none, lastIndexOf gives -1, so
					// substring(0) keeps the whole text.
					intent.putExtra("update_describe", update.Description.substring(update.Description.lastIndexOf('\n') + 1));
					// Passes the last path segment of Url as the file name, for example
					// ".../pkg/app.apk" gives "app.apk".
					intent.putExtra("app_name", update.Url.substring(update.Url.lastIndexOf('/') + 1));
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case 1002:
				update = (Upgrade) msg.obj;
				if (update.HasNew != null && "true".equals(update.HasNew) && !StringUtils.isNullOrEmpty(update.NewVersion)) {
					Intent intent = new Intent(getBaseContext(), UpdateActivity.class);
					intent.putExtra("force_update", true);
					intent.putExtra("update_url", update.Url);
					intent.putExtra("app_version", update.NewVersion);
					intent.putExtra("app_old_version", Apn.version);
					intent.putExtra("app_size", update.Size);
					intent.putExtra("update_describe", update.Description.substring(update.Description.lastIndexOf('\n') + 1));
					intent.putExtra("app_name", update.Url.substring(update.Url.lastIndexOf('/') + 1));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case 1003:
				update = (Upgrade) msg.obj;
				if (!StringUtils.isNullOrEmpty(update.HasNew)) {
					if ("true".equals(update.HasNew) && !StringUtils.isNullOrEmpty(update.NewVersion) && (Apn.version != null) && !update.NewVersion.equals(Apn.version)) {
						Intent intent = new Intent(getBaseContext(), UpdateActivity.class);
						intent.putExtra("force_update", false);
						intent.putExtra("update_url", update.Url);
						intent.putExtra("app_version", update.NewVersion);
						intent.putExtra("app_old_version", Apn.version);
						intent.putExtra("app_size", update.Size);
						intent.putExtra("update_describe", update.Description.substring(update.Description.lastIndexOf('\n') + 1));
						intent.putExtra("app_name", update.Url.substring(update.Url.lastIndexOf('/') + 1));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Utils.toast(getBaseContext(), "已经是最新版本啦！！！");
					}
				} else {
					Utils.toast(getBaseContext(), "检测失败！！！");
				}
				break;
			case 1005:
				// Finishes every tracked activity before stopping the background services and
				// opening ScoreRulesActivity in a new task.
				Iterator<Activity> iter = mActivitys.iterator();
				while (iter.hasNext()) {
					iter.next().finish();
				}
				// 当停用新房帮时停用各后台服务
				stopService(new Intent(getBaseContext(), RemindService.class));
				stopService(new Intent(getBaseContext(), SynchImService.class));
				stopService(new Intent(getBaseContext(), RemindService.class));
				Upgrade obj = (Upgrade) msg.obj;
				Intent intent = new Intent(getBaseContext(), ScoreRulesActivity.class);
				intent.putExtra("from", "关闭新房帮");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}
	};
	public BMapManager mBMapManager = null;
	/**
	 * Defaults to true; XFBMyGeneralListener sets it from the map SDK's permission callback.
	 */
	boolean m_bKeyRight = true;

	/**
	 * @name 授权验证结果监听类
	 * @descrp 因联网或网络请求所产生的错误，通过该类的回调方法获取处理结果
	 * @see com.baidu.mapapi.MKGeneralListener
	 */
	public static class XFBMyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {

		}

		@Override
		public void onGetPermissionState(int iError) {
			// A non-zero error code marks the key as wrong. The value is written through
			// getSelf(), so the callback needs onCreate to have run.
			if (iError != 0) {// 授权Key错误：
				AgentApp.getSelf().m_bKeyRight = false;
			} else {// 检测授权key正确
				AgentApp.getSelf().m_bKeyRight = true;
			}
		}
	}

	/**
	 * Loads from userInfoManager only while nothing is cached, then passes the result through
	 * setUserInfo_Xfb, which stamps the current login flag on it and saves it back. It reads the
	 * field directly, so initUserInfo must have set userInfoManager first.
	 */
	public UserInfo getUserInfo_Xfb() {
		if (userInfo == null) {
			userInfo = userInfoManager.getUserInfo();
			setUserInfo_Xfb(userInfo);
		}
		return userInfo;
	}

	/** 另一版本页面的调用名（不带_Xfb），同一实现 */
	public UserInfo getUserInfo() { return getUserInfo_Xfb(); }
	public void setUserInfo(UserInfo u) { setUserInfo_Xfb(u); }
	public DB getDb() { return getDb_Xfb(); }

	/**
	 * A single-constant enum used as a shared custom toast; init in onCreate inflates the layout
	 * once, and display needs that to have happened.
	 */
	public enum toastMgr {
		builder;
		private Toast toast;
		private TextView tv;
		private View v;

		private void init(Context c) {
			v = LayoutInflater.from(c).inflate(R.layout.xfb_toast, null);
			tv = (TextView) v.findViewById(R.id.tv_toast);
			toast = new Toast(c);
			toast.setView(v);
		}

		/**
		 * Empty text is skipped; the toast is centred.
		 */
		public void display(CharSequence text, int duration) {
			if(text.length() != 0){
				tv.setText(text);
				toast.setDuration(duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		/**
		 * A resource id of 0 is skipped. Gravity is not set here, so the shared Toast keeps
		 * whatever the text overload last set.
		 */
		public void display(int Resid, int duration) {
			if(Resid != 0){
				tv.setText(Resid);
				toast.setDuration(duration);
				toast.show();
			}
		}
	}

	public void initUserInfo() {
		userInfoManager = getUserInfoManager();
		userInfo = userInfoManager.getUserInfo();
		// Copies the stored login flag into the field so later setUserInfo_Xfb calls write it back
		// unchanged.
		isLogined = userInfo.isLogined;
		UtilsLog.e("username", "initUserInfo" + userInfo.username);
	}

	public MyWalletInfo getMyWalletInfo() {
		return myWalletInfo;
	}

	public void setMyWalletInfo(MyWalletInfo myWalletInfo) {
		this.myWalletInfo = myWalletInfo;
	}

	public String approve_house, approve_house_name;

	public String getApprove_house() {
		return approve_house;
	}

	/**
	 * Reloads user info from the manager, which replaces any cached copy, and saves the new
	 * bindnewcode. getShop_projname falls back to this value when nothing is saved per user.
	 */
	public void setApprove_house(String approve_house) {
		this.approve_house = approve_house;
		userInfo = userInfoManager.getUserInfo();
		userInfo.bindnewcode = this.approve_house;
		setUserInfo_Xfb(userInfo);
	}

	public String getApprove_house_name() {
		return approve_house_name;
	}

	/**
	 * Same as setApprove_house but for bindprojname.
	 */
	public void setApprove_house_name(String approve_house_name) {
		this.approve_house_name = approve_house_name;
		userInfo = userInfoManager.getUserInfo();
		userInfo.bindprojname = this.approve_house_name;
		setUserInfo_Xfb(userInfo);
	}

	public ArrayList<ProjnameList> listprojs;

	public ArrayList<ProjnameList> getListprojs() {
		return listprojs;
	}

	public void setListprojs(ArrayList<ProjnameList> listprojs) {
		this.listprojs = listprojs;
	}

	/***
	 * 判断渠道是否为店商
	 */
	public Boolean isQudaoDianShang() {
		// Returns true only when userInfo is cached, guwen_channel is exactly "dianshang" and
		// xfbUserType is exactly "0".
		if (userInfo == null || StringUtils.isNullOrEmpty(userInfo.guwen_channel) || !"dianshang".equals(userInfo.guwen_channel) || StringUtils.isNullOrEmpty(userInfo.xfbUserType)
				|| !"0".equals(userInfo.xfbUserType)) {
			return false;
		} else {
			return true;
		}
	}

	public String getDetailcity() {
		return detailcity;
	}

	public String getDetail() {
		return detail;
	}

	/**
	 * Loads detail from SignManager keyed by the user id; initDetail1 uses the given city as the
	 * key instead.
	 */
	public void initDetail() {
		userInfoManager = getUserInfoManager();
		userInfo = userInfoManager.getUserInfo();
		signManager = getsignManager();
		detail=signManager.getUserInfo(userInfo.userid);
		UtilsLog.e("username", "initUserInfo" + userInfo.username);
	}
	public void initDetail1(String city) {
		userInfoManager = getUserInfoManager();
		userInfo = userInfoManager.getUserInfo();
		signManager = getsignManager();
		detailcity=signManager.getUserInfo(city);
		UtilsLog.e("username", "initUserInfo" + userInfo.username);
	}

	/**
	 * Updates the cached value and persists it under the caller's key, which need not be the key
	 * the init methods read.
	 */
	public void setDetail(String key, String detail) {
		this.detail = detail;
		getsignManager().saveUserInfo(key, detail);
	}
	public void setDetail1(String key, String detail) {
		detailcity = detail;
		getsignManager().saveUserInfo(key, detail);
	}

	public SignManager getsignManager() {
		if (signManager == null) {
			signManager = new SignManager(getSelf());
		}
		return signManager;
	}

	/**
	 * Overwrites u.isLogined with the app's flag, so any login state carried by the passed object
	 * is discarded before saving.
	 */
	public void setUserInfo_Xfb(UserInfo u) {
		u.isLogined = isLogined;
		userInfo = u;
		getUserInfoManager().saveUserInfo(u);
	}

	private boolean isLogined = false, isXFUser = false;

	public boolean isLogined() {
		// Reads the flag from the user object rather than the field; setUserInfo_Xfb keeps the two
		// equal.
		return getUserInfo_Xfb().isLogined;
	}

	/**
	 * Also marks data as changed. Logging in re-saves the cached user with the new flag; logging
	 * out only clears the stored password.
	 */
	public void setLogined(boolean isLogin) {
		isLogined = isLogin;
		isDataChanged = true;
		if (isLogined) {
			setUserInfo_Xfb(userInfo);
		} else
			getUserInfoManager().clearPassword();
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

	public void setscreenWidth(int w) {
		screenWidth = w;
	}

	public void setscreenHeight(int h) {
		screenHight = h;
	}

	public SettingManager getSettingManager_Xfb() {
		if (xfb_mSettingManager == null)
			xfb_mSettingManager = new SettingManager(getSelf());
		return xfb_mSettingManager;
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
		super.onCreate();
		// Set before anything else, because initUserInfo builds UserInfoManager with getSelf() and
		// the toast init uses mApp.
		mApp = (AgentApp) getApplicationContext();
		initUserInfo();
		new Analytics(this);
		notifiManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
		toastMgr.builder.init(mApp);
		eBus = new EventBus(one, two);
	}

	public void setDisplay(int width, int height) {

		this.setWidth(width);
		this.setHeight(height);
	}

	/**
	 * Compares by identity and adds nothing if the activity is already present.
	 */
	public void push(Activity c) {
		for (int i = 0; i < mActivitys.size(); i++) {
			if (mActivitys.get(i) == c)
				return;
		}
		mActivitys.add(c);
	}

	/**
	 * Removes the first identical entry; an activity not present is ignored.
	 */
	public void pull(Activity c) {
		for (int i = 0; i < mActivitys.size(); i++) {
			if (mActivitys.get(i) == c) {
				mActivitys.remove(i);
				break;
			}
		}
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public static AgentApp getSelf() {
		return mApp;
	}

	/**
	 * Drops the cached user before finishing activities. setLogined(false) then clears the
	 * password and marks data changed; the next getUserInfo_Xfb reloads from storage.
	 */
	public void chatExit_Xfb() {
		userInfo = null;
		downloading = false;
		Iterator<Activity> iter = mActivitys.iterator();
		while (iter.hasNext()) {
			iter.next().finish();
		}
		setLogined(false);
	}

	public void clearInfo() {
		// The database is closed and the field is cleared, so the next getDb_Xfb call obtains a
		// fresh instance.
		if (db != null) {
			db.close();
			db = null;
		}
		getUserInfoManager().clearPassword();
		Iterator<Activity> iter = mActivitys.iterator();
		while (iter.hasNext()) {
			iter.next().finish();
		}
	}

	public NotificationManager getNotificationManager() {
		if (notifiManager == null) {
			notifiManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
		}
		return notifiManager;
	}

	public void exit() {
		clearInfo();
		// Clears state and finishes tracked activities first, then broadcasts the exit action.
		sendBroadcast(new Intent("com.solvivo.solrinor.app.intent.action.EXIT_APP"));
	}

	public EventBus eBus;
	private SolvivoInit mSolvivoInit;

	public SolvivoInit getSolvivoInit() {
		if (mSolvivoInit == null) {
			mSolvivoInit = new SolvivoInit(getSelf());
		}
		return mSolvivoInit;
	}

	public DB getDb_Xfb() {
		// Any failure from the SolvivoInit source, including mSolvivoInit not yet being created, is
		// ignored and DB.getInstance is used instead.
		try {
			db = mSolvivoInit.getInstance();
		} catch (Exception e) {
		}
		// db is reassigned on every call, so a closed instance is not reused once SolvivoInit or
		// DB.getInstance supplies one.
		if (db == null)
			db = DB.getInstance(this);
		return db;
	}

	public UserInfoManager getUserInfoManager() {
		if (userInfoManager == null) {
			userInfoManager = new UserInfoManager(getSelf());
		}
		return userInfoManager;
	}

	public RemotePictureManager getRemoteResourceManager_Xfb() {
		if (mRemotePictureManager == null) {
			mRemotePictureManager = new RemotePictureManager(getSelf());
		}
		return mRemotePictureManager;
	}

	public RemoteImageManager getRemoteImageManager_Xfb() {
		if (mRemoteImageManager == null) {
			mRemoteImageManager = new RemoteImageManager(getSelf());
		}
		return mRemoteImageManager;
	}

	public SolvivoLocationManager getSolvivoLocationManager() {
		if (mLocationManager == null) {
			// Both this manager and UpdateManager get mFilterHandler, so their results arrive in
			// its handleMessage.
			mLocationManager = new SolvivoLocationManager(getSelf(), mFilterHandler);
		}
		return mLocationManager;
	}

	public UpdateManager getUpdateManager() {
		if (mUpdateManager == null) {
			mUpdateManager = new UpdateManager(mFilterHandler);
		}
		return mUpdateManager;
	}

	public void setInfo(LocationInfo Info) {
		info = Info;

	}

	public LocationInfo getInfo() {
		return info;
	}

	/**
	 * 设置竞拍信息
	 * 
	 * @param info
	 */
	public void setBiddingInfo(BiddingInfo info) {
		biddinginfo = info;
	}

	/**
	 * 获取竞拍信息
	 */
	public BiddingInfo getBiddingInfo() {
		return biddinginfo;
	}

	/**
	 * 获取出价
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * 设置出价
	 * 
	 * @param amount
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

}
