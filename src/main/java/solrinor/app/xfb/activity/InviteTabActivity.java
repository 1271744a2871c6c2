/*
 * Hosts a two-tab invite screen: the partner tab shows InviteActivity and the net-friends tab
 * shows NetfriendsActivity, switched by two header text views that also restyle themselves.
 * keycode records the active tab as "tonghang" or "netfriends". The share button fills urlshare,
 * sharetext and code for that tab before toggling a bottom PopupWindow of share targets. Each
 * share target reads those fields plus inviteCode, which GetInvitecodeAsy refreshes on every
 * resume and which only the partner texts include. A one-time copy-code hint image stays visible
 * until touched, its state kept in the "hint" shared preferences.
 */
package solrinor.app.xfb.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.InviteCodeInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.IntentUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 
 * 邀请tab
 */
public class InviteTabActivity extends TabActivity implements View.OnClickListener {
	private TextView tv_partner, tv_netfriends;
	private PopupWindow popupWindow;
	private ImageView iv_invite_left;
	private TextView tv_invite_share;
	private View shareView;

	private TabHost inviteHost;
	public static final String TAB_NETFRIENDS = "tab_netfriends";
	public static final String TAB_PARTNER = "tab_partner";
	private LinearLayout ll_invite_share;
	private int statusbarHeight;
	private RelativeLayout rl_invite_header;
	private FrameLayout fl_share_pop_bg;
	private Button btn_share_tonghang, btn_share_netfriends;
	private View shareinviteView;
	private RelativeLayout rl_invite_all;
	private FrameLayout fl_share_invite_pop_bg;
	private Button btn_cancel_share;
	private ImageView iv_wechat_friends, iv_wechat_friends_circle, iv_sms,
			iv_copy, iv_email;
	private String sharetext;
	private String net_scanning;
	private String urlshare;
	private PopupWindow sharePop;
	/**
	 * Replaced only when a fetch returns result "5000"; otherwise the previous value stays.
	 */
	private String inviteCode = "";
	private static boolean isPyq = false;
	private String code = "";
	/**
	 * Defaults to "tonghang" to match the partner tab, which is added first and so is current when
	 * the screen opens; every share handler branches on this value, and any other value would make
	 * them do nothing.
	 */
	private String keycode = "tonghang";
	private ImageView iv_copycode;
	// 分享平台名称
	String[] packageNames = { "com.sina.weibo", "com.tencent.WBlog",
			"com.qzone", "com.tencent.mm", "com.tencent.mm", "sms" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_invite_tab);
		initView();
		// initDate and setHintView use views that initView looks up, so initView must come first.
		initDate();
		setHintView();
		Analytics.showPageView("新房帮app-2.6.1-邀请页");
		// The tag strings double as tab indicators, and setCurrentTabByTag in onClick relies on
		// these exact tags.
		inviteHost = getTabHost();
		// 添加同行标签
		inviteHost
				.addTab(inviteHost
						.newTabSpec(TAB_PARTNER)
						.setIndicator(TAB_PARTNER)
						.setContent(
								new Intent(InviteTabActivity.this,
										InviteActivity.class)));
		// 添加网友标签
		inviteHost
				.addTab(inviteHost.newTabSpec(TAB_NETFRIENDS)
						.setIndicator(TAB_NETFRIENDS)
						.setContent(
								new Intent(InviteTabActivity.this,
										NetfriendsActivity.class)));

	}

	private void setHintView() {
		iv_copycode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the hint is consumed and passed to setIsHintView, which writes the
				// false flag that setHintView reads on later creations.
				iv_copycode.setVisibility(View.GONE);
				setIsHintView();
				return true;
			}
		});
		SharedPreferences hint = getSharedPreferences("hint", MODE_APPEND);
		// A missing key reads as true, so the hint is visible on first use and hidden once
		// setIsHintView has stored false.
		boolean isCopyCodeHint = hint.getBoolean("isCopyCodeHint", true);
		if (!isCopyCodeHint) {
			iv_copycode.setVisibility(View.GONE);
		} else {
			iv_copycode.setVisibility(View.VISIBLE);
		}
	}

	private void setIsHintView() {
		SharedPreferences hint = getSharedPreferences("hint", MODE_APPEND);
		boolean isCopyCodeHint = hint.getBoolean("isCopyCodeHint", true);
		// The write happens only while the flag is still true, so repeated touches commit nothing
		// further.
		if (isCopyCodeHint) {
			iv_copycode.setVisibility(View.VISIBLE);
			SharedPreferences.Editor edit = hint.edit();
			edit.putBoolean("isCopyCodeHint", false);
			edit.commit();
		}
	}

	/**
	 * 数据初始化
	 */

	private void initDate() {
		tv_partner.setBackgroundResource(R.drawable.xfb_iv_score_selected);
		UtilsLog.e("=====", "initDate");
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tv_partner = (TextView) findViewById(R.id.tv_partner);
		tv_netfriends = (TextView) findViewById(R.id.tv_netfriends);
		iv_invite_left = (ImageView) findViewById(R.id.iv_invite_left);
		tv_invite_share = (TextView) findViewById(R.id.tv_invite_share);

		// Both share layouts are inflated without a parent; shareinviteView becomes the content of
		// the bottom popup created in showSharePop.
		shareView = LayoutInflater.from(this).inflate(
				R.layout.xfb_invite_share, null);
		btn_share_tonghang = (Button) shareView
				.findViewById(R.id.btn_share_tonghang);
		btn_share_netfriends = (Button) shareView
				.findViewById(R.id.btn_share_netfriends);
		ll_invite_share = (LinearLayout) shareView
				.findViewById(R.id.ll_invite_share);
		rl_invite_header = (RelativeLayout) findViewById(R.id.rl_invite_header);
		fl_share_pop_bg = (FrameLayout) findViewById(R.id.fl_share_pop_bg);

		shareinviteView = LayoutInflater.from(this).inflate(
				R.layout.xfb_shop_recommend_share, null);
		rl_invite_all = (RelativeLayout) findViewById(R.id.rl_invite_all);
		fl_share_invite_pop_bg = (FrameLayout) findViewById(R.id.fl_share_invite_pop_bg);
		btn_cancel_share = (Button) shareinviteView
				.findViewById(R.id.btn_cancel_share);
		iv_wechat_friends = (ImageView) shareinviteView
				.findViewById(R.id.iv_wechat_friends);
		iv_wechat_friends_circle = (ImageView) shareinviteView
				.findViewById(R.id.iv_wechat_friends_circle);
		iv_sms = (ImageView) shareinviteView.findViewById(R.id.iv_sms);
		iv_copy = (ImageView) shareinviteView.findViewById(R.id.iv_copy);
		iv_email = (ImageView) shareinviteView.findViewById(R.id.iv_email);
		iv_copycode = (ImageView) findViewById(R.id.iv_copycode);

		// All clicks, including those on popup buttons, go to this activity's onClick, which
		// dispatches on the view id.
		tv_partner.setOnClickListener(this);
		iv_invite_left.setOnClickListener(this);
		tv_netfriends.setOnClickListener(this);
		tv_invite_share.setOnClickListener(this);
		btn_share_tonghang.setOnClickListener(this);
		btn_share_netfriends.setOnClickListener(this);
		btn_cancel_share.setOnClickListener(this);
		iv_wechat_friends.setOnClickListener(this);
		iv_wechat_friends_circle.setOnClickListener(this);
		iv_sms.setOnClickListener(this);
		iv_copy.setOnClickListener(this);
		iv_email.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until the first successful fetch inviteCode is empty, so the partner share texts carry
		// no code.
		new GetInvitecodeAsy().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_invite_left:
			finish();
			break;
		case R.id.tv_invite_share:
			// Each branch sets the three share fields before showSharePop, so the targets read
			// values for the tab that was current when the popup opened; for the partner tab code
			// is a fixed string, for net friends it is the same address as urlshare.
			if ("tonghang".equals(keycode)) {
				Analytics.trackEvent("新房帮app-2.6.1-邀请", "点击", "分享");
				urlshare = "http://img.example/download/qrcode.png";
				sharetext = "新房帮下载邀请";
				code = "solrinor";
				showSharePop();
			} else if ("netfriends".equals(keycode)) {
				Analytics.trackEvent("新房帮app-2.6.1-邀请", "点击", "分享");
				urlshare = "http://qr.example/qrcode.php?url=http%3A%2F%2Finvite.example%2Finvite.php%3Fuserid%3D10000000&type=newhouse&resize=200";
				sharetext = "搜房网房天下下载邀请";
				code = "http://qr.example/qrcode.php?url=http%3A%2F%2Finvite.example%2Finvite.php%3Fuserid%3D10000000&type=newhouse&resize=200";
				showSharePop();
			}
			break;
		case R.id.tv_partner:
			Analytics.trackEvent("新房帮app-2.6.1-邀请", "点击", "邀请同行");
			// 设置背景
			inviteHost.setCurrentTabByTag(TAB_PARTNER);
			tv_partner
					.setBackgroundResource(R.drawable.xfb_btn_score_selected);
			tv_netfriends
					.setBackgroundResource(R.drawable.xfb_btn_score_unselect);
			// 设置文字颜色
			tv_partner.setTextColor(getResources().getColor(
					R.color.item_text_color));
			tv_netfriends
					.setTextColor(getResources().getColor(R.color.black_other));
			keycode = "tonghang";
			break;
		case R.id.tv_netfriends:
			Analytics.trackEvent("新房帮app-2.6.1-邀请", "点击", "邀请网友");
			inviteHost.setCurrentTabByTag(TAB_NETFRIENDS);
			tv_netfriends
					.setBackgroundResource(R.drawable.xfb_btn_score_selected1);
			tv_partner
					.setBackgroundResource(R.drawable.xfb_btn_score_unselect1);
			// 设置文字颜色
			tv_netfriends.setTextColor(getResources().getColor(
					R.color.item_text_color));
			tv_partner
					.setTextColor(getResources().getColor(R.color.black_other));
			keycode = "netfriends";
			break;
		// 微信好友
		case R.id.iv_wechat_friends:
			// Indices 3 and 4 of packageNames hold the same package; only the ";3" or ";4" suffix
			// passed to shareUtil differs between friend and moments sharing.
			if ("tonghang".equals(keycode)) {
				IntentUtils
						.shareUtil(this, packageNames[3] + ";3", sharetext,
								"邀请码" + inviteCode, code, urlshare);
			} else if ("netfriends".equals(keycode)) {
				// Net-friend shares pass an empty description instead of the "邀请码" plus inviteCode
				// text used for partners.
				IntentUtils.shareUtil(this, packageNames[3] + ";3", sharetext,
						"", code, urlshare);
			}

			break;
		// 朋友圈分享
		case R.id.iv_wechat_friends_circle:
			isPyq = true;
			if ("tonghang".equals(keycode)) {
				IntentUtils
						.shareUtil(this, packageNames[4] + ";4", sharetext,
								"邀请码" + inviteCode, code, urlshare);
			} else if ("netfriends".equals(keycode)) {
				IntentUtils.shareUtil(this, packageNames[4] + ";4", sharetext,
						"", code, urlshare);
			}
			break;
		// 短信
		case R.id.iv_sms:
			if ("tonghang".equals(keycode)) {
				// SMS receives one text, built as sharetext, urlshare, a space and the invite-code
				// text for partners; the other text arguments are empty strings.
				IntentUtils.shareUtil(this, packageNames[5], "",
						sharetext + urlshare + " " + "邀请码" + inviteCode, "", "");
			} else if ("netfriends".equals(keycode)) {
				IntentUtils.shareUtil(this, packageNames[5], "", sharetext
						+ urlshare, "", "");
			}
			break;
		// 邮件
		case R.id.iv_email:
			if ("tonghang".equals(keycode)) {
				// The email body is built like the SMS text; the other two arguments are empty.
				IntentUtils.sendEmail(this, "", sharetext + urlshare + " "
						+ "邀请码" + inviteCode, "");
			} else if ("netfriends".equals(keycode)) {
				IntentUtils.sendEmail(this, "", sharetext + urlshare, "");
			}
			break;
		// 复制图片链接
		case R.id.iv_copy:
			// Only the share address is copied, not the invite code; dismissing the popup
			// afterwards hides its dimmed background through the listener set in showSharePop.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(urlshare);
			Utils.toast(this, "已复制链接");
			popupWindow.dismiss();
			break;
		case R.id.btn_cancel_share:
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame gives the status bar height; it is recomputed on
		// every focus change.
		statusbarHeight = frame.top;
	}

	/**
	 * 显示底部分享弹出框
	 */
	private void showSharePop() {
		// Acts as a toggle: the first call creates and shows the popup, a call while it shows
		// dismisses it and drops the reference, and a call after a dismissal builds a new one, so
		// a dismissed instance is never reshown.
		if (popupWindow == null) {
			// Being focusable with a background drawable and outside touches enabled, the popup
			// closes when the user taps outside it or presses back.
			popupWindow = new PopupWindow(shareinviteView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(rl_invite_all, Gravity.BOTTOM, 0, 0);
			// The dimmed background frame is shown together with the popup and hidden only by the
			// dismiss listener below.
			fl_share_invite_pop_bg.setVisibility(View.VISIBLE);
			popupWindow.update();
		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			popupWindow = null;
			popupWindow = new PopupWindow(shareinviteView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(rl_invite_all, Gravity.BOTTOM, 0, 0);
			fl_share_invite_pop_bg.setVisibility(View.VISIBLE);
			popupWindow.update();
		}
		// The listener is attached after showing; in the dismiss branch popupWindow is null here,
		// so the instance just dismissed relies on the listener set when it was created.
		if (popupWindow != null) {
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					fl_share_invite_pop_bg.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out animation is applied on every finish, including the back arrow handled in
		// onClick.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 获取邀请码
	 * 
	 * 
	 */
	class GetInvitecodeAsy extends AsyncTask<Void, Void, InviteCodeInfo> {
		@Override
		protected InviteCodeInfo doInBackground(Void... params) {
			InviteCodeInfo info = null;
			HashMap<String, String> params2 = new HashMap<String, String>();
			try {
				// Unlike InviteActivity this reads the user through AgentApp.getSelf(); any
				// exception is printed and yields null.
				params2.put("userid", AgentApp.getSelf().getUserInfo_Xfb().userid);
				info = HttpApi
						.getBeanByPullXml("105.aspx", params2, InviteCodeInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(InviteCodeInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only result "5000" updates inviteCode; a null or other result keeps the previous
				// code, and nothing on screen changes.
				if (result.result.equals("5000")) {
					inviteCode = result.invite_code;
				}
			}
		}
	}
}
