/*
 * Runs a daily bidding screen where a logged-in user bids score points, wallet cash plus an
 * optional coupon, or coupon money alone for the top spot of a ranking tied to the user's bound
 * project. GetBiddingAsy fetches the bidding state and stores it in the app object. initdatas
 * reads that state back, and showBiddinginfos with startShowBidding decide which panel appears:
 * the bidding form, waiting, won, lost or nobody bid. While the form is up, a one-second timer
 * counts down from server time to the bidding start and end, enabling submit only between them and
 * refetching at each boundary. doBid checks the input for the selected mode, and a confirm dialog
 * then sends the bid either directly through BidAsy or through the transaction password screen.
 */
package solrinor.app.xfb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;

import solrinor.app.xfb.entity.BidResult;
import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.HongBaoInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.BidDialog;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * All handlers share state through fields: select_place picks the bid mode, info holds the latest
 * server snapshot, and the countdown fields drive the submit button. Both watchers and BidAsy read
 * the two input widgets directly, so whatever is on screen at submit time is what gets sent.
 */
public class BiddingActivity extends BaseActivity {
    private LinearLayout ll_use_score_money, ll_success_bid, ll_failure_bid, ll_result, ll_bidding, ll_success_bid_s, ll_state_result, ll_cb;
    private RelativeLayout hongbaoRelativeLayout, rl_header, rl_hongbao, rl_allmoney, show_rl_cb_tv;
    private CheckBox cb_bid;
    private TextView tv_use_score, tv_none_tishi, tv_use_score_num, tv_use_money, tv_use_money_num, tv_use_money_num_end, tv_wait_tishi, tv_score, tv_state, tv_bidding_name, tv_score_num, tv_type, tv_success_time, tv_success_time_s, tv_score_num_s, tv_type_s, tv_valid, tv_all_money, tv_issuccess, tv_tishi, tv_failure_bid, tv_failure_time;
    private Button btn_score, btn_wallet, btn_submit, btn_red_packet , btn_about, btn_result, btn_search, btn_header_right, btn_see_400_call;
    private ImageView iv_error, iv_header_left, iv_issuccess;
    private View line1, line2, line3, myView;
    private EditText et_score;
    /**
     * Declared as a TextView although its name suggests an input. Its text is a coupon label such
     * as "50元红包", and every reader takes the amount as the part before the first "元", so 50 here.
     */
    private TextView et_hongbao;
    private TextView ll_rule;
    private LinearLayout ll_line;

    /**
     * Bid mode: 0 is score, 1 is wallet cash plus a coupon, 2 is coupon money only. It starts at 1
     * (wallet). doBid, showBid and BidAsy each branch on it.
     */
    private int select_place = 1;
    /**
     * Top of the visible display frame, set in onWindowFocusChanged. showPop adds it to the header
     * height so the popup opens just under the header.
     */
    private int statusbarHeight;

    private UserInfo userInfo;
    /**
     * initdatas replaces this default with whatever the app object holds, so after the first call
     * it may be null.
     */
    private BiddingInfo info = new BiddingInfo();

    /**
     * True once a cached snapshot has been shown. GetBiddingAsy then skips its progress dialog
     * and, when the fetch returns null, keeps the panels already on screen instead of the error
     * view.
     */
    private boolean isbidding;
    /**
     * Set by showBid and by every tick. It is true only while server time lies between the bidding
     * start and end. doBid does nothing, without a message, while it is false.
     */
    private boolean isAllowBid = false;
    /**
     * Set only in showBid, once both countdowns hold real values. Ticks before that return early.
     */
    private boolean isCountdownSet = false;
    /**
     * Reset to -1 on every doBid. Only the wallet mode raises it, to the parsed cash amount. Both
     * confirm dialogs route the bid by whether it is above 0.
     */
    private float judge_money = -1;
    private String judge_jump = "";
    /**
     * Parsed by showBiddinginfos from the server snapshot. A parse failure leaves the earlier
     * value in place, which is null on the first load.
     */
    Date date_now = null;
    Date date_start = null;
    Date date_end = null;
    Date data_result = null;
    /**
     * Start countdown formatted as HH:mm:ss for the submit button text.
     */
    String whenStart = "";
    /**
     * Milliseconds left until bidding start and end, measured from the server's current time
     * rather than the device clock. The timer task takes 1000 off each one per tick.
     */
    long startCountdown = 0;
    long endCountdown = 0;
    /**
     * One Timer for the activity's whole life. The tick that finds endCountdown below zero cancels
     * it.
     */
    Timer timer = new Timer();

    /**
     * Hour and minute of the result time, for example "18:30" for a result time of 18:30:00. It
     * appears in the waiting text and is passed to the password and result screens.
     */
    private String resulttime;
    /**
     * Filled by doBid in wallet mode and handed to BidDialog. In other modes they keep these
     * defaults.
     */
    private String moneyNum = "0元";
    private String hongbaoNum = "0元";
    private String allMoney = "0";
    private ScrollView sv_infos;

    /**
     * Overlay shown behind the "more" popup. The popup's dismiss listener hides it again.
     */
    private FrameLayout fl_recommend_pop_bg;
    private PopupWindow mypopView;

    /**
     * STEP1 is the BidDialog type for score bids. Wallet bids pass 0 instead.
     */
    private final int STEP1 = 1;
    private final int STEP2 = 2;

    // Ticks every second: updates the countdown to the bidding start and the submit button state
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // A Timer task runs on the Timer's own thread, so all view changes are posted to the
            // UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Ticks that arrive before showBid has set the countdowns return here. Without
                    // this guard, the zero countdowns would at once fall into the end branch
                    // below.
                    if (!isCountdownSet) {
                        return;
                    }
                    // Both counters move together, so the start/end ordering that came from the
                    // server snapshot is kept.
                    startCountdown -= 1000;
                    endCountdown -= 1000;
                    // Splits the remaining start time into parts. For example, 3,723,000 ms gives
                    // 0 days, 1 hour, 2 minutes and 3 seconds. Days are computed but left out of
                    // the text, so 26 hours left shows hours as 02.
                    long countddownDays = startCountdown / (1000 * 60 * 60 * 24);
                    long countddownHours = (startCountdown / (1000 * 60 * 60) - 24 * countddownDays);

                    long countddownMin = (startCountdown / (1000 * 60) - 24 * countddownDays * 60 - 60 * countddownHours);

                    long countddownS = (startCountdown / 1000 - 24 * countddownDays * 60 * 60 - 60 * countddownHours * 60 - 60 * countddownMin);

                    // Each part is zero-padded to two digits, so the example above becomes
                    // "01:02:03".
                    if (countddownHours < 10) {
                        whenStart = "0" + countddownHours + ":";
                    } else {
                        whenStart = countddownHours + ":";
                    }
                    if (countddownMin < 10) {
                        whenStart += "0" + countddownMin + ":";
                    } else {
                        whenStart += countddownMin + ":";
                    }
                    if (countddownS < 10) {
                        whenStart += "0" + countddownS;
                    } else {
                        whenStart += countddownS;
                    }
                    // Exact equality, so the refetch runs on the tick where the remaining time
                    // lands on zero. GetBiddingAsy then reloads the snapshot and redraws through
                    // initdatas.
                    if (startCountdown == 0) {
                        toast("开始竞标");
                        new GetBiddingAsy().execute();
                    }
                    // Refetches when bidding closes, so the screen switches to the waiting or
                    // result panel.
                    if (endCountdown == 0) {
                        new GetBiddingAsy().execute();
                    }

