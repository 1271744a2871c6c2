/*
 * Shows the outcome of the user's bid for the top listing slot. Most values come from the
 * launching Intent, and a server call adds the bid time. onCreate starts GetBiddingAsy, binds the
 * views, wires the listeners and fills the fields from the Intent. The header "more" button
 * toggles a popup whose buttons open the about page, the ranking page or the bid history, with a
 * background overlay shown while it is open. The checkbox stores a per-user notification setting.
 * Both the header back button and the back key return result code STEP3 when the Intent's
 * biddingresult is "true".
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class BiddingResultActivity extends BaseActivity {
	private Button btn_about;
	/**
	 * Filled from the launching Intent's string extras in initdata.
	 */
	private String biddingresult = null, resulttime, mybid, type, hongbao,
			tip_tiptext;
	private CheckBox cb_bid;
	private TextView tv_state, tv_score_num, tv_success_time, tv_directions,
			tv_type, ll_rule;
	private Button btn_result, btn_search, btn_header_right;
	private ImageView iv_header_left;
	private BiddingInfo info = null;
	private PopupWindow mypopView;
	private RelativeLayout rl_header;
	private View myView;
	private FrameLayout fl_recommend_pop_bg;
	/**
	 * Measured in onWindowFocusChanged and used to place the popup just below the header.
	 */
	private int statusbarHeight;
	private UserInfo userInfo;
	/**
	 * Result code passed to setResult when leaving with biddingresult equal to "true".
	 */
	private final int STEP3 = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The task started next only touches tv_success_time in onPostExecute, which runs on the
		// UI thread after onCreate returns, so initView has bound that view by then.
		setContentView(R.layout.xfb_biddingresult);
		// 获取中标用户信息
		new GetBiddingAsy().execute();
		Analytics.showPageView("新房帮app-2.6.1-榜首竞标结果页");
		// Must be read before registerListener and initdata, both of which use userInfo.userid.
		userInfo = mApp.getUserInfo_Xfb();
		initView();
		registerListener();
		initdata();
	}

	private void registerListener() {
		btn_about.setOnClickListener(this);
		btn_result.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_header_right.setOnClickListener(this);
		iv_header_left.setOnClickListener(this);
		ll_rule.setOnClickListener(this);
		// Each toggle saves the setting under the current user's id, and initdata restores it on
		// start.
		cb_bid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 竞标成功通知
				mApp.getSettingManager_Xfb().setBidBox(isChecked,
						userInfo.userid);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_rule:// 规则说明按钮
			Intent intent33 = new Intent(mContext, ScoreRulesActivity.class);
			intent33.putExtra("from", "biddingeffect");
			startActivityForAnima(intent33);
			break;
		case R.id.iv_header_left:// 返回按钮
			// When the flag is the string "true", an Intent naming TransactionPasswordActivity is
			// returned with STEP3 before finishing; otherwise the activity finishes without
			// setting a result.
			if ((!StringUtils.isNullOrEmpty(biddingresult))
					&& "true".equals(biddingresult)) {
				Intent intentback = new Intent(mContext,
						TransactionPasswordActivity.class);
				setResult(STEP3, intentback);
				finish();
			} else {
				finish();
			}
			finish();
			break;
		case R.id.btn_header_right:// 弹框按钮"更多"
			showPop();
			break;
		case R.id.btn_about:// 关于榜首图文wap页面
			Intent intent1 = new Intent(mContext, BidAboutInfoActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_result:// 榜首效果页面
			// These buttons live in the popup's view and can only be tapped while the popup is
			// showing, so mypopView is non-null here.
			mypopView.dismiss();
			Intent intent2 = new Intent(mContext, BidEffectActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_search:// 交易记录页面
			mypopView.dismiss();
			Intent intent3 = new Intent(mContext, BidhistoryListActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
		// super.onClick runs for every id, including those handled above.
		super.onClick(v);
	}

	private void initdata() {
		// 竞标成功通知
		boolean isBidOn = mApp.getSettingManager_Xfb().isBidBoxOn(
				userInfo.userid);
		cb_bid.setChecked(isBidOn);
		// 中标结果通知
		mApp.getSettingManager_Xfb().isBidResultBoxOn(userInfo.userid);
		resulttime = getIntent().getStringExtra("resulttime");
		mybid = getIntent().getStringExtra("mybid");
		hongbao = getIntent().getStringExtra("hongbao");
		UtilsLog.e("mybid", mybid);
		UtilsLog.e("hongbao", hongbao);
		type = getIntent().getStringExtra("type");
		tip_tiptext = getIntent().getStringExtra("tip_tiptext");
		biddingresult = getIntent().getStringExtra("biddingresult");
		if (!StringUtils.isNullOrEmpty(resulttime)) {
			tv_state.setText(resulttime + "将公布中标者，请耐心等待");
		}
		if (!StringUtils.isNullOrEmpty(mybid)) {
			tv_score_num.setText(mybid);
		}
		// For type "元" the amount shown is bid plus hongbao, and any value that fails to parse
		// counts as 0. Example: mybid "300" with hongbao "50" shows 350; with hongbao null it
		// shows 300.
		if ("元".equals(type)) {
			int momey_n = 0;
			int hongbao_n = 0;
			try {
				momey_n = Integer.valueOf(mybid);
			} catch (Exception e) {
			}
			try {
				hongbao_n = Integer.valueOf(hongbao);
			} catch (Exception e) {
			}
			UtilsLog.e("momey_n", momey_n + "");
			UtilsLog.e("hongbao_n", hongbao_n + "");
			int allmoney = momey_n + hongbao_n;
			tv_score_num.setText(allmoney + "");
		}
		if (!StringUtils.isNullOrEmpty(type)) {
			tv_type.setText(type);
		}
		if (!StringUtils.isNullOrEmpty(tip_tiptext)) {
			tv_directions.setText(tip_tiptext);
		}
	}

	private void initView() {
		ll_rule = (TextView) findViewById(R.id.ll_rule);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_score_num = (TextView) findViewById(R.id.tv_score_num);
		tv_success_time = (TextView) findViewById(R.id.tv_success_time);
		tv_directions = (TextView) findViewById(R.id.tv_directions);
		tv_type = (TextView) findViewById(R.id.tv_type);
		cb_bid = (CheckBox) findViewById(R.id.cb_bid);
		btn_header_right = (Button) findViewById(R.id.btn_header_right);
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		fl_recommend_pop_bg = (FrameLayout) findViewById(R.id.fl_recommend_pop_bg);
		// The popup content is inflated once, and this same view is used by every PopupWindow
		// created in showPop.
		myView = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_bidding_more, null);
		btn_about = (Button) myView.findViewById(R.id.btn_about);
		btn_result = (Button) myView.findViewById(R.id.btn_result);
		btn_search = (Button) myView.findViewById(R.id.btn_search);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus); // 当布局发生改变时，需要获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height.
		statusbarHeight = frame.top;
	}

	private void showPop() {
		// Three cases: no popup yet, so create and show one; popup showing, so dismiss it and drop
		// the reference; popup dismissed by an outside touch, so create and show a new one.
		if (mypopView == null) {
			mypopView = new PopupWindow(myView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			mypopView.setBackgroundDrawable(new ColorDrawable(0));
			mypopView.setOutsideTouchable(true);
			// Placed 10 px from the right edge and vertically just below the header, counting the
			// status bar.
			mypopView.showAtLocation(rl_header, Gravity.RIGHT | Gravity.TOP,
					10, rl_header.getHeight() + statusbarHeight);
			// The overlay appears with the popup, and the dismiss listener below hides it again
			// however the popup closes.
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			mypopView.update();
		} else if (mypopView.isShowing()) {
			mypopView.dismiss();
			mypopView = null;
		} else {
			mypopView = null;
			mypopView = new PopupWindow(myView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			mypopView.setBackgroundDrawable(new ColorDrawable(0));
			mypopView.setOutsideTouchable(true);
			mypopView.showAtLocation(rl_header, Gravity.RIGHT | Gravity.TOP,
					10, rl_header.getHeight() + statusbarHeight);
			fl_recommend_pop_bg.setVisibility(View.VISIBLE);
			mypopView.update();
		}
		// After a toggle-off mypopView is null, so a listener is attached only to a newly created
		// popup.
		if (mypopView != null) {
			mypopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					fl_recommend_pop_bg.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies the same result rule as the header back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((!StringUtils.isNullOrEmpty(biddingresult))
					&& "true".equals(biddingresult)) {
				Intent intent = new Intent(mContext,
						TransactionPasswordActivity.class);
				setResult(STEP3, intent);
				finish();
			} else {
				finish();
			}
		}
		return false;
	}

	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BiddingInfo doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			BiddingInfo info = null;
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				// The request is keyed by the user id and the bound newcode.
				map.put("newcode", mApp.getUserInfo_Xfb().bindnewcode);
				info = HttpApi.getBeanByPullXml("120.aspx", map,
						BiddingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only "5200" is treated as success: the info is stored on the activity and the
				// app, and the bid date is shown if present. Other codes are ignored.
				if (result.result.equals("5200")) {
					info = result;
					mApp.setBiddingInfo(info);
					if (!StringUtils
							.isNullOrEmpty(info.mybidinfo_biddate)) {
						tv_success_time.setText("出价时间:"
								+ info.mybidinfo_biddate);
					}
				}
			} else {
				toast("网络错误");
			}
		}
	}

}
