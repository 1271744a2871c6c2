/*
 * Shows a paged list of SMS templates loaded from the server, returns the tapped template to the
 * caller, and lets the user delete custom templates with a long press. Each onResume resets to
 * page 1 and calls requestData, which runs one GetDetailAsy at a time. That task fills the shared
 * list and switches between the list, empty, error and footer views. The scroll listener raises
 * currentPage to fetch the next page. DeleteModelAsy removes a row on success, and both tasks
 * share the progressdialog field.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.SmsInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 云客户短信模板选择界面
 * 
 */
public class CloudCustomerMsgModellistActivity extends BaseActivity {
	/**
	 * Holds whichever task's dialog was shown last, so it can be dismissed in onDestroy.
	 */
	private Dialog progressdialog;
	private LinearLayout ll_error = null;
	private GetDetailAsy dataAsy = null;
	private ListView listview = null;
	/**
	 * Backs the adapter, and click positions index into it; cleared on resume and replaced when
	 * page 1 arrives.
	 */
	private List<SmsInfo> list = new ArrayList<SmsInfo>();
	private LayoutInflater inflter = null;
	private String msg = "添加自定义模板";
	private MyAdpter adapter = null;
	/**
	 * One-based page number sent to the server; raised by the scroll listener before a request and
	 * lowered again if a later page fails.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Total count reported by the server; compared with loaded rows to decide whether the footer
	 * stays and more pages may load.
	 */
	private int totalCount = 0;
	private LayoutInflater inflater = null;
	private View footer;
	/**
	 * Set by onScroll when the last visible row reaches the end of the list; read when scrolling
	 * stops.
	 */
	private boolean isLastRow = false;
	private boolean isLoading = false; // 是否正在加载下一页
	private TextView tv_nodata = null;
	private TextView tv_add_model;
	private TextView tv_more_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_msg_model, 1);
		setTitle("返回", "短信模板", "");
		// Views must be looked up before registerListner attaches listeners to them.
		initViews();
		registerListner();
	}

	private void registerListner() {
		ll_error.setOnClickListener(this);
		tv_add_model.setOnClickListener(this);
		listview.setOnScrollListener(onScrollListener);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The footer row's position equals list.size(), so the bounds check ignores taps
				// on it.
				if (null != list && list.size() > 0
						&& position < list.size()) {
					Intent intent = new Intent();
					// The chosen template goes back to the caller under "sel" with result code
					// 101.
					intent.putExtra("sel", (Serializable) list.get(position));
					setResult(101, intent);
					finish();
				}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// 长按底部加载条时不做处理
				if (null == list || position >= list.size()) {
					return true;
				}
				SmsInfo adInfo = list.get(position);
				// Type "2" marks a custom template; only those offer deletion.
				if ("2".equals(adInfo.type)) {// 自定义短信
					simpleDialog("是否继续删除自定义模板？", adInfo.templateid, position);
				} else {

					toast("非自定义模板 不能删除！");
				}
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every return to this screen, such as after adding a template from
		// tv_add_model.
		currentPage = 1;
		if (null != list && list.size() > 0)
		list.clear();
		// Notifying after the clear keeps the ListView from drawing rows that are no longer in the
		// list while the request runs.
		adapter.notifyDataSetChanged();
		requestData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		listview = (ListView) findViewById(R.id.listview_cloud_msg);
		listview.setVisibility(View.GONE);
		inflter = LayoutInflater.from(this);
		adapter = new MyAdpter();
		inflater = LayoutInflater.from(this);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		footer = LayoutInflater.from(this).inflate(R.layout.xfb_more, null);
		listview.addFooterView(footer);
		listview.setAdapter(adapter);
		footer.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) footer.findViewById(R.id.tv_more_text);
		tv_more_text.setText("上滑加载更多");
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_add_model = (TextView) findViewById(R.id.tv_add_model);
		// The list stays hidden until the first page has loaded.
		listview.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.GONE);
		tv_add_model.setVisibility(View.GONE);
		ll_error.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
			progressdialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_error:
			// Tapping the error view retries the request for the current page.
			requestData();
			break;
		case R.id.tv_add_model:
			Intent intent = new Intent(CloudCustomerMsgModellistActivity.this,
					CloudCustomerMsgAddModelActivity.class);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 请求模板数据
	 */

	private void requestData() {
		// Cancels any running list task so only one request updates the shared list and page
		// state.
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute("399.aspx");
	}

	/**
	 * 自定义弹框
	 * 
	 * @param msg
	 */
	private void simpleDialog(String msg, final String id, final int position) {
		new SolvivoDialog.Builder(mContext).setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The template id and list position are taken at long-press time; the row
						// at that position is removed when the delete succeeds.
						new DeleteModelAsy(id, position).execute("403.aspx");
						return;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				}).create().show();
	}

	/**
	 * 删除选中的自定义模板
	 * 
	 */
	class DeleteModelAsy extends
			AsyncTask<String, Void, QueryScoreResult> {
		private boolean isCancel;
		private String model_id;
		private int pos;// 记录位置

		public DeleteModelAsy(String id, int position) {
			model_id = id;
			pos = position;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismissing here also fires the dismiss listener set in onPreExecute, which calls
			// cancel again.
			progressdialog.dismiss();
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = Utils.showProcessDialog(mContext, "处理中,请稍候...");
			// Dismissing the dialog, for example with the back key, cancels this delete task.
			progressdialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		@Override
		protected QueryScoreResult doInBackground(String... params) {
			QueryScoreResult templateInfo = null;
			if (params != null && params[0] != null) {
				// The cancel flag is checked only once, before the request is sent.
				if (isCancel)
					return templateInfo;
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ID", model_id);
					templateInfo = HttpApi.getBeanByPullXml(params[0], map,
							QueryScoreResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return templateInfo;
		}

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			if (progressdialog != null && progressdialog.isShowing())
				progressdialog.dismiss();

			if (result != null) {
				// "100" is the success code; totalCount drops by one so the scroll listener's
				// comparison of getCount() with totalCount stays in step.
				if ("100".equals(result.result)) {
					Utils.toast(mContext, "删除成功！", true);
					list.remove(pos);
					totalCount = totalCount -1;
					adapter.notifyDataSetChanged();
				} else {
					Utils.toast(
							mContext,
							StringUtils
									.isNullOrEmpty(result.message) ? "请求失败，请重试！"
									: result.message, true);
				}
			} else {
				// A null result comes from a failed or cancelled request, and is reported as a
				// missing network connection.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}

	}

	/**
	 * 获取短信模板列表
	 */
	class GetDetailAsy extends
			AsyncTask<String, Void, QueryScoreResult<SmsInfo>> {
		private boolean isCancel;
		private Dialog taskDialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (taskDialog != null && taskDialog.isShowing()){
				taskDialog.dismiss();
			}
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only page 1 shows a blocking dialog; later pages rely on the footer text.
			if (currentPage == 1) {
				progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				// Keeps this task's own dialog, so onCancelled dismisses it even if progressdialog
				// now points to another dialog.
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
			QueryScoreResult<SmsInfo> query = null;
			if (null == params || params[0] == null || isCancel)
				return query;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("CreatedUserID", mApp.getUserInfo_Xfb().userid);
				// The key is sent spelled as "PageSiz".
				param.put("PageSiz", pageSize + "");
				param.put("CurrentPage", currentPage + "");
				query = HttpApi.getQueryScoreResultByPullXml(params[0], param,"template", SmsInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return query;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<SmsInfo> result) {
			super.onPostExecute(result);
			if (progressdialog != null && progressdialog.isShowing()){
				progressdialog.dismiss();
			}
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				tv_add_model.setVisibility(View.VISIBLE);
				if ("100".equals(result.result)) {
					try {
						// An unparsable count becomes 0, which removes the footer and stops
						// paging, because getCount() < 0 is never true.
						totalCount = Integer.valueOf(result.totalcount);
					} catch (Exception e) {
						totalCount = 0;
					}
					UtilsLog.e("blj", "------totalCount--method------" + totalCount);
					if (result.getList() != null && result.getList().size() > 0) {
						tv_nodata.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						// Page 1 replaces the contents and later pages append to them.
						if (currentPage == 1) {
							if (null != list) {
								list.clear();
							} else {
								list = new ArrayList<SmsInfo>();
							}
						}
						list.addAll(result.getList());
						adapter.notifyDataSetChanged();
						// Example: totalCount 45 with pageSize 20 keeps the footer on page 2 (45 >
						// 40) and removes it on page 3 (45 > 60 is false).
						if (totalCount > currentPage * pageSize) {
							if (listview.getFooterViewsCount() == 0) {
								listview.addFooterView(footer);
								tv_more_text.setText("上滑加载更多");
							}
						} else {
							if (listview.getFooterViewsCount() > 0)
								listview.removeFooterView(footer);
						}
					} else {
						// An empty later page leaves the rows already shown untouched.
						if (currentPage == 1) {
							listview.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					}
				} else {
					toast(StringUtils.isNullOrEmpty(result.message)
							?"获取失败，请重试":result.message);
				}
				isLoading = false;
			} else {
				if (currentPage == 1) {
					ll_error.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
					tv_add_model.setVisibility(View.GONE);
				} else {
					// Steps back to the failed page so the next scroll to the bottom requests the
					// same page again.
					currentPage--;
					tv_more_text.setText("上滑加载更多");
				}
				isLoading = false;
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}

	/**
	 * 监听上拉加载
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when the scroll has stopped at the last row, no request is running,
			// and fewer rows are loaded than the server reported.
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoading && adapter.getCount() < totalCount) {
				// currentPage is raised before requestData because the task reads it in
				// onPreExecute and doInBackground.
				currentPage++;
				if (listview.getFooterViewsCount() == 0) {
					listview.addFooterView(footer);
					tv_more_text.setText("加载中...");
				}
				isLastRow = false;
				requestData();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Reset on every callback; totalItemCount includes the footer row.
			isLastRow = false;
			// 当前可见第i条，可见目录visibleItemcount
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				// Example: first visible 5 plus 10 visible reaches a total of 15, so the end has
				// been reached.
				isLastRow = true;
			}
		}
	};

	class MyAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return null != list ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null != list ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since templates are looked up by index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row only when no recycled view is given, and caches its child views in a
			// Holder tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflter.inflate(R.layout.xfb_cloud_customer_msg_model_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_msg_tip);
				holder.iv_msg = (ImageView) convertView
						.findViewById(R.id.iv_msg);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			SmsInfo adInfo = list.get(position);
			// Custom templates get a "【自定义】" prefix on their title.
			if ("2".equals(adInfo.type)) { // 自定义短信
				holder.textView.setText("【自定义】" + adInfo.title);
			} else {
				holder.textView.setText(adInfo.title);
			}
			// The icon is hidden on every row.
			holder.iv_msg.setVisibility(View.GONE);
			return convertView;
		}

		class Holder {
			TextView textView;
			ImageView iv_msg;
		}
	}

}