                    // The branches follow the bidding window: before start the button shows the
                    // countdown, during the window it allows bidding, and after the end the timer
                    // stops.
                    if (startCountdown > 0) {
                        isAllowBid = false;
                        btn_submit.setText("离竞标开始还有" + whenStart);
                        btn_submit.setBackgroundResource(R.drawable.xfb_iv_buy_score);
                    } else if (endCountdown > 0) {
                        isAllowBid = true;
                        btn_submit.setText("竞标出价");
                        btn_submit.setBackgroundResource(R.drawable.xfb_btn_buy_score);
                        btn_submit.setTextColor(getResources().getColor(R.color.white));
                    } else if (endCountdown < 0) {
                        // Cancels the Timer and this task, and nulls the field so the check is not
                        // repeated. The same Timer cannot be scheduled again afterwards.
                        timer.cancel();
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                        isAllowBid = false;
                        btn_submit.setText("竞标结束");
                        btn_submit.setBackgroundResource(R.drawable.xfb_iv_buy_score);
                        btn_submit.setTextColor(getResources().getColor(R.color.gray_other));
                    }

                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: views must exist before registerListener wires them, and initdatas must
        // set userInfo before its bindnewcode is read below.
        setContentView(R.layout.xfb_bidding);

        initViews();
        registerListener();
        initdatas();
        // A user with no bound project gets a dialog whose only button closes the screen. The
        // fetch below still starts.
        if (StringUtils.isNullOrEmpty(userInfo.bindnewcode)) {
            SolvivoDialog.Builder builder = new SolvivoDialog.Builder(BiddingActivity.this)
                    .setMessage("对不起，您还没有绑定楼盘！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.show();
        }
        // Always refetches, even when initdatas has just drawn a cached snapshot, so the screen is
        // redrawn from current server data.
        new GetBiddingAsy().execute();
        // Ticks do nothing until showBid has set the countdowns, because a tick that finds
        // endCountdown below zero cancels this Timer for good, and a cancelled Timer cannot be
        // scheduled again.
        timer.schedule(timerTask, 1000, 1000);

        Analytics.showPageView("新房帮app-2.6.1-榜首竞标页");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns to login whenever the session is gone. The "date" extra and the last known
        // username go along, and this screen closes.
        if (!mApp.isLogined()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("date", "2");
            if (mApp.getUserInfo_Xfb() != null) {
                intent.putExtra("username", mApp.getUserInfo_Xfb().username);
            }
            startActivity(intent);

            finish();
        }
    }

    private void initdatas() {
        // Reads both the user and the bidding snapshot back from the app object. GetBiddingAsy
        // stores into that same object before calling here, so this method serves both the first
        // draw and each refresh.
        userInfo = mApp.getUserInfo_Xfb();
        info = mApp.getBiddingInfo();

        // The reminder checkbox state is stored per userid. Because registerListener runs before
        // this, setChecked here also reaches the checkbox listener whenever the stored value
        // differs from the box.
        boolean isBidOn = mApp.getSettingManager_Xfb().isBidBoxOn(userInfo.userid);
        cb_bid.setChecked(isBidOn);

        // The isbidding flag that this sets changes how GetBiddingAsy shows progress and how it
        // handles a failed fetch.
        if (info != null) {
            showBiddinginfos();
            isbidding = true;
        } else {
            isbidding = false;
        }
    }

    private void initViews() {
        show_rl_cb_tv = (RelativeLayout) findViewById(R.id.show_rl_cb_tv);
        ll_use_score_money = (LinearLayout) findViewById(R.id.ll_use_score_money);
        hongbaoRelativeLayout = (RelativeLayout) findViewById(R.id.hongbao_input_rl_bidding);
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
        line1 = (View) findViewById(R.id.line1);
        line2 = (View) findViewById(R.id.line2);
        line3 = (View) findViewById(R.id.line3);

        cb_bid = (CheckBox) findViewById(R.id.cb_bid);
        iv_error = (ImageView) findViewById(R.id.iv_error);
        iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
        btn_header_right = (Button) findViewById(R.id.btn_header_right);
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        rl_hongbao = (RelativeLayout) findViewById(R.id.rl_hongbao);
        rl_allmoney = (RelativeLayout) findViewById(R.id.rl_allmoney);
        et_hongbao = (TextView) findViewById(R.id.hongbao_input_tv_rl_bidding);

        // The popup's content is inflated once. Its buttons are wired in registerListener, and
        // every PopupWindow that showPop creates reuses this same view.
        myView = LayoutInflater.from(mContext).inflate(R.layout.xfb_bidding_more, null);
        btn_search = (Button) myView.findViewById(R.id.btn_search);
        btn_about = (Button) myView.findViewById(R.id.btn_about);
        btn_result = (Button) myView.findViewById(R.id.btn_result);
        // Looked up in the activity layout, not in the popup content, unlike the three buttons
        // above it.
        btn_see_400_call = (Button) this.findViewById(R.id.btn_see_400_call);

        ll_rule = (TextView) findViewById(R.id.ll_rule);
        ll_line = (LinearLayout) findViewById(R.id.ll_line);
        sv_infos = (ScrollView) findViewById(R.id.sv_infos);
        fl_recommend_pop_bg = (FrameLayout) findViewById(R.id.fl_recommend_pop_bg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The visible frame's top is the status bar height. It is read again on every focus
        // change.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusbarHeight = frame.top;

    }

    private void showPop() {
        // Acts as a toggle. The first press creates and shows the popup. A press while it is
        // showing dismisses it and drops it. A press after it was closed another way builds a
        // fresh one.
        if (mypopView == null) {
            mypopView = new PopupWindow(myView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mypopView.setBackgroundDrawable(new ColorDrawable(0));
            mypopView.setOutsideTouchable(true);
            // showAtLocation counts y from the top of the window, so the status bar height is
            // added to the header height to place the popup right under the header, 10 px from the
            // right edge.
            mypopView.showAtLocation(rl_header, Gravity.TOP | Gravity.RIGHT, 10, rl_header.getHeight() + statusbarHeight);
            fl_recommend_pop_bg.setVisibility(View.VISIBLE);
            mypopView.update();
        } else {
            if (mypopView.isShowing()) {
                mypopView.dismiss();
                mypopView = null;
            } else {
                mypopView = null;
                mypopView = new PopupWindow(myView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                mypopView.setBackgroundDrawable(new ColorDrawable(0));
                mypopView.setOutsideTouchable(true);
                mypopView.showAtLocation(rl_header, Gravity.TOP | Gravity.RIGHT, 10, rl_header.getHeight() + statusbarHeight);
                fl_recommend_pop_bg.setVisibility(View.VISIBLE);
                mypopView.update();
            }
        }

        // Attached after showing and only to a live popup. It hides the dimmed overlay however the
        // popup gets closed.
        if (mypopView != null) {
            mypopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    fl_recommend_pop_bg.setVisibility(View.GONE);
                }
            });
        }
    }

