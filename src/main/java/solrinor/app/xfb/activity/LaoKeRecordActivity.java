/*
 * Shows a paged list of records for the logged-in seller, loaded from the server. onCreate builds
 * the views, registers the activity as the PullToRefreshListView update callback, and starts the
 * first LaoKeJiLuAsy. Each task sends the seller id, CurrentPage and PageSize. Its onPostExecute
 * either replaces the list (when the total fits in one page) or appends the page and advances
 * CurrentPage. Scrolling to the bottom sets isScroll in upDateAction, and upDateRefresh then
 * starts the next fetch while the page flag still allows it. Tapping a row opens
 * CustomerNewDetailActivity for that record.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.entity.LaoKeJiLu;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.PullToRefreshListView;

public class LaoKeRecordActivity extends BaseActivity implements PullToRefreshListView.UpDate{
	private View footer;
	private TextView tv_loading,tv_noshuju;
	private PullToRefreshListView lv_list;
	private TextView tv_nodata;
	private static LaoKeJiLuAdapter adapter;
	private ArrayList<LaoKeJiLu> data = new ArrayList<LaoKeJiLu>();
	/**
	 * Page number the next request asks for; it is advanced only after a response confirms more
	 * rows exist beyond it.
	 */
	private int CurrentPage = 1;
	private int PageSize = 20;
	/**
	 * Total row count reported by the server; it keeps its previous value when a response carries
	 * no usable count.
	 */
	private int countNum = 0;
	private boolean isScroll = false;// 根据滚动判断是否加载更多
	/**
	 * Once set to false this class never sets it back to true, so paging stops for the rest of the
	 * activity's life.
	 */
	private boolean page = true;// 根据返回的条数判断是否可以下拉

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_laokerecord, 1);
		setTitle("返回", "捞客记录", "");
		initView();
		registerListener();
		new LaoKeJiLuAsy().execute();
	}

	private void registerListener() {
		lv_list.setUpDate(this);
	}

	private void initView() {
		footer = LayoutInflater.from(mContext).inflate(R.layout.xfb_footer, null);
		tv_loading = (TextView) footer.findViewById(R.id.tv_loading);
		tv_noshuju = (TextView) footer.findViewById(R.id.tv_noshuju);
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		adapter = new LaoKeJiLuAdapter(this, data);
		lv_list.setAdapter(adapter);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	public class LaoKeJiLuAdapter extends BaseListAdapter<LaoKeJiLu> {

		public LaoKeJiLuAdapter(Context context, List<LaoKeJiLu> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder viewHolder;
			// Rows are recycled, so the child views are looked up once and kept in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_laokerecord_item, null);
				viewHolder.showline = (View) convertView.findViewById(R.id.line);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final LaoKeJiLu item = mValues.get(position);
			// The divider line is shown only above the first row.
			if (position == 0)
				viewHolder.showline.setVisibility(View.VISIBLE);
			else
				viewHolder.showline.setVisibility(View.GONE);

			// Joins the non-empty fields, with separators only on either side of projname, and
			// trims the phone; for example realname "Li", projname "X" and phone " 139 " give "Li,
			// X, 139".
			StringBuffer strbuf = new StringBuffer();
			if (!StringUtils.isNullOrEmpty(item.realname))
				strbuf.append(item.realname);
			if (!StringUtils.isNullOrEmpty(item.realname) && !StringUtils.isNullOrEmpty(item.projname))
				strbuf.append(", ");
			if (!StringUtils.isNullOrEmpty(item.projname))
				strbuf.append(item.projname);
			if (!StringUtils.isNullOrEmpty(item.projname) && !StringUtils.isNullOrEmpty(item.phone))
				strbuf.append(", ");
			if (!StringUtils.isNullOrEmpty(item.phone))
				strbuf.append(item.phone.trim());

			if (!StringUtils.isNullOrEmpty(strbuf.toString()))
				viewHolder.tv_content.setText(strbuf.toString());
			if (!StringUtils.isNullOrEmpty(item.createtime))
				viewHolder.tv_time.setText(item.createtime);
			if (!StringUtils.isNullOrEmpty(item.state))
				viewHolder.tv_text.setText(item.state);

			// The listener captures this row's final item, so a tap passes that record's newcode,
			// phone and realname.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext, CustomerNewDetailActivity.class);
					in.putExtra("newcode", item._newcode);
					in.putExtra("phone", item.phone);
					in.putExtra("realname", item.realname);
					startActivityForAnima(in);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public View showline;
			public TextView tv_content, tv_time, tv_text;
		}
	}

	/**
	 * Returns whether Integer.parseInt succeeds; null, empty, non-digit or out-of-int-range text
	 * gives false, which guards the parse in onPostExecute.
	 */
	private boolean IsInteger(String str) {
		boolean flag;
		try {
			Integer.parseInt(str);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	class LaoKeJiLuAsy extends AsyncTask<Void, Void, QueryScoreResult<LaoKeJiLu>> {
		private Dialog mDialog;

		@Override
		protected void onPreExecute() {
			if (LaoKeRecordActivity.this != null && !LaoKeRecordActivity.this.isFinishing())
				mDialog = Utils.showProcessDialog(mContext, "数据获取中，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<LaoKeJiLu> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Sellerid", mApp.getUserInfo_Xfb().userid.trim());
			map.put("CurrentPage", "" + CurrentPage);
			map.put("PageSize", "" + PageSize);
			// Any exception from the request is swallowed, leaving null, which onPostExecute
			// reports with the network toast.
			QueryScoreResult<LaoKeJiLu> result = null;
			try {
				result = HttpApi.getQueryScoreResultByPullXml("427.aspx", map, "maininfo", LaoKeJiLu.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<LaoKeJiLu> result) {
			super.onPostExecute(result);
			if (mDialog != null && LaoKeRecordActivity.this != null && !LaoKeRecordActivity.this.isFinishing())
				mDialog.dismiss();
			if (result != null) {
				// Only the result code "100" is handled as data; any other code shows the empty
				// view.
				if (!StringUtils.isNullOrEmpty(result.result) && "100".equals(result.result)) {
					if(result.getList()!=null){
						if (!StringUtils.isNullOrEmpty(result.counts) && IsInteger(result.counts))
							countNum = Integer.parseInt(result.counts);
						// Single-page case: with counts "15" and PageSize 20, the list is replaced
						// rather than appended and CurrentPage stays 1.
						if (result.getList() != null&&countNum <= PageSize) {// 没有下一页的情况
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
						} else {// 有下一页
							if (CurrentPage == 1 && result.getList() != null && result.getList().size() <= 0) {
								lv_list.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
							}
							// Multi-page trace with counts "45": after page 1, 45 > 20 gives
							// CurrentPage 2; after page 2, 45 > 40 gives 3; after page 3, 45 > 60
							// fails and page becomes false.
							if (result.getList() != null && result.getList().size() > 0 && countNum > PageSize && countNum > CurrentPage * PageSize) {
								CurrentPage++;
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
							// The footer is added only once, while more pages remain; after the
							// last page its text switches to the no-more-data label.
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
					}else{
						lv_list.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
				} else {
					lv_list.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				}
			} else {
				toast("请检查网络是否连接上....");
			}
		}
	}

	@Override
	public void upDateRefresh() {
		// A fetch starts only after the first response has advanced CurrentPage past 1, the user
		// has reached the bottom, and pages remain. Clearing isScroll first makes one scroll
		// trigger one request.
		if (CurrentPage != 1&&isScroll&&page) {
			isScroll = false;
			new LaoKeJiLuAsy().execute();
		}
	}

	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚动到最后
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			if (CurrentPage != 1) {
				isScroll = true;
			} else {
				isScroll = false;
			}
		}
	}
}
