/*
 * Shows the conversations stored in the local chat database, page by page, so the user can pick
 * one to forward a message to. onCreate reads the Chat to forward from the intent and derives the
 * text to send. onResume restarts paging from the first page. ChatListTask and the scroll listener
 * then share the _id cursor, PAGE_INDEX and lastPageSize to fetch and merge further pages into
 * list. Tapping a row opens a confirmation dialog, and confirming opens ChatActivity with the
 * forwarded content as extras.
 */
package solrinor.app.xfb.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.ChatSelectDialog;

public class ChatSelectPersonActivity extends BaseActivity {
	ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * Paging cursor passed to getAllList. refresh1 resets it to this starting value, and each
	 * loaded page replaces it with that page's last row _id.
	 */
	long _id = 1000000000;
	long sum = 0;
	/**
	 * Size of the last non-null page before filtering, read by the scroll listener to decide
	 * whether to load more.
	 */
	int lastPageSize = 0;
	ListView lv;
	ChatListTask listTask;
	ChatListAdapter adapter;
	private String title;
	private String transfermessage;
	/**
	 * 要转发的内容：command 为 chat(文字)、img(dataname为本地图片)或 video(dataname为本地视频)
	 */
	private Chat transferChat;
	/**
	 * Static, so it is shared by every instance. When it is 0 the next page replaces list;
	 * otherwise the page is appended.
	 */
	public static Integer PAGE_INDEX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.chat_list, 1);
		setTitle("返回", "选择", "");
		// Without a "message" extra, transferChat is null and transfermessage stays null.
		transferChat = (Chat) getIntent().getSerializableExtra("message");
		// 与收藏详情转发回聊天页时相同：视频只带";"后的视频信息，图片不带文字，其余带整条内容
		if (transferChat != null && "video".equals(transferChat.command)) {
			// Example: a message "a;b;c" gives "b;c". With no ";" indexOf returns -1, so the whole
			// message is kept.
			transfermessage = transferChat.message.substring(transferChat.message.indexOf(";") + 1);
		} else if (transferChat != null && "img".equals(transferChat.command)) {
			transfermessage = "";
		} else if (transferChat != null) {
			transfermessage = transferChat.message;
		}
		if (!StringUtils.isNullOrEmpty(transfermessage)) {
			UtilsLog.e("transfermessage", transfermessage);
		}
		initViews();
	}

	private void initViews() {
		lv = (ListView) findViewById(R.id.lv);
		adapter = new ChatListAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemListener);
		// The adapter doubles as the scroll listener that triggers loading the next page.
		lv.setOnScrollListener(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page each time the activity returns to the foreground.
		refresh1();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void refresh() {
		refresh1();
	}

	public void refresh1() {
		// Resetting both the cursor and the page index makes the next result replace list rather
		// than append to it.
		_id = 1000000000;
		PAGE_INDEX = 0;
		// A still-running load is cancelled so its result is not merged after the reset;
		// a cancelled task skips onPostExecute and closes its dialog in onCancelled.
		if (listTask != null&& listTask.getStatus() == AsyncTask.Status.RUNNING) {
			listTask.cancel(true);
			listTask = null;
		}
		listTask = new ChatListTask();
		listTask.execute();
	}

	private void showSelectDialog(int position) {
		final Chat chat = list.get(position);
		// Example: a 12-character name shows its first 10 characters followed by "...".
		if (chat.form.length() > 10) {
			title = chat.form.substring(0, 10) + "...";
		} else {
			title = chat.form;
		}
		// Images and videos show a placeholder in the dialog instead of the derived text, which is
		// empty or only the part after ";".
		String showmessage = transfermessage;
		if (transferChat != null && "img".equals(transferChat.command)) {
			showmessage = "[图片]";
		} else if (transferChat != null && "video".equals(transferChat.command)) {
			showmessage = "[视频]";
		}
		ChatSelectDialog.Builder builder = new ChatSelectDialog.Builder(this);
		builder.setTitle("发送给" + title)
				.setMessage(showmessage)
				.setPositiveButton("发送",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									itemJump(chat);
								}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();

							}
						}).show();
	}

	private void itemJump(Chat chat) {
		Intent intent = new Intent(mContext, ChatActivity.class);
		// The tapped conversation and the forwarded type, dataname and text travel to ChatActivity
		// as extras.
		if ("chat".equals(chat.command)) {
			intent.putExtra("message", chat);
			intent.putExtra("isback", "isback");
			intent.putExtra("transfertype", transferChat.command);
			intent.putExtra("transferdataname", transferChat.dataname);
			intent.putExtra("transfermessage", transfermessage);
			startActivity(intent);
		} else {
			Utils.toast(mContext, "暂不支持此类型");

		}
	}

	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
			showSelectDialog(position);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class ChatListAdapter extends BaseListAdapter<Chat> implements
			AbsListView.OnScrollListener {

		public class ViewHolder {
			public TextView tv_name, tv_pic, tv_time, tv_message;
		}

		public ChatListAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// A new row view is inflated and its TextViews are cached in the tag; recycled views
			// reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_list_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_message = (TextView) convertView
						.findViewById(R.id.tv_message);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Chat chat = mValues.get(position);
			// The time is set for every row, but the name and message only for "chat" rows.
			holder.tv_time.setText(Tools.getChatListTime(chat.messagetime));
			holder.tv_message.setVisibility(View.VISIBLE);
			if ("chat".equals(chat.command)) {
				if (chat.form.length() > 10) {
					holder.tv_name.setText(chat.form.substring(0, 10) + "...");
				} else {
					holder.tv_name.setText(chat.form);
				}

				holder.tv_pic.setVisibility(View.GONE);
				holder.tv_message.setText(chat.message);
			}
			return convertView;
		}

		// Loads the next page once scrolling stops at the end of a full page
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int first = lv.getFirstVisiblePosition();
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				int count = lv.getChildCount();
				int total = getCount();
				// Example: first 5 plus 15 child views against 20 rows gives 20 >= 20, so the last
				// row is on screen.
				if (first + count >= total) {
					// Another page is requested only when the last loaded page size is a multiple
					// of 20. The page is counted before rows whose command is not "chat" are
					// dropped. An empty page also passes (0 % 20 == 0).
					if (lastPageSize % 20 == 0) {
						try {
							new ChatListTask().execute();
						} catch (Exception e) {
						}
					}
				}
			}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {
		private Dialog dialog;
		private ArrayList<Chat> listchat = new ArrayList<Chat>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the load. It is dismissed in onPostExecute or, for a
			// cancelled task, in onCancelled.
			dialog = Utils.showProcessDialog(mContext);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}

		@Override
		protected ArrayList<Chat> doInBackground(Void... params) {
			// This local shadows the activity's list. A database exception leaves it null, which
			// onPostExecute treats as no change.
			ArrayList<Chat> list = null;
			try {
				ChatDbManager dmanager = new ChatDbManager(mContext);
				list = dmanager.getAllList(_id);
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Chat> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (isCancelled()) {
				return;
			}
			lv.setVisibility(View.VISIBLE);
			// A null result returns before lastPageSize, _id or PAGE_INDEX change, so the next
			// load retries the same cursor.
			if (result == null) {
				return;
			} else {
				lastPageSize = result.size();
				if (result == null || result.size() == 0) {
					if (PAGE_INDEX == 0) {
						lv.setVisibility(View.GONE);
						return;
					}
					return;
				}
				// Only "chat" rows are kept. For example, a page of 20 with 3 other rows adds 17,
				// while lastPageSize stays 20.
				for (int i = 0; i < result.size(); i++) {
					if ("chat".equals(result.get(i).command)) {
						listchat.add(result.get(i));
					}
				}
				
				// The first page replaces the activity's list field with the filtered rows; later
				// pages append to it.
				if (PAGE_INDEX == 0) {
					list = new ArrayList<Chat>();
					list = listchat;
				} else {
					for (int i = 0; i < listchat.size(); i++) {
						list.add(listchat.get(i));
					}
				}
				// The last loaded row's _id, filtered or not, becomes the cursor passed to getAllList
				// for the next page.
				_id = result.get(result.size() - 1)._id;
				if (adapter == null) {
					new ChatListAdapter(mContext, list);
				} else {
					// Passes the current list reference to the adapter, since a first page swaps
					// in a new list object.
					adapter.update(list);
				}
				// Counts only non-empty pages, so an empty first load leaves the next result still
				// replacing list.
				PAGE_INDEX++;
			}
		}
	}

}
