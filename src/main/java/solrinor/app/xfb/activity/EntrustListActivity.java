/*
 * Shows a screen with two tabs: a paged list of entrust records and a paged list of outbound
 * batches, each fetched from the server by its own AsyncTask. Button clicks choose the tab through
 * currentPage, and the shared fields page, pagewaihu, mobile, type and isSearch feed the next
 * request. The scroll listeners mark when the last row is visible. Once scrolling stops and fewer
 * rows are shown than the server total, they raise the page number and start another fetch. Each
 * task's onPostExecute replaces the list on page 1 or appends on later pages, adjusts the shared
 * footer, and chooses which list or empty-state text is visible.
 */
package solrinor.app.xfb.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.EntrustListAdapter;
import solrinor.app.xfb.adapter.OutboundApapter;
import solrinor.app.xfb.entity.EntrustInfo;
import solrinor.app.xfb.entity.OutboundTask;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.PullToRefreshListView;

/**
 * @Description 委托列表页面
 */
public class EntrustListActivity extends BaseActivity {

	// 界面控件
	private Button btn_entrust, btn_outbound_task; // 委托、外呼任务按钮
	private RelativeLayout rl_search_entrust, rl_searchs_entrust; // 查询按钮
	private EditText et_search; // 委托/外呼搜索
	private TextView tv_cancle; // 取消
	private LinearLayout ll_search_entrust; // 搜索框
	private PullToRefreshListView pull_list_entrust; // 委托列表
	private LayoutInflater inflater; // 底部加载更多
	public boolean isLoading; // 是否正在加载
	/**
	 * Parsed from the entrust result's count. The entrust scroll listener compares it with the
	 * adapter's row count to decide whether another page exists.
	 */
	public int count = 0;// 服务端返回的数据总条数
	/**
	 * Set to 1 by the text watcher and back to 0 by the cancel button. onResume and the entrust
	 * scroll listener use it to decide whether mobile is refilled from the search box.
	 */
	private int type = 0; // 此参数状态，0，请求全部；1，请求单个
	/**
	 * While true, neither scroll listener requests a further page, and the entrust result removes
	 * the footer instead of adding it.
	 */
	private boolean isSearch = false; // 判断是否有查询条件
	private View moreView;
	private TextView tv_more_text; // 底部提示语
	/**
	 * Decides which scroll listener, item click handler and resume reload may act.
	 */
	private int currentPage = 0; // 0,委托列表；1，外呼任务列表

	private EntrustListAdapter entrustAdapter; // 委托列表adapter
	private OutboundApapter outboundAdapter; // 外呼任务列表adapter
	/**
	 * Replaced by the result list when page is 1 and appended to on later pages. The adapter is
	 * then handed this same reference.
	 */
	private ArrayList<EntrustInfo> entrustInfos = new ArrayList<EntrustInfo>();
	private ArrayList<EntrustInfo> searchInfos = new ArrayList<EntrustInfo>();
	private ArrayList<OutboundTask> outboundtasks = new ArrayList<OutboundTask>();

	/**
	 * Written by both scroll listeners. firstItem is read by the pull-to-refresh listener, so a
	 * refresh only reloads when the top row is visible.
	 */
	private int lastItem = 0, firstItem = 0;

	/**
	 * Sent as the page parameter of each entrust request and reset to 1 whenever the list should
	 * be rebuilt from scratch.
	 */
	public int page = 1;// 委托列表当前页数
	public int pagewaihu = 1; // 外呼任务列表当前页数
	/**
	 * Matches the fixed "50" sent as pagesize in GetEntrustAsy and is used in its footer test.
	 */
	public int pagesize = 50; // 每页条数

	/**
	 * Used only in the outbound footer test, with 20 rows assumed per outbound page.
	 */
	public final int PAGESIZE = 20; // 每页条数

	private TextView tv_none_mobile;

	/**
	 * Sent unchanged as the mobile parameter of every entrust request.
	 */
	private String mobile = "";

	/**
	 * onResume reloads only while this is true. An activity started for result that returns
	 * RESULT_OK sets it false, so later resumes keep the current list.
	 */
	private Boolean isFirst = true;

	private LinearLayout ll_header_left = null;

	/**
	 * While true, onScroll will not mark the last row, so a page cannot be requested again before
	 * the current entrust fetch finishes.
	 */
	public boolean isJudgeLoading = false; // 委托列表true代表正在加载新数据，false代表数据加载完毕

