/*
 * Lists a user's score history page by page, fetched from one of two endpoints chosen by the
 * intent's "from" extra. A value of 1 selects 269.aspx with index paging and customer details;
 * anything else selects 72.aspx with messagename and page. Every load, whether the first, one from
 * the footer "more" row, or one from the error panel, runs a RequestDataAsy that posts currentPage
 * and pagesize and parses the XML list into Score objects. In onPostExecute it appends them to the
 * shared list, moves the footer and increments currentPage. MyArrayAdapter renders each row from
 * that same list and the from value. A dialog stops users with no bound project and closes the
 * screen on confirm.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.Score;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.SolvivoDialog;

public class ScoreDetailActivity extends BaseActivity{
	private LayoutInflater mInflater;
	private ListView lv_list;
	private ArrayList<Score> list = new ArrayList<Score>();
	private TextView tv_nodata;
	private MyArrayAdapter adapter;
	private View moreView;
	private TextView tv_more_text;
	/**
	 * The 1-based page of the next request; it is incremented only after a successful non-empty
	 * page, so a failed request retries the same page.
	 */
	private int currentPage = 1;
	private int pagesize = 20;
	/**
	 * Total record count reported by the server, compared with pagesize times currentPage to
	 * decide whether the more footer stays.
	 */
	private int count = 0;
	private LinearLayout ll_error;
	
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_score_detail, 1);
		setTitle("返回", "积分明细", "");
		from = getIntent().getIntExtra("from", 0);
		initView();
		registerListener();
		
		// The dialog does not block the request below; the first page is still fetched while it is
		// showing.
		if(StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().bindnewcode)){
			SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext)
			.setMessage("对不起，您还没有绑定楼盘！").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.show();
		}
			
		if(from == 1){
			new RequestDataAsy().execute("269.aspx");
		}else{
			new RequestDataAsy().execute("72.aspx");
		}
	}

	private void initView() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		moreView = mInflater.inflate(R.layout.xfb_more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
	}

	private void registerListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Only the footer row triggers a load, because the adapter's isEnabled returns
				// false for every score row.
				if(v.equals(moreView)){
					tv_more_text.setText("数据获取中,请稍候...");
					if(from == 1){
						new RequestDataAsy().execute("269.aspx");
					}else{
						new RequestDataAsy().execute("72.aspx");
					}
				}
			}
		});
		
		ll_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(from == 1){
					new RequestDataAsy().execute("269.aspx");
				}else{
					new RequestDataAsy().execute("72.aspx");
				}
			}
		});
		
	}

	class MyArrayAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.xfb_score_list_item, null);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				viewHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Score s = list.get(position);
			// Rows from 269.aspx use operation, operatime, points and the customer fields; rows
			// from 72.aspx use action, createtime and score.
			if(from == 1){
				viewHolder.tv_info.setVisibility(View.VISIBLE);
				
				viewHolder.tv_content.setText(s.operation);
				viewHolder.tv_time.setText(s.operatime);
				if(!StringUtils.isNullOrEmpty(s.custname)){
					viewHolder.tv_info.setText(s.custname + "," + s.projname + " " + s.telephone);
				}else{
					viewHolder.tv_info.setText("姓名暂无,"+s.projname +" " + s.telephone);
				}
				// points is parsed only to pick the style: positive gets a plus sign and the
				// add_score colour, negative gets orange, and zero or empty shows the raw text; a
				// non-numeric value throws NumberFormatException here.
				int score = 0;
				if(!StringUtils.isNullOrEmpty(s.points)){
					score = Integer.valueOf(s.points);
				}
				if(score > 0){
					viewHolder.tv_score.setText("+" + s.points);
					viewHolder.tv_score.setTextColor(getResources().getColor(
							R.color.add_score));
				}else if(score < 0){
					viewHolder.tv_score.setText(s.points);
					viewHolder.tv_score.setTextColor(getResources().getColor(
							R.color.orange));
				}else{
					viewHolder.tv_score.setText(s.points);
				}
				
			}else{
				viewHolder.tv_info.setVisibility(View.GONE);
				
				viewHolder.tv_content.setText(s.action);
				viewHolder.tv_time.setText(s.createtime);
				int score = 0;
				if(!StringUtils.isNullOrEmpty(s.score)){
					score = Integer.valueOf(s.score);
				}
				if(score > 0){
					viewHolder.tv_score.setText("+" + s.score);
					viewHolder.tv_score.setTextColor(getResources().getColor(
							R.color.add_score));
				}else if(score < 0){
					viewHolder.tv_score.setText(s.score);
					viewHolder.tv_score.setTextColor(getResources().getColor(
							R.color.orange));
				}else{
					viewHolder.tv_score.setText(s.score);
				}
			}
			
			return convertView;
		}
		
		public class ViewHolder {
			public TextView tv_content,tv_time,tv_score,tv_info;
		}
		
	}
	
	class RequestDataAsy extends AsyncTask<String, Void, QueryResult<Score>>{
		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page shows the progress dialog; later pages rely on the footer text.
			// Dismissing the dialog cancels the task, so onCancelled runs instead of
			// onPostExecute.
			if(currentPage == 1){
				dialog = Utils.showProcessDialog(mContext,
						"数据获取中,请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}

		@Override
		protected QueryResult<Score> doInBackground(String... params) {
			QueryResult<Score> mQueryResult = null;
			if (params != null && params[0] != null) {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", mApp.getUserInfo_Xfb().userid);
					// The two endpoints name the page parameter differently, and 72.aspx also
					// needs messagename.
					if(from == 1){
						map.put("index", currentPage + "");
					}else{
						map.put("messagename", "scorelist");
						map.put("page", currentPage + "");
					}
					map.put("pagesize", pagesize + "");
					mQueryResult = (QueryResult<Score>) HttpApi
							.getQueryResultByPullXml(params[0], map, "list",
									Score.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mQueryResult;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
		
		@Override
		protected void onPostExecute(QueryResult<Score> mQueryResult) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			
			tv_nodata.setVisibility(View.GONE);
			ll_error.setVisibility(View.GONE);
			if (mQueryResult != null) {
				String resuleCode;
				if(from == 1){
					// Each endpoint signals success with its own result code; any other code shows
					// the server's message.
					resuleCode = "16300";
				}else{
					resuleCode = "1800";
				}
				// 返回数据正确
				if (resuleCode.equals(mQueryResult.result)) {
					ll_error.setVisibility(View.GONE);
						// A missing count becomes 0, which on page 1 shows the no-records text.
						count = Integer.valueOf(mQueryResult.count == null ? "0"
								: mQueryResult.count);
						
						if(count > 0){
							if (currentPage == 1) {
								list.clear();
							}
							list.addAll(mQueryResult.getList());
							
							// An empty page after a positive count removes the footer and returns
							// early, leaving currentPage and the footer's loading text unchanged.
							if (mQueryResult.getList() == null || (mQueryResult.getList() != null && mQueryResult.getList().size() == 0)) {
								lv_list.removeFooterView(moreView);
								return;
							}
							if (list.size() > 0) {
								// Example with pagesize 20 and count 45: page 1 adds the footer
								// since 20 < 45; page 2 keeps it since 40 < 45; page 3 removes it
								// since 60 >= 45.
								if (currentPage == 1 && pagesize < count && lv_list.getFooterViewsCount() < 1) {
									lv_list.addFooterView(moreView);
								} else if (pagesize * currentPage >= count && lv_list.getFooterViewsCount() > 0) {
									lv_list.removeFooterView(moreView);
								}
								
								// The adapter is created only on page 1; later pages just append
								// to list and notify it.
								if(currentPage == 1){
									adapter = new MyArrayAdapter();
									lv_list.setAdapter(adapter);
								}
								currentPage++;
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
							}else{
								if(currentPage == 1){
									ll_error.setVisibility(View.GONE);
									tv_nodata.setVisibility(View.VISIBLE);
									lv_list.setVisibility(View.GONE);
								}
							}
						}else{
							if(currentPage == 1){
								ll_error.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
								tv_nodata.setText("您还没有积分记录");
								lv_list.setVisibility(View.GONE);
							}
						}
				} else {
					// Failures on later pages keep the loaded rows visible and only show a toast.
					if(currentPage == 1){
						ll_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("获取积分记录失败！");
						lv_list.setVisibility(View.GONE);
					}
					toast(mQueryResult.message);
				}
			} else {
				if(currentPage == 1){
					ll_error.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					lv_list.setVisibility(View.GONE);
				}
				toast("网络连接超时，请稍后再试!");
			}
			// Restores the footer label that a tap on the more row had switched to the loading
			// text.
			tv_more_text.setText("点击查看更多");
			super.onPostExecute(mQueryResult);

		}
	}
	
}
