/*
 * Shows a paged list of the bound project's posts fetched over HTTP, and lets the user view, edit,
 * share, publish and delete them one at a time or in bulk. DynamicAsyncTask loads pages into
 * dynamicList, which DynamicListAdapter renders, and a footer row asks for the next page while the
 * server's total count says more rows remain. The adapter and the activity share selection state
 * through _checkState, keyed by list position, and _ids, the blog ids of checked rows;
 * DynamicDeleteAsyncTask uses both once the server confirms a delete. Results from child screens
 * are patched into the list in onActivityResult by request code, and isRefresh is cleared before
 * launching those screens so that onResume does not reload everything.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.entity.DynamicInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import solrinor.app.xfb.activity.ShareActivity;

public class PublishDynamicListActivity extends BaseActivity implements
		MainActivity.OnClickRightBtnListener {
	/**
	 * These tags choose the delete path in setDialog and DynamicDeleteAsyncTask: SINGLE_DELETE
	 * uses a row position, while ALL_DELETE uses _ids with position -1.
	 */
	private static final int SINGLE_DELETE = 1;
	public static final int ALL_DELETE = 2;
	private ListView lv_list;
	private List<DynamicInfo> dynamicList;
	private TextView tv_count, tv_more_text;
	private View moreView, ll_count;
	private TextView tv_nodata;
	private View ll_error, ll_bottom;
	LayoutInflater mInflater;
	/**
	 * Total row count taken from the last page response and adjusted locally on publish and
	 * delete; it is compared with currentpage * pagesize to decide whether more pages exist.
	 */
	int allcount;
	DynamicListAdapter adapter;
	/**
	 * Index of the row whose pop-up action bar is open, or -1 when none is open.
	 */
	private int _positon = -1;
	/**
	 * Starts at -1; the select-all button alternates it between 1 and 2, and checking any checkbox
	 * sets it to 1.
	 */
	private int _allSelect = -1;
	private Button btn_all, btn_delete;
	/**
	 * Maps a list position to that row's checked state; getItemView adds a false entry the first
	 * time it draws a position.
	 */
	private HashMap<Integer, Boolean> _checkState = new HashMap<Integer, Boolean>();
	/**
	 * Blog ids of the checked rows; while it is non-empty, row taps and the per-row buttons do
	 * nothing.
	 */
	private ArrayList<String> _ids = new ArrayList<String>();
	/**
	 * Next page to request; it starts at 1 and is incremented in onPostExecute only when more rows
	 * remain on the server.
	 */
	private int currentpage = 1;
	public static final int pagesize = 20;
	/**
	 * onResume reloads from page 1 only while this is true; it is set false before opening a child
	 * screen and restored after each onResume.
	 */
	private boolean isRefresh = true;
	/**
	 * Row index saved when the edit or view screen opens, so the returned result can replace or
	 * remove that row.
	 */
	int position_edit;
	/**
	 * Holds the footer-triggered load, so tapping the footer while a load runs starts nothing new.
	 */
	private DynamicAsyncTask moreTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An extra "from" of 1 selects the layout with a header bar and title buttons; any other
		// value uses the plain layout.
		int from = getIntent().getIntExtra("from", 0);
		if (from == 1) {
			setView(R.layout.dynamic_list, LAYOUT_TYPE_HEADER);
			setTitle("返回", "楼盘动态管理", "发布");
		} else {
			setContentView(R.layout.dynamic_list);
		}

		Analytics.showPageView("新房帮app-2.6.1-列表页-楼盘动态列表页");
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initViews needs mInflater, and initData needs the views found by initViews, so this
		// order matters.
		initViews();
		initData();
		registerListener();
	}

	private void registerListener() {
		lv_list.setOnItemClickListener(itemClickListener);
		btn_all.setOnClickListener(onClicker);
		btn_delete.setOnClickListener(onClicker);
		ll_error.setOnClickListener(onClicker);
	}

	private void initData() {
		tv_more_text.setText("查看更多");
		dynamicList = new ArrayList<DynamicInfo>();
		adapter = new DynamicListAdapter(mContext, dynamicList);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView once an adapter is set.
		lv_list.addFooterView(moreView);
		lv_list.setAdapter(adapter);
	}

	private void initViews() {
		ll_count = findViewById(R.id.ll_count);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_bottom = findViewById(R.id.ll_bottom);
		ll_error = findViewById(R.id.ll_error);
		btn_all = (Button) findViewById(R.id.btn_all);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		moreView = mInflater.inflate(R.layout.more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			// Only footer clicks act here; row clicks go to the listener that handle sets on each
			// row view.
			if (moreView.equals(view)) {
				// An AsyncTask instance can execute only once, so a new one is made whenever no
				// earlier task is still pending or running.
				if (moreTask == null
						|| moreTask.getStatus() == AsyncTask.Status.FINISHED) {
					moreTask = new DynamicAsyncTask();
					moreTask.execute();
				}
			}
		}
	};

	View.OnClickListener onClicker = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// Retry after a failed load: currentpage was not advanced, so the same page is
			// requested again.
			case R.id.ll_error:
				ll_error.setVisibility(View.GONE);
				lv_list.setVisibility(View.VISIBLE);
				new DynamicAsyncTask().execute();
				break;
			case R.id.btn_all:
				// When _allSelect is not 1, this press clears every check and sets it to 1;
				// otherwise the press checks every loaded row, fills _ids with their blog ids and
				// sets it to 2.
				if (_allSelect != 1) {
					ll_bottom.setVisibility(View.GONE);
					_allSelect = 1;
					int size = dynamicList.size();
					_ids = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						_checkState.put(i, false);
					}
					btn_all.setText("全选");
					Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
							"点击", "取消全选");
				} else {
					_allSelect = 2;
					_ids = new ArrayList<String>();
					int size = dynamicList.size();
					for (int i = 0; i < size; i++) {
						_ids.add(dynamicList.get(i).blogid);
						_checkState.put(i, true);
					}
					btn_all.setText("取消");
					Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
							"点击", "全选");
				}
				// Redraws the rows so each checkbox reads its new _checkState value.
				adapter.notifyDataSetChanged();
				break;
			case R.id.btn_delete:
				// With nothing selected, only an information dialog appears; otherwise the
				// bulk-delete confirmation opens with position -1.
				if (_ids == null || _ids.size() == 0) {
					String ids = _ids.toString().replace("[", "")
							.replace("]", "").replace(", ", ",");
					setDialog("请选择要删除的房源");
					break;
				}
				setDialog(-1, ALL_DELETE);
				Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
						"点击", "批量删除");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Confirmation dialog for deleting; on confirm it builds the blogid parameter for the given
	 * tag and starts DynamicDeleteAsyncTask. The arguments are copied into final locals so the
	 * anonymous listener can capture them.
	 */
	private void setDialog(int positon, int tag) {
		String str = "您确定删除选中的楼盘动态吗？";
		final int POSITION = positon;
		final int TAG = tag;
		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
				.setTitle("提示").setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> params = new HashMap<String, String>();
						switch (TAG) {
						case SINGLE_DELETE:
							if (POSITION != -1) {
								String blogid = dynamicList.get(POSITION).blogid;
								params.put("blogid", blogid);
							}
							break;
						case ALL_DELETE:
							if (POSITION == -1) {
								// The list's toString form is stripped down to a comma-joined
								// string; for example, ids 12 and 34 print as "[12, 34]" and
								// become "12,34".
								String ids = _ids.toString().replace("[", "")
										.replace("]", "").replace(", ", ",");
								params.put("blogid", ids);
							}
							break;

						default:
							break;
						}
						// The delete task starts even when neither branch set a parameter, and the
						// dialog is dismissed after the task starts.
						new DynamicDeleteAsyncTask(TAG, POSITION)
								.execute(params);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Information-only dialog whose single button just dismisses it.
	 */
	private void setDialog(String str) {

		SolvivoDialog dialog = new SolvivoDialog.Builder(mContext)
				.setTitle("提示").setMessage(str)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			// Clears everything before the reload so that page 1 starts from an empty list with no
			// leftover selection or open pop-up.
			dynamicList.clear();
			currentpage = 1;
			allcount = 0;
			_positon = -1;
			_allSelect = -1;
			_checkState.clear();
			_ids.clear();
			new DynamicAsyncTask().execute();
		}
		// Restored after the check, so only the first resume after a child screen skips the
		// reload.
		isRefresh = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		/**
		 * 删除成功
		 * */
		case 101:
			if (data != null) {
				_positon = -1;
				// remove(Object) matches the returned item by equals; both selection maps are
				// replaced because row positions have shifted.
				dynamicList.remove((DynamicInfo) data
						.getSerializableExtra("dynamicInfo"));
				allcount--;
				_ids = new ArrayList<String>();
				_checkState = new HashMap<Integer, Boolean>();
				adapter.update(dynamicList);
				tv_count.setText("共" + allcount + "条动态");
			}
			break;

		/**
		 * 编辑成功
		 * */
		case 102:
			if (data != null) {
				_positon = -1;
				// The old row at position_edit is dropped and the edited item is inserted at the
				// top, so allcount stays the same.
				dynamicList.remove(position_edit);
				dynamicList.add(0, (DynamicInfo) data
						.getSerializableExtra("dynamicInfo"));
				_ids = new ArrayList<String>();
				_checkState = new HashMap<Integer, Boolean>();
				adapter.update(dynamicList);
			}
			break;
		/**
		 * 发布成功
		 * */
		case 103:
			if (data != null) {
				_positon = -1;
				// A newly published item goes to the top and the count grows by one before the
				// views are switched.
				dynamicList.add(0, (DynamicInfo) data
						.getSerializableExtra("dynamicInfo"));
				_ids = new ArrayList<String>();
				_checkState = new HashMap<Integer, Boolean>();
				allcount++;

				if (allcount > 0) {
					ll_count.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.VISIBLE);
					ll_error.setVisibility(View.GONE);
					ll_bottom.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.GONE);
					tv_count.setText("共" + allcount + "条动态");
				} else {
					ll_count.setVisibility(View.GONE);
					lv_list.setVisibility(View.GONE);
					ll_error.setVisibility(View.GONE);
					ll_bottom.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				}
				adapter.update(dynamicList);
			}
			break;

		/**
		 * 点击动态，编辑，删除返回
		 * */
		case 105:
			if (data != null) {
				// The detail screen reports "edit" or "delete" in its flag, handled like an edit
				// result or a single delete at position_edit.
				if ("edit".equals(data.getStringExtra("flag"))) {
					_positon = -1;
					dynamicList.remove(position_edit);
					dynamicList.add(0, (DynamicInfo) data
							.getSerializableExtra("dynamicInfo"));
					_ids = new ArrayList<String>();
					_checkState = new HashMap<Integer, Boolean>();
					adapter.update(dynamicList);
				}
				if ("delete".equals(data.getStringExtra("flag"))) {
					_positon = -1;
					dynamicList.remove(position_edit);
					_ids = new ArrayList<String>();
					_checkState = new HashMap<Integer, Boolean>();
					allcount--;
					if (allcount > 0) {
						ll_count.setVisibility(View.VISIBLE);
						lv_list.setVisibility(View.VISIBLE);
						ll_error.setVisibility(View.GONE);
						ll_bottom.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.GONE);
						tv_count.setText("共" + allcount + "条动态");
					} else {
						ll_count.setVisibility(View.GONE);
						lv_list.setVisibility(View.GONE);
						ll_error.setVisibility(View.GONE);
						ll_bottom.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
					adapter.update(dynamicList);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		switch (mode) {
		case HEAD_LEFT:
			finish();
			break;
		case HEAD_RIGHT:
			// Clearing isRefresh keeps the list as it is when the publish screen returns; request
			// code 103 then inserts the new item.
			isRefresh = false;
			Intent intent = new Intent(mContext, PublishDynamicActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, 103);
			Analytics
					.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页", "点击", "发布");
			break;
		default:
			break;
		}

	}

	@Override
	public void handlerRightBtn() {
		// Publishing is only offered while the load-error view is hidden.
		if (ll_error.getVisibility() != View.VISIBLE) {
			isRefresh = false;
			Intent intent = new Intent(mContext, PublishDynamicActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, 103);
			Analytics
					.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页", "点击", "发布");
		}
	}

	@Override
	public void handlerRightBtn2() {
	}

	private class DynamicAsyncTask extends
			AsyncTask<Void, Void, QueryResult<DynamicInfo>> {

		private Dialog mProcessDialog;
		private Exception mException;

		/**
		 * Runs off the UI thread and requests page currentpage with pagesize rows for the current
		 * user and bound newcode; an exception is stored rather than thrown so onPostExecute can
		 * show the error.
		 */
		protected QueryResult<DynamicInfo> doInBackground(Void... params) {
			QueryResult<DynamicInfo> result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo().userid);
			map.put("newcode", mApp.getUserInfo().bindnewcode);
			map.put("messagename", "bloglist");
			map.put("page", currentpage + "");
			map.put("pagesize", pagesize + "");
			try {
				result = HttpApi.getQueryResultByPullXml(map, "list",
						DynamicInfo.class);
			} catch (Exception e) {
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Page 1 hides all content and shows a blocking progress dialog; later pages only
			// change the footer text.
			if (currentpage == 1) {

				ll_error.setVisibility(View.GONE);
				ll_error.setClickable(true);
				tv_nodata.setVisibility(View.GONE);
				tv_count.setVisibility(View.GONE);
				lv_list.setVisibility(View.GONE);
				// 初始化正在加载
				mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
				// Dismissing the progress dialog, including through the cancel listener below,
				// requests cancellation of this task.
				mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialogInterface) {
						DynamicAsyncTask.this.cancel(true);
					}
				});

				mProcessDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface arg0) {
								mProcessDialog.dismiss();
							}
						});
			} else {
				tv_count.setVisibility(View.VISIBLE);
				lv_list.setVisibility(View.VISIBLE);
				tv_more_text.setText("正在加载...");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled first page shows the error view so the user can tap to retry.
			if (currentpage == 1) {
				ll_error.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(QueryResult<DynamicInfo> result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}

			if (currentpage == 1) {
				mProcessDialog.dismiss();
			}
			if (mException == null && result != null) {
				// Only a result code of "900" is treated as success; an empty page leaves the list
				// unchanged and shows the no-data text only on page 1.
				if ("900".equals(result.result)) {
					ll_error.setVisibility(View.GONE);
					if (result.getList() == null || result.getList().size() <= 0) {
						if (currentpage == 1) {
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {
						tv_nodata.setVisibility(View.GONE);
						tv_count.setVisibility(View.VISIBLE);
						lv_list.setVisibility(View.VISIBLE);
						dynamicList.addAll(result.getList());
						// allcount comes from the server's count string, and Integer.valueOf
						// throws NumberFormatException if that string is not numeric.
						allcount = Integer.valueOf(result.count);
						tv_count.setText("共" + allcount + "条动态");
						adapter.update(dynamicList);
					}

					// The footer is removed on every success and re-added only when more rows
					// remain, so it disappears after the last page.
					if (lv_list.getFooterViewsCount() > 0) {
						lv_list.removeFooterView(moreView);
					}

					// Example with count 45: after page 1, 45 > 20 and currentpage becomes 2;
					// after page 2, 45 > 40 and currentpage becomes 3; after page 3, 45 > 60
					// fails, so there is no footer and currentpage stays 3.
					if (allcount > currentpage * pagesize) {

						lv_list.addFooterView(moreView);
						tv_more_text.setText("查看更多");
						if (currentpage == 1) {
							adapter.update(dynamicList);
						}
						currentpage++;

					}

				} else {
					Utils.toast(mContext, result.message);
				}
			} else {
				// On failure, page 1 shows the full error view; later pages keep the list and
				// change the footer text, so tapping the footer retries the same page.
				if (currentpage == 1) {
					ll_error.setVisibility(View.VISIBLE);
				} else {
					ll_error.setVisibility(View.GONE);
					tv_more_text.setText("加载失败，点击加载");
				}
			}

		}

	}

	/**
	 * Sends the delete request. falg picks the single or bulk path and position is used only for a
	 * single delete; on success the rows are removed locally and the counts and views are updated.
	 */
	private class DynamicDeleteAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, solrinor.app.xfb.entity.Result> {
		private Dialog mProcessDialog;
		private Exception mException;
		private int falg;
		private int position;

		public DynamicDeleteAsyncTask(int falg, int position) {
			this.falg = falg;
			this.position = position;
		}

		protected solrinor.app.xfb.entity.Result doInBackground(HashMap<String, String>... params) {
			solrinor.app.xfb.entity.Result result = null;
			// The caller's parameter map is reused, with the user fields and message name added to
			// it.
			HashMap<String, String> map = params[0];
			map.put("userid", mApp.getUserInfo().userid);
			map.put("newcode", mApp.getUserInfo().bindnewcode);
			map.put("messagename", "delblog");
			try {
				result = HttpApi.getBeanByPullXml(map, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 初始化正在加载
			mProcessDialog = Utils.showProcessDialog(mContext, "正在加载...");
			// Dismissing the dialog cancels the task, and onCancelled dismisses it in turn.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					DynamicDeleteAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}

			mProcessDialog.dismiss();
			if (mException == null && result != null) {
				// Only "1200" counts as success; the server's message is toasted, and any other
				// code is shown in a dialog instead.
				if ("1200".equals(result.result)) {
					Utils.toast(mContext, result.message);
					_positon = -1;
					switch (falg) {
					case SINGLE_DELETE:
						// Removes by the position captured when the confirmation dialog opened.
						dynamicList.remove(position);
						allcount--;
						break;
					case ALL_DELETE:
						ArrayList<DynamicInfo> dynamList = new ArrayList<DynamicInfo>();
						// _checkState is keyed by list position, and getItemView fills in false
						// for each row it draws. Every checked index in the list is collected
						// first, then removed in one pass, so earlier removals do not shift later
						// indexes.
						for (int i = 0; i < dynamicList.size(); i++) {
							if (Boolean.TRUE.equals(_checkState.get(i))) {
								dynamList.add(dynamicList.get(i));
							}
						}
						// The count drops by the number of rows removed locally; removeAll matches
						// rows by equals.
						allcount -= dynamList.size();
						dynamicList.removeAll(dynamList);
						dynamList.clear();
						break;
					default:
						break;
					}
					if (allcount > 0) {
						ll_count.setVisibility(View.VISIBLE);
						lv_list.setVisibility(View.VISIBLE);
						ll_error.setVisibility(View.GONE);
						ll_bottom.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.GONE);
						tv_count.setText("共" + allcount + "条动态");
					} else {
						ll_count.setVisibility(View.GONE);
						lv_list.setVisibility(View.GONE);
						ll_error.setVisibility(View.GONE);
						ll_bottom.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
					// Both selection maps are replaced because the remaining rows now sit at
					// different positions.
					_ids = new ArrayList<String>();
					_checkState = new HashMap<Integer, Boolean>();
					adapter.update(dynamicList);

				} else {
					setDialog(result.message);
				}
			} else {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}

	}

	/**
	 * Draws each row from mValues, which holds the list passed to the constructor, and attaches
	 * that row's listeners through handle.
	 */
	class DynamicListAdapter extends BaseListAdapter<DynamicInfo> {
		public DynamicListAdapter(Context context, List<DynamicInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView,
				final int position) {
			final DynamicInfo info = mValues.get(position);
			ViewHolder holder;
			// A new row view is inflated only when none is recycled, and its child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dynamic_item, null);
				holder.cb_ckeck = (CheckBox) convertView
						.findViewById(R.id.cb_ckeck);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.btn_view = (Button) convertView
						.findViewById(R.id.btn_view);
				holder.btn_edit = (Button) convertView
						.findViewById(R.id.btn_edit);
				holder.btn_share = (Button) convertView
						.findViewById(R.id.btn_share);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_delete);
				holder.ll_pop = convertView.findViewById(R.id.ll_pop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are attached again on every call because a recycled view may now show a
			// different position.
			handle(convertView, holder, info, position);
			// 判断该项是否含有气泡
			if (position == _positon) {
				holder.ll_pop.setVisibility(View.VISIBLE);
			} else {
				holder.ll_pop.setVisibility(View.GONE);
			}
			// The first draw of a position records false, so the bulk-delete loop finds an entry
			// for every row that has been drawn.
			if (_checkState.get(position) == null) {
				holder.cb_ckeck.setChecked(false);
				_checkState.put(position, false);
			} else {
				holder.cb_ckeck.setChecked(_checkState.get(position));
			}

			holder.tv_title.setText(info.title);
			// Falls back to addtime when updatetime is null or empty.
			if (StringUtils.isNullOrEmpty(info.updatetime)) {
				holder.tv_time.setText("更新时间：" + info.addtime);
			} else {
				holder.tv_time.setText("更新时间：" + info.updatetime);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_title;
			public TextView tv_time;
			public CheckBox cb_ckeck;
			public Button btn_view, btn_edit, btn_share, btn_delete;
			public View ll_pop;
		}

		/**
		 * Every row action except the checkbox is ignored while any row is checked, that is, while
		 * _ids is non-empty.
		 */
		private void handle(View convertView, final ViewHolder holder,
				final DynamicInfo info, final int position) {
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_ids.size() < 1) {
						// Tapping the row that is already open closes its pop-up; tapping another
						// row asks for a redraw and records this row as the open one.
						if (_positon == position) {
							if (holder.ll_pop.isShown()) {
								holder.ll_pop.setVisibility(View.GONE);
								_positon = -1;
							}

						} else {
							update(dynamicList);
							_positon = position;
							// The last row is scrolled into view so its pop-up is not hidden below
							// the bottom of the list.
							if (position == mValues.size() - 1) {
								lv_list.setSelection(position);
							}
						}
					}
				}
			});

			holder.cb_ckeck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// The checkbox state is stored by position; the bottom bar appears on any tap
					// and is hidden again once the last id is unchecked.
					_checkState.put(position, cb.isChecked());
					ll_bottom.setVisibility(View.VISIBLE);
					if (cb.isChecked()) {
						Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
								"点击", "勾选");
						_ids.add(info.blogid);
						_allSelect = 1;
					} else {
						_ids.remove(info.blogid);
						if (_ids == null || _ids.size() == 0) {
							ll_bottom.setVisibility(View.GONE);
						}
					}
				}
			});

			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_ids.size() < 1) {
						isRefresh = false;
						Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
								"点击", "编辑动态");

						Intent intent = new Intent();
						intent.putExtra("dynamicInfo", info);
						// Saving the position lets the 102 result path replace the right row.
						position_edit = position;
						intent.putExtra("from", 2);
						intent.setClass(PublishDynamicListActivity.this,
								PublishDynamicActivity.class);
						startActivityForResult(intent, 102);
					}
				}
			});

			holder.btn_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_ids.size() < 1) {
						isRefresh = false;
						Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
								"点击", "查看动态");

						Intent intent = new Intent();
						intent.putExtra("dynamicInfo", info);
						// Saving the position lets the 105 result path replace or remove the right
						// row.
						position_edit = position;
						intent.setClass(PublishDynamicListActivity.this,
								DynamicDetailActivity.class);
						startActivityForResult(intent, 105);
					}
				}
			});

			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_ids.size() < 1) {
						isRefresh = false;
						Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
								"点击", "删除动态");

						// Opens the single-delete confirmation for this row's position.
						setDialog(position, SINGLE_DELETE);
					}
				}
			});

			holder.btn_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_ids.size() < 1) {
						isRefresh = false;
						Analytics.trackEvent("新房帮app-2.6.1-列表页-楼盘动态列表页",
								"点击", "分享动态");

						Intent intent = new Intent(mContext,
								ShareActivity.class);
						// The share screen receives a title, content and message text built from
						// the bound project name and this item's fields, with type "1".
						intent.putExtra(
								"title",
								mApp.getUserInfo().bindprojname
										+ "  " + "楼盘动态分享");
						intent.putExtra("content", "# "
								+ mApp.getUserInfo().bindprojname
								+ "#" +info.new_info);
						intent.putExtra(
								"msgContent",
								mApp.getUserInfo().bindprojname
										+ ":" + info.title);
						intent.putExtra("type", "1");
						startActivityForAnima(intent);
					}
				}
			});
		}

	}

}
