/*
 * Shows a paged list of abandoned customers for the signed-in seller, fetched from the server by
 * GiveUpAsy. onCreate builds the views and starts the task for page 1. When scrolling stops with
 * the last row visible and fewer rows loaded than the server's total, the scroll listener
 * increments page and starts another task. onPostExecute merges that page into giveUpList,
 * rebuilds the adapter's row maps, and shows the list, the empty text or the error panel. Tapping
 * the error panel reruns the task for the current page.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solrinor.app.xfb.entity.GiveUpCustomerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 新房帮 放弃客户记录列表
 *
 */
public class GiveUpCustomerActivity extends BaseActivity {

	private ListView listView;
	private List<GiveUpCustomerInfo> giveUpList;
	/**
	 * Backing data for the SimpleAdapter; the adapter holds this same instance, so it is changed
	 * in place and never reassigned.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private TextView tv_none;
	private LinearLayout ll_error;
	/**
	 * Set by onScroll when the end of the list is visible; read and reset in onScrollStateChanged.
	 */
	private boolean isLastRow = false;
	private int page = 1;
	private final int pageSize = 20;
	private boolean isLoading;
	/**
	 * Total record count reported by the server; paging stops once the loaded rows reach it.
	 */
	private int count;
	private View moreView;
	private TextView tv_more_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_give_up_customer, 1);
		setTitle("返回", "放弃客户记录", "");
		Analytics.showPageView("新房帮app-2.6.1-放弃客户记录");
		initView();
		new GiveUpAsy().execute();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_give_up_customer);
		tv_none = (TextView) findViewById(R.id.tv_none);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		moreView = LayoutInflater.from(this).inflate(R.layout.xfb_more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);

		adapter = new SimpleAdapter(GiveUpCustomerActivity.this.mContext,
				list, R.layout.xfb_give_up_customer_item, new String[] { "info",
						"time" }, new int[] { R.id.tv_giveup_customer_info,
						R.id.tv_giveup_customer_time });
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isLastRow) {
					// Compares loaded rows with the server total; for example, 20 loaded with
					// count 45 requests page 2.
					if (adapter.getCount() < count) {
						if (listView.getFooterViewsCount()==0) {
							listView.addFooterView(moreView);
							tv_more_text.setText("加载中...");
						}
						page=page+1;
						// Cleared so a later idle event cannot start a second request until
						// onScroll flags the last row again.
						isLastRow=false;
						new GiveUpAsy().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount >= totalItemCount)
						&& !isLoading) {
					isLastRow = true;
				}
			}

		});
		ll_error.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new GiveUpAsy().execute();
					}
				});
	}
	
	class GiveUpAsy extends
			AsyncTask<String, Void, QueryScoreResult<GiveUpCustomerInfo>> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			// Only the first page shows the blocking progress dialog; later pages rely on the
			// footer text instead.
			if (page == 1) {
				dialog = Utils.showProcessDialog(mContext, "正在加载...");
			}
			// Set synchronously inside execute() on the UI thread, so onScroll stops flagging the
			// last row while this request runs.
			isLoading = true;
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<GiveUpCustomerInfo> doInBackground( String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("SellerId", mApp.getUserInfo_Xfb().userid);
			map.put("CurrentPage", page + "");
			// Matches the pageSize field used for the footer check in onPostExecute.
			map.put("PageSize", "20");

			QueryScoreResult<GiveUpCustomerInfo> result = null;
			try {
				result = HttpApi.getQueryScoreResultByPullXml("430.aspx", map,
						"maininfo",GiveUpCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<GiveUpCustomerInfo> result) {
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if (result.result.equals("100")) {
					if (page == 1) {
						// The first page replaces the accumulated records, and later pages are
						// appended to them.
						giveUpList = result.getList();
					}
					else {
						giveUpList.addAll(result.getList());
					}
					 count=Integer.valueOf(result.count);
					 listView.setVisibility(View.VISIBLE);
					 tv_none.setVisibility(View.GONE);
					 ll_error.setVisibility(View.GONE);
					 // With pageSize 20 and count 45, page 2 covers 40 < 45 and keeps the footer;
					 // page 3 covers 60 >= 45 and removes it.
					 if (page*pageSize >= count) {
						if (listView.getFooterViewsCount()>0) {
							listView.removeFooterView(moreView);
						}
					}else {
						if (listView.getFooterViewsCount()==0) {
							listView.addFooterView(moreView);
							tv_more_text.setText("上滑加载更多");
						}
					}
					// Clears the adapter's list in place, then rebuilds it from the whole
					// giveUpList rather than only the new page.
					list.removeAll(list);
					for (GiveUpCustomerInfo info : giveUpList) {
						String phone="";
						if (!StringUtils.isNullOrEmpty(info.phone)) {
							// Keeps the first three characters and everything from index 7, so
							// 13812345678 becomes 138****5678; a non-empty phone needs at least
							// seven characters.
							phone=info.phone.substring(0, 3)+"****"+info.phone.substring(7);
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("info", info.realname + ", " + info.projname
								+ ", " + phone);
						map.put("time", info.createtime);
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} else if (result.result.equals("101")) {
					listView.setVisibility(View.GONE);
					tv_none.setVisibility(View.VISIBLE);
					ll_error.setVisibility(View.GONE);
					tv_none.setText("暂无放弃客户记录");
				} else {
					listView.setVisibility(View.GONE);
					tv_none.setVisibility(View.GONE);
					toast(result.message);
					ll_error.setVisibility(View.VISIBLE);
				}
			} else {
				listView.setVisibility(View.GONE);
				tv_none.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				toast("网络错误");
			}
			// Reset on every branch, including failures, so scrolling can trigger the next load
			// again.
			isLoading = false;
			super.onPostExecute(result);
		}

	}

}
