/*
 * Fetches the commission or subsidy amount for each unit type of a project from "385.aspx", using
 * the deal details passed in the intent, and returns the row the user taps. requestData cancels
 * any running GetHuxingListAsy and starts a new one. Its onPostExecute switches between the error
 * panel, the list and the no-data text, and tapping the error panel retries. flag decides the
 * title, the amount field shown and the amount returned.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.ProjnameList;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 云客户跟进 选择户型佣金/补贴
 * 
 * 入参: mallid, aid, moneny(成交价或总佣金), time(实际认购/签约时间), flag("1" 佣金, "2" 补贴), 佣金时还有 area(面积)。
 * 选中一个户型后以结果码 106 返回: data(金额,不带单位), flag(原样带回), sel_huxing(选中的户型), isOnline(补贴是否线上)。
 */
public class CloudCustomerGenjinhuxingListActivity extends BaseActivity {
	/**
	 * The caller must check for this result code, since RESULT_OK is never set.
	 */
	private static final int RESULT_HUXING = 106;
	private Dialog progressdialog;
	private LinearLayout ll_error = null;
	private ListView lv_huxing = null;
	private TextView tv_nodata = null;
	private HuxingAdapter adapter = null;
	private List<ProjnameList> list = new ArrayList<ProjnameList>();
	private GetHuxingListAsy dataAsy = null;
	/**
	 * Read once from the intent in onCreate. moneny is sent under the request parameter "money".
	 */
	private String mallid, moneny, area, time, flag, aid;
	/** 补贴是否线上,来自列表结果 */
	private String isOnline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_genjin_huxing_list, 1);
		Intent intent = getIntent();
		mallid = intent.getStringExtra("mallid");
		moneny = intent.getStringExtra("moneny");
		area = intent.getStringExtra("area");
		time = intent.getStringExtra("time");
		flag = intent.getStringExtra("flag");
		aid = intent.getStringExtra("aid");
		// Any flag other than "1" is treated as a subsidy, both for the title and for the amount
		// field.
		setTitle("返回", "1".equals(flag) ? "选择户型佣金" : "选择户型补贴", "");
		initViews();
		registerListener();
		requestData();
	}

	private void initViews() {
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		lv_huxing = (ListView) findViewById(R.id.lv_huxing);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		adapter = new HuxingAdapter();
		lv_huxing.setAdapter(adapter);
		ll_error.setVisibility(View.GONE);
		lv_huxing.setVisibility(View.GONE);
		// Everything stays hidden until the first reply arrives.
		tv_nodata.setVisibility(View.GONE);
	}

	private void registerListener() {
		ll_error.setOnClickListener(this);
		lv_huxing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= list.size()) {
					return;
				}
				ProjnameList info = list.get(position);
				Intent intent = new Intent();
				// data is the raw yongjin or butiemoney text and may be empty or null; the row
				// shows "0.00" in that case, but the returned value is not replaced.
				intent.putExtra("data", getMoney(info));
				intent.putExtra("flag", flag);
				intent.putExtra("sel_huxing", info.huXing);
				intent.putExtra("isOnline", isOnline);
				setResult(RESULT_HUXING, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The retry tap is handled before super.onClick and returns, so the base class never sees
		// it.
		if (v.getId() == R.id.ll_error) {
			requestData();
			return;
		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataAsy != null) {
			// A cancelled AsyncTask skips onPostExecute, so no views are updated after the
			// activity is destroyed.
			dataAsy.cancel(true);
		}
		// Dismissing the dialog also runs its dismiss listener, which cancels the task again; that
		// has no further effect.
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
	}

	/** 佣金取 yongjin,补贴取 butiemoney */
	private String getMoney(ProjnameList info) {
		return "1".equals(flag) ? info.yongjin : info.butiemoney;
	}

	private void requestData() {
		if (dataAsy != null) {
			dataAsy.cancel(true);
		}
		dataAsy = new GetHuxingListAsy();
		dataAsy.execute("385.aspx");
	}

	/**
	 * 按成交价(面积)和时间获取楼盘各户型的佣金或补贴
	 */
	class GetHuxingListAsy extends AsyncTask<String, Void, QueryResult<ProjnameList>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the dialog cancels this task. onPostExecute dismisses it too, but
			// cancelling a finished task does nothing.
			progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetHuxingListAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryResult<ProjnameList> doInBackground(String... params) {
			QueryResult<ProjnameList> result = null;
			if (params == null || params[0] == null) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mallid", mallid);
				map.put("aid", aid);
				map.put("money", moneny);
				// area is only sent when present (commission); an empty value is left out instead
				// of being sent blank.
				if (!StringUtils.isNullOrEmpty(area)) {
					map.put("area", area);
				}
				map.put("time", time);
				map.put("flag", flag);
				// Any exception is printed and leaves the result null, which onPostExecute shows
				// as the timeout error.
				result = HttpApi.getQueryResultByPullXml(params[0], map, "one", ProjnameList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<ProjnameList> result) {
			super.onPostExecute(result);
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			if (result == null) {
				toast("网络连接超时，请稍后再试!");
				ll_error.setVisibility(View.VISIBLE);
				lv_huxing.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				return;
			}
			// "100" is the only success code. Any other code shows the server's message with the
			// error panel.
			if ("100".equals(result.result)) {
				isOnline = result.isOnline;
				list.clear();
				// A null list is treated as empty, which shows the no-data text.
				if (result.getList() != null) {
					list.addAll(result.getList());
				}
				adapter.notifyDataSetChanged();
				ll_error.setVisibility(View.GONE);
				lv_huxing.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
				tv_nodata.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			} else {
				toast(result.message);
				ll_error.setVisibility(View.VISIBLE);
				lv_huxing.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
			}
		}
	}

	class HuxingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's text views are kept in a ViewHolder tag, so recycled rows skip
			// findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_cloud_customer_genjin_huxing_item, null);
				holder.tv_huxing_name = (TextView) convertView.findViewById(R.id.tv_huxing_name);
				holder.tv_huxing_money = (TextView) convertView.findViewById(R.id.tv_huxing_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProjnameList info = list.get(position);
			holder.tv_huxing_name.setText(StringUtils.isNullOrEmpty(info.huXing) ? "" : info.huXing);
			String money = getMoney(info);
			// An empty amount shows as "0.00元"; any other amount is shown as sent, with "元"
			// appended.
			holder.tv_huxing_money.setText((StringUtils.isNullOrEmpty(money) ? "0.00" : money) + "元");
			return convertView;
		}

		class ViewHolder {
			TextView tv_huxing_name;
			TextView tv_huxing_money;
		}
	}
}
