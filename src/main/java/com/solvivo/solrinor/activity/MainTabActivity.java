package com.solvivo.solrinor.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.chat.ChatUserDetailDataActivity;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.service.RemindService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import solrinor.app.xfb.activity.IndexActivity;
import solrinor.app.xfb.activity.MyInfoActivity;

// 新房帮主界面
public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,
		DialogInterface.OnDismissListener {
	private TabHost host;
	public static final String TAB_INDEX = "tab_index";
	public static final String TAB_FIND = "tab_find";
	public static final String TAB_TOP = "tab_top";
	public static final String TAB_INFO = "tab_info";
	private Context mContext;
	private TextView tv_message_count;
	private RadioButton[] radioButtons;// 主界面选项盒子数组
	private boolean firstCreate;// 是否第一次创建
	private int oldSwitchId = -1;
	private Animation animationRightIn;
	private Animation animationRightOut;
	private Animation animationLeftIn;
	private Animation animationLeftOut;
	private boolean exit;// 退出程序标志
	private AgentApp mApp;
	public static String from;
	private DB db;
	List<Customer> customer;
	private List<CustomerLog> customerLog;
	public static boolean isSift = false;// 记录是否筛选,默认没有筛选
	public UserInfo u;
	private ImageView iv_show_me;
	private SolvivoDialog dialog;
	public static final int C_GET_NEW_MESSAGE = 10;
	public static final int C_GET_NEW_MESSAGE_FAIL = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-TAB");
		new GetBiddingAsy().execute();
		new GetApproveHouseAsy().execute();
		mContext = this;
		exit = false;
		mApp = AgentApp.getSelf();
		u = mApp.getUserInfo();
		// 延迟检测应用更新
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mApp.getUpdateManager().checkForUpDate();
			}
		}, 2000);
		if (!Utils.isServiceRunning(mContext, ChatService.class.getName()))
		{
			Intent chatServiceIndent = new Intent(mContext, ChatService.class);
			startService(chatServiceIndent);
		}
		if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved)
				&& "Y".equals(mApp.getUserInfo().isApproved) || (!StringUtils.isNullOrEmpty(u.xfbUserType))
				&& ("1".equals(u.xfbUserType) || "3".equals(u.xfbUserType) || "4".equals(u.xfbUserType))) {
			if (!Utils.isServiceRunning(mContext, RemindService.class.getName()))
			{
				Intent remindIndent = new Intent(mContext, RemindService.class);
				startService(remindIndent);
			}
			
		}else {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().approveStatus)) {
				if (mApp.getUserInfo().approveStatus.equals("deny")) {
					Utils.toast(mContext, "欢迎您使用新房帮，请尽快进行身份认证", 10000);
				}
			}else {
				Utils.toast(mContext, "欢迎您使用新房帮，请尽快进行身份认证", 10000);
			}
		}

		// 创建数据库管理对象
		db = mApp.getDb();
		firstCreate = true;
		setContentView(R.layout.main_tab);
		// 获得分组
		host = getTabHost();


		host.addTab(host.newTabSpec(TAB_INDEX).setIndicator(TAB_INDEX)
				.setContent(new Intent(this, IndexActivity.class)));

		host.addTab(host.newTabSpec(TAB_FIND).setIndicator(TAB_FIND)
				.setContent(new Intent(this, FindActivity.class)));

		host.addTab(host.newTabSpec(TAB_TOP).setIndicator(TAB_TOP)
				.setContent(new Intent(this, ChatUserDetailDataActivity.class)));

		host.addTab(host.newTabSpec(TAB_INFO).setIndicator(TAB_INFO)
				.setContent(new Intent(this, MyInfoActivity.class)));
		tv_message_count = (TextView) findViewById(R.id.tv_message_count);
		iv_show_me = (ImageView) findViewById(R.id.iv_show_me);

		// 设置自定义tab按钮,tag和Activity一一对应
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioButtons = new RadioButton[5];
		for (int i = 0; i < 4; i++) {
			radioButtons[i] = (RadioButton) radioGroup.findViewWithTag("radio_button" + i);
			radioButtons[i].setOnCheckedChangeListener(this);
		}

		// 动画初始化
		initChecked();
		animationRightIn = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		animationRightOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		animationLeftIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		animationLeftOut = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		tishi();
	}

	public void initChecked() {
		int switchid = getIntent().getIntExtra("switchid", 0);
		host.setCurrentTab(switchid);
		radioButtons[switchid].setChecked(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initChecked();
	};

	@Override
	protected void onResume() {
		super.onResume();
		UtilsLog.e("message", "MainTabActivity onResume");
		u = AgentApp.getSelf().getUserInfo();
		ChatService.CurrentChatTabActivity = this;
		ChatService.CurrentChatActivity = null;
		ChatService.CurrentChatListActivity = null;
		ChatService.CurrentChatRadarorRecActivity = null;
		refresh_chat();
		if ((!StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType))
				&& ("1".equals(mApp.getUserInfo().xfbUserType) || "3".equals(mApp.getUserInfo().xfbUserType) || "4".equals(mApp
						.getUserInfo().xfbUserType))
				|| (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && mApp
						.getUserInfo().isApproved.equals("Y"))) {
			new FristInSignInAsy().execute();
		}

	}

	public void refresh_chat() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				long count = 0;
				Message msg = new Message();
				try {
					if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().username)) {
						UtilsLog.e("chat", "222" + mApp.getUserInfo().username);
						ChatDbManager dbManager = new ChatDbManager(mContext);
						count = dbManager.getALLNewCountContact("x:" + mApp.getUserInfo().username);
						UtilsLog.e("chat", count + "count");
					}
					UtilsLog.e("chat", "dbManagergetALLNewCountContact");
					msg.what = C_GET_NEW_MESSAGE;
					msg.obj = count;
				} catch (Exception e) {
					msg.what = C_GET_NEW_MESSAGE_FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	Handler handler = new Handler() {
		private long count = 0;

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case C_GET_NEW_MESSAGE:
				count = (Long) msg.obj;
				if (count > 0) {
					tv_message_count.setVisibility(View.VISIBLE);
					if (count > 99) {
						tv_message_count.setText("99+");
					} else
						tv_message_count.setText(count + "");
				} else {
					tv_message_count.setVisibility(View.GONE);
				}
				break;

			case C_GET_NEW_MESSAGE_FAIL:
				refresh_chat();
				break;

			default:
				break;
			}
		};
	};

	private void tishi() {
		if (db != null) {
			customer = db.queryAll(Customer.class);
			customerLog = db.queryAll(CustomerLog.class);
			String sql;
			if (customer != null && customer.size() > 0) {
				for (Customer c : customer) {
					if (c.customerID == null) {
						sql = "update " + c.getClass().getSimpleName() + " set customerID='" + c._id + "' where _id="
								+ c._id;
						UtilsLog.i("msg", "sql:" + sql);
						db.updateData(sql);
					}
				}
				for (Customer c : customer) {
					if (StringUtils.isNullOrEmpty(c.userid) && !mApp.isBound_notice()) {
						simpleDialog("您有些客户资料还没有与您的账号绑定，是否绑定账号？绑定账号，只有您的账号才能看到您的客户资料。");
						mApp.setBound_notice(true);
						return;
					}
				}
			}
			if (customerLog != null && customerLog.size() > 0) {
				for (CustomerLog c : customerLog) {
					if (c.fid == null) {
						sql = "update " + c.getClass().getSimpleName() + " set fid='" + c._id + "' where _id=" + c._id;
						UtilsLog.i("msg", "sql:" + sql);
						db.updateData(sql);
					}
				}
				for (CustomerLog c : customerLog) {
					if (StringUtils.isNullOrEmpty(c.userID) && !mApp.isBound_notice()) {
						simpleDialog("您有些客户资料还没有与您的账号绑定，是否绑定账号？绑定账号，只有您的账号才能看到您的客户资料。");
						mApp.setBound_notice(true);
						return;
					}
				}
			}
		}
	}

	private void simpleDialog(String text) {
		new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String sql;
						if (customer != null && customer.size() > 0) {
							for (Customer c : customer) {
								if (StringUtils.isNullOrEmpty(c.userid)) {
									c.userid = mApp.getUserInfo().userid;
									if (c.customerID == null) {
										sql = "update " + c.getClass().getSimpleName() + " set userid='" + c.userid
												+ "' where _id=" + c._id;
										UtilsLog.i("msg", "sql:" + sql);
										db.updateData(sql);
									} else {
										sql = "update " + c.getClass().getSimpleName() + " set userid='" + c.userid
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
									sql = "update " + c.getClass().getSimpleName() + " set userID='" + c.userID
											+ "' where userID is null";
									UtilsLog.i("msg", "sql:" + sql);
									db.updateData(sql);
								}
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				if (oldSwitchId == 0)
					exit();
				else
					radioButtons[0].setChecked(true);
			}
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	public void exit() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			for (int i = 0; i < radioButtons.length; i++) {
				if (buttonView == radioButtons[i]) {
					if (firstCreate) {
						radioButtons[i].setTextColor(Color.rgb(0, 102, 204));
						host.setCurrentTab(i);
					} else {
						if (oldSwitchId > i) {
							host.getCurrentView().startAnimation(animationRightOut);
							radioButtons[i].setTextColor(Color.rgb(0, 102, 204));
							host.setCurrentTab(i);
							host.getCurrentView().startAnimation(animationRightIn);
						} else if (oldSwitchId < i) {
							host.getCurrentView().startAnimation(animationLeftOut);
							radioButtons[i].setTextColor(Color.rgb(0, 102, 204));
							host.setCurrentTab(i);
							host.getCurrentView().startAnimation(animationLeftIn);
						}
					}
					firstCreate = false;
					oldSwitchId = i;
					if (i == 0)
						Analytics.trackEvent("新房帮app-2.6.1-TAB", "点击", "消息");
					else if (i == 1)
						Analytics.trackEvent("新房帮app-2.6.1-TAB", "点击", "客户");
					else if (i == 2)
						Analytics.trackEvent("新房帮app-2.6.1-TAB", "点击", "发现");
					else if (i == 3)
						Analytics.trackEvent("新房帮app-2.6.1-TAB", "点击", "我");

				} else {
					if (radioButtons[i] != null)
						radioButtons[i].setTextColor(Color.rgb(124, 124, 124));
				}
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (exit) {
			mApp.exit();
			try {
				Analytics.dispatch();
				Analytics.stopSession();
			} catch (Exception e) {
			}
			getLocalActivityManager().removeAllActivities();
			finish();
		}	
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatService.CurrentChatTabActivity = null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ChatService.CurrentChatTabActivity = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatService.CurrentChatTabActivity = null;
	}

	class FristInSignInAsy extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", u.userid);
			try {
				result = HttpApi.getBeanByPullXml("79.aspx", map,Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.result.equals("4700")) {
					if (StringUtils.isNullOrEmpty(result.allowdate)) {
						iv_show_me.setVisibility(View.GONE);
					}else {
						iv_show_me.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
	}
	
	class GetApproveHouseAsy extends AsyncTask<Void, Void, QueryResult<ProjnameList>> {

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			QueryResult<ProjnameList> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo().userid);
				result = HttpApi.getQueryResultByPullXml("50.aspx", map, "usernewcode", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.result.equals("2500")) {
					for(ProjnameList p:result.getList()){
						if(p != null) {
							if (!StringUtils.isNullOrEmpty(p.is_zygw_house) && p.is_zygw_house.equals("1")) {
								mApp.setApprove_house(p.newcode);
								mApp.setApprove_house_name(p.projname);
							}
						}
					}
				}
			}
		}
		
	}
	
	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {

		@Override
		protected BiddingInfo doInBackground(Void... params) {
			BiddingInfo biddingInfo = null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo().userid);
				map.put("newcode", mApp.getUserInfo().bindnewcode);
				biddingInfo = HttpApi.getBeanByPullXml("120.aspx", map,BiddingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return biddingInfo;
		}
		@Override
		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.result.equals("5200")) {
					mApp.setBiddingInfo(result);
				}
			}
		}
	}
}
