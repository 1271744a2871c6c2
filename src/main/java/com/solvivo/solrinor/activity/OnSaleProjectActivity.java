/*
 * Shows a paged, pull-to-refresh list of projects loaded from a server, narrowed by district,
 * property type and sort order picked in drop-down popups and by a name typed in a search box.
 * Each filter pick, search edit or pull-down resets currentPage to 1 and starts an AsyOnsaleList
 * task. That task builds its request from the shared fields (page, the three position strings,
 * ProjName, city, userId), then replaces or extends the shared list and updates the footer and
 * empty view. District names come from an AsyQuyuList task started on every resume. isChose and
 * isSearch are set before a load and cleared when its result is handled.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.MySelectAdapter;
import com.solvivo.app.activity.adapter.OnsaleProAdapter;
import com.solvivo.app.entity.OnsaleInfo;
import com.solvivo.app.entity.QuYuInfo;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.PullToRefreshListView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnSaleProjectActivity extends BaseActivity {
	private PullToRefreshListView pulltorefreshlistview_onseale;
	private ListView lv_quyu;
	private ListView lv_leixing;
	private ListView lv_publish;
	private OnsaleProAdapter onsaleProAdapter;
	private View onsalepro_quyu_bg;
	private View onsalepro_leixing_bg;
	private TextView tv01;
	private TextView tv02;
	private TextView tv03;
	private View onsalepro_publish_bg;
	private RelativeLayout rl_quyu_bg;
	private RelativeLayout rl_leixing_bg;
	private RelativeLayout rl_publish_bg;
	/**
	 * Null until AsyQuyuList gets at least one district; then entry 0 is a fixed first label and
	 * entries 1..n are district titles, so a popup position is also an index into this array.
	 */
	private String[] QUYU;
	/**
	 * For this array and MORE, the request carries the selected position itself rather than the
	 * label, and position 0 sends an empty value.
	 */
	private String[] LEIXING = { "不限", "刚需住宅", "改善住宅", "公寓", "写字楼/商铺", "旅游地产" };
	private String[] MORE = { " 默认排序", "价格由高到低", "价格由低到高", "发布时间顺序", "发布时间倒序" };
	/**
	 * 1-based page number sent as pageindex; pageSize is sent as pagecount and also decides the
	 * footer, because a page of exactly 50 items suggests more may follow.
	 */
	private int currentPage = 1;
	private int pageSize = 50;
	/**
	 * Adapter data: replaced by the result list on page 1 and appended to on later pages.
	 */
	private List<OnsaleInfo> list = new ArrayList<OnsaleInfo>();

	private View moreView;
	private TextView tv_more_text;
	/**
	 * Set once scrolling reaches the last item and cleared at the start of every load, so reaching
	 * the end starts at most one next-page request until it is reached again.
	 */
	private boolean isDivide = false;
	private MySelectAdapter mySelectAdapter;
	private TextView tv_none;

	/**
	 * 判断数据是否为首次加载数据
	 */
	private boolean isFirstIn = true;
	/**
	 * Set by a filter pick; together with isSearch it makes an empty result clear the list.
	 */
	private boolean isChose = false;
	private RelativeLayout ll_search;
	private TextView tv_cancle;
	private EditText et_search;
	private String ProjName = "";
	private String city = "";
	private boolean isSearch = false;
	private LinearLayout ll_onsaleproject;
	private LinearLayout ll_hasProject;

	// 添加弹出框视图
	private PopupWindow mPopView;
	private RelativeLayout rl_noneProject;
	private TextView tv_nodata;
	private RelativeLayout rl_search;
	/**
	 * Each selection is kept as decimal text of the popup position; "0" means no filter.
	 */
	private String quyuposition = "0";
	private String leixingposition = "0";
	private String publishposition = "0";
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before registListener, which attaches listeners to the views it finds;
		// city and userId keep their defaults when there is no user info.
		setView(R.layout.activity_onsaleproject, 1);
		setTitle("返回", "在售项目", "");
		Analytics.showPageView("新房帮app-2.6.1-在售项目列表");
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, and ALWAYS_HIDDEN keeps it
		// closed when the screen is entered.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		UserInfo userInfo = mApp.getUserInfo();
		if (userInfo != null) {
			city = userInfo.city;
			userId = userInfo.userid;
		}
		registListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Districts are requested on every resume, but the project list loads here only while
		// isFirstIn is true, that is until the first load result has been handled.
		new AsyQuyuList().execute();
		if (isFirstIn) {
			currentPage = 1;
			new AsyOnsaleList().execute();
			onsaleProAdapter = new OnsaleProAdapter(OnSaleProjectActivity.this, list);
			pulltorefreshlistview_onseale.setAdapter(onsaleProAdapter);
		}
		// Later resumes only recreate the adapter if it is missing.
		if (onsaleProAdapter == null) {
			onsaleProAdapter = new OnsaleProAdapter(OnSaleProjectActivity.this, list);
			pulltorefreshlistview_onseale.setAdapter(onsaleProAdapter);
		}
	}

	/**
	 * 
	 * @param mPopView
	 *            PopView视图
	 * @param v
	 *            参照View
	 */
	private void showPop(View mPopView, View v) {
		// Acts as a toggle: with no popup it creates and shows one below v; if one is showing,
		// this call dismisses it and clears the field; a popup already closed by an outside touch
		// is replaced by a new one, which has outside touch off.
		if (this.mPopView == null) {
			this.mPopView = new PopupWindow(mPopView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is what lets a PopupWindow close on outside touches;
			// ColorDrawable(0) is fully transparent.
			this.mPopView.setBackgroundDrawable(new ColorDrawable(0));
			this.mPopView.setOutsideTouchable(true);
			this.mPopView.showAsDropDown(v, 0, 0);
			this.mPopView.update();
		} else {
			if (this.mPopView.isShowing()) {
				this.mPopView.dismiss();
				this.mPopView = null;
			} else {
				this.mPopView = null;
				this.mPopView = new PopupWindow(mPopView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				this.mPopView.setBackgroundDrawable(new ColorDrawable(0));
				this.mPopView.setOutsideTouchable(false);
				this.mPopView.showAsDropDown(v, 0, 0);
				this.mPopView.update();
			}
		}
	}

	private void registListener() {
		rl_quyu_bg.setOnClickListener(this);
		rl_leixing_bg.setOnClickListener(this);
		rl_publish_bg.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		lv_quyu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each pick closes the popup, stores the position, goes back to page 1, marks
				// isChose, updates the header label and reloads.
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
				quyuposition = position+"";
				currentPage = 1;
				isChose = true;
				if (QUYU != null && QUYU.length > 0) {
					// Example: picking position 3 stores "3" and shows QUYU[3], the third
					// district, since index 0 is the fixed entry.
					tv01.setText(QUYU[Integer.parseInt(quyuposition)]);
				}
				new AsyOnsaleList().execute();
			}
		});
		lv_leixing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
				leixingposition = position+"";
				currentPage = 1;
				isChose = true;
				if (LEIXING != null && LEIXING.length > 0) {
					tv02.setText(LEIXING[Integer.parseInt(leixingposition)]);
				}
				new AsyOnsaleList().execute();
			}
		});
		lv_publish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
				publishposition = position+"";
				currentPage = 1;
				isChose = true;
				if (MORE != null && MORE.length > 0) {
					tv03.setText(MORE[Integer.parseInt(publishposition)]);
				}
				new AsyOnsaleList().execute();
			}
		});
		pulltorefreshlistview_onseale
		.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down reloads page 1 with the current filters and search text.
				currentPage = 1;
				new AsyOnsaleList().execute();
			}
		});
		pulltorefreshlistview_onseale.setUpDate(new PullToRefreshListView.UpDate() {
			@Override
			public void upDateRefresh() {
				// The page counter is raised before the task starts; if that request returns null,
				// onPostExecute lowers it again.
				if (isDivide) {
					currentPage++;
					tv_more_text.setText("加载中...");
					new AsyOnsaleList().execute();
				}
			}

			@Override
			public void upDateAction(int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
				// 记录是否可以多次查询的
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					isDivide = true;
				}
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads page 1; isSearch suppresses the progress dialog and lets an
				// empty result clear the list.
				isSearch = true;
				currentPage = 1;
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					ProjName = s.toString();
					new AsyOnsaleList().execute();
				} else {
					ProjName = "";
					// When the text is emptied the list is hidden until the reload's onPostExecute
					// makes it visible again.
					pulltorefreshlistview_onseale.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					new AsyOnsaleList().execute();
				}
			}
		});
	}

	private void initView() {
		tv01 = (TextView) findViewById(R.id.tv01);
		tv02 = (TextView) findViewById(R.id.tv02);
		tv03 = (TextView) findViewById(R.id.tv03);
		ll_onsaleproject = (LinearLayout) findViewById(R.id.ll_onsaleproject);
		ll_hasProject = (LinearLayout) findViewById(R.id.ll_hasProject);
		rl_quyu_bg = (RelativeLayout) findViewById(R.id.rl_quyu_bg);
		rl_leixing_bg = (RelativeLayout) findViewById(R.id.rl_leixing_bg);
		rl_publish_bg = (RelativeLayout) findViewById(R.id.rl_publish_bg);
		rl_noneProject = (RelativeLayout) findViewById(R.id.rl_noneProject);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		// Inflated once and reused as the paging footer, which onPostExecute adds and removes.
		moreView = LayoutInflater.from(mContext).inflate(R.layout.more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);

		tv_none = (TextView) findViewById(R.id.tv_none);

		onsalepro_quyu_bg = LayoutInflater.from(this).inflate(
				R.layout.onsalepro_quyu_bg, null);
		onsalepro_leixing_bg = LayoutInflater.from(this).inflate(
				R.layout.onsalepro_leixing_bg, null);
		onsalepro_publish_bg = LayoutInflater.from(this).inflate(
				R.layout.onsalepro_publish_bg, null);

		// Each popup layout holds its own list with the same id, so each is looked up inside its
		// inflated view rather than in the activity.
		lv_quyu = (ListView) onsalepro_quyu_bg.findViewById(R.id.lv);
		lv_leixing = (ListView) onsalepro_leixing_bg.findViewById(R.id.lv);
		lv_publish = (ListView) onsalepro_publish_bg.findViewById(R.id.lv);

		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		et_search = (EditText) findViewById(R.id.et_search);
		pulltorefreshlistview_onseale = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview_onseale);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		// Swaps the search bar in and forces the keyboard open.
		case R.id.rl_search:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "搜索");
			rl_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			et_search.setFocusable(true);
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.tv_cancle:
			rl_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			// Emptying the field fires afterTextChanged, which reloads the list without a name
			// filter.
			et_search.setText("");
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			break;

		case R.id.rl_quyu_bg:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "区域");
			// The adapter gets the current position to mark the selection; QUYU is still null if
			// no districts have arrived.
			MySelectAdapter adapter = new MySelectAdapter(
					OnSaleProjectActivity.this, QUYU, quyuposition);

			// With more than 7 districts the list height is fixed to customer_height so the popup
			// scrolls instead of growing.
			if (QUYU != null && QUYU.length > 7) {
				android.view.ViewGroup.LayoutParams layoutParams = lv_quyu
						.getLayoutParams();
				float height = OnSaleProjectActivity.this.getResources()
						.getDimension(R.dimen.customer_height);
				layoutParams.height = (int) height;
			}
			// The width is set to customer_width only if every name has 5 or fewer characters; any
			// longer name keeps the layout's own width.
			if (QUYU != null && QUYU.length > 0) {
				boolean flag = false;
				for (int i = 0; i < QUYU.length; i++) {
					if (QUYU[i].length() > 5) {
						flag = true;
					}
				}
				if (!flag) {
					android.view.ViewGroup.LayoutParams layoutParams = lv_quyu
							.getLayoutParams();
					float width = OnSaleProjectActivity.this.getResources()
							.getDimension(R.dimen.customer_width);
					layoutParams.width = (int) width;
				}
			}
			lv_quyu.setAdapter(adapter);
			showPop(onsalepro_quyu_bg, rl_quyu_bg);
			break;
		case R.id.rl_leixing_bg:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表", "点击", "类型");
			mySelectAdapter = new MySelectAdapter(OnSaleProjectActivity.this,
					LEIXING, leixingposition);
			lv_leixing.setAdapter(mySelectAdapter);
			showPop(onsalepro_leixing_bg, rl_leixing_bg);
			break;
		case R.id.rl_publish_bg:
			mySelectAdapter = new MySelectAdapter(OnSaleProjectActivity.this,
					MORE, publishposition);
			lv_publish.setAdapter(mySelectAdapter);
			showPop(onsalepro_publish_bg, rl_publish_bg);
			break;
		}
	}

	class AsyQuyuList extends
			AsyncTask<Void, Void, QueryScoreResult<QuYuInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<QuYuInfo> doInBackground(Void... params) {
			QueryScoreResult<QuYuInfo> queryScoreResultByPullXml = null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("city", mApp.getUserInfo().city);
				queryScoreResultByPullXml = HttpApi
						.getQueryScoreResultByPullXml("333.aspx", map, "one",
								QuYuInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryScoreResultByPullXml;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<QuYuInfo> result) {
			super.onPostExecute(result);
			QuYuInfo quyuinfo;
			// QUYU is only replaced by a non-empty result; otherwise the previous array, or null,
			// stays.
			if (result != null && result.getList().size() > 0) {
				ArrayList<QuYuInfo> list2 = result.getList();
				// Example: 4 titles give an array of 5, with QUYU[0] the fixed entry and
				// QUYU[1..4] the titles.
				QUYU = new String[list2.size() + 1];
				QUYU[0] = "不限";
				for (int i = 0; i < list2.size(); i++) {
					quyuinfo = list2.get(i);
					QUYU[i + 1] = quyuinfo.title;
				}
			}
		}
	}

	class AsyOnsaleList extends
			AsyncTask<Void, Void, QueryScoreResult<OnsaleInfo>> {
		private Dialog dialog;
		private boolean clearOnEmpty;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Captured here because an earlier task's onPostExecute may clear isChose and isSearch
			// before this task finishes.
			clearOnEmpty = isChose || isSearch;
			// The progress dialog appears only for page-1 loads that are not from the search box,
			// so typing and paging never show it.
			if (OnSaleProjectActivity.this!=null&&!OnSaleProjectActivity.this.isFinishing()&&currentPage == 1 && !isSearch) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
			isDivide = false;
		}

		@Override
		protected QueryScoreResult<OnsaleInfo> doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pageindex", currentPage + "");
				map.put("pagecount", pageSize + "");
				if (!StringUtils.isNullOrEmpty(quyuposition)) {
					// Example: district position 2 sends Dist=QUYU[2], while type position 2 sends
					// PropertyType="2"; position 0 sends an empty value in each case.
					if ("0".equals(quyuposition)) {
						map.put("Dist", "");
					} else {
						map.put("Dist", QUYU[Integer.parseInt(quyuposition)]);
					}

				}

				if (!StringUtils.isNullOrEmpty(leixingposition)) {
					if ("0".equals(leixingposition)) {
						map.put("PropertyType", "");
					} else {
						map.put("PropertyType", leixingposition);
					}
				}

				if (!StringUtils.isNullOrEmpty(publishposition)) {
					if ("0".equals(publishposition)) {
						map.put("Sort", "");
					} else {
						map.put("Sort", publishposition);
					}
				}

				if (!StringUtils.isNullOrEmpty(ProjName)) {
					map.put("ProjName", ProjName);
				}
				if (!StringUtils.isNullOrEmpty(city)) {
					map.put("City", city);
				}
				if (!StringUtils.isNullOrEmpty(userId)) {
					map.put("AdviserId", userId);
				}
				// Any exception returns null, which onPostExecute handles as a network error.
				QueryScoreResult<OnsaleInfo> queryScoreResultByPullXml = HttpApi
						.getQueryScoreResultByPullXml("329.aspx", map,
								"mallprojinfo", OnsaleInfo.class);
				return queryScoreResultByPullXml;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<OnsaleInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				if(OnSaleProjectActivity.this!=null&&!OnSaleProjectActivity.this.isFinishing()){
					dialog.dismiss();
				}
			}

			// Made visible again because clearing the search text hides it.
			pulltorefreshlistview_onseale.setVisibility(View.VISIBLE);
			rl_noneProject.setVisibility(View.GONE);
			if (result != null) {
				if (result.getList().size() > 0) {
					// Only outcode "100" data is used; any other outcode with a message is shown
					// as a toast and leaves the list as it was.
					if ("100".equals(result.outcode)) {
						if (currentPage == 1) {
							list.clear();
							list = result.getList();
						} else if (currentPage > 1) {
							list.addAll(result.getList());
						}

						// Example with pageSize 50: a first full page of 50 with no footer adds
						// it, a page of 30 removes it, and a later full page only resets the
						// footer text from the loading label.
						if (pulltorefreshlistview_onseale
								.getFooterViewsCount() == 0
								&& result.getList().size() == pageSize) {
							pulltorefreshlistview_onseale.addFooterView(moreView);
							tv_more_text.setText("上滑加载更多");
						} else if (result.getList().size() < pageSize) {
							pulltorefreshlistview_onseale
									.removeFooterView(moreView);
						} else {
							tv_more_text.setText("上滑加载更多");
						}
					} else if (!StringUtils.isNullOrEmpty(result.outmessage)) {
						toast(result.outmessage);
					}
				} else {
					// An empty page removes the footer; the empty view shows on the first load,
					// and the list is also cleared when a filter pick or search started this load.
					if (pulltorefreshlistview_onseale.getFooterViewsCount() > 0) {
						pulltorefreshlistview_onseale.removeFooterView(moreView);
					}
					if (isFirstIn) {
						if (isFirstIn) {
							rl_noneProject.setVisibility(View.VISIBLE);
						} else {
							rl_noneProject.setVisibility(View.GONE);
						}
					}
					if (clearOnEmpty) {
						rl_noneProject.setVisibility(View.VISIBLE);
						list.clear();
						onsaleProAdapter.notifyDataSetChanged();
					}
				}
				// The list is passed on every update because page 1 swaps in a new list object.
				onsaleProAdapter.updateDatas(list);
				if (currentPage == 1 && list.size() > 0) {
					pulltorefreshlistview_onseale.setSelection(0);
				}
				pulltorefreshlistview_onseale.onRefreshComplete();
			} else {
				// Example: a failed request for page 3 lowers the counter to 2, so the next scroll
				// to the end asks for page 3 again.
				if (currentPage > 1) currentPage--;
				toast("网络错误");
				pulltorefreshlistview_onseale.onRefreshComplete();
				if (isFirstIn) {
					rl_noneProject.setVisibility(View.VISIBLE);
				} else {
					rl_noneProject.setVisibility(View.GONE);
				}
			}
			// Reset after every result, so later resumes skip the load and the next load starts
			// with isChose and isSearch off.
			isFirstIn = false;
			isSearch = false;
			isChose = false;
		}
	}
}
