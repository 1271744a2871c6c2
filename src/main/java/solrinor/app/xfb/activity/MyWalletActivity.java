/*
 * Shows the user's wallet balances and the bidding status, and routes taps to recharge, cash-out,
 * details, bidding and an account popup menu. Each onResume checks login, then fetches wallet info
 * and bidding info in two independent AsyncTasks that store their results on mApp. showData reads
 * those results, and a one-second TimerTask keeps the bidding status label current. When wallet
 * info reports IsUserIdCardVerified as "false", a verification dialog appears at most once per day
 * per user, gated by a per-user timestamp kept through ShareUtils.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;

/**         我的钱包页面
 */
public class MyWalletActivity extends BaseActivity {
	private RelativeLayout rl_recharge;
	private RelativeLayout rl_topbid;
	private TextView tv_total;
	private TextView tv_money_num;
	private TextView tv_red_pac_num;
	private LinearLayout ll_all;
	private TextView tv_time;
	private BiddingInfo biddinginfo;
	private ImageView iv_header_left;
	private ImageView iv_mywallet_red_point;
	private RelativeLayout rl_financial_details;
	private RelativeLayout rl_pick_cash;
	private RelativeLayout rl_bg;
	private RelativeLayout rl_mybankcard;
	private RelativeLayout rl_paypassword;
	private RelativeLayout rl_author;
	private RelativeLayout rl_cancel;
	private RelativeLayout rl_question;
	private TextView tv_cash_num;
	private RelativeLayout ll_red_packet;
	private LinearLayout ll_header_right;
	private View popupWindowView;
	private PopupWindow popupWindow;

