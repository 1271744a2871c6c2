/*
 * Shows the user's total score and, once bidding info is available, a score panel, with links to
 * score details, rules and ranking. onCreate starts a fetch to "50.aspx" that finds the user's
 * first approved house; its code and name go to fields and the app object and are passed on to the
 * ranking page. Bidding info is taken from the app cache if present, or else fetched from
 * "120.aspx". onResume fetches it again whenever the user is logged in, or sends the user to login
 * and closes this page. The isbidding flag marks that cached info was shown, which suppresses the
 * loading dialog and the close-on-failure in later fetches.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.BiddingInfo;
import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 我的积分
 */
public class MyScoreActivity extends BaseActivity {

	private LinearLayout ll_all, ll_score_all;
	private RelativeLayout rl_score_list, rl_rules, rl_buy_score,
			rl_binding, rl_score_rank;
	private TextView tv_all_score, tv_user_score;
	private String approve_house, approve_house_name;
	/**
	 * Only initdata sets this, and only when cached bidding info exists. A successful fetch does
	 * not set it.
	 */
	private boolean isbidding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_my_score, 1);
		setTitle("返回", "我的积分", "");
		Analytics.showPageView("新房帮app-2.6.1-" + "我的积分页");
		// Started before the views are found. Its onPostExecute touches only fields and the app
		// object, and it runs on the UI thread after onCreate returns.
		new GetApproveHouseAsy().execute();
		initviews();
		registerListener();

		initdata();
	}

	private void initviews() {
		
		rl_score_list = (RelativeLayout) findViewById(R.id.rl_score_list);
		rl_score_rank = (RelativeLayout) findViewById(R.id.rl_score_rank);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);
		tv_all_score = (TextView) findViewById(R.id.tv_all_score);
		tv_user_score = (TextView) findViewById(R.id.tv_user_score);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_score_all = (LinearLayout) findViewById(R.id.ll_score_all);
	}

	private void registerListener() {
		rl_score_list.setOnClickListener(this);
		rl_score_rank.setOnClickListener(this);
		rl_rules.setOnClickListener(this);
	}

	private void initdata() {
		// A null or empty score is shown as "总积分：0分".
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().score)) {
			tv_all_score.setText("总积分：" + mApp.getUserInfo_Xfb().score + "分");
		} else {
			tv_all_score.setText("总积分：" + "0" + "分");
		}
		if (mApp.getBiddingInfo() != null) {
			ll_all.setVisibility(View.VISIBLE);
			isbidding = true;
			// The score text is only set when minScore is non-empty. Otherwise tv_user_score is
			// left unchanged.
			if (!StringUtils.isNullOrEmpty(mApp.getBiddingInfo().minScore)) {
				tv_user_score.setText(mApp.getBiddingInfo().myinfo_score);
			}
		} else {
			// With no cache, this fetch and the one from onResume both run, each showing its own
			// dialog while isbidding is false.
			new GetBiddingAsy().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Not logged in: open LoginActivity with "date" = "2", prefill the last username when user
		// info exists, and close this page.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext,LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent.putExtra("username",mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		} else {
			// Runs on every resume, including the first one right after onCreate, so the panel is
			// refreshed each time the page returns.
			new GetBiddingAsy().execute();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_score_list: // 积分列表
			Analytics.trackEvent("新房帮app-2.6.1-" + "我的积分", "点击", "积分明细");
			Intent intent1 = new Intent(mContext, ScoreDetailActivity.class);
			intent1.putExtra("from", 0);
			startActivity(intent1);
			break;
		case R.id.rl_rules: // 规则
			Analytics.trackEvent("新房帮app-2.6.1-" + "我的积分", "点击", "积分规则");
			Intent intent3 = new Intent(mContext, ScoreRulesActivity.class);
			intent3.putExtra("flag", 0);
			intent3.putExtra("from", "putongjifenguize");
			startActivity(intent3);
			break;
		case R.id.rl_score_rank:
			Analytics.trackEvent("新房帮app-2.6.1-" + "我的积分", "点击", "积分排行");
			Intent intent4 = new Intent(mContext, ScoreListActivity.class);
			intent4.putExtra("from", 1);
			// These are null until GetApproveHouseAsy finishes and finds a house flagged "1".
			intent4.putExtra("approve_house_name", approve_house_name);
			intent4.putExtra("approve_house", approve_house);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}

	class GetApproveHouseAsy extends
			AsyncTask<Void, Void, QueryResult<ProjnameList>> {

		@Override
		protected QueryResult<ProjnameList> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			QueryResult<ProjnameList> mybean = null;
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				mybean = HttpApi.getQueryResultByPullXml("50.aspx",
						map, "usernewcode", ProjnameList.class);
			} catch (Exception e) {
			}
			return mybean;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only result code "2500" is processed. Any other code leaves the approved house
				// unset.
				if (result.result.equals("2500")) {
					List<ProjnameList> mylist = result.getList();
					// Take the first project flagged as an approved house
					for (ProjnameList li : mylist) {
						if (li != null
								&& !StringUtils.isNullOrEmpty(li.is_zygw_house)) {
							if (li.is_zygw_house.equals("1")) {
								// The first entry with is_zygw_house equal to "1" wins. The break
								// stops the loop, so later matches are ignored.
								approve_house = li.newcode;
								approve_house_name = li.projname;
								mApp.setApprove_house(approve_house);
								mApp.setApprove_house_name(approve_house_name);
								break;
							}
						}
					}
				}
			}
		}
	}

	class GetBiddingAsy extends AsyncTask<Void, Void, BiddingInfo> {
		/**
		 * Created only when isbidding is false, so it stays null for refreshes after cached info
		 * was shown.
		 */
		private Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isbidding) {
				dialog = Utils.showProcessDialog(mContext, "正在加载..");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Dismissing the dialog, for example with back, cancels the task.
						// onPostExecute then does not run and onCancelled does.
						cancel(true);
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The isFinishing check avoids dismissing a dialog whose activity window is closing.
			if (!isbidding && dialog != null && dialog.isShowing()
					&& !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected BiddingInfo doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			BiddingInfo mybean = null;
			try {
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("newcode", mApp.getUserInfo_Xfb().bindnewcode);
				mybean = HttpApi.getBeanByPullXml("120.aspx",
						map, BiddingInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mybean;
		}

		@Override
		protected void onPostExecute(BiddingInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is read, so it closes on success, on
			// failure and on null alike.
			if (!isbidding && dialog != null && dialog.isShowing()
					&& !((Activity) mContext).isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// On "5200" the panel is shown, the info is cached on the app object for the next
				// visit, and the score is displayed. Other codes leave the view as it was.
				if (result.result.equals("5200")) {
					ll_all.setVisibility(View.VISIBLE);
					mApp.setBiddingInfo(result);
					tv_user_score.setText(result.myinfo_score);
				}
			} else {
				// A null result closes the page only when no cached info is on screen. When cached
				// info is shown, it stays.
				if (!isbidding) {
					finish();
				}
			}
		}
	}
}
