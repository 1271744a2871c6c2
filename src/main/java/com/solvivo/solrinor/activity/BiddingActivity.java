/*
 * Runs the top-spot bidding screen: it shows the current bidding state, counts down to the bidding
 * window and submits a bid in points, wallet money or red-packet money. onCreate binds the views
 * and listeners, renders any BiddingInfo already cached in mApp, then starts GetBiddingAsy to
 * fetch fresh data, which on success is cached and rendered again through initdatas.
 * showBiddinginfos picks the panel to show from the bid status and the parsed times; its bidding
 * path, showBid, sets the millisecond counters l and l1 that the one-second timerTask counts down
 * to switch isAllowBid and the submit button. A submit tap runs doBid, which checks the input
 * against the limits in info for the mode in select_place and opens a confirm dialog; confirming
 * runs BidAsy, which posts the bid and on success moves to the result screen. The fields info,
 * select_place, the parsed dates, resulttime and the moneyNum, hongbaoNum and allMoney strings are
 * shared state that these steps write and read in that order.
 */
package com.solvivo.solrinor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.app.entity.BidResult;
import com.solvivo.app.entity.BiddingInfo;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.BidDialog;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on BaseActivity for mApp, mContext, toast and a base onClick; registerListener passes
 * this activity as every view's click listener, so all taps are routed through onClick below.
 */
public class BiddingActivity extends BaseActivity {

	/**
	 * btn_search, btn_about and btn_result belong to the popup menu layout inflated in initViews;
	 * the other buttons are in the activity's own layout.
	 */
	private Button btn_score, btn_red_packet, btn_wallet, btn_submit, btn_header_right, btn_search, btn_about, btn_result, btn_see_400_call;
	/**
	 * et_score holds the main amount in every mode (points, cash, or red-packet money in the
	 * red-packet tab); et_hongbao is only the red-packet part of a wallet bid.
	 */
	private EditText et_score, et_hongbao;
	private TextView tv_tishi, tv_use_score, tv_none_tishi, tv_use_score_num, tv_use_money, tv_use_money_num, tv_use_money_num_end, tv_wait_tishi, tv_score,
			tv_type, tv_type_s, tv_state, tv_issuccess, tv_valid, tv_bidding_name, tv_score_num, tv_success_time, tv_success_time_s, tv_failure_bid,
			tv_failure_time, tv_score_num_s, tv_all_money;
	private ImageView iv_issuccess, iv_header_left, iv_error;
	private LinearLayout ll_success_bid, ll_failure_bid, ll_result, ll_bidding, ll_success_bid_s, ll_state_result, ll_cb, ll_rule, ll_line;
	private CheckBox cb_bid, cb_bidresult;

	private UserInfo userInfo;
	private PopupWindow mypopView;
	private ScrollView sv_infos;
	private RelativeLayout rl_header, rl_hongbao, rl_allmoney;
	private FrameLayout fl_recommend_pop_bg;
	private View myView, line1, line2, line3;
	/**
	 * select_place starts at 1, so until a tab is tapped doBid and BidAsy take the wallet path;
	 * statusbarHeight stays 0 until the window first gets focus.
	 */
	private int select_place = 1, statusbarHeight;// 0:积分 1:钱包 2:红包

