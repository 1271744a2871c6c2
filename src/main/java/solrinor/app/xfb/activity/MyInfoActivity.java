/*
 * Builds the "me" tab screen, which shows the user's name, avatar, certification state, points and
 * wallet total, and routes row taps to the related screens. On each resume, refresh() first paints
 * from whatever mApp already holds, then background tasks replace that. IndexAsy reloads profile
 * fields and writes them back into the shared UserInfo. GetApproveHouseAsy looks up a consultant
 * house when mApp has none. FristInSignInAsy and GetBiddingAsy update the sign-in badge and wallet
 * for eligible users. onClick gates each tapped row by user type and approval state before
 * launching its screen, and reads the feature name that isShowClose leaves in the message field.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.activity.chat.DialogActivity;
import solrinor.app.xfb.entity.BankInfo;
import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.IndexInfo;
import solrinor.app.xfb.entity.LocationInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.Result;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

/** 我-tab主页 */
public class MyInfoActivity extends BaseActivity {
	/**我的个人信息界面*/
	private RelativeLayout rl_myinfo;
	/**我的身份认证界面*/
	private RelativeLayout rl_attest;
	/**我的钱包界面*/
	private RelativeLayout rl_mywallet;
	/**我的签到界面*/
	private RelativeLayout rl_sign;
	private RelativeLayout rl_myscore;
	private RelativeLayout rl_setting,rl_invite;
	private TextView tv_realname;// 真实姓名
	private TextView tv_username;// 用户名
	private TextView tv_issign;// 今日是否签到
	private TextView tv_isattest;// 身份认证
	private TextView tv_scroe_num;// 积分
	private TextView tv_mywallet_num;// 钱包总的余额
	private RemoteImageView iv_pic;// 用户头像
	private ImageView iv_sign_red;// 签到小红点
	private LinearLayout ll_parent;

