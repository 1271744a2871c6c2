/*
 * Lists the user's red packets from 275.aspx in one of two modes, fixed in onCreate. The plain
 * mode is a view with a header link to red-packet history. The picker mode applies when a
 * non-empty "FromBiddingActivity" extra is present. In picker mode, both a row tap and the "no red
 * packet" button end in backToBidding, which returns a HongBaoInfo as RESULT_OK. The button sends
 * a fresh HongBaoInfo with cencel_btn set to "1", so the caller can tell the two cases apart. The
 * optional "bonus" extra only sets the total shown at the top.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.HongBaoInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 我的红包：钱包进入时显示红包总额和可用红包;竞标页进入时点选一个红包返回(FromHongBao),
 * 或选“不使用红包”返回带 cencel_btn 的红包
 */
public class MyBonusActivity extends BaseActivity {
	private TextView tv_bonus, tv_nodata;
	private ListView lv_bonus;
	private Button btn_nouse;
	private ArrayList<HongBaoInfo> list = new ArrayList<HongBaoInfo>();
	private BonusAdapter adapter;
	/** 从竞标页进入时为选红包模式 */
	private boolean isSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_my_bonus, 1);
		// Only whether the extra is present matters; its value is not read further.
		isSelect = !StringUtils.isNullOrEmpty(getIntent().getStringExtra("FromBiddingActivity"));
		setTitle("返回", isSelect ? "选择红包" : "我的红包", isSelect ? "" : "明细");
		Analytics.showPageView("新房帮app-2.6.1-我的红包");
		tv_bonus = (TextView) findViewById(R.id.tv_bonus);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_bonus = (ListView) findViewById(R.id.lv_bonus);
		btn_nouse = (Button) findViewById(R.id.btn_nouse);
		String bonus = getIntent().getStringExtra("bonus");
		// Without a "bonus" extra, the total line is hidden rather than showing an empty amount.
		if (!StringUtils.isNullOrEmpty(bonus)) {
			tv_bonus.setText("红包总额：" + bonus + "元");
		} else {
			tv_bonus.setVisibility(View.GONE);
		}
		btn_nouse.setVisibility(isSelect ? View.VISIBLE : View.GONE);
		btn_nouse.setOnClickListener(this);
		adapter = new BonusAdapter();
		lv_bonus.setAdapter(adapter);
		lv_bonus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside picker mode, rows are display only.
				if (isSelect) {
					backToBidding(list.get(position));
				}
			}
		});
		new BonusListAsy().execute("275.aspx");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_nouse) {
			HongBaoInfo info = new HongBaoInfo();
			// All other fields keep their defaults; cencel_btn "1" is the only sign that no packet
			// was chosen.
			info.cencel_btn = "1";
			backToBidding(info);
		}
	}

	@Override
	protected void handleHeaderEvent(int leftOrRight) {
		super.handleHeaderEvent(leftOrRight);
		// In picker mode the header has no right text, and this check also ignores the event
		// should it still arrive.
		if (leftOrRight == HEAD_RIGHT && !isSelect) {
			Intent intent = new Intent(mContext, FinancialListActivity.class);
			// Opens FinancialListActivity directly on its red-packet tab.
			intent.putExtra("tag", 1);
			startActivityForAnima(intent);
		}
	}

	/** 竞标页按请求码1读取 FromHongBao */
	private void backToBidding(HongBaoInfo info) {
		Intent intent = new Intent();
		// Passing an object as an extra requires HongBaoInfo to be Serializable or Parcelable.
		intent.putExtra("FromHongBao", info);
		setResult(RESULT_OK, intent);
		finish();
	}

	class BonusListAsy extends AsyncTask<String, Void, QueryScoreResult<HongBaoInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
		}

		@Override
		protected QueryScoreResult<HongBaoInfo> doInBackground(String... params) {
			QueryScoreResult<HongBaoInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PassportID", mApp.getUserInfo_Xfb().userid);
			try {
				result = HttpApi.getQueryScoreResultByPullXml(params[0], map, "one", HongBaoInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<HongBaoInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The list is cleared before the result is checked, so a failed reload shows the
			// no-data label instead of old rows. A non-null result with a null list does the same,
			// but without a toast.
			list.clear();
			if (result != null && result.getList() != null) {
				list.addAll(result.getList());
			} else if (result == null) {
				toast("网络连接超时，请稍后再试!");
			}
			adapter.notifyDataSetChanged();
			tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	class BonusAdapter extends BaseAdapter {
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_my_bonus_item, null);
			}
			HongBaoInfo info = list.get(position);
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			tv_money.setText(info.money + "元");
			// Any type other than exactly "history", including null, is shown as an ordinary
			// packet.
			tv_type.setText("history".equals(info.type) ? "历史红包" : "红包");
			return convertView;
		}
	}
}
