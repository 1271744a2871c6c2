/*
 * Lists customer orders 20 at a time from the server, with scroll-to-bottom paging and
 * pull-to-refresh. Every onResume reloads from page 1. Near the bottom, the scroll listener raises
 * the page number and fetches more while the adapter holds fewer items than the server total. Each
 * fetch runs getOrdersAsy, which shares page, count, mRobOrderInfos and isLoading with the
 * listeners. On result "11700" it saves max_did, then replaces the list (page 1) or appends to it
 * (later pages), and toggles the footer and the empty state. Any other result shows a failure
 * text. A null result shows the error image and a toast.
 */
package com.solvivo.solrinor.activity;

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

import com.solvivo.app.activity.adapter.RobCustomerAdapter;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.RobOrderInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.Callback_activity;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.app.view.PullToRefreshListView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抢客户界面
 */
public class ChannelCustomerActivity extends BaseActivity implements PullToRefreshListView.UpDate{
	
	private TextView tv_nodata;
	private ImageView iv_nodata;
	private ImageView iv_error;
	private PullToRefreshListView lv_detail;
	private ArrayList<RobOrderInfo> mRobOrderInfos = new ArrayList<RobOrderInfo>();
	private RobCustomerAdapter adapter;
	/**
	 * Server total, compared with the adapter size to decide further paging and with page *
	 * pagesize to decide the footer.
	 */
	private int count = 0;//数据的总条数
	private LayoutInflater inflater;
	private TextView tv_more_text;
	private View moreView;
	/**
	 * Set by onScroll when the last row is visible, and consumed by onScrollStateChanged once
	 * scrolling stops.
	 */
	Boolean isLastRow = false;
	int firstItem = 0;
	private int page = 1;
	private int pagesize=20;
	private LinearLayout ll_header_right;
	
