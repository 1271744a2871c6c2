/*
 * Shows a weekly leaderboard screen with two tabs, a personal ranking and a building ranking, each
 * loaded from an endpoint chosen by whether mApp.isQudaoDianShang() is set. Tab taps and the retry
 * layout go through onClicker, which sets checked_position and calls requestDianShang or
 * requestData. Those methods set the shared fields isPerson, b_key and canClick, then either reuse
 * a cached list or start GetPersonRank. The task reads b_key to pick its request parameter, and in
 * onPostExecute uses isPerson to append the results to personList or buildList and rebind the list
 * view. Each list is fetched only while it is empty, so later tab switches show the cached rows.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.HeroesAdapter;
import com.solvivo.app.entity.Heroes;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.MyApplication;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.activity.chat.ChatUserDetailDataActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HeroesActivity extends BaseActivity {

	private TextView tv_heroes_personal, tv_heroes_builiding,
			tv_heroes_nodata;
	private ListView lv_herolist;
	private LinearLayout ll_heroerror;

	HeroesAdapter heroesadapter;
	ArrayList<Heroes> personrank = new ArrayList<Heroes>();
	Heroes heroInfo;
	UserInfo userInfo;

	/**
	 * init() must run before the first request so the views and click listeners exist. The mode
	 * decides type and the tab labels, and type is passed to every adapter built afterwards.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.heroes_main, 1);
		setTitle("返回", "一周英雄榜", "");
		Analytics.showPageView("新房帮app-2.6.1-英雄榜页");
		checked_position = 0;
		init();
		if (mApp.isQudaoDianShang()) {
			type = 1;
			tv_heroes_personal.setText("个人排行榜");
			tv_heroes_builiding.setText("楼盘排行榜");
			requestDianShang(checked_position);
		} else {
			b_key = 0;
			type = 0;
			tv_heroes_personal.setText("个人访客榜");
			tv_heroes_builiding.setText("楼盘访客榜");
			requestData(checked_position);
		}
	}

	/**
	 * The first branch tests the argument, but the second tests the field checked_position; every
	 * caller passes that field, so the two agree. Example: tapping the building tab sets
	 * checked_position to 1, so this sets b_key to 1 and, if buildList is empty, fetches 300.aspx
	 * with the user's city.
	 */
	private void requestDianShang(int checked_position2) {
		if (checked_position2 == 0) {
			isPerson = "0";
			b_key = 0;
			canClick = true;
			// Only an empty cache triggers a network request; otherwise the stored rows are
			// rebound and shown at once.
			if (personList.isEmpty()) {
				new GetPersonRank().execute("301.aspx");
			} else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,
						personList, checked_position, canClick, type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}
			// The listener is attached again on every personal-tab visit and replaces the previous
			// one. A row opens the chat user detail page for the personList entry at the tapped
			// position, but only when xfbUserType is 1, 0 or 4, or isApproved is "Y"; otherwise
			// the tap only records the analytics event.
			lv_herolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "个人访客榜列表");
					if (mApp.getUserInfo() != null
							&& !StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)
							&& ("1".equals(mApp.getUserInfo().xfbUserType)
									|| "0".equals(mApp.getUserInfo().xfbUserType) || "4".equals(mApp
									.getUserInfo().xfbUserType))
							|| (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && mApp
									.getUserInfo().isApproved.equals("Y"))) {
						Intent intent = new Intent(mContext,
								ChatUserDetailDataActivity.class);
						intent.putExtra("userid",
								personList.get(arg2).userid);
						startActivity(intent);
					}
				}
			});
		} else if (checked_position == 1) {
			b_key = 1;
			isPerson = "1";
			canClick = false;
			if (buildList.isEmpty()) {
				new GetPersonRank().execute("300.aspx");
			} else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,
						buildList, checked_position, canClick, type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}
		}
	}

	/**
	 * 取网络数据
	 * 
	 * @param checked_position
	 */
	private void requestData(int checked_position) {
		// Same flow as requestDianShang with endpoints 170.aspx and 171.aspx, except that b_key is
		// not set here, so GetPersonRank sends whichever parameter b_key last selected; onCreate
		// sets it to 0 on this path, which sends userid.
		if (checked_position == 0) {
			isPerson = "0";
			canClick = true;
			if (personList.isEmpty()) {
				new GetPersonRank().execute("170.aspx");
			} else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,
						personList, checked_position, canClick, type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}
			lv_herolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "个人访客榜列表");
					if (mApp.getUserInfo() != null
							&& !StringUtils.isNullOrEmpty(mApp.getUserInfo().xfbUserType)
							&& ("1".equals(mApp.getUserInfo().xfbUserType)
									|| "0".equals(mApp.getUserInfo().xfbUserType) || "4".equals(mApp
									.getUserInfo().xfbUserType))
							|| (!StringUtils.isNullOrEmpty(mApp.getUserInfo().isApproved) && mApp
									.getUserInfo().isApproved.equals("Y"))) {
						Intent intent = new Intent(mContext,
								ChatUserDetailDataActivity.class);
						intent.putExtra("userid",
								personList.get(arg2).userid);
						startActivity(intent);
					}
				}
			});
		} else if (checked_position == 1) {
			isPerson = "1";
			canClick = false;
			if (buildList.isEmpty()) {
				new GetPersonRank().execute("171.aspx");
			} else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,
						buildList, checked_position, canClick, type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}
		}
	}

	/**
	 * Used on the cached path, where onPostExecute does not run, to undo any error or empty state
	 * left by an earlier failed load.
	 */
	private void showList() {
		lv_herolist.setVisibility(View.VISIBLE);
		ll_heroerror.setVisibility(View.GONE);
		tv_heroes_nodata.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		tv_heroes_personal
				.setBackgroundResource(R.drawable.btn_score_selected);
		checked_position = 0;
		UtilsLog.e("=====", "initDate");
	}

	/**
	 * Per-tab caches, filled by onPostExecute and reused afterwards; nothing in this class clears
	 * them, so a tab's rows stay for the life of the activity.
	 */
	ArrayList<Heroes> personList = new ArrayList<Heroes>();
	ArrayList<Heroes> buildList = new ArrayList<Heroes>();
	/**
	 * 0 selects the personal tab and 1 the building tab; set by onClicker before each request and
	 * also passed to each adapter.
	 */
	private int checked_position = 0;
	/**
	 * Single progress dialog shared by the task's callbacks; each onPreExecute replaces it.
	 */
	Dialog dialog = null;
	/**
	 * Formats today's date for the value stored under heroShare after a successful load.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	ShareUtils share = new ShareUtils(this);
	ShareUtils shareUtils = new ShareUtils(MyApplication.getSelf());

	/**
	 * Passed to the adapter; true only for the personal tab.
	 */
	private boolean canClick = true;

	private int type = 0;// 1为电商渠道
	private int pageNo = 1;
	private int b_key = 0;// 0为根据人排 1为根据楼盘排
	private String hero_key;
	/**
	 * Set to "0" or "1" together with the tab choice; onPostExecute reads it to decide which cache
	 * receives the results.
	 */
	private String isPerson = "0";

	/**
	 * The single argument is the endpoint name passed to HttpApi.
	 */
	private class GetPersonRank extends
			AsyncTask<String, Void, QueryScoreResult<Heroes>> {

		@Override
		protected QueryScoreResult<Heroes> doInBackground(String... params) {
			QueryScoreResult<Heroes> heroesResult = null;

			// Any exception, including one from missing user info, is printed and leaves the
			// result null, which onPostExecute reports as a network failure.
			try {
				HashMap<String, String> personRank = new HashMap<String, String>();
				// The map holds one entry: the user's city when b_key is 1, otherwise the userid.
				if (b_key == 1) {

					personRank.put("city", mApp.getUserInfo().city);

				} else {

					personRank.put("userid", mApp.getUserInfo().userid);

				}
				heroesResult = HttpApi.getQueryScoreResultByPullXml(params[0],
						personRank, "one", Heroes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return heroesResult;
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute once the task is cancelled, so the dialog still closes
			// and no list update happens.
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			shareUtils.getStringForShare("heroShare", mApp
					.getUserInfo().userid);
			Date date = new Date();
			sdf.format(date);

			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			// Dismissing the dialog, for example by the user, cancels the task with interruption.
			// The dismiss in onPostExecute also fires this listener, but cancelling a task that
			// has already finished has no effect.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetPersonRank.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(QueryScoreResult<Heroes> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				lv_herolist.setVisibility(View.VISIBLE);
				ll_heroerror.setVisibility(View.GONE);
				tv_heroes_nodata.setVisibility(View.GONE);
				if (result.getList() != null) {
					// The == test matches because isPerson is only ever assigned these string
					// literals, and Java interns identical literals to one object.
					if (isPerson == "0") {
						personList.addAll(result.getList());
						ShareUtils shareUtils = new ShareUtils(
								MyApplication.getSelf());

						// Records today's date, formatted yyyy-MM-dd, under heroShare for this
						// user after each successful load.
						shareUtils.setStringForShare("heroShare", mApp
								.getUserInfo().userid, sdf.format(new Date()));
						// The adapter takes checked_position and canClick as they stand when the
						// response arrives, not when the request started.
						heroesadapter = new HeroesAdapter<Heroes>(mContext,
								personList, checked_position, canClick, type);
						lv_herolist.setAdapter(heroesadapter);
					} else if (isPerson == "1") {
						buildList.addAll(result.getList());
						ShareUtils shareUtils = new ShareUtils(
								MyApplication.getSelf());
						shareUtils.setStringForShare("heroShare", mApp
								.getUserInfo().userid, sdf.format(new Date()));
						heroesadapter = new HeroesAdapter<Heroes>(mContext,
								buildList, checked_position, canClick, type);
						lv_herolist.setAdapter(heroesadapter);
					}

					UtilsLog.e("checked_position", checked_position + "");
				} else {
					lv_herolist.setVisibility(View.GONE);
					tv_heroes_nodata.setVisibility(View.VISIBLE);
					tv_heroes_nodata.setText("暂时没有信息");
				}
				// Checked after the list handling, so either of these result codes overrides it:
				// the server message is toasted and the retry layout replaces the list.
				if ("8201".equals(result.result)) {
					toast(result.message);
					lv_herolist.setVisibility(View.GONE);
					ll_heroerror.setVisibility(View.VISIBLE);
				} else if ("8301".equals(result.result)) {
					toast(result.message);
					lv_herolist.setVisibility(View.GONE);
					ll_heroerror.setVisibility(View.VISIBLE);
				}
			} else {
				// A null result means the request threw; the retry layout lets the user run the
				// same request again.
				lv_herolist.setVisibility(View.GONE);
				ll_heroerror.setVisibility(View.VISIBLE);
				toast("获取数据失败，请检查网络!", 1000);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		tv_heroes_personal = (TextView) findViewById(R.id.tv_heroes_personal);
		tv_heroes_builiding = (TextView) findViewById(R.id.tv_heroes_builiding);
		tv_heroes_nodata = (TextView) findViewById(R.id.tv_heroes_nodata);
		lv_herolist = (ListView) findViewById(R.id.lv_herolist);
		ll_heroerror = (LinearLayout) findViewById(R.id.ll_heroerror);
		// All three clickable views share onClicker, which dispatches on view id.
		tv_heroes_personal.setOnClickListener(onClicker);
		tv_heroes_builiding.setOnClickListener(onClicker);
		ll_heroerror.setOnClickListener(onClicker);

	}

	/**
	 * 点击事件监听
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both tab cases restyle the pair and set checked_position before calling the request
			// method, which reads that field; the building tab uses the selected1 and unselect1
			// drawables.
			switch (v.getId()) {
			case R.id.tv_heroes_personal: // 个人访客榜
				Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "个人访客榜");
				tv_heroes_personal
						.setBackgroundResource(R.drawable.btn_score_selected);
				tv_heroes_builiding
						.setBackgroundResource(R.drawable.btn_score_unselect);
				tv_heroes_personal.setTextColor(getResources().getColor(
						R.color.item_text_color));
				tv_heroes_builiding.setTextColor(getResources().getColor(
						R.color.black_other));
				checked_position = 0;
				if (mApp.isQudaoDianShang()) {
					requestDianShang(checked_position);
				} else {
					requestData(checked_position);
				}
				
				break;
			case R.id.tv_heroes_builiding: // 楼盘访客榜
				Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "楼盘访客榜");
				tv_heroes_builiding
						.setBackgroundResource(R.drawable.btn_score_selected1);
				tv_heroes_personal
						.setBackgroundResource(R.drawable.btn_score_unselect1);
				tv_heroes_builiding.setTextColor(getResources().getColor(
						R.color.item_text_color));
				tv_heroes_personal.setTextColor(getResources().getColor(
						R.color.black_other));
				checked_position = 1;
				if (mApp.isQudaoDianShang()) {
					requestDianShang(checked_position);
				} else {
					requestData(checked_position);
				}
				break;
			// Retries the current tab; if its cache is already filled, this only shows it again
			// without a new request.
			case R.id.ll_heroerror: // 网络错误点击重新加载事件
				if (mApp.isQudaoDianShang()) {
					requestDianShang(checked_position);
				} else {
					requestData(checked_position);
				}
				break;
			}
		}
	};
}
