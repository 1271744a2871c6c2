/*
 * Shows the signed-in user's "me" page: name, username, avatar, approval label, score, sign-in
 * state and a wallet total. Each resume first draws from the user info and bidding info cached in
 * mApp, then starts background tasks that fetch the profile, the approve house, the sign-in status
 * and the bidding info. When those tasks return, they update the views and write the results back
 * into the cached user info, the bidding info or this activity's fields. Row clicks pass through a
 * gate based on user type and approval before the matching screen opens.
 */
package com.solvivo.solrinor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.entity.BankInfo;
import com.solvivo.app.entity.BiddingInfo;
import com.solvivo.app.entity.IndexInfo;
import com.solvivo.app.entity.LocationInfo;
import com.solvivo.app.entity.ProjnameList;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.Result;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.RemoteImageView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.chat.DialogActivity;
import com.solvivo.solrinor.service.ChatService;

import java.util.HashMap;
import java.util.Map;

public class MyInfoActivity extends BaseActivity {
	private LinearLayout ll_parent;
	private RelativeLayout rl_myinfo, rl_attest, rl_mywallet, rl_myscore, rl_sign, rl_invite, rl_setting;
	private TextView tv_realname, tv_username, tv_issign, tv_isattest, tv_scroe_num, tv_mywallet_num;
	/**
	 * Parsed from the string fields of mApp's BiddingInfo by showMywalletNum; a value that fails
	 * to parse is kept as 0 so the sum can still be shown.
	 */
	private Double avaliable_money, frozen_money, avaliable_money_hb, frozen_money_hb;
	private RemoteImageView iv_pic;
	private ImageView iv_sign_red;
	/**
	 * approve_house and approve_house_name are filled by GetApproveHouseAsy. The sign-in click
	 * uses approve_house as a fallback when mApp holds no approve house.
	 */
	public String approve_house, tran_num, approve_house_name;
	private int isAddCard = -1;
	private BankInfo bankInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-我");

		UtilsLog.e("message", "MyInfoActivity onCreate");
		// setView must run before initView, because findViewById only finds the views once the
		// layout is set. registerListener must run after initView, because it uses the rows that
		// initView looks up.
		setActivityType((byte) 0);
        setView(R.layout.myinfo,1);
		setTitle("我"," 设置");
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume with the endpoint path as its only parameter. Its result arrives
		// after refresh below has drawn the cached data, so it overwrites that first draw.
		new IndexAsy().execute("169.aspx");
		UtilsLog.e("message", "MyInfoActivity onResume");
		ll_parent.postInvalidate();
		