    private void registerListener() {
        // The activity handles every click itself in onClick, including clicks on the popup
        // buttons.
        hongbaoRelativeLayout.setOnClickListener(this);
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
        iv_error.setOnClickListener(this);

        // Number-only input. Non-numeric text can still reach the parsers below, which is why each
        // parse is wrapped.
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
                // Recomputes the running total shown in tv_all_money from both fields whenever the
                // amount changes. Text is large and bold when filled, small and grey when empty.
                long money = 0;
                long hongbao = 0;
                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    et_score.setTextSize(17);
                    et_score.setTextColor(getResources().getColor(R.color.black_other));
                    et_score.setTypeface(null, Typeface.BOLD);
                    try {
                        money = Long.valueOf(et_score.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else {
                    et_score.setTextSize(14);
                    et_score.setTextColor(getResources().getColor(R.color.gray_other));
                    et_score.setTypeface(null, Typeface.NORMAL);

                }
                // A coupon label without "元", such as "未使用(3张可用)", stays whole after the split. It
                // contains "用", so it is skipped and counts 0. With "300" typed and a "50元红包"
                // label, the total reads 350.
                if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString()) && !StringUtils.isNullOrEmpty(et_hongbao.getText().toString().split("元")[0])){
                    try {
                        if(!et_hongbao.getText().toString().split("元")[0].contains("用")){
                            hongbao =   Long.valueOf(et_hongbao.getText().toString().split("元")[0]);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }


                // Long addition. The shown total never includes fractions, even though doBid later
                // parses the same fields as floats.
                tv_all_money.setText(String.valueOf(money + hongbao));

            }

        });

        et_hongbao.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the cash watcher for changes to the coupon label, keeping tv_all_money
                // in step.
                long money = 0;
                long hongbao = 0;

