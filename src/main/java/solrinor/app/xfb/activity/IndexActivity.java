/*
 * Runs the home screen of a logged-in user. It puts the main content and a right-side menu into a
 * SideslipView, shows a rotating ad gallery, a grid of feature entries and a draggable
 * customer-service button, and starts the chosen screen on each click. onCreate starts background
 * services, builds the views and listeners, uploads local customers not yet backed up, and merges
 * server customers into the local DB. onResume checks the login and then starts AsyncTasks whose
 * onPostExecute updates the red-dot badges, the UserInfo shared through mApp, and the side-menu
 * profile. Every click passes a gate keyed on isXfbUser, xfbUserType and the approval fields
 * before the switch that starts activities.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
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

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.activity.chat.ChatListActivity;
import solrinor.app.xfb.activity.chat.DialogActivity;
import solrinor.app.xfb.adapter.HomeADAdapter;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.db.DB;
import solrinor.app.xfb.entity.AdInfo;
import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.Customer;
import solrinor.app.xfb.entity.CustomerInfo;
import solrinor.app.xfb.entity.CustomerLog;
import solrinor.app.xfb.entity.IndexInfo;
import solrinor.app.xfb.entity.MessageInfo;
import solrinor.app.xfb.entity.MyWalletInfo;
import solrinor.app.xfb.entity.PeerInfoRed;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.SignInfo;
import solrinor.app.xfb.entity.TianXiaLoan;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.service.RemindService;
import solrinor.app.xfb.service.SynchImService;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.PhotoGallery;
import solrinor.app.xfb.view.RemoteImageView;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 *  首页
 */
