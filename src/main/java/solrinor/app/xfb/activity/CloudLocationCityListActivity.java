/*
 * Shows the current user's city, fetches that city's districts from 333.aspx on a background task
 * and lists their titles; tapping a row hands the chosen title back to the caller and closes the
 * screen. onCreate builds the view and adapter before it starts the fetch, so the task's result
 * handler always has an adapter to refresh. The list field is shared state: the task fills it on
 * the main thread, the adapter draws from it, and the click handler indexes into it by row
 * position.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.QuYuInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 选择区域：列出用户所在城市的区域,选中后以 nexe_city 返回(结果码104)
 */
public class CloudLocationCityListActivity extends BaseActivity {
	private ListView lv_city;
	private TextView tv_city;
	/**
	 * Backing data for QuyuAdapter and the click handler. It starts empty and is replaced as a
	 * whole only when a fetch returns at least one district.
	 */
	private ArrayList<QuYuInfo> list = new ArrayList<QuYuInfo>();
	private QuyuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_location_city_list, 1);
		String title = getIntent().getStringExtra("title");
		// A missing or empty "title" extra falls back to the default heading, so callers can reuse
		// the screen under their own title.
		setTitle("返回", StringUtils.isNullOrEmpty(title) ? "意向区域" : title, "");
		initView();
		// initView must run first, because the task's result handler calls
		// adapter.notifyDataSetChanged, which needs a non-null adapter.
		new QuyuListAsy().execute("333.aspx");
	}

	private void initView() {
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setText(mApp.getUserInfo_Xfb().city);
		lv_city = (ListView) findViewById(R.id.lv_city);
		adapter = new QuyuAdapter();
		lv_city.setAdapter(adapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position maps straight into list because the adapter's getCount and getView
				// read the same list in the same order.
				intent.putExtra("nexe_city", list.get(position).title);
				// The extra is the district title, not an id, and the caller must check for result
				// code 104 to recognise this reply; leaving with back sets no result.
				setResult(104, intent);
				finish();
			}
		});
	}

	class QuyuListAsy extends AsyncTask<String, Void, QueryScoreResult<QuYuInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected QueryScoreResult<QuYuInfo> doInBackground(String... params) {
			// Stays null if the request throws, and onPostExecute treats null as a network
			// failure.
			QueryScoreResult<QuYuInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("city", mApp.getUserInfo_Xfb().city);
			try {
				result = HttpApi.getQueryScoreResultByPullXml(params[0], map, "one", QuYuInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<QuYuInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// There are three outcomes. A non-empty list replaces the data. A null result shows
			// the timeout toast. A result with a null or empty list shows the no-district toast
			// and leaves the old rows in place.
			if (result != null && result.getList() != null && result.getList().size() > 0) {
				list.clear();
				list.addAll(result.getList());
				adapter.notifyDataSetChanged();
			} else if (result == null) {
				toast("网络连接超时，请稍后再试!");
			} else {
				toast("暂无区域信息");
			}
		}
	}

	class QuyuAdapter extends BaseAdapter {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_cloud_location_city_list_item, null);
			}
			TextView tv_quyu = (TextView) convertView.findViewById(R.id.tv_quyu);
			tv_quyu.setText(list.get(position).title);
			return convertView;
		}
	}
}