                if (!StringUtils.isNullOrEmpty(s.toString())) {
                    et_hongbao.setTextSize(17);
                    et_hongbao.setTextColor(getResources().getColor(R.color.black_other));
                    et_hongbao.setTypeface(null, Typeface.BOLD);
                    if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString()) && !StringUtils.isNullOrEmpty(et_hongbao.getText().toString().split("元")[0])) {
                        // Requires text after the "元". "50元红包" splits into two parts and adds 50.
                        // "50元" leaves one part, because split drops trailing empty strings, so it
                        // adds 0.
                        if (et_hongbao.getText().toString().split("元").length>1) {
                            try {
                                hongbao = Long.valueOf(et_hongbao.getText().toString().split("元")[0]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    et_hongbao.setTextSize(14);
                    et_hongbao.setTextColor(getResources().getColor(R.color.gray_other));
                    et_hongbao.setTypeface(null, Typeface.NORMAL);
                }
                // Reads the cash field fresh, so the total stays right whichever field changed
                // last.
                if (!StringUtils.isNullOrEmpty(et_score.getText().toString())) {
                    try {
                        money = Long.valueOf(et_score.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                tv_all_money.setText(String.valueOf(money + hongbao));
            }
        });


        // Saves the reminder choice against the current userid at once.
        cb_bid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Analytics.trackEvent("新房帮app-2.6.1-榜首竞标页", "点击", "提醒我参加竞标");
                mApp.getSettingManager_Xfb().setBidBox(isChecked, userInfo.userid);
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first for every view, before the cases below.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_search:
                Analytics.trackEvent("新房帮app-2.6.1-榜首竞标-更多", "点击", "竞标历史查询");
                // The three popup buttons dismiss the popup before leaving the screen.
                mypopView.dismiss();
                Intent intent1 = new Intent(mContext, BidhistoryListActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_header_left:
                finish();
                break;
            case R.id.iv_error:
                // The retry path repeats the onCreate start-up steps: reload the cached state,
                // check the bound project, then refetch.
                initdatas();
                if (StringUtils.isNullOrEmpty(userInfo.bindnewcode)) {
                    SolvivoDialog.Builder builder = new SolvivoDialog.Builder(BiddingActivity.this)
                            .setMessage("对不起，您还没有绑定楼盘！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.show();
                }
                new GetBiddingAsy().execute();
                break;
            case R.id.btn_submit:
                Analytics.trackEvent("新房帮app-2.6.1-榜首竞标页", "点击", "出价");
                doBid();
                break;
            case R.id.btn_header_right:
                Analytics.trackEvent("新房帮app-2.6.1-竞标榜首页", "点击", "更多");
                showPop();
                break;
            case R.id.btn_wallet:
                Analytics.trackEvent("新房帮app-2.6.1-竞标榜首页", "点击", "钱包标签");
                // Switching tabs clears both inputs. This fires both watchers and resets the total
                // to 0. showBiddinginfos then redraws the hints and coupon label for the new mode.
                ll_line.setVisibility(View.VISIBLE);

                select_place = 1;
                et_hongbao.setText("");
                et_score.setText("");
                btn_wallet.setBackgroundResource(R.drawable.xfb_btn_score_selected);
                btn_score.setBackgroundResource(R.drawable.xfb_btn_score_unselect);
                btn_score.setTextColor(getResources().getColor(R.color.black));
                btn_wallet.setTextColor(getResources().getColor(R.color.white));
                btn_red_packet.setBackgroundResource(R.drawable.xfb_iv_score_unselect);
                btn_red_packet.setTextColor(getResources().getColor(R.color.black));
                rl_allmoney.setVisibility(View.VISIBLE);
                rl_hongbao.setVisibility(View.VISIBLE);
                showBiddinginfos();
                break;
            case R.id.btn_score:
                Analytics.trackEvent("新房帮app-2.6.1-竞标榜首页", "点击", "积分标签");
                // Score mode hides the coupon and total rows, since BidAsy sends money and hongbao
                // as "0" for score bids.
                select_place = 0;
                et_hongbao.setText("");
                et_score.setText("");
                ll_line.setVisibility(View.GONE);
                btn_wallet.setBackgroundResource(R.drawable.xfb_btn_score_unselect1);
                btn_score.setBackgroundResource(R.drawable.xfb_btn_score_selected1);
                btn_score.setTextColor(getResources().getColor(R.color.white));
                btn_wallet.setTextColor(getResources().getColor(R.color.black));
                btn_red_packet.setBackgroundResource(R.drawable.xfb_iv_score_unselect);
                btn_red_packet.setTextColor(getResources().getColor(R.color.black));
                rl_allmoney.setVisibility(View.GONE);
                rl_hongbao.setVisibility(View.GONE);
                showBiddinginfos();
                break;
            case R.id.btn_red_packet:
                Analytics.trackEvent("新房帮app-2.6.1-竞标榜首页", "点击", "红包标签");
                // Unlike the other two tabs, this one leaves the inputs and the row visibility as
                // they are.
                select_place = 2;
                btn_red_packet.setBackgroundResource(R.drawable.xfb_iv_score_selected1);
                btn_red_packet.setTextColor(getResources().getColor(R.color.white));
                btn_score.setBackgroundResource(R.drawable.xfb_iv_redpacket_n);
                btn_wallet.setBackgroundResource(R.drawable.xfb_iv_score_unselect1);
                btn_score.setTextColor(getResources().getColor(R.color.black));
                btn_wallet.setTextColor(getResources().getColor(R.color.black));
                showBiddinginfos();
                break;
            case R.id.hongbao_input_rl_bidding:
                // Opens the coupon picker with request code 1. onActivityResult writes the chosen
                // coupon into et_hongbao and info.
                Intent intent = new Intent(mContext, MyBonusActivity.class);
                intent.putExtra("FromBiddingActivity", "BiddingActivity");
                startActivityForResult(intent, 1);

                break;
            case R.id.btn_see_400_call:
                Analytics.trackEvent("新房帮app-2.6.1-竞标榜首页", "点击", "榜首400来电");
                Intent intent2 = new Intent(mContext, BidEffectActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_rule:
                Intent intent3 = new Intent(mContext, ScoreRulesActivity.class);
                intent3.putExtra("from", "biddingeffect");
                // City initials come from getPinYinHeadChar. Any exception there, for example from
                // a null city, leaves the extra null rather than stopping the screen.
                String szm_city = null;
                try {
                    szm_city = getPinYinHeadChar(userInfo.city);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent3.putExtra("city", szm_city);
                intent3.putExtra("bindnewcode", userInfo.bindnewcode);
                UtilsLog.e("city", userInfo.city);
                UtilsLog.e("bindnewcode", userInfo.bindnewcode);
                startActivityForAnima(intent3);

                break;
            case R.id.btn_result:
                Analytics.trackEvent("新房帮app-2.6.1-榜首竞标-更多", "点击", "榜首400来电");
                mypopView.dismiss();
                Intent intent5 = new Intent(mContext, BidEffectActivity.class);
                startActivity(intent5);
                break;
            case R.id.btn_about:
                mypopView.dismiss();
                Analytics.trackEvent("新房帮app-2.6.1-榜首竞标-更多", "点击", "关于榜首竞标");
                Intent intent4 = new Intent(mContext, BidAboutInfoActivity.class);
                startActivity(intent4);
                break;
        }
    }


    private void doBid() {
        // Starts each attempt from -1, so an earlier wallet bid cannot route this one through the
        // password screen.
        judge_money = -1;
        // The server snapshot must allow bidding right now. The local window check below then
        // follows.
        if ((info.allowNow).equals("1")) {
            if (isAllowBid) {
                if (select_place == 0) {
                    long minscore = 0;
                    // Missing numbers count as 0. An empty minScore therefore means any positive
                    // input passes the minimum check.
                    if (!StringUtils.isNullOrEmpty(info.minScore)) {
                        minscore = Long.valueOf(info.minScore);
                    }
                    long inptuScore = 0;
                    long avaiableScore = 0;

                    if (!StringUtils.isNullOrEmpty(info.myinfo_score)) {
                        avaiableScore = Long.valueOf(info.myinfo_score);
                    }

                    try {
                        // An unparsable input leaves inptuScore at 0. The empty check below runs
                        // first, so only non-empty but bad text reaches the comparisons as 0.
                        inptuScore = Long.valueOf(et_score.getText().toString());
                    } catch (Exception e) {
                    }

                    if (StringUtils.isNullOrEmpty(et_score.getText().toString())) {
                        showCheckToast("请输入积分数", "");
                    } else {
                        // Checks run in this order. With minScore 50 and 200 available: input 300
                        // fails the balance check, input 30 fails the minimum, input 80 opens the
                        // confirm dialog. Available below 50 fails before either.
                        if (avaiableScore < minscore) {
                            showCheckToast("您的可用积分低于竞标出价的最低积分", "");
                        } else {
                            if (avaiableScore < inptuScore) {
                                showCheckToast("请输入不高于可用积分（余额）的数值", "");
                            } else {
                                if (inptuScore < minscore) {
                                    showCheckToast("对不起！", ("您一次最低使用" + minscore + "积分"));

                                } else {
                                    showBidDialog(STEP1, (et_score.getText().toString() + "积分"));
                                }
                            }
                        }
                    }

                } else if (select_place == 1) {
                    // At least one of cash or coupon must be present. A coupon-only bid is
                    // accepted.
                    if (StringUtils.isNullOrEmpty(et_score.getText().toString()) && StringUtils.isNullOrEmpty(et_hongbao.getText().toString())) {
                        showCheckToast("请输入现金或者红包", "");
                    } else {
                        float minmoney = 0;
                        float inptumoney = 0;
                        float inputhongbao = 0;
                        float avaiableMoney = 0;
                        if (!StringUtils.isNullOrEmpty(info.minMoney)) {
                            minmoney = Float.valueOf((info.minMoney));
                            UtilsLog.e("info.minMoney", info.minMoney);
                        }
                        try {
                            // Parsed as a float, so cash like "99.5" works here, while the
                            // watchers would count it as 0.
                            inptumoney = Float.valueOf((et_score.getText().toString()));
                            // judge_money is reset to -1 on each submit and updated only when the
                            // cash field parses. It decides in
                            // both confirm dialogs whether the bid goes through the transaction
                            // password screen (above 0) or is sent directly by BidAsy.
                            judge_money = inptumoney;
                        } catch (Exception e) {

                        }

                        try {
                            if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString()) && !StringUtils.isNullOrEmpty(et_hongbao.getText().toString().split("元")[0])) {
                                inputhongbao = Float.valueOf((et_hongbao.getText().toString().split("元")[0]));
                            }
                        } catch (Exception e) {

                        }
                        moneyNum = inptumoney + "元";
                        hongbaoNum = inputhongbao + "元";
                        allMoney = inptumoney + inputhongbao + "";
                        UtilsLog.e("allMoney", allMoney);

                        // Commas are stripped first, so a balance of "1,200.50" becomes 1200.5.
                        if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money)) {
                            avaiableMoney = Float.valueOf(info.myinfo_avaliable_money.replace(",", ""));
                        }
                        // Example with minMoney 100, balance 1000, cash 80 and a "30元红包" coupon:
                        // 80 is within the balance, 1000 + 30 reaches 100, and 80 + 30 = 110
                        // passes the final minimum, so the dialog shows "110.0元".
                        if (inptumoney > avaiableMoney) {
                            showCheckToast("您的钱包余额不足，请充值后参与竞标", "");
                        } else if (avaiableMoney + inputhongbao < minmoney) {
                            showCheckToast("竞标最小金额不能低于" + minmoney, "");
                        } else if (avaiableMoney < inptumoney) {
                            showCheckToast("请输入不高于可用现金的数值", "");
                        } else {
                            if (inptumoney + inputhongbao < minmoney) {
                                showCheckToast("竞标最小金额不能低于" + minmoney, "");
                            } else {
                                // allMoney adds the two floats before the string concatenation,
                                // which is why it reads "110.0" rather than "80.030.0". moneyNum
                                // and hongbaoNum are set just above for the dialog breakdown.
                                showBidDialog(0, allMoney + "元");
                            }
                        }
                    }
                } else if (select_place == 2) {
                    float minmoney = 0;
                    float avaiableMoney = 0;
                    if (!StringUtils.isNullOrEmpty(info.minMoney)) {
                        minmoney = Float.valueOf((info.minMoney));
                    }
                    // In coupon mode the amount is typed into the same et_score field that the
                    // other modes use.
                    float inptumoney = StringUtils.isNullOrEmpty(et_score.getText().toString()) ? 0 : Float.valueOf((et_score.getText().toString()));

                    // Checked against the coupon balance, not the wallet balance, again with
                    // commas stripped first.
                    if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money_hb)) {
                        avaiableMoney = Float.valueOf(info.myinfo_avaliable_money_hb.replace(",", ""));
                    }

                    if (avaiableMoney < minmoney) {
                        toast("您的可用红包金额低于竞标出价的最低金额");
                    } else {
                        if (avaiableMoney < inptumoney) {
                            toast("请输入不高于可用积分（余额）的数值");
                        } else {
                            if (inptumoney < minmoney) {
                                toast("竞标最小金额不能低于" + minmoney);
                            } else {
                                // The no-argument dialog takes this path. doBid never raises
                                // judge_money in this mode, so its confirm goes straight to
                                // BidAsy.
                                showBidDialog();
                            }
                        }
                    }

                }
            }
        } else {
            toast("当前不允许出价！");
        }
    }

    /**
     * Confirm dialog for score and wallet bids. It shows the total and, through moneyNum and
     * hongbaoNum, the cash and coupon split.
     */
    private void showBidDialog(final int type, String all) {
        BidDialog.Builder builder = new BidDialog.Builder(mContext).
                setType(type).
                setAll(all).
                setHongbao(hongbaoNum).
                setMoney(moneyNum).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // A positive cash amount sends the bid through TransactionPasswordActivity
                        // with everything it needs. With no cash, the bid is posted directly.
                        if (judge_money > 0) {
                            Intent intent = new Intent(mContext, TransactionPasswordActivity.class);
                            intent.putExtra("userid", userInfo.userid);
                            intent.putExtra("resulttime", resulttime);

                            if (!StringUtils.isNullOrEmpty(et_score.getText().toString())) {
                                intent.putExtra("mybid", et_score.getText().toString());
                            } else {
                                intent.putExtra("mybid", "0");
                            }
                            intent.putExtra("tip_tiptext", info.tip_tiptext);
                            intent.putExtra("newcode", userInfo.bindnewcode);
                            intent.putExtra("money", et_score.getText().toString());
                            intent.putExtra("hongbaoid", info.coupon_id);
                            intent.putExtra("hongbaotype", info.coupon_type);
                            // Only the amount before "元" is passed. An empty label sends an empty
                            // string.
                            if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString()) && !StringUtils.isNullOrEmpty(et_hongbao.getText().toString().split("元")[0])) {
                                intent.putExtra("hongbao", et_hongbao.getText().toString().split("元")[0]);
                            } else {
                                intent.putExtra("hongbao", "");
                            }

                            // Uses request code 2. Any result for code 2 makes onActivityResult
                            // finish this screen.
                            startActivityForResult(intent, 2);
                            finish();
                        } else {
                            new BidAsy().execute();
                        }
                    }
                }).
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirm dialog for coupon-only bids. It builds a plain text message instead of using
     * BidDialog.
     */
    private void showBidDialog() {
        String titileString = "";
        if (select_place == 0) {
            titileString = "您将出价" + et_score.getText().toString() + "积分来竞标榜首";
        } else {
            // The typed amount fills both the total and the coupon part of the message, with cash
            // shown as 0.
            titileString = "您将出价" + et_score.getText().toString() + "元来竞标榜首\n 其中现金0元,红包" + et_score.getText().toString() + "元";
        }
        SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext).setMessage(titileString).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Same routing rule as the other confirm dialog.
                if (judge_money > 0) {
                    Intent intent = new Intent(mContext, TransactionPasswordActivity.class);
                    intent.putExtra("resulttime", resulttime);
                    if (!StringUtils.isNullOrEmpty(et_score.getText().toString())) {
                        intent.putExtra("mybid", et_score.getText().toString());
                    } else {
                        intent.putExtra("mybid", "0");
                    }
                    intent.putExtra("tip_tiptext", info.tip_tiptext);
                    intent.putExtra("userid", userInfo.userid);
                    intent.putExtra("newcode", userInfo.bindnewcode);
                    intent.putExtra("money", et_score.getText().toString());
                    intent.putExtra("hongbaoid", info.coupon_id);
                    intent.putExtra("hongbaotype", info.coupon_type);
                    if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString()) && !StringUtils.isNullOrEmpty(et_hongbao.getText().toString().split("元")[0])) {
                        intent.putExtra("hongbao", et_hongbao.getText().toString().split("元")[0]);
                    } else {
                        intent.putExtra("hongbao", et_hongbao.getText().toString().split("元")[0]);
                    }
                    intent.putExtra("tip_tiptext", info.tip_tiptext);
                    startActivityForResult(intent, 2);
                } else {
                    new BidAsy().execute();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @SuppressLint("SimpleDateFormat")
    private void showBiddinginfos() {
        // Both flags start false and are worked out inside startShowBidding from the parsed dates.
        boolean isend = false;
        boolean isresult = false;

        // The amount label follows the mode: score for mode 0, cash for both other modes.
        if (select_place == 0) {
            tv_score.setText("积分");
        } else {
            tv_score.setText("现金");
        }
        if (info != null) {

            // Server times must use this exact pattern. A time the parser rejects leaves an
            // earlier Date in place, or null on first load, which triggers the error view below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date_now = sdf.parse(info.serverCurrentTime);
                date_start = sdf.parse(info.bidBeginTime);
                date_end = sdf.parse(info.bidEndTime);
                data_result = sdf.parse(info.bidResultTime);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // All four times are needed. The panel choice compares now with the end and result
            // times, and the countdown uses the start and end.
            if (date_now != null && date_start != null && date_end != null && data_result != null) {
                startShowBidding(isend, isresult);
            } else {
                ll_result.setVisibility(View.GONE);
                tv_tishi.setVisibility(View.GONE);
                ll_bidding.setVisibility(View.GONE);
                iv_error.setVisibility(View.VISIBLE);
                toast("网络错误");
            }
        }
    }

    private void startShowBidding(boolean isend, boolean isresult) {
        // Strictly after: at exactly the end time, isend stays false.
        if (date_now.compareTo(date_end) > 0) {
            isend = true;
        }
        if (date_now.compareTo(data_result) > 0) {
            isresult = true;
        }
        if (info != null) {
            tv_tishi.setText(info.tip_tiptext);

            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            // Keeps only the time of day of the result time. It is reused in the waiting messages
            // and passed to later screens.
            resulttime = df.format(data_result);

            // The panel is chosen first by the user's own bid status. Empty means the user has not
            // bid, and then whether a winner exists decides the view.
            if (StringUtils.isNullOrEmpty(info.mybidinfo_bidstatus)) {
                if (StringUtils.isNullOrEmpty(info.bidres_money) && StringUtils.isNullOrEmpty(info.bidres_score)) {
                    // No winner and the result time has passed means nobody bid. The result panel
                    // shows the "nobody" image with the "无" placeholders.
                    if (isresult) {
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
                        iv_issuccess.setBackgroundResource(R.drawable.xfb_iv_bid_none);
                        show_rl_cb_tv.setVisibility(View.VISIBLE);
                        ll_state_result.setVisibility(View.VISIBLE);
                        tv_issuccess.setText("今天无人参与竞标，明天再来吧！");
                        tv_none_tishi.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                        line3.setVisibility(View.GONE);

                    } else {
                        // Bidding has closed but results are not out yet, and the user did not
                        // take part. The state line shows when results come out.
                        if (isend) {
                            tv_state.setVisibility(View.VISIBLE);
                            tv_wait_tishi.setVisibility(View.GONE);
                            ll_success_bid.setVisibility(View.GONE);
                            ll_failure_bid.setVisibility(View.GONE);
                            ll_success_bid_s.setVisibility(View.GONE);
                            ll_bidding.setVisibility(View.GONE);
                            ll_result.setVisibility(View.VISIBLE);
                            show_rl_cb_tv.setVisibility(View.VISIBLE);
                            tv_valid.setVisibility(View.GONE);

                            iv_issuccess.setVisibility(View.VISIBLE);
                            iv_issuccess.setBackgroundResource(R.drawable.xfb_iv_bid_none);
                            tv_issuccess.setText("您未参与明天的榜首竞标，下次再来吧！");
                            tv_state.setText(resulttime + "将公布竞标者，请耐心等候");
                        } else {
                            // Still inside or before the bidding window: the form is shown, and
                            // showBid sets up the countdown and hints.
                            ll_bidding.setVisibility(View.VISIBLE);
                            ll_result.setVisibility(View.GONE);
                            show_rl_cb_tv.setVisibility(View.VISIBLE);
                            showBid();

                        }
                    }
                } else {
                    // A winner exists but the user did not bid. Only the winner block is shown,
                    // with the user's own bid shown as "无".
                    ll_success_bid_s.setVisibility(View.GONE);

                    iv_issuccess.setVisibility(View.VISIBLE);
                    iv_issuccess.setBackgroundResource(R.drawable.xfb_iv_bid_none);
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
                    show_rl_cb_tv.setVisibility(View.VISIBLE);
                    tv_issuccess.setText("您没有参与明天的榜首竞标，下次再来吧！");
                    tv_failure_bid.setText("我的出价:无");
                    tv_failure_time.setText("出价时间:无");
                    tv_bidding_name.setText("中标者:" + info.bidres_realname);
                    // The winner's amount may be in score or in money. When both are set, the
                    // money check runs second and replaces the score. "0" and "0.00" count as
                    // unset.
                    if (!StringUtils.isNullOrEmpty(info.bidres_score)
                            && !info.bidres_score.equals("0")) {
                        tv_score_num.setText(info.bidres_score);
                        tv_type.setText("积分");
                        tv_success_time.setText("出价时间:" + info.bidres_biddate);
                    }
                    if (!StringUtils.isNullOrEmpty(info.bidres_money)
                            && !info.bidres_money.equals("0.00")) {
                        tv_score_num.setText(info.bidres_money);
                        tv_type.setText("元");
                        tv_success_time.setText("出价时间:" + info.bidres_biddate);
                    }
                }
            } else if (info.mybidinfo_bidstatus.equals("wait")) {
                // The user has bid and is waiting for results.
                showWait();
            } else if (info.mybidinfo_bidstatus.equals("payback")) {
                ll_success_bid_s.setVisibility(View.GONE);

                iv_issuccess.setBackgroundResource(R.drawable.xfb_bidding_failure);
                tv_valid.setVisibility(View.GONE);
                tv_state.setVisibility(View.GONE);
                tv_wait_tishi.setVisibility(View.GONE);
                show_rl_cb_tv.setVisibility(View.VISIBLE);
                ll_bidding.setVisibility(View.GONE);
                ll_result.setVisibility(View.VISIBLE);
                ll_state_result.setVisibility(View.VISIBLE);
                ll_failure_bid.setVisibility(View.VISIBLE);

                bidFail();
            } else if (info.mybidinfo_bidstatus.equals("success")) {
                ll_success_bid_s.setVisibility(View.VISIBLE);

                iv_issuccess.setBackgroundResource(R.drawable.xfb_bidding_success);
                ll_success_bid.setVisibility(View.GONE);
                tv_valid.setVisibility(View.VISIBLE);
                tv_state.setVisibility(View.GONE);
                tv_wait_tishi.setVisibility(View.GONE);
                show_rl_cb_tv.setVisibility(View.VISIBLE);
                ll_bidding.setVisibility(View.GONE);
                ll_result.setVisibility(View.VISIBLE);
                ll_state_result.setVisibility(View.VISIBLE);
                ll_failure_bid.setVisibility(View.GONE);
                bidSuccess();
            }
        }
    }

    private void bidSuccess() {

        // Names the user's bound project from userInfo. The validity day comes from info.bidDate.
        tv_issuccess.setText("恭喜您已成功获得" + userInfo.bindprojname + "详情页置业顾问排行榜的榜首位置，再接再厉哦！");
        tv_valid.setText("有效期:" + info.bidDate + "一天");
        if (!StringUtils.isNullOrEmpty(info.mybidinfo_score)
                && !info.mybidinfo_score.equals("0")) {
            tv_score_num_s.setText(info.mybidinfo_score);
            tv_type_s.setText("积分");
            tv_success_time_s.setText("出价时间:" + info.mybidinfo_biddate);
        }
        // When both are set, the money amount overrides the score shown just above, as in the
        // winner display.
        if (!StringUtils.isNullOrEmpty(info.mybidinfo_money)
                && !info.mybidinfo_money.equals("0.00")) {
            tv_score_num_s.setText(info.mybidinfo_money);
            tv_type_s.setText("元");
            tv_success_time_s.setText("出价时间:" + info.mybidinfo_biddate);
        }
    }

    private void showWait() {
        show_rl_cb_tv.setVisibility(View.VISIBLE);
        ll_success_bid_s.setVisibility(View.GONE);
        tv_valid.setVisibility(View.GONE);
        tv_state.setVisibility(View.VISIBLE);
        tv_wait_tishi.setVisibility(View.VISIBLE);
        ll_bidding.setVisibility(View.GONE);
        ll_result.setVisibility(View.VISIBLE);
        ll_state_result.setVisibility(View.GONE);
        ll_failure_bid.setVisibility(View.GONE);
        // The button that opens the bid-effect screen is hidden while waiting.
        btn_see_400_call.setVisibility(View.GONE);
        tv_state.setText(resulttime + "将公布竞标者，请耐心等候");

        showBidMoneyOrScore();
    }

    private void showBidMoneyOrScore() {
        // Writes the user's own amount into both the success and failure rows, so whichever row is
        // visible has it. Score is not tested against "0" here, unlike money.
        if (!StringUtils.isNullOrEmpty(info.mybidinfo_score)) {
            tv_score_num.setText(info.mybidinfo_score);
            tv_type.setText("积分");
            tv_failure_bid.setText("我的出价" + info.mybidinfo_score + "积分（已还返）");
            tv_success_time.setText("出价时间:" + info.mybidinfo_biddate);
            tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);
        }
        if (!StringUtils.isNullOrEmpty(info.mybidinfo_money)
                && !info.mybidinfo_money.equals("0.00")) {
            tv_score_num.setText(info.mybidinfo_money);
            tv_type.setText("元");
            tv_failure_bid.setText("我的出价" + info.mybidinfo_money + "元（已还返）");
            tv_success_time.setText("出价时间:" + info.mybidinfo_biddate);
            tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);
        }
    }

    private void bidFail() {
        tv_issuccess.setText("很遗憾，你没有竞得明天的榜首位置，下次再来试试吧！");
        // The winner's name is shown even when the winner's amount rows end up hidden below.
        tv_bidding_name.setText("中标者:" + info.bidres_realname);
        if (!StringUtils.isNullOrEmpty(info.bidres_score)
                && !info.bidres_score.equals("0")) {
            tv_score_num.setText(info.bidres_score);
            tv_type.setText("积分");
            tv_success_time.setText("出价时间:" + info.bidres_biddate);
        } else if ((StringUtils.isNullOrEmpty(info.bidres_money)) | ("0.00".equals(info.bidres_money)) | ("0".equals(info.bidres_money))) {
            ll_success_bid.setVisibility(View.GONE);
        }

        // A money winner fills the row. When a score was also set, this money value replaces it.
        if (!StringUtils.isNullOrEmpty(info.bidres_money)
                && !info.bidres_money.equals("0.00")) {
            tv_score_num.setText(info.bidres_money);
            tv_type.setText("元");
            tv_success_time.setText("出价时间:" + info.bidres_biddate);
        }

        // The user's own bid is shown as score if present, otherwise money. When neither is set,
        // the last branch shows 0 and "not joined" text.
        if (!StringUtils.isNullOrEmpty(info.mybidinfo_score)
                && !info.mybidinfo_score.equals("0")) {
            tv_failure_bid.setText("我的出价:" + info.mybidinfo_score + "积分");
            tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);
        } else if (!StringUtils.isNullOrEmpty(info.mybidinfo_money)
                && !info.mybidinfo_money.equals("0.00")) {
            tv_failure_bid.setText("我的出价:" + info.mybidinfo_money + "元");
            tv_failure_time.setText("出价时间:" + info.mybidinfo_biddate);

        } else if ((StringUtils.isNullOrEmpty(info.mybidinfo_score) || info.mybidinfo_score.equals("0"))
                && (StringUtils.isNullOrEmpty(info.mybidinfo_money) || info.mybidinfo_money.equals("0.00"))) {
            tv_failure_bid.setText("我的出价: 0 元");
            tv_failure_time.setText("出价时间: 未参与");
        }

    }

    private void showBid() {

        // Both countdowns are measured from the server's current time in the snapshot, so a wrong
        // device clock does not move the bidding window.
        startCountdown = (date_start.getTime() - date_now.getTime());
        endCountdown = (date_end.getTime() - date_now.getTime());
        // From here on, the timer task updates the button every second.
        isCountdownSet = true;

        // Same split as in the timer task. For example, 90,000 ms left reads "00:01:30" on the
        // button.
        long countddownDays = startCountdown / (1000 * 60 * 60 * 24);
        long countddownHours = (startCountdown / (1000 * 60 * 60) - 24 * countddownDays);

        long countddownMin = (startCountdown / (1000 * 60) - 24 * countddownDays * 60 - 60 * (countddownHours));

        long countddownS = (startCountdown / 1000 - 24 * countddownDays * 60 * 60 - 60 * countddownHours * 60 - 60 * countddownMin);

        if (countddownHours < 10) {
            whenStart = "0" + countddownHours + ":";
        } else {
            whenStart = countddownHours + ":";
        }
        if (countddownMin < 10) {
            whenStart += "0" + countddownMin + ":";
        } else {
            whenStart += countddownMin + ":";
        }
        if (countddownS < 10) {
            whenStart += "0" + countddownS;
        } else {
            whenStart += countddownS;
        }


        // Unlike the timer task, there is no branch here for a window that has already ended,
        // because startShowBidding only calls this while bidding has not ended.
        if (startCountdown > 0) {
            isAllowBid = false;

            btn_submit.setBackgroundResource(R.drawable.xfb_iv_buy_score);
            btn_submit.setText("离竞标开始还有" + whenStart);
        } else if (endCountdown > 0) {
            isAllowBid = true;
            btn_submit.setText("竞标出价");
            btn_submit.setBackgroundResource(R.drawable.xfb_btn_buy_score);
            btn_submit.setText("竞标出价");
            btn_submit.setTextColor(getResources().getColor(R.color.white));
        }

        // Hints follow the mode. Score shows the minimum score, and the cash modes show the wallet
        // balance with commas removed, or "0.00" when it is missing.
        if (select_place == 0) {
            et_score.setHint("请输入出价积分，最低" + info.minScore + "分");
        } else {
            if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money) ) {
                et_score.setHint("可用金额:" + info.myinfo_avaliable_money.replace(",", "") + "元");
            } else {
                et_score.setHint("可用金额:" + "0.00" + "元");
            }
            // The coupon label falls back in order: the preselected coupon value, then the count
            // of usable coupons, then a "no coupon" text. Only the first of these carries a "元"
            // amount that the readers parse.
            if (!StringUtils.isNullOrEmpty(info.coupon_value)) {
                et_hongbao.setText(info.coupon_value + "元红包");
            } else if (!StringUtils.isNullOrEmpty(info.coupons_num)) {
                et_hongbao.setText("未使用" + "(" + info.coupons_num + "张可用" + ")");
            } else {
                et_hongbao.setText("无可用红包");
            }
            // Colors the coupon label orange. This happens after setText, so it overrides the grey
            // that the coupon watcher may have just applied.
            Resources resource = getBaseContext().getResources();
            ColorStateList csl = resource.getColorStateList(R.color.orange);
            if (csl != null) {
                et_hongbao.setTextColor(csl);
            }
        }

        // The balance row shows available score in mode 0. It is hidden in mode 1 and shows
        // available and frozen coupon money in mode 2.
        if (select_place == 0) {
            ll_use_score_money.setVisibility(View.VISIBLE);
            tv_use_score.setText("您的可用积分:");
            tv_use_score_num.setText(info.myinfo_score);
            tv_use_money.setText("分");
            tv_use_money_num.setText("");
            tv_use_money_num_end.setText("");
        } else if (select_place == 1) {
            if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money) && !info.myinfo_avaliable_money.equals("n")) {
                info.myinfo_avaliable_money.replace(",", "");
            }
            if (!StringUtils.isNullOrEmpty(info.myinfo_avaliable_money_hb) && !info.myinfo_avaliable_money_hb.equals("n")) {
                info.myinfo_avaliable_money_hb.replace(",", "");
            }

            ll_use_score_money.setVisibility(View.GONE);

        } else if (select_place == 2) {
            String use_hongbao = "0.00";
            String frozen_hongbao = "0.00";

            // "n" and empty values both fall back to "0.00".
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null when the picker returned no data, because reading a null intent throws inside
        // the try. The else branch then restores the default coupon label.
        HongBaoInfo hongbao_info = null;
        switch (requestCode) {
            // Request 1 is the coupon picker. Its result sets the coupon label and the coupon id
            // and type that BidAsy and the password screen send.
            case 1:
                String MarsMessage = null;
                try {
                    hongbao_info = (HongBaoInfo) data.getSerializableExtra("FromHongBao");
                    MarsMessage = hongbao_info.money;
                    UtilsLog.e("hongbao_info.money", hongbao_info.money);
                    UtilsLog.e("hongbao_info.coupon_id", hongbao_info.coupon_id);
                    UtilsLog.e("hongbao_info.type_id", hongbao_info.type_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hongbao_info != null) {
                    if (!StringUtils.isNullOrEmpty(MarsMessage)) {
                        // Both labels keep the "N元" prefix, so the amount parsing elsewhere still
                        // finds N. Any other type leaves the label as it was but still updates the
                        // id and type.
                        if ("history".equals(hongbao_info.type)) {
                            MarsMessage = MarsMessage + "元历史红包";
                            et_hongbao.setText(MarsMessage);
                        }
                        if ("coupons".equals(hongbao_info.type)) {
                            MarsMessage = MarsMessage + "元红包";
                            et_hongbao.setText(MarsMessage);
                        }
                        if (!StringUtils.isNullOrEmpty(hongbao_info.coupon_id)) {
                            info.coupon_id = hongbao_info.coupon_id;
                            UtilsLog.e("info.coupon_id", info.coupon_id);
                        } else {
                            info.coupon_id = "";
                        }
                        if (!StringUtils.isNullOrEmpty(hongbao_info.type_id)) {
                            info.coupon_type = hongbao_info.type_id;
                            UtilsLog.e("info.coupon_type", info.coupon_type);
                        } else {
                            info.coupon_type = "";
                        }
                    }
                    // A cancel flag clears the chosen coupon. It runs after the selection branch,
                    // so it wins over it and resets the label to the unused count.
                    if (!StringUtils.isNullOrEmpty(hongbao_info.cencel_btn)) {
                        if (!StringUtils.isNullOrEmpty(info.coupons_num)) {
                            info.coupon_id = "";
                            info.coupon_type = "";
                            et_hongbao.setText("未使用" + "(" + info.coupons_num + "张可用" + ")");
                        } else {
                            info.coupon_id = "";
                            info.coupon_type = "";
                            et_hongbao.setText("未使用" + "(0张可用)");
                        }
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(info.coupon_value)) {
                        et_hongbao.setText(info.coupon_value + "元红包");
                    } else if (!StringUtils.isNullOrEmpty(info.coupons_num)) {
                        et_hongbao.setText("未使用" + "(" + info.coupons_num + "张可用" + ")");
                    } else {
                        et_hongbao.setText("无可用红包");
                    }
                }
                break;
            // Request 2 comes from the transaction password screen, and any result for it closes
            // this screen.
            case 2:
                finish();

                break;
            default:
                break;
        }
    }

    private void showCheckToast(String content, String content1) {
        // Custom toast with a title line and a second line, centered and long. Validation messages
        // that need no detail pass an empty second line.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.xfb_toast_frame, null);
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

    private String getPinYinHeadChar(String str) {
        String convert = "";
        // Keeps the first letter of each character's first pinyin reading and copies other
        // characters unchanged, so two Chinese characters give two lowercase letters and "A1"
        // stays "A1".
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }


    /**
     * Fetches the bidding snapshot for the current user and bound project. It is started from
     * onCreate, from the error-view retry and from the timer at each window boundary.
     */
    class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {
        Dialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking progress dialog appears only when nothing has been drawn yet. Timer
            // refreshes and other refetches after the first draw run quietly.
            if (!isbidding) {
                dialog = Utils.showProcessDialog(mContext, "正在初始化竞标数据，请稍等...");
            }
        }

        @Override
        protected BiddingInfo doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            BiddingInfo info = null;
            try {
                map.put("userid", mApp.getUserInfo_Xfb().userid);
                map.put("newcode", mApp.getUserInfo_Xfb().bindnewcode);
                // Any failure while building the request or parsing the XML returns null, which
                // onPostExecute treats as a network error.
                info = HttpApi.getBeanByPullXml("120.aspx", map, BiddingInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return info;
        }

        @Override
        protected void onPostExecute(BiddingInfo result) {
            super.onPostExecute(result);
            // Dismisses only while the activity is still alive, which avoids touching a dialog
            // whose window is gone.
            if (!isbidding && dialog != null && dialog.isShowing() && BiddingActivity.this != null && !isFinishing()) {
                dialog.dismiss();
            }
            sv_infos.setVisibility(View.VISIBLE);
            if (result != null) {
                // The result code must match and all three window times must be present before the
                // snapshot replaces the cached one. Otherwise the error view is shown, even over
                // earlier panels.
                if (result.result.equals("5200")
                        && !StringUtils.isNullOrEmpty(result.bidBeginTime)
                        && !StringUtils.isNullOrEmpty(result.bidEndTime)
                        && !StringUtils.isNullOrEmpty(result.bidResultTime)) {
                    mApp.setBiddingInfo(result);
                    // Redraws through initdatas, which re-reads the stored snapshot and sets
                    // isbidding, so later refreshes skip the progress dialog.
                    initdatas();
                } else {
                    ll_result.setVisibility(View.GONE);
                    tv_tishi.setVisibility(View.GONE);
                    ll_bidding.setVisibility(View.GONE);
                    iv_error.setVisibility(View.VISIBLE);
                    toast("网络错误");
                }
            } else {
                // On a null result, panels from a cached snapshot stay visible and only the toast
                // appears. A first load with nothing cached switches to the error view.
                if (!isbidding) {
                    ll_result.setVisibility(View.GONE);
                    tv_tishi.setVisibility(View.GONE);
                    ll_bidding.setVisibility(View.GONE);
                    iv_error.setVisibility(View.VISIBLE);
                }
                toast("网络错误");
            }
        }

    }

    /**
     * Posts the bid. It is started by the confirm dialogs when no transaction password step is
     * needed.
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
            BidResult xinPostFloor = null;
            map.put("userid", userInfo.userid);
            map.put("newcode", userInfo.bindnewcode);
            // Each mode fills the request differently. Score bids send zero money and coupon.
            // Wallet bids send cash, the coupon amount and the coupon id and type. Coupon-only
            // bids send just the amount as hongbao.
            if (select_place == 0) {
                map.put("score", et_score.getText().toString());
                map.put("money", "0");
                map.put("hongbao", "0");
            } else if (select_place == 1) {
                map.put("money", et_score.getText().toString());
                map.put("score", "0");
                if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString()) && !StringUtils.isNullOrEmpty(et_hongbao.getText().toString().split("元")[0])) {
                    map.put("hongbao", et_hongbao.getText().toString().split("元")[0]);
                } else {
                    map.put("hongbao", "");
                }
                // The coupon id and type come from info, either from the server default or from
                // what onActivityResult stored after a pick.
                map.put("hongbaoid", info.coupon_id);
                map.put("hongbaotype", info.coupon_type);
            } else if (select_place == 2) {
                map.put("hongbao", et_score.getText().toString());
            }
            try {
                xinPostFloor = HttpApi.getBeanByPullXml("209.aspx", map, BidResult.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return xinPostFloor;
        }

        @Override
        protected void onPostExecute(BidResult result) {
            super.onPostExecute(result);
            // The dialog is always created in onPreExecute, so it can be dismissed here without a
            // check.
            dialog.dismiss();
            if (result != null) {
                // On the success code, the server message is shown and the result screen opens
                // with the amounts, the result time and the unit. Then this screen closes.
                if (result.result.equals("5300")) {
                    toast(result.message);
                    Intent intent = new Intent(BiddingActivity.this, BiddingResultActivity.class);
                    intent.putExtra("resulttime", resulttime);
                    if (!StringUtils.isNullOrEmpty(et_score.getText().toString())) {
                        intent.putExtra("mybid", et_score.getText().toString());
                    } else {
                        intent.putExtra("mybid", "0");
                    }
                    // Placeholder labels such as "未使用(...)" contain "用" and are sent as coupon
                    // "0", as is an empty label.
                    if (!StringUtils.isNullOrEmpty(et_hongbao.getText().toString()) && !StringUtils.isNullOrEmpty(et_hongbao.getText().toString().split("元")[0])) {
                        try {
                            if (!et_hongbao.getText().toString().split("元")[0].contains("用")) {
                                intent.putExtra("hongbao", et_hongbao.getText().toString().split("元")[0]);
                            } else {
                                intent.putExtra("hongbao", "0");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        intent.putExtra("hongbao", "0");
                    }
                    intent.putExtra("tip_tiptext", info.tip_tiptext);
                    // The unit is score for mode 0 and money for both other modes.
                    if (select_place == 0) {
                        intent.putExtra("type", "积分");
                    } else {
                        intent.putExtra("type", "元");
                    }
                    startActivity(intent);
                    finish();

                } else {
                    // Failure text is picked in order: the error reason, then the server message,
                    // then a generic failure toast.
                    if (!StringUtils.isNullOrEmpty(result.errReasonMsg)) {
                        toast(result.errReasonMsg);
                    } else if (!StringUtils.isNullOrEmpty(result.message)) {
                        toast(result.message);
                    } else {
                        toast("竞标失败！");
                    }
                }
            } else {
                toast("网络连接异常，请重新竞标！");
            }
        }
    }

}
