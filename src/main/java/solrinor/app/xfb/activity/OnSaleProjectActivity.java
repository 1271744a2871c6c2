/*
 * Shows a paged, filterable list of on-sale projects. Three drop-down popups (region, type, sort
 * order) and a live search box each store a selection or query text in fields and start an
 * AsyOnsaleList task. That task builds its request from those fields and the current page, then
 * replaces or appends to the shared list and toggles the load-more footer and empty view.
 * AsyQuyuList fills the region names on every resume, so the region popup has no entries until
 * that first load returns.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.MySelectAdapter;
import solrinor.app.xfb.adapter.OnsaleProAdapter;
import solrinor.app.xfb.adapter.XySelectAdapter;
import solrinor.app.xfb.entity.OnsaleInfo;
import solrinor.app.xfb.entity.QuYuInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.PullToRefreshListView;

public class OnSaleProjectActivity extends BaseActivity {
	private LinearLayout ll_onsaleproject;
	private LinearLayout ll_hasProject;
	private RelativeLayout rl_noneProject;
	private ImageView iv_header_left;
	private ImageView iv_header_right;
	private TextView tv_nodata;
	private TextView tv_none;
	private PullToRefreshListView  pulltorefreshlistview_onseale;
	private RelativeLayout rl_quyu_bg;
	private RelativeLayout rl_leixing_bg;
	private RelativeLayout rl_publish_bg;
	private RelativeLayout rl_search;
	private RelativeLayout ll_search;
	private EditText et_search;
	private TextView tv_cancle;

	private TextView tv01,tv02,tv03;  //最上面的文字

	private OnsaleProAdapter onsaleProAdapter;
	private MySelectAdapter mySelectAdapter;

	private View moreView;
	private TextView tv_more_text;

	private PopupWindow mPopView;

	private View onsalepro_quyu_bg,onsalepro_leixing_bg,onsalepro_publish_bg;
	private ListView lv_quyu,lv_leixing,lv_publish;

	/**
	 * Region names filled by AsyQuyuList, with the catch-all entry at index 0 and server names
	 * from index 1. Null until the first successful region load.
	 */
	private String[] QUYU;
	private String[] LEIXING = {"不限","刚需住宅","改善住宅","公寓","写字楼/商铺","旅游地产",};
	private String[] MORE = {" 默认排序","价格由高到低","价格由低到高","发布时间顺序","发布时间倒序"};
	/**
	 * One-based page index sent as pageindex. Reset to 1 by every filter change, search or
	 * pull-down, raised by load-more, and stepped back when a later page fails.
	 */
	private int currentPage = 1;
	private int pageSize = 50;
	private List<OnsaleInfo> list = new ArrayList<OnsaleInfo>();

	/**
	 * Set when the list is scrolled to its last item, and cleared when a task starts. A load-more
	 * request can therefore only begin after the user reaches the bottom again.
	 */
	private boolean isDivide = false; // 是否加载更多
	/**
	 * Marks the next load as coming from a popup choice. It is captured into clearOnEmpty when a
	 * task starts and reset when any task finishes.
	 */
	private boolean isChose = false;  //是否是下拉选择标题
	private String userId, ProjName = "", city = "";
	private boolean isSearch = false;

	/**
	 * Each of these three fields holds a popup's chosen list position as a string, where "0" means
	 * no filter or default sort.
	 */
	private String quyuposition = "0";
	private String leixingposition = "0"; 
	private String publishposition = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xfb_activity_onsaleproject);
		Analytics.showPageView("新房帮app-2.6.1-在售项目列表");
		// ADJUST_RESIZE lets the layout shrink above the search keyboard, and ALWAYS_HIDDEN keeps
		// the keyboard closed on entry until the search bar is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The views must be bound before refresh() sets the adapter and before registListener()
		// attaches handlers. City and adviser id are read first so the initial request is already
		// filtered by them.
		initView();
		UserInfo ui = mApp.getUserInfo_Xfb();
		if (ui != null) {
			city = ui.city;
			userId = ui.userid;
		}
		refresh();
		registListener();
	}
	
	/**
	 * Starts the first-page load, then attaches an adapter over the shared list. The task's
	 * onPostExecute later pushes the new data through updateDatas.
	 */
	private void refresh() {
		currentPage = 1;
		new AsyOnsaleList().execute();
		onsaleProAdapter = new OnsaleProAdapter(this, list);
		pulltorefreshlistview_onseale.setAdapter(onsaleProAdapter);
		if (onsaleProAdapter == null) {
			onsaleProAdapter = new OnsaleProAdapter(this, list);
			pulltorefreshlistview_onseale.setAdapter(onsaleProAdapter);
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the region names are fetched again each time the screen comes
		// back into view.
		new AsyQuyuList().execute();
	}

	/**
	 * Acts as a toggle for one popup at a time. If none exists, it creates one and drops it below
	 * the tapped header. If one is showing, it dismisses it and forgets it. If one exists but is
	 * hidden, it builds a new one, this time with outside touches turned off.
	 */
	private void showPop(View contentView,View v) {
		if (mPopView == null) {
			mPopView = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,	ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(v, 0, 0);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		} else {
			mPopView = null;
			mPopView = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,	ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(v, 0, 0);
			mPopView.update();
		}

	}

	private void registListener(){
		iv_header_left.setOnClickListener(this);
		iv_header_right.setOnClickListener(this);
		rl_quyu_bg.setOnClickListener(this);
		rl_leixing_bg.setOnClickListener(this);
		rl_publish_bg.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);

		lv_quyu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
				// Positions are stored as strings and parsed back here and in doInBackground. For
				// example, tapping row 2 stores "2" and shows QUYU[2] in the header.
				quyuposition = position + "";
				currentPage = 1;
				isChose = true;
				if (QUYU != null && QUYU.length > 0) {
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
				leixingposition = position + "";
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPopView != null && mPopView.isShowing()) {
					mPopView.dismiss();
				}
				publishposition = position + "";
				currentPage = 1;
				isChose = true;

				if (MORE != null && MORE.length > 0) {
					tv03.setText(MORE[Integer.parseInt(publishposition)]);
				}
				new AsyOnsaleList().execute();
			}
		});

		pulltorefreshlistview_onseale.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				new  AsyOnsaleList().execute();
			}
		});

		pulltorefreshlistview_onseale.setUpDate(new PullToRefreshListView.UpDate() {

			@Override
			public void upDateRefresh() {
				if(isDivide){
					currentPage ++ ;
					tv_more_text.setText("加载中...");
					new AsyOnsaleList().execute();
				}

			}

			@Override
			public void upDateAction(int firstItem, int visibleCount,int totalCount) {
				// Becomes true once the last visible row reaches the end of the adapter. For
				// example, with first 40, visible 12 and total 52, 40 + 12 >= 52.
				if (firstItem + visibleCount >= totalCount) {
					isDivide = true;
				}

			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				isSearch = true;
				currentPage = 1;
				if(!StringUtils.isNullOrEmpty(s.toString())){			
					ProjName = s.toString();
					new AsyOnsaleList().execute();
				} else {
					// Clearing the text, including through the cancel button's setText(""), hides
					// the list and reloads it without a project-name filter.
					ProjName = "";
					pulltorefreshlistview_onseale.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					new AsyOnsaleList().execute();
				}
			}
		});
	}

	private void initView() {
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
		tv01 = (TextView) findViewById(R.id.tv01);
		tv02 = (TextView) findViewById(R.id.tv02);
		tv03 = (TextView) findViewById(R.id.tv03);
		ll_onsaleproject = (LinearLayout) findViewById(R.id.ll_onsaleproject);
		ll_hasProject = (LinearLayout) findViewById(R.id.ll_hasProject);
		rl_quyu_bg=(RelativeLayout) findViewById(R.id.rl_quyu_bg);
		rl_leixing_bg=(RelativeLayout) findViewById(R.id.rl_leixing_bg);
		rl_publish_bg=(RelativeLayout) findViewById(R.id.rl_publish_bg);

		rl_noneProject=(RelativeLayout) findViewById(R.id.rl_noneProject);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		// The footer view is inflated once and added to or removed from the list by onPostExecute,
		// depending on page size.
		moreView= LayoutInflater.from(mContext).inflate(R.layout.xfb_more, null);
		tv_more_text = (TextView)moreView.findViewById(R.id.tv_more_text);
		tv_none = (TextView) findViewById(R.id.tv_none);

		// The three popup layouts are inflated once and reused each time a header is tapped. Only
		// their list adapters are rebuilt on each tap.
		onsalepro_quyu_bg = LayoutInflater.from(this).inflate(R.layout.xfb_onsalepro_quyu_bg, null);
		onsalepro_leixing_bg= LayoutInflater.from(this).inflate(R.layout.xfb_onsalepro_leixing_bg, null);
		onsalepro_publish_bg= LayoutInflater.from(this).inflate(R.layout.xfb_onsalepro_publish_bg, null);

		lv_quyu = (ListView)onsalepro_quyu_bg.findViewById(R.id.lv);
		lv_leixing = (ListView)onsalepro_leixing_bg.findViewById(R.id.lv);
		lv_publish = (ListView)onsalepro_publish_bg.findViewById(R.id.lv);

		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		et_search = (EditText) findViewById(R.id.et_search);

		pulltorefreshlistview_onseale = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview_onseale);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.iv_header_left:
			finish();
			break;
		case R.id.iv_header_right:
			Intent in = new Intent(mContext,OnSaleProjectMapActivity.class);
			startActivityForAnima(in);
			break;
		case R.id.rl_search:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表","点击","搜索");
			rl_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			et_search.setFocusable(true);
			et_search.requestFocus();
			// Toggles the keyboard so it opens over the newly shown search field.
			im.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tv_cancle:
			rl_search.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			et_search.setText("");
			et_search.requestFocus();
			if(im!=null){
				im.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			break;
		case R.id.rl_quyu_bg:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表","点击","区域");
			XySelectAdapter xySelectAdapter = new XySelectAdapter(OnSaleProjectActivity.this,QUYU,quyuposition);
			// When there are more than seven regions, the popup list height is capped at
			// customer_height so it scrolls instead of growing.
			if(QUYU!=null &&QUYU.length>7){
				android.view.ViewGroup.LayoutParams params = lv_quyu
						.getLayoutParams();
				float height = getResources().getDimension(
						R.dimen.customer_height);
				params.height = (int) height;
			}
			if (QUYU!=null && QUYU.length > 0) {
				// The narrower customer_width is applied only when no region name is longer than
				// five characters. For example, a single six-character name keeps the layout's own
				// width.
				boolean flag = false;
				for (int j = 0; j < QUYU.length; j++) {
					if (QUYU[j].length() > 5) {
						flag = true;
					}
				}
				if (!flag) {
					android.view.ViewGroup.LayoutParams params = lv_quyu
							.getLayoutParams();
					float width = getResources().getDimension(
							R.dimen.customer_width);
					params.width = (int) width;
				}
			}
			lv_quyu.setAdapter(xySelectAdapter);
			showPop(onsalepro_quyu_bg, rl_quyu_bg);
			break;
		case R.id.rl_leixing_bg:
			Analytics.trackEvent("新房帮app-2.6.1-在售项目列表","点击","类型");
			mySelectAdapter = new MySelectAdapter(OnSaleProjectActivity.this,LEIXING, leixingposition);
			lv_leixing.setAdapter(mySelectAdapter);
			showPop(onsalepro_leixing_bg, rl_leixing_bg);
			break;
		case R.id.rl_publish_bg:
			mySelectAdapter = new MySelectAdapter(OnSaleProjectActivity.this,MORE, publishposition);
			lv_publish.setAdapter(mySelectAdapter);
			showPop(onsalepro_publish_bg, rl_publish_bg);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one page of projects filtered by the stored selections. It then merges the page into
	 * the shared list and updates the footer, the empty view and the paging state on the UI
	 * thread.
	 */
	class AsyOnsaleList extends AsyncTask<Void, Void, QueryScoreResult<OnsaleInfo>>{

		private Dialog dialog;
		private boolean clearOnEmpty;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flags are captured here because onPostExecute resets isChose and isSearch. The
			// value that counts is the one from when this request started.
			clearOnEmpty = isChose || isSearch;
			// A progress dialog is shown only for first-page loads that are not searches.
			// Load-more requests and per-keystroke searches stay silent.
			if (OnSaleProjectActivity.this !=null && !OnSaleProjectActivity.this.isFinishing() && currentPage == 1 && !isSearch) {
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
				map.put("pageindex", currentPage+"");
				map.put("pagecount", pageSize+"");

				// Region is sent by name, looked up in QUYU, while type and sort are sent as their
				// raw position strings. For example, choosing the fourth type sends PropertyType
				// "3". Position 0 of each sends an empty value.
				if (!StringUtils.isNullOrEmpty(quyuposition)) {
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

				// Project name, city and adviser id are added only when they are non-empty, so
				// those filters are omitted rather than sent blank.
				if (!StringUtils.isNullOrEmpty(ProjName)) {
					map.put("ProjName", ProjName);
				} 

				if (!StringUtils.isNullOrEmpty(city)) {
					map.put("City", city);
				}
				if (!StringUtils.isNullOrEmpty(userId)) {
					map.put("AdviserId", userId);
				}
				return HttpApi.getQueryScoreResultByPullXml("329.aspx", map, "mallprojinfo", OnsaleInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception during the request is logged and returned as null, which onPostExecute
			// treats as a network error.
			return null;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<OnsaleInfo> result) {
			super.onPostExecute(result);
			if(dialog!=null&&dialog.isShowing() && OnSaleProjectActivity.this !=null && !OnSaleProjectActivity.this.isFinishing()){
				dialog.dismiss();
			}

			// The list is made visible again here because clearing the search text hides it.
			pulltorefreshlistview_onseale.setVisibility(View.VISIBLE);
			rl_noneProject.setVisibility(View.GONE);
			if (result != null) {
				if (result.getList().size() > 0) {
					rl_noneProject.setVisibility(View.GONE);
					if ("100".equals(result.outcode)) {							
						// Page 1 replaces the shared list reference with the returned page. Later
						// pages append to it.
						if (currentPage == 1) {
							list.clear();
							list = result.getList();
						} else if(currentPage > 1){
							list.addAll(result.getList());
						}
						// The footer is added when a page comes back full and no footer exists
						// yet, and removed when a page is short. For example, a page of 50 adds
						// it, and a following page of 12 removes it.
						if (pulltorefreshlistview_onseale.getFooterViewsCount() == 0 && result.getList().size() == pageSize) {
							pulltorefreshlistview_onseale.addFooterView(moreView);				
							tv_more_text.setText("上滑加载更多");
						} else if (result.getList().size() < pageSize){
							pulltorefreshlistview_onseale.removeFooterView(moreView);
						} else {
							tv_more_text.setText("上滑加载更多");
						}
					} else if (!StringUtils.isNullOrEmpty(result.outmessage)) {
						toast(result.outmessage);								
					}}else{
						// An empty page removes the footer and shows the empty view. The old rows
						// are cleared only when this load came from a popup choice or a search, so
						// an empty load-more page keeps what is already shown.
						if (pulltorefreshlistview_onseale.getFooterViewsCount() > 0) {
							pulltorefreshlistview_onseale.removeFooterView(moreView);
						}	
						rl_noneProject.setVisibility(View.VISIBLE);
						if(clearOnEmpty){	
							rl_noneProject.setVisibility(View.VISIBLE);							
							list.clear();
							onsaleProAdapter.notifyDataSetChanged();
						}
			} 
			onsaleProAdapter.updateDatas(list);	
			// Jumps back to the top after a first-page load so new filter results start at their
			// first row.
			if(currentPage==1 && list.size()>0)pulltorefreshlistview_onseale.setSelection(0);
			pulltorefreshlistview_onseale.onRefreshComplete();
			} else {
				// Steps the page back so the next load-more request asks for the same page again.
				if (currentPage > 1) currentPage--;
				toast("网络错误");
				pulltorefreshlistview_onseale.onRefreshComplete();
				rl_noneProject.setVisibility(View.VISIBLE);			
		}
		// Reset after every result, successful or not, so later pull-down or load-more requests
		// behave as plain loads.
		isSearch = false;
		isChose = false;
		}
	}

	/**
	 * Loads the region names for the user's city and rebuilds QUYU with the catch-all entry
	 * prepended. For example, three server regions produce an array of four.
	 */
	class AsyQuyuList extends AsyncTask<Void, Void, QueryScoreResult<QuYuInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected QueryScoreResult<QuYuInfo> doInBackground(Void... params) {
			QueryScoreResult<QuYuInfo> quyulist = null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				// Reads the user info directly, without a null check. Any exception here is caught
				// below and ends with a null result.
				map.put("city",mApp.getUserInfo_Xfb().city);
				quyulist = HttpApi.getQueryScoreResultByPullXml("333.aspx",	map, "one", QuYuInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return quyulist;
		}
		@Override
		protected void onPostExecute(QueryScoreResult<QuYuInfo> result) {
			super.onPostExecute(result);
			// On a null or empty result QUYU is left as it was, so the names from an earlier load
			// stay in use.
			if (result != null && result.getList().size() > 0) {
				ArrayList<QuYuInfo> one = result.getList();
				QUYU = new String[one.size() + 1];
				QUYU[0] = "不限";
				for (int i = 0; i < one.size(); i++) {
					QUYU[i + 1] = one.get(i).title;
				}
			}
		}
	}
}
