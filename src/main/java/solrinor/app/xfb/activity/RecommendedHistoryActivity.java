/*
 * Shows the current user's recommendation history as a paged list, ten entries per request, and
 * lets the user open a chat with a listed customer. onCreate wires the views and starts the first
 * getHistoryListAsy. Each task run reads the shared page counter, fills the shared datas list,
 * adds or removes the load-more footer and then advances page. HistoryAdapter draws rows from
 * datas and picks each button's state from a local chat-database flag together with the server's
 * if_answer value. gotochat builds a Chat record and hands it to ChatActivity.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.RecommendedCustomerInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.activity.chat.ChatActivity;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class RecommendedHistoryActivity extends BaseActivity {
	private ListView lv_history;
	private LinearLayout ll_error;
	private ImageView iv_nodata,iv_error;
	private TextView tv_nodata;
	/**
	 * Shared by the task and the adapter; it is cleared only when a page-1 result arrives, so
	 * later pages are appended.
	 */
	private ArrayList<RecommendedCustomerInfo> datas = new ArrayList<RecommendedCustomerInfo>();
	/**
	 * One-based number of the next page to request. It advances only after a successful non-empty
	 * result. While it is 1 it also decides whether a progress dialog is shown, whether datas is
	 * cleared and whether a new adapter is created.
	 */
	private int page = 1;
	/**
	 * Footer row that serves as the load-more trigger; the item click listener recognises it by
	 * comparing the clicked view with this instance.
	 */
	private View moreView;
	private LayoutInflater mInflater;
	private TextView tv_more_text;
	private HistoryAdapter adapter;
	private ChatDbManager chatDbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setView(R.layout.recomended_history, 1);
		setTitle("返回", "推荐历史", "");
		Analytics.showPageView("新房帮app-2.4.0-潜客推荐-推荐历史页");
		initViews();
		initData();
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
		// The first run has page 1, so it shows the progress dialog and creates the adapter when
		// data arrives.
		new getHistoryListAsy().execute();
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lv_history = (ListView) findViewById(R.id.lv_history);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		moreView = mInflater.inflate(R.layout.more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Only the footer reacts to item clicks; chatting starts from each row's button
				// instead.
				if (view.equals(moreView)) {
					tv_more_text.setText("数据获取中,请稍候...");
					new getHistoryListAsy().execute();
				}

			}
		});
		iv_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying from the error image requests the same page again, because a failed run
				// leaves page unchanged.
				new getHistoryListAsy().execute();
				
			}
		});
		
	}

	private void initData() {

	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled; a new view is inflated only when none is offered, and its
			// child views are cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.history_item, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_interesting = (TextView) convertView.findViewById(R.id.tv_interesting);
				holder.tv_sousuokey = (TextView) convertView.findViewById(R.id.tv_sousuokey);
				holder.btn_recommend = (Button) convertView.findViewById(R.id.btn_recommend);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			final RecommendedCustomerInfo info = datas.get(position);
			if (info != null) {
				String time = null;
				// add_time is expected as "yyyy-MM-dd HH:mm:ss" and is shown shortened to "MM-dd
				// HH:mm", which drops the year and the seconds.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat simpdate = new SimpleDateFormat("MM-dd HH:mm");
				try {
					Date date = format.parse(info.add_time);
					 time = simpdate.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// If parsing failed, time is still null, so the raw add_time string is shown
				// instead.
				if(!StringUtils.isNullOrEmpty(time)){
					holder.tv_time.setText(time);
				}else{
					holder.tv_time.setText(info.add_time);
				}
				holder.tv_username.setText(info.user_tempname);
				holder.tv_interesting.setText(info.user_projname + "  "+ info.user_projname2);
				holder.tv_sousuokey.setText(	info.user_district + "  " + info.user_operastion + "  " + info.user_price);
				// This key has the same form as the user_key that gotochat builds ("x:" + username
				// + "_;" + "客户" + customer name + "_chat"), so it can find that conversation in
				// the chat database.
				String userkey="x:" + mApp.getUserInfo().username+"_;客户"+info.user_tempname+"_chat";
				boolean isanswer =new ChatDbManager(mContext).getUser_iscomMsg(userkey);
				// A true local flag always shows the responded style. Otherwise the server's
				// if_answer decides: "1" shows the responded style and any other value shows the
				// waiting style.
				if(!isanswer){
					if(info.if_answer.equals("1")){
						holder.btn_recommend.setText("已回应，去聊天");
						holder.btn_recommend.setTextColor(getResources().getColor(R.color.white));
						holder.btn_recommend.setBackgroundResource(R.drawable.btn_recommended);
					}else{
						holder.btn_recommend.setText("等待回应");
						holder.btn_recommend.setTextColor(getResources().getColor(R.color.btn_buy_score));
						holder.btn_recommend.setBackgroundResource(R.drawable.iv_recommended_s);
					}
				}else{
					holder.btn_recommend.setText("已回应，去聊天");
					holder.btn_recommend.setTextColor(getResources().getColor(R.color.white));
					holder.btn_recommend.setBackgroundResource(R.drawable.btn_recommended);
				}
			}
			// The listener is attached again on every getView call, so a recycled row always acts
			// on its current info.
			holder.btn_recommend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("新房帮app-2.4.0-潜客推荐历史列表页", "点击", "聊天");
					String userkey = "x:" + mApp.getUserInfo().username + "_;客户"
							+ info.user_tempname + "_chat";
					boolean isanswer = new ChatDbManager(mContext).getUser_iscomMsg(userkey);
					// Checks run in order: the local flag opens the chat; otherwise if_answer "0"
					// only shows an explanatory dialog; any other value also opens the chat.
					if (isanswer) {
						gotochat(info);
					} else if (info.if_answer.equals("0")) {
						SolvivoDialog.Builder solvivoDialog = null;
						solvivoDialog = new SolvivoDialog.Builder(mContext)
								.setMessage("客户尚未接受您推荐的楼盘，请耐心等待客户接受。")
								.setPositiveButton("确定",
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						solvivoDialog.show();
					} else {
						gotochat(info);
					}
					
				}
			});
			return convertView;

		}

		class ViewHolder {
			public TextView tv_time, tv_username, tv_interesting, tv_sousuokey;
			public Button btn_recommend;
		}

	}

	/**
	 * Fetches the page numbered by the current page value and updates the list, footer and empty
	 * or error views on the UI thread.
	 */
	class getHistoryListAsy extends
			AsyncTask<String, Void, QueryResult<RecommendedCustomerInfo>> {
		Dialog dialog = null;
		int count = 0;
		@Override
		protected void onPreExecute() {
			// The progress dialog exists only for page 1. Dismissing it cancels the task, and
			// AsyncTask then skips onPostExecute, so no UI update happens.
			if (page == 1) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								getHistoryListAsy.this.cancel(true);
							}
						});
			}
			super.onPreExecute();
		}

		@Override
		protected QueryResult<RecommendedCustomerInfo> doInBackground(String... params) {
			QueryResult<RecommendedCustomerInfo> result =null;
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userid", mApp.getUserInfo().userid);
				// The page size of 10 must match the hard-coded 10 in the footer arithmetic in
				// onPostExecute.
				param.put("page", page + "");
				param.put("pagesize", "10");
				try {
	 				// Any exception leaves result null, which onPostExecute treats as a network
	 				// error.
	 				result = HttpApi.getQueryResultByPullXml("177.aspx", param, "one", RecommendedCustomerInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			
		}

		@Override
		protected void onPostExecute(QueryResult<RecommendedCustomerInfo> result) {
			if (page == 1) {
				dialog.dismiss();
			}
			if (result != null) {
				// Only result code "8900" is handled; any other code leaves the screen as it was.
				if (result.result.equals("8900")) {
					// count is the total across all pages, not the size of this page; a missing
					// count counts as 0.
					count = Integer.valueOf(result.count == null ? "0": result.count);
					if (count > 0) {
						iv_error.setVisibility(View.GONE);
						lv_history.setVisibility(View.VISIBLE);
						if (page == 1) {
							datas.clear();
						}
						datas.addAll(result.getList());
						tv_more_text.setText("查看更多");
						// Worked example for count 25: page 1 adds the footer because 10 < 25,
						// page 2 keeps it because 20 < 25, and page 3 removes it because 30 >= 25.
						// With count 10 no footer is ever added.
						if (page == 1&& 10 < count&& lv_history.getFooterViewsCount() < 1) {
							lv_history.addFooterView(moreView);
						} else if ((page) * 10 >= count&& lv_history.getFooterViewsCount() > 0){
									lv_history.removeFooterView(moreView);
								}
					
						// Later pages reuse this adapter and rely on notifyDataSetChanged.
						if (page == 1) {
							adapter = new HistoryAdapter();
							lv_history.setAdapter(adapter);
						 
						}
						page++;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						// A zero total shows the empty state rather than the network-error image.
						iv_nodata.setVisibility(View.VISIBLE);
						lv_history.setVisibility(View.GONE);
						ll_error.setVisibility(View.VISIBLE);
						iv_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("您还没有推荐过楼盘");
					}
				}
			} else {
				// A null result means the request threw or returned nothing; the error image stays
				// clickable for a retry.
				lv_history.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				iv_nodata.setVisibility(View.GONE);
				iv_error.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
				toast("网络连接错误，请检查您的网络");
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * Builds a Chat record for the current user and the given customer, then opens ChatActivity
	 * with it.
	 */
	private void gotochat(RecommendedCustomerInfo info) {
		Chat c = new Chat();
		 c.command = "chat";
		 c.form = mApp.getUserInfo().username;// 发起聊天人
		 c.sendto = info.user_tempname; // 接收人
		 c.username = "x:" + c.form;
		 c.tousername = "客户" + c.sendto;
		 c.agentname = "客户" + c.sendto;
		 c.message = "";
		 c.type = "xf";
		 c.clienttype = "phone";
		 c.sendtime = Tools.getDate();
		 c.messagetime = c.sendtime;
		 c.datetime = Tools.getDateTime(c.sendtime);
		 c.state = "0";
		 // Has the same form as the key the adapter uses to look up the local response flag.
		 c.user_key = c.username +"_;"+c.tousername+"_chat";
		 c.newcount = 0;
		 c.isComMsg = 0;
		 c.ip = "";
		 c.typeid = "";
		 c.port = "";
		 // The city comes from the location manager when it and its info are present; otherwise a
		 // fixed default is used.
		 if(mApp.getSolvivoLocationManager() != null){
			 if(mApp.getSolvivoLocationManager().getInfo() != null){
				 c.City = mApp.getSolvivoLocationManager().getInfo().getCity();
			 }else   c.City = "北京";
		 }else   c.City = "北京";
		 c.token = "";
		 c.projname = "";
		 c.projinfo = "";
		 c.housetype ="";
		 c.name = "chat";
		 c.customerId = "";
		 c.agentId = "";
		 
		 c.saleorLease ="0";
		 c.shopType = "0";
		 c.name = "0";
		 c.shopID = "0";
		 c.msgPageName = "0";
		 c.mallName = "0";
		 c.msgContent = c.message;
		 c.housetitle = "0";
		
		 c.comarea = "0";
		 c.houseprice = "0";
		 c.housecity = "0";
		 c.purpose = "0";
		 // A fresh random key is made on each call, so every chat launch carries a distinct
		 // messagekey.
		 c.messagekey = UUID.randomUUID().toString();
		 c.falg = "1";
		Intent intent = new Intent(mContext, ChatActivity.class);
		// The whole record travels in the "message" extra to ChatActivity.
		intent.putExtra("message", c);
		startActivity(intent);
	}
	
}
