/*
 * Shows a searchable, paged list of houses for sale, fetched from the server in pages of ten and
 * filtered by the text in the search box. Each load runs in a HouseManagerAsy task: refresh()
 * resets paging and starts page one, and scrolling to the list end starts the next page.
 * onPostExecute decides between single-page replace, multi-page append, no-data text or the
 * link-error panel, and it advances pageindex. The activity fields carry the paging state between
 * tasks. SaleHouseResourceAdapter renders each house row and opens the detail screen on tap.
 */
package solrinor.app.xfb.activity;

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

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.SaleHouseResource;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

public class HouseManagerActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private RelativeLayout rl_search;
	private RelativeLayout lrl_search;
	private LinearLayout rl_search_and_add;
	private EditText et_search;
	private TextView tv_cancle;
	private ListView lv_list;
	private ArrayList<SaleHouseResource> data = new ArrayList<SaleHouseResource>();
	/**
	 * Holds the rows in data; it is built in initView and notified after each load changes that
	 * list.
	 */
	private static SaleHouseResourceAdapter adapter;
	/**
	 * Total record count reported by the server; it keeps its previous value when a response has a
	 * missing or non-numeric count.
	 */
	private int countNum = 0;
	/**
	 * Next page to request; it starts at 1 and is advanced only by onPostExecute when more records
	 * remain.
	 */
	private int pageindex = 1;
	private int pagecount = 10;
	/**
	 * Set by onScroll when the list end is visible on a page beyond the first, then consumed by
	 * onScrollStateChanged to start one load.
	 */
	private boolean isScroll = false;
	/**
	 * False once the last page has arrived, which stops further scroll loads until refresh() sets
	 * it back.
	 */
	private boolean page = true;
	private boolean isChange = false;
	private TextView tv_nodata;
	/**
	 * Starts true so the first page-one load shows a progress dialog; any search edit clears it,
	 * so later page-one loads run without the dialog.
	 */
	private Boolean isLoading = true;
	/**
	 * The most recent load task; it is checked before starting a scroll load and cancelled by
	 * refresh().
	 */
	private HouseManagerAsy task;
	private LinearLayout ll_linkerror;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(R.layout.xfb_sale_house_resource, 1);
		setTitle("返回", "可售房源", "我有房源", "");

		initView();
		registerListener();
		// initView must run before refresh(), because refresh() touches footer views and the list.
		refresh();
	}

	private void registerListener() {
		ll_linkerror.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the field, restarts the query from page one with
				// the new projname filter.
				isLoading = false;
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

	/**
	 * Footer row holding the loading text and the no-more-data text; it is added only while more
	 * pages remain.
	 */
	private View footer;
	private TextView tv_loading;
	private TextView tv_noshuju;

	private void initView() {
		footer = LayoutInflater.from(mContext).inflate(R.layout.xfb_footer,
				null);
		lv_list = (ListView) findViewById(R.id.lv_list);
		rl_search_and_add = (LinearLayout) findViewById(R.id.rl_search_and_add);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		lrl_search = (RelativeLayout) findViewById(R.id.lrl_search);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_linkerror = (LinearLayout) findViewById(R.id.ll_linkerror);
		lv_list.setOnScrollListener(this);
		adapter = new SaleHouseResourceAdapter(this, data);
		lv_list.setAdapter(adapter);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_loading = (TextView) footer.findViewById(R.id.tv_loading);
		tv_noshuju = (TextView) footer.findViewById(R.id.tv_noshuju);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.rl_search:
			rl_search.setVisibility(View.GONE);
			lrl_search.setVisibility(View.VISIBLE);
			et_search.requestFocus();
			// Toggles the keyboard so the user can type in the now visible search field.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setFocusable(true);
			break;
		case R.id.tv_cancle:// 取消
			// Clearing the text fires afterTextChanged, which reloads the unfiltered list.
			et_search.setText("");
			rl_search.setVisibility(View.VISIBLE);
			lrl_search.setVisibility(View.GONE);
			et_search.requestFocus();
			if (imm != null) {
				imm.hideSoftInputFromWindow(HouseManagerActivity.this
						.getWindow().getDecorView().getWindowToken(), 0); // 隐藏键盘
			}
			break;
		case R.id.ll_linkerror:
			// Retry after a failed request; it starts again from page one.
			refresh();
			break;
		}
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Mode 1 opens the screen for entering one's own house.
		if (mode == 1) {
			Intent in = new Intent(this, MyHouseResourceActivity.class);
			startActivityForAnima(in);
		}
	}

	/**
	 * Returns true only when str parses as an int; null, blank or out-of-range text such as
	 * "99999999999" gives false.
	 */
	private boolean isInteger(String str) {
		boolean isInt = false;
		try {
			Integer.parseInt(str);
			isInt = true;
		} catch (Exception e) {
		}
		return isInt;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starts a load only when a page beyond the first is pending, the end was reached, more
		// pages exist and no task is still running, so a fling cannot queue duplicate requests.
		if (pageindex != 1 && isScroll && page
				&& (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
			isScroll = false;
			task = new HouseManagerAsy();
			task.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The list end is visible; page one is excluded because refresh() loads it directly.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			if (pageindex != 1) {
				isScroll = true;
			} else {
				isScroll = false;
			}
		}
	}

	/**
	 * Resets all paging state and the footer before loading page one, so results from a search
	 * always start from a blank list.
	 */
	private void refresh() {
		data.clear();
		pageindex = 1;
		isScroll = false;
		page = true;
		tv_noshuju.setVisibility(View.GONE);
		tv_loading.setVisibility(View.VISIBLE);
		if (pageindex == 1 && footer != null) {
			lv_list.removeFooterView(footer);
		}
		// Cancels the previous request so its late result cannot add stale rows after the reset.
		if (task != null) {
			task.cancel(true);
		}
		task = new HouseManagerAsy();
		task.execute();
	}

	/**
	 * 分页获取可售房源列表
	 * 
	 */
	class HouseManagerAsy extends
			AsyncTask<Void, Void, QueryResult<SaleHouseResource>> {
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (HouseManagerActivity.this != null&& !HouseManagerActivity.this.isFinishing()){
				// The dialog is only for a first-page load while isLoading is still true; scroll
				// loads and search edits show none.
				if(pageindex == 1&&isLoading){
					mDialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
				}
			}
		}

		@Override
		protected QueryResult<SaleHouseResource> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The request uses the current pageindex and the search text read at run time, so a
			// search edit between tasks changes the next page's filter.
			map.put("userid", mApp.getUserInfo_Xfb().userid.trim());
			map.put("city", mApp.getUserInfo_Xfb().city == null ? "" : mApp.getUserInfo_Xfb().city.trim());
			map.put("pageindex", pageindex + "");
			map.put("pagecount", pagecount + "");
			map.put("projname", et_search.getText().toString().trim());

			QueryResult<SaleHouseResource> querySaleHouseResource = null;
			try {
				querySaleHouseResource = HttpApi
						.getQueryResultByPullXml("393.aspx", map, "fangyuaninfo", SaleHouseResource.class);
			} catch (Exception e) {
			}
			return querySaleHouseResource;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
			if (mDialog != null && !HouseManagerActivity.this.isFinishing())
				mDialog.dismiss();
		}

		@Override
		protected void onPostExecute(QueryResult<SaleHouseResource> result) {
			super.onPostExecute(result);
			if (mDialog != null && HouseManagerActivity.this != null
					&& !HouseManagerActivity.this.isFinishing())
				mDialog.dismiss();
			if (result != null) {
				// Outcode "100" with a list is treated as success; any other code shows the
				// no-data text.
				if (!StringUtils.isNullOrEmpty(result.outcode)
						&& "100".equals(result.outcode)
						&& result.getList() != null) {
					rl_search_and_add.setVisibility(View.VISIBLE);
					ll_linkerror.setVisibility(View.GONE);
					if (!(StringUtils.isNullOrEmpty(result.count))
							&& isInteger(result.count)) {
						countNum = Integer.parseInt(result.count);
					}
					// When the total fits in one page, the list is replaced outright and no footer
					// is used.
					if (result.getList() != null && countNum <= pagecount) {
						if (result.getList().size() > 0) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							data.clear();
							data.addAll(result.getList());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {
						if (pageindex == 1 && result.getList() != null
								&& result.getList().size() <= 0) {
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
						// Example with count 25: page 1 gives 25 > 10, so pageindex becomes 2;
						// page 2 gives 25 > 20, so pageindex becomes 3; page 3 gives 25 > 30 as
						// false, so page turns false.
						if (result.getList() != null
								&& result.getList().size() > 0
								&& countNum > pagecount
								&& countNum > pageindex * pagecount) {
							pageindex++;
						} else {
							page = false;
						}
						if (result.getList() != null) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							// Multi-page results are appended, so rows from earlier pages stay in
							// place.
							data.addAll(result.getList());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						// While more pages exist, the footer shows the loading text; once page is
						// false, it shows the no-more-data text instead.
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
					if (isChange) {
						tv_nodata.setText("暂无房源");
					} else {
						tv_nodata.setText("暂无房源");
					}
				}
			} else {
				// A null result means the request failed; the search bar is hidden and the retry
				// panel is shown.
				lv_list.setVisibility(View.GONE);
				rl_search_and_add.setVisibility(View.GONE);
				ll_linkerror.setVisibility(View.VISIBLE);
			}
		}
	}

	public class SaleHouseResourceAdapter extends
			BaseListAdapter<SaleHouseResource> {

		public SaleHouseResourceAdapter(Context _context,
				List<SaleHouseResource> values) {
			super(_context, values);
		}

		/**
		 * Builds one row, reusing convertView and its ViewHolder when the list recycles a row.
		 */
		@Override
		protected View getItemView(final View convertView, final int position) {
			ViewHolder viewHolder;
			View view = convertView;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.xfb_sale_house_item, null);
				viewHolder.tv_projname = (TextView) view
						.findViewById(R.id.tv_projname);
				viewHolder.tv_loupanhouse = (TextView) view
						.findViewById(R.id.tv_loupanhouse);
				viewHolder.iv_top10 = (ImageView) view
						.findViewById(R.id.iv_top10);
				viewHolder.tv_room = (TextView) view.findViewById(R.id.tv_room);
				viewHolder.tv_price = (TextView) view
						.findViewById(R.id.tv_price);
				viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				viewHolder.ll_layout = (LinearLayout) view
						.findViewById(R.id.ll_layout);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final SaleHouseResource item = mValues.get(position);
			final StringBuffer loupanhouse = new StringBuffer();
			final StringBuffer room = new StringBuffer();
			final StringBuffer price = new StringBuffer();
			final StringBuffer unitprice = new StringBuffer();
			// Recycled rows keep the previous item's text, so every field is blanked before
			// filling.
			viewHolder.tv_projname.setText("");
			viewHolder.tv_loupanhouse.setText("");
			viewHolder.tv_room.setText("");
			viewHolder.tv_price.setText("");
			viewHolder.tv_time.setText("");

			if (!StringUtils.isNullOrEmpty(item.projname)) {
				viewHolder.tv_projname.setText(item.projname);
			}
			if (!StringUtils.isNullOrEmpty(item.dongname)) {
				// Example: building "3", unit "2" and room "501" give "32单元501".
				loupanhouse.append(item.dongname);
			}
			if (!StringUtils.isNullOrEmpty(item.danyuan)) {
				loupanhouse.append(item.danyuan + "单元");
			}
			if (!StringUtils.isNullOrEmpty(item.fanghao)) {
				loupanhouse.append(item.fanghao);
			}
			if (!StringUtils.isNullOrEmpty(loupanhouse.toString())) {
				viewHolder.tv_loupanhouse.setText(loupanhouse.toString());
			}
			// The badge shows only when loutop is exactly "1".
			if (!StringUtils.isNullOrEmpty(item.loutop)
					&& "1".equals(item.loutop)) {
				viewHolder.iv_top10.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_top10.setVisibility(View.GONE);
			}
			// Example: room "3", ting "2", wei "1" give "3室2厅1卫"; empty parts are skipped.
			if (!StringUtils.isNullOrEmpty(item.room)) {
				room.append(item.room + "室");
			}
			if (!StringUtils.isNullOrEmpty(item.ting)) {
				room.append(item.ting + "厅");
			}
			if (!StringUtils.isNullOrEmpty(item.wei)) {
				room.append(item.wei + "卫");
			}
			if (!StringUtils.isNullOrEmpty(room.toString())) {
				viewHolder.tv_room.setText(room.toString());
			}
			if (!StringUtils.isNullOrEmpty(item.price_t)) {
				price.append(item.price_t);
			}
			if (!StringUtils.isNullOrEmpty(item.price_t_type)) {
				price.append(item.price_t_type);
			}
			if (!StringUtils.isNullOrEmpty(price.toString())) {
				viewHolder.tv_price.setText(price.toString());
			}
			if (!StringUtils.isNullOrEmpty(item.dtbegin)) {
				viewHolder.tv_time
						.setText(StringUtils.getStringForDate2(item.dtbegin));
			}
			// unitprice is not shown in the row and is only passed to the detail screen.
			if (!StringUtils.isNullOrEmpty(item.price_s)) {
				unitprice.append(item.price_s);
			}
			if (!StringUtils.isNullOrEmpty(item.price_s_type)) {
				unitprice.append(item.price_s_type);
			}
			// The listener captures this row's item and built strings, so a recycled row gets a
			// fresh listener each time it is bound.
			viewHolder.ll_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext,
							HouseResourceDetailActivity.class);
					in.putExtra("Projname", item.projname);
					in.putExtra("Loupanhouse", loupanhouse.toString());
					in.putExtra("Room", room.toString());
					in.putExtra("Direction", item.direction);
					in.putExtra("Jianzhumianji", item.jianzhumianji);
					in.putExtra("Unitprice", unitprice.toString());
					in.putExtra("Price", price.toString());
					in.putExtra("Picurl", item.picurl);
					in.putExtra("Newcode", item.newcode == null ? "" : item.newcode.trim());
					in.putExtra("TotalPrice", item.price_t == null ? "" : item.price_t.trim());
					// The second put under the same key replaces the first, so the detail screen
					// receives the trimmed area or "".
					in.putExtra("Jianzhumianji", item.jianzhumianji == null ? "" : item.jianzhumianji.trim());
					HouseManagerActivity.this.startActivityForAnima(in);
				}
			});

			return view;
		}

		/**
		 * Caches the row's child views so that findViewById runs only when a row is first
		 * inflated.
		 */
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
}
