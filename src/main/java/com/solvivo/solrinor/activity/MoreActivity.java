/*
 * Builds the settings screen. onCreate wires the rows to click handlers and decides from the
 * cached user info whether the consultant-cancellation row is shown. Each onResume refetches that
 * info from "169.aspx" in IndexAsy and applies the same visibility rules again. onClick first
 * gates the backup and message-notification rows on the user's certification fields, using
 * isShowClose both to test the row and to set the feature name for the toast, then opens the
 * matching activity. Logging out goes from exit to a confirmation dialog to ExitTask, which calls
 * "53.aspx" and, on result "100", stops the chat and reminder services, clears login state and
 * returns to LoginActivity.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.app.db.DB;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.CustomerLog;
import com.solvivo.app.entity.ExitResult;
import com.solvivo.app.entity.IndexInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.service.ChatService;
import com.solvivo.solrinor.service.RemindService;
import com.solvivo.solrinor.service.SynchImService;

import java.util.HashMap;
import java.util.List;

/**
 * 更多页面
 */
public class MoreActivity extends BaseActivity {
	private RelativeLayout rl_change_pwd,rl_cancle_attest_id;
	private LinearLayout ll_cancle_attest_id;
	private View rl_update, rl_about, rl_recommend;
	private RelativeLayout rl_customer_backup,rl_message_set;
	private Button btn_exit1;
	private Handler mHandler;
	private ProgressDialog mDialog;
	private DB db;
	/**
	 * Customers whose empty userid simpleDialog fills in; when this list is null or empty, no
	 * customer rows are updated.
	 */
	List<Customer> customer;
	private List<CustomerLog> customerLog;
	private UserInfo userInfo;
	/**
	 * Feature name written by isShowClose and joined into the certification toast in onClick, so
	 * isShowClose must run before that toast text is built.
	 */
	private String message;
	/**
	 * Logout confirmation created in exit; ExitTask.onPostExecute dismisses it on the failure
	 * paths and on success.
	 */
	private SolvivoDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.solvivo_more, 1);
		setTitle("返回", "设置", "");
		Analytics.showPageView("新房帮app-2.6.1-设置页");
		initViews();
		db = mApp.getDb();
		userInfo = mApp.getUserInfo();
		// Any non-empty xfbUserType other than "0" hides the cancellation row. Otherwise
		// isApproved "Y" shows it, and other isApproved values hide it. The exception is a value
		// that is neither "Y" nor "N" with an empty approveStatus, which leaves the layout's own
		// visibility. An empty isApproved with type "0" also changes nothing.
		if (userInfo != null) {
			if (!StringUtils.isNullOrEmpty(userInfo.xfbUserType)
					&& !userInfo.xfbUserType.equals("0")) {
				ll_cancle_attest_id.setVisibility(View.GONE);
				
			} else if (!StringUtils.isNullOrEmpty(userInfo.isApproved)) {
				if (userInfo.isApproved.equals("Y")) {
					ll_cancle_attest_id.setVisibility(View.VISIBLE);

				} else if (userInfo.isApproved.equals("N")) {
					if (!StringUtils.isNullOrEmpty(userInfo.approveStatus)) {
						if (userInfo.approveStatus.equals("approving")) {
							ll_cancle_attest_id.setVisibility(View.GONE);
						} else {
							ll_cancle_attest_id.setVisibility(View.GONE);
						}
					} else {
						ll_cancle_attest_id.setVisibility(View.GONE);
					}
				} else {
					if (!StringUtils.isNullOrEmpty(userInfo.approveStatus)) {
						if (userInfo.approveStatus.equals("approving")) {
							ll_cancle_attest_id.setVisibility(View.GONE);
						} else {
							ll_cancle_attest_id.setVisibility(View.GONE);
						}
					} 
				}

			}

		}
		// Runs after the rules above, so the "dianshang" channel hides the row even when
		// isApproved is "Y".
		if (userInfo != null && !StringUtils.isNullOrEmpty(userInfo.guwen_channel) && "dianshang".equals(userInfo.guwen_channel)) {
			ll_cancle_attest_id.setVisibility(View.GONE);
		}

	}

	@Override
	protected void handleHeaderEvent(final int mode) {
		super.handleHeaderEvent(mode);
	}

	private void initViews() {
		rl_update = findViewById(R.id.rl_update);
		rl_about = findViewById(R.id.rl_about);
		btn_exit1 = (Button) findViewById(R.id.btn_exit1);
		rl_recommend = findViewById(R.id.rl_recommend);
		rl_message_set = (RelativeLayout) findViewById(R.id.rl_message_set);
		rl_customer_backup = (RelativeLayout) findViewById(R.id.rl_customer_backup);
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		rl_cancle_attest_id = (RelativeLayout) findViewById(R.id.rl_cancle_attest_id);
		ll_cancle_attest_id = (LinearLayout) findViewById(R.id.ll_cancle_attest_id);
		// These rows route to this activity's onClick. The password row gets its own listener, so
		// it never passes through the certification gate there.
		rl_cancle_attest_id.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
		btn_exit1.setOnClickListener(this);
		rl_message_set.setOnClickListener(this);
		rl_customer_backup.setOnClickListener(this);
		rl_change_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-设置","点击","修改密码");
				Intent intent = new Intent(mContext,UpdatePwdActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		UserInfo userinfo = mApp.getUserInfo();
		// Users whose isXfbUser is not "1" are blocked from the backup and message rows outright;
		// their other rows fall through to the switch.
		if (StringUtils.isNullOrEmpty(userinfo.isXfbUser) || !"1".equals(userinfo.isXfbUser)) {
			if (isShowClose(v.getId())) {
				Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
				return ;
			}
		} else {
			if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
				// Among "1" users, type "0" without isApproved "Y" is gated, and so is type "2".
				// Example: type "0", isApproved "N", approveStatus "approving". Tapping the
				// message row shows the under-review toast and returns, while tapping rl_about
				// reaches the switch because isShowClose returns false.
				if (("0".equals(userinfo.xfbUserType) && (!StringUtils.isNullOrEmpty(userinfo.isApproved) && !"Y".equals(userinfo.isApproved)))
						|| ("0".equals(userinfo.xfbUserType) && (StringUtils.isNullOrEmpty(userinfo.isApproved)))
						|| "2".equals(userinfo.xfbUserType)) {
					if (!StringUtils.isNullOrEmpty(userinfo.isApproved)
							&& !StringUtils.isNullOrEmpty(userinfo.approveStatus)
							&& userinfo.approveStatus.equals("approving")) {
						if (isShowClose(v.getId())) {
							Utils.toast(mContext, "身份认证审核中，请耐心等待！", 10000);
							return;
						}
					} else {
						if (isShowClose(v.getId())) {
							Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
							return;
						}
					}
					
				}
			} else {
				// An empty xfbUserType is gated the same way as an uncertified user.
				if (isShowClose(v.getId())) {
					Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
					return;
				}
			}
		}
		switch (v.getId()) {
		case R.id.rl_recommend:
			Analytics.trackEvent("新房帮app-2.6.1-设置","点击","推荐应用");
			intent.setClass(mContext, RecommendActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_message_set:
			Analytics.trackEvent("新房帮app-2.6.1-设置","点击","消息通知设置");
			Intent messageintent = new Intent(mContext, MessageNotificationActivity.class);
			startActivity(messageintent);
			break;
		case R.id.rl_customer_backup:
			Analytics.trackEvent("新房帮app-2.6.1-设置","点击","客户备份设置");
			intent.setClass(mContext, BackUpActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about:
			Analytics.trackEvent("新房帮app-2.6.1-设置","点击","关于新房帮");
			intent.setClass(mContext, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_update:
			Analytics.trackEvent("新房帮app-2.6.1-设置","点击","检查更新");
			Utils.toast(this,"正在检测新版本...");
			mApp.getUpdateManager().checkForUpDate(false);
			break;
		case R.id.rl_cancle_attest_id:
			Analytics.trackEvent("新房帮app-2.6.1-设置","点击","注销置业顾问身份");
			intent.setClass(mContext,CancleConsultantActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exit1:
			Analytics.trackEvent("新房帮app-2.6.1-设置","点击","退出登录");
			exit();
			break;
		default:
			break;

		}
		// Every click that was not blocked is also passed to BaseActivity's onClick, including ids
		// the switch ignores.
		super.onClick(v);
	}

	/**
	 * Returns true only for the backup and message-notification ids. As a side effect it stores
	 * the matching feature name in message for the toast; other ids leave message unchanged.
	 */
	public boolean isShowClose(int id) {
		boolean b = false;
		 if (id == R.id.rl_customer_backup) {
			 message = "客户备份设置";
			 b = true;
		} else if (id == R.id.rl_message_set) {
			message = "消息通知设置";
			b = true;
		 }
		return b;
		 
	}

	private void simpleDialog(String message) {
		// On confirm, stamps the current user's id onto each customer and customer log that lacks
		// one. It issues one UPDATE per row against the table named after the entity's simple
		// class name, with single quotes in the id doubled, then opens BackUpActivity. Cancel only
		// closes the dialog.
		new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (customer != null && customer.size() > 0) {
					for (Customer c : customer) {
						if (StringUtils.isNullOrEmpty(c.userid)) {
							c.userid = mApp.getUserInfo().userid;
							String sql = "update " + c.getClass().getSimpleName()
									+ " set userid='" + String.valueOf(c.userid).replace("'", "''") + "' where customerID="
									+ c.customerID;
							UtilsLog.i("msg", "sql:" + sql);
							db.updateData(sql);
						}
					}
				}

				if (customerLog != null && customerLog.size() > 0) {
					for (CustomerLog c : customerLog) {
						if (StringUtils.isNullOrEmpty(c.userID)) {
							c.userID = mApp.getUserInfo().userid;
							String sql = "update " + c.getClass().getSimpleName() + " set userID='" + String.valueOf(c.userID).replace("'", "''") + "' where _id=" + c._id;
							UtilsLog.i("msg", "sql:" + sql);
							db.updateData(sql);
						}
					}
				}

				Intent intent = new Intent();
				Analytics.trackEvent("新房帮app-2.6.1-更多页", "点击", "客户资料备份");
				intent.setClass(mContext, BackUpActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Closes a leftover progress dialog before the refresh starts.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Runs on every return to the foreground, so the cancellation row is recomputed from a
		// fresh server reply.
		new IndexAsy().execute("169.aspx");
	}

	public void exit() {
		dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage("退出登录，将会收不到网友消息、通知以及提醒，您确认退出？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "退出确定");
				// The confirmation stays open here; ExitTask dismisses it together with its
				// progress dialog.
				new ExitTask().execute("53.aspx");
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private class ExitTask extends AsyncTask<String, Void, ExitResult> {

		Dialog dialog1 = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog1 = Utils.showProcessDialog(mContext, "正在退出...");
			// Dismissing the progress dialog cancels the task, so backing out before the reply
			// arrives skips onPostExecute and all logout steps.
			dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		@Override
		protected ExitResult doInBackground(String... params) {
			ExitResult element = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);

				// Any exception leaves element null, which onPostExecute reports with the same
				// toast as a non-"100" result.
				element = HttpApi.getBeanByPullXml(params[0], map, ExitResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return element;
		}

		@Override
		protected void onPostExecute(ExitResult element) {
			super.onPostExecute(element);
			if (element == null) {
				dialog.dismiss();
				dialog1.dismiss();
				Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");
			} else if ("100".equals(element.result)) {
				// Logout steps run only when both dialogs exist; exit and onPreExecute set them
				// before this point.
				if (dialog != null && dialog1 != null) {
					dialog.dismiss();
					dialog1.dismiss();
					MyApplication.getSelf().chatExit();
					stopService(new Intent(mContext, ChatService.class));
					// 停服务
					stopService(new Intent(mContext, RemindService.class));
					stopService(new Intent(mContext, SynchImService.class));

					// Clearing the login and notice-binding flags is posted 50 ms later on the
					// main thread, after the service stop requests have been issued.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// 清空绑定的用户信息
							mApp.setLogined(false);
							mApp.setBound_notice(false);
						}
					}, 50);

					// Analytics failures are swallowed, so the move to LoginActivity and finish
					// still happen.
					try {
						Analytics.dispatch();
						Analytics.stopSession();
					} catch (Exception e) {

					}

					startActivity(new Intent(mContext, LoginActivity.class));
					finish();
				}
			} else {
				dialog.dismiss();
				dialog1.dismiss();
				Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");
			}
		}
	}

	class IndexAsy extends AsyncTask<String, Void, IndexInfo> {

		@Override
		protected IndexInfo doInBackground(String... params) {
			IndexInfo element = null;
			try {

				HashMap<String, String> map = new HashMap<String, String>();
				// Without cached user info, the request is sent with no userid parameter.
				if (mApp.getUserInfo() != null) {
					map.put("userid", mApp.getUserInfo().userid);
				}

				element = HttpApi.getBeanByPullXml(params[0], map, IndexInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return element;
		}

		@Override
		protected void onPostExecute(IndexInfo u) {

			// A null reply leaves the cached info untouched, but the visibility rules below still
			// run. isApproved is taken from the reply's NewisApproved field.
			if (u != null) {
				UserInfo userinfo = mApp.getUserInfo();
				userinfo.realname = u.realname;
				userinfo.username = u.username;
				userinfo.score = u.wallet_info_score;
				userinfo.license_url = u.license_url;
				userinfo.isApproved = u.NewisApproved;
				userinfo.xfbUserType = u.xfbUserType;
				userinfo.xfbUserTypeCn = u.xfbUserTypeCn;
				userinfo.approveStatus = u.approveStatus;
				userinfo.is_qdds = u.is_qdds;
				mApp.setUserInfo(userinfo);
			}

			// Same rules as onCreate, read from the userInfo field captured there; the channel
			// check below reads mApp.getUserInfo() instead.
			if (userInfo != null) {
				if (!StringUtils.isNullOrEmpty(userInfo.xfbUserType)
						&& !userInfo.xfbUserType.equals("0")) {
					ll_cancle_attest_id.setVisibility(View.GONE);
					
				} else if (!StringUtils.isNullOrEmpty(userInfo.isApproved)) {
					if (userInfo.isApproved.equals("Y")) {
						ll_cancle_attest_id.setVisibility(View.VISIBLE);

					} else if (userInfo.isApproved.equals("N")) {
						if (!StringUtils.isNullOrEmpty(userInfo.approveStatus)) {
							if (userInfo.approveStatus.equals("approving")) {
								ll_cancle_attest_id.setVisibility(View.GONE);
							} else {
								ll_cancle_attest_id.setVisibility(View.GONE);
							}
						} else {
							ll_cancle_attest_id.setVisibility(View.GONE);
						}
					} else {
						if (!StringUtils.isNullOrEmpty(userInfo.approveStatus)) {
							if (userInfo.approveStatus.equals("approving")) {
								ll_cancle_attest_id.setVisibility(View.GONE);
							} else {
								ll_cancle_attest_id.setVisibility(View.GONE);
							}
						} 
					}

				}

			}
			if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().guwen_channel) && "dianshang".equals(mApp.getUserInfo().guwen_channel)) {
				ll_cancle_attest_id.setVisibility(View.GONE);
			}
			super.onPostExecute(u);
		}
	}

}
