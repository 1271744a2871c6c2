/*
 * Fetches LouPanDetails entries for the code passed in the "Newcode" intent extra and shows them
 * in a list. onCreate sets the layout and title, then initView binds the adapter to loupandetails
 * before LouPanDynamicAsy starts, so the task's results have a list to fill. The task queries
 * "331.aspx", appends the parsed items to that shared list and switches between the list and the
 * no-data text.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.LouPanDetailsAdapter;
import solrinor.app.xfb.entity.LouPanDetails;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

public class LouPanDynamicActivity extends BaseActivity {
	/**
	 * This list is shared with the adapter. Items are only appended to it, so notifyDataSetChanged
	 * is enough to show them.
	 */
	private ArrayList<LouPanDetails> loupandetails = new ArrayList<LouPanDetails>();
	private ListView lv_list;
	private TextView tv_nodata;
	private LouPanDetailsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(R.layout.xfb_housesdynamic, 1);
		setTitle("返回", "楼盘动态", "");

		initView();
		new LouPanDynamicAsy().execute();
		
		Analytics.showPageView("新房帮app-2.6.1-在售项目列表-楼盘动态");
	}

	private void initView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		adapter = new LouPanDetailsAdapter(LouPanDynamicActivity.this,
				loupandetails);
		lv_list.setAdapter(adapter);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	class LouPanDynamicAsy extends AsyncTask<Void, Void, QueryResult<LouPanDetails>> {
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			// The dialog is skipped when the activity is already finishing, and mDialog then stays
			// null.
			if (LouPanDynamicActivity.this != null
					&& !LouPanDynamicActivity.this.isFinishing()) {
				mDialog = Utils.showProcessDialog(mContext, "正在加载...");
			}
			super.onPreExecute();
		}

		@Override
		protected QueryResult<LouPanDetails> doInBackground(Void... params) {
			QueryResult<LouPanDetails> queryresult = null;
			HashMap<String, String> map = new HashMap<String, String>();
			// If the extra is missing, the value sent is null.
			map.put("newcode",getIntent().getStringExtra("Newcode") );
			try {
				// Parses items under the "loupandongtai" element into LouPanDetails objects.
				queryresult = HttpApi.getQueryResultByPullXml("331.aspx",
						map,"loupandongtai", LouPanDetails.class);
			} catch (Exception e) {
			}
			// Any exception leaves the result null, which onPostExecute shows as a network-check
			// toast.
			return queryresult;
		}

		@Override
		protected void onPostExecute(QueryResult<LouPanDetails> queryresult) {
			if (mDialog != null && LouPanDynamicActivity.this != null
					&& !LouPanDynamicActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
			if (queryresult != null) {
				if (!StringUtils.isNullOrEmpty(queryresult.outcode)
						&& "100".equals(queryresult.outcode)) {
					if (queryresult.getList()
							!= null && queryresult.getList()
							.size() > 0) {
						loupandetails.addAll(queryresult
								.getList());
						adapter.notifyDataSetChanged();
						lv_list.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
					} else {
						lv_list.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
				} else {
					toast(queryresult.outmessage);
				}
			} else {
				toast("请检查网络是否连接上....");
			}
			super.onPostExecute(queryresult);
		}
	}
}