public class IndexActivity extends BaseActivity {
	private RelativeLayout	header_bar;
	private PhotoGallery ad_gallery;
	private LinearLayout ll_imgswitch;
	private View pop_me;
	private LinearLayout ll_myranking,ll_mywallet_pop,ll_userinfo, ll_setting, ll_score,ll_attest;
	private LinearLayout ll_message,ll_sign,ll_customer,ll_recommed,ll_topbid,ll_apartment,ll_peercircle,ll_ask,ll_heroestop,ll_invite,ll_shop,ll_toolbox;
    private RelativeLayout rl_message,rl_top_attest,rl_score,rl_wallet,rl_topping,rl_contact,rl_setting,rl_store;
    private ImageView iv_sign_red,iv_peercircle_red;
	private ImageView iv_header_right;
	TextView tv_username,tv_realname;
	RemoteImageView iv_pic;
	/**
	 * Reused by toXML for each customer's follow-up rows, so it only ever holds the most recent
	 * query result.
	 */
	public List<CustomerLog> CustommerFollowUp;
	private List<AdInfo> adInfoList;
	/**
	 * Customer list from the last successful getCustomersAsy reply.
	 */
	private List<CustomerInfo> clientlist;
	ImageView currentImg;
	private LinearLayout ll_body;
	private LayoutInflater mInflater;
	private PopupWindow mPopView;
	private LinearLayout ll_getform;//抢客户
	private ImageView iv_ask_red,iv_message_red,iv_cs_function,iv_sale_online,iv_loan;
	private ImageView iv_recommed_red,iv_qiangdan_red;
	/**
	 * Status bar height in pixels; 48 is only a start value until onWindowFocusChanged reads the
	 * top of the visible frame. showPop adds it to the popup offset and the service-button drag
	 * limits subtract it.
	 */
	private int statusbarHeight = 48;
	private ImageView iv_cs_phone, iv_cs_message,iv_gender;
	private LinearLayout ll_cs_phone,ll_cs_message;
	private View iv_customerservice,line;
	private View index_pop;
	/**
	 * Message codes for mHandler: AUTO_MSG advances the ad gallery and reposts itself, while
	 * HANDLE_MSG only restarts that loop after a user drag.
	 */
	private final int AUTO_MSG = 1;
	private final int HANDLE_MSG = 2;
	/**
	 * Local database taken from mApp; the backup and merge tasks write to it from onPostExecute on
	 * the UI thread.
	 */
	private DB db;
	/**
	 * XML built by toXML for the current backup batch. Each call replaces it, and
	 * BackupCustomerAsy copies the value in its constructor, so a later batch cannot change what
	 * an earlier task sends.
	 */
	private String customerXML;
	/**
	 * Screen size in pixels, set in onCreate; 640 is only a default. It feeds the side-menu width,
	 * the ad height, the dot spacing and the drag limits of the service button.
	 */
	private int mwidth = 640,mheight;
	private RelativeLayout rl_ad,rl_attest;
	/**
	 * Starts true and turns false once the user returns from the grab-customer screen (request
	 * code 100). From then on refresh_Qiangdan hides the dot when no max_did has been stored.
	 */
	private boolean isShowRed = true;
	public int  DURATION = 300;
	ShareUtils share = new ShareUtils(this);
	/**
	 * Comma-joined newcode values of the bound projects, rebuilt by GetApproveHouseAsy;
	 * GetTianXiaLoanAsy sends it, so that task must have run first.
	 */
	StringBuilder urlsBuilder;
	/**
	 * newcode and name of the first bound project marked is_zygw_house "1". The sign-in click
	 * passes approve_house and falls back to bindnewcode while it is empty.
	 */
	public String approve_house,approve_house_name;
	  /**
	   * One JSON object shared by GetApproveHouseAsy and GetYesterDayAsy. Each adds its own keys
	   * and saves the whole object, so the stored text carries the keys of every task that has run
	   * so far.
	   */
	  public JSONObject object = new JSONObject();
	private static final int PHOTO_CHANGE_TIME = 3000;// 3秒自动换一张位图
	private TextView tv_projname,tv_city;
	private ShareUtils shareutil;
	private LinearLayout ll_housemanager,ll_newhouseEntrust;
	private LinearLayout isshow;
	private RemoteImageView iv_portrait;
	private TextView tv_name,tv_top_score,tv_top_wallet,tv_attest;
	private LinearLayout ll_level;
	private SideslipView sideslip_shs;
	private LinearLayout ll_top_score,ll_top_wallet;
	private LinearLayout ll_sale_online,ll_publiccustomerpool;
	TextView tv_sale_online,tv_loan;
	private LinearLayout ll_isshowhouse,ll_loan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_main_new);
		shareutil=new ShareUtils(mContext);
		WXAPIFactory.createWXAPI(mContext, null).registerApp("YOUR_WX_APP_ID");
		db = mApp.getDb_Xfb();
		// The default display's width and height give the full screen size; the later layout math
		// uses these values rather than measured views.
		mwidth = getWindowManager().getDefaultDisplay().getWidth();
	    mheight = getWindowManager().getDefaultDisplay().getHeight();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The update check is posted 2000 ms later, so it runs after onCreate has returned and the
		// screen has been set up.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mApp.getUpdateManager().checkForUpDate();
			}
		}, 2000);
		// Each service is started only when Utils.isServiceRunning reports it is not running, so
		// onCreate issues startService only for services that are missing.
		if (!Utils.isServiceRunning(mContext, ChatService.class.getName())) {
			Intent intent = new Intent(mContext, ChatService.class);
			startService(intent);
		}
		// SynchImService.flag is set before startService, so a second onCreate that runs before
		// the service counts as running still sees the flag and skips the start.
		if (!Utils.isServiceRunning(mContext, SynchImService.class.getName())
				&& !SynchImService.flag) {// 判断im与本地客户同时并发
		    SynchImService.flag=true;
			Intent intent = new Intent(mContext, SynchImService.class);
			startService(intent);
		}
        if (!Utils.isServiceRunning(mContext, RemindService.class.getName())) {
			Intent intent = new Intent(mContext, RemindService.class);
			startService(intent);
		}
		// The reminder is only for users with isApproved "N" on a non-empty channel other than
		// "dianshang". It shows when approveStatus is empty or "deny", and not for any other
		// status such as "approving".
		if(mApp.getUserInfo_Xfb()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)
				&&"N".equals(mApp.getUserInfo_Xfb().isApproved)
				&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().guwen_channel)&&!"dianshang".equals(mApp.getUserInfo_Xfb().guwen_channel)) {//非电商渠道
			if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().approveStatus)) {
				if(mApp.getUserInfo_Xfb().approveStatus.equals("deny"))
					Utils.toast(mContext, "欢迎您使用新房帮，请尽快进行身份认证", 10000);
			}
			else
				Utils.toast(mContext, "欢迎您使用新房帮，请尽快进行身份认证", 10000);
		}
		Analytics.showPageView("新房帮app-2.6.1-首页");
		// initSliding runs first because later code calls sideslip_shs. initView must come before
		// setDataRight and registerListener, which use the views it finds. BackupCustomer uploads
		// unsaved local customers, and getCustomersAsy pulls server customers into the local
		// table.
		initSliding();
		initView();
		registerListener();
		BackupCustomer();
		setDataRight();
		 new getCustomersAsy().execute();
	}
	private void initSliding() {
		// The side menu's expand width is a third of the screen width; for example, 720 px gives
		// 240 px.
		int expandWidth = mwidth / 3;
		View main = mInflater.inflate(R.layout.xfb_index_new, null);
		sideslip_shs = (SideslipView) findViewById(R.id.sideslip_shs);
		ScrollView sl_all = (ScrollView) findViewById(R.id.sl_all);
		SideslipRightMenuView main_right_ll = new SideslipRightMenuView(this,sl_all);
		main_right_ll.setBackgroundColor(0);
		
		// The inflated index layout and the right menu are handed to the SideslipView together
		// with the scroll view, and setRightSideslipX is given the full screen width.
		View[] children = new View[] { main, main_right_ll };
		sideslip_shs.initViews(children, sl_all, expandWidth);
		sideslip_shs.openSwitchRightSideslip();
		sideslip_shs.setRightSideslipX(mwidth);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// With no userid the user is sent to LoginActivity and this screen finishes, so none of
		// the network tasks below run.
		if (StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().userid)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Each resume starts AsyncTasks for the wallet, the ads, the peer badge, the home user
			// info and the bound projects; their results reach the UI thread in onPostExecute.
			mApp.setLogined(true);
			 new GetMoneyLoanAsy().execute();
			 new getADAsyc().execute();
			new GetPeerRedAsy().execute();
			new IndexAsy().execute("169.aspx");
			new GetApproveHouseAsy().execute();
			// && binds tighter than ||, so bidding info is fetched when the user type is "1", "3"
			// or "4", or when isApproved is "Y" whatever the type. For example, type "0" with "Y"
			// qualifies, but type "2" with "N" does not.
			if (mApp.getUserInfo_Xfb()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType)
					&& ("1".equals(mApp.getUserInfo_Xfb().xfbUserType)||"3".equals(mApp.getUserInfo_Xfb().xfbUserType)||"4".equals(mApp.getUserInfo_Xfb().xfbUserType))
			           || !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)
			           && mApp.getUserInfo_Xfb().isApproved.equals("Y")) {
				new GetBiddingAsy().execute();
			}
			new FristInSignInAsy().execute();
			try {
				// Registers this activity in ChatService's static field and clears the other chat
				// screens there. onPause, onStop, onDestroy and onClick clear it again.
				ChatService.CurrentChatHomeActivity = this;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChatService.CurrentChatListActivity = null;
			ChatService.CurrentChatActivity = null;
			ChatService.CurrentChatRadarorRecActivity = null;
			ChatService.CurrentZiXunListActivity=null;
			// refresh_chat updates the message and recommendation dots from the chat DB;
			// refresh_Qiangdan compares stored ids for the grab-customer dot.
			refresh_chat();
			refresh_Qiangdan();
			// The ask dot stays visible until the ask entry has been clicked once. That click
			// stores true under userid+"isclick" in the "askinfo" prefs.
			boolean isclick=shareutil.getBooleanForShare("askinfo", mApp.getUserInfo_Xfb().userid+"isclick");
			if(isclick) {
				iv_ask_red.setVisibility(View.INVISIBLE);
			}
			else {
				iv_ask_red.setVisibility(View.VISIBLE);
			}
			  // The header button is rebound on every resume to toggle the side menu directly
			  // instead of going through onClick.
			  iv_header_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sideslip_shs.rightMenuClick();
					}
				});
		}
	}
	private void setDataRight() {
		// The portrait is drawn as a circle from license_url, with the default user image as a
		// fallback.
		iv_portrait.setIsCircle(true);
		iv_portrait.setImage(mApp.getUserInfo_Xfb().license_url, R.drawable.xfb_user_default, true);


		// Approved users (isApproved "Y") see name, gender, city, level icons, project, score and
		// wallet. Everyone else sees only the attestation prompt built from their phone number.
		if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)&&"Y".equals(mApp.getUserInfo_Xfb().isApproved)) {//已经通过审核
			isshow.setVisibility(View.VISIBLE);
			tv_name.setText(mApp.getUserInfo_Xfb().realname);
			// sex "0" picks the female icon; any other or empty value picks the male one.
			if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().sex)&&"0".equals(mApp.getUserInfo_Xfb().sex))
				iv_gender.setBackgroundResource(R.drawable.xfb_femail);
			else iv_gender.setBackgroundResource(R.drawable.xfb_mail);
			
			if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().city))
				tv_city.setText(mApp.getUserInfo_Xfb().city);
		   else tv_city .setVisibility(View.GONE);
			// Adds one icon per level, so scorelevel must parse as an integer; for example, "3"
			// adds three icons. A scorelevel_new containing "jewel" makes them diamonds, otherwise
			// stars. The row is cleared first so repeated calls from IndexAsy don't stack icons.
			if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().scorelevel_new)&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().scorelevel)) {
				ll_level.removeAllViews();
				int length= (Integer.valueOf(mApp.getUserInfo_Xfb().scorelevel));
				for(int i=0;i<length;i++){
					ImageView view=new ImageView(mContext);
					if(mApp.getUserInfo_Xfb().scorelevel_new.contains("jewel"))
						view.setImageResource(R.drawable.xfb_diamond);
					else view.setImageResource(R.drawable.xfb_star);
					view.setPadding(0, 0, 5, 0);
					ll_level.addView(view);
				}
			}
			tv_projname.setText(mApp.getUserInfo_Xfb().bindprojname);
			ll_top_score.setVisibility(View.VISIBLE);
			ll_top_wallet.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			rl_top_attest.setVisibility(View.GONE);
			tv_top_score.setText(mApp.getUserInfo_Xfb().score);
		}else{
			isshow.setVisibility(View.GONE);
			ll_top_score.setVisibility(View.GONE);
			ll_top_wallet.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			rl_top_attest.setVisibility(View.VISIBLE);
			tv_attest.setText(mApp.getUserInfo_Xfb().telephone + "，您好，认证成为置业顾问体验新房帮的全部服务！");
		}

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Once the window has focus, the top of the visible display frame equals the status bar
		// height; showPop and the drag limits read it.
		Rect frame = new Rect();  
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		statusbarHeight = frame.top;  // 状态栏高度
	}
	 public void refresh_chat() {
	        // The chat DB is read on a worker thread. The counts return to the UI thread through
	        // handler as a "count,count_qianke" string, for example "3,0".
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                Message msg = new Message();
	                long count = 0,count_qianke=0;
	                try {
	                    // Without a username both counts stay 0 and the message still reports
	                    // success, which hides both dots.
	                    if (mApp.getUserInfo_Xfb()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().username)) {
	                    	UtilsLog.e("chat", "222" + mApp.getUserInfo_Xfb().username);
	                        // One count covers the unread contacts under "x:"+username; a separate
	                        // count for "qianke" contacts drives the recommendation dot.
	                        count = new ChatDbManager(mContext).getALLNewCountContact("x:"
	                                + mApp.getUserInfo_Xfb().username);
	                        count_qianke = new ChatDbManager(mContext).getALLNewCountContact2("qianke");
	                        UtilsLog.e("chat",count+"count");
	                        UtilsLog.e("chat",count_qianke+"count_qianke");
	                    }

	                    UtilsLog.e("chat", "dbManagergetALLNewCountContact");
	                    msg.what = C_GET_NEW_MESSAGE;
	                    msg.obj = count+","+count_qianke;

	                } catch (Exception e) {
	                    // Any exception sends the failure code, on which handler calls
	                    // refresh_chat again.
	                    msg.what = C_GET_NEW_MESSAGE_FAIL;
	                }
	                handler.sendMessage(msg);
	            }
	        }).start();
	    }
		public void refresh_Qiangdan() {
			// Shows the grab-customer dot when the last pushed id stored in "qiangdaninfo" is
			// newer than the highest id seen. For example, push_id 12 with max_did 10 shows it,
			// and 12 with 12 hides it. With no max_did stored (0), the dot is hidden once the user
			// has returned from the grab screen in this activity instance.
			long max_did = 0, push_id = 0;
		    String max_did_s=new ShareUtils(mContext).getStringForShare("qiangdaninfo",
		    		mApp.getUserInfo_Xfb().userid+"max_did");
		    String push_id_s=new ShareUtils(mContext).getStringForShare("qiangdaninfo",
		    		mApp.getUserInfo_Xfb().userid+"push_id");
			// Missing or empty stored values leave both ids at 0.
			if(!StringUtils.isNullOrEmpty(max_did_s))
				max_did=Long.valueOf(max_did_s);
			if(!StringUtils.isNullOrEmpty(push_id_s))
				push_id=Long.valueOf(push_id_s);
		      if(push_id>max_did)
		      {
		    	  iv_qiangdan_red.setVisibility(View.VISIBLE);
		    	  if(max_did==0&&!isShowRed)
		    		  iv_qiangdan_red.setVisibility(View.INVISIBLE);
		      }
		      else iv_qiangdan_red.setVisibility(View.INVISIBLE);
		}
		

	private void initView() {
		iv_ask_red=(ImageView) findViewById(R.id.iv_ask_red);
		iv_customerservice=findViewById(R.id.iv_customerservice);
		tv_sale_online=(TextView) findViewById(R.id.tv_sale_online);
		iv_loan=(ImageView) findViewById(R.id.iv_loan);
		tv_loan=(TextView) findViewById(R.id.tv_loan);
	    ll_loan=(LinearLayout)findViewById(R.id.ll_loan);
		iv_sign_red=(ImageView) findViewById(R.id.iv_sign_red);
		iv_peercircle_red=(ImageView) findViewById(R.id.iv_peercircle_red);
		iv_header_right=(ImageView) findViewById(R.id.iv_header_right);
		header_bar = (RelativeLayout)findViewById(R.id.header_bar);
		rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		ad_gallery = (PhotoGallery) findViewById(R.id.ad_gallery);
		ll_imgswitch = (LinearLayout) findViewById(R.id.ll_imgswitch);
        iv_pic = (RemoteImageView) findViewById(R.id.iv_pic);
       tv_realname= (TextView) findViewById(R.id.tv_realname);
		iv_message_red = (ImageView) findViewById(R.id.iv_message_red);
		ll_message = (LinearLayout)findViewById(R.id.ll_message);
		ll_customer=(LinearLayout)findViewById(R.id.ll_customer);
		ll_recommed=(LinearLayout)findViewById(R.id.ll_recommed);
		ll_topbid=(LinearLayout)findViewById(R.id.ll_topbid);
		ll_apartment=(LinearLayout)findViewById(R.id.ll_apartment);
		ll_peercircle=(LinearLayout)findViewById(R.id.ll_peercircle);
		ll_ask=(LinearLayout)findViewById(R.id.ll_ask);
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_recommed_red=(ImageView) findViewById(R.id.iv_recommed_red);
		// pop_me holds the personal-center popup content, so its rows are looked up on the
		// inflated view and not on the activity.
		pop_me = mInflater.inflate(R.layout.xfb_pop_index_me, null);
        ll_myranking=(LinearLayout) pop_me.findViewById(R.id.ll_myranking);
        ll_mywallet_pop=(LinearLayout) pop_me.findViewById(R.id.ll_mywallet_pop);
		ll_userinfo = (LinearLayout) pop_me.findViewById(R.id.ll_userinfo);
		ll_setting = (LinearLayout) pop_me.findViewById(R.id.ll_setting);
		ll_score = (LinearLayout) pop_me.findViewById(R.id.ll_score);
		ll_attest=(LinearLayout) pop_me.findViewById(R.id.ll_attest);
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		ll_heroestop = (LinearLayout) findViewById(R.id.ll_heroestop);
		ll_invite=(LinearLayout) findViewById(R.id.ll_invite);
		ll_shop=(LinearLayout) findViewById(R.id.ll_shop);
		ll_getform=(LinearLayout) findViewById(R.id.ll_getform);
		iv_qiangdan_red=(ImageView) findViewById(R.id.iv_qiangdan_red);
		ll_toolbox=(LinearLayout) findViewById(R.id.ll_toolbox);
		ll_sale_online=(LinearLayout) findViewById(R.id.ll_sale_online);
		ll_housemanager=(LinearLayout) findViewById(R.id.ll_housemanager);
		ll_newhouseEntrust=(LinearLayout) findViewById(R.id.ll_newhouseEntrust);
		// index_pop is the full-screen customer-service popup. IndexAsy later hides its phone and
		// message rows when service_phone or service_name is empty.
		index_pop = LayoutInflater.from(this).inflate(R.layout.xfb_index_pop, null);
		iv_cs_phone = (ImageView) index_pop.findViewById(R.id.iv_cs_phone);
		iv_cs_message = (ImageView) index_pop.findViewById(R.id.iv_cs_message);
		iv_cs_function = (ImageView) index_pop.findViewById(R.id.iv_cs_function);
		ll_cs_phone = (LinearLayout) index_pop.findViewById(R.id.ll_cs_phone);
		ll_body=(LinearLayout) index_pop.findViewById(R.id.ll_body);
		ll_cs_message = (LinearLayout) index_pop.findViewById(R.id.ll_cs_message);
		isshow = (LinearLayout) findViewById(R.id.isshow);
		iv_portrait = (RemoteImageView)findViewById(R.id.iv_portrait);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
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
        rl_setting=(RelativeLayout) findViewById(R.id.rl_setting);
        rl_store=(RelativeLayout) findViewById(R.id.rl_store);
		ll_level=(LinearLayout) findViewById(R.id.ll_level);
		ll_isshowhouse=(LinearLayout) findViewById(R.id.ll_isshowhouse);
		iv_sale_online=(ImageView) findViewById(R.id.iv_sale_online);
		ll_publiccustomerpool=(LinearLayout) findViewById(R.id.ll_publiccustomerpool);
		 // The "dianshang" channel hides the attestation bar and shows the house rows. Other
		 // channels show placeholder text for on-sale projects and disable that row.
		 if(mApp.getUserInfo_Xfb()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().guwen_channel)&&"dianshang".equals(mApp.getUserInfo_Xfb().guwen_channel))
		 {rl_attest.setVisibility(View.GONE);
		  ll_isshowhouse.setVisibility(View.VISIBLE);}
		 else
		    {tv_sale_online.setText("敬请期待...");
			 iv_sale_online.setVisibility(View.GONE);
			 ll_sale_online.setEnabled(false);
		 }
	}

	private void registerListener() {
		// Gallery positions run past the list size, so position % size picks the indicator dot;
		// for example, 3 ads at position 151 select dot 1.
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
		// A drag cancels the pending auto-advance and posts HANDLE_MSG, which posts AUTO_MSG 3000
		// ms later. The next automatic step therefore comes 6000 ms after the last move event.
		// Returning false lets the gallery still handle the touch.
		ad_gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					mHandler.removeMessages(AUTO_MSG);
					mHandler.removeMessages(HANDLE_MSG);
					mHandler.sendEmptyMessageDelayed(HANDLE_MSG, PHOTO_CHANGE_TIME);
				}
				return false;
			}
		});
		ad_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "活动详情");
				UtilsLog.e("msg", "arg2=="+arg2);
				// The clicked position is wrapped with the same modulo, and that ad's link opens
				// in XfWapDetailActivity.
				AdInfo info = adInfoList.get(arg2 % adInfoList.size());
				startActivityForAnima(new Intent(mContext, XfWapDetailActivity.class).putExtra("xf_url", info.link));
			}
		});
        // Most entries route to this activity's onClick, which applies the user-type gate before
        // dispatching on the view id.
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
		// The on-sale row gets a listener only when mApp reports the dianshang channel; initView
		// disables it otherwise.
		if(mApp.isQudaoDianShang())//电商渠道
		ll_sale_online.setOnClickListener(this);
		ll_body.setOnClickListener(this);
		// The floating service button uses movingEventListener to drag, snap to an edge and detect
		// taps.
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
		ll_publiccustomerpool.setOnClickListener(this);
		// ll_loan is given a listener here; GetTianXiaLoanAsy can later hide the entry and switch
		// its clicking off.
		ll_loan.setOnClickListener(this);

	}

	/**
	 * 改变显示的位置
	 * 
	 * @param position
	 */
	protected void changePosition(int position) {
		// Resets the previous dot before selecting the new one, so at most one indicator shows as
		// selected; a position beyond the dot count leaves none selected.
		if (currentImg != null) {
			currentImg.setImageResource(R.drawable.xfb_ad_switcher_btn);
		}
		currentImg = (ImageView) ll_imgswitch.getChildAt(position);
		if (currentImg != null) {
			currentImg.setImageResource(R.drawable.xfb_ad_switcher_btn_selected);
		}
	}
    public boolean isShowClose(int id){
    	// The 11 ids listed here need a full adviser identity, and onClick blocks them for
    	// unapproved or unsupported user types. Any other id returns false and is never blocked by
    	// this check.
    	boolean b = false;
    	if(id==R.id.ll_topbid)
    		 b = true;
    	  else if(id==R.id.ll_apartment)
    		 b = true;
    	  else if(id==R.id.ll_recommed)
    		 b = true;
    	  else if(id==R.id.rl_score)
    		 b = true;
    	  else if(id==R.id.rl_wallet)
    		 b = true;
    	  else if(id==R.id.rl_topping)
    		 b = true;
    	  else if(id==R.id.ll_invite)
    		 b = true;
    	  else if(id==R.id.ll_ask)
    		 b = true;
    	  else if(id==R.id.ll_shop)
    		 b = true;
    	  else if(id==R.id.ll_getform)
    		 b = true;
    	  else if(id==R.id.ll_customer)
    		 b = true;
		return b;
	}
	@Override
	public void onClick(View v) {
		// Clearing CurrentChatHomeActivity marks that the home screen is being left before any
		// target activity starts.
		super.onClick(v);
		ChatService.CurrentChatHomeActivity=null;
		// If isXfbUser is "1" and xfbUserType is "0" without approval, or "2", a restricted entry
		// shows the under-review toast while approveStatus is "approving" and the upgrade dialog
		// otherwise. Types "1", "3" and "4" get a not-supported toast on restricted entries, and
		// type "3" also on ll_attest. An empty type, or isXfbUser other than "1", shows the dialog
		// on restricted entries. Approved type "0" and all other types fall through to the switch.
		UserInfo userinfo = mApp.getUserInfo_Xfb();
		if (!StringUtils.isNullOrEmpty(userinfo.isXfbUser)
				&& "1".equals(userinfo.isXfbUser)) {
			if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
				if (("0".equals(userinfo.xfbUserType)
						&& !StringUtils.isNullOrEmpty(userinfo.isApproved) && !"Y"
							.equals(userinfo.isApproved))
						|| ("0".equals(userinfo.xfbUserType) && StringUtils
								.isNullOrEmpty(userinfo.isApproved))
						|| ("2".equals(userinfo.xfbUserType)))
				{
					// The approving toast needs both isApproved and approveStatus to be non-empty;
					// otherwise, and for non-restricted ids, the next check runs.
					if(!StringUtils.isNullOrEmpty(userinfo.isApproved)&&!StringUtils.isNullOrEmpty(userinfo.approveStatus))
						if(userinfo.approveStatus.equals("approving")) {
							if(isShowClose(v.getId())) {
								Utils.toast(mContext, "身份认证审核中，请耐心等待！", 10000);
								return;
							}
						}
	              if(isShowClose(v.getId()))
	            	   {	showDialog(); 
							return;}
				} else if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType) 
						  &&("1".equals(userinfo.xfbUserType)||"3".equals(userinfo.xfbUserType)||"4".equals(userinfo.xfbUserType))) {
					if(isShowClose(v.getId())) 
					{Utils.toast(mContext, "您的身份暂不支持该功能哦", 10000);
		               					return;}
					else 
						if("3".equals(userinfo.xfbUserType) && v.getId()==R.id.ll_attest){
							Utils.toast(mContext, "您的身份暂不支持该功能哦", 10000);
			               					return;}
					
					}
			 }else
			  {
				 if(isShowClose(v.getId()))
				   {showDialog();
				    return ;}
			  }
		} else {
			if(isShowClose(v.getId()))
			   {showDialog();
			    return ;}
		}
		// Each case records an analytics event and starts the matching screen; grouped cases such
		// as rl_attest, rl_top_attest and ll_attest open the same activity.
		switch (v.getId()) {
		case R.id.rl_attest:
		case R.id.rl_top_attest:
		case R.id.ll_attest:// 认证
		{
			Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "身份认证");
			 Intent intent=new Intent(mContext,AttestStatusActivity.class);
			 startActivityForAnima(intent);
		}
			break;
		case R.id.iv_header_right:
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "我");
			showPop();
			break;
		case R.id.ll_invite:
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "邀请");
			Intent intent = new Intent(mContext, InviteTabActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_score:
		case R.id.ll_score://我的积分
			Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "我的积分");
			Intent intent6;
			// Dianshang users get DianShangScoreActivity. Others get MyScoreActivity with the
			// BiddingInfo stored by GetBiddingAsy, which is null if that task has not finished or
			// was not started.
			if(mApp.getUserInfo_Xfb()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().guwen_channel)&&"dianshang".equals(mApp.getUserInfo_Xfb().guwen_channel)){
			    intent6 = new Intent(mContext, DianShangScoreActivity.class);}
			else {
		        intent6 = new Intent(mContext, MyScoreActivity.class);
		        intent6.putExtra("biddinginfo", mApp.getBiddingInfo());}
			startActivityForAnima(intent6);
			break;
		case R.id.ll_message:
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "消息盒子");
			Intent intent4 = new Intent(mContext, ChatListActivity.class);
			startActivityForAnima(intent4);
			break;
		// ll_body is the background of the service popup, so tapping it calls showPop1, which
		// dismisses the popup while it is showing.
		case R.id.ll_body://第二个弹窗消失
			showPop1();
			break;
		case R.id.ll_customer:
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "客户管理");
			// isQudaoDianShang chooses between the dianshang customer manager and the regular
			// customer list.
			if(mApp.isQudaoDianShang()) {
				Intent intent8 = new Intent(mContext, CustomerManagerActivity.class);
				startActivityForAnima(intent8);
			}else {
		        Intent intent7 = new Intent(mContext, MyCustomersActivity.class);
			     startActivityForAnima(intent7);}//判断电商渠道，跳转不同的活动
			break;
		case R.id.ll_getform:
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "抢客户");
			Intent intent9 = new Intent(mContext, ChannelCustomerActivity.class);
			// Passes the user_key and purpose stored per user in "qiangdaninfo" and uses request
			// code 100, which onActivityResult turns into isShowRed = false.
			intent9.putExtra("user_key", shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo_Xfb().userid+"user_key"));
			intent9.putExtra("purpose", shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo_Xfb().userid+"purpose"));
			startActivityForResult(intent9,100);
			break;
	    case R.id.ll_apartment://户型推荐
	    	Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "户型推荐");
	   	    Intent intent10 = new Intent(mContext, RecommenApartmentdActivity.class);
			startActivityForAnima(intent10);
		 	break;
		case R.id.ll_recommed://潜客推荐
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "潜客推荐");
	    	Intent intent3 = new Intent(mContext, RecommendedCustomerListActivity.class);
			startActivityForAnima(intent3);
			break;
		case R.id.ll_peercircle://同行圈
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "同行圈");
			Intent intent2 = new Intent(mContext, PeerActivity.class);
			startActivityForAnima(intent2);
			break;
		case R.id.ll_topbid://榜首竞标
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "榜首竞标");
			// Bidding opens only when isAllowBid is "Y"; otherwise a toast says it is not
			// supported.
			if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isAllowBid)&&"Y".equals(mApp.getUserInfo_Xfb().isAllowBid))
			{Intent intent5 = new Intent(mContext, BiddingActivity.class);
			startActivityForAnima(intent5);}
			else toast("示例网直销合作楼盘暂不支持榜首竞标");
			break;
			case R.id.ll_shop:
				Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "我的店铺");
				Intent intent11 = new Intent(mContext, MyShopActivity.class);
				startActivityForAnima(intent11);
				break;
			case R.id.ll_sign://每日签到
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "签到");
			Intent intent12;
			intent12 =new Intent(mContext,SignInActivity.class);
			// approve_house is filled in by GetApproveHouseAsy; until then, or when no project
			// qualifies, the bound newcode is sent.
			if(!StringUtils.isNullOrEmpty(approve_house))
			  intent12.putExtra("approve_house", approve_house);
			else intent12.putExtra("approve_house", mApp.getUserInfo_Xfb().bindnewcode);
			startActivityForAnima(intent12);
				break;
	case R.id.ll_heroestop://排行榜
			Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "排行榜");
			Intent intent13;
			intent13 =new Intent(mContext,MyRankActivity.class);
			startActivityForAnima(intent13);
			break;
	case R.id.ll_ask://问答
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "问答");
		// Storing the click flag keeps the ask dot hidden on later resumes.
		shareutil.setBooleanForShare("askinfo", mApp.getUserInfo_Xfb().userid+"isclick",true);
		Intent intent14= new Intent(mContext,AskActivity.class);
		startActivityForAnima(intent14);
			break;
	case R.id.ll_toolbox://工具箱
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "工具箱");
		Intent intent15= new Intent(mContext,ToolBoxActivity.class);
		startActivityForAnima(intent15);
		break;
	case R.id.ll_loan://天下贷
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "天下贷");
		Intent intent16= new Intent(mContext,LoanWebViewActivity.class);
		startActivityForAnima(intent16);
		break;
	case R.id.ll_sale_online:
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "在售项目");
		Intent intent17= new Intent(mContext,OnSaleProjectActivity.class);
		startActivityForAnima(intent17);
		break;
	case R.id.ll_housemanager:
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "房源管理");
		Intent intent18= new Intent(mContext,HouseManagerActivity.class);
		startActivityForAnima(intent18);
		break;
	case R.id.ll_newhouseEntrust:
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "新房委托");
		Intent intent19= new Intent(mContext,EntrustListActivity.class);
		startActivityForAnima(intent19);
		break;
	case R.id.ll_publiccustomerpool:
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "公客池");
		Intent intent20= new Intent(mContext,PublicCustomerPoolActivity.class);
		startActivityForAnima(intent20);
		break;
	case R.id.iv_cs_phone://电话按钮
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "电话按钮");
		// ACTION_CALL places the call to service_phone. A failure to start it is caught, so
		// showPop1 still runs and closes the popup.
		try{

			  Intent intent21= new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mApp.getUserInfo_Xfb().service_phone));
			  startActivityForAnima(intent21);
		} catch (Exception e) {
			e.printStackTrace();
	}
		showPop1();
		break;
	case R.id.iv_cs_message://聊天按钮
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "聊天按钮");
		// gotochat opens ChatActivity with a message addressed to the service account, and
		// showPop1 then closes the popup.
		gotochat();
		showPop1();
		break;
	case R.id.iv_cs_function://功能介绍
		Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "功能介绍");
		Intent intent22= new Intent(mContext,ScoreRulesActivity.class);
		intent22.putExtra("from", "isfunction");
		startActivityForAnima(intent22);
		showPop1();
		break;
		case R.id.rl_message:
		case R.id.ll_userinfo: {
			Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "我的资料");
			Intent i = new Intent(mContext, UserInfoNewActivity.class);
			startActivityForAnima(i);
		}
			break;
		case R.id.rl_wallet://我的钱包
			Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "我的钱包");

			Intent intent7= new Intent(mContext, MyWalletActivity.class);
			intent7.putExtra("biddinginfo", mApp.getBiddingInfo());
			startActivityForAnima(intent7);
			break;
		case R.id.rl_store:
		    Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "我的收藏");
		{
		   Intent intent1 = new Intent(mContext, MyCollectionPageActivity.class);
		   startActivityForAnima(intent1);
		}
		    break;
		case R.id.rl_topping:
		case R.id.ll_myranking:
		    Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "我的排名");
		    Intent intent5=new Intent(mContext,MyRankActivity.class);
		    startActivityForAnima(intent5);
			break;
		case R.id.rl_contact:
			Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "通讯录");
			Intent intent1=new Intent(mContext,CustomerListActivity.class);
			startActivityForAnima(intent1);
			break;
		case R.id.rl_setting:
		case R.id.ll_setting:
			Analytics.trackEvent("新房帮app-2.6.1-首页侧边栏", "点击", "设置");
			Intent intent23 = new Intent(mContext, MoreActivity.class);
			startActivityForAnima(intent23);
			break;
		default:
			break;
		}
	}
	public void showDialog(){
		// Cancel only closes the dialog; the positive button opens AttestStatusActivity and then
		// closes it.
		new SolvivoDialog.Builder(this)
		.setTitle(" 提示")
		.setMessage("升级为置业顾问才能使用哦")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
							}
				}).setPositiveButton("去认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(mContext,AttestStatusActivity.class);
						startActivityForAnima(intent);
						dialog.dismiss();
							}
				}).show();
	}
	/**
	 * Runs on the main thread. AUTO_MSG sends a DPAD_RIGHT key to the gallery to move to the next
	 * ad and schedules itself again in 3000 ms, a loop that only removeMessages stops. HANDLE_MSG
	 * only restarts that loop after a drag.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_MSG:
				Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "活动切换");
				ad_gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				break;
			case HANDLE_MSG:
				Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "活动切换");
				mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
				break;
			}
		}
	};

	private void exit(String alertText) {
		// Stops ChatService and the app's chat session, then shows DialogActivity with the given
		// text, adding FLAG_ACTIVITY_NEW_TASK for the launch.
		Intent intent = null;
		stopService(new Intent(mContext,ChatService.class));
		AgentApp.getSelf().chatExit_Xfb();
		intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("alerttext", alertText);
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatService.CurrentChatHomeActivity = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing AUTO_MSG ends the ad loop while the screen is hidden; getADAsyc posts it again
		// on the next resume when there are at least two ads.
		mHandler.removeMessages(AUTO_MSG);
		ChatService.CurrentChatHomeActivity = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(AUTO_MSG);
		ChatService.CurrentChatHomeActivity = null;
	}
	/**
	 * 个人中心弹窗
	 */
	public void showPop() {
		// mPopView is shared with showPop1, so this works as a three-way toggle. With null it
		// builds and shows the popup; while showing it dismisses and nulls it. With a non-null
		// popup that is no longer showing, for example after an outside touch, it rebuilds it with
		// outside touches off.
		if (mPopView == null) {
			mPopView = new PopupWindow(pop_me, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			// The popup sits 16 px from the right edge, just below the header: header height +
			// status bar + 6 px, for example 96 + 48 + 6 = 150 px from the top.
			mPopView.showAtLocation(iv_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight()+statusbarHeight+6);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView=null;
			mPopView = new PopupWindow(pop_me, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(false);
			mPopView.showAtLocation(iv_header_right, Gravity.TOP | Gravity.RIGHT, 16, header_bar.getHeight()+statusbarHeight+6);
			mPopView.update();
		}
		UtilsLog.e("statusbarHeight", statusbarHeight+"");
	}
	/**
	 * 客服弹窗
	 */
	public void showPop1() {
		// Same three-way toggle on the shared mPopView. The service button is hidden while the
		// full-screen popup shows, and made visible again by the dismiss listener or by the
		// dismiss branch.
		if (mPopView == null) {
			mPopView = new PopupWindow(index_pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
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
			mPopView=null;
			mPopView = new PopupWindow(index_pop, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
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
		UtilsLog.e("statusbarHeight", statusbarHeight+"");
	}
	private void showTotalWallet() {
		// Shows available money plus the hb amount as a float sum; a NumberFormatException on
		// either value counts that value as 0. For example, "12.5" and "3" show 15.5, and "12.5"
		// and "x" show 12.5.
		if(mApp.getBiddingInfo()!=null){
			Float	avaliable_money,avaliable_money_hb;
		try {
			avaliable_money = Float.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money);
		} catch (NumberFormatException e) {
				e.printStackTrace();
			avaliable_money = 0f;
		}
		try {
			avaliable_money_hb = Float.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money_hb);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			avaliable_money_hb = 0f;
		}
		tv_top_wallet.setText(avaliable_money+avaliable_money_hb+"");  
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. On the first back event, exit() runs only when closeRightMenu
		// returns false; repeats of a held key do nothing. All other keys go to the superclass.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				if(!sideslip_shs.closeRightMenu()){
				exit();
				}
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void exit() {
		// Launching the home intent as a new task moves the app to the background without
		// finishing this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * 按给定格式返回当前时间
	 * 
	 * @param time 时间格式
	 */

	public String getCurrentDate(String time) {
		// time is a SimpleDateFormat pattern such as "yyyy-MM-dd HH:mm:ss", applied in the default
		// time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(time);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 comes from the grab-customer screen; any result code, including cancel,
		// switches the red-dot rule off.
		if (requestCode == 100) {//从抢客户返回
			isShowRed = false;
		}
	}
	
	 /**
	  * Uploads one batch of customers as XML, then records in the local table whether that batch
	  * was backed up.
	  */
	 class BackupCustomerAsy extends AsyncTask<String, Void, MessageInfo> {
		 private String customerXML;
		 private List<Customer> customer;
		 /**
		  * Both the XML text and the list are captured here, so the activity fields can change for
		  * the next batch without affecting this task.
		  */
		 public BackupCustomerAsy(String customerXML,List<Customer> customer){
			 this.customerXML = customerXML;
			 this.customer = customer;
		 }

		@Override
		protected MessageInfo doInBackground(String... params) {
			MessageInfo bean = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("clientdata", customerXML);
				NetManager manager = new NetManager();
				// The XML is posted as the "clientdata" parameter to 362.aspx and the reply is
				// parsed into MessageInfo; any failure yields null.
				String xml = StringUtils.getStringByStream(manager.createPostRequest(NetConstants.HTTP_URL_XF + "362.aspx", param));
				UtilsLog.e("xml", xml);
				bean = XmlParserManager.getBean(xml, MessageInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(MessageInfo result) {
			// Code "18001" marks each customer with a non-null userid as backed up (isback='1').
			// Any other outcome, including null, sets isback='0', so the next BackupCustomer run
			// selects the batch again.
			if (result != null&&!StringUtils.isNullOrEmpty(result.result)&&"18001".equals(result.result)) {
	              if (customer!= null) {
	                 for (Customer c : customer) {
	            	     if(c.userid!=null){
						db.updateData("update Customer set isback='1' where userid=" + mApp.getUserInfo_Xfb().userid + " and customerID=" + DatabaseUtils.sqlEscapeString(String.valueOf(c.customerID)));
	            	     }
					 }
	                }
			}
			else {
				if (customer!= null) {
	                for (Customer c : customer) {
	                	if(c.userid!=null){
						db.updateData("update Customer set isback='0' where userid=" + mApp.getUserInfo_Xfb().userid + " and customerID=" + DatabaseUtils.sqlEscapeString(String.valueOf(c.customerID)));
	                	}
					 }
	               }
			}
			
			super.onPostExecute(result);
			
		}
	 }
	 private void BackupCustomer() {
		db = mApp.getDb_Xfb(); 
		try {
			// Counts this user's customers not yet backed up (isback '0' or null) and splits them
			// into batches of 10; 23 rows give 3 batches and 20 rows give 2.
			long total = db.getCount(Customer.class, "userid=" + mApp.getUserInfo_Xfb().userid +" and (isback='0' or isback is null)");
				 long page;
				 if(total>0){
					 if(total%10 !=0){
				           page = (total/10)+1;
					 	}
				     else{
			        	 page = (total/10);
			         }
						// Each batch is queried with size 10 and the loop index, turned into XML
						// by toXML, and sent by its own BackupCustomerAsy. This loop runs on the
						// UI thread, so every isback update lands after the loop has ended.
						for (int i = 0; i < page; i++) { //一次一次备份，分批次
							customer = db.queryAll(Customer.class,"userid=" + mApp.getUserInfo_Xfb().userid +" and (isback='0' or isback is null)", 10, i);
							if (customer != null) {
							 toXML(customer);
								  }
						    BackupCustomerAsy backupcustomerasy = new BackupCustomerAsy(customerXML,customer);
		                    backupcustomerasy.execute();
		          }
		   }	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		/**
		 * Holds the current backup batch; BackupCustomer overwrites it on each iteration.
		 */
		private List<Customer> customer;

	public void toXML(List<Customer> result){
		 // Rebuilds customerXML from scratch as a <root> with one <list> per customer that has a
		 // userid. Each <list> holds a <client> element of CDATA fields and a <FollowList> of that
		 // customer's follow-up logs. Empty or null fields are written as empty CDATA, so the tags
		 // appear even without data.
		 customerXML = "";
		 customerXML += "<?xml version='1.0' encoding='utf-8'?>" + "<root>";
		 for (Customer c : result) {
				if(c.userid!=null){//没有userid的是初始化建立的，其他都会有
			    customerXML += "<list>";
			   	customerXML += "<client>";
	            if(!StringUtils.isNullOrEmpty(c.customerID))
	            	customerXML += "<clientId><![CDATA["+ c.customerID +"]]></clientId>";
	            else customerXML += "<clientId><![CDATA[]]></clientId>";
	            if(!StringUtils.isNullOrEmpty(c.userid))
				customerXML += "<addUserid><![CDATA["+ c.userid + "]]></addUserid>";
	            else customerXML += "<addUserid><![CDATA[]]></addUserid>";
	           
	            if(!StringUtils.isNullOrEmpty(c.follow))
				customerXML += "<comments><![CDATA["+ c.follow +"]]></comments>";
	            else customerXML+="<comments><![CDATA[]]></comments>";
	           
	            if(!StringUtils.isNullOrEmpty(c.floor))
				customerXML += "<floor><![CDATA["+ c.floor +"]]></floor>";
	            else customerXML+="<floor><![CDATA[]]></floor>";
	           
	            if(!StringUtils.isNullOrEmpty(c.price_max))
				customerXML += "<maxHousePrice><![CDATA["+ c.price_max +"]]></maxHousePrice>";
	            else customerXML+="<maxHousePrice><![CDATA[]]></maxHousePrice>";
	           
	            if(!StringUtils.isNullOrEmpty(c.price_min))
				customerXML += "<minHousePrice><![CDATA["+ c.price_min +"]]></minHousePrice>";
	            else customerXML+="<minHousePrice><![CDATA[]]></minHousePrice>";
	           
	            if(!StringUtils.isNullOrEmpty(c.phone))
				customerXML += "<mobile><![CDATA["+ c.phone +"]]></mobile>";
	            else customerXML+="<mobile><![CDATA[]]></mobile>";
	           
	            if(!StringUtils.isNullOrEmpty(c.name))
				customerXML += "<name><![CDATA["+ c.name +"]]></name>";
	            else customerXML+="<name><![CDATA[]]></name>";
	           
	            if(!StringUtils.isNullOrEmpty(c.content))
	            customerXML += "<note><![CDATA["+ c.content +"]]></note>";
	            else customerXML+="<note><![CDATA[]]></note>";
	           
	            if(!StringUtils.isNullOrEmpty(c.category))
				customerXML += "<propertyType><![CDATA["+ c.category +"]]></propertyType>";
	            else customerXML+="<propertyType><![CDATA[]]></propertyType>";
	           
	            if(!StringUtils.isNullOrEmpty(c.room))
				customerXML += "<room><![CDATA["+ c.room +"]]></room>";
	            else customerXML+="<room><![CDATA[]]></room>";
	           
	            if(!StringUtils.isNullOrEmpty(c.sex))
				customerXML += "<sex><![CDATA["+ c.sex +"]]></sex>";
	            else customerXML+="<sex><![CDATA[]]></sex>";
	           
	            if(!StringUtils.isNullOrEmpty(c.str1))
				customerXML += "<chatCustommerName><![CDATA["+c.str1 +"]]></chatCustommerName>";
	            else customerXML+="<chatCustommerName><![CDATA[]]></chatCustommerName>";
	           //是否是聊天客户
	            
	            if(!StringUtils.isNullOrEmpty(c.user_key))
	            	customerXML += "<messageID><![CDATA["+ c.user_key +"]]></messageID>";
	                else customerXML+="<messageID><![CDATA[]]></messageID>";
	      
                 if(!StringUtils.isNullOrEmpty(c.userstate))
                	 customerXML += "<cStatus><![CDATA["+ c.userstate+ "]]></cStatus>";
                 else  customerXML += "<cStatus><![CDATA[]]></cStatus>"; 
                
                 // type needs at least 6 characters; the characters at index 4 and 2 become toilet
                 // and hall. For example, "abcdef" gives toilet "e" and hall "c". Shorter values
                 // write both tags empty.
                 if(!StringUtils.isNullOrEmpty(c.type)&&c.type.length()>=6){
                	 customerXML += "<toilet><![CDATA["+ c.type.substring(4,5) +"]]></toilet>";
                     customerXML += "<hall><![CDATA["+ c.type.substring(2,3) +"]]></hall>";
                 }
                 else {
                	 customerXML += "<toilet><![CDATA[]]></toilet>";
                     customerXML += "<hall><![CDATA[]]></hall>";
                 }
             
                try { //把成立时间转变为格林威治时间
                	// Both times pass through Util_LocalTimeToGMT. They share one try, so a
                	// ParseException on createTime skips the verifyTime tag too.
                	if(!StringUtils.isNullOrEmpty(c.input_time)){
                       String time=Util_LocalTimeToGMT(c.input_time);
                       customerXML += "<createTime><![CDATA["+ time + "]]></createTime>";
                	   }
                else customerXML += "<createTime><![CDATA[]]></createTime>";
               if(!StringUtils.isNullOrEmpty(c.last_fllow_time)){
                 String time=Util_LocalTimeToGMT(c.last_fllow_time);
                 customerXML += "<verifyTime><![CDATA["+ time + "]]></verifyTime>";
               }
             else customerXML += "<verifyTime><![CDATA[]]></verifyTime>";
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// isBackup and status are always sent as 0.
				customerXML += "<isBackup><![CDATA[0]]></isBackup>";
				customerXML += "<status><![CDATA[0]]></status>";
				customerXML += "</client>";
				customerXML += "<FollowList>";
				try {
					// Follow-up logs are loaded per customer by userID and the escaped customerID.
					// The equality check below keeps only logs whose customerID matches this
					// customer.
					CustommerFollowUp = db.queryAll(CustomerLog.class,"userID=" + mApp.getUserInfo_Xfb().userid +" and customerID="+DatabaseUtils.sqlEscapeString(String.valueOf(c.customerID)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (CustommerFollowUp != null) {
					for (CustomerLog followLog : CustommerFollowUp) {
						// A log is written only when its customerID equals this customer's and its
						// userID is non-null.
						if(followLog.userID!=null&&!StringUtils.isNullOrEmpty(followLog.customerID)&&!StringUtils.isNullOrEmpty(c.customerID)&&followLog.customerID.equals(c.customerID)){
						customerXML += "<CustommerFollowUp>";
						if(!StringUtils.isNullOrEmpty(followLog.customerID))
						  customerXML += "<clientId><![CDATA["+ followLog.customerID +"]]></clientId>";
						 else customerXML += "<clientId><![CDATA[]]></clientId>";
						if(!StringUtils.isNullOrEmpty(followLog.fid))
						   customerXML += "<fId><![CDATA["+ followLog.fid +"]]></fId>";
						else customerXML += "<fId><![CDATA[]]></fId>";
						if(!StringUtils.isNullOrEmpty(followLog.content))
						customerXML += "<note><![CDATA["+ followLog.content +"]]></note>";
						else customerXML += "<note><![CDATA[]]></note>";
						if(!StringUtils.isNullOrEmpty(followLog.week)){
						 customerXML += "<fWeek><![CDATA["+ followLog.week +"]]></fWeek>";
						}
			     		else customerXML += "<fWeek><![CDATA[]]></fWeek>";
						if(!StringUtils.isNullOrEmpty(followLog.createtime)){
						  try { //时间转换
								// The log time is shifted to GMT and split into fDate "MM-dd",
								// fTime "HH:mm:ss" and each part on its own, padded by init; for
								// example, 9:05:03 gives fTime "09:05:03". getMonth is zero-based,
								// hence +1, and getYear counts from 1900, hence +1900. A parse
								// failure drops all these tags for that log.
								String time=Util_LocalTimeToGMT(followLog.createtime);
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date gmtdate = formatter.parse(time);
								customerXML += "<fDate><![CDATA["+ init(gmtdate.getMonth() + 1) + "-" + init(gmtdate.getDate()) + "]]></fDate>";
								customerXML += "<fTime><![CDATA["+ init(gmtdate.getHours()) +":"+init(gmtdate.getMinutes())
											   +":"+init(gmtdate.getSeconds()) + "]]></fTime>";
								customerXML += "<fYear><![CDATA["+ init((gmtdate.getYear() + 1900)) + "]]></fYear>";
								customerXML += "<fMonth><![CDATA["+ init(gmtdate.getMonth() + 1) + "]]></fMonth>";
								customerXML += "<fDay><![CDATA["+ init(gmtdate.getDate()) + "]]></fDay>";
								customerXML += "<fHour><![CDATA["+ init(gmtdate.getHours()) + "]]></fHour>";
								customerXML += "<fMinute><![CDATA["+ init(gmtdate.getMinutes()) + "]]></fMinute>";
								customerXML += "<fSecond><![CDATA["+ init(gmtdate.getSeconds()) + "]]></fSecond>";
				        	   } catch (ParseException e) {
							}
							}
						else{
						customerXML += "<fDate><![CDATA[]]></fDate>";
						customerXML += "<fTime><![CDATA[]]></fTime>";
						customerXML += "<fMonth><![CDATA[]]></fMonth>";
						customerXML += "<fDay><![CDATA[]]></fDay>";
						customerXML += "<fHour><![CDATA[]]></fHour>";
						customerXML += "<fMinute><![CDATA[]]></fMinute>";
						customerXML += "<fSecond><![CDATA[]]></fSecond>";
						 }
				
						if(followLog.userID!=null&&!StringUtils.isNullOrEmpty(followLog.userID))
				      customerXML += "<addUserid><![CDATA["+ followLog.userID +"]]></addUserid>";
						else customerXML += "<addUserid><![CDATA[]]></addUserid>";
				
				      customerXML += "</CustommerFollowUp>";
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
	 * Left-pads a one-character number with a zero: 5 gives "05" and 12 stays "12".
	 */
	public String init(int s) {
		String padded = s + "";
		if (padded.length() == 1)
			padded = "0" + s;
		return padded;
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone, takes that instant's field values in
	 * GMT, and writes them back in the same pattern. In a UTC+8 zone, "... 10:00:00" becomes "...
	 * 02:00:00", and a local time before 08:00 moves to the previous day. Null returns null; a
	 * non-matching string throws ParseException.
	 */
	public static String Util_LocalTimeToGMT(String _strLocal) throws ParseException {
		String strGMTTime = null;
		if(_strLocal!=null){
			  SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              Date data = format1.parse(_strLocal);
               Calendar calendar = Calendar.getInstance();
		    //设置为格林威治时间
	          calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	          calendar.setTime(data);
		      // Setting the GMT fields into a default-zone calendar makes the default-zone
		      // formatter print the GMT wall-clock values unchanged.
		      GregorianCalendar ca = new GregorianCalendar(TimeZone.getDefault());
		     ca.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
		               calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      System.out.println("GMT time =" + format.format(ca.getTime()));
		      strGMTTime=format.format(ca.getTime());
		}
		return strGMTTime;
	}
	 private void gotochat() {
			// Builds a Chat sent from "x:"+username to "x:"+service_name, and user_key joins the
			// two; for example, username "u1" and service_name "s1" give "x:u1_;客服s1_chat".
			// messagekey is a new random UUID on each call.
			Chat c = new Chat();
			c.command = "chat";
			c.form = mApp.getUserInfo_Xfb().username;
			c.sendto = "x:" + mApp.getUserInfo_Xfb().service_name;
			c.username = "x:" + c.form;
			c.tousername = c.sendto;
			c.agentname = "客服" + mApp.getUserInfo_Xfb().service_name;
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
			// City comes from the location manager's info when both exist, and otherwise from the
			// fixed default.
			if(mApp.getSolvivoLocationManager()!=null){
				if(mApp.getSolvivoLocationManager().getInfo()!=null)
					c.City =  mApp.getSolvivoLocationManager().getInfo().getCity();
				else c.City = "北京";
			}
			else c.City = "北京";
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
			c.falg="1";
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("message", c);
			intent.putExtra("from", "index_cs");
			startActivity(intent);

		}
	    // 客服浮标：拖动时跟随手指，松开时贴边，短按时打开客服弹窗
	    private View.OnTouchListener movingEventListener = new View.OnTouchListener() {

	    	// _xDelta and _yDelta store the touch point plus the current right and bottom margin,
	    	// so margin = delta - point keeps the finger's offset on the button. time1 and time2
	    	// time the press.
	    	private int _xDelta;
	    	private int _yDelta;
	    	long time1 = 0, time2 = 0;

	    	@SuppressWarnings("deprecation")
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		// Raw screen coordinates are used because changing the margins moves the view, and
	    		// view-relative coordinates would shift with it.
	    		final int X = (int) event.getRawX();
	    		final int Y = (int) event.getRawY();
	    		switch (event.getAction()) {
	    			case MotionEvent.ACTION_DOWN:
	    				// closeSwitchRightSideslip is called on press and openSwitchRightSideslip
	    				// on release, bracketing every gesture on the button.
	    				sideslip_shs.closeSwitchRightSideslip();
	    				time1 = System.currentTimeMillis();
	    				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	    				// With rightMargin 20 and a touch at X 600, _xDelta is 620; moving to X
	    				// 500 then gives rightMargin 120, which places the button 100 px further
	    				// left.
	    				_xDelta = X + lParams.rightMargin;
	    				_yDelta = Y + lParams.bottomMargin;
	    				UtilsLog.e("cs_float", "X=="+X);
	    				UtilsLog.e("cs_float", "Y=="+Y);
	    				UtilsLog.e("cs_float", "_xDelta=="+_xDelta);
	    				UtilsLog.e("cs_float", "_yDelta=="+_yDelta);
	    				break;
	    			case MotionEvent.ACTION_UP:
	    				sideslip_shs.openSwitchRightSideslip();
	    				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) v.getLayoutParams();
	    				// On release the bottom margin is clamped between 0 and mheight -
	    				// statusbarHeight - button height. Only when it is within that range does
	    				// the button snap sideways: the left half goes to the left edge
	    				// (rightMargin = mwidth - width) and the right half to the right edge.
	    				// With mwidth 720, X 300 snaps left and X 360 snaps right.
	    				if(_yDelta - Y < 0)
	    					layoutParams2.bottomMargin =  0;
	    				else if(_yDelta - Y > mheight -statusbarHeight- v.getHeight())
	    					layoutParams2.bottomMargin =  mheight - statusbarHeight-v.getHeight();
	    				else{
	    					layoutParams2.bottomMargin = _yDelta - Y;
	    					if (X < mwidth / 2)
	    						layoutParams2.rightMargin =  (mwidth - v.getWidth());
	    					else if (X >= mwidth / 2)
	    						layoutParams2.rightMargin =  (0);
	    				}
	    				v.setLayoutParams(layoutParams2);
	    				v.invalidate();
	    				time2 = System.currentTimeMillis();
	    				// A press shorter than 200 ms counts as a tap and opens the service popup,
	    				// however far the finger moved.
	    				if (time2 - time1 < 200){
	    					Analytics.trackEvent("新房帮app-2.6.1-首页", "点击", "在线客服浮标");
	    					showPop1() ;
	    				}
	    				break;
	    			case MotionEvent.ACTION_MOVE:
	    				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	    				// While moving, both margins follow the finger and are clamped so the
	    				// button stays within the screen width and the height below the status
	    				// bar.
	    				if(_xDelta - X < 0)
	    					layoutParams.rightMargin =  0;
	    				else if(_xDelta - X > mwidth - v.getWidth())
	    					layoutParams.rightMargin =  mwidth - v.getWidth();
	    				else layoutParams.rightMargin =  _xDelta - X;

	    				if(_yDelta - Y < 0)
	    					layoutParams.bottomMargin =  0;
	    				else if(_yDelta - Y > mheight -statusbarHeight- v.getHeight())
	    					layoutParams.bottomMargin =  mheight -statusbarHeight- v.getHeight();
	    				else layoutParams.bottomMargin = _yDelta - Y;

	    				v.setLayoutParams(layoutParams);
	    				v.invalidate();
	    				UtilsLog.e("cs_float", "X_MOVE=="+X);
	    				UtilsLog.e("cs_float", "Y_MOVE=="+Y);
	    				UtilsLog.e("cs_float", "_xDelta_MOVE=="+_xDelta);
	    				UtilsLog.e("cs_float", "_yDelta_MOVE=="+_yDelta);
	    				break;
	    		}
	    		// Returning true keeps every later event of the gesture for this listener.
	    		return true;
	    	}
	    };

/**
  * 获取今日签到状态
  */
class FristInSignInAsy extends AsyncTask<Void, Void, solrinor.app.xfb.entity.Result> {

	@Override
	protected solrinor.app.xfb.entity.Result doInBackground(Void... params) {
		solrinor.app.xfb.entity.Result result = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", mApp.getUserInfo_Xfb().userid);
		try {
			// Asks 79.aspx for this user's sign-in state today; network or parse failures yield
			// null.
			result = HttpApi.getBeanByPullXml("79.aspx", map,solrinor.app.xfb.entity.Result.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(solrinor.app.xfb.entity.Result u) {
		super.onPostExecute(u);
         // Only code "4700" changes the dot: a non-empty allowdate shows it and an empty one hides
         // it. Other results leave the dot as it was.
         if (u!=null&&u.result.equals("4700"))
		  if(StringUtils.isNullOrEmpty(u.allowdate)) iv_sign_red.setVisibility(View.INVISIBLE);
           else iv_sign_red.setVisibility(View.VISIBLE);
	}
}
class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {
	@Override
	protected BiddingInfo doInBackground(Void... params) {
		BiddingInfo bean = null;
		 HashMap<String, String> map = new HashMap<String, String>();
		try {
			 map.put("userid", mApp.getUserInfo_Xfb().userid);
			 // The request needs the userid and the bound project's newcode.
			 map.put("newcode", mApp.getUserInfo_Xfb().bindnewcode);
			 bean = HttpApi.getBeanByPullXml("120.aspx", map, BiddingInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	@Override
	protected void onPostExecute(BiddingInfo result) {
		super.onPostExecute(result);
		// Code "5200" stores the BiddingInfo in mApp for the score and wallet screens. It copies
		// myinfo_score_all into the stored user info when present and then redraws the wallet
		// total.
		if(result!=null&&result.result.equals("5200")){
			mApp.setBiddingInfo(result);
			if(!StringUtils.isNullOrEmpty(result.myinfo_score_all)) {
				  UserInfo userinfo=mApp.getUserInfo_Xfb();
				  userinfo.score=result.myinfo_score_all;
				  mApp.setUserInfo_Xfb(userinfo);
				UtilsLog.e("score_all", result.myinfo_score_all+"");
			}
		    	showTotalWallet();
		}
	}
}
/**
 * 获取钱包信息
 */
class GetMoneyLoanAsy extends AsyncTask<String, Void, MyWalletInfo> {
	@Override
	protected MyWalletInfo doInBackground(String... params) {
		MyWalletInfo bean = null;
		try {
			 HashMap<String, String> map = new HashMap<String, String>();
			 map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			// Wallet info from 272.aspx is stored in mApp only when a reply came back; nothing on
			// this screen is redrawn.
			bean =  HttpApi.getBeanByPullXml("272.aspx", map, MyWalletInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	protected void onPostExecute(MyWalletInfo result) {
		if (result!=null) {
			mApp.setMyWalletInfo(result);
		}
		super.onPostExecute(result);
	}
}
/**
 * 获取天下贷入口是否显示
 */
class GetTianXiaLoanAsy extends AsyncTask<String, Void, TianXiaLoan> {
	@Override
	protected TianXiaLoan doInBackground(String... params) {
		TianXiaLoan bean = null;
		try {
			 HashMap<String, String> map = new HashMap<String, String>();
			 map.put("city", mApp.getUserInfo_Xfb().city);
			 // Sends the comma list built by GetApproveHouseAsy. If urlsBuilder is still null, the
			 // exception is caught and the null result hides the loan entry.
			 map.put("newcode", urlsBuilder.toString());
			 map.put("userid", mApp.getUserInfo_Xfb().userid);
			bean =  HttpApi.getBeanByPullXml("290.aspx", map, TianXiaLoan.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	protected void onPostExecute(TianXiaLoan result) {
		// sfxs "1" shows the loan entry and makes it clickable; anything else, including a null
		// result, hides the icon and text and switches clicks off.
		if (result!=null&&!StringUtils.isNullOrEmpty(result.sfxs)&&"1".equals(result.sfxs)) {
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
 * 获取绑定的楼盘列表
 */
class GetApproveHouseAsy extends AsyncTask<Void, Void, QueryResult<ProjnameList>> {
	@Override
	protected QueryResult<ProjnameList> doInBackground(Void... params) {
		QueryResult<ProjnameList> queryResult = null;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userid", mApp.getUserInfo_Xfb().userid);
		try {
			queryResult = HttpApi.getQueryResultByPullXml("50.aspx", param, "usernewcode", ProjnameList.class);//获取首页的项目列表
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryResult;
	}

	@Override
	protected void onPostExecute(QueryResult<ProjnameList> result) {
		super.onPostExecute(result);
		// urlsBuilder is replaced at once, so after a failed call it is empty instead of holding
		// the previous list.
		urlsBuilder = new StringBuilder();
		if (result != null && result.result.equals("2500")) {
			ArrayList<ProjnameList> listprojs = result.getList();
			if (listprojs != null && listprojs.size() > 0) {
           	 	mApp.setListprojs(listprojs);
				for (int i = 0; i < listprojs.size(); i++) {
					// The first project with is_zygw_house "1" becomes approve_house and is stored
					// both here and in mApp; later matches are ignored.
					if (listprojs.get(i) != null && !StringUtils.isNullOrEmpty(listprojs.get(i).is_zygw_house) && listprojs.get(i).is_zygw_house.equals("1")) {
						approve_house = listprojs.get(i).newcode;
						approve_house_name = listprojs.get(i).projname;
						mApp.setApprove_house(approve_house);
						mApp.setApprove_house_name(approve_house_name);
						break;
					}
				}
					if (listprojs != null && listprojs.size() > 0)
				for (int i = 0; i < listprojs.size(); i++) {
						if (listprojs.get(i) != null) {
							if (i == listprojs.size() - 1)
								urlsBuilder.append(listprojs.get(i).newcode);
							 else 
							   urlsBuilder.append(listprojs.get(i).newcode +",");
						}
					}
				
			}
			// The shared object is cached under userid+city as the current time, "<=>" and the
			// JSON text, and initDetail1 is then called with the same key. Keys saved earlier by
			// GetYesterDayAsy stay in the object.
			try {
				object.put("approve_house", approve_house);
				object.put("approve_house_name", approve_house_name);
				String lasttime = getCurrentDate("yyyy-MM-dd HH:mm:ss");
				mApp.setDetail1(mApp.getUserInfo_Xfb().userid+mApp.getUserInfo_Xfb().city, lasttime + "<=>" + object.toString());
	            mApp.initDetail1(mApp.getUserInfo_Xfb().userid+mApp.getUserInfo_Xfb().city);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		}
	}
}
/**
 * 获取昨日签到人数
 */
class GetYesterDayAsy extends AsyncTask<Void, Void, SignInfo> {
	@Override
	protected SignInfo doInBackground(Void... params) {
		SignInfo bean = null;
		HashMap<String, String> map = new HashMap<String, String>();
		// When the user has no city, the location info's city is used, then the fixed default.
		String city = mApp.getUserInfo_Xfb().city;
		if (StringUtils.isNullOrEmpty(city)) {
			if (mApp.getInfo() != null)
				city = mApp.getInfo().getCity();
			else city = "北京";
		}
		map.put("city", city);
		try {
			bean = HttpApi.getBeanByPullXml("69.aspx", map, SignInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	protected void onPostExecute(SignInfo result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				// Adds the toast text plus the count under "tv_yesterday_count" to the shared
				// object and saves it with the same userid+city key and time prefix.
				object.put("tv_yesterday_count", String.valueOf(result.toast) + result.count);
				String lasttime = getCurrentDate("yyyy-MM-dd HH:mm:ss");
				mApp.setDetail1(mApp.getUserInfo_Xfb().userid+mApp.getUserInfo_Xfb().city, lasttime + "<=>" + object.toString());
	            mApp.initDetail1(mApp.getUserInfo_Xfb().userid+mApp.getUserInfo_Xfb().city);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
/********************聊天室实现************************************/
	public static final int C_GET_NEW_MESSAGE = 10;
	/**
	 * Message codes for handler: success carries the "count,count_qianke" string, and failure
	 * makes handler call refresh_chat again.
	 */
	public static final int C_GET_NEW_MESSAGE_FAIL = 11;

    Handler handler = new Handler() {
        private String count_str;
        long count = 0,count_qianke=0;
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case C_GET_NEW_MESSAGE:

                    // The string is split on the comma, and an empty part keeps the value this
                    // handler's field held before. count > 0 shows the message dot and
                    // count_qianke > 0 the recommendation dot; zero hides them with GONE.
                    count_str= (String) msg.obj;
                    if(!StringUtils.isNullOrEmpty(count_str.split(",")[0]))
                       count=Long.valueOf(count_str.split(",")[0]);
                    if(!StringUtils.isNullOrEmpty(count_str.split(",")[1]))
                       count_qianke=Long.valueOf(count_str.split(",")[1]);
                   
                    if (count>0)
                    	iv_message_red.setVisibility(View.VISIBLE);
                    else iv_message_red.setVisibility(View.GONE);
                    if (count_qianke>0) {
                    iv_recommed_red.setVisibility(View.VISIBLE);

                    	
                    }
                    else iv_recommed_red.setVisibility(View.GONE);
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
   * 同行红点
   */
class GetPeerRedAsy extends AsyncTask<String, Void, PeerInfoRed> {
	@Override
	protected PeerInfoRed doInBackground(String... params) {
		PeerInfoRed bean = null;
		try {
			 // Sends the highest peer-circle id stored for this user in "peerinfo"; newcount in
			 // the reply drives the dot.
			 String max_tid=new ShareUtils(mContext).getStringForShare("peerinfo",mApp.getUserInfo_Xfb().userid+"max_tid");
			 HashMap<String, String> map = new HashMap<String, String>();
			 map.put("userid", mApp.getUserInfo_Xfb().userid);
			 map.put("tid",max_tid);
			bean =  HttpApi.getBeanByPullXml("208.aspx", map, PeerInfoRed.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	protected void onPostExecute(PeerInfoRed result) {
		// The dot shows only for code "11000" with newcount above 0, and newcount must parse as a
		// long. An empty newcount, any other code, or a null reply hides it.
		if (result!=null&&!StringUtils.isNullOrEmpty(result.result)&&"11000".equals(result.result)) {
			if(!StringUtils.isNullOrEmpty(result.newcount)) 
			     if(Long.valueOf(result.newcount)>0)
			        iv_peercircle_red.setVisibility(View.VISIBLE);
			     else iv_peercircle_red.setVisibility(View.GONE);
			else iv_peercircle_red.setVisibility(View.GONE);
		} else {
			iv_peercircle_red.setVisibility(View.GONE);

		}
		super.onPostExecute(result);
	}
}

	/**
	 * 获取首页用户信息
	 */
	class IndexAsy extends AsyncTask<String, Void, IndexInfo> {
		@Override
		protected IndexInfo doInBackground(String... params) {
			IndexInfo bean = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				if(mApp.getUserInfo_Xfb()!=null)
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				// params[0] is the endpoint, and onResume passes "169.aspx". A null user info
				// leaves userid out of the request.
				bean = HttpApi.getBeanByPullXml(params[0], map, IndexInfo.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(IndexInfo u) {
			UserInfo userinfo=mApp.getUserInfo_Xfb();
			// Code "8500" copies the profile fields onto the shared UserInfo and saves it.
			// isApproved and city are overwritten only when the reply has a value; the other
			// fields are copied even when empty.
			if (u != null && !StringUtils.isNullOrEmpty(u.result) && "8500".equals(u.result)) {
				userinfo.realname = u.realname;
				userinfo.username = u.username;
				userinfo.score = u.wallet_info_score;
				userinfo.license_url = u.license_url;
				if (!StringUtils.isNullOrEmpty(u.NewisApproved)) {
					userinfo.isApproved =  u.NewisApproved;
				}
				userinfo.xfbUserType = u.xfbUserType;
				userinfo.xfbUserTypeCn = u.xfbUserTypeCn;
				userinfo.approveStatus = u.approveStatus;
				userinfo.is_qdds=u.is_qdds;
				userinfo.guwen_channel=u.guwen_channel;
				userinfo.ds_wuxiao=u.ds_qrcode;
				userinfo.ds_qrcode=u.ds_qrcode;
				userinfo.service_phone=u.service_phone;
				userinfo.service_name=u.service_name;
				if (!StringUtils.isNullOrEmpty(u.city)){
					userinfo.city=u.city;
				}
				mApp.setUserInfo_Xfb(userinfo);
			}
			// These steps run on success or failure, using whatever user info is stored. The
			// popup's phone and chat rows hide when there is no number or name, and setDataRight
			// redraws the side menu.
			if(StringUtils.isNullOrEmpty(userinfo.service_phone))
				ll_cs_phone.setVisibility(View.GONE);
			else ll_cs_phone.setVisibility(View.VISIBLE);
            if(StringUtils.isNullOrEmpty(userinfo.service_name))
            	ll_cs_message.setVisibility(View.GONE);
            else  ll_cs_message.setVisibility(View.VISIBLE);
			setDataRight();
			super.onPostExecute(u);
		}
	}
	
	 /**
	  *    获取所有的广告位
	  */
	 class getADAsyc extends AsyncTask<Void, Void, QueryResult<AdInfo>> {

			@Override
			protected QueryResult<AdInfo> doInBackground(Void... params) {
				QueryResult<AdInfo> result = null;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				try {
					result = HttpApi.getQueryResultByPullXml("211.aspx", map, "one", AdInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(QueryResult<AdInfo> result) {
				super.onPostExecute(result);
				// Code "11300" with at least one ad shows the banner; the indicator dots and the
				// auto-advance are only set up for two or more ads.
				if (result != null && "11300".equals(result.result)) {
					adInfoList = result.getList();
					if(adInfoList.size()>0){
					rl_ad.setVisibility(View.VISIBLE);
					HomeADAdapter hh = new HomeADAdapter(mContext,adInfoList,mwidth);
					ad_gallery.setAdapter(hh);
					if (adInfoList.size() > 1) {
						ll_imgswitch.removeAllViews();
						for (int i = 0; i < adInfoList.size(); i++) {
							ImageView img = new ImageView(mContext);
							img.setImageResource(R.drawable.xfb_ad_switcher_btn);
							// Dot spacing is 10 px on screens up to 480 px wide and 16 px
							// (10*16/10) on wider ones.
							if(mwidth<=480)//小屏幕
								img.setPadding(10, 0, 0, 10);
							else
							img.setPadding(10*16/10, 0, 0, 10*16/10);
							ll_imgswitch.addView(img);
						}
						// Starting at size*50 lands on the first ad, since size*50 % size is 0;
						// for example, 3 ads start at position 150.
						ad_gallery.setSelection(adInfoList.size() * 50);
						mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
					}
						// header_bar is measured unconstrained, and the ad height is
						// mwidth*165/640; their sum becomes the side slip's top Y. For example, a
						// 720 px width gives a 185 px ad area (118800/640, truncated).
						header_bar.measure(0, 0);
						int header_height=header_bar.getMeasuredHeight();
		                int gallery_height=(mwidth*165/640);
						sideslip_shs.setTopSideslipY(header_height+gallery_height);
					} else {
						rl_ad.setVisibility(View.GONE);
					}
			}
			else {
				rl_ad.setVisibility(View.GONE);
			}
	} 
	 }
	 class getCustomersAsy extends AsyncTask<Void, Void, QueryScoreResult<CustomerInfo>> {
		 /**
		  * customerlist holds the local rows and diffList the server clients missing locally;
		  * isAdd is the match flag for the client being checked.
		  */
		 private List<Customer> customerlist;
		 private boolean isAdd = false;
		 private List<CustomerInfo> diffList = new ArrayList<CustomerInfo>();
			@Override
			protected QueryScoreResult<CustomerInfo> doInBackground(Void... params) {
				QueryScoreResult<CustomerInfo> result = null;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("zygwid", mApp.getUserInfo_Xfb().userid);
				try {
					// Fetches this adviser's customers from 376.aspx under the "client" tag.
					result = HttpApi.getQueryScoreResultByPullXml("376.aspx", map, "client", CustomerInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(QueryScoreResult<CustomerInfo> result) {
				super.onPostExecute(result);
				// On code "19401", server clients whose clientid matches no local customerID are
				// inserted into the local table. For example, server ids 1, 2 and 3 with local id
				// 2 insert 1 and 3. With no local customers, every server client is inserted. Any
				// exception stops the merge and is only logged.
				if (result!=null&&"19401".equals(result.result)){
				try{
					clientlist = result.getList();
					customerlist = db.queryAll(Customer.class, "userid=" + mApp.getUserInfo_Xfb().userid);
					if (clientlist != null && clientlist.size() > 0) {
								if (customerlist != null &&customerlist.size()!=0) {
									for (int i = 0; i < clientlist.size(); i++) {
										// isAdd starts true for each server client and turns false
										// at the first local row with an equal, non-empty id.
										isAdd = true;
										for (int j = 0; j < customerlist.size(); j++) {
											if(!StringUtils.isNullOrEmpty(clientlist.get(i).clientid)&&!StringUtils.isNullOrEmpty(customerlist.get(j).customerID)
											   &&clientlist.get(i).clientid.equals(customerlist.get(j).customerID)){//本地已存在该客户
												isAdd = false;
												break;
											}
										}
										if(isAdd)
											diffList.add(clientlist.get(i));
									}
									if(diffList!=null&&diffList.size()>0){
										for(int i=0;i<diffList.size();i++){
											// Server fields map onto Customer: clientid to
											// customerID, zygwid to userid, realname to name,
											// chatusername to str1, add_time to input_time,
											// update_time to last_fllow_time, status to userstate,
											// mobile to phone, and sex to sex.
											Customer customer = new Customer();
											customer.customerID = diffList.get(i).clientid;
											customer.userid=diffList.get(i).zygwid;
											customer.name = diffList.get(i).realname;
											customer.str1 = diffList.get(i).chatusername;
											customer.input_time = diffList.get(i).add_time;
											customer.last_fllow_time = diffList.get(i).update_time;
											customer.userstate = diffList.get(i).status;
											customer.phone = diffList.get(i).mobile;
											customer.sex=diffList.get(i).sex;
											db.add(customer);
											UtilsLog.e("msg", customer.str1);
										}
									}
								} else {//本地没有客户时全部添加
								 for (int i = 0; i < clientlist.size(); i++) {
									Customer customer = new Customer();
									customer.customerID = clientlist.get(i).clientid;
									customer.userid=clientlist.get(i).zygwid;
									customer.name = clientlist.get(i).realname;
									customer.str1 = clientlist.get(i).chatusername;
									customer.input_time = clientlist.get(i).add_time;
									customer.last_fllow_time = clientlist.get(i).update_time;
									customer.userstate = clientlist.get(i).status;
									customer.phone = clientlist.get(i).mobile;
									customer.sex=clientlist.get(i).sex;
								UtilsLog.e("msg", "customer.name==="+customer.name);
								UtilsLog.e("msg", i+".realname==="+clientlist.get(i).realname);
									db.add(customer);
								}
							}
					}}
				catch (Exception e) {
					e.printStackTrace();
				}}
			}
		}
}
