/*
 * Shows the customer orders pushed to the logged-in user as a pull-to-refresh list, 20 per page.
 * Every load goes through getOrdersAsy, which reads the shared page field. reloadData resets it to
 * 1 for onResume, pull-down refresh and the adapter callback, while the scroll listener increments
 * it when the list stops at its last row and the server's total is not yet reached. Page 1 results
 * replace mRobOrderInfos and later pages are appended, then the whole list goes to the adapter.
 * The server's max_did is stored per user in shared preferences, beside the user_key and purpose
 * values that onResume reads.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.RobCustomerAdapter;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RobOrderInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Callback_activity;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.PullToRefreshListView;

public class ChannelCustomerActivity extends BaseActivity implements PullToRefreshListView.UpDate {
	private PullToRefreshListView lv_detail;
	private View moreView;
	private TextView tv_more_text;// 加载更多
	private ImageView iv_error, iv_nodata; // 异常
	private TextView tv_nodata; // 暂无您请求的信息
	private ArrayList<RobOrderInfo> mRobOrderInfos = new ArrayList<RobOrderInfo>();
	private RobCustomerAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Total number of orders reported by the server. It keeps its last value when a response has
	 * no count, and it is compared with page*pagesize to decide on the footer and on further page
	 * loads.
	 */
	private int count = 0;
	/**
	 * Set by onScroll when the last row is visible, and cleared once the next page has been
	 * requested.
	 */
	Boolean isLastRow = false;
	int lastItem;
	/**
	 * Index of the first visible row; pull-to-refresh only reloads while it is 0.
	 */
	int firstItem = 0;
	private RelativeLayout rl_main;
	private int page = 1, pagesize = 20;// 分页，每页20条
	/** 是否正在加载 **/
	public boolean isLoading;
	private LinearLayout ll_header_right;// 抢客记录入口
	private String ds_qrcode;// 二维码
	int select = 0;
	/**
	 * Taken from the intent delivered to onNewIntent. When it is non-empty, onResume updates the
	 * chat database with the stored user_key and purpose.
	 */
	String user_key_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When not logged in, opens the login screen with "date" set to "2" and the last known
		// username, and finishes this activity.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		}

		setView(R.layout.xfb_channel_customer, 1);
		setTitle("返回", "抢客户", "抢客记录");
		Analytics.showPageView("新房帮app-2.6.1-抢客户");
		initView();
		registerListener();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!mApp.isLogined()) {
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			intent1.putExtra("date", "2");
			if (mApp.getUserInfo_Xfb() != null) {
				intent1.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent1);
			finish();
		}
		UtilsLog.e("msg", "onNewIntent");
		user_key_flag = intent.getStringExtra("user_key");
	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the foreground, so the list is reloaded from page 1
		// after the optional chat database update.
		rl_main.postInvalidate();
		ShareUtils shareutil = new ShareUtils(mContext);

		// Both keys are the user id plus a suffix, so each account keeps its own values in
		// "qiangdaninfo". getUserInfo_Xfb() is dereferenced here, so it must be non-null.
		String user_key = shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo_Xfb().userid + "user_key");
		String purpose = shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo_Xfb().userid + "purpose");

		ChatDbManager chatDbManager = new ChatDbManager(mContext);

		if (!StringUtils.isNullOrEmpty(user_key_flag)) {
			chatDbManager.updateState_Secretary(user_key, purpose);
		}

		reloadData();
		super.onResume();
	}

	private void initView() {
		lv_detail = (PullToRefreshListView) findViewById(R.id.lv_detail);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreView = inflater.inflate(R.layout.xfb_more, null);// 列表加载更多的view
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		adapter = new RobCustomerAdapter(mContext, mRobOrderInfos, null, 0);
		lv_detail.setAdapter(adapter);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		// Only changeToDown reacts, by reloading from page 1; both peer-comment callbacks do
		// nothing.
		adapter.setDownApartment(new Callback_activity() {

			@Override
			public void callback_peerComment(String userid, String tid) {
			}

			@Override
			public void callback_peerComment(String position, String tid, String newcode) {

			}

			@Override
			public void changeToDown(int tag, boolean isRefresh) {
				reloadData();
			}
		});
	}

	/**
	 * page must be reset before the task starts, because the task reads it both when requesting
	 * and when results arrive to choose between replacing and appending.
	 */
	private void reloadData() {
		page = 1;
		new getOrdersAsy().execute();
	}

	// 事件集合
	private void registerListener() {
		// 加载失败时点击重新加载
		iv_error.setOnClickListener(onClickListener);
		// 抢客记录
		ll_header_right.setOnClickListener(onClickListener);
		// 滑动监听
		lv_detail.setOnScrollListener(onScrollListener);
		lv_detail.setUpDate(this);
		lv_detail.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Analytics.trackEvent("新房帮app-2.6.1-抢客户", "下滑", "刷新");
				UtilsLog.e("firstItem", firstItem + "");
				// When the list is scrolled away from the top, the pull is just closed without
				// loading.
				if (firstItem != 0) {
					isLoading = false;
					lv_detail.onRefreshComplete();
				} else if (!isLoading) {
					reloadData();
				}
			}

		});
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A further page is requested only when the last row was reached, scrolling has
			// stopped and the adapter holds fewer rows than the server's total. Clearing isLastRow
			// makes one stop trigger one request.
			if (isLastRow && scrollState == SCROLL_STATE_IDLE && adapter.getCount() < count) {
				// 最后一行可见且不在滑动状态，再加载数据
				page = page + 1;
				new getOrdersAsy().execute();
				isLastRow = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 判断滑动到最后一个
			lastItem = firstVisibleItem + visibleItemCount;
			firstItem = firstVisibleItem;
			UtilsLog.e("firstItem......", firstItem + "");
			// A first visible index of 0 is excluded, so a list that fits on screen without
			// scrolling never triggers a next-page load.
			if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && (firstVisibleItem != 0)) {
				isLastRow = true;// 最后一行可见
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.cancelMycounts();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_left:
				finish();
				break;
			// Retries with the current page value, which is not reset here.
			case R.id.iv_error:// 重新加载
				new getOrdersAsy().execute();
				break;
			case R.id.ll_header_right:// 抢客记录
				Intent intent = new Intent(mContext, RobRecordActivity.class);
				startActivityForAnima(intent);
				break;
			case R.id.btn_rob_customer:// 抢客户
				Analytics.trackEvent("新房帮app-2.6.1-抢客户", "点击", "抢客户");
				new getOrdersAsy().execute();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void upDateRefresh() {

	}

	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	class getOrdersAsy extends AsyncTask<String, Void, QueryScoreResult<RobOrderInfo>> {

		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			// The blocking progress dialog appears only for the first page; later pages show the
			// list footer instead.
			if (page == 1 && !isFinishing())
				dialog = Utils.showProcessDialog(mContext, "正在获取订单...");
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<RobOrderInfo> doInBackground(String... params) {
			QueryScoreResult<RobOrderInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			// Parse errors and network failures both end as a null result.
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			try {
				result = HttpApi.getQueryScoreResultByPullXml("254.aspx", map, "one", RobOrderInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<RobOrderInfo> result) {
			if (dialog != null && dialog.isShowing() && ChannelCustomerActivity.this != null && !ChannelCustomerActivity.this.isFinishing()) {
				dialog.dismiss();
			}

			if (result != null) {
				// Only the result code "11700" is treated as data. Any other code shows the error
				// image and the server's message.
				if (result.result.equals("11700")) {
					ShareUtils shareUtils = new ShareUtils(ChannelCustomerActivity.this);
					shareUtils.setStringForShare("qiangdaninfo", mApp.getUserInfo_Xfb().userid + "max_did", result.max_did);
					// Page 1 takes the newly returned list in place of the old rows; later pages
					// append to the accumulated list.
					if (page == 1) {
						mRobOrderInfos.clear();
						mRobOrderInfos = result.getList();
					} else {
						mRobOrderInfos.addAll(result.getList());
					}
					if (!StringUtils.isNullOrEmpty(result.count)) {
						count = Integer.valueOf(result.count);
					}
					if (mRobOrderInfos == null || mRobOrderInfos.size() == 0) {
						lv_detail.setVisibility(View.GONE);
						tv_nodata.setText("您暂时没有客户推送哦！");
						tv_nodata.setVisibility(View.VISIBLE);
						iv_nodata.setVisibility(View.VISIBLE);
						iv_error.setVisibility(View.GONE);
					} else {
						iv_nodata.setVisibility(View.GONE);
						lv_detail.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
						iv_error.setVisibility(View.GONE);

						// 判断是否有下一页
						if (count > page * pagesize) {
							// 初始化底部加载更多的界面
							if (lv_detail.getFooterViewsCount() == 0) {
								lv_detail.addFooterView(moreView);
								tv_more_text.setText("正在加载...");
							}
						} else {
							if (lv_detail.getFooterViewsCount() > 0) {
								lv_detail.removeFooterView(moreView);
							}
						}
						// The whole accumulated list is passed on every load, and the view jumps
						// to the top only after a first-page load.
						adapter.updateDatas(mRobOrderInfos, null, 0);
						if (page == 1) {
							lv_detail.setSelection(0);
						}
						rl_main.postInvalidate();
						rl_main.postInvalidateDelayed(100);
					}
				} else {
					lv_detail.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
					iv_error.setVisibility(View.VISIBLE);

					toast(result.message);
				}
			} else {
				lv_detail.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				iv_error.setVisibility(View.VISIBLE);
				toast("网络错误");
			}
			// Runs for every outcome, so the refresh header is always closed.
			isLoading = false;
			lv_detail.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
