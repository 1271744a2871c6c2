/*
 * Settings screen that sends taps to sub-screens, blocks two entries until the user's identity is
 * verified, refreshes the user's profile on every resume, and handles logout. onCreate reads the
 * app's UserInfo and decides whether the cancel-consultant row is visible. onResume starts
 * IndexAsy, which copies fresh server fields into the app's UserInfo and applies the same
 * visibility rules again. onClick checks verification state before routing a tap. exit() opens a
 * confirmation dialog whose positive button runs ExitTask; on success ExitTask stops the chat,
 * reminder and sync services, clears the login flags and opens LoginActivity.
 */
package solrinor.app.xfb.activity;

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

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.ExitResult;
import solrinor.app.xfb.entity.IndexInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.service.RemindService;
import solrinor.app.xfb.service.SynchImService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 主菜单 更多选项
 * 
 */
public class MoreActivity extends BaseActivity {
	/** 消息通知 */
	private RelativeLayout rl_message_set;
	/** 客户备份 */
	private RelativeLayout rl_customer_backup;
	/** 修改密码 */
	private RelativeLayout rl_change_pwd;
	/** 推荐应用 */
	private View rl_recommend;
	/** 检查更新 */
	private View rl_update;
	/** 关于新房帮 */
	private View rl_about;
	/** 注销置业顾问身份 */
	private RelativeLayout rl_cancle_attest_id;
	/** 退出登录 */
	private Button btn_exit1;
	/**
	 * Logout confirmation created in exit(); ExitTask.onPostExecute dismisses it, and ExitTask is
	 * started only from this dialog's positive button, so the field is already set by then.
	 */
	private SolvivoDialog dialog;
	/**
	 * onResume dismisses this when it is non-null.
	 */
	private ProgressDialog mDialog;
	private LinearLayout ll_cancle_attest_id;
	private DB db;
	/**
	 * Captured once in onCreate; IndexAsy's visibility block reads this field, not the app's
	 * current UserInfo.
	 */
	private UserInfo userInfo;
	/**
	 * Records that simpleDialog stamps with the current user id when their userID is empty.
	 */
	private List<CustomerLog> customerLog;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_solvivo_more, 1);
		setTitle("返回", "设置", "");
		Analytics.showPageView("新房帮app-2.6.1-设置页");
		// Must run before the visibility block below, which uses ll_cancle_attest_id found here.
		initViews();
		db = mApp.getDb_Xfb();
		userInfo = mApp.getUserInfo_Xfb();
		// The row becomes VISIBLE only for a broker (type empty or "0") whose isApproved is "Y",
		// and is hidden for other types. An empty isApproved, or a value other than "Y"/"N" with
		// an empty approveStatus, leaves the layout's default visibility. For example, type "0",
		// isApproved "N", approveStatus "approving" sets GONE.
		if (userInfo != null) {
			// 经纪人
			if (StringUtils.isNullOrEmpty(userInfo.xfbUserType)
					|| userInfo.xfbUserType.equals("0")) {
				// 是否认证
				if (!StringUtils.isNullOrEmpty(userInfo.isApproved)) {
					if (userInfo.isApproved.equals("Y")) {
						// 已经验证过了身份证展示注销顾问功能
						ll_cancle_attest_id.setVisibility(View.VISIBLE);
					} else if (userInfo.isApproved.equals("N")) {
						if (!StringUtils.isNullOrEmpty(userInfo.approveStatus)) {
							if (userInfo.approveStatus.equals("approving")) {
								// 审核中隐藏注销顾问功能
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
								// 审核中隐藏注销顾问功能
								ll_cancle_attest_id.setVisibility(View.GONE);
							} else {
								ll_cancle_attest_id.setVisibility(View.GONE);
							}
						}
					}
				}
			} else {
				// 销售
				ll_cancle_attest_id.setVisibility(View.GONE);
			}
		}
		// Runs after the block above, so the "dianshang" channel hides the row even for an
		// approved broker.
		if (userInfo != null
				&& !StringUtils.isNullOrEmpty(userInfo.guwen_channel)
				&& "dianshang".equals(userInfo.guwen_channel)) {
			ll_cancle_attest_id.setVisibility(View.GONE);
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
	}

	private void initViews() {
		// 检测更新
		rl_update = findViewById(R.id.rl_update);
		// 关于新房帮
		rl_about = findViewById(R.id.rl_about);
		// 退出登录
		btn_exit1 = (Button) findViewById(R.id.btn_exit1);
		// 推荐应用
		rl_recommend = findViewById(R.id.rl_recommend);
		// 消息通知
		rl_message_set = (RelativeLayout) findViewById(R.id.rl_message_set);
		// 客戶備份
		rl_customer_backup = (RelativeLayout) findViewById(R.id.rl_customer_backup);
		// 修改密码
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		// 注销置业顾问身份
		rl_cancle_attest_id = (RelativeLayout) findViewById(R.id.rl_cancle_attest_id);

		// 显示注销置业顾问身份
		ll_cancle_attest_id = (LinearLayout) findViewById(R.id.ll_cancle_attest_id);

		// These seven views route through this activity's onClick and its verification gate; the
		// password row gets its own listener below, so it bypasses the gate.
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
				Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "修改密码");
				Intent intent = new Intent(mContext, UpdatePwdActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Reused by the cases that only call setClass.
		Intent intent = new Intent();
		UserInfo userinfo = mApp.getUserInfo_Xfb();
		// The gate only blocks taps on the message-notification and customer-backup rows, because
		// isShowClose returns true only for those ids. For example, isXfbUser "1", type "0",
		// isApproved "N" and approveStatus "approving" gives the "under review" toast. Type "1"
		// passes straight to the switch. A user whose isXfbUser is not "1" is always blocked on
		// those two rows.
		if (!StringUtils.isNullOrEmpty(userinfo.isXfbUser)
				&& "1".equals(userinfo.isXfbUser)) {
			if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
				if (("0".equals(userinfo.xfbUserType)
						&& !StringUtils.isNullOrEmpty(userinfo.isApproved) && !"Y"
							.equals(userinfo.isApproved))
						|| ("0".equals(userinfo.xfbUserType) && StringUtils
								.isNullOrEmpty(userinfo.isApproved))
						|| "2".equals(userinfo.xfbUserType)) {// 是否申请已通过
					// Type "2" always lands in this branch, whatever isApproved says.
					if (!StringUtils.isNullOrEmpty(userinfo.isApproved)
							&& !StringUtils.isNullOrEmpty(userinfo.approveStatus)
							&& userinfo.approveStatus.equals("approving")) {
						if (isShowClose(v.getId())) {
							Utils.toast(mContext, "身份认证审核中，请耐心等待！", 10000);
							return;
						}
					} else {
						if (isShowClose(v.getId())) {
							// message is set by isShowClose in the condition just above, so it
							// always names the row that was tapped.
							Utils.toast(mContext, message
									+ "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
							return;
						}
					}
				}
			} else {
				if (isShowClose(v.getId())) {
					Utils.toast(mContext, message
							+ "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
					return;
				}
			}
		} else {
			if (isShowClose(v.getId())) {
				Utils.toast(mContext, message
						+ "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
				return;
			}
		}
		switch (v.getId()) {

		case R.id.rl_message_set:
			Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "消息通知设置");
			Intent messageintent = new Intent(mContext,
					MessageNotificationActivity.class);
			startActivity(messageintent);

			break;
		case R.id.rl_customer_backup:
			Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "客户备份设置");
			intent.setClass(mContext, BackUpActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about:// 关于新房帮
			Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "关于新房帮");
			intent.setClass(mContext, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_update:
			Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "检查更新");
			// The toast appears before the check starts; this case opens no screen.
			Utils.toast(this, "正在检测新版本...");
			mApp.getUpdateManager().checkForUpDate(false);
			break;
		case R.id.rl_recommend:// 推荐应用
			Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "推荐应用");
			intent.setClass(mContext, RecommendActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_cancle_attest_id:
			Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "注销置业顾问身份");
			intent.setClass(mContext, CancleConsultantActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_exit1:// 退出登录
			Analytics.trackEvent("新房帮app-2.6.1-设置", "点击", "退出登录");
			exit();
			break;
		default:
			break;
		}
		// Every tap that passes the gate reaches BaseActivity.onClick after the switch, including
		// ids this switch does not handle.
		super.onClick(v);
	}

	private String message;
	List<Customer> customer;

	/**
	 * Besides returning true for the two gated rows, this stores their display name in message,
	 * which onClick puts in its toast; other ids leave message unchanged.
	 */
	public boolean isShowClose(int id) {
		boolean show = false;
		if (id == R.id.rl_customer_backup) {
			message = "客户备份设置";
			show = true;
		} else if (id == R.id.rl_message_set) {
			message = "消息通知设置";
			show = true;
		}
		return show;
	}

	/**
	 * On confirm, any customer or customer-log record with an empty user id gets the current
	 * user's id, saved with an update statement whose table name is the entity's simple class
	 * name. For example, a Customer with customerID 5 and user "u1" produces: update Customer set
	 * userid='u1' where customerID=5. BackUpActivity opens afterwards.
	 */
	private void simpleDialog(String info) {
		new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the database loop runs.
						dialog.dismiss();
						// 备份客户资料
						if (customer != null && customer.size() > 0) {
							for (Customer c : customer) {
								if (StringUtils.isNullOrEmpty(c.userid)) {
									c.userid = mApp.getUserInfo_Xfb().userid;
									String sql = "update "
											+ c.getClass().getSimpleName()
											+ " set userid='"
											+ c.userid
											+ "' where customerID="
											+ c.customerID;
									UtilsLog.i("msg", "sql:" + sql);
									db.updateData(sql);
								}
							}
						}
						// 备份客户资料
						if (customerLog != null && customerLog.size() > 0) {
							for (CustomerLog c : customerLog) {
								if (StringUtils.isNullOrEmpty(c.userID)) {
									c.userID = mApp.getUserInfo_Xfb().userid;
									String sql = "update "
											+ c.getClass().getSimpleName()
											+ " set userID='"
											+ c.userID
											+ "' where _id=" + c._id;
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
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Runs on every resume, including the first one after onCreate and each return from a
		// sub-screen, so the gate and the row visibility follow the latest server state.
		new MoreActivity.IndexAsy().execute("169.aspx");
	}

	/** 退出登录 **/
	public void exit() {
		// show() returns the dialog, which is kept in the field so ExitTask can close it.
		dialog = new SolvivoDialog.Builder(this).setTitle("提示")
				.setMessage("退出登录，将会收不到网友消息、通知以及提醒，您确认退出？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Analytics.trackEvent("新房帮app-2.6.1-菜单页", "点击", "退出确定");
						new ExitTask().execute("53.aspx");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 退出登陆
	 */
	private class ExitTask extends AsyncTask<String, Void, ExitResult> {
		Dialog processDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			processDialog = Utils.showProcessDialog(mContext, "正在退出...");
			// Dismissing the progress dialog, by the user or by onPostExecute, cancels the task; a
			// cancel during the request skips onPostExecute, and one after it finishes has no
			// effect.
			processDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		@Override
		protected ExitResult doInBackground(String... params) {

			// Any exception leaves this null, and onPostExecute reports null as a network failure.
			ExitResult bean = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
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
			if (result == null) {
				dialog.dismiss();
				processDialog.dismiss();
				Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");
			} else {
				// "100" is the only result treated as success; any other code gets the same retry
				// toast as a null result.
				if ("100".equals(result.result)){ // 退出成功
					// The teardown runs only when both dialogs exist; otherwise nothing happens
					// and the screen stays.
					if (dialog != null && processDialog != null) {
						dialog.dismiss();
						processDialog.dismiss();
						AgentApp.getSelf().chatExit_Xfb();// 退出聊天
						MoreActivity.this.stopService(new Intent(mContext,
								ChatService.class));
						// 停止提醒service
						MoreActivity.this.stopService(new Intent(mContext,
								RemindService.class));
						// 停止同步留言service
						MoreActivity.this.stopService(new Intent(mContext,
								SynchImService.class));
						// The login and notice flags are cleared 50 ms later on this thread, after
						// the stop requests for the three services have been sent.
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							public void run() {
								// 设置登录状态为false
								mApp.setLogined(false);
								// 重置提醒开关标记
								mApp.setBound_notice(false);
							}
						}, 50);

						// Analytics errors are swallowed so logout still goes on to the login
						// screen.
						try {
							Analytics.dispatch();
							Analytics.stopSession();
						} catch (Exception e) {

						}
						// finish() removes the settings screen, so Back from login does not return
						// here.
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}

				} else {
					dialog.dismiss();
					processDialog.dismiss();
					Utils.toast(mContext, "网络连接异常，退出登录失败，请重试");
				}
			}
		}
	}

	/**
	 * Fetches profile data, sending the userid only when a user exists. On the main thread it
	 * writes the results into the app's UserInfo, then applies the row-visibility rules from
	 * onCreate again.
	 */
	class IndexAsy extends AsyncTask<String, Void, IndexInfo> {
		@Override
		protected IndexInfo doInBackground(String... params) {
			IndexInfo bean = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				if (mApp.getUserInfo_Xfb() != null) {
					map.put("userid", mApp.getUserInfo_Xfb().userid);
				}
				bean = HttpApi.getBeanByPullXml(params[0], map,
						IndexInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(IndexInfo info) {
			if (info != null) {
				// Nine server fields overwrite the app's UserInfo; NewisApproved becomes
				// isApproved, and the updated object is stored back with setUserInfo_Xfb.
				UserInfo userinfo = mApp.getUserInfo_Xfb();
				userinfo.realname = info.realname;
				userinfo.username = info.username;
				userinfo.score = info.wallet_info_score;
				userinfo.license_url = info.license_url;
				userinfo.isApproved = info.NewisApproved;
				userinfo.xfbUserType = info.xfbUserType;
				userinfo.xfbUserTypeCn = info.xfbUserTypeCn;
				userinfo.approveStatus = info.approveStatus;
				userinfo.is_qdds = info.is_qdds;
				mApp.setUserInfo_Xfb(userinfo);
			}
			// Same rules as in onCreate, applied to the userInfo captured there.
			if (userInfo != null) {
				// 经纪人
				if (StringUtils.isNullOrEmpty(userInfo.xfbUserType)
						|| userInfo.xfbUserType.equals("0")) {
					// 是否认证
					if (!StringUtils.isNullOrEmpty(userInfo.isApproved)) {
						if (userInfo.isApproved.equals("Y")) {
							// 已经验证过了身份证展示注销顾问功能
							ll_cancle_attest_id.setVisibility(View.VISIBLE);
						} else if (userInfo.isApproved.equals("N")) {
							if (!StringUtils
									.isNullOrEmpty(userInfo.approveStatus)) {
								if (userInfo.approveStatus
										.equals("approving")) {
									// 审核中隐藏注销顾问功能
									ll_cancle_attest_id.setVisibility(View.GONE);
								} else {
									ll_cancle_attest_id.setVisibility(View.GONE);
								}
							} else {
								ll_cancle_attest_id.setVisibility(View.GONE);
							}
						} else {
							if (!StringUtils
									.isNullOrEmpty(userInfo.approveStatus)) {
								if (userInfo.approveStatus
										.equals("approving")) {
									// 审核中隐藏注销顾问功能
									ll_cancle_attest_id.setVisibility(View.GONE);
								} else {
									ll_cancle_attest_id.setVisibility(View.GONE);
								}
							}
						}
					}
				} else {
					// 销售
					ll_cancle_attest_id.setVisibility(View.GONE);
				}
			}
			// Unlike the block above, this check reads the app's current UserInfo, so a channel
			// just refreshed by this task takes effect.
			if (mApp.getUserInfo_Xfb() != null
					&& !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().guwen_channel)
					&& "dianshang".equals(mApp.getUserInfo_Xfb().guwen_channel)) {
				ll_cancle_attest_id.setVisibility(View.GONE);
			}
			super.onPostExecute(info);
		}

	}

}