	private int isAddCard = -1;
	private BankInfo bankInfo = null;
	/**
	 * Written by isShowClose with the tapped feature's name and read by the certification toasts
	 * in onClick, so isShowClose must run before those strings are built.
	 */
	private String message;
	/**
	 * The four parts of the wallet total; showMywalletNum sets each one to 0.0 when its
	 * BiddingInfo field cannot be parsed.
	 */
	private Double avaliable_money,frozen_money,avaliable_money_hb,frozen_money_hb;
	/**
	 * Both fields are filled by GetApproveHouseAsy and kept on this activity only, not in mApp;
	 * approve_house is the sign-in fallback when mApp has no house.
	 */
	public String approve_house_name;
	public String approve_house;
	public String tran_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-我");
		UtilsLog.e("message","MyInfoActivity onCreate");
		setActivityType((byte) 0);
		setView(R.layout.xfb_myinfo, 1);
		setTitle("我", " 设置");// 设置titlebar
		// initView must run before registerListener, because the listeners are attached to the
		// views that initView looks up.
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs asynchronously, so its reply arrives after the refresh() below and then overwrites
		// those views and the cached UserInfo.
		new IndexAsy().execute("169.aspx");
		UtilsLog.e("message","MyInfoActivity onResume");
		ll_parent.postInvalidate();
		// The location result is only logged; nothing on this screen depends on it.
		LocationInfo locationInfo = mApp.getSolvivoLocationManager().getInfo();
		if(locationInfo == null){
			UtilsLog.e("定位结果", "失败");
		}else{
			UtilsLog.e("定位结果", "成功");
		}
		// Paints from cached data right away, so the screen shows the last known values until the
		// background tasks return.
		refresh();
		// 还没有置业顾问房源时请求一次
		if (StringUtils.isNullOrEmpty(mApp.getApprove_house())
				|| StringUtils.isNullOrEmpty(mApp.getApprove_house_name())) {
			new GetApproveHouseAsy().execute();// 请求置业顾问
		}
		// 签到小红点,钱包余额:置业顾问或经纪人，或已认证时请求
		if (mApp.getUserInfo_Xfb() != null
				&& (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType)
				&& ("1".equals(mApp.getUserInfo_Xfb().xfbUserType)
                ||"3".equals(mApp.getUserInfo_Xfb().xfbUserType)
                ||"4".equals(mApp.getUserInfo_Xfb().xfbUserType))
				|| !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)
						&& mApp.getUserInfo_Xfb().isApproved.equals("Y"))) {
			// Reached when UserInfo exists and either xfbUserType is 1, 3 or 4 or isApproved is
			// "Y". The null check applies to both branches because && binds tighter than ||.
			new FristInSignInAsy().execute();// 是否要显示签到小红点
			new GetBiddingAsy().execute();// 调用接口,更新钱包信息
		}

	}

	/** 刷新固定显示的基本信息 */
	private void refresh() {
		// When there is no UserInfo nothing is changed, and the views keep their layout or earlier
		// text.
		if (mApp.getUserInfo_Xfb() != null) {
			if (StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().realname)) {
				tv_realname.setText("暂无");
			} else {
				tv_realname.setText(mApp.getUserInfo_Xfb().realname);
			}
			tv_username.setText("用户名："+ mApp.getUserInfo_Xfb().username);
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().license_url)) {
				iv_pic.setNewImage(mApp.getUserInfo_Xfb().license_url, true);
			}
			//身份认证状态：Y表示认证了，否则未认证
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved)) {
				if ("Y".equals(mApp.getUserInfo_Xfb().isApproved)) {
					tv_isattest.setText("已认证");
				} else {
					//提交审核中的话，显示“审核中”，否则显示“未认证”
					if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().approveStatus)){
						if (mApp.getUserInfo_Xfb().approveStatus.equals("approving")) {
							tv_isattest.setText("审核中");
						}else{
							tv_isattest.setText("未认证");
						}
					}else{
						tv_isattest.setText("未认证");
					}
				}
			}
			//钱包余额：已认证，或者是置业顾问或者是经纪人的时候，显示积分和余额，未认证不显示积分和余额
			if ((!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved) && "Y".equals(mApp.getUserInfo_Xfb().isApproved))||(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType) && ("1".equals(mApp.getUserInfo_Xfb().xfbUserType)||"3".equals(mApp.getUserInfo_Xfb().xfbUserType)||"4".equals(mApp.getUserInfo_Xfb().xfbUserType)))) {
				// This runs only for approved users or types 1, 3 and 4; for everyone else the
				// score and wallet views are left untouched.
				tv_scroe_num.setText(mApp.getUserInfo_Xfb().score+ "分");//设置分
				showMywalletNum();//设置余额
			}
		}
	}
	/**
	 * Each amount is parsed on its own, and any failure sets that part to 0.0. This covers a null
	 * BiddingInfo, a null field (Double.valueOf throws) and non-numeric text. Example: "12.5",
	 * "3", null and "abc" give 12.5 + 3.0 + 0.0 + 0.0, shown as "15.5元".
	 */
	private void showMywalletNum() {
		try {
			// 可用金额
			avaliable_money = Double.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money);
		}catch (Exception e){
			e.printStackTrace();
			avaliable_money=0.0;
		}
		try {
			// 冻结金额
			frozen_money = Double.valueOf(mApp.getBiddingInfo().myinfo_frozen_money);
		}catch (Exception e){
			e.printStackTrace();
			frozen_money=0.0;
		}
		try {
			// 红包可用金额
			avaliable_money_hb = Double.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money_hb);
		}catch (Exception e){
			e.printStackTrace();
			avaliable_money_hb=0.0;
		}
		try {
			// 红包冻结金额
			frozen_money_hb = Double.valueOf(mApp.getBiddingInfo().myinfo_frozen_money_hb);
		}catch (Exception e){
			e.printStackTrace();
			frozen_money_hb=0.0;
		}
		try {
			tv_mywallet_num.setText(String.valueOf(avaliable_money + frozen_money+avaliable_money_hb+frozen_money_hb)+ "元");
		}catch (Exception e){
			tv_mywallet_num.setText("0.0"+ "元");
		}
	}

	/** 绑定监听 */
	private void registerListener() {
		// rl_setting gets no listener; settings open through handleHeaderEvent instead.
		rl_myinfo.setOnClickListener(this);
		rl_attest.setOnClickListener(this);
		rl_mywallet.setOnClickListener(this);
		rl_sign.setOnClickListener(this);
		rl_invite.setOnClickListener(this);
		rl_myscore.setOnClickListener(this);
		findViewById(R.id.rl_mytransaction).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		// The gate runs in this order. No UserInfo, isXfbUser not "1", or an empty xfbUserType:
		// rows named by isShowClose show the certification toast and stop. Type "0" without "Y",
		// or type "2": rows named by isShowClose show a review toast if in review, otherwise the
		// certification toast. Types 1, 3 and 4: wallet and transaction are blocked. Any other row
		// goes on to the switch.
		UserInfo userinfo = mApp.getUserInfo_Xfb();
		if(userinfo == null||StringUtils.isNullOrEmpty(userinfo.isXfbUser)||!("1".equals(userinfo.isXfbUser))){
			//是否提示弹窗
			if(isShowClose(v.getId())){
				Utils.toast(mContext,message+"功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
				return;
			}
		}else{
			if(StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
				//没有用户类型，需要身份认证
				if(isShowClose(v.getId())){
					Utils.toast(mContext,message+"功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
					return;
				}
			}else{
				//类型0未认证，或者类型2时需要身份认证
				if(("0".equals(userinfo.xfbUserType)&&(!StringUtils.isNullOrEmpty(userinfo.isApproved)&& !"Y".equals(userinfo.isApproved)))||("0".equals(userinfo.xfbUserType)&&StringUtils.isNullOrEmpty(userinfo.isApproved))||"2".equals(userinfo.xfbUserType)){
					// The review message needs a non-empty isApproved as well as approveStatus
					// "approving"; a type "0" user with an empty isApproved always gets the
					// certification toast.
					if((!StringUtils.isNullOrEmpty(userinfo.isApproved)&& !StringUtils.isNullOrEmpty(userinfo.approveStatus))&&(userinfo.approveStatus.equals("approving"))){
						if(isShowClose(v.getId())){
							Utils.toast(mContext,"身份认证审核中，请耐心等待！", 10000);
							return;
						}
					}else{
						if(isShowClose(v.getId())){
							Utils.toast(mContext,message+"功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 10000);
							return;
						}
					}
				}else if((!StringUtils.isNullOrEmpty(userinfo.xfbUserType)&&("1".equals(userinfo.xfbUserType)||"3".equals(userinfo.xfbUserType)||"4".equals(userinfo.xfbUserType)))){
					//类型1、3、4不支持钱包和成交
					if (v.getId() == R.id.rl_mywallet||v.getId() == R.id.rl_mytransaction) {
						// This is reached only when the gate above did not return, so the rows
						// that isShowClose ignores (info, attest, transaction) open normally for
						// other user types.
						Utils.toast(mContext, "您的身份暂不支持该功能哦", 10000);
						return;
					}
				}
			}
		}
		switch (v.getId()) {
		case R.id.rl_myinfo:// 信息栏
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "头像区");
			intent.setClass(mContext, UserInfoNewActivity.class);
			startActivityForAnima(intent);
			break;

		case R.id.rl_attest:// 身份认证
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "身份认证");
			intent.setClass(mContext, AttestStatusActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_mywallet:// 我的钱包
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "我的钱包");
			intent.setClass(mContext, MyWalletActivity.class);
			// The wallet and score screens get mApp's current BiddingInfo, which GetBiddingAsy
			// replaces only on a "5200" reply.
			intent.putExtra("biddinginfo", mApp.getBiddingInfo());
			startActivityForAnima(intent);
			break;
		case R.id.rl_mytransaction:// 我的成交
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "我的成交");
			intent.setClass(mContext, MyTransactionActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_myscore:// 我的积分
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "我的积分");
			intent.putExtra("biddinginfo", mApp.getBiddingInfo());
			intent.setClass(mContext, MyScoreActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_sign:// 签到
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "签到");
			intent.setClass(mContext, SignInActivity.class);
			// Every break inside this case skips startActivityForAnima, so the prepared intent is
			// dropped.
			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.toast(mContext, "请检查网络");
				break;
			}else{
				//类型1、3、4不能进入签到
				if (mApp.getUserInfo_Xfb()!= null
						&& !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType)
						&&("1".equals(mApp.getUserInfo_Xfb().xfbUserType)
						||"3".equals(mApp.getUserInfo_Xfb().xfbUserType)
						||"4".equals(mApp.getUserInfo_Xfb().xfbUserType))){
					// Types 1, 3 and 4 pass the sign-in gate above, so this check is where they
					// are stopped.
					Utils.toast(mContext, "亲！只有置业顾问才能签到喔");
					break;
				}
				// A house id from mApp is used first; the field from GetApproveHouseAsy is used
				// only when mApp has none, and with neither the user gets a toast.
				if(!StringUtils.isNullOrEmpty(mApp.getApprove_house())){
					intent.putExtra("approve_house", mApp.getApprove_house());
				} else{
					//使用从后台请求到的置业顾问房源
					if (StringUtils.isNullOrEmpty(approve_house)) {
						Utils.toast(mContext, "亲！只有置业顾问才能签到喔");
						break;
					}else{
						intent.putExtra("approve_house", approve_house);
					}
				}
			}
			startActivityForAnima(intent);
			break;
		case R.id.rl_invite:// 邀请码
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "邀请");
			intent.setClass(mContext, InviteTabActivity.class);
			startActivityForAnima(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only for the wallet, sign-in, invite and score rows, setting message for each
	 * of them. Any other id returns false and leaves message unchanged.
	 */
	public boolean isShowClose(int id) {
		boolean isNeed=false;
		//需要身份认证的功能，记下功能名用于提示
        if(id==R.id.rl_mywallet){
			message="我的钱包";
			isNeed = true;
		}else if(id==R.id.rl_sign){
			message="签到";
			isNeed = true;
		}else if(id==R.id.rl_invite){
			message="邀请";
			isNeed = true;
		}else if(id==R.id.rl_myscore){
			message="我的积分";
			isNeed = true;
		}
		return isNeed;
	}

	/** 踢出登录 */
	private void exit(String alertText) {
		// The chat service and the batch chat session are shut down before the notice dialog
		// opens.
		stopService(new Intent(mContext, ChatService.class));
		AgentApp.getSelf().chatExit_Xfb();// 退出批量聊天
		Intent intent = new Intent(mContext, DialogActivity.class);// 弹出提示框
		intent.putExtra("alerttext", alertText);
		// FLAG_ACTIVITY_NEW_TASK lets the dialog start as a new task, apart from this activity.
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Mode 1 is treated as the settings button labelled in setTitle; other modes are left to
		// the base class.
		if (mode == 1) {// 设置
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "设置");
			Intent intent = new Intent();
			intent.setClass(mContext, MoreActivity.class);
			startActivityForAnima(intent);
		}
	}

	/** 初始化控件 */
	private void initView() {
		// ll_parent is invalidated on every resume; the casts must match the view types declared
		// in the layout.
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		rl_myinfo = (RelativeLayout) findViewById(R.id.rl_myinfo);
		rl_attest = (RelativeLayout) findViewById(R.id.rl_attest);
		rl_mywallet = (RelativeLayout) findViewById(R.id.rl_mywallet);
		rl_myscore = (RelativeLayout) findViewById(R.id.rl_myscore);
		rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);
		rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_pic = (RemoteImageView) findViewById(R.id.iv_pic);
		iv_sign_red = (ImageView) findViewById(R.id.iv_sign_red);
		tv_issign = (TextView) findViewById(R.id.tv_issign);
		tv_isattest = (TextView) findViewById(R.id.tv_isattest);
		tv_scroe_num = (TextView) findViewById(R.id.tv_scroe_num);
		tv_mywallet_num = (TextView) findViewById(R.id.tv_mywallet_num);

	}

	class FristInSignInAsy extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			// Any exception, including a null UserInfo when reading userid, is caught and gives
			// null, and onPostExecute then leaves the badge as it is.
			Result resultBean = null;
			Map<String, String> mPairs = new HashMap<String, String>();
			try {
				mPairs.put("userid", mApp.getUserInfo_Xfb().userid);
				resultBean = HttpApi.getBeanByPullXml("79.aspx", mPairs,
						Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultBean;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// The badge and text change only when the reply code is "4700".
			if (null != result && result.result.equals("4700")) {
				// 没有可签到日期表示今日已签到
				if (StringUtils.isNullOrEmpty(result.allowdate)) {
					iv_sign_red.setVisibility(View.GONE);
					tv_issign.setText("已签到");
				} else {
					iv_sign_red.setVisibility(View.VISIBLE);
					tv_issign.setText("未签到");
				}
			}
		}

	}

	/**
	 * 检查用户是否有带置业顾问的房源
	 */
	class GetApproveHouseAsy extends
			AsyncTask<Void, Void, QueryResult<ProjnameList>> {

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			QueryResult<ProjnameList> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				// Exceptions are swallowed without logging, so a failed request looks the same as
				// a null result.
				result = HttpApi.getQueryResultByPullXml("50.aspx", map,
						"usernewcode", ProjnameList.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (result != null && result.result.equals("2500")) {
				// The loop does not stop at the first match, so the last project flagged "1" wins.
				// For example, with A(1), B(0), C(1), the fields end up holding C.
				for (ProjnameList p : result.getList()) {
					if (p != null
							&& !StringUtils.isNullOrEmpty(p.is_zygw_house)
							&& p.is_zygw_house.equals("1")) {
						approve_house = p.newcode;
						approve_house_name = p.projname;
					}
				}
			}
		}
	}

	/**
	 * 请求钱包信息
	 */
	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {

		@Override
		protected BiddingInfo doInBackground(Void... params) {
			BiddingInfo resultBean;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				// Both userid and bindnewcode come from the cached UserInfo; if it is null the
				// request is skipped and null is returned.
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("newcode", mApp.getUserInfo_Xfb().bindnewcode);
				resultBean = HttpApi.getBeanByPullXml("120.aspx", map, BiddingInfo.class);
			} catch (Exception e) {
				resultBean = null;
				e.printStackTrace();
			}
			return resultBean;
		}

		@Override
		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			if (null != result && result.result.equals("5200")) {
				// The reply is stored in mApp before the display check, so the wallet and score
				// screens receive it even when the total is not shown here.
				mApp.setBiddingInfo(result);
				// The total is shown when there is no UserInfo, when the user is approved, or when
				// the type is 1, 3 or 4; otherwise the view keeps its earlier text.
				if (mApp.getUserInfo_Xfb() == null || (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved) && "Y".equals(mApp.getUserInfo_Xfb().isApproved)) || (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType) && ("1".equals(mApp.getUserInfo_Xfb().xfbUserType)||"3".equals(mApp.getUserInfo_Xfb().xfbUserType)||"4".equals(mApp.getUserInfo_Xfb().xfbUserType)))) {
					showMywalletNum();
				}
			}
		}

	}

	class IndexAsy extends AsyncTask<String, Void, IndexInfo> {

		@Override
		protected IndexInfo doInBackground(String... params) {
			IndexInfo resultBean;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				if(mApp.getUserInfo_Xfb() != null){
					map.put("userid", mApp.getUserInfo_Xfb().userid);
				}
				resultBean = HttpApi.getBeanByPullXml(params[0], map, IndexInfo.class);
			} catch (Exception e) {
				resultBean = null;
				e.printStackTrace();
			}
			return resultBean;
		}

		@Override
		protected void onPostExecute(IndexInfo u) {
			if (null != u) {
				if (StringUtils.isNullOrEmpty(u.realname)) {
					tv_realname.setText("暂无");
				} else {
					tv_realname.setText(u.realname);
				}
				tv_username.setText("用户名："+ u.username);
				if (!StringUtils.isNullOrEmpty(u.license_url)) {
					iv_pic.setNewImage(u.license_url, true);
				}
				
				// Unlike refresh(), there is no empty check on xfbUserType; equals called on the
				// literals returns false for null.
				if ((!StringUtils.isNullOrEmpty(u.NewisApproved) && "Y".equals(u.NewisApproved))||("1".equals(u.xfbUserType)||("3".equals(u.xfbUserType)||"4".equals(u.xfbUserType)))) {
					tv_scroe_num.setText(u.wallet_info_score + "分");
				}
				// Eight fields are copied into the shared UserInfo and saved back, so the next
				// refresh() and the onClick gate use the server's values. With no UserInfo, only
				// the views are updated.
				UserInfo userinfo = mApp.getUserInfo_Xfb();
				if (userinfo != null) {
				userinfo.realname = u.realname;
				userinfo.username = u.username;
				userinfo.score = u.wallet_info_score;
				userinfo.license_url = u.license_url;
				userinfo.isApproved = u.NewisApproved;
				userinfo.xfbUserType = u.xfbUserType;
				userinfo.xfbUserTypeCn = u.xfbUserTypeCn;
				userinfo.approveStatus = u.approveStatus;
				mApp.setUserInfo_Xfb(userinfo);
				}
			}
			// super.onPostExecute runs after the UI and cache updates.
			super.onPostExecute(u);
		}
	}

}
