/*
 * Shows a paged ranking of bid entries, each with its incoming-call total, and loads the next page
 * when the user scrolls to the bottom. onCreate binds the views, registers the listeners and
 * starts the first GetInfoAsy for page 1. The scroll listener sets isLastRow once the bottom row
 * is on screen. When scrolling then stops and fewer rows are loaded than the server-reported
 * count, it increments page and starts another GetInfoAsy. Each response replaces or extends
 * datalist, updates count and the visibility of the list, no-data and error views, then sets a
 * fresh MyAdapter that reads datalist directly.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.BidEffectInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.RemoteImageView;

public class BidEffectActivity extends BaseActivity {
	private TextView tv_title, tv_nodata;
	private ImageView iv_error;
	private LinearLayout ll_data;
	private ListView lv_infos;
	
	/**
	 * Replaced wholesale by a page 1 response and appended to by later pages; MyAdapter has no
	 * copy of its own and reads this field on every call.
	 */
	private ArrayList<BidEffectInfo> datalist = new ArrayList<BidEffectInfo>();
	private MyAdapter adapter;
	/**
	 * page is the 1-based page number sent with each request. count is the total row count
	 * reported by the server, compared with the rows already loaded to decide whether another page
	 * exists.
	 */
	private int page = 1, pagesize = 10, count = 0;
	private TextView tv_more_text;
	private View moreView;
	int lastItem;
	/**
	 * Set by onScroll when the last row becomes visible, and reset once a page load has been
	 * started.
	 */
	Boolean isLastRow = false;
	// 滑到底部时加载下一页
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// isLastRow can only become true when the list has rows, so adapter is already set
			// here. Example with count 25 and pagesize 10: after page 1 there are 10 rows (10 <
			// 25), so page 2 loads; after page 3 there are 25 rows and no further request is made.
			if (isLastRow && scrollState == SCROLL_STATE_IDLE
					&& adapter.getCount() < count) {
				page++;
				new GetInfoAsy().execute();
				// Resetting here means one idle event starts at most one request until the bottom
				// is reached again.
				isLastRow = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Number of rows up to and including the last visible one; it equals totalItemCount
			// only when the bottom row is on screen.
			lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount && totalItemCount > 0) {
				isLastRow = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Analytics.showPageView("新房帮app-2.6.1-榜首400来电页");
		setView(R.layout.xfb_bid_effect, 1);
		setTitle("返回", "榜首400来电", "");
		super.onCreate(savedInstanceState);
		initViews();
		registerListener();
		new GetInfoAsy().execute();
	}

	private void registerListener() {
		lv_infos.setOnScrollListener(onScrollListener);
		iv_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the current page value after a failed request.
				new GetInfoAsy().execute();
			}
		});
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_infos = (ListView) findViewById(R.id.lv_infos);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		moreView = LayoutInflater.from(mContext).inflate(R.layout.xfb_more, null);// 更多页面
		moreView.setBackgroundColor(getResources().getColor(R.color.white));
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);

	}

	class GetInfoAsy extends AsyncTask<String, Void, QueryScoreResult<BidEffectInfo>> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等...");
			super.onPreExecute();
		}

		@Override
		protected QueryScoreResult<BidEffectInfo> doInBackground(String... params) {
			QueryScoreResult<BidEffectInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "2014bidtop");
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			try {
				// Any exception leaves result null, and onPostExecute shows the error image for a
				// null result.
				result = HttpApi.getQueryScoreResultByPullXml("200.aspx", map, "one", BidEffectInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(QueryScoreResult<BidEffectInfo> result) {
			dialog.dismiss();
			if (result != null) {
				// Only "10200" counts as success; any other code just closes the dialog and leaves
				// the views as they were.
				if (result.result.equals("10200")) {
					count = Integer.valueOf(result.count);
					if (page == 1) {
						// On page 1 the list is replaced rather than appended, so a first load or
						// a retry of page 1 does not duplicate rows.
						datalist = (result.getList());						
					} else {
						datalist.addAll(result.getList());
					}
					tv_title.setText(result.date + " 全国榜首统计");
					// A total of zero shows the no-data text in place of the list.
					if (count==0) {
						ll_data.setVisibility(View.VISIBLE);
						lv_infos.setVisibility(View.GONE);
						iv_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					} else {
						ll_data.setVisibility(View.VISIBLE);
						lv_infos.setVisibility(View.VISIBLE);
						iv_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.GONE);
					}
					adapter = new MyAdapter();
					lv_infos.setAdapter(adapter);
				}
			} else {
				iv_error.setVisibility(View.VISIBLE);
				ll_data.setVisibility(View.GONE);
				lv_infos.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datalist == null ? 0 : datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returning false for every position makes the rows non-clickable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Inflates and caches the child views only for a new row; recycled rows take their
			// holder from the tag.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xfb_bid_effect_item, null);
				holder.tv_bid_num=(TextView)convertView.findViewById(R.id.tv_bid_num);
				holder.tv_rank=(TextView) convertView.findViewById(R.id.tv_rank);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_city=(TextView) convertView.findViewById(R.id.tv_city);
				holder.tv_projname=(TextView) convertView.findViewById(R.id.tv_projname);
				holder.tv_400_call=(TextView) convertView.findViewById(R.id.tv_400_call);
				holder.iv_portrait=(RemoteImageView) convertView.findViewById(R.id.iv_portrait);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
		
			BidEffectInfo info = datalist.get(position);
			// Positions 0 to 2 get the orange rank colour and all others black_other. The rank
			// shown is position + 1, so row 0 reads "1".
			if (position <= 2) {
				holder.tv_rank
						.setTextColor(getResources().getColor(R.color.orange));
			} else {
				holder.tv_rank.setTextColor(getResources().getColor(
						R.color.black_other));
			}
			holder.tv_rank.setText(position + 1 + "");
			holder.iv_portrait.setImage(info.license_url, R.drawable.xfb_hero_pic);
			// An empty license_url falls back to the default portrait as the background; otherwise
			// the remote image is loaded.
			if (StringUtils.isNullOrEmpty(info.license_url)) {
				holder.iv_portrait.setBackgroundResource(R.drawable.xfb_hero_pic);
			}else {
				holder.iv_portrait.setNewImage(info.license_url, false);
			}
			holder.tv_bid_num.setText(info.money);
			holder.tv_name.setText(info.realname+" ");
			// The city is written only when non-empty.
			if (!StringUtils.isNullOrEmpty(info.city)) {
				holder.tv_city.setText(info.city);
			}
			holder.tv_projname.setText(info.projname);
			// A missing call total is shown as "0".
			if (!StringUtils.isNullOrEmpty(info.tel400_sum)) {
				holder.tv_400_call.setText(info.tel400_sum);
			}else {
				holder.tv_400_call.setText("0");
			}
			return convertView;
		}
		class viewHolder {
			public TextView tv_bid_num,tv_rank,tv_name,tv_city,tv_projname,tv_400_call;
			public RemoteImageView iv_portrait;
		}
	}
}
