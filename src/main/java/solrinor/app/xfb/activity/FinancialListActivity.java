/*
 * Shows one of two transaction histories, chosen with two tab buttons: wallet entries (tag 0,
 * FinancialDetails rows from 285.aspx) or red-packet entries (tag 1, RedBagInfo rows from
 * 271.aspx). The starting tab comes from the "tag" intent extra. Every switch goes through
 * showTab, which sets the shared tag field and the button states and then starts a
 * FinancialListAsy that captures that tag. A result is passed to FinancialDetailsAdapter, together
 * with its tag, only if it still matches the current tab, so the adapter always knows which row
 * type it holds.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.FinancialDetailsAdapter;
import solrinor.app.xfb.entity.FinancialDetails;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.RedBagInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 资金明细：钱包收支(tag 0)和红包收支(tag 1)两个标签,点条目看订单详情
 */
public class FinancialListActivity extends BaseActivity {
	private Button btn_money, btn_redbag;
	private ListView lv_financial;
	private TextView tv_nodata;
	private FinancialDetailsAdapter adapter;
	/** 0资金明细 1红包明细 */
	private int tag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_financialdetail_list, 1);
		setTitle("返回", "资金明细", "");
		Analytics.showPageView("新房帮app-2.6.1-资金明细");
		tag = getIntent().getIntExtra("tag", 0);
		btn_money = (Button) findViewById(R.id.btn_money);
		btn_redbag = (Button) findViewById(R.id.btn_redbag);
		lv_financial = (ListView) findViewById(R.id.lv_financial);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		btn_money.setOnClickListener(this);
		btn_redbag.setOnClickListener(this);
		// The adapter starts with the initial tag, and each later update passes the tag again
		// along with its data.
		adapter = new FinancialDetailsAdapter(this, tag);
		lv_financial.setAdapter(adapter);
		showTab(tag);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_money:
			showTab(0);
			break;
		case R.id.btn_redbag:
			showTab(1);
			break;
		}
	}

	private void showTab(int tab) {
		tag = tab;
		btn_money.setSelected(tag == 0);
		btn_redbag.setSelected(tag == 1);
		// Earlier tasks are not cancelled, so switching tabs quickly leaves several running, each
		// with its own progress dialog.
		new FinancialListAsy(tag).execute();
	}

	class FinancialListAsy extends AsyncTask<Void, Void, ArrayList<?>> {
		private Dialog dialog;
		/**
		 * Records the tab at creation time; onPostExecute compares it with tag to drop stale
		 * results.
		 */
		private int loadTag;

		FinancialListAsy(int loadTag) {
			this.loadTag = loadTag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected ArrayList<?> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			try {
				if (loadTag == 0) {
					QueryScoreResult<FinancialDetails> result = HttpApi.getQueryScoreResultByPullXml("285.aspx", map, "Item",
							FinancialDetails.class);
					// getList() may return null, and onPostExecute handles that the same way as a
					// failed request.
					return result == null ? null : result.getList();
				} else {
					QueryScoreResult<RedBagInfo> result = HttpApi.getQueryScoreResultByPullXml("271.aspx", map, "one",
							RedBagInfo.class);
					return result == null ? null : result.getList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<?> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// 切换过标签时丢弃旧标签的结果
			if (loadTag != tag) {
				return;
			}
			// A null list becomes an empty one after the toast, so the adapter is cleared and the
			// no-data label shows instead of stale rows.
			if (result == null) {
				toast("网络连接超时，请稍后再试!");
				result = new ArrayList<Object>();
			}
			adapter.update(result, loadTag);
			tv_nodata.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