	public boolean isJudgeWaiHuLoading = false; // 外呼任务列表true代表正在加载新数据，false代表数据加载完毕

	/**
	 * Set by onScroll when the last row comes into view and cleared by onScrollStateChanged when
	 * it requests the next page.
	 */
	private boolean isLastRow = false; // 委托列表标记是否是最后一行

	private boolean isLastRowWaiHu = false; // 外呼任务列表标记是否是最后一行

	private boolean isDeleteScroll = false;

	/**
	 * While true, GetEntrustAsy shows no progress dialog, so typing in the search box is not
	 * interrupted.
	 */
	private boolean isSearchKuang = false; // 委托列表标记是否有搜索框

	/**
	 * Inflated once. Each outbound result removes it and adds it again only on success, so it is
	 * attached at most once.
	 */
	private View xfb_outbound_header;
	private TextView tv_incomplete = null, tv_completed = null,
			tv_total_batch = null, tv_to_date = null;

	private LinearLayout ll_complete_batch = null;

	private PullToRefreshListView pull_list_outbound = null; // 外呼列表

	/**
	 * Parsed from TotalCount. If parsing fails, the value from the previous response is kept.
	 */
	private int totalcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_entrust_list);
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
		if (isFirst) {
			if (currentPage == 0) {
				page = 1;
				new GetEntrustAsy().execute("394.aspx");
			}
			if (currentPage == 1) {
				pagewaihu = 1;
				new OutboundTaskListAsy().execute();
			}
		}
	}

	/**
	 * @Description 控件初始化以及约束
	 */
	private void initview() {

		xfb_outbound_header = LayoutInflater.from(EntrustListActivity.this)
				.inflate(R.layout.xfb_outbound_header, null);

		pull_list_entrust = (PullToRefreshListView) findViewById(R.id.pull_list_entrust);
		pull_list_outbound = (PullToRefreshListView) findViewById(R.id.pull_list_outbound);
		rl_search_entrust = (RelativeLayout) findViewById(R.id.rl_search_entrust);
		rl_searchs_entrust = (RelativeLayout) findViewById(R.id.rl_searchs_entrust);
		btn_entrust = (Button) findViewById(R.id.btn_entrust);
		btn_outbound_task = (Button) findViewById(R.id.btn_outbound_task);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A single footer view shared by both lists. tv_more_text inside it holds the loading
		// hint.
		moreView = inflater.inflate(R.layout.xfb_more, null);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		moreView.setBackgroundColor(this.getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		tv_none_mobile = (TextView) findViewById(R.id.tv_none_mobile);

		ll_search_entrust = (LinearLayout) findViewById(R.id.ll_search_entrust);

		// 外呼任务
		tv_incomplete = (TextView) xfb_outbound_header
				.findViewById(R.id.tv_incomplete);
		tv_completed = (TextView) xfb_outbound_header
				.findViewById(R.id.tv_completed);
		tv_total_batch = (TextView) xfb_outbound_header
				.findViewById(R.id.tv_total_batch);
		tv_to_date = (TextView) xfb_outbound_header
				.findViewById(R.id.tv_to_date);

		ll_complete_batch = (LinearLayout) xfb_outbound_header
				.findViewById(R.id.ll_complete_batch);

		// 监听器设置
		pull_list_entrust.setOnScrollListener(onScrollListener);
		pull_list_outbound.setOnScrollListener(onScrollListeneroutbound);
		pull_list_entrust
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull refresh reloads page 1 only when the top row is showing and no
						// load is marked in progress. Otherwise it just ends the refresh
						// animation.
						if (firstItem != 0) {
							isLoading = false;
							pull_list_entrust.onRefreshComplete();
						} else if (!isLoading) {
							page = 1;
							new GetEntrustAsy()
									.execute("394.aspx");
						}
					}
				});
	}

	/**
	 * Works in two steps: onScroll flags the last row, and onScrollStateChanged consumes the flag
	 * on idle. For example, with totalcount 45 and 20 rows shown, stopping at the bottom moves
	 * pagewaihu to 2 and fetches again.
	 */
	AbsListView.OnScrollListener onScrollListeneroutbound = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (currentPage == 1 && !isSearch && isLastRowWaiHu
					&& scrollState == SCROLL_STATE_IDLE
					&& outboundAdapter.getCount() < totalcount) {
				pagewaihu++;
				isLastRowWaiHu = false;
				// The footer is added only if absent, so repeated page loads do not stack footers.
				if (pull_list_outbound.getFooterViewsCount() == 0) {
					pull_list_outbound.addFooterView(moreView);
					tv_more_text.setText("加载中....");
				}
				new OutboundTaskListAsy().execute();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			firstItem = firstVisibleItem;
			if (currentPage == 1 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount > 0 && !isJudgeWaiHuLoading) {
				isLastRowWaiHu = true;
			}
		}
	};

	/**
	 * Same two-step paging for the entrust list. Here the bound is count, and the adapter's row
	 * count is compared against it.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (currentPage == 0 && !isSearch && isLastRow
					&& scrollState == SCROLL_STATE_IDLE
					&& entrustAdapter.getCount() < count) {
				page++;
				isLastRow = false;
				if (pull_list_entrust.getFooterViewsCount() == 0) {
					pull_list_entrust.addFooterView(moreView);
					tv_more_text.setText("加载中....");
				}
				// Rebuilds mobile from type in the same way as onResume, so the next page uses the
				// same filter as the first.
				if (type == 0) {
					mobile = "";
				} else if (type == 1) {
					isSearch = true;
					mobile = et_search.getText().toString();
				}
				new GetEntrustAsy().execute("394.aspx");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			firstItem = firstVisibleItem;
			if (currentPage == 0 && firstVisibleItem + visibleItemCount >= totalItemCount
					&& totalItemCount > 0 && !isJudgeLoading) {
				isLastRow = true;
			}
		}
	};

	/**
	 * @Description 设置监听器
	 */
	private void registerListener() {
		btn_entrust.setOnClickListener(this);
		btn_outbound_task.setOnClickListener(this);
		rl_search_entrust.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		rl_searchs_entrust.setOnClickListener(this);

		// Only afterTextChanged acts. Each non-empty edit switches to search mode and refetches
		// page 1 on the entrust tab. An edit that leaves the box empty does nothing, which is why
		// the cancel button's setText("") starts no request by itself.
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
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					page = 1;
					type = 1;
					isSearch = true;
					mobile = s.toString();
					if (currentPage == 0) {
						new GetEntrustAsy().execute("394.aspx");
					}
				}
			}
		});

		pull_list_entrust.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 maps to entrustInfos index 0. Positions outside 1..size, such as the
				// footer, are ignored. Request code 10 is used, and its RESULT_OK disables the
				// reload on resume.
				if (currentPage == 0 && position > 0
						&& position <= entrustInfos.size()) {

					Intent intent = new Intent(mContext,
							EntrustDetailActivity.class);
					intent.putExtra("cid", entrustInfos.get(position - 1).did);
					startActivityForResult(intent, 10);
				}
			}
		});

		pull_list_outbound.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 2 maps to outboundtasks index 0, so valid positions run from 2 to size
				// + 1. For example, position 3 opens the second batch.
				if (currentPage == 1 && position > 1
						&& position <= outboundtasks.size() + 1) {
					Intent it = new Intent(mContext, BatchNameActivity.class);
					it.putExtra("batchId",
							outboundtasks.get(position - 2).BatchID);
					it.putExtra("BatchName",
							outboundtasks.get(position - 2).BatchName);
					startActivity(it);
				}
			}
		});
	}

	/**
	 * @Description 监听器单击事件处理
	 */
	@Override
	public void onClick(View v) {
		// The input method manager is fetched before the base class handles the click, so each
		// case below can show or hide the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancle:
			// Clearing the text fires the watcher with an empty string, which requests nothing.
			// The explicit reset below then reloads page 1 without a filter on the entrust tab.
			isSearchKuang = false;
			et_search.setText("");
			rl_search_entrust.setVisibility(View.VISIBLE);
			rl_searchs_entrust.setVisibility(View.GONE);
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0); // 强制隐藏键盘
			}
			mobile = "";
			type = 0;
			isSearch = false;
			page = 1;
			if (currentPage == 0) {
				new GetEntrustAsy().execute("394.aspx");
			}
			break;
		case R.id.ll_header_left:
			finish();
			break;
		case R.id.btn_entrust:
			// Switching to the entrust tab keeps whatever mobile and type hold, and always
			// refetches from page 1.
			isSearchKuang = false;
			currentPage = 0;
			btn_entrust
					.setBackgroundResource(R.drawable.xfb_chat_list_title_left_select);
			btn_entrust.setTextColor(getResources().getColor(
					R.color.chat_title_text));
			btn_outbound_task
					.setBackgroundResource(R.drawable.xfb_chat_list_title_right);
			btn_outbound_task.setTextColor(getResources().getColor(
					R.color.white));
			ll_search_entrust.setVisibility(View.VISIBLE);
			pull_list_outbound.setVisibility(View.GONE);
			page = 1;
			new GetEntrustAsy()
					.execute("394.aspx");
			break;
		case R.id.btn_outbound_task:
			// Switching to the outbound tab hides the search bar and the entrust list, then
			// rebuilds outbound paging from page 1.
			currentPage = 1;
			btn_outbound_task
					.setBackgroundResource(R.drawable.xfb_chat_list_title_right_select);
			btn_outbound_task.setTextColor(getResources().getColor(
					R.color.chat_title_text));
			btn_entrust
					.setBackgroundResource(R.drawable.xfb_chat_list_title_left);
			btn_entrust.setTextColor(getResources().getColor(R.color.white));
			ll_search_entrust.setVisibility(View.GONE);
			pull_list_entrust.setVisibility(View.VISIBLE);
			pull_list_entrust.setVisibility(View.GONE);
			pagewaihu = 1;
			new OutboundTaskListAsy().execute();
			break;
		case R.id.rl_search_entrust:
			// Swaps the search button for the search box and toggles the soft keyboard.
			// isSearchKuang suppresses the progress dialog for searches typed afterwards.
			isSearchKuang = true;
			rl_search_entrust.setVisibility(View.GONE);
			rl_searchs_entrust.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.rl_searchs_entrust:
			isSearchKuang = true;
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * @Description 回调处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode alone, so RESULT_OK from any started activity stops the reload in
		// onResume.
		switch (resultCode) {
		case RESULT_OK:
			isFirst = false;
			break;
		default:
			break;
		}
	}

	/**
	 * @Description 委托列表异步请求类
	 */
	class GetEntrustAsy extends
			AsyncTask<String, Void, QueryScoreResult<EntrustInfo>> {
		/**
		 * Created only when the search box is closed. Dismissing it cancels this task through the
		 * dismiss listener set in onPreExecute.
		 */
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				if (EntrustListActivity.this != null
						&& !EntrustListActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isSearchKuang) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						GetEntrustAsy.this.cancel(true);
					}
				});
			}
			// Set for every run, dialog or not, and cleared at the end of onPostExecute.
			isJudgeLoading = true;
		}

		@Override
		protected QueryScoreResult<EntrustInfo> doInBackground(
				String... params) {
			// Returns null if building the request or the HTTP call throws, and onPostExecute then
			// shows the "无数据" state. The endpoint comes in as the first execute argument.
			QueryScoreResult<EntrustInfo> netResult = null;
			try {
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("zygw_id", mApp.getUserInfo_Xfb().userid);
				params1.put("mobile", mobile);
				params1.put("page", page + "");
				params1.put("pagesize", "50");
				netResult = HttpApi.getQueryScoreResultByPullXml(params[0],
						params1, "one", EntrustInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return netResult;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<EntrustInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				if (EntrustListActivity.this != null
						&& !EntrustListActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
			if (result != null) {
				// Code "20000" with count "0" means the user has no entrusts. The list and search
				// bar are hidden, and the method returns before the flag resets at its end.
				if ("20000".equals(result.result)
						&& "0".equals(result.count)) {
					pull_list_entrust.setVisibility(View.GONE);
					pull_list_outbound.setVisibility(View.GONE);
					tv_none_mobile.setVisibility(View.VISIBLE);
					tv_none_mobile.setText("暂时还没有委托哦!");
					ll_search_entrust.setVisibility(View.GONE);
					return;
				} else if ("20000".equals(result.result)
						&& result.getList().size() > 0) {
					pull_list_entrust.setVisibility(View.VISIBLE);
					pull_list_outbound.setVisibility(View.GONE);
					ll_search_entrust.setVisibility(View.VISIBLE);
					tv_none_mobile.setVisibility(View.GONE);

					// Page 1 takes the new list as is. Later pages append, so rows stay in server
					// order.
					if (page == 1) {
						entrustInfos = result.getList();
					} else {
						entrustInfos.addAll(result.getList());
					}

					// An empty count leaves the previous total in place.
					if (!StringUtils.isNullOrEmpty(result.count)) {
						count = Integer.valueOf(result.count);
					}

					// The footer stays while the server total exceeds the rows covered so far. For
					// example, count 120 at page 2 gives 120 > 2 * 50, so the footer is kept. A
					// search never keeps the footer.
					if (count > page * pagesize) {
						if ((pull_list_entrust.getFooterViewsCount() == 0)
								&& !isSearch) {
							pull_list_entrust.addFooterView(moreView);
							tv_more_text.setText("加载中...");
						} else if ((pull_list_entrust.getFooterViewsCount() > 0)
								|| isSearch) {
							pull_list_entrust.removeFooterView(moreView);
						}
					} else {
						if (pull_list_entrust.getFooterViewsCount() > 0) {
							pull_list_entrust.removeFooterView(moreView);
						}
					}
					// The adapter is created on the first successful load and only updated
					// afterwards.
					if (entrustAdapter == null) {
						pull_list_outbound.setVisibility(View.GONE);
						entrustAdapter = new EntrustListAdapter(mContext,
								entrustInfos);
						pull_list_entrust.setAdapter(entrustAdapter);
					} else {
						pull_list_outbound.setVisibility(View.GONE);
						entrustAdapter.updateDatas(entrustInfos);
					}
				} else if ("20000".equals(result.result)) {
					// 搜索不到
					pull_list_entrust.setVisibility(View.GONE);
					tv_none_mobile.setVisibility(View.VISIBLE);
				}
			} else {
				// A null result hides the search bar as well, so the user cannot search until a
				// later load succeeds.
				ll_search_entrust.setVisibility(View.GONE);
				pull_list_entrust.setVisibility(View.GONE);
				tv_none_mobile.setVisibility(View.VISIBLE);
				tv_none_mobile.setText("无数据");
			}

			// Clearing these flags lets onScroll mark the last row again and ends any running pull
			// refresh.
			isLoading = false;
			isJudgeLoading = false;
			pull_list_entrust.onRefreshComplete();
		}
	}

	/**
	 * @Description 获取外呼任务数据列表
	 */
	class OutboundTaskListAsy extends
			AsyncTask<String, Void, QueryScoreResult<OutboundTask>> {

		/**
		 * Unlike the entrust task, this dialog is always shown and is not tied to cancelling the
		 * task.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			isJudgeWaiHuLoading = true;
		}

		@Override
		protected QueryScoreResult<OutboundTask> doInBackground(String... params) {
			QueryScoreResult<OutboundTask> queryResult = null;
			try {
				// A missing user id or phone is sent as an empty string rather than omitted. The
				// page comes from pagewaihu.
				HashMap<String, String> hh = new HashMap<String, String>();
				if (!StringUtils
						.isNullOrEmpty(mApp.getUserInfo_Xfb().userid)) {
					hh.put("userid", mApp.getUserInfo_Xfb().userid);
				} else {
					hh.put("userid", "");
				}

				String strpagewaihu = null;

				try {
					strpagewaihu = String.valueOf(pagewaihu);
				} catch (Exception e) {
					e.printStackTrace();
				}

				hh.put("page", strpagewaihu);

				if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().telephone)) {
					hh.put("AdvisorPhone",
							mApp.getUserInfo_Xfb().telephone);
				} else {
					hh.put("AdvisorPhone", "");
				}

				// Parses items under the "BatchInfo" element of the 443.aspx response.
				queryResult = HttpApi.getQueryScoreResultByPullXml(
						"443.aspx", hh, "BatchInfo",
						OutboundTask.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<OutboundTask> result) {
			if (dialog != null && dialog.isShowing()) {
				if (EntrustListActivity.this != null
						&& !EntrustListActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}

			// Removing the header before every result means only the success branch adds it back.
			// Failure states therefore show no header.
			if (xfb_outbound_header != null) {
				pull_list_outbound.removeHeaderView(xfb_outbound_header);
			}

			if (result != null) {
				// Success requires ResultCode "100", a non-empty list and a non-empty TotalCount.
				// Anything else falls to the "暂时还没有外呼任务哦!" state.
				if ("100".equals(result.ResultCode)
						&& result.getList() != null
						&& result.getList().size() > 0
						&& !StringUtils.isNullOrEmpty(result.TotalCount)) {

					try {
						totalcount = Integer.valueOf(result.TotalCount);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// A zero total, even with rows returned, is shown as the no-task state.
					if (totalcount > 0) {
						if (pagewaihu == 1) {
							outboundtasks = result.getList();
						} else {
							outboundtasks.addAll(result.getList());
						}

						pull_list_entrust.setVisibility(View.GONE);
						ll_search_entrust.setVisibility(View.GONE);
						tv_none_mobile.setVisibility(View.GONE);

						// Each header field shows empty text when the server leaves it out.
						if (!StringUtils.isNullOrEmpty(result.UnFinishedBatchCount)) {
							tv_incomplete.setText(result.UnFinishedBatchCount);
						} else {
							tv_incomplete.setText("");
						}

						if (!StringUtils.isNullOrEmpty(result.FinishedBatchCount)) {
							tv_completed.setText(result.FinishedBatchCount);
						} else {
							tv_completed.setText("");
						}

						if (!StringUtils.isNullOrEmpty(result.TotalBatchCount)) {
							tv_total_batch.setText(result.TotalBatchCount);
						} else {
							tv_total_batch.setText("");
						}
						if (!StringUtils.isNullOrEmpty(result.LastEffectEndTime)) {
							tv_to_date.setText(result.LastEffectEndTime);
						} else {
							tv_to_date.setText("");
						}

						pull_list_entrust.setVisibility(View.GONE);

						pull_list_outbound.setVisibility(View.VISIBLE);

						pull_list_outbound.addHeaderView(xfb_outbound_header);

						// For example, totalcount 45 at pagewaihu 2 gives 45 > 40, so more remain.
						// At page 3, 45 > 60 is false and the footer is removed. When more remain,
						// a missing footer is added and an attached one is removed.
						if (totalcount > pagewaihu * PAGESIZE) {
							if (pull_list_outbound.getFooterViewsCount() == 0) {
								pull_list_outbound.addFooterView(moreView);
								tv_more_text.setText("加载中...");
							} else if (pull_list_outbound.getFooterViewsCount() > 0) {
								pull_list_outbound.removeFooterView(moreView);
							}
						} else {
							if (pull_list_outbound.getFooterViewsCount() > 0) {
								pull_list_outbound.removeFooterView(moreView);
							}
						}

						// The adapter is created once and then fed the same outboundtasks
						// reference on later pages.
						if (outboundAdapter == null) {
							pull_list_entrust.setVisibility(View.GONE);
							outboundAdapter = new OutboundApapter(mContext,
									outboundtasks);
							pull_list_outbound.setAdapter(outboundAdapter);
						} else {
							pull_list_entrust.setVisibility(View.GONE);
							outboundAdapter.updateDatas(outboundtasks);
						}

					} else {
						pull_list_entrust.setVisibility(View.GONE);
						pull_list_outbound.setVisibility(View.GONE);
						tv_none_mobile.setVisibility(View.VISIBLE);
						tv_none_mobile.setText("暂时还没有外呼任务哦");
						ll_search_entrust.setVisibility(View.GONE);
					}
				} else {
					pull_list_entrust.setVisibility(View.GONE);
					pull_list_outbound.setVisibility(View.GONE);
					tv_none_mobile.setVisibility(View.VISIBLE);
					tv_none_mobile.setText("暂时还没有外呼任务哦!");
					ll_search_entrust.setVisibility(View.GONE);
				}

			} else {
				// A null result comes from an exception in doInBackground and is reported as a
				// network error.
				pull_list_entrust.setVisibility(View.GONE);
				pull_list_outbound.setVisibility(View.GONE);
				tv_none_mobile.setVisibility(View.VISIBLE);
				tv_none_mobile.setText("网络连接错误，请检查您的网络");
				ll_search_entrust.setVisibility(View.GONE);
			}

			// Clearing the flag lets the outbound onScroll mark the last row again for the next
			// page.
			isJudgeWaiHuLoading = false;
			pull_list_outbound.onRefreshComplete();
		}
	}
}
