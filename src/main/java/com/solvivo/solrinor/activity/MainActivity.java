/*
 * Runs the logged-in shell of the app: an ActivityGroup that pairs a slide-out expandable menu
 * with a content window whose ViewFlipper shows one embedded child activity at a time. Each menu
 * entry carries a window id. A click goes through checkWindow, which may ask for confirmation when
 * the current child has unsaved input. handlerWindow then sets the header through initTitle, and
 * switchActivity maps the id to a child class and starts it through LocalActivityManager under the
 * id string. Around this it links local customer rows to the account, fetches the approved project
 * in the background, starts the chat and remind services, and handles logout.
 */
package com.solvivo.solrinor.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.ExitResult;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.Apn;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.NumberHelper;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.MenuHorizontalScrollView;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.mail.yxd.HeartReceiver;
import com.solvivo.mail.yxd.HeartService;
import com.solvivo.mail.yxd.MailUtil;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.chat.ChatListActivity;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.service.RemindService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import solrinor.app.xfb.activity.AskActivity;
import solrinor.app.xfb.activity.AttestStatusActivity;
import solrinor.app.xfb.activity.BackUpActivity;
import solrinor.app.xfb.activity.CalendarRemindTabActivity;
import solrinor.app.xfb.activity.CustomerListActivity;
import solrinor.app.xfb.activity.IndexActivity;
import solrinor.app.xfb.activity.LoanComputeActivity;
import solrinor.app.xfb.activity.LoginActivity;
import solrinor.app.xfb.activity.MoreActivity;
import solrinor.app.xfb.activity.MsgBoxSettingActivity;
import solrinor.app.xfb.activity.SignInActivity;
import solrinor.app.xfb.activity.TaxComputeActivity;
import solrinor.app.xfb.activity.UpdatePwdActivity;

