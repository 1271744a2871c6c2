/*
 * Lists the projects named in a customer footprint passed as the customer_footprint extra. Without
 * that extra, no request is made and the no-data text shows at once. BrowseListAsy sends the
 * footprint with the user id and replaces the shared list. Tapping a row that has a wapurl opens
 * XfWapDetailActivity with it under the xf_url extra.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.RecommendBrouseAdpter;
import solrinor.app.xfb.entity.QiankeLoupanInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 客户足迹：潜客7天内浏览过的楼盘,点击打开楼盘页
 */
public class RecommendedBrouseActivity extends BaseActivity {
	private ListView lv_browse;
	private TextView tv_nodata;
	/**
	 * Sent unchanged as a request parameter. Its emptiness alone decides whether any request is
	 * made.
	 */
	private String customer_footprint;
	private ArrayList<QiankeLoupanInfo> list = new ArrayList<QiankeLoupanInfo>();
	private RecommendBrouseAdpter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_recommended_browse_list, 1);
		setTitle("返回", "客户足迹", "");
		Analytics.showPageView("新房帮app-2.6.1-客户足迹");
		customer_footprint = getIntent().getStringExtra("customer_footprint");
		lv_browse = (ListView) findViewById(R.id.lv_browse);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		adapter = new RecommendBrouseAdpter(mContext, list);
		lv_browse.setAdapter(adapter);
		lv_browse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QiankeLoupanInfo info = list.get(position);
				// Rows without a page address ignore the tap.
				if (!StringUtils.isNullOrEmpty(info.wapurl)) {
					Intent intent = new Intent(mContext, XfWapDetailActivity.class);
					intent.putExtra("xf_url", info.wapurl);
					startActivityForAnima(intent);
				}
			}
		});
		// Skips the request entirely, so neither the dialog nor the timeout toast can appear.
		if (StringUtils.isNullOrEmpty(customer_footprint)) {
			tv_nodata.setVisibility(View.VISIBLE);
		} else {
			new BrowseListAsy().execute("397.aspx");
		}
	}

	class BrowseListAsy extends AsyncTask<String, Void, QueryResult<QiankeLoupanInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected QueryResult<QiankeLoupanInfo> doInBackground(String... params) {
			QueryResult<QiankeLoupanInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			// Both parameters are read from the activity's fields when the task runs on its worker
			// thread.
			map.put("customer_footprint", customer_footprint);
			try {
				result = HttpApi.getQueryResultByPullXml(params[0], map, "one", QiankeLoupanInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<QiankeLoupanInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result, after an exception, clears the list and shows the timeout toast. A
			// result with a null list clears it silently. Otherwise the server's rows replace the
			// list.
			list.clear();
			if (result != null && result.getList() != null) {
				list.addAll(result.getList());
			} else if (result == null) {
				toast("网络连接超时，请稍后再试!");
			}
			adapter.notifyDataSetChanged();
			// The no-data text reflects the final list size on every outcome.
			tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
