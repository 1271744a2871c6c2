/*
 * Shows a score ranking for the user's bound property, switching between a property ranking and a
 * today ranking. onCreate looks up the views, then initData either shows a dialog that closes the
 * screen when there is no bound code, or starts the property ranking load. The tabs set
 * click_position and start one of two AsyncTasks. Both post to "68.aspx" with the bound code and
 * refill the shared list1, which ScoreAdapter draws. The error panel retries the current tab, and
 * the bound-property row fetches a page URL via "70.aspx" and opens it in LoupanInfoWapActivity.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.entity.LoupanInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.ScoreRanking;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;

/**
 * 积分排行界面
 */
public class ScoreListActivity extends BaseActivity {

	private ListView lv_list1;
	/**
	 * Backing rows shared by both ranking tasks and ScoreAdapter; it is cleared and refilled only
	 * in onPostExecute, on the UI thread.
	 */
	private ArrayList<ScoreRanking> list1 = new ArrayList<ScoreRanking>();
	private ScoreAdapter rankAdapter;
	public TextView tv_projname;
	private UserInfo user;

	private LinearLayout ll_loupan_rank, ll_today_rank, ll_error, ll_list_title;
	private TextView tv_loupan_rank, tv_today_rank, tv_nodata;
	/**
	 * Set in initData and used by ScoreAdapter.getView, so rows can only be built after initData
	 * has run.
	 */
	private LayoutInflater mInflater;
	private RelativeLayout ll_bangding_loupan;
	/**
	 * 0 means the property ranking tab and 1 means today's tab; requestData reads it so a retry
	 * reloads the tab last chosen.
	 */
	private int click_position = 0;
	/**
	 * Holds the URL from the last successful GetLoupanUrlAsy, passed on as the "LoupanUrl" extra.
	 */
	private String LoupanUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-列表页-查看积分列表页");
		setView(R.layout.xfb_score_list, 1);
		setTitle("返回", "查看排行", "", "");
		// initView must run before initData, because initData shows ll_list_title and the tasks it
		// starts update these views.
		initView();
		initData();
		registerListener();
		display();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		user = mApp.getUserInfo_Xfb();
		// With no user, nothing is requested and the list stays empty; display checks for a null
		// user the same way.
		if (user != null) {
			if (StringUtils.isNullOrEmpty(user.bindnewcode)) {
				// Without a bound code nothing can be queried, so confirming the dialog both
				// dismisses it and finishes the activity.
				SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext)
						.setMessage("对不起，您还没有绑定楼盘！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										ScoreListActivity.this.finish();
									}
								});
				builder.show();

			} else if (!StringUtils.isNullOrEmpty(user.bindnewcode)) {
				ll_list_title.setVisibility(View.VISIBLE);
				// The first load matches the default click_position of 0, the property ranking
				// tab.
				new getLoupanRankAsy().execute("68.aspx");
			}
		}
	}

	private void initView() {
		tv_projname = (TextView) findViewById(R.id.tv_projname);
		lv_list1 = (ListView) findViewById(R.id.lv_list1);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_loupan_rank = (LinearLayout) findViewById(R.id.ll_loupan_rank);
		ll_today_rank = (LinearLayout) findViewById(R.id.ll_today_rank);
		tv_loupan_rank = (TextView) findViewById(R.id.tv_loupan_rank);
		tv_today_rank = (TextView) findViewById(R.id.tv_today_rank);
		ll_bangding_loupan = (RelativeLayout)findViewById(R.id.ll_bangding_loupan);
		ll_list_title = (LinearLayout)findViewById(R.id.ll_list_title);
	}

	/**
	 * 注册监听事件
	 */
	private void registerListener() {
		ll_loupan_rank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click_position = 0;
				lv_list1.setVisibility(View.VISIBLE);
				ll_bangding_loupan.setVisibility(View.VISIBLE);
				ll_list_title.setVisibility(View.VISIBLE);
				ll_loupan_rank
						.setBackgroundResource(R.drawable.xfb_btn_score_selected);
				ll_today_rank
						.setBackgroundResource(R.drawable.xfb_btn_score_unselect);
				tv_loupan_rank.setTextColor(Color.WHITE);
				tv_today_rank.setTextColor(Color.BLACK);
				// The request is sent only with a bound code; the tab styling above changes either
				// way.
				if (!StringUtils.isNullOrEmpty(user.bindnewcode)) {
					new getLoupanRankAsy().execute("68.aspx");
				}
			}
		});

		ll_today_rank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click_position = 1;
				lv_list1.setVisibility(View.VISIBLE);
				ll_bangding_loupan.setVisibility(View.VISIBLE);
				ll_list_title.setVisibility(View.VISIBLE);
				ll_today_rank
						.setBackgroundResource(R.drawable.xfb_btn_score_selected1);
				ll_loupan_rank
						.setBackgroundResource(R.drawable.xfb_btn_score_unselect1);
				tv_loupan_rank.setTextColor(Color.BLACK);
				tv_today_rank.setTextColor(Color.WHITE);
				if (!StringUtils.isNullOrEmpty(user.bindnewcode)) {
					new getTodayScoreRankAsy().execute("68.aspx");
				}
			}
		});

		// Shown only after a task got a null result; tapping it repeats the request for the tab in
		// click_position.
		ll_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData(click_position);
			}
		});

		ll_bangding_loupan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the bound property's page by first fetching its URL in the background.
				if (!StringUtils.isNullOrEmpty(user.bindnewcode)) {
					new GetLoupanUrlAsy().execute("70.aspx");
				}
			}
		});
	}

	/**
	 * 展示界面
	 */
	private void display() {
		if (user != null && !StringUtils.isNullOrEmpty(user.bindprojname)) {
			tv_projname.setText(user.bindprojname);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 请求服务器数据
	 */
	private void requestData(int click_position) {
		// Values other than 0 and 1 start no request.
		if (click_position == 0) {
			new getLoupanRankAsy().execute("68.aspx");
		} else if (click_position == 1) {
			new getTodayScoreRankAsy().execute("68.aspx");
		}
	}

	/**
	 * 获取本楼盘排行
	 * 
	 */
	class getLoupanRankAsy
			extends
				AsyncTask<String, Void, QueryScoreResult<ScoreRanking>> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so each task instance owns its
		 * own progress dialog.
		 */
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等...");
		}

		@Override
		protected QueryScoreResult<ScoreRanking> doInBackground(
				String... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Runs off the UI thread and reads the user field set in initData.
				map.put("newcode", user.bindnewcode);
				// The two ranking tasks send the same endpoint and parameters and differ only in
				// this list tag ("list_day7_one" here, "list_today_one" below) and in their
				// no-data messages.
				return HttpApi.getQueryScoreResultByPullXml(params[0], map,
						"list_day7_one", ScoreRanking.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes a null result, which onPostExecute shows as the error
				// panel.
				return null;
			}
		}

		@Override
		protected void onPostExecute(QueryScoreResult<ScoreRanking> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			tv_nodata.setVisibility(View.GONE);
			ll_error.setVisibility(View.GONE);
			if (result != null) {
				// The list is emptied and the adapter told at once, so the old rows vanish even if
				// no new rows are added below.
				list1.clear();
				if (rankAdapter != null) {
					rankAdapter.notifyDataSetChanged();
				}
				// Rows are copied only when the result code equals "4300"; with any other code the
				// list stays empty and no view changes apart from the hidden no-data and error
				// panels.
				if (result.result.equals("4300")) {
					list1.addAll(result.getList());
					if (result.getList().size() == 0) {
						lv_list1.setVisibility(View.GONE);
						ll_list_title.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("未找到本楼盘积分排行信息！");
					} else {
						lv_list1.setVisibility(View.VISIBLE);
						ll_list_title.setVisibility(View.VISIBLE);
						tv_nodata.setVisibility(View.GONE);
						// A new adapter is set on every non-empty result, which also rebinds the
						// list from the top.
						rankAdapter = new ScoreAdapter();
						lv_list1.setAdapter(rankAdapter);
					}
				}
			} else {
				lv_list1.setVisibility(View.GONE);
				ll_list_title.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 今日积分排行
	 * 
	 */
	class getTodayScoreRankAsy
			extends
				AsyncTask<String, Void, QueryScoreResult<ScoreRanking>> {

		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等...");
		}

		@Override
		protected QueryScoreResult<ScoreRanking> doInBackground(
				String... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Reads the user from mApp again instead of the user field used by the property
				// task.
				map.put("newcode", mApp.getUserInfo_Xfb().bindnewcode);
				return HttpApi.getQueryScoreResultByPullXml(params[0], map,
						"list_today_one", ScoreRanking.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(QueryScoreResult<ScoreRanking> result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is not finishing.
			if (dialog != null && ScoreListActivity.this != null
					&& !ScoreListActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			tv_nodata.setVisibility(View.GONE);
			ll_error.setVisibility(View.GONE);
			if (result != null) {
				list1.clear();
				if (rankAdapter != null) {
					rankAdapter.notifyDataSetChanged();
				}
				// Unlike the property task, this copies the rows without checking the result code.
				if (result.getList().size() > 0) {
					for (int i = 0; i < result.getList().size(); i++) {
						list1.add(result.getList().get(i));
					}
				}
				if (result.getList().size() == 0) {
					lv_list1.setVisibility(View.GONE);
					ll_list_title.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("未找到今日积分排行信息！");
				} else {
					lv_list1.setVisibility(View.VISIBLE);
					ll_list_title.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					rankAdapter = new ScoreAdapter();
					lv_list1.setAdapter(rankAdapter);
				}
			} else {
				lv_list1.setVisibility(View.GONE);
				ll_list_title.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 用户积分排行
	 * 
	 */
	class ScoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The row count follows list1 directly, so changes to list1 must be followed by
			// notifyDataSetChanged or a new adapter.
			return list1 == null ? 0 : list1.size();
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
			// Returning false for every position makes rows neither clickable nor selectable.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no view is recycled; its three TextViews are kept in
			// a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.xfb_score_item, null);
				viewHolder.tv_item_rank = (TextView) convertView.findViewById(R.id.tv_item_rank);
				viewHolder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
				viewHolder.tv_item_score = (TextView) convertView.findViewById(R.id.tv_item_score);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ScoreRanking s = list1.get(position);
			// 当前用户的排行用红色标出
			if(!StringUtils.isNullOrEmpty(s.realname) && (s.realname).equals(mApp.getUserInfo_Xfb().realname)){
				viewHolder.tv_item_rank.setTextColor(Color.RED);
				viewHolder.tv_item_name.setTextColor(Color.RED);
				viewHolder.tv_item_score.setTextColor(Color.RED);
			}else{
				viewHolder.tv_item_rank.setTextColor(Color.BLACK);
				viewHolder.tv_item_name.setTextColor(Color.BLACK);
				viewHolder.tv_item_score.setTextColor(Color.BLACK);
			}
			// The rank is the row position plus one, not a value from the server: position 0 shows
			// "1" and position 4 shows "5".
			viewHolder.tv_item_rank.setText(String.valueOf(position + 1));
			viewHolder.tv_item_name.setText(s.realname);
			viewHolder.tv_item_score.setText(s.score);
			
			return convertView;
		}

		public class ViewHolder {
			/**
			 * Holds the views found once per inflated row, stored as the row's tag.
			 */
			public TextView tv_item_rank, tv_item_name, tv_item_score;
		}
	}
	/**
	 * 获取绑定楼盘信息
	 *
	 */
	class GetLoupanUrlAsy extends AsyncTask<String, Void, LoupanInfo> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在获取楼盘信息。。。");

		}

		@Override
		protected LoupanInfo doInBackground(String... params) {
			LoupanInfo info = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newcode", user.bindnewcode);
				// The whole response is parsed into one LoupanInfo bean; its Url field is used on
				// success.
				info = HttpApi.getBeanByPullXml(params[0], map,
						LoupanInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return info;
		}

		@Override
		protected void onPostExecute(LoupanInfo result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before either outcome, so it also closes on
			// failure.
			dialog.dismiss();
			if (result != null) {
				LoupanUrl = result.Url;
				Intent intent = new Intent();
				intent.setClass(mContext, LoupanInfoWapActivity.class);
				intent.putExtra("LoupanUrl", LoupanUrl);
				startActivity(intent);
			} else {
				// A null result, whether from an exception or from the parser, shows a toast and
				// leaves the screen as it was.
				toast("获取信息失败！");
			}

		}
	}

}