	/**
	 * Scheduled in onCreate to fire every second and cancelled in onDestroy, so the task stops
	 * posting view updates once the activity is gone.
	 */
	Timer timer = new Timer();
	/**
	 * Set only by showData; the two _hb fields start at 0.0f so the red-packet click can add them
	 * before any bidding data has arrived.
	 */
	private Float avaliable_money;
	private Float frozen_money;
	private Float avaliable_money_hb = 0.0f;
	private Float frozen_money_hb = 0.0f;
	// 定义一个boolean变量，看程序是否点击了"竞标"
	private boolean isbidding = false;
	/**
	 * df, begin_time and end_time are shared by showData and timerTask; the timer fills the
	 * strings only while they are empty, so showData's later values replace its cached ones.
	 */
	private SimpleDateFormat df;
	String begin_time = "";
	String end_time = "";
	private long begintime;
	private long endtime;
	private long currentTime;
	/**
	 * Holds the per-user "Tomorrow" deadline in the "MyWallet" store, which initData and IsTimeout
	 * read.
	 */
	ShareUtils shareutils = new ShareUtils(this);
	private Date dNow;
	private Date dTomorrow;
	/**
	 * Makes the verification check run once per activity instance, whether onCreate or the first
	 * GetMoneyLoanAsy result triggers it.
	 */
	private boolean IsFirst = false;// Activity第一次pase，是否走onCreat这个方法，false不走
	ShareUtils shareUtils=new ShareUtils(AgentApp.getSelf());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_mywallet);
		Analytics.showPageView("新房帮app-2.6.1-我的钱包");

		// A caller that already has bidding data passes it here, so balances show at once and the
		// loading dialog is suppressed.
		biddinginfo = (BiddingInfo) getIntent().getSerializableExtra("biddinginfo");

		initView();
		if (biddinginfo != null) {
			ll_all.setVisibility(android.view.View.VISIBLE);
			isbidding = true;
			mApp.setBiddingInfo(biddinginfo);
			showData();
		}
		timer.schedule(timerTask, 1000, 1000);
		// With cached wallet info the daily check runs here; otherwise
		// GetMoneyLoanAsy.onPostExecute runs it once fresh info arrives.
		if (mApp.getMyWalletInfo() != null && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().IsUserIdCardVerified) && mApp.getMyWalletInfo().IsUserIdCardVerified.equals("false")) {
			initData();
			IsFirst = true;// 走了onCreat()这个方法了，IsFirst要置为true
			UtilsLog.e("IsFirst", "第一次走了...");
		}
		registerListener();
		setHintRedPoint();

	}
	
	/**
	 * 设置“我的红包”的小红点默认显示
	 */
	private void setHintRedPoint() {
		ll_red_packet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-我的钱包","点击","我的红包");
				//保存小红点状态
				setIsRedPoint();
				//跳转到我的红包界面
				Intent intent = new Intent(mContext, MyBonusActivity.class);
				// The bonus screen gets the sum of the two _hb amounts as text, e.g. 3.5f + 1.5f
				// gives "5.0".
				intent.putExtra("bonus", String.valueOf(avaliable_money_hb + frozen_money_hb));
				startActivity(intent);
				iv_mywallet_red_point.setVisibility(View.GONE);
			}
		});
		
		//默认显示小红点
		SharedPreferences sharedPreferences = getSharedPreferences("hintPoint",Context.MODE_APPEND);
		boolean isRedPointHint = sharedPreferences.getBoolean("isRedPointHint", true);
		String redId = sharedPreferences.getString("redId", "");
		System.out.println("ooooo--" + redId);
		System.out.println("ooooo---" +mApp.getUserInfo_Xfb().userid);
		if (isRedPointHint) {
			iv_mywallet_red_point.setVisibility(View.VISIBLE);
			
		}else {
			iv_mywallet_red_point.setVisibility(View.GONE);
		}	
	}

	/**
	 * 点击我的红包后，保存红点的Boolean值到sharedPreferences
	 */
	private void setIsRedPoint() {
		// The "isRedPointHint" key is one entry for the device, not per user; redId records which
		// userid cleared it. Nothing is written once the flag is already false.
		SharedPreferences sharedPreferences = getSharedPreferences("hintPoint",Context.MODE_APPEND);
		boolean isRedPointHint = sharedPreferences.getBoolean("isRedPointHint", true);
		System.out.println("ooooooo---" + isRedPointHint);
		// 隐藏小红点可以是先显示后隐藏
		if (isRedPointHint) {
			iv_mywallet_red_point.setVisibility(View.VISIBLE);
			// 并且将点击了我的钱包后的Boolean值保存为false
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isRedPointHint", false);
			editor.putString("redId", mApp.getUserInfo_Xfb().userid);
			editor.commit();
		}
	}

	/**
	 * If the stored deadline has passed, the whole "MyWallet" store is cleared; then, with no
	 * deadline for this user, a new one is set a day ahead and the dialog shown. Example: dialog
	 * at 10:00 sets the deadline to 10:00 next day; reopening at 18:00 finds the key and shows
	 * nothing; at 10:01 next day the key is cleared and the dialog shows again.
	 */
	private void initData() {
		if (IsTimeout()) { // 如果大于第二天则返回true
			shareutils.clearShare("MyWallet");
		}
		if (StringUtils.isNullOrEmpty(shareutils.getStringForShare("MyWallet", mApp.getUserInfo_Xfb().userid + "Tomorrow"))) {
			init();
			showDialog();
		}

	}

	/**
	 * True only when the key exists and the current millis exceed the stored value; a non-numeric
	 * stored value makes Long.parseLong throw.
	 */
	private Boolean IsTimeout() {
		return !StringUtils.isNullOrEmpty(shareutils.getStringForShare("MyWallet", mApp.getUserInfo_Xfb().userid + "Tomorrow"))
				&& (System.currentTimeMillis() > Long.parseLong(shareutils.getStringForShare("MyWallet", mApp.getUserInfo_Xfb().userid + "Tomorrow"))) ? true : false;
	}

	/**
	 * Adds one calendar day to now and stores it as epoch millis in text form, which IsTimeout
	 * later compares against.
	 */
	private void init() {
		dNow = new Date();
		dTomorrow = new Date();
		Calendar calendar = Calendar.getInstance(); // 得到日历
		calendar.setTime(dNow);// 把当前时间赋给日历
		calendar.add(Calendar.DATE, 1); // 设置为后1天
		dTomorrow = calendar.getTime(); // 得到后一天的时间
		shareutils.setStringForShare("MyWallet", mApp.getUserInfo_Xfb().userid + "Tomorrow", dTomorrow.getTime() + "");
	}

	// 未实名认证提示对话框
	public void showDialog() {
		// "取消" only closes the dialog; "立即认证" opens CertificationActivity and then closes it.
		new SolvivoDialog.Builder(this).setTitle("请进行实名认证！").setMessage("为了给您提供更好的支付和金融服务请您填写正式的身份证信息进行验证").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForAnima(new Intent(mContext, CertificationActivity.class));
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A logged-out user is sent to login with "date" "2" and the known username, and this
		// screen finishes. Otherwise both fetches rerun on every resume, so returning from a
		// sub-screen refreshes the balances; their completion order is not fixed.
		if (!mApp.isLogined()) {
			// 跳转到登录页面
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		} else {
			new GetMoneyLoanAsy().execute();
			new GetBiddingAsy().execute();
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Views from both the main layout and the popup layout report to onClick, so initView must
	 * have run first.
	 */
	private void registerListener() {
		rl_recharge.setOnClickListener(this);
		rl_topbid.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		rl_financial_details.setOnClickListener(this);
		rl_pick_cash.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		rl_mybankcard.setOnClickListener(this);
		rl_paypassword.setOnClickListener(this);
		rl_author.setOnClickListener(this);
		rl_cancel.setOnClickListener(this);
		rl_question.setOnClickListener(this);
		rl_bg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_header_left:
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "返回");
			finish();
			break;
		case R.id.ll_header_right:
			showPopup();
			break;
		case R.id.rl_recharge:// 充值
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "充值");
			// Recharge and cash-out need UserPayPasswordIsSet exactly "true"; null wallet info or
			// any other value sends the user to pay-password setup, with "from" naming the origin.
			if (mApp.getMyWalletInfo() != null &&!StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().UserPayPasswordIsSet)&& mApp.getMyWalletInfo().UserPayPasswordIsSet.equals("true")) {
				intent = new Intent(mContext, RechargeActivity.class);
			} else {
				toast("为了账户安全，请先设置您的支付密码");
				intent = new Intent(mContext, MyMoneyPayPwdActivity.class);
				intent.putExtra("from", "recharge");
			}
			startActivityForAnima(intent);
			break;
		case R.id.rl_pick_cash:// 提现
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "提现");
			if (mApp.getMyWalletInfo() != null && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().UserPayPasswordIsSet)&&mApp.getMyWalletInfo().UserPayPasswordIsSet.equals("true")) {
				intent = new Intent(mContext, MyMoneyTakeCashActivity.class);
				// Passes the displayed available amount as text, not the parsed float.
				intent.putExtra("TakeCash", tv_money_num.getText().toString());
			} else {
				toast("为了账户安全，请先设置您的支付密码");
				intent = new Intent(mContext, MyMoneyPayPwdActivity.class);
				intent.putExtra("from", "takecashs");
			}
			startActivityForAnima(intent);
			break;
		case R.id.rl_financial_details:// 资金明细
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "资金明细");
			intent = new Intent(mContext, FinancialListActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_topbid:// 榜首竞标
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "榜首竞标");
			intent = new Intent(mContext, BiddingActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_bg:// 关闭popupwindow
			popupWindow.dismiss();
			break;
		case R.id.rl_mybankcard:// 我的银行卡
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "我的银行卡");
			// "true" opens ScoreRulesActivity for bank-card management and "false" opens
			// MyBankCard; null info or any other value leaves intent null, so only the popup
			// closes.
			if (mApp.getMyWalletInfo() != null &&!StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().IsUserIdCardVerified)&& "true".equals(mApp.getMyWalletInfo().IsUserIdCardVerified)) {
				intent = new Intent(mContext, ScoreRulesActivity.class);
				intent.putExtra("from", "银行卡管理");
			} else if (mApp.getMyWalletInfo() != null && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().IsUserIdCardVerified) && "false".equals(mApp.getMyWalletInfo().IsUserIdCardVerified)) {
				intent = new Intent(mContext, MyBankCard.class);
			}
			if (intent != null) {
				startActivityForAnima(intent);
			}
			popupWindow.dismiss();
			break;
		case R.id.rl_paypassword:// 管理支付密码
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "管理支付密码");
			// Changing the password needs UserPayPasswordIsSet exactly "true"; anything else opens
			// setup with "from" set to "setpwd".
			if (mApp.getMyWalletInfo() != null && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().UserPayPasswordIsSet)&&mApp.getMyWalletInfo().UserPayPasswordIsSet.equals("true")) {
				intent = new Intent(mContext, UpdatePayPwdActivity.class);
			} else {
				intent = new Intent(mContext, MyMoneyPayPwdActivity.class);
				intent.putExtra("from", "setpwd");
			}
			startActivityForAnima(intent);
			popupWindow.dismiss();
			break;
		case R.id.rl_author:// 实名认证
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "实名认证");
			// Verified users see the success screen tagged "MyWallet"; every other state opens
			// verification.
			if (mApp.getMyWalletInfo() != null && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().IsUserIdCardVerified)&&mApp.getMyWalletInfo().IsUserIdCardVerified.equals("true")) {
				intent = new Intent(mContext, CertificationSuccessActivity.class);
				intent.putExtra("from", "MyWallet");
			} else {
				intent = new Intent(mContext, CertificationActivity.class);
			}
			startActivityForAnima(intent);
			popupWindow.dismiss();
			break;
		case R.id.rl_question:// 常见问题
			Analytics.trackEvent("新房帮app-2.6.1-我的钱包", "点击", "常见问题");
			intent = new Intent(mContext, ScoreRulesActivity.class);
			intent.putExtra("from", "常见问题");
			startActivityForAnima(intent);
			popupWindow.dismiss();
			break;
		case R.id.rl_cancel:// 关闭popupwindow
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/***
	 * 实例化popupWindow
	 * */
	private void showPopup() {
		// Toggles the popup: the first call builds and shows it at the bottom with a 20-pixel
		// offset; a call while it shows dismisses it and drops the instance so the next call
		// rebuilds it; otherwise it is shown again.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setFocusable(true);
			// A background drawable together with outside touch lets a tap outside the popup close
			// it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimationstyle);// 设置popupwindow的动画样式
			popupWindow.showAtLocation(ll_header_right, Gravity.BOTTOM, 0, 20);
			popupWindow.update();
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				popupWindow.showAtLocation(ll_header_right, Gravity.BOTTOM, 0, 20);
				popupWindow.update();
			}
		}

	}

	private void initView() {
		// The popup layout is inflated once with no parent, and its rows are looked up from that
		// view rather than from the activity.
		popupWindowView = LayoutInflater.from(this).inflate(R.layout.xfb_popup_items, null);
		rl_bg = (RelativeLayout) popupWindowView.findViewById(R.id.rl_bg);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		rl_mybankcard = (RelativeLayout) popupWindowView.findViewById(R.id.rl_mybankcard);
		rl_paypassword = (RelativeLayout) popupWindowView.findViewById(R.id.rl_paypassword);
		rl_author = (RelativeLayout) popupWindowView.findViewById(R.id.rl_author);
		rl_question = (RelativeLayout) popupWindowView.findViewById(R.id.rl_question);
		rl_cancel = (RelativeLayout) popupWindowView.findViewById(R.id.rl_cancel);
		rl_topbid = (RelativeLayout) findViewById(R.id.rl_topbid);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_money_num = (TextView) findViewById(R.id.tv_money_num);
		tv_red_pac_num = (TextView) findViewById(R.id.tv_red_pac_num);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		rl_financial_details = (RelativeLayout) findViewById(R.id.rl_financial_details);
		rl_pick_cash = (RelativeLayout) findViewById(R.id.rl_pick_cash);
		tv_cash_num = (TextView) findViewById(R.id.tv_cash_num);
		ll_red_packet = (RelativeLayout) findViewById(R.id.ll_red_packet);
		iv_mywallet_red_point = (ImageView) findViewById(R.id.iv_mywallet_red_point);
	}

	/**
	 * Runs on the Timer thread and posts to the UI thread, since views may only be changed there.
	 * Example: begin 09:00, end 10:00; at 09:30 the label reads "进行中", at 08:00 "09:00开始", after
	 * 10:00 "已结束". When now equals begin or end exactly, no branch matches and the label stays. A
	 * parse failure is caught and leaves the label unchanged.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					{
						if (mApp.getBiddingInfo() != null) {
							currentTime = System.currentTimeMillis();
							if (df == null)
								df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							if (StringUtils.isNullOrEmpty(begin_time))
								begin_time = mApp.getBiddingInfo().bidBeginTime;
							if (StringUtils.isNullOrEmpty(end_time))
								end_time = mApp.getBiddingInfo().bidEndTime;
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							try {
								begintime = df.parse(begin_time).getTime();
								endtime = df.parse(end_time).getTime();
								// 当前时间大于结束时间，竞标结束
								if (currentTime > endtime) {

									tv_time.setText("已结束");
								} else if (currentTime > begintime && currentTime < endtime) {
									tv_time.setText("进行中");
								} else if (currentTime < begintime) {
									String whattimebegin = sdf.format(new Date(begintime));
									tv_time.setText(whattimebegin + "开始");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				}

			});

		}
	};

	/**
	 * Each amount string falls back to 0.0f on NumberFormatException; the total is available money
	 * plus available _hb, e.g. "12.5" and "3" show "15.5". Frozen amounts are parsed but not
	 * displayed. It then reloads df and the time strings for timerTask and sets the label by the
	 * same rules; if parsing throws, the comparison uses whatever the time fields already held.
	 */
	public void showData() {
		String whattimebegin = "";
		if (mApp.getBiddingInfo() != null) {
			try {
				avaliable_money = Float.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				avaliable_money = 0.0f;
			}
			try {
				frozen_money = Float.valueOf(mApp.getBiddingInfo().myinfo_frozen_money);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				frozen_money = 0.0f;
			}
			try {
				avaliable_money_hb = Float.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money_hb);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				avaliable_money_hb = 0.0f;
			}
			try {
				frozen_money_hb = Float.valueOf(mApp.getBiddingInfo().myinfo_frozen_money_hb);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				frozen_money_hb = 0.0f;
			}

			tv_total.setText(String.valueOf(avaliable_money + avaliable_money_hb));
			tv_money_num.setText(String.valueOf(avaliable_money));
			tv_red_pac_num.setText(String.valueOf(avaliable_money_hb));

			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			begin_time = mApp.getBiddingInfo().bidBeginTime;
			end_time = mApp.getBiddingInfo().bidEndTime;

			try {
				Date date1 = df.parse(begin_time);
				begintime = date1.getTime();
				Date date2 = df.parse(end_time);
				endtime = date2.getTime();
				Date date3 = new Date();
				currentTime = date3.getTime();

				SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
				Date date_begin = df.parse(mApp.getBiddingInfo().bidBeginTime);
				whattimebegin = df1.format(date_begin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 当前时间大于结束时间，竞标结束
			if (currentTime > endtime) {
				tv_time.setText("已结束");
			} else if (currentTime > begintime && currentTime < endtime) {
				tv_time.setText("进行中");
			} else if (currentTime < begintime) {
				tv_time.setText(whattimebegin + "开始");
			}
		}
	}

	// 获取竞标信息
	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {
		/**
		 * Created only when isbidding is false.
		 */
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isbidding) {
				dialog = Utils.showProcessDialog(mContext, "正在加载..");
				// Dismissing the loading dialog, for example with back, cancels this task.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						GetBiddingAsy.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (!isbidding) {
				// Checks isFinishing so the dialog is not dismissed on a closing activity.
				if (dialog != null && dialog.isShowing() && !((Activity) mContext).isFinishing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		protected BiddingInfo doInBackground(Void... params) {
			BiddingInfo bean = null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("newcode", mApp.getUserInfo_Xfb().bindnewcode);
				bean = (BiddingInfo) HttpApi.getBeanByPullXml("120.aspx", map, BiddingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			if (!isbidding) {
				if (dialog != null && dialog.isShowing() && !((Activity) mContext).isFinishing()) {
					dialog.dismiss();
				}
			}
			if (result != null) {
				// Only a result field equal to "5200" is stored and shown; other codes leave the
				// screen as it was.
				if (!StringUtils.isNullOrEmpty(result.result)&& result.result.equals("5200")) {
					mApp.setBiddingInfo(result);
					ll_all.setVisibility(android.view.View.VISIBLE);
					showData();
				}
			} else {
				// 如果直接点击竞标，没有获取数据的时候不让刷新界面，等到数据有了再说
				if (!isbidding) {
					// A null result closes the screen, unless bidding data came with the intent.
					finish();
				}
			}
		}
	}

	/**
	 * Fetches wallet info by PassportID from "272.aspx"; a null result keeps the previously cached
	 * info on mApp.
	 */
	class GetMoneyLoanAsy extends AsyncTask<Void, Void, MyWalletInfo> {

		@Override
		protected MyWalletInfo doInBackground(Void... params) {
			MyWalletInfo bean = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("PassportID", mApp.getUserInfo_Xfb().userid);
				bean = (MyWalletInfo) HttpApi.getBeanByPullXml("272.aspx", map, MyWalletInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(MyWalletInfo result) {
			if (result != null) {
				mApp.setMyWalletInfo(result);
			}
			// Runs the daily verification check if onCreate did not, then marks it done for this
			// instance.
			if (!IsFirst) {
				if (mApp.getMyWalletInfo() != null && !StringUtils.isNullOrEmpty(mApp.getMyWalletInfo().IsUserIdCardVerified) && mApp.getMyWalletInfo().IsUserIdCardVerified.equals("false")) {
					initData();
					UtilsLog.e("IsFirst", "没走onCreat()，我走onResume()了," + IsFirst);
					IsFirst = true;
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Parses the text in the default zone, reads its fields in GMT, and rebuilds them in the
	 * default zone, so the output is the GMT wall-clock time. Example in a UTC+8 zone: "08:00:00"
	 * in the input becomes "00:00:00". Null input returns null; unparseable input throws
	 * ParseException.
	 */
	public static String Util_LocalTimeToGMT(String _strLocal) throws ParseException {
		String strGMTTime = null;
		if (_strLocal != null) {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date data = format1.parse(_strLocal);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			calendar.setTime(data);
			GregorianCalendar ca = new GregorianCalendar(TimeZone.getDefault());
			ca.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			System.out.println("GMT time =" + format.format(ca.getTime()));
			strGMTTime = format.format(ca.getTime());
		}
		return strGMTTime;
	}

	/**
	 * Parses the text as GMT and formats it in the default zone; null or unparseable input yields
	 * the current local time. Example in a UTC+8 zone: "00:00:00" becomes "08:00:00".
	 */
	public static String Util_GMTTimeToLocal(String strGMTTime) throws ParseException {
		long result_time;
		SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (strGMTTime == null) {
			result_time = System.currentTimeMillis();
		} else {
			try {
				dspFmt.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				Date result_date = dspFmt.parse(strGMTTime);
				result_time = result_date.getTime();
			} catch (Exception e) {
				result_time = System.currentTimeMillis();
				// 设置时区
				dspFmt.setTimeZone(TimeZone.getDefault());
				return dspFmt.format(result_time);
			}
		}
		// 设置时区
		dspFmt.setTimeZone(TimeZone.getDefault());
		return dspFmt.format(result_time);
	}
}
