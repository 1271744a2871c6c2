/*
 * Shows four ranking pages in a ViewPager: nation and city rankings of TenRankInfo, and person and
 * building rankings of Heroes. A row of four tab layouts jumps to a page, and the tabs are
 * recoloured whenever a page is selected. onCreate loads the nation ranking at once. After that,
 * each time the pager comes to rest, the page index recorded during scrolling decides which flags
 * to set and which request to send, and a request goes out only while that page's list is still
 * empty. Two AsyncTask classes read the flags set by the page listener, append parsed results to
 * the matching list and attach a new adapter to that page's ListView.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.adapter.HeroesAdapter;
import solrinor.app.xfb.adapter.TopRankAdapter;
import solrinor.app.xfb.entity.Heroes;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.TenRankInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.chat.ChatUserDetailDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 前十排行榜
 *
 */
public class TopTenRankActivity extends FragmentActivity {

	/**
	 * 共用导航按钮
	 */
	private RelativeLayout ll_nation_top, ll_city_top, ll_dianshang_top,
			ll_loupan_top;
	/**
	 * Tab icons in pager order; colors() gives the selected one its _s drawable and the others
	 * their _h drawable. iv_header_left_top is the back button.
	 */
	private ImageView iv_header_left_top, iv_nation_top, iv_city_top,
			iv_person_top, iv_build_top;
	private TextView tv_nation_top, tv_city_top, tv_person_top, tv_build_top;
	private View v_line1_s, v_line2_s, v_line3_s, v_line4_s;

	/**
	 * One ListView per page, each found inside its own inflation of toprank_list, so all four
	 * share the id lv_toprank but are distinct views.
	 */
	private ListView lv_nation, lv_city, lv_dianshang, lv_loupan;
	/**
	 * Page roots in pager order 0 to 3, matching the tab layouts and lists with the same prefix.
	 */
	private View nationView, cityView, dianshangView, loupanView;
	private ViewPager viewpage_top;
	private ViewPagerTopAdapter adapter;// viewpager的适配器



