/*
 * Lists questions stored in the local database as RecieveWenDaInfo rows, filtered by the user_key
 * extra when one is given. A tap opens AnswerActivity with that row's askid. AskListTask runs on
 * every onResume, so returning from an answer reloads the list, and its onPostExecute replaces the
 * shared list that the adapter reads.
 */
package solrinor.app.xfb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solrinor.app.xfb.adapter.PushAskAdpter;
import solrinor.app.xfb.chatManager.tools.ChatDbManager;
import solrinor.app.xfb.entity.RecieveWenDaInfo;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.analytics.Analytics;

/**
 * 推送问答：网友推送给我的提问(聊天服务存入本地库),点击进入回答
 */
public class PushAskactivity extends BaseActivity {
	private ListView lv_ask;
	private TextView tv_nodata;
	private String user_key;
	private List<RecieveWenDaInfo> list = new ArrayList<RecieveWenDaInfo>();
	private PushAskAdpter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_push_asklist, 1);
		setTitle("返回", "网友提问", "");
		Analytics.showPageView("新房帮app-2.6.1-推送问答");
		user_key = getIntent().getStringExtra("user_key");
		// 从通知栏进入时由这里标记已读(消息列表进入时已标记)
		if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra("isnotice")) && !StringUtils.isNullOrEmpty(user_key)) {
			new ChatDbManager(mContext).updateState(user_key);
		}
		lv_ask = (ListView) findViewById(R.id.lv_ask);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		adapter = new PushAskAdpter(mContext, list);
		lv_ask.setAdapter(adapter);
		lv_ask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Analytics.trackEvent("新房帮app-2.6.1-推送问答", "点击", "问题");
				Intent intent = new Intent(mContext, AnswerActivity.class);
				// The position indexes the same list the adapter shows, which AskListTask replaces
				// only on the main thread.
				intent.putExtra("askId", list.get(position).askid);
				startActivityForAnima(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in onResume rather than onCreate, so the list also loads the first time the screen
		// shows.
		new AskListTask().execute();
	}

	/** 本会话的提问,新收到的在前 */
	class AskListTask extends AsyncTask<Void, Void, List<RecieveWenDaInfo>> {
		@Override
		protected List<RecieveWenDaInfo> doInBackground(Void... params) {
			RecieveWenDaInfo where = new RecieveWenDaInfo();
			where.user_key = user_key;
			// Names only the user_key field of the example object for matching, and only when a
			// key was given. Otherwise null is passed.
			List<String> names = StringUtils.isNullOrEmpty(user_key) ? null : Arrays.asList("user_key");
			try {
				return mApp.getDb_Xfb().queryAllForPagination(RecieveWenDaInfo.class, where, names, null, null, false,
						null, null, null, 500, 1, null);
			} catch (Exception e) {
				// A database failure returns null, which onPostExecute treats as an empty result.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<RecieveWenDaInfo> result) {
			super.onPostExecute(result);
			// The list is cleared even when the result is null, so a failed read shows the no-data
			// text instead of old rows.
			list.clear();
			if (result != null) {
				list.addAll(result);
			}
			adapter.notifyDataSetChanged();
			tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