	String user_key_flag;
	int select=0;
	private String ds_qrcode;
	public boolean isLoading;
	private RelativeLayout rl_main;
	
	
	/** 可见项目末尾的位置 */
	int lastItem;

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// For example, with 20 items loaded and count 45, page 2 is requested. Once the
				// adapter holds all 45, no more requests are made.
				if (adapter.getCount() < count) {
					page = page + 1;
					new getOrdersAsy().execute();
					// Cleared so that later idle events do not request pages again until onScroll
					// sees the bottom once more.
					isLastRow = false;
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			firstItem = firstVisibleItem;
			UtilsLog.e("firstItem......", firstItem+"");
			// Requiring firstVisibleItem != 0 keeps a short list that fits entirely on screen from
			// being treated as scrolled to the bottom.
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && firstVisibleItem != 0) {
				isLastRow = true;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user who is not logged in is sent to login with "date" = "2" and the known username,
		// and this screen finishes. The setup below still runs on this instance.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo() != null) {
				intent.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(intent);
			finish();
		}
		setView(R.layout.channel_customer, 1);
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
			if (mApp.getUserInfo() != null) {
				intent1.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(intent1);
			finish();
		}
		UtilsLog.e("msg", "onNewIntent");
		// A non-empty value makes onResume update the chat database state with the stored key and
		// purpose.
		user_key_flag=intent.getStringExtra("user_key");
	}
	
	@Override
	protected void onResume() {
		rl_main.postInvalidate();
		ShareUtils shareutil = new ShareUtils(mContext);
		// Share keys are the userid followed by a suffix, e.g. userid "42" gives "42user_key" and
		// "42purpose".
		String user_key = shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo().userid + "user_key");
		String purpose=shareutil.getStringForShare("qiangdaninfo", mApp.getUserInfo().userid + "purpose");
		ChatDbManager chatDbManager=new ChatDbManager(mContext);
		if (!StringUtils.isNullOrEmpty(user_key_flag)) {
			chatDbManager.updateState_Secretary(user_key,purpose);
		}
		// Resets to page 1 on every return to the screen, so the list is always rebuilt from the
		// start.
		reloadData();
		super.onResume();
	}

	private void initView() {
		lv_detail = (PullToRefreshListView) findViewById(R.id.lv_detail);
		iv_error=(ImageView) findViewById(R.id.iv_error);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		rl_main=(RelativeLayout) findViewById(R.id.rl_main);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreView = inflater.inflate(R.layout.more, null);
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		ll_header_right=(LinearLayout) findViewById(R.id.ll_header_right);
		// The adapter starts with this list. Later page-1 results replace the field's reference,
		// so updates reach the adapter only through updateDatas.
		adapter = new RobCustomerAdapter(mContext, mRobOrderInfos,null,0);
		lv_detail.setAdapter(adapter);
		iv_nodata=(ImageView) findViewById(R.id.iv_nodata);
		adapter.setDownApartment(new Callback_activity() {
			
			@Override
			public void changeToDown(int tag, boolean isRefresh) {
				// Any adapter callback of this kind reloads the list from page 1.
				reloadData();
			}

			@Override
			public void callback_peerComment(String position, String userid) {
				
			}

			@Override
			public void callback_peerComment(String position, String newcode,
					String orderOptResult) {
				
			}
		});
		
	}
	
	/**
	 * 从第一页重新加载订单
	 */
	private void reloadData() {
		// With page 1, the fetch shows the loading dialog, replaces rather than appends, and
		// scrolls to the top.
		page = 1;
		new getOrdersAsy().execute();
	}
	
	private void registerListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_header_left:
					finish();
					break;
				case R.id.ll_header_right:
					Intent intent = new Intent(mContext, RobRecordActivity.class);
					startActivityForAnima(intent);
					break;
				case R.id.btn_rob_customer:
					Analytics.trackEvent("新房帮app-2.6.1-抢客户", "点击", "抢客户");
					new getOrdersAsy().execute();
					break;
					case R.id.iv_error:
						// Retries the current page without resetting it.
						new getOrdersAsy().execute();
						break;
				default:
					break;
				}
			}
		};
		iv_error.setOnClickListener(onClickListener);
		
		ll_header_right.setOnClickListener(onClickListener);
		lv_detail.setOnScrollListener(onScrollListener);
		lv_detail.setUpDate(this);
		
		lv_detail.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Analytics.trackEvent("新房帮app-2.6.1-抢客户", "下滑", "刷新");
				UtilsLog.e("firstItem",firstItem+"");
				// A pull only reloads when the list is scrolled to its top row. Otherwise it just
				// closes the refresh indicator.
				if (firstItem!=0) {
					isLoading=false;
					lv_detail.onRefreshComplete();
				} else if (!isLoading) {
					reloadData();
				}
			}
		});
	}
	
	/**
	 * 获取订单列表
	 */
	class getOrdersAsy extends AsyncTask<String, Void, QueryScoreResult<RobOrderInfo>> {
		Dialog dialog=null;
		@Override
		protected void onPreExecute() {
			// The blocking dialog appears only for the first page. Later pages show the footer
			// text instead.
			if (page == 1) {
			dialog=Utils.showProcessDialog(mContext, "正在获取订单...");
		}
			super.onPreExecute();
		}
		@Override
		protected QueryScoreResult<RobOrderInfo> doInBackground(String... params) {
			QueryScoreResult<RobOrderInfo> mOrderInfoBoolean = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				map.put("page", page + "");
				map.put("pagesize", pagesize+"");
				// An exception leaves the result null, which shows the error image and a network
				// toast.
				mOrderInfoBoolean = HttpApi.getQueryScoreResultByPullXml("254.aspx",map, "one",RobOrderInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mOrderInfoBoolean;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<RobOrderInfo> result) {
				if (dialog!=null&&dialog.isShowing()&&ChannelCustomerActivity.this!=null&&!ChannelCustomerActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "11700" is the only result code treated as success here.
				if (result.result.equals("11700")) {
					//保存 max_did
					ShareUtils share=new ShareUtils(ChannelCustomerActivity.this);
					// Stored in the same "qiangdaninfo" share as the user key, under the userid
					// followed by "max_did".
					share.setStringForShare("qiangdaninfo", mApp.getUserInfo().userid+"max_did", result.max_did);
							if (page == 1) {
								mRobOrderInfos.clear();
								// Page 1 takes the server's list object itself. Later pages append
								// to whichever list is current.
								mRobOrderInfos=result.getList();
							} else {
								mRobOrderInfos.addAll(result.getList());
						}
						// An empty count keeps the total from the previous response.
						if (!StringUtils.isNullOrEmpty(result.count)) {
							count=Integer.valueOf(result.count);
						}
	
						if (mRobOrderInfos!= null && mRobOrderInfos.size() != 0) {
							iv_nodata.setVisibility(View.GONE);
							lv_detail.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							iv_error.setVisibility(View.GONE);
							
							// With count 45 the footer stays after page 2 (45 > 40) and is removed
							// after page 3 (45 > 60 is false).
							if (count > page * pagesize) {
								if (lv_detail.getFooterViewsCount() == 0) {
									lv_detail.addFooterView(moreView);
									tv_more_text.setText("正在加载...");
								}
							} else {
								if (lv_detail.getFooterViewsCount() > 0) {
									lv_detail.removeFooterView(moreView);
								}
							}
							// The adapter is handed the current list because page 1 may have
							// replaced the reference.
							adapter.updateDatas(mRobOrderInfos,null,0);
							if (page == 1) {
								lv_detail.setSelection(0);
							}
							rl_main.postInvalidate();
							rl_main.postInvalidateDelayed(100);
						} else {
							lv_detail.setVisibility(View.GONE);
							tv_nodata.setText("您暂时没有客户推送哦！");
							tv_nodata.setVisibility(View.VISIBLE);
							iv_nodata.setVisibility(View.VISIBLE);
							iv_error.setVisibility(View.GONE);
						}
				} else {
					lv_detail.setVisibility(View.GONE);
					tv_nodata.setText("订单获取失败");
					tv_nodata.setVisibility(View.VISIBLE);
					iv_error.setVisibility(View.GONE);
				}
			} else {
				lv_detail.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				iv_error.setVisibility(View.VISIBLE);
				toast("网络错误");
			}
			// Runs on every outcome, so pull-to-refresh always ends and a new pull may load again.
			isLoading=false;
			lv_detail.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void upDateRefresh() {
		
	}
	
	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.cancelMycounts();
	}

}
