/*
 * Main home screen after login, combining a scrollable body with a right-hand slide-out profile
 * panel that SideslipView manages. onCreate starts the chat, sync and reminder services, builds
 * the sliding layout, binds views and listeners, uploads local customers that have no backup yet
 * as paged XML, and pulls the server's customer list into the local DB. Each onResume sends a user
 * with no user id to login; otherwise it starts AsyncTasks for ads, profile, bound projects, loan
 * entry, bidding, wallet, sign-in and peer-circle red dots, and their onPostExecute methods update
 * views and the user info held by mApp. Clicks go through onClick, which checks the user's type
 * and approval state before opening feature screens. Shared state includes one popup slot
 * (mPopView), the ad rotation handler, the unread-count handler and the static
 * ChatService.CurrentChatHomeActivity reference.
 */
package com.solvivo.solrinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.sideslip.SideslipRightMenuView;
import com.cn.sideslip.SideslipView;
import com.solvivo.app.activity.adapter.HomeADAdapter;
import com.solvivo.app.db.DB;
import com.solvivo.app.entity.AdInfo;
import com.solvivo.app.entity.BiddingInfo;
import com.solvivo.app.entity.Customer;
import com.solvivo.app.entity.CustomerInfo;
import com.solvivo.app.entity.CustomerLog;
import com.solvivo.app.entity.IndexInfo;
import com.solvivo.app.entity.MessageInfo;
import com.solvivo.app.entity.MyWalletInfo;
import com.solvivo.app.entity.PeerInfoRed;
import com.solvivo.app.entity.ProjnameList;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.Result;
import com.solvivo.app.entity.SignInfo;
import com.solvivo.app.entity.TianXiaLoan;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.manager.XmlParserManager;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.net.NetConstants;
import com.solvivo.app.net.NetManager;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.PhotoGallery;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.chat.ChatActivity;
import com.solvivo.solrinor.activity.chat.ChatListActivity;
import com.solvivo.solrinor.activity.chat.DialogActivity;
import com.solvivo.solrinor.chatManager.tools.Chat;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;
import com.solvivo.solrinor.chatManager.tools.Tools;
import com.solvivo.solrinor.service.ChatService;
import com.solvivo.solrinor.service.RemindService;
import com.solvivo.solrinor.service.SynchImService;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：主界面与右侧滑动菜单
 *
 */
public class IndexActivity extends BaseActivity {

    /**
     * What codes the unread-count `handler` understands: C_GET_NEW_MESSAGE carries a
     * "count,count_qianke" string built by refresh_chat, and C_GET_NEW_MESSAGE_FAIL makes the
     * handler start a new count.
     */
    public static final int C_GET_NEW_MESSAGE = 10;
    public static final int C_GET_NEW_MESSAGE_FAIL = 11;

    /**
     * Clickable rows bound in initView. ll_myranking, ll_mywallet_pop, ll_userinfo, ll_setting,
     * ll_score and ll_attest live in the pop_me layout and ll_body in index_pop; the rest come
     * from the activity layout. registerListener routes most of them to onClick.
     */
    private LinearLayout ll_myranking, ll_message, ll_customer, ll_topbid, ll_apartment, ll_peercircle, ll_ask, ll_userinfo, ll_recommed,
            ll_invite, ll_sign, ll_shop, ll_score, ll_mywallet_pop, ll_toolbox, ll_getform, ll_sale_online, ll_housemanager,ll_newhouseEntrust,ll_attest,ll_setting,ll_heroestop,ll_body;
    /**
     * Built with the activity as soon as the instance is created, before onCreate runs; the
     * methods below read preferences through shareutil or through fresh ShareUtils instances.
     */
    ShareUtils share = new ShareUtils(this);
    private ImageView iv_qiangdan_red,iv_message_red,iv_recommed_red,iv_cs_message,iv_cs_phone,iv_cs_function;
    private DB db;
    /**
     * Filled by getADAsyc. The gallery listeners map a gallery position to an ad by taking it
     * modulo this list's size.
     */
    private List<AdInfo> adInfoList;// 广告集合
    /**
     * Indicator dot that is highlighted right now; changePosition resets it to the normal image
     * before it highlights the next one.
     */
    ImageView currentImg;// 目前的广告icon
    /**
     * Page of local customers being backed up. Each BackupCustomer loop iteration overwrites it,
     * so each BackupCustomerAsy is handed its own reference at construction.
     */
    private List<Customer> customer;
    /**
     * XML text built by toXML. Each call resets it, so it only holds the most recent page.
     */
    private String customerXML;
    /**
     * Follow-up log rows queried for the customer that toXML is serializing right now.
     */
    public List<CustomerLog> CustommerFollowUp;
    /**
     * Server customer list from the last successful getCustomersAsy run.
     */
    private List<CustomerInfo> clientlist;
    /**
     * Comma-joined project codes that GetApproveHouseAsy builds and GetTianXiaLoanAsy sends as
     * "newcode". It is null until GetApproveHouseAsy's onPostExecute first runs.
     */
    StringBuilder urlsBuilder;

    private PhotoGallery ad_gallery;// 广告滚动条--gallery
    private RelativeLayout rl_ad,rl_score,rl_wallet,rl_message,rl_contact,rl_store,rl_setting,rl_topping,rl_attest,rl_top_attest;
    private ShareUtils shareutil;
    private LinearLayout ll_imgswitch,ll_loan;// 滚动条改变位置
    private ImageView iv_header_right,iv_loan,iv_peercircle_red,iv_sign_red,iv_ask_red;// 我

    private View iv_customerservice;
    private ImageView iv_sale_online;
    private TextView tv_sale_online, tv_loan;

    /**
     * JSON collected from GetApproveHouseAsy and GetYesterDayAsy. Each write stores it through
     * mApp.setDetail1 as "time<=>json", keyed by user id plus city.
     */
    public JSONObject object = new JSONObject();

    private LayoutInflater mInflater;
    /**
     * Single popup slot shared by showPop (the "me" menu) and showPop1 (customer service).
     * Whichever popup is open, a call to either method sees it as the current one.
     */
    private PopupWindow mPopView;
    private View pop_me,index_pop;// 我
    private LinearLayout ll_level;
    private RelativeLayout header_bar;// 头文件
    /**
     * Set to 48 until onWindowFocusChanged measures the real top of the visible frame. Used as an
     * offset when placing the popup and as a bound when dragging the floating button.
     */
    private int statusbarHeight = 48;// 状态栏高度
    /**
     * What codes mHandler understands: AUTO_MSG advances the ad gallery one step, and HANDLE_MSG
     * restarts the automatic cycle after the user has dragged.
     */
    private final int AUTO_MSG = 1;
    private final int HANDLE_MSG = 2;
    private TextView tv_city, tv_realname, tv_projname, tv_username,tv_name,tv_attest,tv_top_score,tv_top_wallet;
    private LinearLayout ll_top_score,ll_top_wallet,ll_cs_phone;
    private View line;
    private RemoteImageView iv_pic,iv_portrait;
    private ImageView iv_gender;
    /**
     * Set to 640 only until onCreate reads the display width. The slide width, the gallery height,
     * the indicator padding and the bounds of the floating button drag all derive from it.
     */
    private int mwidth = 640;
    /**
     * Cleared when ChannelCustomerActivity (request 100) returns, which stops refresh_Qiangdan
     * from showing the grab-order dot while max_did is still 0.
     */
    private boolean isShowRed = true;
    private LinearLayout ll_cs_message, isshow;
    private LinearLayout ll_isshowhouse;

    public int DURATION = 300;
    /** 图片切换的时间 */
    private static final int PHOTO_CHANGE_TIME = 3000;
    /**
     * Code and name of the first bound project flagged is_zygw_house "1", set by
     * GetApproveHouseAsy. The sign-in click passes approve_house, and falls back to bindnewcode
     * when it is empty.
     */
    public String approve_house,approve_house_name;
    private SideslipView sideslip_shs;
    /**
     * Display height from onCreate; the floating button's vertical drag range is this minus the
     * status bar height and the button height.
     */
    private int mheight;

    /**
     * Sets up services, layout and first data loads once. The data that must follow login changes
     * is loaded again in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_new);
        shareutil=new ShareUtils(mContext);
        // Registers the app id with the API object from WXAPIFactory.
        WXAPIFactory.createWXAPI(mContext, null).registerApp("YOUR_WECHAT_APP_ID");
        db = mApp.getDb();
        mwidth = getWindowManager().getDefaultDisplay().getWidth();
        mheight = getWindowManager().getDefaultDisplay().getHeight();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Checks for an app update 2000 ms after creation, on the main thread's Handler.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mApp.getUpdateManager().checkForUpDate();

            }
        }, 2 * 1000);
        // 聊天
        if (!Utils.isServiceRunning(mContext, ChatService.class.getName())) {
            startService(new Intent(mContext, ChatService.class));
        }
        // 同步聊天记录
        if ((!Utils.isServiceRunning(mContext, SynchImService.class.getName()))&&!SynchImService.flag) {
            SynchImService.flag=true;
            startService(new Intent(mContext, SynchImService.class));
        }
        // The reminder service starts for users approved with "Y" or whose xfbUserType is "1", "3"
        // or "4". Otherwise, a "deny" approve status or an empty status passes a prompt to verify
        // identity to Utils.toast with 10000.
        if (mApp.getUserInfo()!=null&&(!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved)&&"Y".equals(mApp.getUserInfo().isApproved))||
            (!StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)&&("1".equals(mApp.getUserInfo().xfbUserType)||"3".equals(mApp.getUserInfo().xfbUserType)||"4".equals(mApp.getUserInfo().xfbUserType)))) {
            // 闹钟(日历)，定时提醒
            if (!Utils.isServiceRunning(mContext, RemindService.class.getName())) {
                startService(new Intent(mContext, RemindService.class));
            }
        } else if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().approveStatus)) {
            if (mApp.getUserInfo().approveStatus.equals("deny")) {
                Utils.toast(mContext, "欢迎您使用新房帮，请尽快进行身份认证", 10000);
            }
        } else {
            Utils.toast(mContext, "欢迎您使用新房帮，请尽快进行身份认证", 10000);
        }

        // Order matters: initSliding inflates index_new and hands it to the SideslipView first.
        // initView then looks the views up with findViewById, and registerListener and
        // setDataRight use the fields that initView has filled.
        Analytics.showPageView("新房帮app-2.6.1-首页");
        initSliding();
        initView();
        registerListener();
        BackupCustomer();// 备份
        setDataRight();
        // 客户拉取
        new getCustomersAsy().execute();
    }

    /**
     * 初始化左右滑动控件，并设置属性
     */
    private void initSliding() {
        // The slide panel gets a third of the screen width, e.g. 1080 px → 360 px.
        int expandWidth = mwidth / 3;

        // Inflated without a parent, because SideslipView.initViews takes it as a child view.
        View main = mInflater.inflate(R.layout.index_new, null);
        sideslip_shs = (SideslipView) findViewById(R.id.sideslip_shs);
        ScrollView sl_all = (ScrollView) findViewById(R.id.sl_all);

        // The right menu view is built around sl_all, and the same scroll view is passed to
        // initViews along with both children.
        SideslipRightMenuView main_right_ll = new SideslipRightMenuView(this, sl_all);
        main_right_ll.setBackgroundColor(Color.TRANSPARENT);

        View[] children = new View[] { main, main_right_ll };
        sideslip_shs.initViews(children, sl_all, expandWidth);
        // Turns the right-side slide on and places the menu at the screen width.
        sideslip_shs.openSwitchRightSideslip();
        sideslip_shs.setRightSideslipX(mwidth);
    }

