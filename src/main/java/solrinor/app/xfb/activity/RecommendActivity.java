/*
 * Fetches the list of recommended apps once in onCreate through RecommendListAsy and shows it.
 * Tapping a row that has an appurl opens that address with an ACTION_VIEW intent. The task
 * replaces the shared list that the adapter reads and toggles the no-data text.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

import solrinor.app.xfb.adapter.RecommendAppAdapter;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RecommendAppInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 推荐应用：列出推荐的应用,点击打开下载地址
 */
public class RecommendActivity extends BaseActivity {
	private ListView lv_recommend;
	private TextView tv_nodata;
	private ArrayList<RecommendAppInfo> list = new ArrayList<RecommendAppInfo>();
	private RecommendAppAdapter<RecommendAppInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_recommend, 1);
		setTitle("返回", "推荐应用", "");
		Analytics.showPageView("新房帮app-2.6.1-推荐应用");
		lv_recommend = (ListView) findViewById(R.id.lv_recommend);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		adapter = new RecommendAppAdapter<RecommendAppInfo>(mContext, list);
		lv_recommend.setAdapter(adapter);
		lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecommendAppInfo info = list.get(position);
				// Rows without an address do nothing and are not tracked.
				if (StringUtils.isNullOrEmpty(info.appurl)) {
					return;
				}
				Analytics.trackEvent("新房帮app-2.6.1-推荐应用", "点击", info.appname);
				try {
					// When no installed app can handle the address, the ActivityNotFoundException
					// is caught and the user gets a toast instead of a crash.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.appurl)));
				} catch (ActivityNotFoundException e) {
					toast("无法打开下载地址");
				}
			}
		});
		new RecommendListAsy().execute("409.aspx");
	}

	class RecommendListAsy extends AsyncTask<String, Void, QueryResult<RecommendAppInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected QueryResult<RecommendAppInfo> doInBackground(String... params) {
			QueryResult<RecommendAppInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			// The only request parameter is the platform name.
			map.put("os", "android");
			try {
				result = HttpApi.getQueryResultByPullXml(params[0], map, "one", RecommendAppInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<RecommendAppInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Three outcomes. A null result, after an exception, empties the list and shows the
			// timeout toast. A result with a null list empties it without a toast. Otherwise the
			// server's rows replace the list.
			list.clear();
			if (result != null && result.getList() != null) {
				list.addAll(result.getList());
			} else if (result == null) {
				toast("网络连接超时，请稍后再试!");
			}
			adapter.notifyDataSetChanged();
			// Shown whenever the list ended up empty, including after failures.
			tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
