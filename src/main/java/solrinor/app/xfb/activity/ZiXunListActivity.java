/*
 * Shows a paged list of news-type chat messages for the user_key and purpose of the Chat passed as
 * the "message" extra, loading each page from ChatDbManager.getChatList2 in a background task.
 * Paging is driven by the _id cursor and PAGE_INDEX: each resume resets both and reloads, and
 * scrolling to the bottom fetches the next page. Tapping a row opens XfWapDetailActivity with the
 * row's msgContent, and a long press offers view or delete. While resumed, the activity registers
 * itself in ChatService's static fields and clears the other registered screens.
 */
package solrinor.app.xfb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.chatManager.tools.Tools;
import solrinor.app.xfb.service.ChatService;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.view.TextTimeView;

/**
 * 资讯列表
 */
public class ZiXunListActivity extends BaseActivity {
	private ListView lv;
	private LinearLayout ll_nodata;
	ChatListAdapter adapter;
	/**
	 * Static, so it is shared by every instance; 0 means the next result replaces the list instead
	 * of being appended.
	 */
	public static Integer PAGE_INDEX = 0;
	ArrayList<Chat> list = new ArrayList<Chat>();
	ChatListTask listTask;
	private Chat chat;// 最新一条聊天消息
	/**
	 * Paging cursor passed to getChatList2: it starts at 1000000000 (this fits in an int) and is
	 * then replaced by the _id of the last loaded row.
	 */
	long _id = 1000 * 1000 * 1000;
	long sum = 0L;
	private View rl_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_chat_list, 1);
		setTitle("返回", "资讯", "");
		chat = (Chat) getIntent().getSerializableExtra("message");
		lv = (ListView) findViewById(R.id.lv);
		rl_parent = findViewById(R.id.rl_parent);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		adapter = new ChatListAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemListener);
		lv.setOnItemLongClickListener(onItemLongListener);
		lv.setOnScrollListener(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page on every resume, so returning from the detail screen shows
		// current data.
		refresh();
		ChatService.CurrentZiXunListActivity = this;
		ChatService.CurrentChatListActivity = null;
		ChatService.CurrentChatRadarorRecActivity = null;
		ChatService.CurrentChatActivity = null;
		ChatService.CurrentChatHomeActivity = null;
		ChatService.CurrentChatTabActivity = null;
	}

	public void refresh() {
		if (chat != null)
		{
			// A null chat (no "message" extra) skips this update.
			new ChatDbManager(mContext).updateSecretaryState(chat.user_key, chat.purpose, "chat");
		}
		// Resets the cursor and page before the first page is fetched again.
		_id = 1000 * 1000 * 1000;
		PAGE_INDEX = 0;
		// Cancelling a running task makes its onPostExecute return early, so a stale page cannot
		// be merged after the reset.
		if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
			listTask.cancel(true);
			listTask = null;
		}
		listTask = new ChatListTask();
		listTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ChatService.CurrentZiXunListActivity = null;
	}

	class ChatListAdapter extends BaseListAdapter<Chat> implements AbsListView.OnScrollListener {
		public class ViewHolder {
			public TextView tv_name;
			public TextTimeView tv_message;
		}

		public ChatListAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			View v = convertView;
			ViewHolder viewHolder;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.xfb_zixun_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				viewHolder.tv_message = (TextTimeView) v.findViewById(R.id.tv_message);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			final Chat chat = mValues.get(position);
			viewHolder.tv_name.setText(chat.housetitle);
			viewHolder.tv_message.setContent(chat.message, Tools.getChatListTime(chat.messagetime));
			viewHolder.tv_message.setMaxLine(2);
			return v;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int first = lv.getFirstVisiblePosition();
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				int count = lv.getChildCount();
				int total = getCount();
				// Loads more only when the last row is visible, e.g. first 15 plus 5 children
				// reaches a total of 20.
				if (first + count >= total) {
					try {
						// Treats a size that is a multiple of 20 as a full last page; a size such
						// as 47 means the last fetch was short, so paging stops.
						if (list.size() % 20 == 0) {
							new ChatListTask().execute();
						}
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ll_nodata.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(ArrayList<Chat> result) {
			super.onPostExecute(result);
			// A cancelled task must not change the views.
			if (isCancelled()) {
				return;
			}
			lv.setVisibility(View.VISIBLE);
			// A null result comes from an exception in doInBackground and leaves the list
			// unchanged.
			if (result != null) {
				if (result == null || result.size() == 0) {
					// An empty later page changes nothing; only an empty first page shows the
					// no-data view.
					if (PAGE_INDEX == 0) {
						ll_nodata.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					}
				} else {
					if (PAGE_INDEX == 0) {
						// The first page replaces the field with the result, and the adapter is
						// then given that new list.
						list = new ArrayList<Chat>();
						list = result;
					} else {
						list.addAll(result);
					}
					// Moves the cursor to the last row so the next query continues after it.
					_id = list.get(list.size() - 1)._id;
					if (adapter == null) {
						new ChatListAdapter(mContext, list);
					} else {
						adapter.update(list);
					}
					PAGE_INDEX++;
					rl_parent.postInvalidateDelayed(100);
				}
			}
		}

		@Override
		protected ArrayList<Chat> doInBackground(Void... params) {
			ArrayList<Chat> list = null;;
			try {
				// Any exception here, including one caused by a null chat, is swallowed and
				// returns null.
				list = new ChatDbManager(mContext).getChatList2(chat.user_key,_id,chat.purpose);
			} catch (Exception e) {
			}
			return list;
		}
	}

	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the registration before leaving for the detail screen.
			ChatService.CurrentZiXunListActivity = null;
			final Chat chat = list.get(position);
			Intent intent = new Intent();
			intent.setClass(mContext, XfWapDetailActivity.class);
			intent.putExtra("from", "zixun");
			intent.putExtra("xf_url", chat.msgContent);
			startActivityForAnima(intent);
		}
	};

	AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			final Chat chat = list.get(position);
			String[] items = new String[] { "查看", "删除" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ChatService.CurrentZiXunListActivity = null;
					switch (which) {
					case 0: {
						Intent intent = new Intent();
						intent.setClass(mContext, XfWapDetailActivity.class);
						intent.putExtra("from", "zixun");
						intent.putExtra("xf_url", chat.msgContent);
						startActivityForAnima(intent);
						break;
					}
					case 1: {
						try {
							// The row is removed from memory before the database delete; if a
							// later step throws, the exception is swallowed, so the adapter is not
							// updated and no toast is shown.
							list.remove(position);
							new ChatDbManager(mContext).deleteZixun(chat.user_key, chat.purpose, chat.messageid);
							// If any "zixun" messages remain, the last message is updated;
							// otherwise the user's "chat_trust" record is deleted.
							if(new ChatDbManager(mContext).getALLNewLastCount("zixun")!=0){
								new ChatDbManager(mContext).updateLastMessage(chat.user_key, "zixun");
							}else{
								new ChatDbManager(mContext).deleteZiXunChat(chat.user_key,"chat_trust");
							}
							adapter.update(list);
							rl_parent.postInvalidateDelayed(100);
							Utils.toast(mContext, "删除成功");
						} catch (Exception e) {
						}
						break;
					}
					}

					dialog.dismiss();
				}
			});

			builder.create();
			builder.show();
			return true;
		}
	};
}
