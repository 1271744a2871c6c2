/*
 * Shows a paged list of records fetched from "286.aspx" for the current user, with two tabs that
 * switch the "type" request parameter between "me" and "other". Loads start in one of two ways:
 * refresh() empties the shared data list and fetches page 1, and upDateRefresh() fetches the next
 * page once the list is scrolled to its end and more records remain. AsyRobRecord runs the request
 * off the main thread. On return it appends rows to data, which the adapter reads directly, and
 * uses currentPage and page to record whether a further page exists. Only the task stored last in
 * robTask may change the screen.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.entity.QueryNoMsgResult;
import solrinor.app.xfb.entity.RobRecordInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.PullToRefreshListView;

/**
 * @描述：抢客记录
 * 
 */
public class RobRecordActivity extends BaseActivity implements PullToRefreshListView.UpDate {

	private PullToRefreshListView lv_list;
	private TextView tv_nodata;
	/**
	 * Backing list shared by the adapter and by the row click handler in getView; it is cleared on
	 * every refresh and grows with each page result.
	 */
	private List<RobRecordInfo> data = new ArrayList<RobRecordInfo>();
	private TextView tv_my_kehu, tv_other_kehu;
	private RobRecordAdapter adapter;
	/**
	 * The most recently started load; responses from any earlier task are ignored.
	 */
	private AsyRobRecord robTask;
	/**
	 * Sent as the "type" request parameter; the tabs set it to "me" or "other".
	 */
	private String type = "me";
	/**
	 * Rows open the detail screen only while this is true, that is, on the "me" tab.
	 */
	private boolean isMykehu = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_activity_robrecord, 1);
		Analytics.showPageView("新房帮app-2.6.1-抢客记录页");// 页面标识
		setTitle("返回", "抢客记录", "");
		initView();
		// initView runs first so the views and footer exist before listeners are attached and
		// before onResume calls refresh().
		registerListener();
	}

	private void registerListener() {
		tv_my_kehu.setOnClickListener(this);
		tv_other_kehu.setOnClickListener(this);
		lv_list.setUpDate(this);
	}

	private TextView tv_loading;
	private TextView tv_noshuju;

	private void initView() {
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_my_kehu = (TextView) findViewById(R.id.tv_my_kehu);
		tv_other_kehu = (TextView) findViewById(R.id.tv_other_kehu);
		// The footer is inflated once with no parent and is added to or removed from the list as
		// the paging state changes; its two text views switch between a loading hint and an
		// end-of-list hint.
		footer = LayoutInflater.from(mContext).inflate(
				R.layout.xfb_footer, null);
		tv_loading = (TextView) footer.findViewById(R.id.tv_loading);
		tv_noshuju = (TextView) footer.findViewById(R.id.tv_noshuju);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_my_kehu:// 我的客户
			Analytics.trackEvent("新房帮app-2.6.1-客户记录页", "点击", "我的客户标签");
			type = "me";
			isMykehu = true;
			tv_my_kehu.setBackgroundResource(R.drawable.xfb_btn_score_selected);
			tv_other_kehu
					.setBackgroundResource(R.drawable.xfb_btn_score_unselect);
			tv_my_kehu.setTextColor(getResources().getColor(
					R.color.item_text_color));
			tv_other_kehu.setTextColor(getResources().getColor(
					R.color.black_other));
			// Switching tabs reloads from page 1 with the new type.
			refresh();
			break;
		case R.id.tv_other_kehu:// 其他客户
			Analytics.trackEvent("新房帮app-2.6.1-客户记录", "点击", "其他客户标签");
			type = "other";
			isMykehu = false;
			tv_my_kehu
					.setBackgroundResource(R.drawable.xfb_btn_score_unselect1);
			tv_other_kehu
					.setBackgroundResource(R.drawable.xfb_btn_score_selected1);
			tv_my_kehu.setTextColor(getResources().getColor(
					R.color.black_other));
			tv_other_kehu.setTextColor(getResources().getColor(
					R.color.item_text_color));
			refresh();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume sets a new adapter over the same data list and reloads from page 1, so
		// coming back from the detail screen shows fresh results.
		adapter = new RobRecordAdapter(data);
		lv_list.setAdapter(adapter);
		refresh();
	}

	/**
	 * Total record count reported by the server; it keeps its previous value when a response has
	 * no count or one that isInteger rejects.
	 */
	private int countNum = 0;
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Set by upDateAction when the last row is on screen and cleared when a next-page load starts,
	 * so a further load needs another scroll event that reaches the end.
	 */
	private boolean isScroll = false;
	/**
	 * True when the last response reported records beyond currentPage * pageSize.
	 */
	private boolean page = false;

	/**
	 * 滑到底部时加载下一页
	 */
	@Override
	public void upDateRefresh() {
		UtilsLog.e("currentPage", currentPage + "");
		// Page 1 is loaded only by refresh(). currentPage rises above 1 only after a response
		// reports further pages; for example, count 45 with pageSize 20 moves it to 2 after the
		// first page.
		if (currentPage != 1) {
			if (isScroll && page)// 判断是否下拉和页面执行标识
			{
				isScroll = false;
				robTask = new AsyRobRecord();
				robTask.execute();
			}
		}
	}

	/**
	 * ListView的滑动动作监听接口
	 */
	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True once the last visible row reaches the end, e.g. first 15 plus 6 visible >= 21
		// items.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			isScroll = true;
		}
	}

	private View footer = null;

	// 判断字符串是否为数字类型。
	private boolean isInteger(String elementValue) {
		// Any parse failure returns false, including values outside the int range such as
		// "3000000000".
		try {
			Integer.parseInt(elementValue);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void refresh() {
		data.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		currentPage = 1;
		isScroll = false;
		// currentPage is reset to 1 just above, so the check below always removes the footer, and
		// its hints go back to "loading" for the new list.
		tv_noshuju.setVisibility(View.GONE);
		tv_loading.setVisibility(View.VISIBLE);
		if (currentPage == 1) {
			lv_list.removeFooterView(footer);
		}
		// Replacing robTask makes any older load that is still running ignore its result in
		// onPostExecute.
		robTask = new AsyRobRecord();
		robTask.execute();
	}

	class AsyRobRecord extends
			AsyncTask<Void, Void, QueryNoMsgResult<RobRecordInfo>> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking progress dialog appears only for the first page; later pages rely on
			// the footer.
			if (RobRecordActivity.this != null
					&& !RobRecordActivity.this.isFinishing()
					&& currentPage == 1) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			}
		}

		@Override
		protected QueryNoMsgResult<RobRecordInfo> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);// 用户id
			map.put("type", type);// 默认传me
			map.put("page", currentPage + "");
			map.put("pagesize", pageSize + "");

			QueryNoMsgResult<RobRecordInfo> mQueryNoMsgResult = null;
			// Any exception from the request or parsing leaves the result null, which
			// onPostExecute treats as a network failure.
			try {
				mQueryNoMsgResult = (QueryNoMsgResult<RobRecordInfo>) HttpApi
						.getQueryNoMsgResultByPullXml("286.aspx", map, "item",
								RobRecordInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mQueryNoMsgResult;
		}

		@Override
		protected void onPostExecute(QueryNoMsgResult<RobRecordInfo> result) {
			super.onPostExecute(result);
			// The dialog is closed before the staleness check, so a superseded task still removes
			// the dialog it opened.
			if (dialog!=null&&dialog.isShowing() && RobRecordActivity.this != null
					&& !RobRecordActivity.this.isFinishing())
				dialog.dismiss();
			if (this != robTask) {
				return;
			}
			if (result != null) {
				// Success requires result code "16600" and a non-null list; anything else shows
				// the no-data view with its current text.
				if (!StringUtils.isNullOrEmpty(result.result)
						&& "16600".equals(result.result)
						&& result.getList() != null) {
					if (!StringUtils.isNullOrEmpty(result.count)
							&& isInteger(result.count)) {
						countNum = Integer.parseInt(result.count);
					}
					// When the total fits in one page, the rows are shown and the paging state is
					// left unchanged.
					if (result.getList() != null
							&& countNum <= pageSize) {
						if (result.getList().size() > 0) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							data.addAll(result.getList());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {
						if (currentPage == 1 && result.getList() != null
								&& result.getList().size() <= 0) {
							lv_list.setVisibility(View.GONE);
							tv_nodata.setVisibility(View.VISIBLE);
						}
						// With pageSize 20 and count 45: page 1 (20 rows) gives 45 > 20, so
						// currentPage becomes 2; page 2 gives 45 > 40, so it becomes 3; page 3 (5
						// rows) gives 45 > 60 false, so page turns false and the footer shows its
						// end hint.
						if (result.getList() != null
								&& result.getList().size() > 0 && countNum > pageSize
								&& countNum > currentPage * pageSize) {
							currentPage += 1;
							page = true;
						} else {
							page = false;
						}
						if (result.getList() != null) {
							lv_list.setVisibility(View.VISIBLE);
							tv_nodata.setVisibility(View.GONE);
							data.addAll(result.getList());
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						// The footer appears only after a response reported more data; the
						// getFooterViewsCount check keeps it from being added twice.
						if (currentPage > 1) {
							if (page) {
								if (lv_list.getFooterViewsCount() == 0)
									lv_list.addFooterView(footer);
							} else {
								tv_loading.setVisibility(View.GONE);
								tv_noshuju.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					lv_list.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				}
			} else {
				lv_list.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				// A null result means the request threw or returned nothing, so the empty view
				// shows a connection hint.
				tv_nodata.setText("请检查网络是否连接上....");
			}
		}
	}

	/**
	 * Renders the list it is given, which onResume always sets to data; getView still reads data
	 * directly for the status and click checks.
	 */
	class RobRecordAdapter extends BaseAdapter {
		private List<RobRecordInfo> list;

		public RobRecordAdapter(List<RobRecordInfo> lt) {
			list = lt;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position == (getCount() - 1) ? null : (list != null ? list
					.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolde holder;
			if (convertView == null) {
				holder = new ViewHolde();
				convertView = LayoutInflater.from(RobRecordActivity.this)
						.inflate(R.layout.xfb_item_robrecord, null);
				holder.ll_layout = (LinearLayout) convertView
						.findViewById(R.id.ll_layout);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_alreadyRobed = (TextView) convertView
						.findViewById(R.id.tv_alreadyRobed);
				holder.showline = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolde) convertView.getTag();
			}
			// Only the first row shows the divider line.
			if (position == 0) {
				holder.showline.setVisibility(View.VISIBLE);
			} else {
				holder.showline.setVisibility(View.GONE);
			}
			final RobRecordInfo mRobRecordInfo = list.get(position);
			if (!StringUtils.isNullOrEmpty(mRobRecordInfo.message)) {
				holder.tv_content.setText(mRobRecordInfo.message);
			}

			if (!StringUtils.isNullOrEmpty(mRobRecordInfo.hold_time)) {
				holder.tv_time.setText(mRobRecordInfo.hold_time);
			}
			if (!StringUtils.isNullOrEmpty(mRobRecordInfo.hold_text)) {
				holder.tv_alreadyRobed.setVisibility(View.VISIBLE);
				// isinvalid "0" replaces the server label with a fixed text; any other value shows
				// hold_text.
				if (!StringUtils.isNullOrEmpty(data.get(position).isinvalid)
						&& "0".equals(data.get(position).isinvalid)) {
					holder.tv_alreadyRobed.setText("已流转");
				}else{
					holder.tv_alreadyRobed.setText(mRobRecordInfo.hold_text);
				}
			}else{
				holder.tv_alreadyRobed.setVisibility(View.GONE);
			}
			//isinvalid 1代表客户还在客户归属人手中， isinvalid0代表被抢走，客户不在归属人手中。
			//“我的客户”，进入客户详情
			holder.ll_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping opens the customer detail only for isinvalid "1" on the "me" tab
					// with a non-empty contactid; all other taps do nothing.
					if (!StringUtils.isNullOrEmpty(data.get(position).isinvalid)
							&& "1".equals(data.get(position).isinvalid)
							&& isMykehu) {
						if (!StringUtils.isNullOrEmpty(data.get(position).contactid)) {
							Analytics.trackEvent("新房帮app-2.6.1-客户记录", "点击", "客户列表");
							Intent in = new Intent(mContext,
									CloudCustomerDetailActivity.class);
							UtilsLog.e("position", position + "");
							// The contactid is trimmed before it is passed, so surrounding
							// whitespace from the response is not sent on.
							in.putExtra("contactid",
									data.get(position).contactid.trim());
							startActivityForAnima(in);
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolde {
			private LinearLayout ll_layout;
			private TextView tv_content;
			private View showline;
			private TextView tv_time;
			private TextView tv_alreadyRobed;
		}
	}

}
