/*
 * Shows the user's received reviews as a paged list filtered by the all, good and bad tabs.
 * requestData maps checked_position to isgood ("2" all, "1" good, "0" bad), clears the shared
 * list, resets page to 1 and starts ShopMyAppraiseListAsy. The "more" footer instead increments
 * page and reuses the current filter through onrefresh. The task appends each page to
 * appraiseInfo, updates the tab counts, and adds or removes the footer based on the server's
 * total. onResume reloads page 1 of the current tab every time the screen is shown.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.ShopMyAppraiseAdapter;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.ShopMyAppraiseInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 我的评价
 */
public class ShopMyAppraiseActivity extends BaseActivity {

	private LayoutInflater mInflater;
	private LinearLayout ll_myappraise_all, ll_myappraise_good,
			ll_myappraise_bad;
	private TextView tv_myappraise_all, tv_myappraise_good, tv_myappraise_bad,
			tv_more_text;
	/**
	 * Index of the selected tab: 0 for all, 1 for good, 2 for bad.
	 */
	private int checked_position = 0;
	/**
	 * The list is owned by the activity and handed to the adapter; it is cleared on a tab change
	 * and appended to for each page.
	 */
	ArrayList<ShopMyAppraiseInfo> appraiseInfo = new ArrayList<ShopMyAppraiseInfo>();
	ShopMyAppraiseAdapter appraise_adapter;