	/**
	 * 1 on the building page and 0 on the person page; GetPersonRank sends the user's city when it
	 * is 1 and the user id otherwise.
	 */
	private int b_key = 0;
	/**
	 * Written by onPageScrolled during scrolling; once the pager is idle it holds the settled page
	 * that onPageScrollStateChanged reads. Being static, it is shared by every instance of this
	 * activity.
	 */
	private static int pos;// 用于监听viewpage当前为第几个页面
	/**
	 * Handed to each new HeroesAdapter: 0 for the person page, 1 for the building page.
	 */
	private int checked_position = 0;
	/**
	 * Also handed to HeroesAdapter: true on the person page, false on the building page.
	 */
	private boolean canClick = true;
	/**
	 * Chooses which list and ListView GetPersonRank fills: "0" person, "1" building.
	 */
	private String isPerson = "0";
	/**
	 * Chooses where GetNationRank puts its result: "0" the nation list, "1" the city list, with
	 * the user's city sent as a parameter. It starts at "0", so the load in onCreate fills the
	 * nation page.
	 */
	private String isCity = "0";
	/**
	 * These lists only grow through addAll, and a page refetches only while its list is empty, so
	 * an empty or rejected response is retried the next time that page settles.
	 */
	ArrayList<TenRankInfo> nationList = new ArrayList<TenRankInfo>();
	ArrayList<TenRankInfo> cityList = new ArrayList<TenRankInfo>();
	ArrayList<Heroes> personList = new ArrayList<Heroes>();
	ArrayList<Heroes> buildList = new ArrayList<Heroes>();
	List<TenRankInfo> tenrankinfos = new ArrayList<TenRankInfo>();// 数据的集合
	HeroesAdapter buildAdapter;// 楼盘的适配器
	private TopRankAdapter topRankAdapter;// 全国城市的适配器
	HeroesAdapter heroesadapter;// 个人排行的适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topten_rank);
		initview();
		registerListener();
		// Loads the first page right away, because no idle scroll event arrives until the user
		// moves the pager.
		new GetNationRank().execute("390.aspx");
	}

	private void initview() {
		viewpage_top = (ViewPager) findViewById(R.id.viewpage_top);
		ll_nation_top = (RelativeLayout) findViewById(R.id.ll_nation_top);
		ll_city_top = (RelativeLayout) findViewById(R.id.ll_city_top);
		ll_dianshang_top = (RelativeLayout) findViewById(R.id.ll_dianshang_top);
		ll_loupan_top = (RelativeLayout) findViewById(R.id.ll_loupan_top);
		nationView = LayoutInflater.from(this).inflate(R.layout.toprank_list,
				null);
		cityView = LayoutInflater.from(this).inflate(R.layout.toprank_list,
				null);
		dianshangView = LayoutInflater.from(this).inflate(R.layout.toprank_list,
				null);
		loupanView = LayoutInflater.from(this).inflate(R.layout.toprank_list,
				null);
		lv_nation = (ListView) nationView.findViewById(R.id.lv_toprank);
		lv_city = (ListView) cityView.findViewById(R.id.lv_toprank);
		lv_dianshang = (ListView) dianshangView.findViewById(R.id.lv_toprank);
		lv_loupan = (ListView) loupanView.findViewById(R.id.lv_toprank);
		// The page views must exist before the adapter is built from them; the listener set next
		// drives both tab colouring and lazy loading.
		adapter = new ViewPagerTopAdapter(getViewList());
		viewpage_top.setAdapter(adapter);
		viewpage_top.setOnPageChangeListener(onPageChangeListeners);
		iv_header_left_top = (ImageView) findViewById(R.id.iv_header_left_top);

		iv_nation_top = (ImageView) findViewById(R.id.iv_nation_top);
		iv_city_top = (ImageView) findViewById(R.id.iv_city_top);
		iv_person_top = (ImageView) findViewById(R.id.iv_person_top);
		iv_build_top = (ImageView) findViewById(R.id.iv_build_top);
		tv_nation_top = (TextView) findViewById(R.id.tv_nation_top);
		tv_city_top = (TextView) findViewById(R.id.tv_city_top);

		tv_person_top = (TextView) findViewById(R.id.tv_person_top);
		tv_build_top = (TextView) findViewById(R.id.tv_build_top);
		v_line1_s = findViewById(R.id.v_line1_s);
		v_line2_s = findViewById(R.id.v_line2_s);
		v_line3_s = findViewById(R.id.v_line3_s);
		v_line4_s = findViewById(R.id.v_line4_s);
	}

	private void registerListener() {
		iv_header_left_top.setOnClickListener(onClickListeners);
		ll_nation_top.setOnClickListener(onClickListeners);
		ll_city_top.setOnClickListener(onClickListeners);
		ll_dianshang_top.setOnClickListener(onClickListeners);
		ll_loupan_top.setOnClickListener(onClickListeners);
		// Rows on the person page open that user's detail screen, subject to the check below.
		lv_dianshang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 已登录且为指定用户类型，或已认证的用户才能查看详情
				if (AgentApp.getSelf().getUserInfo() != null
						&& (!StringUtils.isNullOrEmpty(AgentApp.getSelf()
						.getUserInfo().xfbUserType)
						&& ("1".equals(AgentApp.getSelf().getUserInfo().xfbUserType)
						|| "0".equals(AgentApp.getSelf().getUserInfo().xfbUserType) ||
						"4".equals(AgentApp.getSelf().getUserInfo().xfbUserType))
						|| !StringUtils.isNullOrEmpty(AgentApp.getSelf()
						.getUserInfo().isApproved) && AgentApp
						.getSelf().getUserInfo().isApproved.equals("Y"))) {
					// Reached when user info exists and either the user type is non-empty and one
					// of "1", "0" or "4", or isApproved is "Y"; otherwise the tap does nothing.
					// The row position indexes personList directly because that list backs this
					// ListView's adapter.
					Intent intent = new Intent(TopTenRankActivity.this,
							ChatUserDetailDataActivity.class);
					intent.putExtra("userid",
							personList.get(position).userid);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * ViewPager页面的集合
	 */
	private List<View> getViewList() {
		// The order here fixes the page indices used by the tab clicks, onPageSelected and
		// onPageScrollStateChanged.
		List<View> list = new ArrayList<View>();
		/**横向滚动的四个页面*/
		list.add(nationView);
		list.add(cityView);
		list.add(dianshangView);
		list.add(loupanView);
		return list;
	}

	/**
	 * 导航与返回按钮的点击监听
	 */
	View.OnClickListener onClickListeners = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tab taps only move the pager; colouring and loading then follow from the page-change
			// listener, just as they do for a swipe.
			switch (v.getId()) {
				case R.id.iv_header_left_top:
					finish();
					break;
				case R.id.ll_nation_top:
					viewpage_top.setCurrentItem(0);
					break;
				case R.id.ll_city_top:
					viewpage_top.setCurrentItem(1);
					break;
				case R.id.ll_dianshang_top:
					viewpage_top.setCurrentItem(2);
					break;
				case R.id.ll_loupan_top:
					viewpage_top.setCurrentItem(3);
					break;
				default:
					break;
			}
		}
	};
	ViewPager.OnPageChangeListener onPageChangeListeners = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Maps page index 0 to 3 onto tab number 1 to 4 for colors().
			if (position == 0) {
				colors(1);
			} else if (position == 1) {
				colors(2);
			} else if (position == 2) {
				colors(3);
			} else if (position == 3) {
				colors(4);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is ViewPager.SCROLL_STATE_IDLE, so work waits until the pager has settled
			// and pos holds the final page. Example: settling on page 3 sets isPerson "1", b_key
			// 1, checked_position 1 and canClick false, then fetches 300.aspx if buildList is
			// empty.
			if (state == 0) {
				if(pos == 0){
					isCity = "0";
					if (nationList.isEmpty()) {
						new GetNationRank().execute("390.aspx");
					}
				}else if (pos == 1){
					// Nation and city use the same endpoint; only isCity differs, and it makes
					// GetNationRank add the City parameter.
					isCity = "1";
					if (cityList.isEmpty()) {
						new GetNationRank().execute("390.aspx");
					}
				}else if (pos == 2){
					// Flags are set before the task starts because GetPersonRank reads b_key in
					// the background and reads isPerson, checked_position and canClick when it
					// finishes.
					isPerson = "0";
					b_key = 0;
					checked_position = 0;
					canClick = true;
					if(personList.isEmpty()){
						new GetPersonRank().execute("301.aspx");
					}
				}else if (pos == 3){
					isPerson = "1";
					b_key = 1;
					checked_position = 1;
					canClick = false;
					if (buildList.isEmpty()) {
						new GetPersonRank().execute("300.aspx");
					}
				}
			}

		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			pos = position;
		}
	};

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 切换不同页面，背景颜色的切换
	 *
	 * @param color 页面序号，1-4
	 */
	private void colors(int color) {
		/**点击或是滑动，切换选中状态*/
		switch (color) {
			// The selected tab gets the item_text_color background, its _s icon and dividerline2
			// text; the other three get #f6f6f6, _h icons and six_three text. Cases 2 to 4 repeat
			// this pattern for their own tab.
			case 1:
				ll_nation_top.setBackgroundResource(R.color.item_text_color);
				ll_city_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_dianshang_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_loupan_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				iv_nation_top.setBackgroundResource(R.drawable.nationguwen_s);
				iv_city_top.setBackgroundResource(R.drawable.cityguwen_h);
				iv_person_top.setBackgroundResource(R.drawable.personguwen_h);
				iv_build_top.setBackgroundResource(R.drawable.buildguwen_h);
				tv_nation_top.setTextColor(getResources().getColor(R.color.dividerline2));
				tv_city_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_person_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_build_top.setTextColor(getResources().getColor(R.color.six_three));
				break;
			case 2:
				ll_nation_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_city_top.setBackgroundResource(R.color.item_text_color);
				ll_dianshang_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_loupan_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				iv_nation_top.setBackgroundResource(R.drawable.nationguwen_h);
				iv_city_top.setBackgroundResource(R.drawable.cityguwen_s);
				iv_person_top.setBackgroundResource(R.drawable.personguwen_h);
				iv_build_top.setBackgroundResource(R.drawable.buildguwen_h);
				tv_nation_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_city_top.setTextColor(getResources().getColor(R.color.dividerline2));
				tv_person_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_build_top.setTextColor(getResources().getColor(R.color.six_three));
				break;
			case 3:
				ll_nation_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_city_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_dianshang_top.setBackgroundResource(R.color.item_text_color);
				ll_loupan_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				iv_nation_top.setBackgroundResource(R.drawable.nationguwen_h);
				iv_city_top.setBackgroundResource(R.drawable.cityguwen_h);
				iv_person_top.setBackgroundResource(R.drawable.personguwen_s);
				iv_build_top.setBackgroundResource(R.drawable.buildguwen_h);
				tv_nation_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_city_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_person_top.setTextColor(getResources().getColor(R.color.dividerline2));
				tv_build_top.setTextColor(getResources().getColor(R.color.six_three));
				break;
			case 4:
				ll_nation_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_city_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_dianshang_top.setBackgroundColor(Color.parseColor("#f6f6f6"));
				ll_loupan_top.setBackgroundResource(R.color.item_text_color);
				iv_nation_top.setBackgroundResource(R.drawable.nationguwen_h);
				iv_city_top.setBackgroundResource(R.drawable.cityguwen_h);
				iv_person_top.setBackgroundResource(R.drawable.personguwen_h);
				iv_build_top.setBackgroundResource(R.drawable.buildguwen_s);
				tv_nation_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_city_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_person_top.setTextColor(getResources().getColor(R.color.six_three));
				tv_build_top.setTextColor(getResources().getColor(R.color.dividerline2));
				break;
			default:
				break;
		}

	}


	/**
	 * 实现界面之间的切换的Viewpage适配器
	 *
	 */
	class ViewPagerTopAdapter extends PagerAdapter {
		// 数据源
		private List<View> viewPagerList;

		public ViewPagerTopAdapter(List<View> viewList) {
			this.viewPagerList = viewList;
		}

		@Override
		public int getCount() {
			return viewPagerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The key returned by instantiateItem is the page view itself, so an identity
			// comparison is enough.
			return view == (View) obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views come from the fixed list instead of being inflated on each call. destroyItem
			// detaches them, and they are added again when the page comes back into range, keeping
			// their ListView adapters and data.
			View iv = viewPagerList.get(position);
			((ViewPager) container).addView(iv, 0);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}


	private class GetNationRank extends
			AsyncTask<String, Void, QueryScoreResult<TenRankInfo>> {
		/**
		 * Progress dialog for the request; dismissing it cancels the task through the listener set
		 * in onPreExecute.
		 */
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismisses only a dialog that is still showing and whose activity is not finishing.
			if (dialog != null && dialog.isShowing() && TopTenRankActivity.this != null && !TopTenRankActivity.this.isFinishing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(TopTenRankActivity.this,
					"数据获取中，请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Cancelling before the result arrives makes AsyncTask call onCancelled
					// instead of onPostExecute, so nothing is added to the lists.
					GetNationRank.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryScoreResult<TenRankInfo> doInBackground(String... params) {
			QueryScoreResult<TenRankInfo> queryScoreResult = null;
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				// isCity is read on the background thread, so the request reflects the page that
				// was active when the task ran.
				if (isCity == "1") {
					paramsMap.put("City", AgentApp.getSelf()
							.getUserInfo().city);// isCity为1时查询本城市排行
				}
				// Any exception leaves the result null, which onPostExecute treats as no data.
				queryScoreResult = HttpApi.getQueryScoreResultByPullXml(params[0],
						paramsMap, "one", TenRankInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryScoreResult;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<TenRankInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing() && TopTenRankActivity.this != null && !TopTenRankActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			// Data is used only when a parsed list exists and the result code is "100"; otherwise
			// the page stays empty and is fetched again when it next settles.
			if (result != null && result.getList() != null && "100".equals(result.result)) {
				if (isCity == "0") {
					nationList.addAll(result.getList());
					// A fresh adapter over the whole list is attached after each append.
					topRankAdapter = new TopRankAdapter(
							TopTenRankActivity.this, nationList, false);
					lv_nation.setAdapter(topRankAdapter);
				} else if (isCity == "1") {
					cityList.addAll(result.getList());
					topRankAdapter = new TopRankAdapter(
							TopTenRankActivity.this, cityList, false);
					lv_city.setAdapter(topRankAdapter);
				}
			}
		}
	}

	private class GetPersonRank extends
			AsyncTask<String, Void, QueryScoreResult<Heroes>> {
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing() && TopTenRankActivity.this != null && !TopTenRankActivity.this.isFinishing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected QueryScoreResult<Heroes> doInBackground(String... params) {
			QueryScoreResult<Heroes> queryScoreResult = null;
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				// The building request (b_key 1) is keyed by the user's city; the person request
				// is keyed by the user id.
				if (b_key == 1) {
					paramsMap.put("city", AgentApp.getSelf().getUserInfo().city);
				} else {
					paramsMap.put("userid", AgentApp.getSelf().getUserInfo().userid);
				}
				queryScoreResult = HttpApi.getQueryScoreResultByPullXml(params[0],
						paramsMap, "one", Heroes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryScoreResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(TopTenRankActivity.this,
					"数据获取中，请稍候...");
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
			if (dialog != null && dialog.isShowing() && TopTenRankActivity.this != null && !TopTenRankActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			// Unlike GetNationRank, a non-null list is used whatever the result code.
			if (result != null) {
				if (result.getList() != null) {
					if (isPerson == "0") {
						personList.addAll(result.getList());
						heroesadapter = new HeroesAdapter<Heroes>(
								TopTenRankActivity.this, personList,
								checked_position, canClick,
								1);
						lv_dianshang.setAdapter(heroesadapter);
					} else if (isPerson == "1") {
						buildList.addAll(result.getList());
						buildAdapter = new HeroesAdapter<Heroes>(
								TopTenRankActivity.this, buildList,
								checked_position, canClick, 1);
						lv_loupan.setAdapter(buildAdapter);
					}
					UtilsLog.e("checked_position", checked_position + "");
				}
				// Code "105" shows the server's message as a toast, independently of whether a
				// list was applied above.
				if ("105".equals(result.result)) {
					Utils.toast(TopTenRankActivity.this, result.message);
				} else if ("8301".equals(result.result)) {
				}
			}
		}

	}
 
}
