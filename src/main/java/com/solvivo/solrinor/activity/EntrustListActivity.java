/*
 * Shows a paged list of entrust records for the logged-in user and lets the user filter it by a
 * mobile-number keyword. Every load goes through GetEntrustAsy, which sends the user id, the
 * current mobile keyword and page to "394.aspx". On the UI thread, page 1 replaces the list, later
 * pages are appended, and count, the footer and the adapter are updated. Loads start from onResume
 * while isFirst holds, pull-to-refresh at the top, typing, cancelling a search, and scrolling to
 * the bottom outside search mode. The fields type, isSearch, mobile and page are shared by all
 * these paths and read by the task when it runs.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.EntrustListAdapter;
import com.solvivo.app.entity.EntrustInfo;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.view.PullToRefreshListView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 销售 新房委托列表
 */
public class EntrustListActivity extends BaseActivity {
	private EditText et_search;
	private TextView tv_cancle, tv_more_text, tv_none_mobile;
	private LinearLayout ll_search_entrust;
	private RelativeLayout rl_searchs_entrust, rl_search_entrust;
	private MyCustomersActivity.EditTextListener mEditTextListener;
	private PullToRefreshListView pull_list_entrust;
	/**
	 * Total record count reported by the server; the scroll listener loads another page only while
	 * entrustInfos holds fewer rows than this.
	 */
	public int count = 0;
	/**
	 * 0 lists everything with an empty mobile, 1 searches by the text in et_search; onResume and
	 * the scroll listener rebuild mobile from it before loading.
	 */
	private int type = 0;
	/**
	 * While true, scroll paging is suppressed and the "more" footer is kept off the list.
	 */
	private boolean isSearch = false;
	ArrayList<EntrustInfo> entrustInfos = new ArrayList<EntrustInfo>();
	ArrayList<EntrustInfo> searchInfos = new ArrayList<EntrustInfo>();
	private int lastItem = 0;
	/**
	 * Updated by onScroll; pull-to-refresh only reloads when the first visible row is 0.
	 */
	private int firstItem = 0;
	/**
	 * One-based page sent to the server; together with pagesize it decides whether the footer
	 * stays, as count > page * pagesize.
	 */
	public int page = 1;
	public int pagesize = 20;
	EntrustListAdapter entrustAdapter;
	private String mobile = ""; //手机号，默认空
	public boolean isLoading;
	/**
	 * Set to false when the detail screen returns RESULT_OK, after which onResume keeps the
	 * current list instead of reloading page 1.
	 */
	Boolean isFirst = true;
	private LayoutInflater inflater;
	private View moreView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.entrust_list, 1);
		setTitle("返回", "新房委托", " ");
		initview();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (type == 0) {
			mobile = "";
		} else if (type == 1) {
			isSearch = true;
			mobile = et_search.getText().toString();
		}
		// Reload from page 1 only while isFirst is still true.
		if (isFirst){
			page = 1;
			new GetEntrustAsy().execute("394.aspx");
		}
	}
	private void initview() {
		pull_list_entrust = (PullToRefreshListView) findViewById(R.id.pull_list_entrust);
		rl_search_entrust = (RelativeLayout) findViewById(R.id.rl_search_entrust);
		rl_searchs_entrust = (RelativeLayout) findViewById(R.id.rl_searchs_entrust);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused as the list footer, so it is added or removed rather than
		// recreated.
		moreView = inflater.inflate(R.layout.more, null); // 点击更多layout
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		tv_none_mobile = (TextView) findViewById(R.id.tv_none_mobile);
		ll_search_entrust = (LinearLayout)findViewById(R.id.ll_search_entrust);
		pull_list_entrust.setOnScrollListener(onScrollListener);
		pull_list_entrust.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If the list is not scrolled to the top, the refresh is simply ended; otherwise
				// page 1 is reloaded unless a load is marked in progress.
				if (firstItem != 0) {
					isLoading = false;
					pull_list_entrust.onRefreshComplete();
				} else if (!isLoading) {
					page = 1;
					new GetEntrustAsy().execute("394.aspx");
				}
			}
		});
	}

	private void registerListener() {
		rl_search_entrust.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		rl_searchs_entrust.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each non-empty edit starts a new page-1 search with the full text as keyword;
				// emptying the field starts nothing, so returning to the full list goes through
				// the cancel button.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					page = 1;
					type = 1;
					isSearch = true;
					mobile =s.toString();
					new GetEntrustAsy().execute("394.aspx");
				}
			}
		});
		pull_list_entrust.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, EntrustDetailActivity.class);
				// The offset of one treats the list as having one row ahead of the data, e.g.
				// position 1 maps to entrustInfos index 0.
				intent.putExtra("cid", entrustInfos.get(position - 1).did);
				startActivityForResult(intent, 10);
			}
		});
	}
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onClick(v);
		switch (v.getId()) {
		// Cancel clears the keyword, restores the collapsed search bar, hides the keyboard and
		// reloads the full list from page 1.
		case R.id.tv_cancle:
			et_search.setText("");
			rl_search_entrust.setVisibility(View.VISIBLE);
			rl_searchs_entrust.setVisibility(View.GONE);
			et_search.requestFocus();
			//去掉软键盘方式二
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			mobile = "";  //点击取消默认关键字为空
			type = 0;
			isSearch = false;
			page = 1;
			new GetEntrustAsy().execute("394.aspx");
			break;
		// Tapping the collapsed bar swaps it for the editable bar and toggles the soft keyboard.
		case R.id.rl_search_entrust:
			rl_search_entrust.setVisibility(View.GONE);
			rl_searchs_entrust.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.rl_searchs_entrust:
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the detail screen changes state here.
		switch (resultCode) {
		case RESULT_OK:
			isFirst  = false;
			break;
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (!isSearch) {
				// Loads the next page when the last row is visible, scrolling has stopped and rows
				// remain, e.g. count 45 with 20 loaded moves page to 2.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && entrustInfos.size() < count) {
					page++;
					if (pull_list_entrust.getFooterViewsCount() == 0) {
						pull_list_entrust.addFooterView(moreView);
						tv_more_text.setText("加载中....");
					}
					if (type == 0) {
						mobile = "";
					} else if (type == 1) {
						isSearch = true;
						mobile = et_search.getText().toString();
					}
					new GetEntrustAsy().execute("394.aspx");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			firstItem = firstVisibleItem;
		}
	};
	class GetEntrustAsy extends AsyncTask<String, Void, QueryScoreResult<EntrustInfo>> {
		Dialog dialog = null;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismiss only while the dialog is showing and the activity is not finishing.
			if (dialog != null && dialog.isShowing() && EntrustListActivity.this != null && !EntrustListActivity.this.isFinishing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			// Dismissing the progress dialog cancels the task, so on cancel the list is not
			// updated.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected QueryScoreResult<EntrustInfo> doInBackground(String... params) {
			QueryScoreResult result = null;
			try {
				HashMap<String, String> paramss = new HashMap<String, String>();
				// mobile and page are read here on the background thread, so they reflect the
				// activity fields when the request is built.
				paramss.put("zygw_id", mApp.getUserInfo().userid); // 用户ID
				paramss.put("mobile", mobile); // 搜索功能：若用户在搜索框中填了关键字（手机号码），按照此关键字搜索
				paramss.put("page", page + "");
				paramss.put("pagesize", "20");
				result = HttpApi.getQueryScoreResultByPullXml(params[0], paramss, "one", EntrustInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<EntrustInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing() && EntrustListActivity.this != null && !EntrustListActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "20000" with count "0" shows the empty message and hides the search bar; the
				// return skips resetting isLoading and ending the refresh.
				if ("20000".equals(result.result) && "0".equals(result.count)) {
					pull_list_entrust.setVisibility(View.GONE);
					tv_none_mobile.setVisibility(View.VISIBLE);
					tv_none_mobile.setText("暂时还没有委托哦!");
					ll_search_entrust.setVisibility(View.GONE);
					return;
				} else if ("20000".equals(result.result) && result.getList().size() > 0) {
					pull_list_entrust.setVisibility(View.VISIBLE);
					ll_search_entrust.setVisibility(View.VISIBLE);
					tv_none_mobile.setVisibility(View.GONE);
					// Page 1 replaces the list; later pages append to it.
					if (page == 1) {
						entrustInfos = result.getList();
					} else {
						entrustInfos.addAll(result.getList());
					}
					if (!StringUtils.isNullOrEmpty(result.count)) {
						count = Integer.valueOf(result.count);
					}
					// E.g. count 45: after page 1, 45 > 20 keeps the footer unless searching;
					// after page 3, 45 > 60 fails and the footer is removed.
					if (count > page * pagesize) {
						if (pull_list_entrust.getFooterViewsCount() == 0 && !isSearch) {
							pull_list_entrust.addFooterView(moreView);
							tv_more_text.setText("加载中...");
						} else if (pull_list_entrust.getFooterViewsCount() > 0 || isSearch) {
							pull_list_entrust.removeFooterView(moreView);
						}
					}else{
						if(pull_list_entrust.getFooterViewsCount() > 0){
							pull_list_entrust.removeFooterView(moreView);
						}
					}
					// The adapter is created on the first successful load and only given new data
					// afterwards.
					if (entrustAdapter == null) {
						entrustAdapter = new EntrustListAdapter(mContext, entrustInfos);
						pull_list_entrust.setAdapter(entrustAdapter);
					} else {
						entrustAdapter.updateDatas(entrustInfos);
					}
				} else if ("20000".equals(result.result)) {
					pull_list_entrust.setVisibility(View.GONE);
					tv_none_mobile.setVisibility(View.VISIBLE);
				}
			} else {
				// A null result, from a failed request or parse, hides both the list and the
				// search bar.
				ll_search_entrust.setVisibility(View.GONE);
				pull_list_entrust.setVisibility(View.GONE);
				tv_none_mobile.setVisibility(View.VISIBLE);
				tv_none_mobile.setText("无数据");
			}
			// Clears the loading flag and ends the pull-to-refresh indicator for every path that
			// did not return early.
			isLoading = false;
			pull_list_entrust.onRefreshComplete();
		}
	}
}