	/**
	 * initdatas replaces this with the cached mApp value, which may be null; isbidding records
	 * whether that cache held data, which GetBiddingAsy uses to decide on its progress dialog and
	 * error view. isAllowBid is written only by the countdown logic and gates doBid; isBidShown is
	 * set once showBid has filled l and l1.
	 */
	private BiddingInfo info = new BiddingInfo();
	private boolean isAllowBid = false, isbidding, isBidShown;
	/**
	 * Filled by showBiddinginfos; date_now is the current time passed through format and parse, so
	 * its milliseconds are dropped, e.g. 12:00:00.750 becomes 12:00:00.
	 */
	Date date_start = null, date_end = null, date_now, data_result = null;
	/**
	 * Countdown text in HH:mm:ss; whole days are left out, so l = 90000000 ms (25 hours) gives day
	 * 1, hour 1 and shows "01:00:00".
	 */
	String whenStart = "";
	/**
	 * HH:mm of bidResultTime, shown in the waiting text and passed to the result screen.
	 */
	private String resulttime;
	/**
	 * l is the milliseconds until the bidding start and l1 until its end, both relative to
	 * date_now when showBid ran; each timer tick takes 1000 off both.
	 */
	long l = 0, l1 = 0;
	/**
	 * Scheduled once in onCreate and cancelled in onDestroy or when the ended state is reached; a
	 * cancelled Timer accepts no new tasks, so the countdown does not restart within this
	 * activity.
	 */
	Timer timer = new Timer();
	/**
	 * Written by the wallet branch of doBid before its checks and read by the confirm dialogs;
	 * cash 30 and red packet 5 give "30.0元", "5.0元" and allMoney "35.0".
	 */
	private String moneyNum = "0元", hongbaoNum = "0元";
	private String allMoney = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must exist before listeners are set, and initdatas needs both the
		// views and the checkboxes in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bidding);
		// Without stored user info there is nothing to load; onResume sends the user to log in.
		if (mApp.getUserInfo() == null) {
			return;
		}
		initViews();
		registerListener();
		initdatas();
		// The dialog does not block this method, so the fetch and the timer below still start; the
		// activity closes only when OK is tapped.
		if (StringUtils.isNullOrEmpty(userInfo.bindnewcode)) {
			SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this).setMessage("对不起，您还没有绑定楼盘！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.show();
		}
		// Fetches fresh data even when cached info was just shown.
		new GetBiddingAsy().execute();
		// First tick one second from now, then one per second.
		timer.schedule(timerTask, 1000, 1000);
		Analytics.showPageView("新房帮app-2.4.0-榜首竞标页");
	}

	@Override
	protected void onResume() {
		// Runs after onCreate as well, including when onCreate returned early.
		super.onResume();
		if (!mApp.isLogined()) {
			// The login screen gets extra "date" = "2" and, when user info is cached, the user
			// name; finishing here keeps back navigation from returning to this screen.
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo() != null) {
				intent.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer thread so no more ticks are posted to this activity.
		timer.cancel();
	}

	/**
	 * Called from onCreate and again after a successful fetch; checkbox states are stored per user
	 * id, and the view is rendered only when cached info exists.
	 */
	private void initdatas() {
		userInfo = mApp.getUserInfo();
		info = mApp.getBiddingInfo();
		boolean isBidOn = mApp.getSettingManager().isBidBoxOn(userInfo.userid);
		cb_bid.setChecked(isBidOn);
		boolean isBidResultOn = mApp.getSettingManager().isBidResultBoxOn(userInfo.userid);
		cb_bidresult.setChecked(isBidResultOn);
		if (info != null) {
			showBiddinginfos();
			isbidding = true;
		} else {
			isbidding = false;
		}
	}

	/**
	 * Must run before registerListener, which sets listeners on every view found here.
	 */
	private void initViews() {
		btn_score = (Button) findViewById(R.id.btn_score);
		btn_red_packet = (Button) findViewById(R.id.btn_red_packet);
		btn_wallet = (Button) findViewById(R.id.btn_wallet);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_score = (EditText) findViewById(R.id.et_score);

		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
		tv_use_score = (TextView) findViewById(R.id.tv_use_score);
		tv_none_tishi = (TextView) findViewById(R.id.tv_none_tishi);
		tv_use_score_num = (TextView) findViewById(R.id.tv_use_score_num);
		tv_use_money = (TextView) findViewById(R.id.tv_use_money);
		tv_use_money_num = (TextView) findViewById(R.id.tv_use_money_num);
		tv_use_money_num_end = (TextView) findViewById(R.id.tv_use_money_num_end);
		tv_wait_tishi = (TextView) findViewById(R.id.tv_wait_tishi);

		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_type = (TextView) findViewById(R.id.tv_type);
		ll_success_bid = (LinearLayout) findViewById(R.id.ll_success_bid);
		tv_state = (TextView) findViewById(R.id.tv_state);
		ll_state_result = (LinearLayout) findViewById(R.id.ll_state_result);

		iv_issuccess = (ImageView) findViewById(R.id.iv_issuccess);
		tv_issuccess = (TextView) findViewById(R.id.tv_issuccess);
		tv_valid = (TextView) findViewById(R.id.tv_valid);
		tv_bidding_name = (TextView) findViewById(R.id.tv_bidding_name);
		tv_score_num = (TextView) findViewById(R.id.tv_score_num);
		tv_success_time = (TextView) findViewById(R.id.tv_success_time);

		ll_failure_bid = (LinearLayout) findViewById(R.id.ll_failure_bid);
		tv_failure_bid = (TextView) findViewById(R.id.tv_failure_bid);
		tv_failure_time = (TextView) findViewById(R.id.tv_failure_time);

		ll_result = (LinearLayout) findViewById(R.id.ll_result);
		ll_bidding = (LinearLayout) findViewById(R.id.ll_bidding);

		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		ll_success_bid_s = (LinearLayout) findViewById(R.id.ll_success_bid_s);
		tv_score_num_s = (TextView) findViewById(R.id.tv_score_num_s);
		tv_type_s = (TextView) findViewById(R.id.tv_type_s);
		tv_success_time_s = (TextView) findViewById(R.id.tv_success_time_s);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);

		cb_bid = (CheckBox) findViewById(R.id.cb_bid);
		cb_bidresult = (CheckBox) findViewById(R.id.cb_bidresult);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		ll_cb = (LinearLayout) findViewById(R.id.ll_cb);

		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		rl_hongbao = (RelativeLayout) findViewById(R.id.rl_hongbao);
		rl_allmoney = (RelativeLayout) findViewById(R.id.rl_allmoney);
		et_hongbao = (EditText) findViewById(R.id.et_hongbao);

		// Inflated with no parent; it is shown only as the content of the PopupWindow built in
		// showPop.
		myView = LayoutInflater.from(mContext).inflate(R.layout.bidding_more, null);
		btn_search = (Button) myView.findViewById(R.id.btn_search);
		btn_about = (Button) myView.findViewById(R.id.btn_about);
		btn_result = (Button) myView.findViewById(R.id.btn_result);
		// Lives in the activity layout, unlike the three popup buttons above.
		btn_see_400_call = (Button) findViewById(R.id.btn_see_400_call);

		ll_rule = (LinearLayout) findViewById(R.id.ll_rule);
		ll_line = (LinearLayout) findViewById(R.id.ll_line);
		sv_infos = (ScrollView) findViewById(R.id.sv_infos);
		fl_recommend_pop_bg = (FrameLayout) findViewById(R.id.fl_recommend_pop_bg);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusbarHeight = frame.top;
	}

	/**
	 * Acts as a toggle: the first call builds and shows the popup, a call while it shows dismisses
	 * it and drops the reference, and a call after it was closed another way builds a new one.
	 * fl_recommend_pop_bg is shown with the popup and hidden by the dismiss listener.
	 */
	private void showPop() {
		if (mypopView == null) {
			// Focusable and given a transparent background, so a tap outside the popup dismisses
			// it and fires the dismiss listener.
			mypopView = new PopupWindow(myView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mypopView.setBackgroundDrawable(new ColorDrawable(0));
			mypopView.setOutsideTouchable(true);
			// Anchored at the top-right, 10 px from the right edge, with a y offset of header
			// height plus status bar height.
			mypopView.showAtLocation(rl_header, Gravity.TOP | Gravity.RIGHT, 10, rl_header.getHeight() + statusbarHeight);
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			mypopView.update();
		} else if (mypopView.isShowing()) {
			mypopView.dismiss();
			mypopView = null;
		} else {
			mypopView = null;
			mypopView = new PopupWindow(myView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mypopView.setBackgroundDrawable(new ColorDrawable(0));
			mypopView.setOutsideTouchable(true);
			mypopView.showAtLocation(rl_header, Gravity.TOP | Gravity.RIGHT, 10, rl_header.getHeight() + statusbarHeight);
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			mypopView.update();
		}
		// After the dismiss branch mypopView is null and this is skipped; that dismissal already
		// ran the listener set when the popup was created.
		if (mypopView != null) {
			mypopView.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					fl_recommend_pop_bg.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Numeric input type gives a digit keyboard, so the amount fields take whole numbers.
	 */
	private void registerListener() {
		btn_score.setOnClickListener(this);
		btn_wallet.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_red_packet.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		btn_header_right.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_result.setOnClickListener(this);
		ll_rule.setOnClickListener(this);
		btn_see_400_call.setOnClickListener(this);
		et_score.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_hongbao.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_score.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The total in tv_all_money is rebuilt from both fields on every edit, e.g. "30"
				// and "5" give 35; text that does not fit an int, such as "99999999999", counts as
				// 0.
				int money = 0, hongbao = 0;
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					// A filled field is shown bold at 17sp in black, and an empty one at 14sp in
					// gray so the hint reads as a hint.
					et_score.setTextSize(17.0f);
					et_score.setTextColor(getResources().getColor(R.color.black_other));
					et_score.setTypeface(null, Typeface.BOLD);
					try {
						money = Integer.valueOf(et_score.getText().toString());
					} catch (NumberFormatException e) {
					}
				} else {
					et_score.setTextSize(14.0f);
					et_score.setTextColor(getResources().getColor(R.color.gray_other));
					et_score.setTypeface(null, Typeface.NORMAL);
				}
				if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString())) {
					try {
						hongbao = Integer.valueOf(et_hongbao.getText().toString());
					} catch (NumberFormatException e) {
					}
				}
				tv_all_money.setText((money + hongbao) + "");
			}

		});
		// Mirrors the et_score watcher with the two fields' roles swapped, so the total stays
		// current whichever field changes.
		et_hongbao.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int money = 0, hongbao = 0;
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					et_hongbao.setTextSize(17.0f);
					et_hongbao.setTextColor(getResources().getColor(R.color.black_other));
					et_hongbao.setTypeface(null, Typeface.BOLD);
					try {
						hongbao = Integer.valueOf(et_hongbao.getText().toString());
					} catch (NumberFormatException e) {
					}
				} else {
					et_hongbao.setTextSize(14.0f);
					et_hongbao.setTextColor(getResources().getColor(R.color.gray_other));
					et_hongbao.setTypeface(null, Typeface.NORMAL);
				}
				if (!StringUtils.isNullOrEmpty(et_score.getText().toString())) {
					try {
						money = Integer.valueOf(et_score.getText().toString());
					} catch (NumberFormatException e) {
					}
				}
				tv_all_money.setText((money + hongbao) + "");
			}
		});
		cb_bid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The setting is saved for the current user id each time the box changes.
				Analytics.trackEvent("新房帮app-2.4.0-榜首竞标页", "点击", "提醒我参加竞标");
				mApp.getSettingManager().setBidBox(isChecked, userInfo.userid);
			}
		});
		cb_bidresult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Analytics.trackEvent("新房帮app-2.4.0-榜首竞标页", "点击", "接收竞标结果提醒");
				mApp.getSettingManager().setBidResultBox(isChecked, userInfo.userid);
			}
		});

	}

	/**
	 * Runs once a second on the Timer thread. It posts each tick to the UI thread because the
	 * countdown writes to views and to isAllowBid, which the click handler reads. Before the start
	 * time (l > 0) it shows the countdown; while the window is open (l1 > 0) it enables bidding;
	 * once the end has passed (l1 < 0) after showBid has set the counters, it stops itself. On the
	 * tick where l1 is exactly 0 no
	 * branch runs, so the ended state shows one second later.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Both counters drop before formatting, so the first tick shows one second
					// less than showBid did. Before showBid runs, both go below zero from 0, and
					// the isBidShown check below keeps the timer from stopping on those values.
					l -= 1000;
					l1 -= 1000;
					// Same breakdown as showBid; hours are the remainder after whole days.
					long day = l / (24 * 60 * 60 * 1000);
					long hour = (l / (60 * 60 * 1000) - day * 24);
					long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
					long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
					if (hour < 10) {
						whenStart = "0" + hour + ":";
					} else {
						whenStart = hour + ":";
					}
					if (min < 10) {
						whenStart += "0" + min + ":";
					} else {
						whenStart += min + ":";
					}
					if (s < 10) {
						whenStart += "0" + s;
					} else {
						whenStart += s;
					}
					// Start is checked first, so the window branch applies only once the start
					// time has passed.
					if (l > 0) {
						isAllowBid = false;
						btn_submit.setText("离竞标开始还有" + whenStart);
						btn_submit.setBackgroundResource(R.drawable.iv_buy_score);
					} else if (l1 > 0) {
						isAllowBid = true;
						btn_submit.setText("竞标出价");
						btn_submit.setBackgroundResource(R.drawable.btn_buy_score);
						btn_submit.setTextColor(getResources().getColor(R.color.white));
					} else if (l1 < 0 && isBidShown) {
						// Cancels both the Timer and this task, and clears the field so the ended
						// branch runs once.
						timer.cancel();
						if (timerTask != null) {
							timerTask.cancel();
							timerTask = null;
						}
						isAllowBid = false;
						btn_submit.setText("竞标结束");
						btn_submit.setBackgroundResource(R.drawable.iv_buy_score);
						btn_submit.setTextColor(getResources().getColor(R.color.gray_other));
					}
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		// Base handling runs before the switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_wallet:
			Analytics.trackEvent("新房帮app-2.4.0-竞标榜首页", "点击", "钱包标签");
			ll_line.setVisibility(View.VISIBLE);
			// Wallet mode clears both fields and shows the red-packet and total rows;
			// showBiddinginfos then refreshes the hint and balances for the new mode.
			select_place = 1;
			et_hongbao.setText("");
			et_score.setText("");
			btn_wallet.setBackgroundResource(R.drawable.btn_score_selected);
			btn_score.setBackgroundResource(R.drawable.btn_score_unselect);
			btn_score.setTextColor(getResources().getColor(R.color.black));
			btn_wallet.setTextColor(getResources().getColor(R.color.white));

			btn_red_packet.setBackgroundResource(R.drawable.iv_score_unselect);
			btn_red_packet.setTextColor(getResources().getColor(R.color.black));
			rl_allmoney.setVisibility(View.VISIBLE);
			rl_hongbao.setVisibility(View.VISIBLE);
			showBiddinginfos();
			break;
		case R.id.btn_header_right:
			Analytics.trackEvent("新房帮app-2.4.0-竞标榜首页", "点击", "更多");
			showPop();
			break;
		case R.id.btn_score:
			Analytics.trackEvent("新房帮app-2.4.0-竞标榜首页", "点击", "积分标签");
			// Points mode clears both fields and hides the red-packet and total rows.
			select_place = 0;
			et_hongbao.setText("");
			et_score.setText("");
			ll_line.setVisibility(View.GONE);
			btn_wallet.setBackgroundResource(R.drawable.btn_score_unselect1);
			btn_score.setBackgroundResource(R.drawable.btn_score_selected1);
			btn_score.setTextColor(getResources().getColor(R.color.white));
			btn_wallet.setTextColor(getResources().getColor(R.color.black));

			btn_red_packet.setBackgroundResource(R.drawable.iv_score_unselect);
			btn_red_packet.setTextColor(getResources().getColor(R.color.black));
			rl_allmoney.setVisibility(View.GONE);
			rl_hongbao.setVisibility(View.GONE);
			showBiddinginfos();
			break;
		case R.id.btn_red_packet:
			Analytics.trackEvent("新房帮app-2.4.0-竞标榜首页", "点击", "红包标签");
			// Unlike the other tabs, this keeps the entered text and leaves the red-packet, total
			// and line rows as the previous tab set them.
			select_place = 2;
			btn_red_packet.setBackgroundResource(R.drawable.iv_score_selected1);
			btn_red_packet.setTextColor(getResources().getColor(R.color.white));

			btn_score.setBackgroundResource(R.drawable.iv_redpacket_n);
			btn_wallet.setBackgroundResource(R.drawable.iv_score_unselect1);
			btn_score.setTextColor(getResources().getColor(R.color.black));
			btn_wallet.setTextColor(getResources().getColor(R.color.black));
			showBiddinginfos();
			break;
		case R.id.iv_header_left:
			finish();
			break;
		case R.id.btn_submit:
			Analytics.trackEvent("新房帮app-2.4.0-榜首竞标页", "点击", "出价");
			// doBid decides whether a bid can be made at all.
			doBid();
			break;
		case R.id.btn_search:
			Analytics.trackEvent("新房帮app-2.4.0-榜首竞标-更多", "点击", "竞标历史查询");
			// This button is inside the popup, which is open while it can be tapped, so mypopView
			// is set here.
			mypopView.dismiss();
			Intent intent = new Intent(mContext, BidhistoryListActivity.class);
			startActivity(intent);
			break;
		// Same screen as btn_about, reached from the page instead of the menu.
		case R.id.ll_rule:
			Analytics.trackEvent("新房帮app-2.4.0-榜首竞标-更多", "点击", "关于榜首竞标");
			Intent intent1 = new Intent(mContext, BidAboutInfoActivity.class);
			startActivity(intent1);
			break;
		// Same screen as btn_result in the popup menu.
		case R.id.btn_see_400_call:
			Analytics.trackEvent("新房帮app-2.4.0-竞标榜首页", "点击", "榜首400来电");
			Intent intent2 = new Intent(mContext, BidEffectActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_about:
			mypopView.dismiss();
			Analytics.trackEvent("新房帮app-2.4.0-榜首竞标-更多", "点击", "关于榜首竞标");
			Intent intent4 = new Intent(mContext, BidAboutInfoActivity.class);
			startActivity(intent4);
			break;
		case R.id.btn_result:
			Analytics.trackEvent("新房帮app-2.4.0-榜首竞标-更多", "点击", "榜首400来电");
			mypopView.dismiss();
			Intent intent3 = new Intent(mContext, BidEffectActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}

	}

	/**
	 * Both info.allowNow equal to "1" and isAllowBid are needed; when allowNow is "1" but the
	 * window is not open, the tap does nothing. In each mode the checks run in order and the first
	 * failing one shows its message.
	 */
	private void doBid() {
		if (info.allowNow.equals("1")) {
			if (isAllowBid) {
				if (select_place == 0) {
					// Example with minScore "100" and myinfo_score "500": input "600" fails the
					// balance check, "50" fails the minimum, "200" opens the type 1 dialog with
					// "200积分".
					int minscore = 0, inptuScore = 0, avaiableScore = 0;
					if (!StringUtils.isNullOrEmpty(info.minScore)) {
						minscore = Integer.valueOf(info.minScore);
					}
					if (!StringUtils.isNullOrEmpty(info.myinfo_score)) {
						avaiableScore = Integer.valueOf(info.myinfo_score);
					}
					try {
						// Unparsable but non-empty text keeps inptuScore at 0, so it passes the
						// empty check and is stopped by the minimum check whenever the minimum is
						// above 0.
						inptuScore = Integer.valueOf(et_score.getText().toString());
					} catch (Exception e) {
					}
					if (StringUtils.isNullOrEmpty(et_score.getText().toString())) {
						showCheckToast("请输入积分数", "");
					} else if (avaiableScore < minscore) {
						showCheckToast("您的可用积分低于竞标出价的最低积分", "");
					} else if (avaiableScore < inptuScore) {
						showCheckToast("请输入不高于可用积分（余额）的数值", "");
					} else if (inptuScore < minscore) {
						showCheckToast("对不起！", "您一次最低使用" + minscore + "积分");
					} else {
						showBidDialog(1, et_score.getText().toString() + "积分");
					}

				} else if (select_place == 1) {
					// At least one of cash or red packet must be entered; an empty field counts as
					// 0 below.
					if (StringUtils.isNullOrEmpty(et_score.getText().toString()) && StringUtils.isNullOrEmpty(et_hongbao.getText().toString())) {
						showCheckToast("请输入现金或者红包", "");
					} else {
						float minmoney = 0.00f, inptumoney = 0, inputhongbao = 0, avaiableMoney = 0, aviableHongbao = 0;
						if (!StringUtils.isNullOrEmpty(info.minMoney)) {
							minmoney = Float.valueOf(info.minMoney);
						}
						try {
							inptumoney = Float.valueOf(et_score.getText().toString());
						} catch (Exception e2) {
						}
						try {
							inputhongbao = Float.valueOf(et_hongbao.getText().toString());
						} catch (Exception e3) {
						}
						moneyNum = inptumoney + "元";
						hongbaoNum = inputhongbao + "元";
						allMoney = (inptumoney + inputhongbao) + "";

						if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money)) {
							// Commas are stripped from server balances, so "1,234.50" parses as
							// 1234.5.
							avaiableMoney = Float.valueOf(info.myinfo_avaliable_money.replace(",", ""));
						}
						if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money_hb)) {
							aviableHongbao = Float.valueOf(info.myinfo_avaliable_money_hb.replace(",", ""));
						}
						// Example with minMoney "20", cash 100 and red packet 8 available: cash 10
						// plus red packet 5 is 15 and fails the minimum; cash 15 plus 5 opens the
						// dialog with "20.0元". Red packet input above 10 is refused before it is
						// checked against the balance.
						if ((avaiableMoney + aviableHongbao) < minmoney) {
							showCheckToast("您的可用金额低于竞标出价的最低金额", "");
						} else if (avaiableMoney < inptumoney) {
							showCheckToast("请输入不高于可用现金的数值", "");
						} else if (inputhongbao > 10) {
							showCheckToast("对不起!", "一次最多使用10元的红包");
						} else if (aviableHongbao < inputhongbao) {
							showCheckToast("请输入不高于可用红包的数值", "");
						} else if ((inptumoney + inputhongbao) < minmoney) {
							showCheckToast("竞标最小金额不能低于" + minmoney, "");
						} else {
							showBidDialog(0, allMoney + "元");
						}
					}

				} else if (select_place == 2) {
					// Red-packet mode takes its amount from et_score, checks it against the
					// red-packet balance and confirms through the no-argument dialog.
					float minmoney = 0;
					float avaiableMoney = 0;
					if (!StringUtils.isNullOrEmpty(info.minMoney)) {
						minmoney = Float.valueOf(info.minMoney);
					}
					float inptumoney = 0;
					try {
						inptumoney = Float.valueOf(et_score.getText().toString()).floatValue();
					} catch (Exception e) {
					}
					if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money_hb)) {
						avaiableMoney = Float.valueOf(info.myinfo_avaliable_money_hb.replace(",", ""));
					}
					if (avaiableMoney < minmoney) {
						toast("您的可用红包金额低于竞标出价的最低金额");
					} else if (avaiableMoney < inptumoney) {
						toast("请输入不高于可用积分（余额）的数值");
					} else if (inptumoney < minmoney) {
						toast("竞标最小金额不能低于" + minmoney);
					} else {
						showBidDialog();
					}
				}
			}
		} else {
			toast("当前不允许出价！");
		}

	}

	/**
	 * type is 1 for points and 0 for wallet bids; moneyNum and hongbaoNum are passed in both
	 * cases. Each confirm starts a new BidAsy.
	 */
	private void showBidDialog(int type, String all) {
		BidDialog.Builder builder = new BidDialog.Builder(mContext).setType(type).setAll(all).setHongbao(hongbaoNum).setMoney(moneyNum)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new BidAsy().execute();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * In the shown code it is only called from the red-packet branch of doBid, but it builds a
	 * message for each mode from select_place.
	 */
	private void showBidDialog() {
		String titileString;
		if (select_place == 0) {
			titileString = "您将出价" + et_score.getText().toString() + "积分来竞标榜首";
		} else if (select_place == 2) {
			titileString = "您将出价" + et_score.getText().toString() + "元红包来竞标榜首";
		} else {
			titileString = "您将出价" + allMoney + "元来竞标榜首\n 其中现金" + moneyNum + "元,红包" + hongbaoNum + "元";
		}
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage(titileString).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new BidAsy().execute();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	@SuppressLint("SimpleDateFormat")
	private void showBiddinginfos() {
		boolean isend = false, isresult = false;
		if (select_place == 0) {
			tv_score.setText("积分");
		} else {
			tv_score.setText("现金");
		}
		if (info != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The format and parse round trip drops milliseconds, so comparisons and the countdown
			// work in whole seconds.
			String now = format.format(new Date());
			try {
				date_now = format.parse(now);
				date_start = format.parse(info.bidBeginTime);
				date_end = format.parse(info.bidEndTime);
				data_result = format.parse(info.bidResultTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// compareTo above 0 means strictly later, so during the end second itself isend stays
			// false.
			if (date_now.compareTo(date_end) > 0) {
				isend = true;
			}
			if (date_now.compareTo(data_result) > 0) {
				isresult = true;
			}

			if (info != null) {
				UtilsLog.e("tip_tiptext", info.tip_tiptext);
				tv_tishi.setText(info.tip_tiptext);
				SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
				resulttime = format1.format(data_result);
				if (StringUtils.isNullOrEmpty(info.mybidinfo_bidstatus)) {
					if (!StringUtils.isNullOrEmpty(info.bidres_money) || !StringUtils.isNullOrEmpty(info.bidres_score)) {
						ll_success_bid_s.setVisibility(View.GONE);
						iv_issuccess.setVisibility(View.VISIBLE);
						iv_issuccess.setBackgroundResource(R.drawable.iv_bid_none);
						tv_valid.setVisibility(View.GONE);
						tv_state.setVisibility(View.GONE);
						tv_wait_tishi.setVisibility(View.GONE);
						ll_bidding.setVisibility(View.GONE);
						ll_result.setVisibility(View.VISIBLE);
						ll_state_result.setVisibility(View.VISIBLE);
						ll_failure_bid.setVisibility(View.GONE);
						line1.setVisibility(View.GONE);
						line2.setVisibility(View.GONE);
						line3.setVisibility(View.GONE);
						tv_issuccess.setText("您没有参与明天的榜首竞标，下次再来吧！");
						tv_failure_bid.setText("我的出价:无");
						tv_failure_time.setText("出价时间:无");
						tv_bidding_name.setText("中标者:" + info.bidres_realname);
						// Score is filled first and money after, so when both are set the money
						// values are what shows; bidSuccess and bidFail use the same order.
						if (!StringUtils.isNullOrEmpty(info.bidres_score) && !info.bidres_score.equals("0")) {
							tv_score_num.setText(info.bidres_score);
							tv_type.setText("积分");
							tv_success_time.setText("出价时间:" + info.bidres_biddate);
						}
						if (!StringUtils.isNullOrEmpty(info.bidres_money) && !info.bidres_money.equals("0.00")) {
							tv_score_num.setText(info.bidres_money);
							tv_type.setText("元");
							tv_success_time.setText("出价时间:" + info.bidres_biddate);
						}
					} else if (isresult) {
						ll_bidding.setVisibility(View.GONE);
						ll_result.setVisibility(View.VISIBLE);
						tv_state.setVisibility(View.GONE);
						tv_wait_tishi.setVisibility(View.GONE);
						tv_valid.setVisibility(View.GONE);
						ll_success_bid.setVisibility(View.GONE);
						ll_failure_bid.setVisibility(View.GONE);
						ll_success_bid_s.setVisibility(View.GONE);
						tv_failure_bid.setText("我的出价:无");
						tv_failure_time.setText("出价时间:无");
						iv_issuccess.setVisibility(View.VISIBLE);
						iv_issuccess.setBackgroundResource(R.drawable.iv_bid_none);
						ll_state_result.setVisibility(View.VISIBLE);
						tv_issuccess.setText("今天无人参与竞标，明天再来吧！");
						tv_none_tishi.setVisibility(View.VISIBLE);
						line1.setVisibility(View.GONE);
						line2.setVisibility(View.GONE);
						line3.setVisibility(View.GONE);
					} else if (isend) {
						tv_state.setVisibility(View.VISIBLE);
						tv_wait_tishi.setVisibility(View.GONE);
						ll_success_bid.setVisibility(View.GONE);
						ll_failure_bid.setVisibility(View.GONE);
						ll_success_bid_s.setVisibility(View.GONE);
						ll_bidding.setVisibility(View.GONE);
						ll_result.setVisibility(View.VISIBLE);
						tv_valid.setVisibility(View.GONE);
						iv_issuccess.setVisibility(View.VISIBLE);
						iv_issuccess.setBackgroundResource(R.drawable.iv_bid_none);
						tv_issuccess.setText("您未参与明天的榜首竞标，下次再来吧！");
						tv_state.setText(resulttime + "将公布竞标者，请耐心等候");
					} else {
						ll_bidding.setVisibility(View.VISIBLE);
						ll_result.setVisibility(View.GONE);
						showBid();
					}
				} else if (info.mybidinfo_bidstatus.equals("wait")) {
					showWait();
				} else if (info.mybidinfo_bidstatus.equals("payback")) {
					ll_success_bid_s.setVisibility(View.GONE);
					iv_issuccess.setBackgroundResource(R.drawable.bidding_failure);
					tv_valid.setVisibility(View.GONE);
					tv_state.setVisibility(View.GONE);
					tv_wait_tishi.setVisibility(View.GONE);
					ll_bidding.setVisibility(View.GONE);
					ll_result.setVisibility(View.VISIBLE);
					ll_state_result.setVisibility(View.VISIBLE);
					ll_failure_bid.setVisibility(View.VISIBLE);
					bidFail();
				} else if (info.mybidinfo_bidstatus.equals("success")) {
					ll_success_bid_s.setVisibility(View.VISIBLE);
					iv_issuccess.setBackgroundResource(R.drawable.bidding_success);
					ll_success_bid.setVisibility(View.GONE);
					tv_valid.setVisibility(View.VISIBLE);
					tv_state.setVisibility(View.GONE);
					tv_wait_tishi.setVisibility(View.GONE);
					ll_bidding.setVisibility(View.GONE);
					ll_result.setVisibility(View.VISIBLE);
					ll_state_result.setVisibility(View.VISIBLE);
					ll_failure_bid.setVisibility(View.GONE);
					bidSuccess();
				}
			}
		}
	}

	/**
	 * Fills the success panel with the bound project name, the valid day and the user's own bid.
	 */
	private void bidSuccess() {
		tv_issuccess.setText("恭喜您已成功获得" + userInfo.bindprojname + "详情页置业顾问排行榜的榜首位置，再接再厉哦！");
		tv_valid.setText("有效期:" + info.bidDate + "一天");
		if (!StringUtils.isNullOrEmpty(info.mybidinfo_score) && !info.mybidinfo_score.equals("0")) {
			tv_score_num_s.setText(info.mybidinfo_score);
			tv_type_s.setText("积分");
			tv_success_time_s.setText("出价时间:" + info.mybidinfo_biddate);
		}
		if (!StringUtils.isNullOrEmpty(info.mybidinfo_money) && !info.mybidinfo_money.equals("0.00")) {
			tv_score_num_s.setText(info.mybidinfo_money);
			tv_type_s.setText("元");
			tv_success_time_s.setText("出价时间:" + info.mybidinfo_biddate);
		}
	}

	/**
	 * Shows the waiting text with the result time and the user's bid, and hides the result panel
	 * and the call-record button.
	 */
	private void showWait() {
		ll_success_bid_s.setVisibility(View.GONE);
		tv_valid.setVisibility(View.GONE);
		tv_state.setVisibility(View.VISIBLE);
		tv_wait_tishi.setVisibility(View.VISIBLE);
		ll_bidding.setVisibility(View.GONE);
		ll_result.setVisibility(View.VISIBLE);
		ll_state_result.setVisibility(View.GONE);
		ll_failure_bid.setVisibility(View.GONE);
		btn_see_400_call.setVisibility(View.GONE);
		tv_state.setText(resulttime + "将公布竞标者，请耐心等候");
		showBidMoneyOrScore();
	}

	/**
	 * Points count here when non-empty even if "0", while money must differ from "0.00", so a set
	 * money value replaces the points text.
	 */
	private void showBidMoneyOrScore() {
		if (!StringUtils.isNullOrEmpty(info.mybidinfo_score)) {
			tv_score_num.setText(info.mybidinfo_score);
			tv_type.setText("积分");
			tv_failure_bid.setText("我的出价" + info.mybidinfo_score + "积分（已还返）");
			tv_success_time.setText("出价时间:" + info.mybidinfo_biddate);
			tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);
		}
		if (!StringUtils.isNullOrEmpty(info.mybidinfo_money) && !info.mybidinfo_money.equals("0.00")) {
			tv_score_num.setText(info.mybidinfo_money);
			tv_type.setText("元");
			tv_failure_bid.setText("我的出价" + info.mybidinfo_money + "元（已还返）");
			tv_success_time.setText("出价时间:" + info.mybidinfo_biddate);
			tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);
		}
	}

	/**
	 * Shows the winner's bid, then the user's bid as points, money or, when neither is set or both
	 * are zero, "0 元" with not taken part.
	 */
	private void bidFail() {
		tv_issuccess.setText("很遗憾，你没有竞得明天的榜首位置，下次再来试试吧！");
		tv_bidding_name.setText("中标者:" + info.bidres_realname);
		if (!StringUtils.isNullOrEmpty(info.bidres_score) && !info.bidres_score.equals("0")) {
			tv_score_num.setText(info.bidres_score);
			tv_type.setText("积分");
			tv_success_time.setText("出价时间:" + info.bidres_biddate);
		}
		if (!StringUtils.isNullOrEmpty(info.bidres_money) && !info.bidres_money.equals("0.00")) {
			tv_score_num.setText(info.bidres_money);
			tv_type.setText("元");
			tv_success_time.setText("出价时间:" + info.bidres_biddate);
		}
		if (!StringUtils.isNullOrEmpty(info.mybidinfo_score) && !info.mybidinfo_score.equals("0")) {
			tv_failure_bid.setText("我的出价:" + info.mybidinfo_score + "积分");
			tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);
		} else if (!StringUtils.isNullOrEmpty(info.mybidinfo_money) && !info.mybidinfo_money.equals("0.00")) {
			tv_failure_bid.setText("我的出价:" + info.mybidinfo_money + "元");
			tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);
		} else if (((StringUtils.isNullOrEmpty(info.mybidinfo_score) || info.mybidinfo_score.equals("0")))
				&& ((StringUtils.isNullOrEmpty(info.mybidinfo_money) || info.mybidinfo_money.equals("0.00")))) {
			tv_failure_bid.setText("我的出价: 0 元");
			tv_failure_time.setText("出价时间: 未参与");
		}
	}

	private void showBid() {
		// Example: start 10:00:00 and now 09:58:30 give l = 90000, which shows "00:01:30" on the
		// button; l1 counts to the end the same way.
		l = date_start.getTime() - date_now.getTime();
		l1 = date_end.getTime() - date_now.getTime();
		isBidShown = true;
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		if (hour < 10) {
			whenStart = "0" + hour + ":";
		} else {
			whenStart = hour + ":";
		}
		if (min < 10) {
			whenStart += "0" + min + ":";
		} else {
			whenStart += min + ":";
		}
		if (s < 10) {
			whenStart += "0" + s;
		} else {
			whenStart += s;
		}
		// When both counters are 0 or below, the button is left as it was and the timer's ended
		// branch sets it.
		if (l > 0) {
			isAllowBid = false;
			btn_submit.setBackgroundResource(R.drawable.iv_buy_score);
			btn_submit.setText("离竞标开始还有" + whenStart);
		} else if (l1 > 0) {
			isAllowBid = true;
			btn_submit.setText("竞标出价");
			btn_submit.setBackgroundResource(R.drawable.btn_buy_score);
			btn_submit.setText("竞标出价");
			btn_submit.setTextColor(getResources().getColor(R.color.white));
		}

		if (select_place == 0) {
			et_score.setHint("请输入出价积分，最低" + info.minScore + "分");
		} else {
			et_score.setHint("请输入金钱数，最低" + info.minMoney + "元");
		}
		if (select_place == 0) {
			tv_use_score.setText("您的可用积分:");
			tv_use_score_num.setText(info.myinfo_score);
			tv_use_money.setText("分");
			tv_use_money_num.setText("");
			tv_use_money_num_end.setText("");
		} else if (select_place == 1) {
			String use_money = "0.00", money_hb = "0.00";
			// A value of "n" is treated like a missing one and shows "0.00".
			if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money) && !info.myinfo_avaliable_money.equals("n")) {
				use_money = info.myinfo_avaliable_money.replace(",", "");
			}
			if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money_hb) && !info.myinfo_avaliable_money_hb.equals("n")) {
				money_hb = info.myinfo_avaliable_money_hb.replace(",", "");
			}
			tv_use_score.setText("您的可用现金:");
			tv_use_score_num.setText(use_money);
			tv_use_money.setText("元  可用红包:");
			tv_use_money_num.setText(money_hb);
			tv_use_money_num_end.setText("元");
		} else if (select_place == 2) {
			String use_hongbao = "0.00", frozen_hongbao = "0.00";
			if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money_hb) && !info.myinfo_avaliable_money_hb.equals("n")) {
				use_hongbao = info.myinfo_avaliable_money_hb.replace(",", "");
			}
			if (!StringUtils.isNullOrEmpty(info.myinfo_frozen_money_hb) && !info.myinfo_frozen_money_hb.equals("n")) {
				frozen_hongbao = info.myinfo_frozen_money_hb.replace(",", "");
			}
			tv_use_score.setText("您的可用红包金额资金:");
			tv_use_score_num.setText(use_hongbao);
			tv_use_money.setText("元  冻结红包金额:");
			tv_use_money_num.setText(frozen_hongbao);
			tv_use_money_num_end.setText("元");
		}

	}

	/**
	 * Posts the bid to "209.aspx" and parses the XML into a BidResult; an exception gives null,
	 * and then only the progress dialog is closed.
	 */
	class BidAsy extends AsyncTask<String, Void, BidResult> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在提交...");
		}

		@Override
		protected BidResult doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userInfo.userid);
			map.put("newcode", userInfo.bindnewcode);
			// Fields depend on mode: points send score with zero money and red packet, wallet
			// sends et_score as money with et_hongbao, and red-packet mode sends only hongbao.
			if (select_place == 0) {
				map.put("score", et_score.getText().toString());
				map.put("money", "0");
				map.put("hongbao", "0");
			} else if (select_place == 1) {
				map.put("money", et_score.getText().toString());
				map.put("score", "0");
				map.put("hongbao", et_hongbao.getText().toString());
			} else if (select_place == 2) {
				map.put("hongbao", et_score.getText().toString());
			}
			BidResult beanByPullXml = null;
			try {
				beanByPullXml = HttpApi.getBeanByPullXml("209.aspx", map, BidResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return beanByPullXml;
		}

		@Override
		protected void onPostExecute(BidResult result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// On result code "5300" the server message is shown and the result screen opens
				// with this bid's details, and this screen finishes; any other code shows
				// errReasonMsg, else message, else a generic failure text.
				if (result.result.equals("5300")) {
					toast(result.message);
					Intent intent = new Intent(BiddingActivity.this, BiddingResultActivity.class);
					intent.putExtra("resulttime", resulttime);
					// Empty fields are sent as "0"; type is "积分" only in points mode.
					if (!StringUtils.isNullOrEmpty(et_score.getText().toString())) {
						intent.putExtra("mybid", et_score.getText().toString());
					} else {
						intent.putExtra("mybid", "0");
					}
					if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString())) {
						intent.putExtra("hongbao", et_hongbao.getText().toString());
					} else {
						intent.putExtra("hongbao", "0");
					}
					intent.putExtra("tip_tiptext", info.tip_tiptext);

					if (select_place == 0) {
						intent.putExtra("type", "积分");
					} else {
						intent.putExtra("type", "元");
					}
					startActivity(intent);
					finish();
				} else {
					if (!StringUtils.isNullOrEmpty(result.errReasonMsg)) {
						toast(result.errReasonMsg);
					} else if (!StringUtils.isNullOrEmpty(result.message)) {
						toast(result.message);
					} else {
						toast("竞标失败！");
					}
				}
			}
		}
	}

	/**
	 * Fetches bidding data from "120.aspx"; a progress dialog and the error view appear only when
	 * no cached info was shown.
	 */
	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isbidding) {
				dialog = Utils.showProcessDialog(mContext, "正在初始化竞标数据，请稍等...");
			}
		}

		@Override
		protected BiddingInfo doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			BiddingInfo beanByPullXml = null;
			try {
				// User info is read from mApp rather than the userInfo field.
				map.put("userid", mApp.getUserInfo().userid);
				map.put("newcode", mApp.getUserInfo().bindnewcode);
				beanByPullXml = HttpApi.getBeanByPullXml("120.aspx", map, BiddingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return beanByPullXml;
		}

		@Override
		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			// isbidding does not change between onPreExecute and here, so this matches the case
			// where the dialog was created.
			if (!isbidding) {
				dialog.dismiss();
			}
			// The scroll view is shown in every outcome.
			sv_infos.setVisibility(View.VISIBLE);
			if (result != null) {
				// Only result code "5200" replaces the cache and re-renders; other codes leave the
				// screen as it is.
				if (result.result.equals("5200")) {
					mApp.setBiddingInfo(result);
					initdatas();
				}
			} else {
				if (!isbidding) {
					ll_result.setVisibility(View.GONE);
					tv_tishi.setVisibility(View.GONE);
					ll_bidding.setVisibility(View.GONE);
					iv_error.setVisibility(View.VISIBLE);
					ll_cb.setVisibility(View.GONE);
				}
				toast("网络错误");
			}
		}
	}

	/**
	 * Builds a centered, long toast from a custom layout with a title and a second line; callers
	 * pass an empty second line for single-line messages.
	 */
	private void showCheckToast(String content, String content1) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.toast_frame, null);
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		TextView tv_title1 = (TextView) layout.findViewById(R.id.tv_title1);
		tv_title.setText(content);
		tv_title1.setText(content1);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

}
