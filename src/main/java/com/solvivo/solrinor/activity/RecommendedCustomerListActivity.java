/*
 * Shows a list of potential customers fetched from the server and lets the user recommend their
 * own property to one of them from a button on each row. A click builds a chat message, stores it
 * in the local chat database and pushes it through the chat service client. A background thread
 * then waits ten seconds and checks the database for failure by message key. It either reports the
 * failure through the handler or posts the recommendation to the server, which marks the row as
 * recommended. The clicked row is handed from the adapter to the send path through the shared
 * info, holder, recommendID and tempname fields, and msgcontent is filled in by a separate task
 * started alongside the list fetch.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.solvivo.app.entity.Attest;
import com.solvivo.app.entity.MessageInfo;
import com.solvivo.app.entity.QueryResult;
import com.solvivo.app.entity.RecommendedCustomerInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import com.solvivo.solrinor.chatManager.tools.Chat;
import com.solvivo.solrinor.chatManager.tools.ChatDbManager;
import com.solvivo.solrinor.chatManager.tools.DatabaseManager;
import com.solvivo.solrinor.chatManager.tools.Tools;
import com.solvivo.solrinor.service.ChatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * 
 * 潜客推荐：潜客列表
 * 
 */
public class RecommendedCustomerListActivity extends BaseActivity {
	/**
	 * Message code the timer thread in send posts to the handler when the database reports the
	 * message as failed.
	 */
	public static final int C_SEND_FAIL = 0x01;
	/**
	 * 数据库辅助工具
	 */
	DatabaseManager mDBManager;
	/**
	 * Created in initData only if still null, and used by sendMessage to insert outgoing chat
	 * rows; the failure check in send builds its own instance instead.
	 */
	private ChatDbManager chatDbManager;

	/**
	 * Rows shown by the adapter; the list fetch replaces the whole list rather than adding to it,
	 * and the adapter reads this field directly.
	 */
	ArrayList<RecommendedCustomerInfo> datas = new ArrayList<RecommendedCustomerInfo>();
	private ListView lv_history;
	private HistoryAdapter adapter;
	private LayoutInflater mInflater;
	private Dialog process_dialog;
	/**
	 * Copied from the clicked row before sending and read later by SendMsgAsy as its id parameter.
	 */
	private String recommendID;
	private String tempname;
	/**
	 * Recommendation text from GetMsgContentAsy; stays null until that task finishes, so the click
	 * handler builds its own default text in the meantime.
	 */
	private String msgcontent;
	private ImageView iv_nodata, iv_error;
	private LinearLayout ll_error;
	private TextView tv_nodata;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData runs after this and before the tasks start, so mInflater exists by the time the
		// adapter inflates rows; the list fetch and the message text fetch run independently of
		// each other.
		setView(R.layout.recommended_customer_list, 1);
		// 设置titleBar的内容
		setTitle("返回", "潜客精选", "推荐历史");
		Analytics.showPageView("新房帮app-2.4.0-潜客推荐页");
		