	private String isgood = "2";
	private int pagesize = 10;
	private int page = 1;
	private RelativeLayout rl_myappraise_all, rl_myappraise_good,
			rl_myappraise_bad;
	private int allNum, goodNum, badNum ,allcount;
	private ListView lv_myappraiselist;
	private View moreView;
	private TextView tv_myappraise_nodata;
	/**
	 * Total row count reported by the server; it decides whether the "more" footer stays.
	 */
	private int count;
	private LinearLayout ll_myappraise_all_head , ll_myappraise_leixing;
	private String mycount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_shop_myappraise, 1);
		setTitle("返回", "我的评价", "");
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initview();
		registerListener();
		Analytics.showPageView("新房帮app-2.6.1-我的评价页");
		// onResume runs after onCreate and starts the request, so mycount is set before
		// onPostExecute parses it.
		mycount = getIntent().getStringExtra("myreply");
	}

	// 刷新方法
	private void onrefresh() {
		String url = "236.aspx";
		new ShopMyAppraiseListAsy().execute(url);
	}

	private void registerListener() {
		ll_myappraise_all.setOnClickListener(onClicker);
		ll_myappraise_good.setOnClickListener(onClicker);
		ll_myappraise_bad.setOnClickListener(onClicker);
		// 点击底部“查看更多”加载下一页
		lv_myappraiselist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Clicks on ordinary rows do nothing; only the footer loads the next page
						// with the current filter.
						if (v.equals(moreView)) { // 点击的是底部加载更多
							tv_more_text.setText("数据获取中,请稍候...");
							page++;
							if (checked_position == 0) {
								isgood = "2";
								onrefresh();
							} else if (checked_position == 1) {
								isgood = "1";
								onrefresh();
							} else if (checked_position == 2) {
								isgood = "0";
								onrefresh();
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Together with the reset of page below, this is repeated inside requestData, so returning
		// to the screen always starts from page 1.
		if (appraiseInfo != null && appraiseInfo.size() > 0) {
			appraiseInfo.clear();
		}
		page = 1;
		requestData(checked_position);
	}

	private void initview() {
		ll_myappraise_all = (LinearLayout) findViewById(R.id.ll_myappraise_all);
		ll_myappraise_good = (LinearLayout) findViewById(R.id.ll_myappraise_good);
		ll_myappraise_bad = (LinearLayout) findViewById(R.id.ll_myappraise_bad);
		tv_myappraise_all = (TextView) findViewById(R.id.tv_myappraise_all);
		tv_myappraise_good = (TextView) findViewById(R.id.tv_myappraise_good);
		tv_myappraise_bad = (TextView) findViewById(R.id.tv_myappraise_bad);
		lv_myappraiselist = (ListView) findViewById(R.id.lv_myappraiselist);
		tv_myappraise_nodata = (TextView) findViewById(R.id.tv_myappraise_nodata);
		rl_myappraise_all = (RelativeLayout) findViewById(R.id.rl_myappraise_all);
		rl_myappraise_good = (RelativeLayout) findViewById(R.id.rl_myappraise_good);
		rl_myappraise_bad = (RelativeLayout) findViewById(R.id.rl_myappraise_bad);
		ll_myappraise_all_head = (LinearLayout) findViewById(R.id.ll_myappraise_all_head);
		// The footer is inflated once here and later added to or removed from the list as needed.
		moreView = mInflater.inflate(R.layout.xfb_more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		ll_myappraise_leixing = (LinearLayout) findViewById(R.id.ll_myappraise_leixing);

	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each branch highlights the tapped tab, resets the other two backgrounds, and reloads
			// from page 1.
			switch (v.getId()) {
			case R.id.ll_myappraise_all:
				Analytics.trackEvent("新房帮app-2.6.1-我的评价页", "点击", "全部评价");
				rl_myappraise_all
						.setBackgroundResource(R.drawable.xfb_shape_round_s);
				rl_myappraise_good
						.setBackgroundResource(R.drawable.xfb_shape_round_n);
				rl_myappraise_bad
						.setBackgroundResource(R.drawable.xfb_shape_round_n);
				checked_position = 0;
				requestData(checked_position);
				break;
			case R.id.ll_myappraise_good:
				Analytics.trackEvent("新房帮app-2.6.1-我的评价页", "点击", "好评");
				rl_myappraise_all
						.setBackgroundResource(R.drawable.xfb_shape_round_n);
				rl_myappraise_good
						.setBackgroundResource(R.drawable.xfb_shape_round_s);
				rl_myappraise_bad
						.setBackgroundResource(R.drawable.xfb_shape_round_n);
				checked_position = 1;
				requestData(checked_position);
				break;
			case R.id.ll_myappraise_bad:
				Analytics.trackEvent("新房帮app-2.6.1-我的评价页", "点击", "差评");
				rl_myappraise_all
						.setBackgroundResource(R.drawable.xfb_shape_round_n);
				rl_myappraise_good
						.setBackgroundResource(R.drawable.xfb_shape_round_n);
				rl_myappraise_bad
						.setBackgroundResource(R.drawable.xfb_shape_round_s);
				checked_position = 2;
				requestData(checked_position);
				break;
			}
		}
	};

	// 请求数据
	private void requestData(int click_position) {
		// A value outside 0 to 2 starts no request and only refreshes the adapter.
		switch (click_position) {
		case 0:
			if (appraiseInfo != null) {
				appraiseInfo.clear();
			}
			isgood = "2";
			page = 1;
			String url = "236.aspx";
			new ShopMyAppraiseListAsy().execute(url);
			break;
		case 1:
			if (appraiseInfo != null) {
				appraiseInfo.clear();
			}
			isgood = "1";
			page = 1;
			String url2 = "236.aspx";
			new ShopMyAppraiseListAsy().execute(url2);
			break;
		case 2:
			if (appraiseInfo != null) {
				appraiseInfo.clear();
			}
			isgood = "0";
			page = 1;
			String url3 = "236.aspx";
			new ShopMyAppraiseListAsy().execute(url3);
			break;
		}
		// This runs before the async result arrives, so it immediately shows the now-empty list.
		if (appraise_adapter != null) {
			appraise_adapter.update(appraiseInfo);
		}
	}

	// 获取我的评价get
	class ShopMyAppraiseListAsy extends
			AsyncTask<String, Void, QueryScoreResult<ShopMyAppraiseInfo>> {
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			// Dismissing the dialog, for example with the back key, cancels the task, and
			// onPostExecute is then skipped. The dismiss inside onPostExecute also lands here, but
			// by then the task has already finished.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected QueryScoreResult<ShopMyAppraiseInfo> doInBackground(
				String... params) {

			// Any exception leaves this null, which onPostExecute treats as a failed response.
			QueryScoreResult<ShopMyAppraiseInfo> ShopMyAppraiseList = null;
			try {
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("zygwid", mApp.getUserInfo_Xfb().userid);
				params2.put("page", String.valueOf(page));
				params2.put("pagesize", String.valueOf(pagesize));
				// For the all-reviews filter ("2"), no isgood parameter is sent.
				if (isgood == "0" || isgood == "1") {
					params2.put("isgood", isgood);
				}

				ShopMyAppraiseList = HttpApi.getQueryScoreResultByPullXml(
						params[0], params2, "one", ShopMyAppraiseInfo.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return ShopMyAppraiseList;
		}

		@Override
		protected void onPostExecute(
				final QueryScoreResult<ShopMyAppraiseInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// The list is reset to visible and the no-data text hidden before the result is
			// checked.
			lv_myappraiselist.setVisibility(View.VISIBLE);
			tv_myappraise_nodata.setVisibility(View.GONE);
			// The header, counts and list are only updated when the result code is "12800".
			// Otherwise only the footer text is reset.
			if (result != null && "12800".equals(result.result)) {
				ll_myappraise_all_head.setVisibility(View.VISIBLE);
				ll_myappraise_leixing.setVisibility(View.VISIBLE);
				tv_myappraise_nodata.setVisibility(View.GONE);
				// Empty counts are treated as 0; for example, good "3" and bad "" give 3.
				allcount = (StringUtils.isNullOrEmpty(result.good) ? 0
						: Integer.valueOf(result.good))
						+ (StringUtils.isNullOrEmpty(result.bad) ? 0
								: Integer.valueOf(result.bad));
				tv_myappraise_all.setText("全部评价(" + mycount + ")");
				// A zero total from the intent hides the tabs and header and shows the "no
				// reviews" message instead.
				if (Integer.valueOf(mycount) == 0) {
					ll_myappraise_leixing.setVisibility(View.GONE);
					tv_myappraise_nodata.setVisibility(View.VISIBLE);
					tv_myappraise_nodata.setText("还没有人评价您哦！");
					ll_myappraise_all_head.setVisibility(View.GONE);
				}
				// When the count is missing, count keeps its value from the previous response.
				if (!StringUtils.isNullOrEmpty(result.count)) {
					count = Integer.valueOf(result.count);
				} else {
					tv_myappraise_all.setText("全部评价" + "(0)");
					allNum = 1;
				}
				if (!StringUtils.isNullOrEmpty(result.good)) {
					tv_myappraise_good.setText("好评(" + result.good + ")");
				} else {
					tv_myappraise_good.setText("好评" + "(0)");
					goodNum = 1;
				}
				if (!StringUtils.isNullOrEmpty(result.bad)) {
					tv_myappraise_bad.setText("差评(" + result.bad + ")");
				} else {
					tv_myappraise_bad.setText("差评" + "(0)");
					badNum = 1;
				}
				// 添加FootView布局
				if (page == 1 && pagesize < count
						&& lv_myappraiselist.getFooterViewsCount() < 1) {
					if (moreView != null) {
						lv_myappraiselist.addFooterView(moreView);
					}
					// 如果数据加载显示完了，就将FootView布局移除了
				} else if (pagesize * page >= count
						&& lv_myappraiselist.getFooterViewsCount() > 0) {
					lv_myappraiselist.removeFooterView(moreView);
				}

				// New rows are appended so earlier pages stay in view. The adapter is created on
				// the first non-empty response and updated after that.
				if (result.getList() != null && result.getList().size() > 0) {
					appraiseInfo.addAll(result.getList());
					if (appraise_adapter == null) {
						appraise_adapter = new ShopMyAppraiseAdapter(mContext,
								appraiseInfo);
						lv_myappraiselist.setAdapter(appraise_adapter);
					} else {
						appraise_adapter.update(appraiseInfo);
					}
					lv_myappraiselist.postInvalidate();
				} else {
					lv_myappraiselist.postInvalidate();
				}
			}
			// The footer text is reset on every outcome, so a failed "more" request does not stay
			// stuck on the loading text.
			tv_more_text.setText("点击查看更多");
		}
	}

}
