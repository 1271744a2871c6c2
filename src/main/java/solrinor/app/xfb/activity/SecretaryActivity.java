/*
 * Shows the message history for one kind of secretary notice, chosen by the user_key and purpose
 * of the Chat passed in the "message" extra. It reads from the local chat database in pages.
 * ChatListTask loads each page off the main thread, and a scroll to the bottom starts the next
 * one. The paging state is shared between onCreate, the scroll listener and the task: chats, _id,
 * PAGE_INDEX, allcount and loading. Tapping a row opens a screen chosen by that row's purpose. A
 * user who is not logged in is sent to the login screen.
 */
package solrinor.app.xfb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 签约小秘书
 */
public class SecretaryActivity extends BaseActivity {

	private ListView mListView;
	private TextView tv_nodata;
	private ChatDbManager mChatDbManager;
	private Chat chat;
	/**
	 * Static, so it outlives this screen; 0 means the next loaded page replaces chats instead of
	 * being appended.
	 */
	public static Integer PAGE_INDEX = 0;
	private AnnouncementAdapter adapter;
	/**
	 * Total rows for the key; paging stops once chats.size() reaches it.
	 */
	private long allcount = 0;
	/**
	 * Passed to getChatList2 on every load; after each non-empty page it becomes the _id of the
	 * last loaded row.
	 */
	long _id = 1000000000;
	private List<Chat> chats = new ArrayList<Chat>();
	/**
	 * True from onPreExecute until onPostExecute, so the scroll listener starts no second load
	 * while one is running.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end this method, so the setup below still runs after the login screen
		// is started.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if (mApp.getUserInfo() != null) {
				intent.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(intent);
			finish();
		}
		setView(R.layout.announcement_list, 1);
		// The extra is dereferenced without a null check, so every caller must supply a Chat under
		// "message".
		chat = (Chat) getIntent().getSerializableExtra("message");
		// The title depends on the purpose; a purpose not listed here falls back to the chat's
		// housetitle.
		if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_qiangdan".equals(chat.purpose)) {
			setTitle("返回", "渠道电商抢单", "");
		} else if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_400_genjin".equals(chat.purpose)) {
			setTitle("返回", "渠道客户400来电提醒", "");
		} else if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_400_savecontact".equals(chat.purpose)) {
			setTitle("返回", "渠道400客户保存提醒", "");
		}else if (!StringUtils.isNullOrEmpty(chat.purpose) && "qdds_qrxiadan".equals(chat.purpose)) {
			setTitle("返回", "二维码下单提醒", "");
		} else if (!StringUtils.isNullOrEmpty(chat.purpose) && "liandong_qiangdan".equals(chat.purpose)) {
			setTitle("返回", "抢客户", "");
		} else if (!StringUtils.isNullOrEmpty(chat.purpose) && "ptds_qiangdan".equals(chat.purpose)) {
			setTitle("返回", "搜房电商抢客户", "");
		} else {
			setTitle("返回", chat.housetitle, "");
		}
		mChatDbManager = new ChatDbManager(mContext);
		// 更新签约小秘书信息为已读
		if (!StringUtils.isNullOrEmpty(chat.user_key)) {
			mChatDbManager.updateState_Secretary(chat.user_key,chat.purpose);
		}
		mListView = (ListView) findViewById(R.id.lv);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		mChatDbManager = new ChatDbManager(this);
		allcount = mChatDbManager.getAllCountByKey(chat.user_key);
		// Paging state is reset before the first load, because the static PAGE_INDEX may still
		// hold a count from an earlier instance.
		_id = 1000000000;
		PAGE_INDEX = 0;
		new ChatListTask().execute();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when the list is idle, the last row is visible, more rows exist and
				// no load is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && chats.size() < allcount && !loading) {
					new ChatListTask().execute();
				}

				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1 && chats.size() < allcount && !loading) {
						// execute() runs onPreExecute on this thread before returning, so loading
						// is already true here when the same test repeats, and no second task
						// starts.
						new ChatListTask().execute();
					}
					break;
				}
			}
		});
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// chats holds the rows in display order, so the position indexes it directly.
				Chat chat = chats.get(position);
				Intent intent = new Intent();
				// The row's purpose chooses the target screen; an unmatched purpose returns
				// without starting any screen.
				if("score".equals(chat.purpose)){
					intent.setClass(mContext, MyScoreActivity.class);
				}else if("hongbao".equals(chat.purpose)){
					intent.setClass(mContext, MyWalletActivity.class);
				}else if("qdds_qiangdan".equals(chat.purpose)||"liandong_qiangdan".equals(chat.purpose) || 
						"ptds_qiangdan".equals(chat.purpose) || "qdds_qrxiadan".equals(chat.purpose)){
					intent.setClass(mContext, ChannelCustomerActivity.class);
				}else if("qdds_400_genjin".equals(chat.purpose)){
					intent.setClass(mContext, CloudCustomerDetailActivity.class);
					intent.putExtra("contactid", chat.msgContent);
				}else if("qdds_400_savecontact".equals(chat.purpose)){
					intent.setClass(mContext, CloudCustomerInputActivity.class);
					if(!StringUtils.isNullOrEmpty(chat.msgContent)){
						// split takes a regex, so the pipe is escaped; "c1|x|hello" gives
						// contactid "c1" and messageinfo "hello", and index 1 is not passed on.
						String[] msgcontent = chat.msgContent.split("\\|");
						if(msgcontent.length > 0){
							intent.putExtra("contactid", msgcontent[0]);
						}
						if(msgcontent.length > 2){
							intent.putExtra("messageinfo", msgcontent[2]);
						}
					}
				}else if("liandong_qiangdan".equals(chat.purpose)){
					intent.setClass(mContext, CloudCustomerDetailActivity.class);
					intent.putExtra("contactid", chat.msgContent);
				}else{
					return;
				}
				startActivityForAnima(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the login check is repeated here; the list is not reloaded for the new intent.
		if (!mApp.isLogined()) {
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			intent1.putExtra("date", "2");
			if (mApp.getUserInfo() != null) {
				intent1.putExtra("username", mApp.getUserInfo().username);
			}
			startActivity(intent1);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent();
		// The login screen is started without finishing this one, so this screen stays beneath it.
		if (!mApp.isLogined()) {
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}

	private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			tv_nodata.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<Chat> doInBackground(Void... params) {
			ArrayList<Chat> list = null;
			try {
				// Any exception leaves list null, which onPostExecute reports with an error toast.
				list = mChatDbManager.getChatList2(chat.user_key, _id, chat.purpose);
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Chat> result) {
			super.onPostExecute(result);
			loading = false;
			mListView.setVisibility(View.VISIBLE);
			if (result != null) {
				if (result != null && result.size() != 0) {
					// The first page replaces the list, and each later page is appended after it.
					if (PAGE_INDEX == 0) {
						chats = new ArrayList<Chat>();
						chats = result;
					} else {
						chats.addAll(result);
					}
					// The last row's _id becomes the starting point for the next page.
					_id = chats.get(chats.size() - 1)._id;
					// The adapter is created on the first non-empty page; later pages only update
					// it.
					if (adapter == null) {
						adapter = new AnnouncementAdapter(mContext, chats);
						mListView.setAdapter(adapter);
					} else {
						adapter.update(chats);
					}
					PAGE_INDEX++;
				} else {
					// An empty first page shows the no-data view; an empty later page leaves the
					// list as it is.
					if (PAGE_INDEX == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			} else {
				Utils.toast(mContext, "请求出错！");
				UtilsLog.e("=======", "请求出错");
			}
		}
	}

	private class AnnouncementAdapter extends BaseListAdapter<Chat> {
		public AnnouncementAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {

			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag and skip the findViewById
			// lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.secretary, null);
				viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Chat chat = mValues.get(position);
			viewHolder.tv_time.setText(chat.messagetime);
			viewHolder.tv_message.setText(chat.message);
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_message;
			public TextView tv_time;
		}
	}
}
