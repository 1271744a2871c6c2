/*
 * Shows the signed-in user's bid history as a paged list, with summary totals above it. onCreate
 * loads the user and starts GetHistoryAsy for page 1. Its onPostExecute either replaces or extends
 * datalist, refreshes the totals, adds or removes the loading footer and notifies or creates the
 * adapter. The scroll listener and the error-image click start further fetches. All of these share
 * page, count, datalist and isLastRow, and the scroll listener advances page before each new
 * fetch.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.BidHistoryInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class BidhistoryListActivity extends BaseActivity{
	private LayoutInflater inflater;
	private TextView tv_nodata;//没有数据显示
	private LinearLayout ll_top;
	private ListView lv_history;
	private HistoryAdapter adapter;
	private TextView tv_money;//金额
	private TextView tv_score;//积分
	private TextView tv_400_num;
	private ImageView iv_error;//错误提示图
	private UserInfo userinfo;
	/**
	 * Replaced by the server list on page 1 and appended to on later pages. HistoryAdapter reads
	 * this field on every call, so replacing the reference is enough for it to see new data.
	 */
	private ArrayList<BidHistoryInfo> datalist = new ArrayList<BidHistoryInfo>();
	/**
	 * Total number of bids reported by the server. It is compared with the adapter's row count and
	 * with page * pagesize to decide whether more pages remain.
	 */
	private int count = 0;
	/**
	 * Page numbers start at 1. The value is incremented before each follow-up fetch and
	 * decremented again if that fetch returns nothing.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * Inflated once so the same instance can later be found and removed by removeFooterView.
	 */
	private View moreView;
	private TextView tv_more_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Analytics.showPageView("新房帮app-2.6.1-竞标历史查询页");
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_bidhistory_list, 1);
		setTitle("返回", "竞标历史", "");
		initViews();
		registerListener();
		userinfo = mApp.getUserInfo_Xfb();
		// userinfo must be assigned before the task runs, because doInBackground reads
		// userinfo.userid.
		new GetHistoryAsy().execute();
	}
	private void initViews(){
		lv_history = (ListView) findViewById(R.id.lv_history);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_400_num = (TextView) findViewById(R.id.tv_400_num);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreView = inflater.inflate(R.layout.xfb_more, null);
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
	}
	
	private void registerListener(){
		lv_history.setOnScrollListener(onScrollListener);
		iv_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The error image is only shown after page 1 fails, so this retry runs with page
				// still at 1.
				new GetHistoryAsy().execute();
			}
		});
	}
	
	class GetHistoryAsy extends
	AsyncTask<String, Void, QueryResult<BidHistoryInfo>> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			// Only page 1 shows a blocking dialog. onPostExecute dismisses it under the same page
			// == 1 test, so page must not change while this task is running.
			if (page == 1) {
				dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等...");
			}
			super.onPreExecute();
		}

		protected QueryResult<BidHistoryInfo> doInBackground(
				String... params) {
			QueryResult<BidHistoryInfo> result = null;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", userinfo.userid);
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			try {
				result = HttpApi
						.getQueryResultByPullXml(
								"197.aspx", map,
								"one", BidHistoryInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onPostExecute(QueryResult<BidHistoryInfo> result) {
			if (page == 1) {
				dialog.dismiss();
			}
			// A null result on page 1 hides everything except the retry image. On a later page,
			// page is decremented so the next scroll requests the same page again.
			if (null == result) {
				if (page == 1) {
					iv_error.setVisibility(View.VISIBLE);
					ll_top.setVisibility(View.GONE);
					lv_history.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
				} else {
					page--;
					toast("网络错误");
				}
			} else {
				// Views change only when the result code equals "9900". Any other code leaves the
				// screen as it was.
				if (result.result.equals("9900")) {
					ll_top.setVisibility(View.VISIBLE);
					lv_history.setVisibility(View.VISIBLE);
					iv_error.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
					if(page==1){
						datalist = result.getList();
					}else{
						datalist.addAll(result.getList());
					}
					// An empty bid_count keeps the previous count. A value that is not a number
					// makes Integer.valueOf throw NumberFormatException.
					if (!StringUtils.isNullOrEmpty(result.bid_count))
						count = Integer.valueOf(result.bid_count);
					// With zero bids, only the no-data text is shown, replacing the totals and the
					// list.
					if (count == 0) {
						ll_top.setVisibility(View.GONE);
						lv_history.setVisibility(View.GONE);
						iv_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
					if (!StringUtils.isNullOrEmpty(result.success_money_sum)) {
						tv_money.setText(result.success_money_sum
								.replace("元", ""));
					} else {
						tv_money.setText("0");
					}
					if (!StringUtils.isNullOrEmpty(result.success_score_sum)) {
						tv_score.setText(result.success_score_sum.replace("积分", ""));
					} else {
						tv_score.setText("0");
					}
					// Example: with count = 25 and pagesize = 10, page 2 gives 25 > 20, so the
					// footer stays. Page 3 gives 25 > 30, which is false, so the footer is
					// removed.
					if (count > page * pagesize) {
						if (lv_history.getFooterViewsCount() == 0) {
							lv_history.addFooterView(moreView);
							tv_more_text.setText("正在加载...");
						}
					} else {
						if (lv_history.getFooterViewsCount() > 0) {
							lv_history.removeFooterView(moreView);
						}
					}
					if (!StringUtils.isNullOrEmpty(result.tel400_sum)) {
						tv_400_num.setText(result.tel400_sum);
					} else {
						tv_400_num.setText("0");
					}
					// The adapter is created on the first successful response and only notified
					// after that.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new HistoryAdapter();
						lv_history.setAdapter(adapter);
					}
				}
			}
			

			super.onPostExecute(result);
		}

	}
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// isLastRow is set in onScroll when the last row becomes visible. A fetch starts only
			// once scrolling stops and fewer rows are loaded than count. Clearing the flag
			// prevents a second fetch until the end of the list is reached again.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (adapter.getCount() < count) {
					page++;
					new GetHistoryAsy().execute();
					isLastRow =false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
			// totalItemCount includes the footer view, so the flag is set when the footer itself
			// scrolls into view.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount > 0) {
				isLastRow = true;
			}

		}
	};
	int lastItem;
	Boolean isLastRow = false;
	
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalist == null ? 0 : datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so list items cannot be clicked or selected.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.xfb_bid_history_item, null);
				holder.tv_bid_num = (TextView) convertView
						.findViewById(R.id.tv_bid_num);
				holder.tv_bid_time = (TextView) convertView
						.findViewById(R.id.tv_bid_time);
				holder.tv_bid_result = (TextView) convertView
						.findViewById(R.id.tv_bid_result);
				holder.tv_bid_type = (TextView) convertView
						.findViewById(R.id.tv_bid_type);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			
			BidHistoryInfo historyInfo = datalist.get(position);
			// For "中标" rows the amount gets a leading "-" and orange text. For "未中标" and any other
			// status it is shown unsigned in the add_score colour. In every case "元" and "积分" are
			// stripped from the number.
			if(historyInfo.bid_status_cn.equals("未中标")){
				holder.tv_bid_num.setText(historyInfo.moneyscore.replace("元", "").replace("积分", ""));
				holder.tv_bid_num.setTextColor(getResources().getColor(R.color.add_score));
			}else if(historyInfo.bid_status_cn.equals("中标")){
				holder.tv_bid_num.setText("-"+historyInfo.moneyscore.replace("元", "").replace("积分", ""));
				holder.tv_bid_num.setTextColor(getResources().getColor(R.color.orange));
			}else{
				holder.tv_bid_num.setText(historyInfo.moneyscore.replace("元", "").replace("积分", ""));
				holder.tv_bid_num.setTextColor(getResources().getColor(R.color.add_score));
			}
			// The unit removed from the number is shown separately in tv_bid_type, based on which
			// of the two words moneyscore contains.
			if(historyInfo.moneyscore.contains("元")){
				holder.tv_bid_type.setText(" 元");
			}else if(historyInfo.moneyscore.contains("积分")){
				holder.tv_bid_type.setText(" 积分");
			}
			holder.tv_bid_time.setText(historyInfo.create_time);
			holder.tv_bid_result.setText(historyInfo.bid_status_cn);
			return convertView;
		}

		class viewHolder {
			public TextView tv_bid_num;
			public TextView tv_bid_time;
			public TextView tv_bid_result;
			public TextView tv_bid_type;

		}

	}
}