		// The location result is only logged; nothing on this page depends on it.
		LocationInfo info = mApp.getSolvivoLocationManager().getInfo();
		if (info == null) {
			UtilsLog.e("定位结果", "失败");
		} else {
			UtilsLog.e("定位结果", "成功");
		}
		refresh();
		// Runs only when mApp lacks the approve house code or its name. The task writes this
		// activity's fields, not mApp, so a later resume may fetch it again.
		if(StringUtils.isNullOrEmpty(mApp.getApprove_house()) || StringUtils.isNullOrEmpty(mApp.getApprove_house_name())){
			new GetApproveHouseAsy().execute();
		}
		// Same gate as the score and wallet display: user type 1, 3 or 4, or approved ("Y"). Both
		// tasks read the user id, and this condition also ensures the user info is not null.
		if ((mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)
				&&("1".equals(mApp.getUserInfo().xfbUserType)||"3".equals(mApp.getUserInfo().xfbUserType)||"4".equals(mApp.getUserInfo().xfbUserType)))
				||(mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && mApp.getUserInfo().isApproved
				.equals("Y"))) {// 通过认证方可获取签到状态
			new FristInSignInAsy().execute();
			new GetBiddingAsy().execute();
		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// With no cached user info the views are left as they are. When isApproved is empty, the
		// approval label is not touched either. Otherwise "Y" shows approved, approveStatus
		// "approving" shows under review, and anything else shows not approved.
		if (mApp.getUserInfo() != null) {
			if (StringUtils.isNullOrEmpty(mApp.getUserInfo().realname)) {
				tv_realname.setText("暂无");
			} else {
				tv_realname.setText(mApp.getUserInfo().realname);
			}
			tv_username.setText("用户名：" + mApp.getUserInfo().username);
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().license_url))
				iv_pic.setNewImage(mApp.getUserInfo().license_url, true);
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved)) {
				if ("Y".equals(mApp.getUserInfo().isApproved)) {
					tv_isattest.setText("已认证");
				} else {
					if(!StringUtils.isNullOrEmpty(mApp.getUserInfo().approveStatus)){
						if(mApp.getUserInfo().approveStatus.equals("approving")){
							tv_isattest.setText("审核中");
						} else{
							tv_isattest.setText("未认证");
						}
					}else{
						tv_isattest.setText("未认证");
					}
				}
			}
			// Score and wallet total appear only for approved users or types 1, 3 and 4. For other
			// users these views keep their layout defaults.
			if ((!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && "Y".equals(mApp.getUserInfo().isApproved))
					|| (!StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)
					&&("1".equals(mApp.getUserInfo().xfbUserType)||"3".equals(mApp.getUserInfo().xfbUserType)||"4".equals(mApp.getUserInfo().xfbUserType)))) {
				tv_scroe_num.setText(mApp.getUserInfo().score + "分");
				showMywalletNum();
			}
		}
	}

	/**
	 * Parses each of the four amounts on its own. A null BiddingInfo, a null string or a
	 * non-numeric string throws, and that amount then becomes 0. Example: "100.5", "20", "0" and
	 * "x" give 100.5 + 20 + 0 + 0 = 120.5, shown as "120.5元". With no BiddingInfo at all, every
	 * part becomes 0 and the text is "0.0元".
	 */
	private void showMywalletNum() {
		try {
			avaliable_money = Double.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money);
		} catch (Exception e) {
			e.printStackTrace();
			avaliable_money = 0d;
		}
		try {
			frozen_money = Double.valueOf(mApp.getBiddingInfo().myinfo_frozen_money);
		} catch (Exception e) {
			e.printStackTrace();
			frozen_money = 0d;
		}

		try {
			avaliable_money_hb = Double.valueOf(mApp.getBiddingInfo().myinfo_avaliable_money_hb);
		} catch (Exception e) {
			e.printStackTrace();
			avaliable_money_hb = 0d;
		}
		try {
			frozen_money_hb = Double.valueOf(mApp.getBiddingInfo().myinfo_frozen_money_hb);
		} catch (Exception e) {
			e.printStackTrace();
			frozen_money_hb = 0d;
		}

		try {
			tv_mywallet_num.setText(String.valueOf((avaliable_money + frozen_money + avaliable_money_hb + frozen_money_hb)) + "元");
		} catch (Exception e) {
			tv_mywallet_num.setText("0.0元");
		}
	}

	/**
	 * rl_setting gets no listener here; settings open from the title bar through
	 * handleHeaderEvent.
	 */
	private void registerListener() {
		rl_myinfo.setOnClickListener(this);
		rl_attest.setOnClickListener(this);
		rl_mywallet.setOnClickListener(this);
		rl_sign.setOnClickListener(this);
		rl_invite.setOnClickListener(this);
		rl_myscore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		// Gate before the switch. The restricted rows are those isShowClose accepts: wallet,
		// sign-in, invite and score. An XFB user of type "0" who is not approved, or of type "2",
		// is stopped on those rows with a toast. The toast says "under review" when approveStatus
		// is "approving" and isApproved is non-empty, and otherwise asks the user to get approved.
		// Types 1, 3 and 4 are stopped only on the wallet and transaction rows. An XFB user with
		// no type, and any non-XFB user, is stopped on the restricted rows.
		UserInfo userinfo = mApp.getUserInfo();
		if (!StringUtils.isNullOrEmpty(userinfo.isXfbUser) && "1".equals(userinfo.isXfbUser)) {
			if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType)) {
				if ((("0").equals(userinfo.xfbUserType) && !StringUtils.isNullOrEmpty(userinfo.isApproved) && !"Y".equals(userinfo.isApproved))
						|| (("0").equals(userinfo.xfbUserType) && StringUtils.isNullOrEmpty(userinfo.isApproved))
						|| ("2").equals(userinfo.xfbUserType)) {// 未认证或审核中
					if (!StringUtils.isNullOrEmpty(userinfo.isApproved)&&!StringUtils.isNullOrEmpty(userinfo.approveStatus)&&userinfo.approveStatus.equals("approving")) {
						if (isShowClose(v.getId())) {
							Utils.toast(mContext,  "身份认证审核中，请耐心等待！", 10000);
							return;
						}
					} else {
						if (isShowClose(v.getId())) {
							// isShowClose is called in the if condition before this text is built.
							// It sets message, so the toast starts with the clicked row's label.
							Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核", 
									10000);
							return;
						}
					}
				} else if (!StringUtils.isNullOrEmpty(userinfo.xfbUserType) 
						&&(("1").equals(userinfo.xfbUserType)||"3".equals(userinfo.xfbUserType)||"4".equals(userinfo.xfbUserType))) {
					if((v.getId() == R.id.rl_mywallet) ||(v.getId() == R.id.rl_mytransaction)){
						Utils.toast(mContext, "您的身份暂不支持该功能哦", 10000);
						return;
					}
				}
			} else {
				if (isShowClose(v.getId())) {
					Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",
							10000);
					return;
				}
			}
		} else {
			if (isShowClose(v.getId())) {//非XFB用户
				Utils.toast(mContext, message + "功能，需要进行身份认证后才能使用，请尽快进行身份认证；如果已经提交身份认证，我们会在一个工作日内完成审核",
						10000);
				return;
			}
		}

		// A click that passes the gate is logged to analytics and then opens the screen for the
		// clicked row.
		switch (v.getId()) {
		case R.id.rl_myinfo:
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "头像区");
			intent.setClass(mContext, UserInfoNewActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_attest:
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "身份认证");
			
			intent.setClass(mContext, AttestStatusActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_mywallet:
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "我的钱包");
			intent.setClass(mContext, MyWalletActivity.class);
			// Passes whatever BiddingInfo GetBiddingAsy last stored in mApp. That is the same data
			// the wallet total was computed from.
			intent.putExtra("biddinginfo", mApp.getBiddingInfo());// 钱包信息传值到下一页
			startActivityForAnima(intent);
			break;
		case R.id.rl_myscore:
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "我的积分");
			intent.putExtra("biddinginfo", mApp.getBiddingInfo());// 钱包信息传值到下一页
			intent.setClass(mContext, MyScoreActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_mytransaction:
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "我的成交");
			intent.setClass(mContext, MyTransactionActivity.class);
			startActivityForAnima(intent);
			break;
		case R.id.rl_sign:
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "签到");

			intent.setClass(mContext, SignInActivity.class);
			// Checks run in this order: network first, then user type, then an approve house.
			// Types 1, 3 and 4 are refused sign-in even though the gate above let them through.
			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.toast(mContext, "请检查网络");
				return;
			}
			if (mApp.getUserInfo()!=null&&!StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)
					&&("1".equals(mApp.getUserInfo().xfbUserType)
							||"3".equals(mApp.getUserInfo().xfbUserType)
							||"4".equals(mApp.getUserInfo().xfbUserType))) {
				Utils.toast(mContext, "亲！只有置业顾问才能签到噢");
				return;
			}
			// The code from mApp is preferred. The approve_house field filled by
			// GetApproveHouseAsy is used only when mApp has none. With neither, the user is
			// treated as not eligible to sign in.
			if (!StringUtils.isNullOrEmpty(mApp.getApprove_house())) {
				intent.putExtra("approve_house", mApp.getApprove_house());
			} else if (!StringUtils.isNullOrEmpty(approve_house)) {
				intent.putExtra("approve_house", approve_house);
			} else{
				Utils.toast(mContext, "亲！只有置业顾问才能签到噢");
				return;
			}
			startActivityForAnima(intent);
			break;
		case R.id.rl_invite:
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "邀请");

			intent.setClass(mContext, InviteTabActivity.class);
			startActivityForAnima(intent);
			break;
		}
	}

	/**
	 * Written by isShowClose and read by the toast text in onClick. It keeps the label of the last
	 * restricted row that was checked.
	 */
	private String message;

	/**
	 * Returns true only for the four restricted row ids and sets message to that row's label. For
	 * any other id, message is left unchanged and false is returned.
	 */
	public boolean isShowClose(int id) {
		boolean flag = false;
		if (id == R.id.rl_mywallet) {
			message = "我的钱包";
			flag = true;
		} else if (id == R.id.rl_sign) {
			message = "签到";
			flag = true;
		} else if (id == R.id.rl_invite) {
			message = "邀请";
			flag = true;
		} else if (id == R.id.rl_myscore) {
			message = "我的积分";
			flag = true;
		}
		return flag;
	}

	private void exit(String alertText) {
		// Chat is shut down first by stopping ChatService and calling chatExit. Then
		// DialogActivity shows the given text. FLAG_ACTIVITY_NEW_TASK is added to the intent
		// passed to startActivity.
		stopService(new Intent(mContext, ChatService.class));
		MyApplication.getSelf().chatExit();
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("alerttext", alertText);
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Mode 1 is the title's right button, labelled " 设置" in onCreate; it opens MoreActivity.
		if (mode == 1) {
			Analytics.trackEvent("新房帮app-2.6.1-我", "点击", "设置");
			Intent intent = new Intent();
			intent.setClass(mContext, MoreActivity.class);
			startActivityForAnima(intent);
		}
	}

	private void initView() {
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

	/**
	 * Sends the user id to 79.aspx. Only result code "4700" changes the views: an empty allowdate
	 * means already signed in, which hides the red dot, and otherwise the dot shows with the
	 * not-signed text. Any exception, including missing user info, yields null and leaves the
	 * views unchanged.
	 */
	class FristInSignInAsy extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo().userid);
				result = HttpApi.getBeanByPullXml("79.aspx", map, Result.class);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.result.equals("4700")) {
				if (StringUtils.isNullOrEmpty(result.allowdate)) {// 已经签到
					iv_sign_red.setVisibility(View.GONE);
					tv_issign.setText("已签到");
				} else {
					iv_sign_red.setVisibility(View.VISIBLE);
					tv_issign.setText("未签到");
				}

			}
		};
	}

	/**
	 * Asks 50.aspx for the user's projects, read under the "usernewcode" element. On code "2500",
	 * every project with is_zygw_house "1" overwrites the two fields, so the last match wins.
	 * Example: with projects A (0), B (1) and C (1), the fields end as C's newcode and projname.
	 * Null entries are skipped.
	 */
	class GetApproveHouseAsy extends AsyncTask<Void, Void, QueryResult<ProjnameList>>{
		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			QueryResult<ProjnameList> queryresult=null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo().userid);
				queryresult = HttpApi.getQueryResultByPullXml("50.aspx", map, "usernewcode",
						ProjnameList.class);
			} catch (Exception e) {
				return null;
			}
			return queryresult;
		}
		protected void onPostExecute(QueryResult<ProjnameList> queryresult) {
			super.onPostExecute(queryresult);
			if(queryresult==null)
				return;
			if (queryresult.result.equals("2500")) {
				for (ProjnameList p : queryresult.getList()) {
					if(p==null)
						continue;
					if(!StringUtils.isNullOrEmpty(p.is_zygw_house)&&p.is_zygw_house.equals("1")){
						approve_house = p.newcode;
						approve_house_name = p.projname;
					}
				}
			}
		}
	}
	
	/**
	 * Sends the user id and bindnewcode to 120.aspx. On code "5200" the result is stored in mApp
	 * before showMywalletNum runs, because that method reads mApp's copy rather than this result.
	 * The total is redrawn when user info is missing, the user is approved, or the type is 1, 3 or
	 * 4.
	 */
	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {
		@Override
		protected BiddingInfo doInBackground(Void... params) {
			BiddingInfo biddingInfo=null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("userid", mApp.getUserInfo().userid);
				map.put("newcode", mApp.getUserInfo().bindnewcode);
				biddingInfo = HttpApi.getBeanByPullXml("120.aspx", map, BiddingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				biddingInfo = null;
			}
			return biddingInfo;
		}

		@Override
		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			if (result != null && result.result.equals("5200")) {
				mApp.setBiddingInfo(result);
				if (mApp.getUserInfo()==null
						||(!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && "Y".equals(mApp.getUserInfo().isApproved))
						||(!StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)
						&&("1".equals(mApp.getUserInfo().xfbUserType)||"3".equals(mApp.getUserInfo().xfbUserType)||"4".equals(mApp.getUserInfo().xfbUserType)))) {
					showMywalletNum();
				}
			}
		}
	}


	/**
	 * The endpoint comes from params[0]. The user id is added only when user info is cached;
	 * otherwise the request is sent with an empty map.
	 */
	class IndexAsy extends AsyncTask<String, Void, IndexInfo> {
		protected IndexInfo doInBackground(String... params) {
			IndexInfo uu = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				if(mApp.getUserInfo()!=null){
					map.put("userid", mApp.getUserInfo().userid);
				}
				uu = HttpApi.getBeanByPullXml(params[0], map, IndexInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				uu = null;
			}
			return uu;
		}

		/**
		 * A null result leaves the page and the cache unchanged. The score gate here uses the
		 * fresh NewisApproved and xfbUserType from the response, not the cached values.
		 */
		protected void onPostExecute(IndexInfo u) {
			if (u != null) {
				if (StringUtils.isNullOrEmpty(u.realname)) {
				tv_realname.setText("暂无");
				}else{
					tv_realname.setText(u.realname);
				}
				tv_username.setText("用户名：" + u.username);
				if (!StringUtils.isNullOrEmpty(u.license_url))
					iv_pic.setNewImage(u.license_url, true);
				if ((!StringUtils.isNullOrEmpty(u.NewisApproved) && "Y".equals(u.NewisApproved))
						||(!StringUtils.isNullOrEmpty(u.xfbUserType)
						&&("1".equals(u.xfbUserType)||"3".equals(u.xfbUserType)||"4".equals(u.xfbUserType))))
					tv_scroe_num.setText(u.wallet_info_score + "分");
				
				// Copies the fresh profile into the cached UserInfo and stores it back in mApp,
				// with NewisApproved going to isApproved. The next refresh, and the checks in
				// onResume and onClick, then see the server's values.
				UserInfo userinfo = mApp.getUserInfo();
				if (userinfo != null) {
				userinfo.realname = u.realname;
				userinfo.username = u.username;
				userinfo.score = u.wallet_info_score;
				userinfo.license_url = u.license_url;
				userinfo.isApproved = u.NewisApproved;
				userinfo.xfbUserType = u.xfbUserType;
				userinfo.xfbUserTypeCn = u.xfbUserTypeCn;
				userinfo.approveStatus = u.approveStatus;
				mApp.setUserInfo(userinfo);
				}
			}
			super.onPostExecute(u);
		}
	}
}