/**
 * Implements the menu's child and group click callbacks and the scroll view's slide callback, so
 * the content overlay follows the menu's slide state.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		MenuHorizontalScrollView.SlideCallBack {

	/**
	 * Contract for the header's right buttons. A child shown while a right button is visible must
	 * implement it, because onClick casts getCurrentActivity() to this type.
	 */
	public static interface OnClickRightBtnListener {
		void handlerRightBtn();
		void handlerRightBtn2();
	}

	private Context mContext;

	/**
	 * Holds a blank spacer view and mWindow. Its public state flag is checked before calls to
	 * clickMenuBtn in onStart, onNewIntent and onKeyDown.
	 */
	public MenuHorizontalScrollView mScrollView;
	public ViewFlipper container;
	private View mWindow;
	private ExpandableListView elv_menu;
	List<Customer> customer;
	private TextView tv_header_left, tv_header_middle, tv_header_right,
			tv_header_right2, tv_welcome;
	private LinearLayout ll_header_left, ll_header_right, ll_header_right2;
	private List<Menu> group;
	private List<List<Menu>> child;
	/**
	 * Window id of the child last started by switchActivity, or 118 while the project chooser is
	 * shown. Click handlers compare against it so that choosing the current window only toggles
	 * the menu, and onSaveInstanceState stores it under "switchId".
	 */
	private int activeWindowId;
	/**
	 * Static flag. When it is set, the next onResume clears it and calls SlideMenu once.
	 */
	public static boolean cameraState = false;
	private ImageView iv_header_left;
	private View nmv_window_bg;
	private DB db;
	private List<CustomerLog> customerLog;
	private AgentApp mApp;
	private SolvivoDialog dialog;
	public boolean noSwitchWindow = false;
	protected boolean isNotice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(mContext);
		mApp = AgentApp.getSelf();
		// Restores the logged-in user before anything below reads mApp.getUserInfo(). The
		// background task, the welcome text and tishi all dereference it.
		if (savedInstanceState != null) {
			UserInfo u = (UserInfo) savedInstanceState.get("userinfo");
			if (u != null) {
				mApp.setUserInfo(u);
				mApp.setLogined(true);
			}
		}
		// Runs off the main thread. Its result reaches approve_house and AgentApp only after
		// onCreate has returned.
		new GetApproveHouseAsy().execute();
		db = mApp.getDb();
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mContext = this;
		mScrollView = (MenuHorizontalScrollView) findViewById(R.id.scrollView);
		elv_menu = (ExpandableListView) findViewById(R.id.elv_menu);
		tv_welcome = (TextView) findViewById(R.id.tv_welcome);

		// group and child must be filled before the adapter is attached, because MenuAdapter reads
		// both lists directly.
		initializeData();

		munuAdapter = new MenuAdapter();
		elv_menu.setAdapter(munuAdapter);
		elv_menu.setOnChildClickListener(this);
		elv_menu.setOnGroupClickListener(this);

		mWindow = LayoutInflater.from(this).inflate(R.layout.window, null);
		iv_header_left = (ImageView) mWindow.findViewById(R.id.iv_header_left);
		tv_header_right = (TextView) mWindow
				.findViewById(R.id.tv_header_right);
		tv_header_right2 = (TextView) mWindow
				.findViewById(R.id.tv_header_right);
		tv_header_middle = (TextView) mWindow
				.findViewById(R.id.tv_header_middle);
		iv_header_left.setBackgroundResource(R.drawable.btn_menu);
		ll_header_left = (LinearLayout) mWindow
				.findViewById(R.id.ll_header_left);
		ll_header_right = (LinearLayout) mWindow
				.findViewById(R.id.ll_header_right);
		ll_header_right2 = (LinearLayout) mWindow
				.findViewById(R.id.ll_header_right2);

		iv_header_left.setOnClickListener(this);
		ll_header_left.setVisibility(View.VISIBLE);
		ll_header_right.setOnClickListener(this);
		ll_header_right2.setOnClickListener(this);
		container = (ViewFlipper) mWindow.findViewById(R.id.window_container);
		nmv_window_bg = mWindow.findViewById(R.id.nmv_window_bg);

		// A transparent placeholder is the scroll view's first child and mWindow is the second,
		// which slides. The real menu list elv_menu is passed separately.
		View mMenu = new View(this);
		mMenu.setBackgroundColor(0);

		View[] children = new View[] { mMenu, mWindow };
		mScrollView.initViews(children,
				new MenuHorizontalScrollView.SizeCallBackForMenu(ll_header_left),
				elv_menu);
		mScrollView.setMenuBtn(ll_header_left);
		mScrollView.setSlideCallBack(this);
		// Defers the update check by 2 * 1000 ms, that is 2 seconds after creation, on the main
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mApp.getUpdateManager().checkForUpDate();
			}
		}, 2 * 1000);
		// The overlay is visible only while slide(true) is in effect, so a tap on the covered
		// content goes to clickMenuBtn.
		nmv_window_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mScrollView.clickMenuBtn();
			}
		});
		// Greets by realname, and falls back to username when realname is null or empty.
		if (StringUtils.isNullOrEmpty(mApp.getUserInfo().realname)) {
			tv_welcome.setText(mApp.getUserInfo().username + "，" + "欢迎您");
		} else {
			tv_welcome.setText(mApp.getUserInfo().realname + "，" + "欢迎您");
		}
		// Also stored in the field, where case 100 of switchActivity reads it later. A value of 1
		// opens 基本资料 (1041) with a 提交 button, 2 opens 身份认证 (1046), any other value except -1 is
		// looked up by id, and -1 (no extra) opens home (100).
		switchId = getIntent().getIntExtra("switchId", -1);
		if (switchId == 1) {
			handlerWindow(new Menu("基本资料", 1041, "提交"));
		} else if (switchId == 2) {
			handlerWindow(new Menu("身份认证", 1046, "认证"));
		} else if (switchId != -1) {
			handlerWindow(switchId);
		} else {
			handlerWindow(new Menu("新房帮管理中心", 100));
		}
		tishi();
	}

	/**
	 * Backfills local ids and checks account binding for stored customers and customer logs. A row
	 * with a null customerID or fid gets its own _id; for example, _id 7 gets '7'. The first row
	 * with no user id then raises the bind prompt. The prompt appears only while AgentApp's
	 * bound-notice flag is unset, and the flag is set right away so later calls stay silent.
	 */
	private void tishi() {
		if (db != null) {
			customer = db.queryAll(Customer.class);
			customerLog = db.queryAll(CustomerLog.class);

			if (customer != null && customer.size() > 0) {
				for (Customer c : customer) {
					if (c.customerID == null) {
						String sql = "update " + c.getClass().getSimpleName()
								+ " set customerID='" + c._id + "' where _id="
								+ c._id;
						UtilsLog.i("msg", "sql:" + sql);
						db.updateData(sql);
					}
				}
				for (Customer c : customer) {
					if (StringUtils.isNullOrEmpty(c.userid)) {
						if (!mApp.isBound_notice()) {
							simpleDialog("您有些客户资料还没有与您的账号绑定，是否绑定账号？绑定账号，只有您的账号才能看到您的客户资料。");
							mApp.setBound_notice(true);
							// Returning here skips the customer-log pass for this call. That pass
							// runs on a later tishi call, for example from window 121.
							return;
						}
						// Only the first unbound row matters. If the notice was already shown, the
						// loop stops without prompting.
						break;
					}
				}
			}

			if (customerLog != null && customerLog.size() > 0) {
				for (CustomerLog c : customerLog) {
					if (c.fid == null) {
						String sql = "update " + c.getClass().getSimpleName()
								+ " set fid='" + c._id + "' where _id="
								+ c._id;
						UtilsLog.i("msg", "sql:" + sql);
						db.updateData(sql);
					}
				}
				for (CustomerLog c : customerLog) {
					if (StringUtils.isNullOrEmpty(c.userID)) {
						if (!mApp.isBound_notice()) {
							simpleDialog("您有些客户资料还没有与您的账号绑定，是否绑定账号？绑定账号，只有您的账号才能看到您的客户资料。");
							mApp.setBound_notice(true);
						}
						// As with customers, the scan stops at the first unbound log, whether or
						// not a prompt was shown.
						break;
					}
				}
			}
		}
	}

	@Override
	public void slide(boolean state) {
		if (state) {
			nmv_window_bg.setVisibility(View.VISIBLE);
		} else {
			nmv_window_bg.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This local shadows the switchId field. The value read in onCreate stays the one that
		// case 100 forwards.
		int switchId = intent.getIntExtra("switchId", -1);
		// With a switchId extra, this calls clickMenuBtn when the state flag is set, then looks up
		// the id and passes all intent extras to the child. Without the extra it returns home.
		if (switchId != -1) {
			if (mScrollView.state) {
				mScrollView.clickMenuBtn();
			}
			handlerWindow(switchId, intent.getExtras());
		} else {
			handlerWindow(new Menu("新房帮管理中心", 100));
		}
	}

	@Override
	protected void onResume() {
		// Called on every resume, before the superclass call.
		MailUtil.startMail(mContext, Apn.imei, "xfbang",RemindService.class);
		if (cameraState) {
			cameraState = false;
			mScrollView.SlideMenu();
		}
		super.onResume();
		MobclickAgent.onResume(this);
		// Remote-config listener. When "localDebugDevice" equals this device's Apn.imei, it resets
		// the heartbeat start time to 0, saves the heartbeat as on and starts HeartService. Any
		// other value saves it as off, clears HeartService.isWrite and stops the service. A
		// missing key throws JSONException, which is only printed and leaves the service as it
		// was.
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				if(data == null) return;
				try {
					String value = data.getString("localDebugDevice");
					if(Apn.imei.equals(value))
					{
						UtilsLog.e("info", "startService");
						HeartReceiver.saveStartTime(mContext,0);
						HeartReceiver.saveStartService(mContext, true);//保存是否开启心跳
						Intent intent = new Intent(mContext,HeartService.class);
						AgentApp.getSelf().startService(intent);
					}
					else
					{
						HeartReceiver.saveStartTime(mContext,0);
						HeartReceiver.saveStartService(mContext, false);//保存是否开启心跳
						HeartService.isWrite=false;
						AgentApp.getSelf().stopService(new Intent(mContext,HeartService.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * On confirm, gives the current user's id to every customer and customer log that lacks one.
	 * Cancel only dismisses the dialog; tishi has already set the bound-notice flag, so the prompt
	 * does not return.
	 */
	private void simpleDialog(String mes) {
		new SolvivoDialog.Builder(mContext).setTitle("提示")
		.setMessage(mes)
		.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (customer != null && customer.size() > 0) {
					for (Customer c : customer) {
						if (StringUtils.isNullOrEmpty(c.userid)) {
							c.userid = mApp.getUserInfo().userid;
							// tishi gave in-memory rows with a null customerID their customerID
							// only in the database. Those rows are matched by _id here, and the
							// others by customerID.
							if (c.customerID == null) {
								String sql = "update "
										+ c.getClass().getSimpleName()
										+ " set userid='" + c.userid
										+ "' where _id=" + c._id;
								UtilsLog.i("msg", "sql:" + sql);
								db.updateData(sql);
							} else {
								String sql = "update "
										+ c.getClass().getSimpleName()
										+ " set userid='" + c.userid
										+ "' where customerID=" + c.customerID;
								UtilsLog.i("msg", "sql:" + sql);
								db.updateData(sql);

							}

						}
					}

				}
				if (customerLog != null && customerLog.size() > 0) {
					for (CustomerLog c : customerLog) {
						if (StringUtils.isNullOrEmpty(c.userID)) {
							c.userID = mApp.getUserInfo().userid;
							// Each statement targets every row whose userID is SQL NULL, so the
							// first one already covers all such rows. Rows that hold an empty
							// string are not matched by this WHERE clause.
							String sql = "update "
									+ c.getClass().getSimpleName()
									+ " set userID='" + c.userID
									+ "' where userID is null";
							UtilsLog.i("msg", "sql:" + sql);
							db.updateData(sql);
						}
					}
				}
			}
		})
		.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mScrollView.state) {
			mScrollView.clickMenuBtn();
		}
		UserInfo info = AgentApp.getSelf().getUserInfo();
		// Parsed as info != null && ((isApproved is "Y") || (xfbUserType is "3")) && ChatService
		// not running. Both services start only in that case.
		if (info != null
				&& (!StringUtils.isNullOrEmpty(info.isApproved)
						&& "Y".equals(info.isApproved) || (!StringUtils
						.isNullOrEmpty(info.xfbUserType)) && info.xfbUserType.equals("3"))
				&& !Utils.isServiceRunning(mContext,
						ChatService.class.getName())) {
			startService(new Intent(mContext, ChatService.class));
			startService(new Intent(mContext, RemindService.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Forwards screen touches to the embedded child that is current.
		return getLocalActivityManager().getCurrentActivity().onTouchEvent(
				event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("switchId", activeWindowId);
		outState.putSerializable("userinfo", mApp.getUserInfo());
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		UtilsLog.i("msg", "get instance!");
		UserInfo u = (UserInfo) bundle.getSerializable("userinfo");
		if (u != null) {
			mApp.setUserInfo(u);
			mApp.setLogined(true);
		}
		// Falls back to window 100 when no id was saved. The 118 saved for the chooser matches no
		// Menu, so in that case handlerWindow switches nothing.
		handlerWindow(bundle.getInt("switchId", 100));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UtilsLog.i("msg", "main activity KEYCODE_BACK");
			// Back always consumes the event. With the state flag false it only calls
			// clickMenuBtn. With the flag true it schedules clickMenuBtn 50 ms later and sends the
			// user to the home screen, which leaves this activity alive instead of finishing it.
			if (!mScrollView.state) {
				mScrollView.clickMenuBtn();
				UtilsLog.i("msg", "main activity click  false");
			} else {
				UtilsLog.i("msg", "main activity click true");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mScrollView.clickMenuBtn();

					}
				}, 50);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Asks before leaving a window with unsaved data, then switches by id on confirm.
	 */
	public void isSwitchWindow(final int windowId) {
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("数据未保存，是否确认离开页面")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handlerWindow(windowId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void exit() {
		Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "退出登录");
		// The dialog is kept in the field so that ExitTask.onPostExecute can dismiss it.
		dialog = new SolvivoDialog.Builder(this)
				.setTitle("提示")
				.setMessage("退出登录，将会收不到网友消息、通知以及提醒，您确认退出？")
				.setPositiveButton("退出",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "退出确定");
								dialog.dismiss();
								new ExitTask().execute("53.aspx");
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the soft keyboard before toggling, so the keyboard does not stay over the sliding
		// menu. The analytics event fires only when the home window is active.
		case R.id.iv_header_left: {
			if (activeWindowId == 100) {
				Analytics.trackEvent("新房帮app-2.6.1-登录后首页", "点击", "菜单");
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mScrollView.clickMenuBtn();
			break;
		}
		case R.id.ll_header_right: {
			// Forwards to the current child, which must implement OnClickRightBtnListener or the
			// cast throws.
			OnClickRightBtnListener l = (OnClickRightBtnListener) getCurrentActivity();
			l.handlerRightBtn();
			break;
		}
		case R.id.ll_header_right2: {
			OnClickRightBtnListener l = (OnClickRightBtnListener) getCurrentActivity();
			l.handlerRightBtn2();
			break;
		}
		}
	}

	public void handlerWindow(int windowId) {
		handlerWindow(windowId, null);
	}

	/**
	 * Searches the settings children first, then the top-level groups. The break leaves only the
	 * inner loop, so the scan goes on over the other child lists and then the groups. For example,
	 * 1042 is found among the settings children and 100 among the groups.
	 */
	public void handlerWindow(int windowId, Bundle bundle) {
		for (List<Menu> list : child) {
			for (Menu menu : list) {
				if (windowId == menu.windowId) {
					handlerWindow(menu, bundle);
					break;
				}
			}
		}
		for (Menu menu : group) {
			if (windowId == menu.windowId) {
				handlerWindow(menu, bundle);
				break;
			}
		}
	}

	public void handlerWindow(Menu menu) {
		handlerWindow(menu, null);
	}

	/**
	 * On confirm, clears pending input in a CSInputActivity or PublishDynamicActivity child
	 * through setMessageEmpty, then switches and calls clickMenuBtn.
	 */
	public void showDialog(final Menu menu) {
		new SolvivoDialog.Builder(this)
				.setTitle("提示")
				.setMessage("数据未保存，是否确认离开页面 ")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (getCurrentActivity() instanceof CSInputActivity) {
									if (((CSInputActivity) getCurrentActivity())
											.isInputMessage()) {
										((CSInputActivity) getCurrentActivity())
												.setMessageEmpty();
									}
								} else if (getCurrentActivity() instanceof PublishDynamicActivity) {
									if (((PublishDynamicActivity) getCurrentActivity())
											.isInputMessage()) {
										((PublishDynamicActivity) getCurrentActivity())
												.setMessageEmpty();
									}
								}
								handlerWindow(menu);
								mScrollView.clickMenuBtn();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * 跳转界面
	 */
	private void checkWindow(final Menu menu) {
		// Only CSInputActivity and PublishDynamicActivity are asked about unsaved input. Any other
		// child is replaced at once, and every direct path also calls clickMenuBtn so the menu
		// slides away.
		if (getCurrentActivity() instanceof CSInputActivity) {
			if (((CSInputActivity) getCurrentActivity()).isInputMessage()) {

				showDialog(menu);
			} else {
				handlerWindow(menu);
				mScrollView.clickMenuBtn();
			}
		} else if (getCurrentActivity() instanceof PublishDynamicActivity) {
			if (((PublishDynamicActivity) getCurrentActivity()).isInputMessage()) {
				showDialog(menu);
			} else {
				handlerWindow(menu);
				mScrollView.clickMenuBtn();
			}
		} else {
			handlerWindow(menu);
			mScrollView.clickMenuBtn();
		}

	}

	/**
	 * 显示窗口
	 */
	public void handlerWindow(Menu menu, Bundle bundle) {
		// The title is set first. switchActivity may overwrite it with chooseMenu when the user
		// has several projects.
		initTitle(menu);
		switchActivity(menu.windowId, bundle);
	}

	public void initTitle(Menu menu) {
		if (menu.name != null) {
			tv_header_middle.setVisibility(View.VISIBLE);
			// Group names carry two leading spaces. After trimming, "  首页" matches and shows
			// 新房帮管理中心.
			if ("首页".equals(menu.name.trim())) {
				tv_header_middle.setText("新房帮管理中心");
			} else {
				tv_header_middle.setText(menu.name);
			}
			// These checks run after the general setText, so they override it for the listed
			// names.
			if (menu.name.trim().equals("客户管理")) {
				tv_header_middle.setText("客户列表");
			}
			if (menu.name.trim().equals("客户资料备份")) {
				tv_header_middle.setText("备份设置");
			}
			if(menu.name.equals("日程提醒"))
			{
				Calendar calendar=Calendar.getInstance();
				// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, which is passed to
				// NumberHelper.LeftPad_Tow_Zero after the year and 年.
				String s=calendar.get(Calendar.YEAR)+"年"+NumberHelper.LeftPad_Tow_Zero(calendar.get(Calendar.MONTH)+1)+"月";
				tv_header_middle.setText(s);
			}
		} else {
			tv_header_middle.setVisibility(View.INVISIBLE);
		}
		// A null text hides a right button. INVISIBLE keeps its space in the header layout.
		if (menu.rightBtnText != null) {
			ll_header_right.setVisibility(View.VISIBLE);
			tv_header_right.setText(menu.rightBtnText);
		} else {
			ll_header_right.setVisibility(View.INVISIBLE);
		}
		if (menu.right2BtnText != null) {
			ll_header_right2.setVisibility(View.VISIBLE);
			tv_header_right2.setText(menu.right2BtnText);
		} else {
			ll_header_right2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Filled by GetApproveHouseAsy. onGroupClick and case 107 fall back to the copies in AgentApp.
	 */
	public String approve_house;
	public String approve_house_name;

	/**
	 * Logs out on the server. doInBackground posts the user id to the given page, and any
	 * exception yields null.
	 */
	private class ExitTask extends AsyncTask<String, Void, ExitResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ExitResult doInBackground(String... params) {
			ExitResult bean = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				bean = HttpApi.getBeanByPullXml(params[0], map,
						ExitResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(final ExitResult result) {
			super.onPostExecute(result);
			// A null bean or any result other than "100" dismisses the dialog and shows a toast,
			// leaving the session in place.
			if (result == null) {
				dialog.dismiss();
				Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");
			} else {
				if ("100".equals(result.result)) {
					if (dialog != null) {
						dialog.dismiss();
						// On "100", this tears down all embedded children and stops both services.
						// It then starts LoginActivity and finishes. The credentials and flags are
						// cleared on a handler 50 ms later, after finish has been called.
						getLocalActivityManager().removeAllActivities();
						stopService(new Intent(mContext, ChatService.class));
						stopService(new Intent(mContext, RemindService.class));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mApp.getUserInfoManager().clearPassword();
								mApp.setLogined(false);
								mApp.setBound_notice(false);
							}
						}, 50);
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}
				} else {
					dialog.dismiss();
					Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");
				}
			}
		}
	}

	/**
	 * Set by GetApproveHouseAsy: false when no response was parsed, true on a "2500" response.
	 */
	private boolean isNetWorks = true;

	/**
	 * Finds the project the user is approved for and stores it both here and in AgentApp, so
	 * onGroupClick and the sign-in window can fall back to it.
	 */
	class GetApproveHouseAsy extends
			AsyncTask<Void, Void, QueryResult<ProjnameList>> {

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			QueryResult<ProjnameList> result = null;
			try {
				map.put("userid", mApp.getUserInfo().userid);
				result = HttpApi.getQueryResultByPullXml("50.aspx", map,
						"usernewcode", ProjnameList.class);
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only a "2500" response is scanned. Each entry whose is_zygw_house is "1"
				// overwrites the previous one, so the last flagged project wins.
				if (result.result.equals("2500")) {
					isNetWorks = true;
					for (ProjnameList p : result.getList()) {
						if (p != null && !StringUtils.isNullOrEmpty(p.is_zygw_house) && p.is_zygw_house.equals("1")) {
							approve_house = p.newcode;
							approve_house_name = p.projname;
							mApp.setApprove_house(approve_house);
							mApp.setApprove_house_name(approve_house_name);
						}
					}
				}
			} else {
				isNetWorks = false;
			}
		}

	}

	private void showCustomerDialog(Menu menu) {

	}

	MenuAdapter munuAdapter;

	/**
	 * Presents group and child directly. Ids are plain positions, and hasStableIds is false.
	 */
	class MenuAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			String name = child.get(groupPosition).get(childPosition).name;
			// Recycles convertView and caches its TextView in the tag, so only new rows are
			// inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.menu_child, null);
				TextView tv_menu_child = (TextView) convertView
						.findViewById(R.id.tv_menu_child);
				convertView.setTag(tv_menu_child);
			}
			TextView tv_menu_child = (TextView) convertView.getTag();
			tv_menu_child.setText(name);
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		/**
		 * Invalidates the data first, then reports a change, so the list rebuilds its rows.
		 */
		public void update() {
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			String name = group.get(groupPosition).name;
			View view = null;
			// Position 9 is the 设置 group, the only one with children, and it gets an expand arrow.
			// Every other group inflates menu_top anew each time, and signin_new ends up pointing
			// at the badge of whichever such row was inflated last.
			if (groupPosition != 9) {
				view = LayoutInflater.from(mContext).inflate(R.layout.menu_top,
						null);
				TextView tv_menu_group = (TextView) view
						.findViewById(R.id.tv_menu_group);
				tv_menu_group.setText(name);
				signin_new = (ImageView) view.findViewById(R.id.signin_new);
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.menu_group, null);
				TextView tv_menu_group = (TextView) view
						.findViewById(R.id.tv_menu_group);
				ImageView iv_menu_group = (ImageView) view
						.findViewById(R.id.iv_menu_group);
				tv_menu_group.setText(name);
				iv_menu_group.setImageResource(R.drawable.navigate_normal);
				if (isExpanded) {
					iv_menu_group
							.setImageResource(R.drawable.navigate_selected);
				} else {
					iv_menu_group.setImageResource(R.drawable.navigate_normal);
				}

			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Value of the switchId extra read in onCreate. onNewIntent does not update it.
	 */
	private int switchId;

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Groups other than 9 act as direct entries and return true, which stops expansion. Group
		// 9 returns false so the list expands its children.
		if (groupPosition != 9) {
			// Position 3 is 查看积分. The approved project falls back to the value held by
			// AgentApp when this activity has none.
			if (groupPosition == 3) {
				if (StringUtils.isNullOrEmpty(approve_house)) {
					approve_house = mApp.getApprove_house();
				}
				if (StringUtils.isNullOrEmpty(approve_house_name)) {
					approve_house_name = mApp.getApprove_house_name();
				}
			}
			Menu groups = group.get(groupPosition);
			if (activeWindowId != groups.windowId) {
				// Clears ChatService's record of open chat screens before switching away.
				ChatService.CurrentChatListActivity = null;
				ChatService.CurrentChatHomeActivity = null;
				checkWindow(groups);
			} else {
				mScrollView.clickMenuBtn();
			}
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Menu childs = child.get(groupPosition).get(childPosition);
		if (activeWindowId != childs.windowId) {
			// Logout (116) opens the exit confirmation instead of a window.
			if (groupPosition == 9 && childPosition == 3
					&& childs.windowId == 116) {
				exit();
			} else {
				switch (groupPosition) {
				case 10:
					if (childs.windowId == 116) {
						exit();
					} else {
						checkWindow(childs);
					}
					break;
				default:
					checkWindow(childs);
					break;
				}
			}

		} else {
			mScrollView.clickMenuBtn();
		}
		return true;
	}

	/**
	 * The insertion order fixes the positions used elsewhere: 3 is 查看积分 in onGroupClick, and 9 is
	 * 设置 in the adapter and the click handlers. The 设置 group is built with the one-argument
	 * constructor, so its windowId is 0.
	 */
	private void initializeData() {
		group = new ArrayList<Menu>();
		child = new ArrayList<List<Menu>>();
		addInfo(new Menu("  首页", 100), null);
		addInfo(new Menu("  基本资料", 1041, "提交"), null);
		addInfo(new Menu("  身份认证", 1046, "认证"), null);
		addInfo(new Menu("  查看积分", 1043), null);
		addInfo(new Menu("  店铺公告", 1044), null);
		addInfo(new Menu("  录入出售房源", 1021, "发布"), null);
		addInfo(new Menu("  管理出售房源", 1022), null);
		addInfo(new Menu("  发布楼盘动态", 1031, "发布"), null);
		addInfo(new Menu("  管理楼盘动态", 1032, "发布"), null);

		addInfo(new Menu("设置"), new Menu[] {
				new Menu("消息盒子设置", 120),
				new Menu("客户资料备份", 121),
				new Menu("修改密码", 1042),
				new Menu("退出登录", 116)});
		addInfo(new Menu("  更多", 117), null);
	}

	/**
	 * 添加组信息和子项信息
	 * 
	 * @param groupMenu
	 * @param childMenus
	 */
	private void addInfo(Menu groupMenu, Menu[] childMenus) {
		// A child list is always added, empty when childMenus is null, so group and child stay
		// index-aligned.
		group.add(groupMenu);
		List<Menu> childitem = new ArrayList<Menu>();
		for (int i = 0; childMenus != null && i < childMenus.length; i++) {
			childitem.add(childMenus[i]);
		}
		child.add(childitem);
	}

	/**
	 * 菜单类
	 */
	class Menu {
		String name;
		String rightBtnText;
		String right2BtnText;
		int windowId;

		public Menu(String name) {
			this.name = name;
		}

		public Menu(String name, int windowId) {
			this.name = name;
			this.windowId = windowId;
		}

		public Menu(String name, int windowId, String rightBtnText) {
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText = rightBtnText;
		}

		public Menu(String name, int windowId, String rightBtnText,
				String right2BtnText) {
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText = rightBtnText;
			this.right2BtnText = right2BtnText;
		}
	}

	public void switchActivity(int id) {
		switchActivity(id, null);
	}

	ImageView signin_new;

	/**
	 * Lists the window ids that need a project choice first when the user has more than one
	 * project.
	 */
	public boolean isShowChooser(int id) {
		boolean b = false;
		if (id == 101) {
			b = true;
		} else if (id == 1021) {
			b = true;
		} else if (id == 1022) {
			b = true;
		} else if (id == 1031) {
			b = true;
		} else if (id == 1032) {
			b = true;
		}
		return b;
	}

	private String message;

	/**
	 * Returns true for the listed ids and stores a label in message. Any other id returns false
	 * and leaves message unchanged.
	 */
	public boolean isShowClose(int id) {
		boolean b = false;
		if (id == 101) {
			b = true;
			message = "随手拍";
		} else if (id == 1021) {
			b = true;
			message = "录入出售房源";
		} else if (id == 1022) {
			b = true;
			message = "管理出售房源";
		} else if (id == 1031) {
			b = true;
			message = "发布楼盘动态";
		} else if (id == 1032) {
			b = true;
			message = "管理楼盘动态";
		} else if (id == 1043) {
			b = true;
			message = "查看积分";
		} else if (id == 106) {
			b = true;
			message = "消息盒子";
		} else if (id == 1044) {
			b = true;
			message = "店铺公告";
		} else if (id == 1042) {
			b = true;
			message = "修改密码";
		} else if (id == 107) {
			b = true;
			message = "签到";
		} else if (id == 108) {
			b = true;
			message = "问答";
		} else if (id == 1054) {
			b = true;
			message = "日程提醒";
		} else if (id == 120)
		{
			b = true;
			message = "消息盒子设置";
		} else if (id == 121)
		{
			b = true;
			message = "客户资料备份";
		}
		return b;
	}

	public void switchActivity(int id, Bundle bundle) {
		// The container is emptied up front. An id with no case leaves it empty, and the title
		// that handlerWindow already set stays.
		container.removeAllViews();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Window childWindow = null;

		// For example, a user with two projects who picks 1021 gets ChooseLoupanAcitvity under id
		// "118" instead, with 1021 in the "windowid" extra and the chooseMenu header.
		if (mApp.getUserInfo().projectInfos.size() > 1 && isShowChooser(id)) {
			initTitle(chooseMenu);
			activeWindowId = 118;
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putInt("windowid", id);
			startActivity(childWindow, ChooseLoupanAcitvity.class,
					String.valueOf(118), bundle);
		} else {
			switch (id) {
			// 首页
			case 100:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "首页");
				activeWindowId = 100;
				// Passes the switchId of 1 or 2 from onCreate on to IndexActivity.
				if (switchId == 1 || switchId == 2) {
					if (bundle == null) {
						bundle = new Bundle();
					}
					bundle.putInt("switchId", switchId);
				}
				startActivity(childWindow, IndexActivity.class,
						String.valueOf(100), bundle);
				break;
			case 101:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "管理楼盘图片");
				activeWindowId = 101;
				startActivity(childWindow, PicManagerActivity.class,
						String.valueOf(101), bundle);
				break;
			case 106:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "消息盒子");
				activeWindowId = 106;
				startActivity(childWindow, ChatListActivity.class,
						String.valueOf(106), bundle);
				break;
			case 107:

				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "签到");
				activeWindowId = 107;
				if (bundle == null) {
					bundle = new Bundle();
				}
				// The project held by AgentApp wins over this activity's fields. When neither
				// has one, no child is started.
				if (!StringUtils.isNullOrEmpty(mApp.getApprove_house())) {
					bundle.putString("approve_house", mApp.getApprove_house());
					bundle.putString("approve_house_name", mApp.getApprove_house_name());
					startActivity(childWindow, SignInActivity.class,
							String.valueOf(107), bundle);
				} else {
					if (!StringUtils.isNullOrEmpty(approve_house)) {
						bundle.putString("approve_house", approve_house);
						bundle.putString("approve_house_name", approve_house_name);
						startActivity(childWindow, SignInActivity.class,
								String.valueOf(107), bundle);
					}
				}
				break;
			case 108:

				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "问答");
				// Saves the sign-in flag, hides the menu badge and refreshes the adapter before
				// opening AskActivity.
				share.setStringForShare("isSignIned", "isSignIned", "Y");
				signin_new.setVisibility(View.GONE);
				munuAdapter.update();
				activeWindowId = 108;
				startActivity(childWindow, AskActivity.class,
						String.valueOf(108), bundle);
				break;
			case 1021:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "录入出售房源");
				activeWindowId = 1021;
				startActivity(childWindow, CSInputActivity.class,
						String.valueOf(1021), bundle);
				break;
			case 1022:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "管理出售房源");
				activeWindowId = 1022;
				startActivity(childWindow, CSHouseListActivity.class,
						String.valueOf(1022), bundle);
				break;
			case 1031:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "发布楼盘动态");
				activeWindowId = 1031;
				startActivity(childWindow, PublishDynamicActivity.class,
						String.valueOf(1031), bundle);
				break;
			case 1032:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "管理楼盘动态");
				activeWindowId = 1032;
				startActivity(childWindow, PublishDynamicListActivity.class,
						String.valueOf(1032), bundle);
				break;
			case 1041:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "基本资料");
				activeWindowId = 1041;
				startActivity(childWindow, UserInfoActivity.class,
						String.valueOf(1041), bundle);
				break;
			case 1042:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "修改密码");
				activeWindowId = 1042;
				startActivity(childWindow, UpdatePwdActivity.class,
						String.valueOf(1042), bundle);

				break;
			case 1043:

				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "查看积分");
				if (bundle == null) {
					bundle = new Bundle();
				}
				break;
			case 1044:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "店铺公告");
				activeWindowId = 1044;
				startActivity(childWindow, ShopNoticeActivity.class,
						String.valueOf(1044), bundle);
				break;
			case 1045:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "绑定楼盘");
				activeWindowId = 1045;
				startActivity(childWindow, UserInfoActivity.class,
						String.valueOf(1045), bundle);
				break;
			case 1046:
				activeWindowId = 1046;
				startActivity(childWindow, AttestStatusActivity.class,
						String.valueOf(1046), bundle);
				break;
			case 1051:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "房贷计算器");
				activeWindowId = 1051;
				startActivity(childWindow, LoanComputeActivity.class,
						String.valueOf(1051), bundle);
				break;
			case 1052:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "客户管理");
				activeWindowId = 1052;
				startActivity(childWindow, CustomerListActivity.class,
						String.valueOf(1052), bundle);
				break;
			case 1053:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "房贷计算器");
				activeWindowId = 1053;
				startActivity(childWindow, TaxComputeActivity.class,
						String.valueOf(1053), bundle);
				break;
			case 1054:
				activeWindowId = 1054;
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "日程提醒");
				startActivity(childWindow, CalendarRemindTabActivity.class,
						String.valueOf(1054), bundle);
				break;

			case 117:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "更多");
				activeWindowId = 117;
				startActivity(childWindow, MoreActivity.class,
						String.valueOf(117), bundle);

				break;
			case 120:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "消息盒子设置");
				activeWindowId = 120;
				startActivity(childWindow, MsgBoxSettingActivity.class,
						String.valueOf(120), bundle);
				
				break;
			case 121:
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "客户资料备份");
				activeWindowId = 121;
				// Reruns tishi to backfill ids. The bind prompt appears only if the bound-notice
				// flag is still unset.
				tishi();
				startActivity(childWindow, BackUpActivity.class,
						String.valueOf(121), bundle);
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created during field initialisation with this activity as its context, before onCreate runs.
	 */
	ShareUtils share = new ShareUtils(this);

	/**
	 * Reuses an embedded child already started under the id, adding the new extras to its own
	 * intent. Otherwise it starts a new intent with FLAG_ACTIVITY_CLEAR_TOP. The resulting decor
	 * view replaces the flipper's content. The window argument serves only as a local; callers
	 * pass null.
	 */
	private void startActivity(Window window, Class<?> cls, String id,
			Bundle bundle) {
		Activity activity = getLocalActivityManager().getActivity(id);
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			window = getLocalActivityManager().startActivity(id, intent);
		} else {
			Intent intent = new Intent(this, cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			window = getLocalActivityManager().startActivity(id,
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		container.removeAllViews();
		container.addView(window.getDecorView());
		container.showNext();
	}

	/**
	 * Header used while the project chooser is shown. initTitle reads only its texts, and both are
	 * null, so the right buttons are hidden.
	 */
	Menu chooseMenu = new Menu("选择楼盘", 1021);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
