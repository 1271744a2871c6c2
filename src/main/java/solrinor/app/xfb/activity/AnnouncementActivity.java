/*
 * Shows a paged list of one command type's announcement messages from the local chat database, and
 * sends users who are not logged in to the login screen instead. onCreate reads the intent extras
 * and marks that type's announcements through ChatDbManager when a user_key is given. It then
 * counts the stored rows and starts the first ChatListTask. Each task fetches the page after the
 * cursor _id, adds it to chats and moves _id to the last loaded row, while PAGE_INDEX tells the
 * first page from later ones. The scroll listener starts another task when the list rests at its
 * last row and fewer rows than the total are loaded.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.List;

import solrinor.app.xfb.adapter.BaseListAdapter;
import solrinor.app.xfb.chatManager.tools.Chat;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

/**
 * 推送消息Activity
 */
public class AnnouncementActivity extends BaseActivity {
	private ListView mListView;
	private List<Chat> chats = new ArrayList<Chat>();
	private AnnouncementAdapter adapter;
	private ChatDbManager mChatDbManager;
	private String user_key;
	/**
	 * Static, so every instance of this screen shares it; onCreate resets it to 0 before the first
	 * load. It stays 0 until a page with rows arrives, and onPostExecute uses it to choose between
	 * replacing and appending.
	 */
	public static Integer PAGE_INDEX = 0;
	private TextView tv_nodata;
	// 传入command 查询推送消息的一种类型
	private String command;
	private String username;
	private String isnotice;
	/**
	 * Paging cursor passed to getChatList1. Each non-empty page sets it to the _id of the last row
	 * loaded, and onCreate puts it back to this start value.
	 */
	long _id = 1000000000;
	/**
	 * Total stored rows for this command; the scroll listener stops requesting pages once chats
	 * holds this many.
	 */
	private long allcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login the screen shows nothing: it opens LoginActivity, passing the stored
		// username when user info exists, and finishes itself.
		if (!mApp.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("date", "2");
			if ((mApp.getUserInfo_Xfb() != null)) {
				intent.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent);
			finish();
		} else {
			command = getIntent().getStringExtra("command");
			username = getIntent().getStringExtra("username");
			user_key = getIntent().getStringExtra("user_key");
			getIntent().getStringExtra("form");
			isnotice = getIntent().getStringExtra("isnotice");
			// The read state for this command is updated only when a user_key arrives with the
			// intent.
			if (!StringUtils.isNullOrEmpty(user_key)) {
				ChatDbManager cd = new ChatDbManager(mContext);
				cd.updateAnnounceState(command);
			}
			setView(R.layout.xfb_announcement_list, 1);
			setTitle("返回", "公告", "");
			mListView = (ListView) findViewById(R.id.lv);
			tv_nodata = (TextView) findViewById(R.id.tv_nodata);
			mChatDbManager = new ChatDbManager(this);
			allcount = mChatDbManager.getAllCountByNameandCommand(command);
			_id = 1000000000;
			PAGE_INDEX = 0;
			new ChatListTask().execute();
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// 量多了不能一次全加载进来，采用用到滑动到底再往下加
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 列表停止滚动状态
						// 判断是否滚动到底部
						if (view.getLastVisiblePosition() == view.getCount() - 1 && chats.size() < allcount) {
							new ChatListTask().execute();
						}
						break;
					default:
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the login redirect of onCreate for intents delivered to an existing instance.
		if (!mApp.isLogined()) {
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			intent1.putExtra("date", "2");
			if ((mApp.getUserInfo_Xfb() != null)) {
				intent1.putExtra("username", mApp.getUserInfo_Xfb().username);
			}
			startActivity(intent1);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent();
		// Unlike onCreate, this redirect does not finish the activity, so it stays underneath the
		// login screen.
		if (!mApp.isLogined()) {
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}
	private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			tv_nodata.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<Chat> doInBackground(Void... params) {
			ArrayList<Chat> result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a request error
				// rather than as an empty page.
				result = mChatDbManager.getChatList1(user_key, _id);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Chat> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			mListView.setVisibility(View.VISIBLE);
			if (result != null) {
				// An empty page shows the no-data text only on the first page; on later pages the
				// list stays as it is.
				if (result == null || result.size() == 0) {
					if (PAGE_INDEX == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					return;
				} else {
					if (PAGE_INDEX == 0) {
						// The first page takes result over as chats; later pages are appended to
						// it.
						chats = new ArrayList<Chat>();
						chats = result;
					} else {
						chats.addAll(result);
					}
					_id = chats.get(chats.size() - 1)._id;
					if (adapter == null) {
						adapter = new AnnouncementAdapter(mContext, chats);
						mListView.setAdapter(adapter);
					} else {
						adapter.update(chats);
					}
					// Counted only for pages with rows, so an empty answer on the first load keeps
					// the next load treated as the first page.
					PAGE_INDEX = PAGE_INDEX + 1;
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
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.xfb_announcement_item, null);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_sender = (TextView) convertView.findViewById(R.id.tv_sender);
				viewHolder.tv_massage = (TextView)  convertView.findViewById(R.id.tv_massagecontent);
				viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Chat chat = mValues.get(position);
			viewHolder.tv_title.setText(chat.housetitle);
			viewHolder.tv_time.setText(chat.messagetime);
			// Only command "5" fills the sender line, with the chat's form field.
			if (command.equals("5")) {
				viewHolder.tv_sender.setVisibility(View.VISIBLE);
				viewHolder.tv_sender.setText(chat.form);
			}else{
				  viewHolder.tv_sender.setVisibility(View.VISIBLE);
			}
			viewHolder.tv_massage.setText(chat.message);
			// LinkMovementMethod lets the clickable spans set below receive taps.
			viewHolder.tv_massage.setMovementMethod(LinkMovementMethod.getInstance()); 
			CharSequence text = viewHolder.tv_massage.getText();  
			// The message's URLSpans are swapped for URLClick spans so a tapped link opens in
			// XfWapActivity with xf_url set. clearSpans strips every span from the copy, so only
			// the links come back, at their old start and end.
			if (text instanceof Spannable) {  
				int end = text.length();  
				Spannable sp = (Spannable) viewHolder.tv_massage.getText();  
				URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text); 
				style.clearSpans();  // should clear old spans  
				for(URLSpan span:spans)  
				{  
					URLClick mySpan = new URLClick(span.getURL()); 
					style.setSpan(mySpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				}  
				viewHolder.tv_massage.setText(style);  
				return convertView;
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_title;
			public TextView tv_sender;
			public TextView tv_massage;
			public TextView tv_time;
		}
		public class URLClick extends ClickableSpan {
			String url = null;
			public URLClick(String url) {
				super();
				this.url = url;
			}
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(mContext, XfWapActivity.class);
				intent.putExtra("xf_url", url);
				startActivity(intent);
			}
		}
	}
}