    /**
     * Runs every time the screen comes back. With no user id it opens LoginActivity and finishes.
     * Otherwise it starts all refresh tasks again, so each one's onPostExecute runs once per
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isNullOrEmpty(mApp.getUserInfo().userid)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            mApp.setLogined(true);
            new GetMoneyLoanAsy().execute();
            new getADAsyc().execute();// 拉取广告信息
            new GetPeerRedAsy().execute();// 同行拉取小红点
            new IndexAsy().execute("169.aspx");// 拉取个人信息
            new GetApproveHouseAsy().execute();// 拉取个人关注楼盘
            // Bidding info is fetched only for xfbUserType "1", "3" or "4", or for users approved
            // with "Y". showTotalWallet and the score shown on the score screen depend on this
            // result.
            if (mApp.getUserInfo() != null
                    && !StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType) && ("1".equals(mApp.getUserInfo().xfbUserType)
                            || "3".equals(mApp.getUserInfo().xfbUserType) || "4".equals(mApp.getUserInfo().xfbUserType)) || !StringUtils
                    .isNullOrEmpty(mApp.getUserInfo().isApproved) && mApp.getUserInfo().isApproved.equals("Y")) {
                new GetBiddingAsy().execute();
            }
            new FristInSignInAsy().execute();// 首次进入的签到

            try {
                // Registers this screen with ChatService as the current chat host, and clears
                // every other Current* reference so the service sees only this one.
                ChatService.CurrentChatHomeActivity = this;
            } catch (Exception e) {
                e.printStackTrace();
            }
            ChatService.CurrentChatListActivity = null;
            ChatService.CurrentChatActivity = null;
            ChatService.CurrentChatRadarorRecActivity = null;
            ChatService.CurrentZiXunListActivity = null;
            // Counts come from the local chat DB on a background thread, while the grab-order dot
            // is worked out right away from preferences.
            refresh_chat();
            refresh_Qiangdan();

            // The question-answer dot stays visible until onClick for ll_ask stores true under
            // userid + "isclick" in the "askinfo" preferences.
            boolean isclick=shareutil.getBooleanForShare("askinfo", mApp.getUserInfo().userid+"isclick");
            if (isclick) {
                iv_ask_red.setVisibility(View.INVISIBLE);
            }else {
                iv_ask_red.setVisibility(View.VISIBLE);
            }
            // This listener opens the right menu directly and replaces any earlier one. The
            // iv_header_right case in onClick is only reached if something routes that view there.
            iv_header_right.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sideslip_shs.rightMenuClick();
                }
            });
        }

    }
    /**
     * Fills the profile panel from mApp's user info. Approved ("Y") users get the name, gender,
     * city, level icons, project and score; everyone else gets the verification prompt. IndexAsy
     * calls it again after refreshing the user info.
     */
    private void setDataRight() {
        iv_portrait.setIsCircle(true);
        iv_portrait.setImage(mApp.getUserInfo().license_url, R.drawable.user_default, true);
        if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && "Y".equals(mApp.getUserInfo().isApproved))
        {
            isshow.setVisibility(View.VISIBLE);
            tv_name.setText(mApp.getUserInfo().realname);
            // A sex value of "0" shows the femail drawable; any other value, or an empty one,
            // shows mail.
            if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().sex)) {
                if ("0".equals(mApp.getUserInfo().sex)) {
                    iv_gender.setBackgroundResource(R.drawable.femail);
                } else {
                    iv_gender.setBackgroundResource(R.drawable.mail);
                }
            } else {
                iv_gender.setBackgroundResource(R.drawable.mail);
            }
            if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().city)) {
                tv_city.setText(mApp.getUserInfo().city);
            }else {
                tv_city.setVisibility(View.GONE);
            }
            if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().scorelevel_new) && !StringUtils.isNullOrEmpty(mApp.getUserInfo().scorelevel)) {
                // Removing the old icons first keeps repeated calls from adding more. scorelevel
                // must be an integer string, because Integer.valueOf throws NumberFormatException
                // otherwise. Example: scorelevel "3" with a scorelevel_new containing "jewel"
                // gives three diamond icons; without "jewel" it gives three stars.
                ll_level.removeAllViews();
                int length = Integer.valueOf(mApp.getUserInfo().scorelevel);
                for (int i = 0; i < length; i++) {
                    ImageView view = new ImageView(mContext);
                    if (mApp.getUserInfo().scorelevel_new.contains("jewel")) {
                        view.setImageResource(R.drawable.diamond);
                    } else {
                        view.setImageResource(R.drawable.star);
                    }
                    view.setPadding(0, 0, 5, 0);
                    ll_level.addView(view);
                }
            }
            tv_projname.setText(mApp.getUserInfo().bindprojname);
            ll_top_score.setVisibility(View.VISIBLE);    
            ll_top_wallet.setVisibility(View.VISIBLE); 
            line.setVisibility(View.VISIBLE);
            rl_top_attest.setVisibility(View.GONE); 
            tv_top_score.setText(mApp.getUserInfo().score);
        }else {
            isshow.setVisibility(View.GONE);
            ll_top_score.setVisibility(View.GONE);    
            ll_top_wallet.setVisibility(View.GONE);    
            line.setVisibility(View.GONE);
            rl_top_attest.setVisibility(View.VISIBLE); 
            // Unapproved users see their telephone in the prompt text, and the score and wallet
            // rows are hidden.
            tv_attest.setText(mApp.getUserInfo().telephone+"，您好，认证成为置业顾问体验新房帮的全部服务！");
        }
    }
    
    /**
     * frame.top of the visible display frame is the status bar height once the window has focus.
     * showPop and the drag bounds read it later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusbarHeight = frame.top;
    }

    /**
     * Drives the ad rotation. AUTO_MSG simulates a right key press on the gallery and schedules
     * itself again every PHOTO_CHANGE_TIME (3000 ms). HANDLE_MSG comes after a drag: it schedules
     * AUTO_MSG 3000 ms later, so automatic scrolling resumes about 6000 ms after the last move.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case AUTO_MSG:// 自动滚动
                    Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "活动切换");
                    ad_gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                    break;
                case HANDLE_MSG:
                    Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "活动切换");
                    mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * 根据未读消息数显示消息和潜客推荐的小红点
     */
    Handler handler = new Handler() {
        // These fields keep their values between messages. If a part of the "count,count_qianke"
        // string is empty, the count from the previous message is used again.
        private String count_str;
        long count = 0;
        long count_qianke = 0;

        // Parses a string such as "3,0": count 3 shows the message dot and count_qianke 0 hides
        // the recommendation dot. A failure message starts another count through refresh_chat.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case C_GET_NEW_MESSAGE:
                    count_str = (String) msg.obj;
                    if (!StringUtils.isNullOrEmpty(count_str.split(",")[0])) {
                        count = Long.valueOf(count_str.split(",")[0]);
                    }
                    if (!StringUtils.isNullOrEmpty(count_str.split(",")[1])) {
                        count_qianke = Long.valueOf(count_str.split(",")[1]);
                    }
                    if (count > 0) {
                        iv_message_red.setVisibility(View.VISIBLE);
                    } else {
                        iv_message_red.setVisibility(View.GONE);
                    }
                    if (count_qianke > 0) {
                        iv_recommed_red.setVisibility(View.VISIBLE);
                    } else {
                        iv_recommed_red.setVisibility(View.GONE);
                    }
                    break;
                case C_GET_NEW_MESSAGE_FAIL:
                    refresh_chat();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Counts unread chats off the main thread and posts the result to `handler`, which changes the
     * dot views on the main thread. With no username both counts stay 0, so both dots are hidden.
     * Any exception while counting posts C_GET_NEW_MESSAGE_FAIL instead.
     */
    public void refresh_chat() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                long count = 0;
                long count_qianke = 0;
                try {
                    if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().username)) {
                        UtilsLog.e("chat", "222" + mApp.getUserInfo().username);
                        // Chat contacts are keyed as "x:" followed by the username; recommendation
                        // counts use the "qianke" key.
                        count = new ChatDbManager(mContext).getALLNewCountContact("x:" + mApp.getUserInfo().username);
                        count_qianke = new ChatDbManager(mContext).getALLNewCountContact2("qianke");
                        UtilsLog.e("chat", count + "count");
                        UtilsLog.e("chat", count_qianke + "count_qianke");
                    }

                    UtilsLog.e("chat", "dbManagergetALLNewCountContact");
                    msg.what = C_GET_NEW_MESSAGE;
                    msg.obj = count + "," + count_qianke;
                } catch (Exception e) {
                    msg.what = C_GET_NEW_MESSAGE_FAIL;
                }
                handler.sendMessage(msg);
            }
        }).start();

    }
    /**
     * 抢单小红点
     */
    public void refresh_Qiangdan() {
        // The grab-order dot shows when the stored push_id is greater than the stored max_did,
        // both read per user from "qiangdaninfo" preferences; an empty stored value counts as 0.
        // Example: push_id 120 and max_did 100 give a visible dot.
        long max_did = 0;
        long push_id = 0;
        String max_did_s = new ShareUtils(mContext).getStringForShare("qiangdaninfo", mApp.getUserInfo().userid + "max_did");
        String push_id_s = new ShareUtils(mContext).getStringForShare("qiangdaninfo", mApp.getUserInfo().userid + "push_id");
        if (!StringUtils.isNullOrEmpty(max_did_s)) {
            max_did = Long.valueOf(max_did_s);
        }
        if (!StringUtils.isNullOrEmpty(push_id_s)) {
            push_id = Long.valueOf(push_id_s);
        }

        if (push_id > max_did) {
            iv_qiangdan_red.setVisibility(View.VISIBLE);
            // When nothing has been recorded yet (max_did 0), returning from the grab-order screen
            // (isShowRed false) hides the dot again.
            if (max_did == 0) {
                // 从抢单列表返回后不再显示
                if (!isShowRed) {
                    iv_qiangdan_red.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            iv_qiangdan_red.setVisibility(View.INVISIBLE);
        }
    }
    

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds every field used later. Views inside pop_me and index_pop must be found through
        // those inflated views, because the activity's findViewById does not see popup content.
        iv_ask_red=(ImageView) findViewById(R.id.iv_ask_red);
        iv_customerservice = findViewById(R.id.iv_customerservice);
        tv_sale_online = (TextView) findViewById(R.id.tv_sale_online);
        iv_loan = (ImageView) findViewById(R.id.iv_loan);
        tv_loan = (TextView) findViewById(R.id.tv_loan);
        ll_loan = (LinearLayout) findViewById(R.id.ll_loan);
        iv_sign_red=(ImageView) findViewById(R.id.iv_sign_red);
        iv_peercircle_red=(ImageView) findViewById(R.id.iv_peercircle_red);
        iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
        header_bar = (RelativeLayout) findViewById(R.id.header_bar);

        rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
        ad_gallery = (PhotoGallery) findViewById(R.id.ad_gallery);
        ll_imgswitch = (LinearLayout) findViewById(R.id.ll_imgswitch);

        iv_pic = (RemoteImageView) findViewById(R.id.iv_pic);// 头像
        tv_realname = (TextView) findViewById(R.id.tv_realname);// 姓名

        iv_message_red = (ImageView) findViewById(R.id.iv_message_red);        // 消息红点

        ll_message = (LinearLayout) findViewById(R.id.ll_message);// 信息
        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);// 客户
        ll_recommed = (LinearLayout) findViewById(R.id.ll_recommed);// 推荐
        ll_topbid = (LinearLayout) findViewById(R.id.ll_topbid);// 榜首竞标
        ll_apartment = (LinearLayout) findViewById(R.id.ll_apartment);// 户型推荐
        ll_peercircle = (LinearLayout) findViewById(R.id.ll_peercircle);// 同行圈
        ll_ask = (LinearLayout) findViewById(R.id.ll_ask);// 问答
        tv_username = (TextView) findViewById(R.id.tv_username);// 用户名

        iv_recommed_red=(ImageView) findViewById(R.id.iv_recommed_red);

        // The "me" popup content is inflated once here. showPop wraps this same view in each new
        // PopupWindow it creates.
        pop_me = mInflater.inflate(R.layout.pop_index_me, null);// 我的
        ll_myranking = (LinearLayout) pop_me.findViewById(R.id.ll_myranking);// 我的排名
        ll_mywallet_pop = (LinearLayout) pop_me.findViewById(R.id.ll_mywallet_pop);// 我的钱包
        ll_userinfo = (LinearLayout) pop_me.findViewById(R.id.ll_userinfo);// 个人信息
        ll_setting = (LinearLayout) pop_me.findViewById(R.id.ll_setting);// 设置
        ll_score = (LinearLayout) pop_me.findViewById(R.id.ll_score);// 我的积分
        ll_attest = (LinearLayout) pop_me.findViewById(R.id.ll_attest);//我的身份认证

        ll_sign = (LinearLayout) findViewById(R.id.ll_sign);// 签到
        ll_heroestop = (LinearLayout) findViewById(R.id.ll_heroestop);// 排行榜
        ll_invite = (LinearLayout) findViewById(R.id.ll_invite);// 邀请
        ll_shop = (LinearLayout) findViewById(R.id.ll_shop);// 店铺
        ll_getform = (LinearLayout) findViewById(R.id.ll_getform);// 抢单
        iv_qiangdan_red=(ImageView) findViewById(R.id.iv_qiangdan_red);        // 抢单红点
        ll_toolbox = (LinearLayout) findViewById(R.id.ll_toolbox);
        ll_sale_online = (LinearLayout) findViewById(R.id.ll_sale_online);
        ll_housemanager = (LinearLayout) findViewById(R.id.ll_housemanager);
        ll_newhouseEntrust = (LinearLayout) findViewById(R.id.ll_newhouseEntrust);
        // Customer service popup content. showPop1 puts it in a full-screen PopupWindow, and
        // IndexAsy toggles its phone and message rows.
        index_pop=LayoutInflater.from(this).inflate(R.layout.index_pop, null);
        iv_cs_phone=(ImageView) index_pop.findViewById(R.id.iv_cs_phone);
        iv_cs_message=(ImageView) index_pop.findViewById(R.id.iv_cs_message);
        iv_cs_function=(ImageView) index_pop.findViewById(R.id.iv_cs_function);
        ll_cs_phone=(LinearLayout) index_pop.findViewById(R.id.ll_cs_phone);
        ll_body=(LinearLayout) index_pop.findViewById(R.id.ll_body);
        ll_cs_message=(LinearLayout) index_pop.findViewById(R.id.ll_cs_message);
        
        isshow=(LinearLayout) findViewById(R.id.isshow);
        iv_portrait=(RemoteImageView) findViewById(R.id.iv_portrait);
        tv_name=(TextView) findViewById(R.id.tv_name);
        iv_gender=(ImageView) findViewById(R.id.iv_gender);
        tv_city=(TextView) findViewById(R.id.tv_city);
        tv_projname=(TextView) findViewById(R.id.tv_projname);
        tv_attest=(TextView) findViewById(R.id.tv_attest);
        rl_attest=(RelativeLayout) findViewById(R.id.rl_attest);
        ll_top_score=(LinearLayout) findViewById(R.id.ll_top_score);
        tv_top_score=(TextView) findViewById(R.id.tv_top_score);
        line=findViewById(R.id.line);
        
        ll_top_wallet=(LinearLayout) findViewById(R.id.ll_top_wallet);
        tv_top_wallet=(TextView) findViewById(R.id.tv_top_wallet);
        
        rl_message=(RelativeLayout) findViewById(R.id.rl_message);
        
        rl_top_attest=(RelativeLayout) findViewById(R.id.rl_top_attest);
        rl_score=(RelativeLayout) findViewById(R.id.rl_score);
        rl_wallet=(RelativeLayout) findViewById(R.id.rl_wallet);
        rl_topping=(RelativeLayout) findViewById(R.id.rl_topping);
        rl_contact=(RelativeLayout) findViewById(R.id.rl_contact);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_store=(RelativeLayout) findViewById(R.id.rl_store);
        
        ll_level = (LinearLayout) findViewById(R.id.ll_level);
        
        ll_isshowhouse = (LinearLayout) findViewById(R.id.ll_isshowhouse);
        
        iv_sale_online=(ImageView) findViewById(R.id.iv_sale_online);

        // Users of the "dianshang" channel get the house section and no attest row. Everyone else
        // sees the on-sale entry disabled with placeholder text and no icon.
        if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().guwen_channel) && "dianshang".equals(mApp.getUserInfo().guwen_channel)) {// 电商
            rl_attest.setVisibility(View.GONE);
            ll_isshowhouse.setVisibility(View.VISIBLE);
        } else {
            tv_sale_online.setText("敬请期待...");
            iv_sale_online.setVisibility(View.GONE);
            ll_sale_online.setEnabled(false);
        }
    }

    private void registerListener() {
        // Gallery positions grow without bound because ads start at the middle, so the modulo maps
        // them back to an index. Example: 3 ads at position 151 → indicator 1.
        ad_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (adInfoList != null && adInfoList.size() > 0) {
                    int i = position % adInfoList.size();
                    changePosition(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Any drag cancels the pending auto step and queues HANDLE_MSG. Returning false lets the
        // gallery still handle the scroll itself.
        ad_gallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        mHandler.removeMessages(AUTO_MSG);
                        mHandler.removeMessages(HANDLE_MSG);
                        mHandler.sendEmptyMessageDelayed(HANDLE_MSG, PHOTO_CHANGE_TIME);
                        break;
                }
                return false;
            }
        });
        ad_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "活动详情");
                UtilsLog.e("msg", "arg2==" + arg2);
                // The same modulo mapping picks the ad whose link is opened.
                AdInfo info = adInfoList.get(arg2 % adInfoList.size());
                startActivityForAnima(new Intent(mContext, XfWapDetailActivity.class).putExtra("xf_url", info.link));

            }
        });
        rl_store.setOnClickListener(this);
        ll_myranking.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_customer.setOnClickListener(this);
        ll_topbid.setOnClickListener(this);
        ll_apartment.setOnClickListener(this);
        ll_userinfo.setOnClickListener(this);
        ll_ask.setOnClickListener(this);
        ll_recommed.setOnClickListener(this);
        ll_score.setOnClickListener(this);
        ll_peercircle.setOnClickListener(this);
        ll_attest.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_heroestop.setOnClickListener(this);
        ll_invite.setOnClickListener(this);
        ll_sign.setOnClickListener(this);
        ll_shop.setOnClickListener(this);
        ll_mywallet_pop.setOnClickListener(this);
        ll_toolbox.setOnClickListener(this);
        ll_getform.setOnClickListener(this);
        iv_cs_message.setOnClickListener(this);
        iv_cs_phone.setOnClickListener(this);
        iv_customerservice.setOnClickListener(this);
        // The on-sale row is routed to onClick only for the dianshang channel; initView has
        // already disabled it for everyone else.
        if(mApp.isQudaoDianShang()) {
            ll_sale_online.setOnClickListener(this);
        }
        ll_body.setOnClickListener(this);
        // This touch listener always returns true, so the view's own click handling never runs.
        // Taps on the floating button are instead recognized inside movingEventListener by their
        // duration.
        iv_customerservice.setOnTouchListener(movingEventListener);
        
        rl_message.setOnClickListener(this);
        rl_attest.setOnClickListener(this);
        rl_score.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        rl_topping.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_top_attest.setOnClickListener(this);
        iv_cs_function.setOnClickListener(this);
        ll_housemanager.setOnClickListener(this);
        ll_newhouseEntrust.setOnClickListener(this);
    }

    /**
     * 广告滚动时的处理事件
     *
     * @param position
     */
    protected void changePosition(int position) {
        // The new indicator is the child at the ad index. getChildAt returns null when no
        // indicators exist (a single ad) or the index is out of range, and then nothing is
        // highlighted.
        if (currentImg != null) {
            currentImg.setImageResource(R.drawable.ad_switcher_btn);
        }
        currentImg = (ImageView) ll_imgswitch.getChildAt(position);
        if (currentImg != null) {
            currentImg.setImageResource(R.drawable.ad_switcher_btn_selected);
        }
    }
    /**
     * Lists the features that need a verified consultant: returns true for eleven view ids
     * (topbid, apartment, recommed, rl_score, rl_wallet, rl_topping, invite, ask, shop, getform,
     * customer) and false for the rest. onClick uses it to decide whether to block a click.
     */
    public boolean isShowClose(int id){
        boolean b = false;
        if (id == R.id.ll_topbid) {
            b = true;
        } else if (id == R.id.ll_apartment) {
            b = true;
        } else if (id == R.id.ll_recommed) {
            b = true;
        } else if (id == R.id.rl_score) {
            b = true;
        } else if (id == R.id.rl_wallet) {
            b = true;
        } else if (id == R.id.rl_topping) {
            b = true;
        } else if (id == R.id.ll_invite) {
            b = true;
        } else if (id == R.id.ll_ask) {
            b = true;
        } else if (id == R.id.ll_shop) {
            b = true;
        } else if (id == R.id.ll_getform) {
            b = true;
        } else if (id == R.id.ll_customer) {
            b = true;
        }
        return b;
    }
    /**
     * First gates the click by user state, then opens the matching screen. Leaving the screen
     * through any click clears CurrentChatHomeActivity, and onResume sets it again.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        ChatService.CurrentChatHomeActivity = null;
        UserInfo userinfo = mApp.getUserInfo();
        Intent intent = null;
        // Gating rules for ids listed in isShowClose. A non-"1" isXfbUser or an empty xfbUserType
        // shows the upgrade dialog. Type "0" without "Y" approval, or type "2", shows a waiting
        // toast when the status is "approving" and the dialog otherwise. Types "1", "3" and "4"
        // get a not-supported toast, and type "3" is also blocked from ll_attest.
        if(!StringUtils.isNullOrEmpty(userinfo.isXfbUser)&&"1".equals(userinfo.isXfbUser)){
            if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
                if (("0".equals(userinfo.xfbUserType)&&!StringUtils.isNullOrEmpty(userinfo.isApproved)&&!"Y".equals(userinfo.isApproved))||("0".equals(userinfo.xfbUserType)&&StringUtils.isNullOrEmpty(userinfo.isApproved))||"2".equals(userinfo.xfbUserType)) {
                    if (!StringUtils.isNullOrEmpty(userinfo.isApproved)&&!StringUtils.isNullOrEmpty(userinfo.approveStatus)&&userinfo.approveStatus.equals("approving")) {
                        if (isShowClose(v.getId())) {
                            Utils.toast(mContext, "身份认证审核中，请耐心等待！", 10000);
                            return ;
                        }
                    }
                    if (isShowClose(v.getId())) {
                        showDialog();
                        return ;
                    } 
                } else if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)&&("1".equals(userinfo.xfbUserType)||"3".equals(userinfo.xfbUserType)||"4".equals(userinfo.xfbUserType))) {
                    if (isShowClose(v.getId())) {
                        Utils.toast(mContext, "您的身份暂不支持该功能哦", 10000);
                        return ;
                    } 
                    if ("3".equals(userinfo.xfbUserType) && v.getId() == R.id.ll_attest) {
                        Utils.toast(mContext, "您的身份暂不支持该功能哦", 10000);
                        return ;
                    } 
                }
            }else{
                if (isShowClose(v.getId())) {
                    showDialog();
                    return ;
                } 
            }
        } else {
            if (isShowClose(v.getId())) {
                showDialog();
                return ;
            } 
        }
        // Reached only when the gate above did not return. Several ids from the main page and the
        // side panel share one case so both open the same screen.
        switch (v.getId()) {
        
            case R.id.rl_attest:
            case R.id.rl_top_attest:
            case R.id.ll_attest:// 我的认证
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏","点击", "身份认证");
                intent = new Intent(mContext, AttestStatusActivity.class);
                startActivityForAnima(intent);
                break;
            case R.id.iv_header_right:// 我
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "我");
                showPop();
                break;

            case R.id.ll_invite:// 邀请
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "邀请");
                intent = new Intent(mContext, InviteTabActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.rl_score:
            case R.id.ll_score:// 我的积分
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "我的积分");
                // Users of the dianshang channel get their own score screen. The other score
                // screen receives the BiddingInfo that GetBiddingAsy stored, which may still be
                // null.
                if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().guwen_channel) && "dianshang".equals(mApp.getUserInfo().guwen_channel)) {// 电商
                    intent = new Intent(mContext, DianShangScoreActivity.class);
                } else {
                    intent = new Intent(mContext, MyScoreActivity.class);
                    intent.putExtra("biddinginfo", mApp.getBiddingInfo());
                }
                startActivityForAnima(intent);
                break;

            case R.id.ll_message:
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "消息盒子");
                intent = new Intent(mContext, ChatListActivity.class);
                startActivityForAnima(intent);
                break;
                
            case R.id.ll_body:
                showPop1();
                break;
            case R.id.ll_customer:// 客户管理
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "客户管理");
                intent = new Intent(mContext, MyCustomersActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_getform:// 抢客户
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "抢客户");
                intent = new Intent(mContext, ChannelCustomerActivity.class);
                // Passes the per-user user_key and purpose stored in "qiangdaninfo". Request code
                // 100 makes onActivityResult clear isShowRed.
                intent.putExtra("user_key", shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo().userid+"user_key"));
                intent.putExtra("purpose", shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo().userid+"purpose"));
                startActivityForResult(intent, 100);
                break;

            case R.id.ll_apartment:// 户型推荐
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "户型推荐");
                intent = new Intent(mContext, RecommenApartmentdActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_recommed:// 推荐
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "潜客推荐");
                intent = new Intent(mContext, RecommendedCustomerListActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_peercircle:// 同行圈
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "同行圈");
                intent = new Intent(mContext, PeerActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_topbid:// 榜首竞标
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "榜首竞标");
                // Bidding opens only when isAllowBid is "Y"; otherwise only a toast is shown.
                if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isAllowBid) && "Y".equals(mApp.getUserInfo().isAllowBid)) {
                    intent = new Intent(mContext, BiddingActivity.class);
                    startActivityForAnima(intent);
                } else {
                    toast("搜房直销合作楼盘暂不支持榜首竞标");
                }

                break;

            case R.id.ll_shop:// 店铺
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "我的店铺");
                intent = new Intent(mContext, MyShopActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_sign:// 签到
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "签到");
                intent = new Intent(mContext, SignInActivity.class);
                // The bound project from GetApproveHouseAsy takes priority; before that task has
                // set it, the user's bindnewcode is sent instead.
                if (!StringUtils.isNullOrEmpty(approve_house)) {
                    intent.putExtra("approve_house", approve_house);
                } else {
                    intent.putExtra("approve_house", mApp.getUserInfo().bindnewcode);// 绑定楼盘
                }
                startActivityForAnima(intent);

                break;

            case R.id.ll_heroestop:// 总榜
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "排行榜");
                intent = new Intent(mContext, MyRankActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_ask:// 问答
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "问答");
                // Marks the question-answer entry as clicked, so the next onResume hides its red
                // dot.
                shareutil.setBooleanForShare("askinfo", mApp.getUserInfo().userid+"isclick", true);
                intent = new Intent(mContext, AskActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_toolbox:// 工具箱
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "工具箱");
                intent = new Intent(mContext, ToolBoxActivity.class);
                startActivityForAnima(intent);
                break;

            // ll_loan reaches this case only after GetTianXiaLoanAsy has attached the listener for
            // an sfxs of "1".
            case R.id.ll_loan:// 天下贷
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "天下贷");
                intent = new Intent(mContext, LoanWebViewActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.ll_sale_online:// 在售项目
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "在售项目");
                intent = new Intent(mContext, OnSaleProjectActivity.class);
                startActivityForAnima(intent);
                break;
            case R.id.ll_housemanager:// 房源管理
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "房源管理");
                intent = new Intent(mContext, HouseManagerActivity.class);
                startActivityForAnima(intent);
                break;
            case R.id.ll_newhouseEntrust:// 新房委托
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "新房委托");
                intent = new Intent(mContext, EntrustListActivity.class);
                startActivityForAnima(intent);
                break;
            case R.id.iv_cs_phone:// 打电话
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "电话按钮");
                try {
                    // ACTION_CALL to the service phone. Exceptions from starting the call are
                    // caught and printed, and the popup toggles closed either way.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mApp.getUserInfo().service_phone));
                    startActivityForAnima(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                showPop1();

                break;

            case R.id.iv_cs_message:// 发消息
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "聊天按钮");
                // gotochat opens the chat screen with the service account, and showPop1 then
                // closes the open customer service popup.
                gotochat();
                showPop1();
                break;
                
            case R.id.iv_cs_function:
                Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "功能介绍");
                intent = new Intent(mContext,ScoreRulesActivity.class);
                intent.putExtra("from", "isfunction");
                startActivityForAnima(intent);
                showPop1();
                break;
                
            case R.id.rl_message:
            case R.id.ll_userinfo:// 个人中心
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏","点击", "我的资料");
                intent = new Intent(mContext, UserInfoNewActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.rl_wallet:
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏","点击", "我的钱包");
                intent = new Intent(mContext, MyWalletActivity.class);
                intent.putExtra("biddinginfo", mApp.getBiddingInfo());
                startActivityForAnima(intent);
                break;

            case R.id.rl_store:
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏","点击", "我的收藏");
                intent = new Intent(mContext, MyCollectionPageActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.rl_topping:
            case R.id.ll_myranking:// 我的排名
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏","点击", "我的排名");
                intent = new Intent(mContext, MyRankActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.rl_contact:
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏","点击", "通讯录");
                intent = new Intent(mContext, CustomerListActivity.class);
                startActivityForAnima(intent);
                break;

            case R.id.rl_setting:
            case R.id.ll_setting:// 设置
                Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏","点击", "设置");
                intent = new Intent(mContext, MoreActivity.class);
                startActivityForAnima(intent);
                break;

            default:
                break;
        }
    }
    /**
     * Upgrade prompt shown for gated features; its positive button opens the attest status screen.
     */
    public void showDialog() {
        new SolvivoDialog.Builder(this).setTitle(" 提示").setMessage("升级为置业顾问才能使用哦").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        }).setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForAnima(new Intent(mContext, AttestStatusActivity.class));
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Stops ChatService, calls chatExit on the application, and shows DialogActivity with the
     * given text. FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    @SuppressWarnings("unused")
    private void exit(String alertText) {
        stopService(new Intent(mContext, ChatService.class));
        MyApplication.getSelf().chatExit();
        Intent intent = new Intent(mContext, DialogActivity.class);
        intent.putExtra("alerttext", alertText);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Drops the chat host reference while the screen is not in front, so ChatService does not
     * treat it as visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ChatService.CurrentChatHomeActivity = null;

    }

    /**
     * Stops the queued automatic ad step while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeMessages(AUTO_MSG);
        ChatService.CurrentChatHomeActivity = null;
    }

    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(AUTO_MSG);
        ChatService.CurrentChatHomeActivity = null;
    };

    /**
     * 弹出功能列表PopupWindow
     */
    public void showPop() {
        // Toggles the "me" popup through the shared mPopView. A null slot creates and shows it; an
        // open popup is dismissed and the slot cleared; a popup that was dismissed some other way
        // is rebuilt without outside touch.
        if (mPopView == null) {
            mPopView = new PopupWindow(pop_me, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopView.setOutsideTouchable(true);
            // Anchored at the top right, 16 px in, and placed below the header. Example: header 96
            // px plus status bar 48 plus 6 → y of 150.
            mPopView.showAtLocation(iv_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight() + statusbarHeight + 6);
            mPopView.update();
        } else if (mPopView.isShowing()) {
            mPopView.dismiss();
            mPopView = null;
        } else {
            mPopView = null;
            mPopView = new PopupWindow(pop_me, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopView.setOutsideTouchable(false);
            mPopView.showAtLocation(iv_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight() + statusbarHeight + 6);
            mPopView.update();
        }
        UtilsLog.e("statusbarHeight", statusbarHeight + "");
    }
    public void showPop1() {
        // Same toggle as showPop for the full-screen customer service popup. The floating button
        // is hidden while the popup shows, and the dismiss listener makes it visible again however
        // the popup closes.
        if (mPopView == null) {
            mPopView = new PopupWindow(index_pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopView.setOutsideTouchable(true);
            mPopView.setAnimationStyle(R.style.index_popupAnimationstyle);
            mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_customerservice.setVisibility(View.VISIBLE);
                }
            });
            mPopView.showAtLocation(iv_customerservice, Gravity.CENTER, 0, 0);
            mPopView.update();
            iv_customerservice.setVisibility(View.GONE);
        } else if (mPopView.isShowing()) {
            mPopView.dismiss();
            mPopView = null;
            iv_customerservice.setVisibility(View.VISIBLE);
        } else {
            mPopView = null;
            mPopView = new PopupWindow(index_pop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            mPopView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopView.setOutsideTouchable(false);
            mPopView.setAnimationStyle(R.style.index_popupAnimationstyle);
            mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_customerservice.setVisibility(View.VISIBLE);
                }
            });
            mPopView.showAtLocation(iv_customerservice, Gravity.CENTER, 0, 0);
            mPopView.update();
            iv_customerservice.setVisibility(View.GONE);
        }
        UtilsLog.e("statusbarHeight", statusbarHeight + "");
    }
    /**
     * 设置总钱包 余额加红包
     */
    private void showTotalWallet(){
        // Wallet total shown in the profile panel: available money plus red-envelope money from
        // BiddingInfo, with a value that cannot be parsed counted as 0. Example: "12.5" and "3"
        // give "15.5"; "abc" and "3" give "3.0".
        if (mApp.getBiddingInfo()!=null) {
            Float avaliable_money;
            try {
                avaliable_money = Float.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money);
            } catch (NumberFormatException e) {
                avaliable_money = 0f;
                e.printStackTrace();
            }
            Float avaliable_money_hb;
            try {
                avaliable_money_hb = Float.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money_hb);
            } catch (NumberFormatException e) {
                avaliable_money_hb = 0f;
                e.printStackTrace();
            }
            tv_top_wallet.setText(String.valueOf(avaliable_money+avaliable_money_hb));
        }
    }
    /*
     * 在线客服浮标：拖动改变位置，轻点弹出在线客服
     */
    private View.OnTouchListener movingEventListener = new View.OnTouchListener() {
        // The deltas store the touch-down position plus the current right/bottom margins, so the
        // margin during a drag is delta minus the current raw coordinate. The two timestamps
        // measure how long the press lasted, to tell a tap from a drag.
        private int _xDelta;
        private int _yDelta;
        long time1 = 0;
        long time2 = 0;

        // Raw screen coordinates are used because the view itself moves during the drag, which
        // would shift view-relative coordinates. The listener consumes every event.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 获取相对屏幕的坐标，即以屏幕左上角为原点

            int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:{

                    // The right slide is switched off at touch down and switched on again at
                    // release, so a horizontal drag of the button does not also move the side
                    // panel.
                    sideslip_shs.closeSwitchRightSideslip();
                    time1 = System.currentTimeMillis();
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    _xDelta = X + lParams.rightMargin;
                    _yDelta = Y + lParams.bottomMargin;
                    UtilsLog.e("jdoe", "X==" + X);
                    UtilsLog.e("jdoe", "Y==" + Y);
                    UtilsLog.e("jdoe", "_xDelta==" + _xDelta);
                    UtilsLog.e("jdoe", "_yDelta==" + _yDelta);
                }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    // Horizontal margin is clamped to [0, mwidth − button width]. Example: down at
                    // X 500 with rightMargin 40 gives _xDelta 540; moving to X 400 gives
                    // rightMargin 140.
                    if (_xDelta - X < 0) {
                        layoutParams.rightMargin = 0;
                    } else if (_xDelta - X > mwidth - v.getWidth()) {
                        layoutParams.rightMargin = mwidth - v.getWidth();
                    } else {
                        layoutParams.rightMargin = _xDelta - X;
                    }
                    // Vertical margin is clamped to [0, mheight − statusbarHeight − button
                    // height], which keeps the button below the status bar.
                    if (_yDelta - Y < 0) {
                        layoutParams.bottomMargin = 0;
                    } else if (_yDelta - Y > mheight - statusbarHeight - v.getHeight()) {
                        layoutParams.bottomMargin = mheight - statusbarHeight - v.getHeight();
                    } else {
                        layoutParams.bottomMargin = _yDelta - Y;
                    }
                    v.setLayoutParams(layoutParams);
                    v.invalidate();
                    UtilsLog.e("jdoe", "X_MOVE==" + X);
                    UtilsLog.e("jdoe", "Y_MOVE==" + Y);
                    UtilsLog.e("jdoe", "_xDelta_MOVE==" + _xDelta);
                    UtilsLog.e("jdoe", "_yDelta_MOVE==" + _yDelta);

                }
                    break;
                // On release the vertical margin is clamped again. Only when it was inside the
                // range does the button snap to the nearer side. Example with mwidth 1080: release
                // at X 300 sets rightMargin to 1080 minus the width (left edge), and at X 700 sets
                // 0 (right edge).
                case MotionEvent.ACTION_UP:
                    sideslip_shs.openSwitchRightSideslip();
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if (_yDelta - Y < 0) {
                        layoutParams2.bottomMargin = 0;
                        
                    } else if (_yDelta - Y > mheight - statusbarHeight - v.getHeight()) {
                        layoutParams2.bottomMargin = mheight - statusbarHeight - v.getHeight();
                        
                    } else {
                        layoutParams2.bottomMargin = _yDelta - Y;
                        if (X < mwidth / 2) {
                            layoutParams2.rightMargin = mwidth - v.getWidth();// 靠左停靠
                        } else if (X >= mwidth / 2) {
                            layoutParams2.rightMargin = 0;// 靠右停靠
                        } 
                    }
                    v.setLayoutParams(layoutParams2);
                    v.invalidate();
                    time2 = System.currentTimeMillis();
                    // A press shorter than 200 ms counts as a tap and opens the customer service
                    // popup, because the consumed events never produce a normal click.
                    if (time2 - time1 < 200) {
                        Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "在线客服浮标");
                        showPop1();// 显示在线客服对话框
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Back is consumed without action when it is a key repeat or when closeRightMenu returns true.
     * Otherwise exit() sends the user to the home screen, and the activity is not finished.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean mb;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键，退出程序
            if (event.getRepeatCount() != 0 || sideslip_shs.closeRightMenu())
                return true;
            else
                exit();
            mb = true;
        } else {
            // 让系统处理
            mb = super.onKeyDown(keyCode, event);
        }
        return mb;

    }

    /**
     * Starts the launcher home screen in a new task, which puts this app in the background while
     * the activity stays alive.
     */
    public void exit() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Formats the current time with the given pattern in the default time zone; used as the
     * timestamp in front of the JSON stored by setDetail1.
     */
    @SuppressLint("SimpleDateFormat")
    public String getCurrentDate(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * Only request 100 (the grab-order screen) matters here, and its result code and data are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            isShowRed = false;
        }
    };
    
    // 点击聊天图标进入聊天界面
    private void gotochat() {
        // Builds a Chat addressed to the service account and opens ChatActivity with from =
        // "index_cs". user_key joins the sender and agent names as
        // "x:<username>_;客服<service_name>_chat". The city comes from the location manager when it
        // has info and falls back to 北京. messagekey is a new random UUID for each call.
        Chat c = new Chat();
        c.command = "chat";
        c.form = mApp.getUserInfo().username;
        c.sendto = "x:" + mApp.getUserInfo().service_name;
        c.username = "x:" + c.form;
        c.tousername = c.sendto;
        c.agentname = "客服" + mApp.getUserInfo().service_name;
        c.type = "xf";
        c.clienttype = "phone";
        c.sendtime = Tools.getDate();
        c.messagetime = c.sendtime;
        c.datetime = Tools.getDateTime(c.sendtime);
        c.state = "0";
        c.user_key = c.username + "_;" + c.agentname + "_chat";
        c.newcount = 0;
        c.isComMsg = 0;
        c.ip = "";
        c.typeid = "";
        c.port = "";
        if (mApp.getSolvivoLocationManager() != null) {
            if (mApp.getSolvivoLocationManager().getInfo() != null)
                c.City = mApp.getSolvivoLocationManager().getInfo().getCity();
            else
                c.City = "北京";
        } else {
            c.City = "北京";
        }
        c.token = "";
        c.projname = "";
        c.projinfo = "";
        c.housetype = "";
        c.name = "chat";
        c.customerId = "";
        c.agentId = "";
        c.saleorLease = "0";
        c.shopType = "0";
        c.name = "0";
        c.shopID = "0";
        c.msgPageName = "0";
        c.mallName = "0";
        c.msgContent = c.message;
        c.housetitle = "0";
        c.comarea = "0";
        c.houseprice = "0";
        c.housecity = "0";
        c.purpose = "0";
        c.messagekey = UUID.randomUUID().toString();
        c.falg = "1";
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("message", c);
        intent.putExtra("from", "index_cs");
        startActivity(intent);
    }

    /**
     * Uploads local customers whose isback is '0' or null, one page of 10 at a time, each page in
     * its own BackupCustomerAsy. Any exception from the DB ends the loop and is printed.
     */
    private void BackupCustomer() {
        db = mApp.getDb();
        try {
            long total = db.getCount(Customer.class, "userid=" + mApp.getUserInfo().userid + " and (isback='0' or isback is null)");
            if (total > 0) {
                long page;
                // Page count rounds up: 25 unsent customers → 3 pages, 30 → 3.
                if (total % 10 != 0) {

                    page = total / 10 + 1;

                } else {
                    page = total / 10;
                }
                for (int i = 0; i < page; i++) {
                    customer = db.queryAll(Customer.class, "userid=" + mApp.getUserInfo().userid + " and (isback='0' or isback is null)", 10, i);
                    if (customer != null) {
                        toXML(customer);
                    }
                    // The current customerXML and page list are passed in at construction, because
                    // the next iteration overwrites both fields before the task runs.
                    new BackupCustomerAsy(customerXML, customer).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes a customer page as root → list → client plus FollowList. Customers with a null
     * userid are skipped. Every empty field is written as an empty CDATA element so each tag
     * appears, and isBackup and status are always "0".
     */
    public void toXML(List<Customer> result) {
        customerXML = "";
        customerXML += "<?xml version='1.0' encoding='utf-8'?><root>";
        for (Customer c : result) {
            if (c.userid != null) {
                customerXML += "<list>";
                customerXML += "<client>";
                if (!StringUtils.isNullOrEmpty(c.customerID)) {
                    customerXML += "<clientId><![CDATA[" + c.customerID + "]]></clientId>";
                } else {
                    customerXML += "<clientId><![CDATA[]]></clientId>";
                }
                if (!StringUtils.isNullOrEmpty(c.userid)) {
                    customerXML += "<addUserid><![CDATA[" + c.userid + "]]></addUserid>";
                } else {
                    customerXML += "<addUserid><![CDATA[]]></addUserid>";
                }
                if (!StringUtils.isNullOrEmpty(c.follow)) {
                    customerXML += "<comments><![CDATA[" + c.follow + "]]></comments>";
                } else {
                    customerXML += "<comments><![CDATA[]]></comments>";
                }
                if (!StringUtils.isNullOrEmpty(c.floor)) {
                    customerXML += "<floor><![CDATA[" + c.floor + "]]></floor>";
                } else {
                    customerXML += "<floor><![CDATA[]]></floor>";
                }
                if (!StringUtils.isNullOrEmpty(c.price_max)) {
                    customerXML += "<maxHousePrice><![CDATA[" + c.price_max + "]]></maxHousePrice>";
                } else {
                    customerXML += "<maxHousePrice><![CDATA[]]></maxHousePrice>";
                }
                if (!StringUtils.isNullOrEmpty(c.price_min)) {
                    customerXML += "<minHousePrice><![CDATA[" + c.price_min + "]]></minHousePrice>";
                } else {
                    customerXML += "<minHousePrice><![CDATA[]]></minHousePrice>";
                }
                if (!StringUtils.isNullOrEmpty(c.phone)) {
                    customerXML += "<mobile><![CDATA[" + c.phone + "]]></mobile>";
                } else {
                    customerXML += "<mobile><![CDATA[]]></mobile>";
                }
                if (!StringUtils.isNullOrEmpty(c.name)) {
                    customerXML += "<name><![CDATA[" + c.name + "]]></name>";
                } else {
                    customerXML += "<name><![CDATA[]]></name>";
                }
                if (!StringUtils.isNullOrEmpty(c.content)) {
                    customerXML += "<note><![CDATA[" + c.content + "]]></note>";
                } else {
                    customerXML += "<note><![CDATA[]]></note>";
                }

                if (!StringUtils.isNullOrEmpty(c.category)) {
                    customerXML += "<propertyType><![CDATA[" + c.category + "]]></propertyType>";
                } else {
                    customerXML += "<propertyType><![CDATA[]]></propertyType>";
                }
                if (!StringUtils.isNullOrEmpty(c.room)) {
                    customerXML += "<room><![CDATA[" + c.room + "]]></room>";
                } else {
                    customerXML += "<room><![CDATA[]]></room>";
                }
                if (!StringUtils.isNullOrEmpty(c.sex)) {
                    customerXML += "<sex><![CDATA[" + c.sex + "]]></sex>";
                } else {
                    customerXML += "<sex><![CDATA[]]></sex>";
                }
                if (!StringUtils.isNullOrEmpty(c.str1)) {
                    customerXML += "<chatCustommerName><![CDATA[" + c.str1 + "]]></chatCustommerName>";
                } else {
                    customerXML += "<chatCustommerName><![CDATA[]]></chatCustommerName>";
                }
                if (!StringUtils.isNullOrEmpty(c.user_key)) {
                    customerXML += "<messageID><![CDATA[" + c.user_key + "]]></messageID>";
                } else {
                    customerXML += "<messageID><![CDATA[]]></messageID>";
                }
                if (!StringUtils.isNullOrEmpty(c.userstate)) {
                    customerXML += "<cStatus><![CDATA[" + c.userstate + "]]></cStatus>";
                } else {
                    customerXML += "<cStatus><![CDATA[]]></cStatus>";
                }
                // Only type strings of six or more characters are split: the character at index 2
                // is sent as hall and at index 4 as toilet. Example: "abcdef" → hall "c", toilet
                // "e".
                if (!StringUtils.isNullOrEmpty(c.type) && c.type.length() >= 6) {

                    customerXML += "<toilet><![CDATA[" + c.type.substring(4, 5) + "]]></toilet>";
                    customerXML += "<hall><![CDATA[" + c.type.substring(2, 3) + "]]></hall>";
                } else {
                    customerXML += "<toilet><![CDATA[]]></toilet>";
                    customerXML += "<hall><![CDATA[]]></hall>";
                }
                // Both times are converted from local time to GMT wall time. A ParseException on
                // createTime skips verifyTime as well, because both share this try block.
                try {
                    if (!StringUtils.isNullOrEmpty(c.input_time)) {
                        String time = Util_LocalTimeToGMT(c.input_time);
                        customerXML += "<createTime><![CDATA[" + time + "]]></createTime>";
                    } else {
                        customerXML += "<createTime><![CDATA[]]></createTime>";
                    }
                    if (!StringUtils.isNullOrEmpty(c.last_fllow_time)) {
                        String time = Util_LocalTimeToGMT(c.last_fllow_time);
                        customerXML += "<verifyTime><![CDATA[" + time + "]]></verifyTime>";
                    } else {
                        customerXML += "<verifyTime><![CDATA[]]></verifyTime>";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                customerXML += "<isBackup><![CDATA[0]]></isBackup>";
                customerXML += "<status><![CDATA[0]]></status>";

                customerXML += "</client>";

                customerXML += "<FollowList>";
                try {
                    // Follow-up rows for this customer. If the query throws, the previous
                    // customer's list stays in the field, but the customerID equality check below
                    // keeps its rows out.
                    CustommerFollowUp = db.queryAll(CustomerLog.class, "userID=" + mApp.getUserInfo().userid + " and customerID=" + sqlLiteral(c.customerID));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (CustommerFollowUp != null) {
                    for (CustomerLog c1 : CustommerFollowUp) {
                        if (c1.userID != null) {
                            if (!StringUtils.isNullOrEmpty(c1.customerID) && !StringUtils.isNullOrEmpty(c.customerID) && c1.customerID.equals(c.customerID)) {
                                customerXML += "<CustommerFollowUp>";
                                if (!StringUtils.isNullOrEmpty(c1.customerID)) {
                                    customerXML += "<clientId><![CDATA[" + c1.customerID + "]]></clientId>";
                                } else {
                                    customerXML += "<clientId><![CDATA[]]></clientId>";
                                }
                                if (!StringUtils.isNullOrEmpty(c1.fid)) {
                                    customerXML += "<fId><![CDATA[" + c1.fid + "]]></fId>";
                                } else {
                                    customerXML += "<fId><![CDATA[]]></fId>";
                                }
                                if (!StringUtils.isNullOrEmpty(c1.content)) {
                                    customerXML += "<note><![CDATA[" + c1.content + "]]></note>";
                                } else {
                                    customerXML += "<note><![CDATA[]]></note>";
                                }
                                if (!StringUtils.isNullOrEmpty(c1.week)) {
                                    customerXML += "<fWeek><![CDATA[" + c1.week + "]]></fWeek>";
                                } else {
                                    customerXML += "<fWeek><![CDATA[]]></fWeek>";
                                }

                                // The converted GMT string is parsed again in the default zone, so
                                // Date's field getters return the GMT wall-clock parts. Month gets
                                // +1 and year +1900 to undo Date's offsets, and init pads each
                                // part, e.g. 9:5:3 → "09:05:03". A ParseException leaves out every
                                // date element of this log.
                                if (!StringUtils.isNullOrEmpty(c1.createtime)) {
                                    try {
                                        String time = Util_LocalTimeToGMT(c1.createtime);
                                        @SuppressLint("SimpleDateFormat")
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date gmtdate = formatter.parse(time);
                                        customerXML += "<fDate><![CDATA[" + init(gmtdate.getMonth() + 1) + "-" + init(gmtdate.getDate()) + "]]></fDate>";
                                        customerXML += "<fTime><![CDATA[" + init(gmtdate.getHours()) + ":" + init(gmtdate.getMinutes()) + ":" + init(gmtdate.getSeconds())
                                                + "]]></fTime>";
                                        customerXML += "<fYear><![CDATA[" + init(gmtdate.getYear() + 1900) + "]]></fYear>";
                                        customerXML += "<fMonth><![CDATA[" + init(gmtdate.getMonth() + 1) + "]]></fMonth>";
                                        customerXML += "<fDay><![CDATA[" + init(gmtdate.getDate()) + "]]></fDay>";
                                        customerXML += "<fHour><![CDATA[" + init(gmtdate.getHours()) + "]]></fHour>";
                                        customerXML += "<fMinute><![CDATA[" + init(gmtdate.getMinutes()) + "]]></fMinute>";
                                        customerXML += "<fSecond><![CDATA[" + init(gmtdate.getSeconds()) + "]]></fSecond>";
                                    } catch (ParseException e) {
                                    }
                                } else {
                                    customerXML += "<fDate><![CDATA[]]></fDate>";
                                    customerXML += "<fTime><![CDATA[]]></fTime>";
                                    customerXML += "<fMonth><![CDATA[]]></fMonth>";
                                    customerXML += "<fDay><![CDATA[]]></fDay>";
                                    customerXML += "<fHour><![CDATA[]]></fHour>";
                                    customerXML += "<fMinute><![CDATA[]]></fMinute>";
                                    customerXML += "<fSecond><![CDATA[]]></fSecond>";
                                }

                                if (!StringUtils.isNullOrEmpty(c1.userID)) {
                                    customerXML += "<addUserid><![CDATA[" + c1.userID + "]]></addUserid>";
                                } else {
                                    customerXML += "<addUserid><![CDATA[]]></addUserid>";
                                }
                                customerXML += "</CustommerFollowUp>";
                            }
                        }
                    }

                }
                customerXML += "</FollowList>";
                customerXML += "</list>";

            }

        }
        customerXML += "</root>";
        UtilsLog.e("customerXML", customerXML);
    }

    /**
     * 获取两位年月日，整时分秒 例如 八点-08
     *
     * @param value
     * @return
     */
    public String init(int value) {
        String temple = value + "";
        if (temple.length() == 1) {
            temple = "0" + value;
        }
        return temple;
    }

    /**
     * Wraps the value in single quotes with inner quotes doubled, for use in the concatenated SQL
     * above, e.g. a'b → 'a''b'. String.valueOf turns null into the text null, which is then
     * quoted.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 转化GMT时间
     *
     * @param _strLocal
     * @return
     * @throws ParseException
     */
    @SuppressLint("SimpleDateFormat")
    public static String Util_LocalTimeToGMT(String _strLocal) throws ParseException {
        // Converts a "yyyy-MM-dd HH:mm:ss" local time to the same format in GMT, and returns null
        // for null input. The parsed instant is read as GMT calendar fields, which are then set
        // into a default-zone calendar and formatted. Example in a UTC+8 default zone: 10:00:00
        // becomes 02:00:00 the same day, and 03:00:00 becomes 19:00:00 the previous day.
        String strGMTTime = null;
        if (_strLocal != null) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date data = format1.parse(_strLocal);
            Calendar calendar = Calendar.getInstance(); // 得到日历
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));// 设置时区属性
            calendar.setTime(data);
            GregorianCalendar ca = new GregorianCalendar(TimeZone.getDefault());
            ca.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar
                    .get(Calendar.SECOND));

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println("GMT time =" + format.format(ca.getTime()));
            strGMTTime = format.format(ca.getTime());
        }
        return strGMTTime;
    }
    /**
     * Posts one page of customer XML to the server, then sets the page's isback flag from the
     * reply. Each instance keeps its own XML and list, because the activity's fields change while
     * the tasks are waiting.
     */
    class BackupCustomerAsy extends AsyncTask<String, Void, MessageInfo> {
        private String customerXML;
        private List<Customer> customer;

        public BackupCustomerAsy(String customerXML, List<Customer> customer) {
            this.customerXML = customerXML;
            this.customer = customer;
        }

        @Override
        protected MessageInfo doInBackground(String... params) {
            // Holds the caught exception so it can be printed after the try; it is only assigned
            // on the failure path, which then returns null.
            Exception e;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("clientdata", customerXML);
                ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());
                boolean isShareTest = shareUtils.getBooleanForShare("testUrl", "isShareTest");
                if (isShareTest) {
                    // Picks the test or the live base URL from the "testUrl" preference and writes
                    // it into the shared static NetConstants.HTTP_URL_XF. Every later request
                    // built from that field uses whichever base was chosen last.
                    NetConstants.HTTP_URL_XF = "http://api-test.example/";
                } else {
                    NetConstants.HTTP_URL_XF = "http://api.example/";
                }
                NetManager manager = new NetManager();
                String xml = StringUtils.getStringByStream(manager.createPostRequest(NetConstants.HTTP_URL_XF + "362.aspx", map));
                UtilsLog.e("xml", xml);
                return XmlParserManager.getBean(xml, MessageInfo.class);
            } catch (Exception e2) {
                e = e2;
            }
            e.printStackTrace();
            return null;
        }

        @Override
        protected void onPostExecute(MessageInfo result) {
            // Customers are marked isback='1' only when the reply result is "18001". Any other
            // reply, or a failed request (null), sets them back to '0', so BackupCustomer picks
            // them up again on a later run.
            if (result != null && !StringUtils.isNullOrEmpty(result.result) && "18001".equals(result.result)) {
                if (customer != null) {
                    for (Customer c : customer) {
                        if (c.userid != null) {
                            db.updateData("update Customer set isback='1' where userid=" + mApp.getUserInfo().userid + " and customerID=" + sqlLiteral(c.customerID));
                        }
                    }

                }
            } else {
                if (customer != null) {
                    for (Customer c : customer) {
                        if (c.userid != null) {
                            db.updateData("update Customer set isback='0' where userid=" + mApp.getUserInfo().userid + " and customerID=" + sqlLiteral(c.customerID));
                        }
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 首次签到异步
     *
     *
     */
    class FristInSignInAsy extends AsyncTask<Void, Void, Result> {

        /**
         * Asks the server for the user's sign-in state. A null result leaves the sign-in dot
         * unchanged.
         */
        @Override
        protected Result doInBackground(Void... params) {
            Result result = null;
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("userid", mApp.getUserInfo().userid);
            try {
                result = HttpApi.getBeanByPullXml("79.aspx", pairs, Result.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // For result "4700" the dot shows when allowdate has a value and hides when it is
            // empty.
            if (result != null && result.result.equals("4700")) {
                if (StringUtils.isNullOrEmpty(result.allowdate)) {
                    iv_sign_red.setVisibility(View.INVISIBLE);
                }else {
                    iv_sign_red.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * 拉取手机绑定楼盘异步
     *
     *
     */
    class GetApproveHouseAsy extends AsyncTask<Void, Void, QueryResult<ProjnameList>> {

        @Override
        protected QueryResult<ProjnameList> doInBackground(Void... params) {
            QueryResult<ProjnameList> result = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", mApp.getUserInfo().userid);
            try {
                result = com.solvivo.app.net.HttpApi.getQueryResultByPullXml("50.aspx", map, "usernewcode", ProjnameList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult<ProjnameList> result) {
            super.onPostExecute(result);
            // A fresh builder each run, so a failed request leaves an empty string for the loan
            // request instead of the previous codes.
            urlsBuilder = new StringBuilder();
            if (result != null && result.result.equals("2500")) {
                ArrayList<ProjnameList> listprojs = result.getList();
                if (listprojs != null && listprojs.size() > 0) {
                	mApp.setListprojs(listprojs);
                    for (int i = 0; i < listprojs.size(); i++) {
                        // Only the first project flagged is_zygw_house "1" becomes the approve
                        // house; the break stops the search there. It is stored on the activity
                        // and on mApp.
                        if (listprojs.get(i) != null && !StringUtils.isNullOrEmpty(listprojs.get(i).is_zygw_house) && listprojs.get(i).is_zygw_house.equals("1")) {
                            approve_house = listprojs.get(i).newcode;
                            approve_house_name = listprojs.get(i).projname;
                            mApp.setApprove_house(approve_house);
                            mApp.setApprove_house_name(approve_house_name);
                            break;
                        }
                    }
                    // Joins the codes with commas and no trailing comma after the last item, e.g.
                    // codes a and b → "a,b". Null entries are skipped.
                    for (int i = 0; i < listprojs.size(); i++) {
                        if (listprojs.get(i) != null) {
                            if (i == listprojs.size() - 1) {
                                urlsBuilder.append(listprojs.get(i).newcode);
                            } else {
                                urlsBuilder.append(listprojs.get(i).newcode + ",");
                            }
                        }
                    }
                }

                try {
                    object.put("approve_house", approve_house);
                    object.put("approve_house_name", approve_house_name);
                    String lasttime = getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    mApp.setDetail1(mApp.getUserInfo().userid + mApp.getUserInfo().city, lasttime + "<=>" + object.toString());
                    mApp.initDetail1(mApp.getUserInfo().userid + mApp.getUserInfo().city);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 天下贷
            new GetTianXiaLoanAsy().execute();
        }
    }

    /**
     * 我的签到昨日打卡个数
     *
     *
     */
    class GetYesterDayAsy extends AsyncTask<Void, Void, SignInfo> {

        @Override
        protected SignInfo doInBackground(Void... params) {
            SignInfo signinfo = null;
            HashMap<String, String> map = new HashMap<String, String>();

            String city = mApp.getUserInfo().city;
            if (StringUtils.isNullOrEmpty(city)) {
                if (mApp.getInfo() != null)
                    city = mApp.getInfo().getCity();
                else
                    city = "北京";
            }
            map.put("city", city);
            try {
                signinfo = HttpApi.getBeanByPullXml("69.aspx", map, SignInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return signinfo;

        }

        @Override
        protected void onPostExecute(SignInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Stores the server's toast text followed by the count, and saves the whole
                    // JSON again with a fresh timestamp.
                    object.put("tv_yesterday_count", result.toast + "" + result.count);
                    String lasttime = getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    mApp.setDetail1(mApp.getUserInfo().userid + mApp.getUserInfo().city, lasttime + "<=>" + object.toString());
                    mApp.initDetail1(mApp.getUserInfo().userid + mApp.getUserInfo().city);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 同行圈小红点异步
     *
     *
     */
    class GetPeerRedAsy extends AsyncTask<String, Void, PeerInfoRed> {

        @Override
        protected PeerInfoRed doInBackground(String... params) {
            PeerInfoRed mInfoRed = null;
            try {
                String max_tid = new ShareUtils(mContext).getStringForShare("peerinfo", mApp.getUserInfo().userid + "max_tid");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userid", mApp.getUserInfo().userid);
                map.put("tid", max_tid);
                mInfoRed = HttpApi.getBeanByPullXml("208.aspx", map, PeerInfoRed.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mInfoRed;

        }

        @Override
        protected void onPostExecute(PeerInfoRed result) {
            // The dot shows only for result "11000" with a newcount greater than zero. A failed
            // request, another code or an empty count hides it.
            if (result == null || StringUtils.isNullOrEmpty(result.result) || !"11000".equals(result.result)) {
                iv_peercircle_red.setVisibility(View.GONE);
            } else {
                if (!StringUtils.isNullOrEmpty(result.newcount)) {
                    if (Long.valueOf(result.newcount) > 0) {
                        iv_peercircle_red.setVisibility(View.VISIBLE);
                    } else {
                        iv_peercircle_red.setVisibility(View.GONE);
                    }
                } else {
                    iv_peercircle_red.setVisibility(View.GONE);
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 广告异步
     *
     *
     */
    class getADAsyc extends AsyncTask<Void, Void, QueryResult<AdInfo>> {

        /**
         * Loads the ad list. onPostExecute sets up the gallery, the indicators and the rotation,
         * and sets the slide panel's top offset.
         */
        @Override
        protected QueryResult<AdInfo> doInBackground(Void... params) {
            QueryResult<AdInfo> queryResult = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userid", mApp.getUserInfo().userid);
            try {
                queryResult = HttpApi.getQueryResultByPullXml("211.aspx", map, "one", AdInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return queryResult;
        }

        @Override
        protected void onPostExecute(QueryResult<AdInfo> result) {
            super.onPostExecute(result);
            if (result == null || !"11300".equals(result.result)) {
                rl_ad.setVisibility(View.GONE);
            } else {
                adInfoList = result.getList();
                if (adInfoList.size() > 0) {
                    rl_ad.setVisibility(View.VISIBLE);
                    HomeADAdapter hh = new HomeADAdapter(mContext, adInfoList, mwidth);
                    ad_gallery.setAdapter(hh);
                    // Indicators and automatic rotation exist only for two or more ads. Screens
                    // 480 px wide or narrower get 10 px left padding and wider ones 16 px.
                    if (adInfoList.size() > 1) {
                        ll_imgswitch.removeAllViews();
                        for (int i = 0; i < adInfoList.size(); i++) {
                            ImageView img = new ImageView(mContext);
                            img.setImageResource(R.drawable.ad_switcher_btn);
                            if (mwidth <= 480) {
                                img.setPadding(10, 0, 0, 10);
                            } else {
                                img.setPadding(16, 0, 0, 10);
                            }
                            ll_imgswitch.addView(img);
                        }
                        // 从中间位置开始，便于双向循环滑动
                        ad_gallery.setSelection(adInfoList.size() * 50);
                        mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                    }
                    // The slide panel's top is the header height plus the gallery height, which
                    // scales with the screen width at 165/640. Example: 1080 px wide → 178200 /
                    // 640 = 278 px in integer division.
                    header_bar.measure(0, 0);
                    int header_height =   header_bar.getMeasuredHeight();
                    int gallery_height =  mwidth * 165 / 640;
                    sideslip_shs.setTopSideslipY(header_height+gallery_height);
                } else {
                    rl_ad.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 拉取个人信息异步
     * 
     * 
     */
    class IndexAsy extends AsyncTask<String, Void, IndexInfo> {

        /**
         * params[0] is the endpoint, "169.aspx" from onResume. The user id is only added when user
         * info exists.
         */
        @Override
        protected IndexInfo doInBackground(String... params) {
            IndexInfo indexInfo = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                if (mApp.getUserInfo() != null)
                    map.put("userid", mApp.getUserInfo().userid);
                indexInfo = HttpApi.getBeanByPullXml(params[0], map, IndexInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return indexInfo;
        }

        @Override
        protected void onPostExecute(IndexInfo u) {
            // Copies the profile fields into the shared UserInfo and saves it. isApproved and city
            // are only replaced when the server sends a value, while the other fields are
            // overwritten even with empty values.
            UserInfo userinfo = mApp.getUserInfo();

            if (u != null) {

                userinfo.realname = u.realname;// 用户姓名
                userinfo.username = u.username;// 用户名字
                userinfo.score = u.wallet_info_score;// 用户积分
                userinfo.license_url = u.license_url;// 头像
                if (!StringUtils.isNullOrEmpty(u.NewisApproved)) {
                    userinfo.isApproved = u.NewisApproved;// 是否认证
                }
                userinfo.xfbUserType = u.xfbUserType;// 用户类型
                userinfo.xfbUserTypeCn = u.xfbUserTypeCn;// 用户类型
                userinfo.approveStatus = u.approveStatus;// 认证状态
                userinfo.is_qdds = u.is_qdds;// 是否开通抢单
                userinfo.guwen_channel = u.guwen_channel;// 判断电商现增
                userinfo.ds_wuxiao = u.ds_qrcode;// 是否二维码到期
                userinfo.ds_qrcode = u.ds_qrcode;// 是否二维码
                userinfo.service_phone = u.service_phone;// 客服电话
                userinfo.service_name = u.service_name;// 客服名字
                if (!StringUtils.isNullOrEmpty(u.city))
                    userinfo.city = u.city;//用户地区
                mApp.setUserInfo(userinfo);


            }
            // Shows the call and chat rows in the customer service popup only when the service
            // phone and name are known; both decide what showPop1 offers.
            if (StringUtils.isNullOrEmpty(userinfo.service_phone)) {
                ll_cs_phone.setVisibility(View.GONE);
            }else {
                ll_cs_phone.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNullOrEmpty(userinfo.service_name)) {
                ll_cs_message.setVisibility(View.GONE);
            }else {
                ll_cs_message.setVisibility(View.VISIBLE);
            }
            setDataRight();
            super.onPostExecute(u);
        }

    }

    /**
     * 获取天下贷异步
     * 
     * 
     */
    class GetTianXiaLoanAsy extends AsyncTask<String, Void, TianXiaLoan> {

        /**
         * Asks whether to show the loan entry for the user's city and the codes of the bound
         * projects that GetApproveHouseAsy gathered.
         */
        @Override
        protected TianXiaLoan doInBackground(String... params) {
            TianXiaLoan bean = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("city", mApp.getUserInfo().city);
                map.put("newcode", urlsBuilder.toString());
                map.put("userid", mApp.getUserInfo().userid);
                bean = HttpApi.getBeanByPullXml("290.aspx", map, TianXiaLoan.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(TianXiaLoan result) {
            // Only sfxs "1" shows the loan icon and text and routes ll_loan clicks to onClick.
            // Anything else hides both and makes the row not clickable.
            if (result != null && !StringUtils.isNullOrEmpty(result.sfxs) && "1".equals(result.sfxs)) {
                iv_loan.setVisibility(View.VISIBLE);
                tv_loan.setVisibility(View.VISIBLE);
                ll_loan.setOnClickListener(IndexActivity.this);
                ll_loan.setClickable(true);
            } else {
                iv_loan.setVisibility(View.GONE);
                tv_loan.setVisibility(View.GONE);
                ll_loan.setClickable(false);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 获取竞标异步类
     * 
     *
     */
    class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {

        /**
         * Loads bidding data for the user's bound project.
         */
        @Override
        protected BiddingInfo doInBackground(Void... params) {
            BiddingInfo biddingInfo = null;
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                map.put("userid", mApp.getUserInfo().userid);
                map.put("newcode", mApp.getUserInfo().bindnewcode);// 绑定楼盘
                biddingInfo = HttpApi.getBeanByPullXml("120.aspx", map, BiddingInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return biddingInfo;
        }

        @Override
        protected void onPostExecute(BiddingInfo result) {
            super.onPostExecute(result);
            // On result "5200" the BiddingInfo is stored on mApp for the score and wallet screens.
            // A non-empty myinfo_score_all replaces the user's score, and the wallet total is
            // redrawn.
            if (result != null && result.result.equals("5200")) {
                mApp.setBiddingInfo(result);
                if (!StringUtils.isNullOrEmpty(result.myinfo_score_all)) {
                    UserInfo userinfo = mApp.getUserInfo();
                    userinfo.score = result.myinfo_score_all;
                    mApp.setUserInfo(userinfo);
                    UtilsLog.e("score_all", result.myinfo_score_all + "");
                }
                showTotalWallet();
                
            }
        }

    }

    /**
     * Loads wallet info by user id and stores it on mApp when the request succeeds; a null result
     * leaves the stored info unchanged.
     */
    class GetMoneyLoanAsy extends AsyncTask<String, Void, MyWalletInfo> {
        @Override
        protected MyWalletInfo doInBackground(String... params) {
            MyWalletInfo info = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("PassportID", mApp.getUserInfo().userid);// PassportID
                info = HttpApi.getBeanByPullXml("272.aspx", map, MyWalletInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(MyWalletInfo result) {
            if (result != null)
                mApp.setMyWalletInfo(result);
            super.onPostExecute(result);
        }
    }

    /**
     * 拉取客户列表并存入本地数据库
     *
     *
     */
    class getCustomersAsy extends AsyncTask<Void, Void, QueryScoreResult<CustomerInfo>> {
        /**
         * diffList gathers the server clients missing locally. isAdd is reset to true for each
         * server client and cleared when a match is found.
         */
        private List<Customer> customerlist;
        private List<CustomerInfo> diffList = new ArrayList<CustomerInfo>();
        private boolean isAdd = false;

        /**
         * Requests this consultant's customer list; onPostExecute merges it into the local
         * Customer table.
         */
        @Override
        protected QueryScoreResult<CustomerInfo> doInBackground(Void... params) {
            QueryScoreResult<CustomerInfo> queryScoreResult = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("zygwid", mApp.getUserInfo().userid);
            try {
                queryScoreResult = HttpApi.getQueryScoreResultByPullXml("376.aspx", map, "client", CustomerInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return queryScoreResult;
        }

        @Override
        protected void onPostExecute(QueryScoreResult<CustomerInfo> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only the "19401" result is merged; any other result, or a null one, leaves the
                // local DB untouched.
                boolean equals = "19401".equals(result.result);
                try {
                    if (equals) {
                        clientlist = result.getList();
                        customerlist = db.queryAll(Customer.class, "userid=" + mApp.getUserInfo().userid);
                        if (clientlist != null && clientlist.size() > 0) {
                            if (customerlist != null && customerlist.size() != 0) {
                                // 只添加本地还没有的客户
                                for (int i = 0; i < clientlist.size(); i++) {
                                    isAdd = true;
                                    for (int j = 0; j < customerlist.size(); j++) {
                                        if (!StringUtils.isNullOrEmpty(clientlist.get(i).clientid)
                                                && !StringUtils.isNullOrEmpty(customerlist.get(j).customerID)
                                                && clientlist.get(i).clientid.equals(customerlist.get(j).customerID)) {
                                            isAdd = false;
                                            break;
                                        }
                                    }
                                    if (isAdd) {
                                        diffList.add(clientlist.get(i));
                                    }
                                }
                                if (diffList != null && diffList.size() > 0) {
                                    for (int i = 0; i < diffList.size(); i++) {
                                        Customer customer = new Customer();
                                        customer.customerID = diffList.get(i).clientid;
                                        customer.userid = diffList.get(i).zygwid;
                                        customer.name = diffList.get(i).realname;
                                        customer.str1 = diffList.get(i).chatusername;
                                        customer.input_time = diffList.get(i).add_time;
                                        customer.last_fllow_time = diffList.get(i).update_time;
                                        customer.userstate = diffList.get(i).status;
                                        customer.phone = diffList.get(i).mobile;
                                        customer.sex = diffList.get(i).sex;
                                        db.add(customer);
                                        UtilsLog.e("msg", customer.str1);
                                    }
                                }
                                // Returning here keeps the insert-all loop below from adding the
                                // matched clients a second time.
                                return;
                            }
                            // With no local customers, every server client is inserted with the
                            // same field mapping as above.
                            for (int i = 0; i < clientlist.size(); i++) {
                                Customer customer = new Customer();
                                customer.customerID = clientlist.get(i).clientid;
                                customer.userid = clientlist.get(i).zygwid;
                                customer.name = clientlist.get(i).realname;
                                customer.str1 = clientlist.get(i).chatusername;
                                customer.input_time = clientlist.get(i).add_time;
                                customer.last_fllow_time = clientlist.get(i).update_time;
                                customer.userstate = clientlist.get(i).status;
                                customer.phone = clientlist.get(i).mobile;
                                customer.sex = clientlist.get(i).sex;
                                UtilsLog.e("msg", "customer.name===" + customer.name);
                                UtilsLog.e("msg", i + ".realname===" + clientlist.get(i).realname);
                                db.add(customer);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
