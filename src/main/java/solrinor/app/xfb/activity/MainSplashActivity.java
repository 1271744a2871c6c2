/*
 * Runs the app's launch screen: it records screen size and a device identifier, fades in the logo,
 * and then opens the next screen. The handler is the meeting point: the animation listener sends
 * one message when user info has been loaded and another when the fade ends, and only after both
 * does it pick a destination and finish. The destination depends on whether the saved app version
 * matches Apn.version and whether a complete stored login exists. Screen size and the identifier
 * are also written into static fields of UtilsVar and Apn for other code to read.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Random;

import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.UtilsVar;
import solrinor.app.xfb.view.SolvivoDialog;

public class MainSplashActivity extends BaseActivity{
	private SharedPreferences sharedPreferences;
	private SharedPreferences screenSharedPreferences;
	/**
	 * Both flags start false and are only ever set to true, so the route is chosen once, on
	 * whichever message arrives second.
	 */
	private boolean animEnd = false;
	private boolean initEnd = false;
	public static final int ANIMATION_END_MSG = 1;
	public static final int INITFILE_END_MSG = 2;
	Dialog dialog = null;
	RelativeLayout logoView;
	ShareUtils share = new ShareUtils(this);
	private static final int NETWORK_DIALOG = 10;

	/**
	 * Runs on the main thread that creates the activity, so the flag updates and the navigation
	 * never race with each other.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATION_END_MSG:
				animEnd = true;
				break;
			case INITFILE_END_MSG:
				initEnd = true;
				break;
			default:
				break;
			}
			// Route: a matching version plus a userid, a password, isXfbUser equal to "1", a
			// non-empty xfbUserType and an empty emptyFieldStr leads to IndexActivity as logged
			// in; any other case with a matching version leads to LoginActivity; a missing or
			// different version leads to IntroductActivity.
			if (animEnd && initEnd) {
				mApp.setscreenHeight(getWindowManager().getDefaultDisplay()
						.getHeight());
				mApp.setscreenWidth(getWindowManager().getDefaultDisplay()
						.getWidth());
				if (!StringUtils.isNullOrEmpty(version)
						&& version.equals(Apn.version)) {
					// 已经更新过版本
					if(mApp.getUserInfo_Xfb() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().userid) && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().password)){
						if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isXfbUser) && "1".equals(mApp.getUserInfo_Xfb().isXfbUser) && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType)){
							if(StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().emptyFieldStr)){
								mApp.setLogined(true);
								startActivity(new Intent(mContext,IndexActivity.class));
							}else{
								mApp.setLogined(false);
								startActivity(new Intent(mContext,LoginActivity.class));
							}
						}else{
							mApp.setLogined(false);
							startActivity(new Intent(mContext,LoginActivity.class));
						}
					}else{
						mApp.setLogined(false);
						startActivity(new Intent(mContext,LoginActivity.class));
					}
				} else {
					// 初次更新
					mApp.setLogined(false);
					startActivityForAnima(new Intent(mContext,IntroductActivity.class));
				}
				// Finishing removes the splash screen, so going back from the next screen does not
				// return to it.
				finish();
			}
		}
	};
	private String version;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Apn.init();
		initUmengTJ();
		setContentView(R.layout.xfb_splash);
		mApp.getSolvivoLocationManager().startLocationAndSendMessage();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Falls back in two steps: first to the display's own width and height if the metrics read
		// zero, then to a fixed 640x800 if the width is still zero.
		UtilsVar.screenWidth = metric.widthPixels;
		UtilsVar.screenHeight = metric.heightPixels;
		if (UtilsVar.screenWidth == 0 || UtilsVar.screenHeight == 0) {
			UtilsVar.screenWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			UtilsVar.screenHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		if(UtilsVar.screenWidth == 0){
			UtilsVar.screenWidth = 640;
			UtilsVar.screenHeight = 800;
		}
		screenSharedPreferences = getSharedPreferences("screen",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor screenEdit = screenSharedPreferences.edit();
		screenEdit.commit();
		mApp.getSolvivoInit().initFile(handler);
		getImie();
		Display display = this.getWindowManager().getDefaultDisplay();
		mApp.setDisplay(display.getWidth(), display.getHeight());
		// Read before setAnima starts the fade, so it is already set when the handler compares it
		// with Apn.version.
		version = new ShareUtils(mContext).getStringForShare("appversion","appversion");
		sharedPreferences = getSharedPreferences("ShortCut",Context.MODE_PRIVATE);
		logoView = ((RelativeLayout) findViewById(R.id.ll_splash));
		// The missing-network dialog does not stop the fade, so navigation still goes ahead after
		// it is shown.
		if (!Utils.isNetworkAvailable(getApplicationContext())) {
			this.showDialog(NETWORK_DIALOG);
		}
		
		
		setAnima();
	}

	/**
	 * Fills Apn.imei from the telephony device id; if that is empty, it uses a saved "imeinew"
	 * value, and only if that is empty too does it generate one. Whatever value the fallback ends
	 * with is saved, so later launches reuse it.
	 */
	private void getImie() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		Apn.imei = tm.getDeviceId();
		if (Apn.imei == null || StringUtils.isNullOrEmpty(Apn.imei)) {
			Apn.imei = share.getStringForShare("imei", "imeinew");
			// 没有保存过的标识时才重新生成
			if (StringUtils.isNullOrEmpty(Apn.imei)) {
				Apn.imei = this.next();
			}
			share.setStringForShare("imei", "imeinew", Apn.imei);
		}
	}

	/**
	 * Builds a year-month-day-hour-minute-second stamp, then the five-digit counter, then four
	 * random digits. Because currentCount is a local set to 0 here, the counter part is always
	 * "00000". Note that %tk does not pad the hour, so hour 9 is written as "9", not "09".
	 */
	private String next() {
		Date date = new Date();
		StringBuilder buf = new StringBuilder();
		int currentCount = 0;
		int ROTATION = 99999;
		currentCount = currentCount > ROTATION ? 0 : currentCount;
		buf.delete(0, buf.length());
		date.setTime(System.currentTimeMillis());
		String randomNum = "";
		Random random = new Random();
		int i = 0;
		while (randomNum.length() < 4) {
			randomNum += random.nextInt(10);
			i++;
		}
		String str = String.format("%1$tY%1$tm%1$td%1$tk%1$tM%1$tS%2$05d",
				date, currentCount++);
		str = str + randomNum;
		UtilsLog.e("imei", str);
		return str;
	}

	private void initUmengTJ() {
		// Sets the analytics session timeout to 1000 ms and asks for the online configuration.
		MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.updateOnlineConfig(mContext);
	}

	/**
	 * 设置启动动画
	 */
	private void setAnima() {
		// Fades the logo from 10% to full opacity over 3000 ms. The listener callbacks drive both
		// handler messages.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1);
		animation.setDuration(3000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Posting the work, rather than running it here, moves initUserInfo out of the
				// animation callback and into a later main-thread turn; the INITFILE_END message
				// is sent only after it returns.
				handler.post(new Runnable() {
					public void run() {
						mApp.initUserInfo();
						handler.obtainMessage(INITFILE_END_MSG).sendToTarget();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The shortcut is added only when the "ok" preference is still false and the
				// launcher query finds no entry with the app name. addShortCut then sets "ok", so
				// later launches skip both checks.
				if (!sharedPreferences.getBoolean("ok", false)
						&& !IfaddShortCut()) {
					addShortCut();
				}
				handler.obtainMessage(MainSplashActivity.ANIMATION_END_MSG)
						.sendToTarget();
			}
		});
		logoView.startAnimation(animation);
	}

	/**
	 * 创建dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case NETWORK_DIALOG:
			// The button closes the dialog and opens the wireless settings screen; any exception
			// from starting that screen is caught and printed, so the splash stays open.
			dialog = new SolvivoDialog.Builder(this)
					.setTitle("无法连接网络")
					.setIcon(R.drawable.xfb_dialog_alert_icon)
					.setMessage("未检查到可用的网络，请您设置网络连接")
					.setNegativeButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									try {
										startActivity(new Intent(
												Settings.ACTION_WIRELESS_SETTINGS));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 屏蔽返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK means the user cannot leave before the handler moves on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 添加快捷方式
	 */
	private void addShortCut() {
		// 创建Intent对象
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 设置快捷方式标题
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 是否允许有多个快捷方式的副本
		intent.putExtra("duplicate", false);
		// 指定快捷方式的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.xfb_icon_new);
		// Passing duplicate=false asks the launcher not to create a second icon with the same
		// name.
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 指定快捷方式的动作
		Intent respondIntent = new Intent(this, getClass());
		// The shortcut relaunches this same activity as a MAIN/LAUNCHER entry, so tapping it goes
		// through the splash flow again.
		respondIntent.setAction("android.intent.action.MAIN");
		// 需要时重置任务
		respondIntent
				.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// 标记为从历史记录启动
		respondIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// 使用category_launcher,目标程序作为顶级程序出现在程序启动器内
		respondIntent.addCategory("android.intent.category.LAUNCHER");
		// 指定快捷方式的动作
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);
		// 广播通知发送快捷方式
		sendBroadcast(intent);
		// 保存数据到sharedPreferences
		sharedPreferences.edit().putBoolean("ok", true).commit();
	}

	/**
	 * 删除快捷方式
	 */
	public void delShortcut(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// The component is built from the package name plus a fixed class path, so it matches this
		// activity only when the package name equals this class's package prefix.
		String AppClass = context.getPackageName() + ".activity.MainSplashActivity";
		ComponentName comp = new ComponentName(context.getPackageName(), AppClass);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(comp));
		context.sendBroadcast(shortcut);
	}

	/**
	 * 判断是否已添加快捷方式
	 */
	private boolean IfaddShortCut() {
		boolean isInstallShortcut = false;
		ContentResolver cr = this.getContentResolver();
		String AUTHORITY = null;
		// Below API level 8 the query goes to the older launcher settings authority, and otherwise
		// to the launcher2 one. A launcher that exposes neither gives a null cursor, which counts
		// as not installed.
		if (Build.VERSION.SDK_INT < 8) {
			AUTHORITY = "com.android.launcher.settings";
		} else {
			AUTHORITY = "com.android.launcher2.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { this.getString(R.string.app_name) }, null);
		// Matches by title only, so any favorite named the same as the app counts as present; the
		// cursor is closed whether or not anything matched.
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}
}
