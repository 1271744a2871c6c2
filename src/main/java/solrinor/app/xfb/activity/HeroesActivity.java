/*
 * Shows a weekly leaderboard screen with two tabs: a personal board and a building board. Which
 * pair of server endpoints it uses depends on the app's channel, and the field type passed to the
 * adapter records that choice. Tab clicks and the retry area set checked_position and call
 * requestDianShang or requestData. Each of those either rebuilds the adapter from a cached list or
 * starts GetPersonRank. That task fills personList or buildList, chosen by isPerson, and switches
 * between the list, no-data and error views.
 */
package solrinor.app.xfb.activity;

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

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import solrinor.app.xfb.activity.chat.ChatUserDetailDataActivity;
import solrinor.app.xfb.adapter.HeroesAdapter;
import solrinor.app.xfb.entity.Heroes;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class HeroesActivity extends BaseActivity{
	private String hero_key;
	private LinearLayout ll_heroerror;
	private ListView lv_herolist;
	private TextView tv_heroes_personal,tv_heroes_builiding,tv_heroes_nodata;
	/**
	 * Each list is fetched only while it is empty. The loaded rows are appended with addAll and
	 * then reused, so switching back to a tab does not refetch.
	 */
	ArrayList<Heroes> personrank = new ArrayList<Heroes>();
	ArrayList<Heroes> personList = new ArrayList<Heroes>();
	ArrayList<Heroes> buildList = new ArrayList<Heroes>();
	Heroes heroInfo;
	HeroesAdapter heroesadapter;
	/**
	 * Selected tab: 0 is the personal board and 1 is the building board. It is also passed to
	 * every adapter.
	 */
	private int checked_position=0;
	UserInfo userInfo;
	Dialog dialog = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	ShareUtils share = new ShareUtils(this);
	ShareUtils shareUtils = new ShareUtils(AgentApp.getSelf());
	/**
	 * This value is handed to HeroesAdapter when the adapter is built. It is true for the personal
	 * tab and false for the building tab.
	 */
	private boolean canClick = true;//是否可点击
	private int type = 0; //点商和网络营销区分 0 网络营销（原先），1 电商
	private int page=1;
	/**
	 * Read by GetPersonRank.doInBackground. When it is 1 the request sends the user's city, and
	 * otherwise it sends the userid.
	 */
	private int b_key = 0;
	/**
	 * Read in onPostExecute when the result arrives, not when the task started, to pick which list
	 * receives the rows.
	 */
	private String isPerson = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() calls findViewById, so it has to run after the layout is set here.
		setView(R.layout.xfb_heroes_main, 1);
		setTitle("返回", "一周英雄榜","");
		Analytics.showPageView("新房帮app-2.6.1-英雄榜页");
		checked_position = 0;
		init();
		// The channel check fixes type, the tab labels and the endpoint pair: 301/300 here, or
		// 170/171 in requestData.
		if (mApp.isQudaoDianShang()) {
			type  = 1;//点商英雄榜
			tv_heroes_personal.setText("个人排行榜");
			tv_heroes_builiding.setText("楼盘排行榜");
			requestDianShang(checked_position);
		} else {
			// requestData never changes b_key. For this channel it stays 0, so both tabs send the
			// userid.
			b_key = 0;
			type = 0;
			tv_heroes_personal.setText("个人访客榜");
			tv_heroes_builiding.setText("楼盘访客榜");
			requestData(checked_position);
		}
		
	}



	/**
	 * Sets the per-tab flags before fetching or reusing a list, because the async task reads b_key
	 * and isPerson. The building branch tests the field checked_position rather than the
	 * parameter; every caller passes checked_position, so the two match.
	 */
	private void requestDianShang(int position) {
		if(position == 0){
			isPerson = "0";
			b_key = 0;
			canClick = true;
			// A non-empty list skips the network call, and showList hides any earlier error or
			// no-data view.
			if (personList.isEmpty()) {
				new GetPersonRank().execute("301.aspx");
			}else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,personList,checked_position,canClick,type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}	
			// The listener is only set on the personal branch and indexes personList by the
			// clicked row.
			lv_herolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int arg2, long arg3) {
					
					Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "个人访客榜列表");
					// The chat detail opens only when the user type is "1", "0" or "4", or when
					// isApproved is "Y". Otherwise the click does nothing beyond the analytics
					// event.
					if((mApp.getUserInfo_Xfb() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType) && 
							("1".equals(mApp.getUserInfo_Xfb().xfbUserType) || "0".equals(mApp.getUserInfo_Xfb().xfbUserType) ||"4".equals(mApp.getUserInfo_Xfb().xfbUserType)) 
							|| (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved) && mApp.getUserInfo_Xfb().isApproved.equals("Y"))) ){
						Intent chatIntent = new Intent(mContext,ChatUserDetailDataActivity.class);
						chatIntent.putExtra("userid", personList.get(arg2).userid);
						startActivity(chatIntent);
					}
				}
			});
		}else if(checked_position == 1){
			b_key = 1;
			isPerson = "1";
			// Setting b_key to 1 makes the building request send the city instead of the userid.
			canClick = false;
			if (buildList.isEmpty()) {
				new GetPersonRank().execute("300.aspx");
			}else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,buildList,checked_position,canClick,type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}
		}
	}



	/**
	 * Works the same way as requestDianShang but uses endpoints 170 and 171.
	 */
	private void requestData(int position) {
		if(position == 0){
			isPerson = "0";
			canClick = true;
			if (personList.isEmpty()) {
				new GetPersonRank().execute("170.aspx");
			}else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,personList,checked_position,canClick,type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}	
			lv_herolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int arg2, long arg3) {
					
					Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "个人访客榜列表");
					if((mApp.getUserInfo_Xfb() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType) && 
							("1".equals(mApp.getUserInfo_Xfb().xfbUserType) || "0".equals(mApp.getUserInfo_Xfb().xfbUserType) ||"4".equals(mApp.getUserInfo_Xfb().xfbUserType)) 
							|| (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().isApproved) && mApp.getUserInfo_Xfb().isApproved.equals("Y"))) ){
						Intent chatIntent = new Intent(mContext,ChatUserDetailDataActivity.class);
						chatIntent.putExtra("userid", personList.get(arg2).userid);
						startActivity(chatIntent);
					}
				}
			});
		}else if(position == 1){
			isPerson = "1";
			canClick = false;
			if (buildList.isEmpty()) {
				new GetPersonRank().execute("171.aspx");
			}else {
				heroesadapter = new HeroesAdapter<Heroes>(mContext,buildList,checked_position,canClick,type);
				lv_herolist.setAdapter(heroesadapter);
				showList();
			}
		}
	}



	/**
	 * Tab clicks switch the selected and unselected backgrounds and text colors, then reload
	 * through the channel's request method. The error area reuses the current tab, so retrying
	 * refetches the list that is still empty.
	 */
	View.OnClickListener onClicker = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_heroes_personal:
				Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "个人访客榜");
				tv_heroes_personal.setBackgroundResource(R.drawable.xfb_btn_score_selected);
				tv_heroes_builiding.setBackgroundResource(R.drawable.xfb_btn_score_unselect);
				tv_heroes_personal.setTextColor(getResources().getColor(R.color.item_text_color));
				tv_heroes_builiding.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 0;
				/*- 判断渠道号，如果是点商的 -*/
				if (mApp.isQudaoDianShang()) {
					requestDianShang(checked_position);
				}else {
					requestData(checked_position);
				}
				break;
			case R.id.tv_heroes_builiding:
				Analytics.trackEvent("新房帮app-2.6.1-英雄榜", "点击", "楼盘访客榜");
				tv_heroes_builiding.setBackgroundResource(R.drawable.xfb_btn_score_selected1);
				tv_heroes_personal.setBackgroundResource(R.drawable.xfb_btn_score_unselect1);
				tv_heroes_builiding.setTextColor(getResources().getColor(R.color.item_text_color));
				tv_heroes_personal.setTextColor(getResources().getColor(R.color.black_other));
				checked_position = 1;
				if (mApp.isQudaoDianShang()) {
					requestDianShang(checked_position);
				}else {
					requestData(checked_position);
				}
				break;
			case R.id.ll_heroerror:
				if (mApp.isQudaoDianShang()) {
					requestDianShang(checked_position);
				}else {
					requestData(checked_position);
				}
				break;
			}
		}
		
	};

	/**
	 * Fetches one leaderboard. The only parameter is the endpoint name, which doInBackground uses
	 * as params[0].
	 */
	private class GetPersonRank extends AsyncTask<String, Void, QueryScoreResult<Heroes>> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			shareUtils.getStringForShare("heroShare", mApp.getUserInfo_Xfb().userid);
			Date date = new Date();
			sdf.format(date);
			
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			// Dismissing the progress dialog cancels the task. This includes the dismiss calls in
			// onPostExecute and onCancelled, and once the task has finished that cancel has no
			// effect.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetPersonRank.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryScoreResult<Heroes> doInBackground(
				String... params) {
			// Any exception during the request or parsing is printed and turned into a null
			// result, which onPostExecute treats as a network failure.
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				if(b_key == 1){
					map.put("city", mApp.getUserInfo_Xfb().city);
				}else {
					map.put("userid", mApp.getUserInfo_Xfb().userid);
				}
				return HttpApi
						.getQueryScoreResultByPullXml(params[0],map,"one",Heroes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<Heroes> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// The list is made visible first. The no-data or error branches below can then
				// hide it again.
				showList();
				if (result.getList() != null) {
					if(isPerson =="0"){
						personList.addAll(result.getList());
						ShareUtils sUtils = new ShareUtils(AgentApp.getSelf());
						// Stores today's date, formatted yyyy-MM-dd, under the key "heroShare" for
						// the current userid after each successful load.
						sUtils.setStringForShare("heroShare", HeroesActivity.this.mApp.getUserInfo_Xfb().userid,
								sdf.format(new Date()));
						heroesadapter = new HeroesAdapter<Heroes>(mContext,personList,checked_position,canClick,type);
						lv_herolist.setAdapter(heroesadapter);
					}else if (isPerson == "1") {
						buildList.addAll(result.getList());
						ShareUtils sUtils = new ShareUtils(AgentApp.getSelf());
						sUtils.setStringForShare("heroShare", HeroesActivity.this.mApp.getUserInfo_Xfb().userid,
								sdf.format(new Date()));
						heroesadapter = new HeroesAdapter<Heroes>(mContext,buildList,checked_position,canClick,type);
						lv_herolist.setAdapter(heroesadapter);
					}
					UtilsLog.e("checked_position",""+checked_position);
				}else {
					// A null list body shows the no-data text in place of the list.
					lv_herolist.setVisibility(View.GONE);
					tv_heroes_nodata.setVisibility(View.VISIBLE);
					tv_heroes_nodata.setText("暂时没有信息");
				}
				// Result codes 8201 and 8301 show the server message and the error area, even when
				// rows were already added to the list above.
				if( "8201".equals(result.result)){
					toast(result.message);
					lv_herolist.setVisibility(View.GONE);
					ll_heroerror.setVisibility(View.VISIBLE);
				}else if( "8301".equals(result.result)){
					toast(result.message);
					lv_herolist.setVisibility(View.GONE);
					ll_heroerror.setVisibility(View.VISIBLE);
				}
			} else {
				lv_herolist.setVisibility(View.GONE);
				ll_heroerror.setVisibility(View.VISIBLE);
				toast("获取数据失败，请检查网络!", 1000);
			}
		}

	}

	
		/**
		 * Used after every successful load or cache reuse so that only the list is visible.
		 */
		private void showList() {
			lv_herolist.setVisibility(View.VISIBLE);
			ll_heroerror.setVisibility(View.GONE);
			tv_heroes_nodata.setVisibility(View.GONE);
		}

		/**
		 * Marks the personal tab as selected and resets the position to 0.
		 */
		private void initDate() {
			tv_heroes_personal.setBackgroundResource(R.drawable.xfb_btn_score_selected);
			checked_position = 0;
			UtilsLog.e("=====", "initDate");
		}

		/**
		 * Also registers the shared onClicker for both tabs and the error area.
		 */
		private void init() {
			tv_heroes_personal = (TextView) findViewById(R.id.tv_heroes_personal);
			tv_heroes_builiding = (TextView) findViewById(R.id.tv_heroes_builiding);
			tv_heroes_nodata = (TextView) findViewById(R.id.tv_heroes_nodata);
			lv_herolist = (ListView) findViewById(R.id.lv_herolist);
			ll_heroerror = (LinearLayout) findViewById(R.id.ll_heroerror);
			tv_heroes_personal.setOnClickListener(onClicker);
			tv_heroes_builiding.setOnClickListener(onClicker);
			ll_heroerror.setOnClickListener(onClicker);
		}
}
