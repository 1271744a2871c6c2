/*
 * Shows a searchable, paged list of houses for sale that the server returns for the current user
 * and city, and opens a detail screen for a tapped row. onCreate builds the views and listeners,
 * then refresh starts the first load. Each load runs on a HouseManagerAsy task, which sends the
 * page number and search text and then either replaces or appends to the list shared with the
 * adapter. The scroll callbacks start the next page once the last row is visible and earlier pages
 * reported more results.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.activity.adapter.BaseListAdapter;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.SaleHouseResource;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HouseManagerActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Backing list shared with the adapter: refresh empties it, a single-page result replaces it,
	 * and a multi-page result is appended to it.
	 */
	private ArrayList<SaleHouseResource> data = new ArrayList<SaleHouseResource>();
	private ListView lv_list;
	/**
	 * Total count reported by the server. If a response has no integer count, the value from the
	 * previous response is kept.
	 */
	private int countNum = 0;
	/**
	 * Next page to request. It starts at 1 and rises only after a page arrives and more results
	 * remain, so any value other than 1 means later pages can be fetched.
	 */
	private int pageindex = 1;
	private int pagecount = 10;
	/**
	 * Set by onScroll when the last row is on screen, and consumed by onScrollStateChanged.
	 */
	private boolean isScroll = false;
	/**
	 * Stays true while the server count says more pages remain. Once false, scroll loads stop and
	 * the footer shows its end text.
	 */
	private boolean page = true;
	private View footer;
	private RelativeLayout rl_search;
	private RelativeLayout lrl_search;
	private EditText et_search;
	private LinearLayout rl_search_and_add;
	/**
	 * Set by any edit of the search text. It picks which empty-list message appears when the
	 * server does not return success.
	 */
	private boolean isChange = false;
	/**
	 * True only until the first text edit, so the progress dialog appears for the initial load but
	 * not for later searches.
	 */
	private Boolean isLoading = true;
	private TextView tv_cancle, tv_nodata;
	private TextView tv_loading;
	private TextView tv_noshuju;
	private static SaleHouseResourceAdapter adapter;
	/**
	 * Current load task. It is used to cancel a stale search and to avoid starting a second page
	 * load while one is still running.
	 */
	private HouseManagerAsy mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, and resizes the layout when it does
		// appear.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(R.layout.sale_house_resource, 1);
		setTitle("返回", "可售房源", "我有房源", "");
		initView();
		registerListener();
		refresh();
	}

	/**
	 * 注册监听
	 */
	private void registerListener() {
		rl_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		/** 实时文字监听器 */
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// From now on, loads run without the blocking dialog.
				isLoading = false;
				// Both branches do the same thing, so every edit, including clearing the field,
				// restarts the search from page 1 with the new text.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					isChange = true;
					refresh();
				} else {
					isChange = true;
					refresh();
				}
			}
		});
	}

	private void initView() {
		footer = LayoutInflater.from(mContext).inflate(R.layout.footer, null);
		lv_list = (ListView) findViewById(R.id.lv_list);
		rl_search_and_add = (LinearLayout) findViewById(R.id.rl_search_and_add);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		lrl_search = (RelativeLayout) findViewById(R.id.lrl_search);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_list.setOnScrollListener(this);
		adapter = new SaleHouseResourceAdapter(this, data);
		lv_list.setAdapter(adapter);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_loading = (TextView) footer.findViewById(R.id.tv_loading);
		tv_noshuju = (TextView) footer.findViewById(R.id.tv_noshuju);
	}

	@Override
	public void onClick(View v) {
		// The search row swaps the collapsed bar for the input box and shows the keyboard. Cancel
		// reverses this.
		super.onClick(v);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.rl_search:
			rl_search.setVisibility(View.GONE);
			lrl_search.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.tv_cancle:
			// Clearing the text fires the text watcher, which reloads the unfiltered list from
			// page 1.
			et_search.setText("");
			rl_search.setVisibility(View.VISIBLE);
			lrl_search.setVisibility(View.GONE);
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			break;
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Header event 1 opens the user's own house list.
		if (mode == 1) {
			Intent in = new Intent(this, MyHouseResourceActivity.class);
			startActivityForAnima(in);
		}
	}

	/**
	 * 可售房源adapter
	 * 
	 */
	public class SaleHouseResourceAdapter extends BaseListAdapter<SaleHouseResource> {
		public SaleHouseResourceAdapter(Context context,List<SaleHouseResource> values) {
			super(context, values);
		}
		@Override
		protected View getItemView(View convertView, int position) {
			// Reuses the recycled row's holder when one exists, then fills every field on each
			// call, blanking empty ones so stale values from a recycled row do not show.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sale_house_item, null);
				viewHolder.tv_projname = (TextView) convertView.findViewById(R.id.tv_projname);
				viewHolder.tv_loupanhouse = (TextView) convertView.findViewById(R.id.tv_loupanhouse);
				viewHolder.iv_top10 = (ImageView) convertView.findViewById(R.id.iv_top10);
				viewHolder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		        viewHolder.ll_layout = (LinearLayout)convertView.findViewById(R.id.ll_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
            // These are final so the click listener below can capture the values built for this
            // position.
            final SaleHouseResource item = mValues.get(position);
            final StringBuffer loupanhouse = new StringBuffer();
            final StringBuffer room = new StringBuffer();
            final StringBuffer price = new StringBuffer();
            final StringBuffer unitprice = new StringBuffer();

            if(!StringUtils.isNullOrEmpty(item.projname)){
            	viewHolder.tv_projname.setText(item.projname);
            } else {
            	viewHolder.tv_projname.setText("");
            }
           
            // Parts are joined without separators: for example, dongname "3", danyuan "2" and
            // fanghao "501" give "32单元501".
            if(!StringUtils.isNullOrEmpty(item.dongname)){
            	loupanhouse.append(item.dongname);
            }
    		if (!StringUtils.isNullOrEmpty(item.danyuan)) {
    			loupanhouse.append(item.danyuan + "单元");
    		}
    		if (!StringUtils.isNullOrEmpty(item.fanghao)) {
    			loupanhouse.append(item.fanghao);
    		}
    		if(!StringUtils.isNullOrEmpty(loupanhouse.toString())){
            	viewHolder.tv_loupanhouse.setText(loupanhouse.toString());
            } else {
            	viewHolder.tv_loupanhouse.setText("");
            }
    		// The marker icon shows only when loutop is exactly "1".
    		if (!StringUtils.isNullOrEmpty(item.loutop) && "1".equals(item.loutop)) {
    			viewHolder.iv_top10.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.iv_top10.setVisibility(View.GONE);
    		}
    		// For example, room "3", ting "2" and wei "1" give "3室2厅1卫". Empty parts are skipped.
    		if (!StringUtils.isNullOrEmpty(item.room)) {
    			room.append(item.room + "室");
    		}
    		if (!StringUtils.isNullOrEmpty(item.ting)) {
    			room.append(item.ting + "厅");
    		}
    		if (!StringUtils.isNullOrEmpty(item.wei)) {
    			room.append(item.wei + "卫");
    		}
    		if(!StringUtils.isNullOrEmpty(room.toString())){
            	viewHolder.tv_room.setText(room.toString());
            } else {
            	viewHolder.tv_room.setText("");
            }
    		if (!StringUtils.isNullOrEmpty(item.price_t)) {
    			price.append(item.price_t);
    		}
    		if (!StringUtils.isNullOrEmpty(item.price_t_type)) {
    			price.append(item.price_t_type);
    		}
    		if(!StringUtils.isNullOrEmpty(price.toString())){
            	viewHolder.tv_price.setText(price.toString());
            } else {
            	viewHolder.tv_price.setText("");
            }
    		if(!StringUtils.isNullOrEmpty(item.dtbegin)){
            	viewHolder.tv_time.setText(StringUtils.getStringForDate2(item.dtbegin));
            } else {
            	viewHolder.tv_time.setText("");
            }
    		// The unit price is built only for the detail screen and is not shown in the row.
    		if (!StringUtils.isNullOrEmpty(item.price_s)) {
    			unitprice.append(item.price_s);
    		}
    		if (!StringUtils.isNullOrEmpty(item.price_s_type)) {
    			unitprice.append(item.price_s_type);
    		}

            // The listener is replaced on every bind, so a recycled row always opens the item it
            // currently shows.
            viewHolder.ll_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext, HouseResourceDetailActivity.class);
					in.putExtra("Projname",item.projname);
					in.putExtra("Loupanhouse", loupanhouse.toString());
					in.putExtra("Room", room.toString());
					in.putExtra("Direction", item.direction);
					in.putExtra("Jianzhumianji", item.jianzhumianji);
					in.putExtra("Unitprice", unitprice.toString());
					in.putExtra("Price", price.toString());
					in.putExtra("Picurl", item.picurl);
					in.putExtra("Newcode", item.newcode == null ? null : item.newcode.trim());
					in.putExtra("TotalPrice", item.price_t == null ? null : item.price_t.trim());
					// This uses the same key as the earlier Jianzhumianji extra, so the trimmed
					// value replaces it.
					in.putExtra("Jianzhumianji", item.jianzhumianji == null ? null : item.jianzhumianji.trim());
					startActivityForAnima(in);
				}
            });
			return convertView;
		}

		class ViewHolder {
			public TextView tv_projname;
			public TextView tv_loupanhouse;
			public ImageView iv_top10;
			public TextView tv_room;
			public TextView tv_price;
			public TextView tv_time;
			public LinearLayout ll_layout;

		}
	}
	
	/** 判断字段是不是整型 */
	private boolean isInteger(String number) {
		// Returns false for null, empty or non-numeric text, or a value outside the int range,
		// since parseInt throws in each case.
		boolean isOk = false;
		try {
			Integer.parseInt(number);
			isOk = true;
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when a later page exists, the last row has been reached, the
		// server reports more results, and no task is still running.
		if (pageindex != 1 && isScroll && page
				&& (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED)) {
			isScroll = false;
			mTask = new HouseManagerAsy();
			mTask.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Marks that the end of the list was reached. While pageindex is 1, no further page is
		// known to exist.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			if (pageindex != 1) {
				isScroll = true;
			} else
				isScroll = false;
		}
	}

	private void refresh() {
		// Resets all paging state so the next response is treated as page 1.
		data.clear();
		pageindex = 1;
		isScroll = false;
		page = true;
		tv_noshuju.setVisibility(View.GONE);
		tv_loading.setVisibility(View.VISIBLE);
		// pageindex was just set to 1, so the footer is always removed here and is re-added only
		// if the new results span several pages.
		if (pageindex == 1 && footer != null) {
			lv_list.removeFooterView(footer);
		}
		if (mTask != null) {
			// Cancelling means the stale task's onPostExecute does not run, so an older search
			// cannot overwrite the new results.
			mTask.cancel(true);
		}
		mTask = new HouseManagerAsy();
		mTask.execute();
	}

	class HouseManagerAsy extends
			AsyncTask<Void, Void, QueryResult<SaleHouseResource>> {
		private Dialog mDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only for the first page of the initial load.
			if (HouseManagerActivity.this != null
					&& !HouseManagerActivity.this.isFinishing() && pageindex == 1 && isLoading) {
				mDialog = Utils.showProcessDialog(mContext, "加载数据...，请稍等！");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismisses the dialog of a task that refresh cancelled.
			if (mDialog != null && !HouseManagerActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
		}

		@Override
		protected QueryResult<SaleHouseResource> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			QueryResult<SaleHouseResource> result = null;
			// Sends the user id, the city ("" if missing), the paging values and the trimmed
			// search text as the project-name filter.
			map.put("userid", mApp.getUserInfo().userid.trim());
			map.put("city", mApp.getUserInfo().city == null ? "" : mApp.getUserInfo().city.trim());
			map.put("pageindex", pageindex + "");
			map.put("pagecount", pagecount + "");
			map.put("projname", et_search.getText().toString().trim());
			// Any failure leaves result null, which onPostExecute reports as a network problem.
			try {
				result = HttpApi.getQueryResultByPullXml("393.aspx", map,
						"fangyuaninfo", SaleHouseResource.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<SaleHouseResource> result) {
			super.onPostExecute(result);
			if (mDialog != null && HouseManagerActivity.this != null
					&& !HouseManagerActivity.this.isFinishing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// Only outcode "100" with a list counts as success. Anything else shows an empty
				// message.
				if (!StringUtils.isNullOrEmpty(result.outcode)
						&& "100".equals(result.outcode)
						&& result.getList() != null) {
					rl_search_and_add.setVisibility(View.VISIBLE);
					if (!StringUtils.isNullOrEmpty(result.count)
							&& isInteger(result.count)) {
						countNum = Integer.parseInt(result.count);
					}
					// If the total fits in one page, the list is replaced outright and no footer
					// is used.
					if (result.getList() != null && countNum <= pagecount) {// 小于该页的展示情况
						if (result.getList().size() > 0) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							data.clear();
							data.addAll(result.getList());
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
						} else {
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {
						// If the total exceeds one page, each response is appended, and pageindex
						// advances while results remain.
						if (pageindex == 1 && result.getList() != null
								&& result.getList().size() <= 0) {// 无信息
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
						if (result.getList() != null && result.getList().size() > 0
								&& countNum > pagecount) {
							// With count 25 and pagecount 10: page 1 gives 25 > 10, so pageindex
							// becomes 2. Page 2 gives 25 > 20, so it becomes 3. Page 3 gives 25 >
							// 30, which is false, so page becomes false.
							if (countNum > pageindex * pagecount) {
								pageindex++;
							} else {
								page = false;
							}
						} else {
							page = false;
						}
						if (result.getList() != null) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							data.addAll(result.getList());
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
						}
						// The footer is added once and shows the loading text while more pages
						// remain. Otherwise the footer's end text is shown instead.
						if (page) {
							if (lv_list.getFooterViewsCount() == 0) {
								lv_list.addFooterView(footer);
								tv_loading.setVisibility(View.VISIBLE);
								tv_noshuju.setVisibility(View.GONE);
							}
						} else {
							tv_loading.setVisibility(View.GONE);
							tv_noshuju.setVisibility(View.VISIBLE);
						}
					}
				} else {
					lv_list.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					// After any search edit, a neutral message is shown. Before that, the default
					// empty message is shown.
					if (isChange) {
						tv_nodata.setText("暂无房源");
					} else {
						tv_nodata.setText("没有可售房源啊啊啊！");
					}
				}
			} else {
				lv_list.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				tv_nodata.setText("请检查网络是否连接上....");
			}
		}
	}
}
