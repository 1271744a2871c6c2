/*
 * Shows a paged list of free SMS records between the two phone numbers passed in the intent extras
 * "srcphone" and "desphone", fetched from the "405.aspx" endpoint. onCreate checks the extras and
 * builds the views, and onResume reloads page 1. A scroll listener asks for the next page once the
 * user stops at the last row. Each request runs in GetDetailAsy, whose onPostExecute replaces or
 * extends the shared list and chooses whether the list, the empty-state text, the error panel or
 * the footer is shown. Scrolling and loading share currentPage, totalCount, isLoading and
 * isLastRow.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.SmsInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Util;
import solrinor.app.xfb.utils.Utils;

public class CloudCustomerMsgRecordllistActivity extends BaseActivity {

	private LinearLayout ll_error = null;
	private GetDetailAsy dataAsy = null;
	private ListView listview = null;
	private List<SmsInfo> list = new ArrayList<SmsInfo>();
	private LayoutInflater inflter = null;
	private MyAdpter adapter = null;
	/**
	 * One-based page number sent as CurrentPage; reset to 1 on every resume and stepped back by
	 * one when a later page fails.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Total number of records reported by the server; the scroll listener stops paging once the
	 * adapter holds this many.
	 */
	private int totalCount = 0;
	private LayoutInflater inflater = null;
	/**
	 * Set by onScroll when the last row is visible and read by onScrollStateChanged to decide
	 * whether to load.
	 */
	private boolean isLastRow = false;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so a scroll cannot start a second page
	 * while one is loading.
	 */
	private boolean isLoading = false;
	private TextView tv_nodata = null;
	private TextView tv_add_model = null;
	private String srcphone = "";
	private String desphone = "";
	private View footer = null;
	private TextView tv_more_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_msg_model,
				1);
		setTitle("返回", "免费短信记录", "");
		srcphone = getIntent().getStringExtra("srcphone");
		desphone = getIntent().getStringExtra("desphone");
		// The screen closes only when both numbers are missing; one of them alone may be empty and
		// is still sent.
		if (StringUtils.isNullOrEmpty(srcphone)
				&& StringUtils.isNullOrEmpty(desphone)) {
			toast("请求失败请重试！");
			finish();
		} else {
			initViews();
			registerListner();
		}
	}

	private void registerListner() {
		ll_error.setOnClickListener(this);
		listview.setOnScrollListener(onScrollListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from page 1, so onPostExecute clears the list instead
		// of appending to it.
		currentPage = 1;
		requestData();
	}

	private void initViews() {
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		listview = (ListView) findViewById(R.id.listview_cloud_msg);
		listview.setDivider(getResources().getDrawable(R.color.transparent));
		listview.setDividerHeight(Util.dip2px(this, 11.0F));
		inflter = LayoutInflater.from(this);
		adapter = new MyAdpter();
		inflater = LayoutInflater.from(this);
		footer = LayoutInflater.from(this).inflate(R.layout.xfb_more,
				null);
		// The footer is attached before the adapter is set; onPostExecute and the scroll listener
		// later remove or re-add it as paging needs.
		listview.addFooterView(footer);
		listview.setAdapter(adapter);
		footer.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) footer.findViewById(R.id.tv_more_text);
		tv_more_text.setText("上滑加载更多");
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_add_model = (TextView)findViewById(R.id.tv_add_model);
		tv_add_model.setVisibility(View.GONE);
		// All content views start hidden; the first response decides which one becomes visible.
		listview.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
	}

	private Dialog progressdialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving the activity that owns it.
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
			progressdialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_error:
			requestData();
			break;
		}
		super.onClick(v);
	}

	/*
	 * 请求网络数据
	 */
	private void requestData() {
		// Cancelling the previous task keeps one request in flight; its onCancelled sets isCancel
		// and closes its dialog.
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute(new String[]{"405.aspx"});
	}

	class GetDetailAsy extends AsyncTask<String, Void, QueryScoreResult<SmsInfo>> {
		private boolean isCancel;
		private Dialog taskDialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (taskDialog != null && taskDialog.isShowing()) {
				taskDialog.dismiss();
			}
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only page 1 shows a blocking dialog; later pages show progress through the footer
			// text.
			if (currentPage == 1) {
				progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				taskDialog = progressdialog;
				progressdialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						});
			}
			isLoading = true;
		}

		@Override
		protected QueryScoreResult<SmsInfo> doInBackground(String... params) {
			QueryScoreResult<SmsInfo> result = null;
			// isCancel is checked only once, before the request starts; a cancel that arrives
			// during the HTTP call does not stop it.
			if (params != null && params[0] != null && !isCancel) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("SendUserID", mApp.getUserInfo_Xfb().userid);
					pairs.put("SendUserPhone", srcphone);
					pairs.put("ReceiverPhone", desphone);
					pairs.put("PageSiz", pageSize + "");
					pairs.put("CurrentPage", currentPage + "");
					result = HttpApi.getQueryScoreResultByPullXml(params[0],
							pairs, "log", SmsInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<SmsInfo> result) {
			super.onPostExecute(result);
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				// Only the result code "100" counts as success; any other code shows the server
				// message, or a default text when there is none.
				if ("100".equals(result.result)) {
					try {
						// A missing or non-numeric totalcount becomes 0, which stops further
						// paging because the adapter count is never below 0.
						totalCount = Integer.valueOf(result.totalcount);
					} catch (Exception e) {
						totalCount = 0;
					}
					// An empty later page leaves the rows already shown untouched; only an empty
					// first page shows the no-data text.
					if (result.getList() == null || result.getList().size() <= 0) {
						if (currentPage == 1) {
							listview.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {
						tv_nodata.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						// Page 1 replaces the rows and later pages append to them.
						if (currentPage == 1) {
							if (list != null) {
								list.clear();
							} else {
								list = new ArrayList<SmsInfo>();
							}
						}
						list.addAll(result.getList());
						adapter.notifyDataSetChanged();
						// With totalCount 45 and pageSize 20, page 1 (45 > 20) and page 2 (45 >
						// 40) keep the footer, and page 3 (45 > 60 is false) removes it.
						if (totalCount > currentPage * pageSize) {
							if (listview.getFooterViewsCount() == 0) {
								listview.addFooterView(footer);
								tv_more_text.setText("上滑加载更多");
							}
						} else {
							if (listview.getFooterViewsCount() > 0) {
								listview.removeFooterView(footer);
							}
						}
					}
				} else {
					toast(StringUtils.isNullOrEmpty(result.message) ? "获取失败，请重试"
							: result.message);
				}
				// isLoading is also cleared for a non-success code, but currentPage stays advanced
				// in that case.
				isLoading = false;
			} else {
				if (currentPage == 1) {
					ll_error.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
				} else {
					// Stepping the page back means the next scroll to the bottom asks for the same
					// page again.
					currentPage = currentPage - 1;
				}
				isLoading = false;
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}

	}

	class MyAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflter.inflate(
						R.layout.xfb_cloud_customer_msg_record_item, null);
				holder.tv_msg_record_title = (TextView) convertView
						.findViewById(R.id.tv_msg_record_title);
				holder.tv_msg_record_time = (TextView) convertView
						.findViewById(R.id.tv_msg_record_time);
				holder.tv_msg_record_content = (TextView) convertView.findViewById(R.id.tv_msg_record_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Positions come only from the data rows, because the ListView serves the footer
			// itself.
			SmsInfo adInfo = (SmsInfo)list.get(position);
			// Records with templatetype "2" get a "custom" prefix before the title.
			if("2".equals(adInfo.templatetype)){
				holder.tv_msg_record_title.setText("【自定义】"+adInfo.title);
			}else{
				holder.tv_msg_record_title.setText(adInfo.title);
			}
			holder.tv_msg_record_time.setText(adInfo.senddate);
			holder.tv_msg_record_content.setText(adInfo.content);
			return convertView;
		}

		class Holder {
			TextView tv_msg_record_title;
			TextView tv_msg_record_time;
			TextView tv_msg_record_content;
		}
	}
	/*
	 * 滑动监听
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when scrolling comes to rest while the last row is visible, not
			// on every scroll event.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 若目前在加载，或者加载的数量大等于总的数量则不再加载
				if (!isLoading && adapter.getCount()<totalCount) {
					currentPage = currentPage + 1;
					// The footer is re-added here if the last response removed it, so the user
					// sees the loading text.
					if (listview.getFooterViewsCount() == 0) {
						listview.addFooterView(footer);
						tv_more_text.setText("加载中...");
					}
					isLastRow = false;
					requestData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			isLastRow = false;
			// totalItemCount includes the footer, so this holds once the footer row, or the last
			// data row when no footer is attached, comes into view.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) { // 滚动到最后一行了
				isLastRow = true;
			}
		}
	};
}
