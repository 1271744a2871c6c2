/*
 * Shows the signed-in user's deal records as a paged list. Each resume goes back to page 1 and
 * runs getMyTransactionsAsy. That task posts userid, page and pagesize to "147.aspx" off the main
 * thread, then merges the parsed result into data_lists on the main thread. Tapping the "more"
 * footer sets ispageAdd, so the next task moves to the following page and appends its rows.
 * Tapping a row opens TransactionActivity with that record. TransactionAdapter reads data_lists
 * directly, so the list must only change on the main thread, followed by a notify.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.TransactionInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Utils;

/**
 * 我的成交记录
 */
public class MyTransactionActivity extends BaseActivity {
	private ListView lv_transaction;
	private ArrayList<TransactionInfo> data_lists = new ArrayList<TransactionInfo>();
	private LinearLayout ll_header_left;
	private TransactionAdapter transactionAdapter;
	private LayoutInflater inflater;
	private TextView tv_tishi;
	/**
	 * One-based page sent to the server; moves forward through ispageAdd, back after a failed
	 * later page, and to 1 on resume.
	 */
	private int currentPage = 1;
	/**
	 * Rows requested per page; onPostExecute also compares it with dataCount to decide whether the
	 * footer is shown.
	 */
	private int pagesize = 20;
	/**
	 * Total record count from the server, parsed from result.count of the last non-empty response.
	 */
	private int dataCount = 0;
	/**
	 * Set by a footer tap and consumed in onPreExecute, so the page moves forward just before the
	 * request that uses it.
	 */
	private boolean ispageAdd = false;
	private LinearLayout ll_header_right;
	/**
	 * Footer row inflated once in initViews; onPostExecute adds or removes it, and item clicks
	 * recognise it by view identity.
	 */
	private View moreView;
	private LayoutInflater mInflater;
	private TextView tv_more_text;
	protected View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfb_my_transaction);
		initViews();
		registerListener();
		initdata();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including right after onCreate, starting again from page 1.
		currentPage = 1;
		new getMyTransactionsAsy().execute();
		super.onResume();
	}

	private void initdata() {
		// Holds the inflater TransactionAdapter uses for rows; it is set in onCreate, before
		// onResume starts the first task.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void registerListener() {
		ll_header_left.setOnClickListener(this);
		ll_header_right.setOnClickListener(this);
		lv_transaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The footer shares this listener, so it is checked first; its position is
				// data_lists.size(), which is not a valid index.
				if (arg1.equals(moreView)) {
					ispageAdd = true;
					tv_more_text.setText("数据获取中,请稍候...");
					new getMyTransactionsAsy().execute();
				} else {
					Intent intent = new Intent(mContext,
							TransactionActivity.class);
					// With no header views added, position equals the record's index in
					// data_lists.
					intent.putExtra("data", (Serializable) data_lists.get(position));
					startActivity(intent);
				}
			}
		});
	}

	private void initViews() {
		lv_transaction = (ListView) findViewById(R.id.lv_transaction);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreView = mInflater.inflate(R.layout.xfb_more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_header_right:
			// The header's right button opens TransactionActivity without a "data" extra.
			intent = new Intent(mContext, TransactionActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_header_left:
			finish();
			break;
		}
	}

	// 我的成交记录
	private class getMyTransactionsAsy extends
			AsyncTask<String, Void, QueryResult<TransactionInfo>> {
		/**
		 * Only created when the request is for page 1; later pages show progress through the
		 * footer text instead.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (ispageAdd) {
				currentPage++;
				ispageAdd = false;
			}
			if (currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				// Dismissing the dialog, for example with the back key, cancels the task; a
				// cancelled AsyncTask does not call onPostExecute, so the list stays as it was.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						getMyTransactionsAsy.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected QueryResult<TransactionInfo> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			// currentPage is read here on the background thread, after onPreExecute has already
			// advanced it.
			map.put("page", String.valueOf(currentPage));
			map.put("pagesize", String.valueOf(pagesize));
			QueryResult<TransactionInfo> list = null;
			try {
				// Any exception leaves list null, which onPostExecute reports as a network error.
				list = HttpApi.getQueryResultByPullXml("147.aspx",
						map, "one", TransactionInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(QueryResult<TransactionInfo> result) {
			super.onPostExecute(result);
			// The dialog exists only for page 1, matching the check in onPreExecute.
			if (currentPage == 1) {
				dialog.dismiss();
			}
			if (result != null) {
				if (currentPage == 1) {
					// Page 1 replaces the list; later pages append to it.
					data_lists.clear();
				}
				data_lists.addAll(result.getList());

				if (data_lists == null || data_lists.size() == 0) // 请求为空
				{
					if (currentPage == 1) {
						lv_transaction.setVisibility(View.GONE);
						tv_tishi.setVisibility(View.VISIBLE);
						tv_tishi.setText("您还没有成交记录");
					}
				} else { // 请求不为空
					// count arrives as text; Integer.valueOf throws if it is not a number.
					dataCount = Integer.valueOf(result.count);
					lv_transaction.setVisibility(View.VISIBLE);
					tv_tishi.setVisibility(View.GONE);
					// Example with pagesize 20 and count 45: page 1 adds the footer because 20 <
					// 45, page 2 keeps it because 40 < 45, and page 3 removes it because 60 >= 45.
					// With a count of 20 the footer is never added.
					if (currentPage == 1 && pagesize < dataCount
							&& (lv_transaction.getFooterViewsCount() < 1)) {
						lv_transaction.addFooterView(moreView);
					} else if ((pagesize * currentPage) >= dataCount
							&& lv_transaction.getFooterViewsCount() > 0) {
						lv_transaction.removeFooterView(moreView);
					}
					// A new adapter is attached on each page-1 load; later pages only notify the
					// existing one.
					if (currentPage == 1) {
						transactionAdapter = new TransactionAdapter();
						lv_transaction.setAdapter(transactionAdapter);
					}
					if (transactionAdapter != null) {
						transactionAdapter.notifyDataSetChanged();
					}
				}
			} else { // 请求为null
				if (currentPage == 1) {
					lv_transaction.setVisibility(View.GONE);
					tv_tishi.setVisibility(View.VISIBLE);
					tv_tishi.setText("网络错误，请检查您的网络");
				} else {
					toast("网络错误");
					// Undoes the increment from onPreExecute, so the next footer tap requests the
					// same page again.
					currentPage--;
				}
			}
		}
	}

	private class TransactionAdapter extends BaseAdapter {

		public TransactionAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return data_lists == null ? 0 : data_lists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.xfb_transaction_item,
						null);
				holder.trans_time = (TextView) convertView
						.findViewById(R.id.trans_time);
				holder.trans_place = (TextView) convertView
						.findViewById(R.id.trans_place);
				holder.trans_status = (TextView) convertView
						.findViewById(R.id.trans_status);
				holder.trans_customer = (TextView) convertView
						.findViewById(R.id.trans_customer);
				holder.button = (Button) convertView
						.findViewById(R.id.dele_btn);
				holder.ll_line = (LinearLayout) convertView
						.findViewById(R.id.ll_line);
				holder.ll_line1 = (LinearLayout) convertView
						.findViewById(R.id.ll_line1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TransactionInfo transaction = data_lists.get(position);
			// The last row shows ll_line and hides ll_line1; every other row does the reverse.
			if (position + 1 == data_lists.size()) {
				holder.ll_line.setVisibility(View.VISIBLE);
				holder.ll_line1.setVisibility(View.GONE);
			} else {
				holder.ll_line.setVisibility(View.GONE);
				holder.ll_line1.setVisibility(View.VISIBLE);
			}
			holder.trans_time.setText(transaction.deal_date);
			holder.trans_place.setText(transaction.room_number);
			// Only "n" and "y" set a status label.
			if (transaction.client_confirmed.equals("n")) {
				holder.trans_status.setText("待确认");
			} else if (transaction.client_confirmed.equals("y")) {
				holder.trans_status.setText("已确认");
			}
			holder.trans_customer.setText("客户:" + transaction.client_realname);
			return convertView;
		}

		class ViewHolder {
			public TextView trans_time;
			public TextView trans_place;
			public TextView trans_status;
			public TextView trans_customer;
			public Button button;
			public LinearLayout ll_line;
			public LinearLayout ll_line1;
		}
	}
}
