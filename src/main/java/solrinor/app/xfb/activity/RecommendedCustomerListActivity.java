/*
 * Loads a list of prospective customers from the server each time the screen resumes, shows each
 * one as a row, and lets the user recommend a project to a customer through chat. A tap on a row's
 * button stores that row's id, name and project in fields. GetMsgContentAsy then fetches the
 * message text, and sendMessage builds a Chat and opens ChatActivity with it. send pushes a Chat
 * to ChatService.client, waits ten seconds, and checks the local chat database for that message.
 * On failure it posts C_SEND_FAIL to handler; otherwise SendMsgAsy reports the send and marks
 * matching rows as sent. process_dialog is shared by GetMsgContentAsy, SendMsgAsy and handler.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.DatabaseManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.entity.Attest;
import solrinor.app.xfb.entity.MessageInfo;
import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RecommendedCustomerInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class RecommendedCustomerListActivity extends BaseActivity {
	private LayoutInflater mInflater;
	/**
	 * The list task replaces this list as a whole. HistoryAdapter reads the field directly rather
	 * than keeping a copy, so a replacement followed by notifyDataSetChanged is enough to redraw.
	 * getCount treats null as empty.
	 */
	ArrayList<RecommendedCustomerInfo> datas = new ArrayList<RecommendedCustomerInfo>();
	/**
	 * Created by GetMsgContentAsy.onPreExecute and dismissed by its onPostExecute, by SendMsgAsy
	 * and by handler on C_SEND_FAIL.
	 */
	private Dialog process_dialog;
	private ListView lv_history;
	private HistoryAdapter adapter;
	private ImageView iv_error;
	private ImageView iv_nodata;
	private TextView tv_nodata;
	private LinearLayout ll_error;
	/**
	 * Overwritten on every getView call and on each tap. SendMsgAsy sets if_send on the row whose
	 * id is recommendID.
	 */
	RecommendedCustomerInfo info;
	/**
	 * A field rather than a local, it holds whichever row getView bound last.
	 */
	HistoryAdapter.ViewHolder holder = null;
	/**
	 * Assigned in onCreate and read only by getNewCount.
	 */
	DatabaseManager mDBManager;
	/**
	 * Reset to null each time GetMsgContentAsy finishes, then filled from the server or with a
	 * fallback text.
	 */
	private String msgcontent;
	private ChatDbManager chatDbManager;
	/**
	 * The message code handler reacts to; send posts it when the chat database marks the message
	 * as failed.
	 */
	public static final int C_SEND_FAIL = 1;
	/**
	 * Set from the tapped row's id. SendMsgAsy posts it as "id" and matches it against item.id,
	 * and sendMessage passes it on to ChatActivity.
	 */
	private String recommendID;

	/**
	 * These three fields and recommendID are captured at tap time, because the tasks that follow
	 * run later and read them rather than the row. tuijian_newcode is posted as newcode, and
	 * tuijian_projname builds the fallback message.
	 */
	private String tempname;
	private String tuijian_newcode;
	private String tuijian_projname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initViews, since findViewById needs it. initData runs before
		// the adapter is created, because getView inflates rows with mInflater.
		setView(R.layout.xfb_recommended_customer_list, 1);
		setTitle("返回", "潜客推荐", "推荐历史");
		Analytics.showPageView("新房帮app-2.6.1-潜客推荐页");
		initViews();
		initData();
		mDBManager = DatabaseManager.getInstance(mContext);
		adapter = new HistoryAdapter();
		lv_history.setAdapter(adapter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new getRecommendedListAsy().execute();
	}

	private void initViews() {
		lv_history = (ListView) findViewById(R.id.lv_history);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		// The retry image is shown only in the network-failure branch of the list task; a tap
		// reruns the same load.
		iv_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new getRecommendedListAsy().execute();
			}
		});

	}

	@Override
	protected void handleHeaderEvent(int mode) {

		switch (mode) {
		case 1:
			Analytics.trackEvent("新房帮app-2.6.1-潜客推荐", "点击", "推荐历史");
			Intent intent = new Intent(mContext, RecommendedHistoryActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		super.handleHeaderEvent(mode);

	}

	private void initData() {

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
	}

	/**
	 * Fetches the customer list for the current user and switches the screen between the list, a
	 * no-data message and a retry image.
	 */
	class getRecommendedListAsy extends AsyncTask<String, Void, QueryResult<RecommendedCustomerInfo>> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍等");
			super.onPreExecute();
		}

		@Override
		protected QueryResult<RecommendedCustomerInfo> doInBackground(String... params) {
			// Posts only userid to this endpoint. Any exception is printed and swallowed, leaving
			// beans null, which onPostExecute treats as a network error.
			String url = "176.aspx";
			QueryResult<RecommendedCustomerInfo> beans = null;
			HashMap<String, String> paramvalues = new HashMap<String, String>();
			paramvalues.put("userid", mApp.getUserInfo_Xfb().userid);
			try {
				beans = HttpApi.getQueryResultByPullXml(url, paramvalues, "one", RecommendedCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return beans;
		}

		@Override
		protected void onPostExecute(QueryResult<RecommendedCustomerInfo> result) {
			// The dialog is dismissed only while it is still showing and the activity is not
			// finishing.
			if (dialog != null && dialog.isShowing() && RecommendedCustomerListActivity.this != null && !isFinishing())
				dialog.dismiss();
			if (result != null) {
				// Only the result code 8800 counts as a list to display. Any other code toasts the
				// server's message and shows it in the no-data view.
				if (result.result.equals("8800")) {
					datas = result.getList();
					// An empty or missing list shows the no-data image and text inside ll_error
					// and hides the retry image. The adapter is not notified in this branch; the
					// list view is hidden instead.
					if (datas == null || datas.size() == 0) {
						iv_nodata.setVisibility(View.VISIBLE);
						lv_history.setVisibility(View.GONE);
						ll_error.setVisibility(View.VISIBLE);
						iv_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("您还没有潜客消息可以推荐，\n请耐心等待");
					} else {
						iv_error.setVisibility(View.GONE);
						lv_history.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				} else {
					toast(result.message);
					iv_nodata.setVisibility(View.VISIBLE);
					lv_history.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					iv_error.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText(result.message);
				}
			} else {
				// A null result means the request threw or returned nothing. Only in this case is
				// the retry image shown, and the no-data text is hidden.
				lv_history.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				iv_nodata.setVisibility(View.GONE);
				iv_error.setVisibility(View.VISIBLE);
				toast("网络连接错误，请检查您的网络");
				tv_nodata.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Binds one row per entry of the outer datas field. It also installs the row's click handlers,
	 * which write the activity-level fields that the recommend flow reads.
	 */
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and caches its views in a ViewHolder stored as the
			// tag. A recycled row reuses the tag, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.xfb_history_item, null);
				holder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
				holder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_interesting = (TextView) convertView.findViewById(R.id.tv_interesting);
				holder.tv_distict = (TextView) convertView.findViewById(R.id.tv_distict);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_huxing = (TextView) convertView.findViewById(R.id.tv_huxing);
				holder.tv_character = (TextView) convertView.findViewById(R.id.tv_character);
				holder.btn_recommend = (Button) convertView.findViewById(R.id.btn_recommend);
				holder.tv_telephone = (TextView) convertView.findViewById(R.id.tv_telephone);
				holder.iv_online = (ImageView) convertView.findViewById(R.id.iv_online);
				holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
				holder.ll_character = (LinearLayout) convertView.findViewById(R.id.ll_character);
				holder.iv_star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
				holder.iv_star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
				holder.iv_star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
				holder.iv_star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
				holder.iv_star5 = (ImageView) convertView.findViewById(R.id.iv_star5);
				holder.ll_location = (LinearLayout) convertView.findViewById(R.id.ll_location);
				holder.ll_foot = (LinearLayout) convertView.findViewById(R.id.ll_foot);
				holder.tv_foot = (TextView) convertView.findViewById(R.id.tv_foot);
				holder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This overwrites the shared info field. Click handlers therefore re-read
			// datas.get(position) instead of relying on it.
			info = datas.get(position);
			if (info != null) {
				if (!StringUtils.isNullOrEmpty(info.add_time)) {
					// add_time is split at spaces, and the first two parts fill the two time
					// views; for example "A B" gives "A" and "B". A value without a space sets
					// neither view.
					String[] strs = info.add_time.split(" ");
					if (strs.length > 1) {
						holder.tv_time1.setText(strs[0]);
						holder.tv_time2.setText(strs[1]);
					}
				}

				// A name that starts with "l:" is shown without that prefix, so "l:abc" shows
				// "abc". Any other name gets the 客户 prefix, so "123" shows "客户123".
				if (!StringUtils.isNullOrEmpty(info.user_tempname) && info.user_tempname.contains("l:") && info.user_tempname.indexOf("l:") == 0) {
					holder.tv_username.setText(info.user_tempname.substring(2));
				} else {
					holder.tv_username.setText("客户" + info.user_tempname);
				}

				// The phone number is shown only for users where isQudaoDianShang is true. It is
				// masked by keeping the first three characters and everything from index 7 onward,
				// so "12345678901" shows "123****8901".
				if (mApp.isQudaoDianShang()) {
					if (StringUtils.isNullOrEmpty(info.user_mobile)) {
						holder.tv_telephone.setVisibility(View.GONE);
					} else {
						holder.tv_telephone.setVisibility(View.VISIBLE);
						String before = info.user_mobile.substring(0, 3);
						String end = info.user_mobile.substring(7);
						holder.tv_telephone.setText(before + "****" + end);
					}
				} else {
					holder.tv_telephone.setVisibility(View.GONE);
				}

				// Only an isonline value of exactly "1" shows the green online state; anything
				// else, including empty, shows gray offline.
				if (!StringUtils.isNullOrEmpty(info.isonline) && "1".equals(info.isonline)) {
					holder.iv_online.setBackgroundResource(R.drawable.xfb_qianke_green_round);
					holder.tv_online.setTextColor(0xff86cf18);
					holder.tv_online.setText("在线");
				} else {
					holder.iv_online.setBackgroundResource(R.drawable.xfb_qianke_gray_round);
					holder.tv_online.setTextColor(getResources().getColor(R.color.gray_text));
					holder.tv_online.setText("离线");
				}

				holder.tv_interesting.setText(info.user_projname + "  " + info.user_projname2);

				if (StringUtils.isNullOrEmpty(info.district_0) && StringUtils.isNullOrEmpty(info.district_1)) {
					holder.tv_distict.setVisibility(View.GONE);
				} else {
					holder.tv_distict.setVisibility(View.VISIBLE);
					holder.tv_distict.setText("感兴趣区域：" + info.district_0 + "  " + info.district_1);
				}

				if (StringUtils.isNullOrEmpty(info.user_price)) {
					holder.tv_price.setVisibility(View.GONE);
				} else {
					holder.tv_price.setVisibility(View.VISIBLE);
					holder.tv_price.setText("感兴趣价格：" + info.user_price);
				}

				if (StringUtils.isNullOrEmpty(info.huxing_0) && StringUtils.isNullOrEmpty(info.huxing_1)) {
					holder.tv_huxing.setVisibility(View.GONE);
				} else {
					holder.tv_huxing.setVisibility(View.VISIBLE);
					holder.tv_huxing.setText("感兴趣户型：" + info.huxing_0 + "  " + info.huxing_1);
				}

				if (StringUtils.isNullOrEmpty(info.character_0) && StringUtils.isNullOrEmpty(info.character_1)) {
					holder.ll_character.setVisibility(View.GONE);
				} else {
					holder.ll_character.setVisibility(View.VISIBLE);
					holder.tv_character.setText(info.character_0 + "  " + info.character_1);
				}

				// The location row appears when at least one of the live, work or visited
				// positions is present. Tapping it opens the map screen with all of them.
				if (StringUtils.isNullOrEmpty(info.live_position) && StringUtils.isNullOrEmpty(info.work_position) && StringUtils.isNullOrEmpty(info.visited_position)) {
					holder.ll_location.setVisibility(View.GONE);
				} else {
					holder.ll_location.setVisibility(View.VISIBLE);
				}

				if (StringUtils.isNullOrEmpty(info.customer_footprint)) {
					holder.ll_foot.setVisibility(View.GONE);
				} else {
					holder.ll_foot.setVisibility(View.VISIBLE);
					// The footprint row appears only when customer_footprint is non-empty, and its
					// text shows visited_num.
					holder.tv_foot.setText("7天内浏览" + info.visited_num + "个楼盘");
				}
				// The separator is hidden only when the footprint and all three positions are
				// empty, which is exactly when both ll_foot and ll_location are hidden.
				if (StringUtils.isNullOrEmpty(info.customer_footprint) && StringUtils.isNullOrEmpty(info.live_position) && StringUtils.isNullOrEmpty(info.work_position)
						&& StringUtils.isNullOrEmpty(info.visited_position)) {
					holder.ll_line.setVisibility(View.GONE);
				} else {
					holder.ll_line.setVisibility(View.VISIBLE);
				}

				// level sets how many stars are yellow. Values 0 to 4 give that many yellow stars.
				// Any other number, including 5, larger values and negatives, gives five. An empty
				// level gives five gray stars.
				if (!StringUtils.isNullOrEmpty(info.level)) {
					int count = Integer.valueOf(info.level);
					if (count == 0) {
						holder.iv_star1.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star2.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star3.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star4.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star5.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					} else if (count == 1) {
						holder.iv_star1.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star2.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star3.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star4.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star5.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					} else if (count == 2) {
						holder.iv_star1.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star2.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star3.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star4.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star5.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					} else if (count == 3) {
						holder.iv_star1.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star2.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star3.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star4.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
						holder.iv_star5.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					} else if (count == 4) {
						holder.iv_star1.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star2.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star3.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star4.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star5.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					} else {
						holder.iv_star1.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star2.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star3.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star4.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
						holder.iv_star5.setBackgroundResource(R.drawable.xfb_qianke_yellow_star);
					}
				} else {
					holder.iv_star1.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					holder.iv_star2.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					holder.iv_star3.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					holder.iv_star4.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
					holder.iv_star5.setBackgroundResource(R.drawable.xfb_qianke_gray_star);
				}

				// For a name without the "l:" prefix, this key equals the user_key that
				// sendMessage builds, so the count read here is the one sendMessage checks.
				String userkey = "x:" + mApp.getUserInfo_Xfb().username + "_;客户" + info.user_tempname + "_chat";
				int send_count = new ChatDbManager(mContext).getQiankeSendCount(userkey);
				// Button states work as follows. If if_send is "1", a count below 3 shows the chat
				// prompt and 3 or more shows the done state. If not sent, a count of 1 or 2 shows
				// the chat prompt and 3 or more shows done. Otherwise it shows the recommend text.
				// For example, if_send "0" with a count of 2 shows the chat prompt.
				if (info.if_send.equals("1")) {
					if (send_count < 3) {
						holder.btn_recommend.setText("已成功推荐，快和他聊天吧");
						holder.btn_recommend.setTextColor(getResources().getColor(R.color.white));
						holder.btn_recommend.setBackgroundResource(R.drawable.xfb_btn_attest);
					} else {
						holder.btn_recommend.setText("已成功推荐");
						holder.btn_recommend.setTextColor(getResources().getColor(R.color.btn_buy_score));
						holder.btn_recommend.setBackgroundResource(R.drawable.xfb_iv_attest);
					}
				} else if (send_count > 0 && send_count < 3) {
					holder.btn_recommend.setText("已成功推荐，快和他聊天吧");
					holder.btn_recommend.setTextColor(getResources().getColor(R.color.white));
					holder.btn_recommend.setBackgroundResource(R.drawable.xfb_btn_attest);
				} else if (send_count >= 3) {
					holder.btn_recommend.setText("已成功推荐");
					holder.btn_recommend.setTextColor(getResources().getColor(R.color.btn_buy_score));
					holder.btn_recommend.setBackgroundResource(R.drawable.xfb_iv_attest);
				} else {
					holder.btn_recommend.setText("向TA推荐");
					holder.btn_recommend.setTextColor(getResources().getColor(R.color.white));
					holder.btn_recommend.setBackgroundResource(R.drawable.xfb_btn_attest);
				}
			}
			// Listeners are rebound on every getView call with the current position, so a recycled
			// row acts on its new item and not on the one it showed before.
			holder.btn_recommend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row and its send count are re-read at tap time. A tap is ignored only
					// when the row is already sent and the count is 3 or more. For example,
					// if_send "1" with a count of 2 still proceeds.
					info = datas.get(position);
					String userkey = "x:" + mApp.getUserInfo_Xfb().username + "_;客户" + info.user_tempname + "_chat";
					int send_count = new ChatDbManager(mContext).getQiankeSendCount(userkey);
					if (!info.if_send.equals("1") || send_count < 3) {
						Analytics.trackEvent("新房帮app-2.6.1-潜客推荐", "点击", "向TA推荐我的楼盘");
						// The fields must be set before the task starts, because GetMsgContentAsy,
						// sendMessage and SendMsgAsy read them instead of the row.
						recommendID = info.id;
						tempname = info.user_tempname;
						tuijian_newcode = info.zygw_newcode;
						tuijian_projname = info.zygw_projname;
						new GetMsgContentAsy().execute();
					}
				}
			});

			holder.ll_location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Analytics.trackEvent("新房帮app-2.6.1-潜客推荐页", "点击", "客户定位");
					info = datas.get(position);
					Intent intent = new Intent();
					intent.setClass(mContext, RecommendedLocationActivity.class);
					// Passes the raw position strings and coordinates through unchanged; the map
					// screen reads them under these keys.
					intent.putExtra("live_position", info.live_position);
					intent.putExtra("work_position", info.work_position);
					intent.putExtra("visited_position", info.visited_position);
					intent.putExtra("live_lng_lat", info.live_lng_lat);
					intent.putExtra("work_lng_lat", info.work_lng_lat);
					intent.putExtra("visited_position_new", info.visited_position_new);
					startActivityForAnima(intent);
				}
			});

			holder.ll_foot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Analytics.trackEvent("新房帮app-2.6.1-潜客推荐页", "点击", "客户足迹");
					info = datas.get(position);
					Intent intent = new Intent();
					intent.setClass(mContext, RecommendedBrouseActivity.class);
					intent.putExtra("customer_footprint", info.customer_footprint);
					startActivityForAnima(intent);
				}
			});

			holder.tv_telephone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Analytics.trackEvent("新房帮app-2.6.1-潜客推荐页", "点击", "电话图标");
					info = datas.get(position);
					Intent intent = new Intent();
					// Dials the full, unmasked user_mobile. ACTION_DIAL opens the dialer with the
					// number filled in, without placing the call.
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.user_mobile));
					startActivityForAnima(intent);

				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView tv_time1;
			public TextView tv_time2;
			public TextView tv_username;
			public TextView tv_interesting;
			public TextView tv_distict;
			public TextView tv_price;
			public TextView tv_huxing;
			public TextView tv_character;
			public Button btn_recommend;
			public TextView tv_telephone;
			public ImageView iv_online;
			public TextView tv_online;
			public LinearLayout ll_character;
			public ImageView iv_star1;
			public ImageView iv_star2;
			public ImageView iv_star3;
			public ImageView iv_star4;
			public ImageView iv_star5;
			public LinearLayout ll_location;
			public LinearLayout ll_foot;
			public TextView tv_foot;
			public LinearLayout ll_line;

		}
	}

	/**
	 * Fetches the text for the recommendation message of the tapped project. It always ends in
	 * sendMessage, falling back to a default text when the request fails or returns no content.
	 */
	class GetMsgContentAsy extends AsyncTask<String, Void, MessageInfo> {

		@Override
		protected void onPreExecute() {
			process_dialog = Utils.showProcessDialog(mContext, "请稍等...");
			super.onPreExecute();
		}

		@Override
		protected MessageInfo doInBackground(String... params) {
			String url = "191.aspx";
			MessageInfo bean = null;
			HashMap<String, String> paramvalues = new HashMap<String, String>();
			paramvalues.put("userid", mApp.getUserInfo_Xfb().userid);
			// newcode comes from the tapped row's zygw_newcode, captured in the button handler.
			paramvalues.put("newcode", tuijian_newcode);
			try {
				bean = HttpApi.getBeanByPullXml(url, paramvalues, MessageInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		protected void onPostExecute(MessageInfo result) {
			if (process_dialog != null && process_dialog.isShowing() && RecommendedCustomerListActivity.this != null && !isFinishing())
				process_dialog.dismiss();
			msgcontent = null;
			if (result != null) {
				// Only the result code 9400 supplies the message content. Any other result, or
				// null, leads to the fallback below.
				if (result.result.equals("9400")) {
					msgcontent = result.content;
					UtilsLog.e("result....", msgcontent);
				}
			}
			if (StringUtils.isNullOrEmpty(msgcontent)) {
				// The fallback puts the project name before a fixed service phrase.
				msgcontent = tuijian_projname + "项目置业顾问为您服务";

			}
			// sendMessage does not read its last two arguments, so nulls have no effect.
			sendMessage(msgcontent, null, null);
			super.onPostExecute(result);
		}
	}

	/**
	 * Reports a completed recommendation to the server. On success it marks the matching rows as
	 * sent so their buttons change state.
	 */
	class SendMsgAsy extends AsyncTask<String, Void, Attest> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Attest doInBackground(String... params) {
			String url = "178.aspx";
			Attest bean = null;
			HashMap<String, String> paramvalues = new HashMap<String, String>();
			paramvalues.put("userid", mApp.getUserInfo_Xfb().userid);
			paramvalues.put("id", recommendID);
			// The "send" type and tempname go with the row id captured at tap time.
			paramvalues.put("type", "send");
			paramvalues.put("tempname", tempname);
			try {
				bean = HttpApi.getBeanByPullXml(url, paramvalues, Attest.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		protected void onPostExecute(Attest result) {
			if (process_dialog != null && process_dialog.isShowing() && RecommendedCustomerListActivity.this != null && !isFinishing())
				process_dialog.dismiss();
			if (result != null) {
				// On code 9000, every item whose id equals recommendID has if_send set to "1",
				// including duplicates. The refresh then redraws their buttons from the new value.
				if (result.result.equals("9000")) {
					toast("已将楼盘推荐给客户，请耐心等待客户回应");
					if (datas != null) {
						for (RecommendedCustomerInfo item : datas) {
							if (item != null && recommendID != null && recommendID.equals(item.id))
								item.if_send = "1";
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					toast(result.message);
				}
			} else {
				toast("网络连接错误，请检查您的网络");
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Turns the Chat into a JSON map and hands it to the chat client. It then checks the outcome
	 * on a background thread by looking up the message's messagekey in the chat database.
	 */
	public void send(Chat c) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("agentname", c.agentname);
		map.put("command", c.command);
		map.put("form", c.form);
		map.put("sendto", c.sendto);
		map.put("agentId", c.agentId);
		map.put("clienttype", c.clienttype);
		map.put("message", c.message);
		map.put("type", c.type);
		map.put("city", c.City);
		map.put("housetype", c.housetype);
		map.put("messagekey", c.messagekey);
		try {
			// Any exception from the client is swallowed, so a failed send is detected only by the
			// later database check.
			ChatService.client.send(Tools.getJsonForMap(map));
			UtilsLog.e("=====", "ChatService.client.send");
		} catch (Exception e) {
		}
		UtilsLog.e("chat", "发送");
		// After 10 seconds, check whether the message was recorded as failed
		new Thread(new Runnable() {
			public void run() {
				try {
					// The ten-second wait gives the chat database time to record a failure for
					// this messagekey before isFail is checked.
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				UtilsLog.e("chat", "发送判断");
				if (new ChatDbManager(mContext).isFail(c.messagekey)) {
					UtilsLog.e("chat", "发送失败");
					// Marks the caller's own Chat object as failed; sendMessage starts it at "1".
					c.falg = "2";
					// handler was built with the no-argument constructor on the thread that
					// created the activity, so the failure toast runs there and not on this
					// background thread.
					handler.sendEmptyMessage(C_SEND_FAIL);
				} else {
					UtilsLog.e("chat", "发送成功");
					new SendMsgAsy().execute();
				}
			}
		}).start();

	}

	/**
	 * Handles only C_SEND_FAIL by closing the shared progress dialog and telling the user the send
	 * failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case C_SEND_FAIL:
				process_dialog.dismiss();
				toast("消息发送失败，请稍后重试！");
				Utils.toast(mContext, "消息发送失败，请稍后重试！");
				break;
			}
		}
	};

	/**
	 * Builds the Chat for the tapped customer from tempname and the logged-in user, then opens
	 * ChatActivity with it and the recommendation fields. The message is not sent from here.
	 */
	private void sendMessage(String message, String desc, String newcode) {
		Chat c = new Chat();
		c.command = "chat";
		// A name with the "l:" prefix is used as is, with the prefix dropped for agentname. So
		// "l:abc" gives sendto "l:abc" and agentname "abc", while "abc" gives "客户abc" for both.
		if (!StringUtils.isNullOrEmpty(tempname) && tempname.contains("l:") && tempname.indexOf("l:") == 0) {
			c.sendto = tempname;
			c.agentname = c.sendto.substring(2);
			c.form = tempname;
		} else {
			c.sendto = "客户" + tempname;
			c.agentname = c.sendto;
			c.form = "客户" + tempname;
		}
		c.username = "x:" + mApp.getUserInfo_Xfb().username;
		c.tousername = c.sendto;
		// With username "u1" and tempname "abc", the key is "x:u1_;客户abc_chat"; getView builds the
		// same form for its count.
		c.user_key = c.username + "_;" + c.tousername + "_chat";
		int send_count = new ChatDbManager(mContext).getQiankeSendCount(c.user_key);
		// Only the first chat with this customer carries the text. Once the count is above 0, the
		// message is an empty string.
		if (send_count == 0) {
			c.message = message;
		} else {
			c.message = "";
		}
		c.type = "xf";
		c.clienttype = "phone";
		c.housetype = "qianke";
		c.msgContent = c.message;
		// A fresh random key per Chat. send uses it to ask the chat database whether this exact
		// message failed.
		c.messagekey = UUID.randomUUID().toString();
		if (mApp.getUserInfo_Xfb() != null) {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().city))
				c.City = mApp.getUserInfo_Xfb().city;
			else {
				c.City = "";
			}
		} else {
			c.City = "";
		}
		c.falg = "1";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.newcount = 0;
		c.isComMsg = 0;
		c.ip = "";
		c.typeid = "";
		c.port = "";
		c.token = "";
		c.projname = "";
		c.projinfo = "";
		c.name = "chat";
		c.customerId = "";
		c.agentId = mApp.getUserInfo_Xfb().userid;
		c.saleorLease = "0";
		c.shopType = "0";
		c.name = "0";
		c.shopID = "0";
		c.msgPageName = "0";
		c.mallName = "0";
		c.housetitle = "0";
		c.comarea = "0";
		c.houseprice = "0";
		c.housecity = "0";
		c.purpose = "0";

		// ChatActivity receives the Chat plus "qianke" as its origin, the row id and the raw
		// tempname.
		Intent intent = new Intent();
		intent.setClass(mContext, ChatActivity.class);
		intent.putExtra("message", c);
		intent.putExtra("from", "qianke");
		intent.putExtra("recommendID", recommendID);
		intent.putExtra("tempname", tempname);
		startActivityForAnima(intent);

	}

	/**
	 * Returns newcount from the first chat_recommend row whose user_key matches and whose state is
	 * "1" and isComMsg is 1. It returns 0 when no row matches or any exception is thrown, and the
	 * cursor is closed in every case.
	 */
	public Integer getNewCount(String key) {
		int count = 0;
		String sql = "select newcount from chat_recommend  where user_key=? and state=? and isComMsg=1 ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { key, "1" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

}