		initViews();
		initData();
		mDBManager = DatabaseManager.getInstance(mContext);
		new getRecommendedListAsy().execute();
		new GetMsgContentAsy().execute();// 给客户推荐的消息内容
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		lv_history = (ListView) findViewById(R.id.lv_history);
		
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		
		iv_error = (ImageView)findViewById(R.id.iv_error);
		// The error image doubles as a retry control that runs the list fetch again.
		iv_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new getRecommendedListAsy().execute();
			}
		});
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Mode 1 opens the recommendation history screen; every mode is still passed on to the
		// base class.
		if (mode == 1) {
			Analytics.trackEvent("新房帮app-2.4.0-潜客推荐", "点击", "推荐历史");
			Intent intent = new Intent(mContext, RecommendedHistoryActivity.class);
			startActivity(intent);
		}
		super.handleHeaderEvent(mode);
	}

	private void initData() {
		// 获取布局信息类实例
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取数据库操作类实例
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
	}

	/**
	 * Loads the customer list for the current user id, shows a progress dialog while loading and
	 * switches between list, empty and error views.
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
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo().userid);
			QueryResult<RecommendedCustomerInfo> histories = null;
			try {
				// Any exception is only printed, so the task returns null and onPostExecute takes
				// the network error branch.
				histories = HttpApi.getQueryResultByPullXml("176.aspx", map, "one", RecommendedCustomerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return histories;
		}

		@Override
		protected void onPostExecute(QueryResult<RecommendedCustomerInfo> result) {
			dialog.dismiss();
			// A non-null result whose code is not 8800 changes no views; only the dialog is
			// dismissed.
			if (result != null) {
				if (result.result.equals("8800")) {
					datas = result.getList();

					// Empty or missing list: the error container is reused to show the no-data
					// image and text, while the list and the retry image are hidden.
					if (datas == null || datas.size() == 0) {// 无数据
						iv_nodata.setVisibility(View.VISIBLE);
						lv_history.setVisibility(View.GONE);
						ll_error.setVisibility(View.VISIBLE);
						iv_error.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("您还没有潜客消息可以推荐，\n请耐心等待");
					} else {
						iv_error.setVisibility(View.GONE);
						lv_history.setVisibility(View.VISIBLE);
						// 为列表适配器设置数据源
						adapter = new HistoryAdapter();
						lv_history.setAdapter(adapter);
					}
				}
			} else {// 网络连接错误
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
	 * Written by getView for every row it binds, so after a scroll they hold the last bound row,
	 * not necessarily the clicked one.
	 */
	RecommendedCustomerInfo info;
	HistoryAdapter.ViewHolder holder = null;

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their ViewHolder in the tag, so the lookups by id only happen
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.history_item, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_interesting = (TextView) convertView.findViewById(R.id.tv_interesting);
				holder.tv_sousuokey = (TextView) convertView.findViewById(R.id.tv_sousuokey);
				holder.btn_recommend = (Button) convertView.findViewById(R.id.btn_recommend);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置数据
			info = datas.get(position);
			if (info != null) {
				// add_time is reparsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm, dropping
				// the year and seconds; if parsing fails timeStr stays null and the raw string is
				// shown.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");

				String timeStr = null;
				try {
					Date date = format.parse(info.add_time);
					timeStr = format1.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (!StringUtils.isNullOrEmpty(timeStr)) {
					holder.tv_time.setText(timeStr);
				} else {
					holder.tv_time.setText(info.add_time);
				}
				holder.tv_username.setText(info.user_tempname);

				holder.tv_interesting.setText(info.user_projname + "  " + info.user_projname2);

				holder.tv_sousuokey.setText(info.user_district + "  " + info.user_operastion + "  " + info.user_price);

				// 判断是否推荐过该客户
				if (info.if_send.equals("1")) {
					holder.btn_recommend.setText("已成功推荐");
					holder.btn_recommend.setTextColor(getResources().getColor(R.color.btn_buy_score));
					holder.btn_recommend.setBackgroundResource(R.drawable.iv_recommended_s);
				} else {
					holder.btn_recommend.setText("向ta推荐我的楼盘");
					holder.btn_recommend.setTextColor(getResources().getColor(R.color.white));
					holder.btn_recommend.setBackgroundResource(R.drawable.btn_recommended);
				}

			}

			// 点击时使用本行的数据和控件，而不是最后绑定的一行
			final RecommendedCustomerInfo itemInfo = info;
			final ViewHolder itemHolder = holder;
			holder.btn_recommend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getView overwrites the shared info and holder fields for every row it binds,
					// so the click puts this row's values back. SendMsgAsy takes the info field
					// when the send starts to mark the row as recommended.
					info = itemInfo;
					holder = itemHolder;
					// Rows already marked "1" ignore the click, and a failed send leaves if_send
					// unchanged so the row can be tried again.
					if (!info.if_send.equals("1")) {
						// 成功推荐才不能再点击该按钮，而没有向该客户推荐过，或推荐失败都可以对该按钮点击
						Analytics.trackEvent("新房帮app-2.4.0-潜客推荐", "点击", "向ta推荐我的楼盘");
						recommendID = info.id;
						tempname = info.user_tempname;
						// 发消息
						sendMessage(msgcontent != null ? msgcontent : "搜房网智能推荐：" + mApp.getUserInfo().bindprojname + ",问问置业顾问" + mApp.getUserInfo().realname + "了解更多。", null, null);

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
	 * Reads newcount for the given user key from chat_recommend rows with state 1 and isComMsg 1,
	 * using the first matching row. It returns 0 when no row matches or the query throws, and the
	 * cursor is closed in every case.
	 */
	public Integer getNewCount(String userkey) {
		int res = 0;
		String sql = "select newcount from chat_recommend  where user_key=? and state=? and isComMsg=1 ";
		Cursor mCursor = null;
		try {
			mCursor = mDBManager.open().rawQuery(sql, new String[] { userkey, "1" });
			if (mCursor.moveToFirst()) {
				res = mCursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return res;
	}

	private void sendMessage(String message, String tousername, String city) {
		// The dialog opened here is dismissed either by the handler on failure or by SendMsgAsy
		// after the server call.
		process_dialog = Utils.showProcessDialog(mContext, "正在发送消息，请稍等...");
		int id;
		Chat c = new Chat();
		c.command = "chat";
		// Sender is the current username with an "x:" prefix, and user_key joins sender, receiver
		// and "chat" so the conversation can be found again.
		c.form = "x:" + mApp.getUserInfo().username;
		c.sendto = "客户" + tempname;// 接收人
		c.agentname = c.sendto;
		c.username = c.form;
		c.tousername = c.sendto;
		c.message = message;
		c.type = "xf";
		c.clienttype = "phone";
		c.user_key = c.username + "_;" + c.tousername + "_" + "chat";
		c.housetype = "qianke";
		c.msgContent = c.message;
		// Random key for this message; send later asks the database whether the message with this
		// key failed.
		c.messagekey = UUID.randomUUID().toString();
		// City falls back to an empty string when there is no user info or its city is empty.
		if (mApp.getUserInfo() != null) {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().city)) {
				c.City = mApp.getUserInfo().city;
			} else
				c.City = "";
		} else
			c.City = "";
		c.falg = "1";
		c.isanswer = "0";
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
		c.agentId = mApp.getUserInfo().userid;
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
		// Stored in both the chat table and the recommendation table; the id from the first insert
		// is put on the Chat before sending.
		id = chatDbManager.insertnew(c);
		chatDbManager.insertQiankenew(c);

		c._id = id;
		send(c);
	}

	public void send(final Chat c) {
		// Created before the ten second wait, so the row it captures in rowInfo is the one
		// clicked, even if other rows are bound meanwhile.
		final SendMsgAsy sendTask = new SendMsgAsy();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("agentname", c.agentname);
		params.put("command", c.command);
		params.put("form", c.form);
		params.put("sendto", c.sendto);
		params.put("agentId", c.agentId);
		params.put("clienttype", c.clienttype);
		params.put("message", c.message);
		params.put("type", c.type);
		params.put("city", c.City);
		params.put("housetype", c.housetype);
		params.put("messagekey", c.messagekey);
		try {
			// Send errors are swallowed here, so a failed send is only detected by the database
			// check after the wait.
			ChatService.client.send(Tools.getJsonForMap(params));
			UtilsLog.e("=====", "ChatService.client.send");
		} catch (Exception e) {
		}
		UtilsLog.e("chat", "发送");
		// After ten seconds, if isFail reports the message key as failed, the Chat is flagged "2"
		// and the handler is told; otherwise the server recommendation call runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
				}
				// 判断客户端发送失败之后
				UtilsLog.e("chat", "发送判断");
				boolean flag = new ChatDbManager(mContext).isFail(c.messagekey);
				if (flag) {
					UtilsLog.e("chat", "发送失败");
					c.falg = "2";
					handler.sendEmptyMessage(C_SEND_FAIL);
				} else {
					UtilsLog.e("chat", "发送成功");

					sendTask.execute();// 调用接口给后台发送我要推荐楼盘的信息
				}
			}
		}).start();
	}

	/**
	 * Runs on the thread that created the activity, so the failure path can dismiss the dialog and
	 * show toasts from the timer thread's message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case C_SEND_FAIL:
				process_dialog.dismiss();
				toast("消息发送失败，请稍后重试！");
				Utils.toast(mContext, "消息发送失败，请稍后重试！");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Reports the recommendation to the server for recommendID and tempname, then updates the
	 * captured row on the outcome.
	 */
	class SendMsgAsy extends AsyncTask<String, Void, Attest> {
		final RecommendedCustomerInfo rowInfo = info;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Attest doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo().userid);
			map.put("id", recommendID);
			map.put("type", "send");
			map.put("tempname", tempname);
			Attest attest = null;
			try {
				attest = HttpApi.getBeanByPullXml("178.aspx", map, Attest.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return attest;
		}

		@Override
		protected void onPostExecute(Attest result) {
			process_dialog.dismiss();
			// Code 9000 marks the captured row as recommended and refreshes the list; any other
			// code shows the server's message, and null shows the network error.
			if (result != null) {
				if (result.result.equals("9000")) {
					toast("已将楼盘推荐给客户，请耐心等待客户回应");
					rowInfo.if_send = "1";// 成功推荐后按钮的状态变化：设置为：已成功推荐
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
	 * Fetches the recommendation text for the user and their bound project code; on code 9400 it
	 * keeps the returned content, and for any other code or a null result it builds the same
	 * default text the click handler uses.
	 */
	class GetMsgContentAsy extends AsyncTask<String, Void, MessageInfo> {
		@Override
		protected MessageInfo doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo().userid);
			map.put("newcode", mApp.getUserInfo().bindnewcode);
			MessageInfo histories = null;
			try {
				histories = HttpApi.getBeanByPullXml("191.aspx", map, MessageInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return histories;// 结果的content为推荐消息内容
		}

		@Override
		protected void onPostExecute(MessageInfo result) {
			if (result != null) {
				if (result.result.equals("9400")) {
					msgcontent = result.content;
					UtilsLog.e("result....", msgcontent);
				}else{
					msgcontent = "搜房网智能推荐：" + mApp.getUserInfo().bindprojname + ",问问置业顾问" + mApp.getUserInfo().realname + "了解更多。";
				}

				UtilsLog.e("msgcontent", msgcontent + "...");
			} else {
				msgcontent = "搜房网智能推荐：" + mApp.getUserInfo().bindprojname + ",问问置业顾问" + mApp.getUserInfo().realname + "了解更多。";
			}

			super.onPostExecute(result);
		}
	}

}
