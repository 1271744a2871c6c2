/*
 * Shows a paged list of peer posts, ten per page, with pull-to-refresh and loading of further
 * pages at the bottom. onCreate sends users who are not logged in to LoginActivity and stops.
 * Otherwise it binds PeerAdapter to the shared list and calls reloadData. GetPeerData reads
 * currentPage when it runs. On success it replaces the list for page 1 or appends to it, and
 * advances currentPage only while the server's count is larger than the loaded list. upDateAction
 * and upDateRefresh together start the next page. The header's right button asks the server
 * through ForbidSpeechAsy whether posting is allowed before opening SpeechActivity.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solrinor.app.xfb.adapter.PeerAdapter;
import solrinor.app.xfb.entity.PeerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Callback_activity;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.PullToRefreshListView;

/**
 * 同行圈：同行发的帖子,下拉刷新、上拉加载更多;右上角发言,回复在帖子详情里进行
 */
public class PeerActivity extends BaseActivity implements PullToRefreshListView.UpDate {
	/** 与 PeerTopicActivity 相同的列表标记 */
	private static final int CURRENT_TAG = 1000;
	private PullToRefreshListView lv_peer;
	private TextView tv_nodata;
	private View footer;
	private List<PeerInfo> list = new ArrayList<PeerInfo>();
	private PeerAdapter adapter;
	/**
	 * Parsed from the user info string and passed to the adapter on every update; it stays 0 when
	 * that string is empty.
	 */
	private int xfbUserType;
	/**
	 * Next page to request. The value 1 means the next response replaces the list instead of
	 * appending to it. It is incremented only after a successful page while more posts remain.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Total number of posts reported by the server. It is compared with list.size() to decide
	 * whether another page exists and whether to show the footer.
	 */
	private int count;
	/**
	 * True from onPreExecute until onPostExecute of GetPeerData, so upDateRefresh never starts a
	 * second page request while one is running.
	 */
	private boolean isLoading;
	/**
	 * Whether the last row is on screen. It is written by upDateAction and read by upDateRefresh.
	 */
	private boolean touchstate;
	/**
	 * The most recent page task. reloadData cancels it so that a cancelled task never reaches
	 * onPostExecute and cannot append a stale page after a refresh.
	 */
	private GetPeerData getPeerData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves the screen before any view or request is set up, so nothing below runs without a
		// logged-in user.
		if (!mApp.isLogined()) {
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
			return;
		}
		setView(R.layout.xfb_peer, 1);
		setTitle("返回", "同行圈", "发言");
		Analytics.showPageView("新房帮app-2.6.1-同行圈");
		// Skipped for an empty type, which keeps the default 0.
		if (!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType)) {
			xfbUserType = Integer.parseInt(mApp.getUserInfo_Xfb().xfbUserType.trim());
		}
		lv_peer = (PullToRefreshListView) findViewById(R.id.lv_peer);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		footer = LayoutInflater.from(this).inflate(R.layout.xfb_footer, null);
		adapter = new PeerAdapter(this, list, xfbUserType, CURRENT_TAG, mApp.getUserInfo_Xfb().userid);
		// 没有回复的帖子点回复时进帖子详情回复
		adapter.setCallback_acitivty(new Callback_activity() {
			@Override
			public void changeToDown(int operate, boolean key) {
			}

			@Override
			public void callback_peerComment(String position, String tid) {
				Intent intent = new Intent(mContext, FriendsDetailActivity.class);
				intent.putExtra("userid", mApp.getUserInfo_Xfb().userid);
				intent.putExtra("tid", tid);
				intent.putExtra("currentTag", CURRENT_TAG);
				// Only the result code matters on return: onActivityResult reloads on 10 or 11
				// whatever the request code was.
				startActivityForResultAndAnima(intent, 1101);
			}

			@Override
			public void callback_peerComment(String cstid, String content, String touser) {
			}
		});
		lv_peer.setAdapter(adapter);
		lv_peer.setUpDate(this);
		lv_peer.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadData();
			}
		});
		reloadData();
	}

	/**
	 * Resets paging to page 1 and replaces any running page task. The response then clears the
	 * list, so pull-to-refresh and returns from other screens never duplicate posts.
	 */
	private void reloadData() {
		currentPage = 1;
		if (getPeerData != null) {
			getPeerData.cancel(true);
		}
		getPeerData = new GetPeerData();
		getPeerData.execute("202.aspx");
	}

	@Override
	protected void handleHeaderEvent(int eventID) {
		super.handleHeaderEvent(eventID);
		if (eventID == HEAD_RIGHT) {
			Analytics.trackEvent("新房帮app-2.6.1-同行圈", "点击", "发言");
			new ForbidSpeechAsy().execute("348.aspx");
		}
	}

	@Override
	public void upDateRefresh() {
		// 滚到底、没在加载且还有未加载的帖子时取下一页
		if (touchstate && !isLoading && currentPage != 1 && count > list.size()) {
			getPeerData = new GetPeerData();
			getPeerData.execute("202.aspx");
		}
	}

	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 plus visibleItemCount 6 is at least totalItemCount 11, so
		// the bottom has been reached.
		touchstate = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发言成功(10/send)或详情里有回复、删除时重新加载
		if (resultCode == 10 || resultCode == 11) {
			reloadData();
		}
	}

	private class GetPeerData extends AsyncTask<String, Void, QueryScoreResult<PeerInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking dialog appears only on a first load into an empty list. Refreshes and
			// later pages rely on the list's own indicators.
			if (currentPage == 1 && list.isEmpty()) {
				dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			}
			isLoading = true;
		}

		@Override
		protected QueryScoreResult<PeerInfo> doInBackground(String... params) {
			QueryScoreResult<PeerInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("page", currentPage + "");
			map.put("pagesize", pageSize + "");
			try {
				// Any exception leaves result null, which onPostExecute reports as a timeout.
				result = HttpApi.getQueryScoreResultByPullXml(params[0], map, "one", PeerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<PeerInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			// Called before the result checks so the pull header always resets, even when the
			// request failed.
			lv_peer.onRefreshComplete();
			if (result == null) {
				toast("网络连接超时，请稍后再试!");
				return;
			}
			// 10400 成功;记下最新帖子号,首页据此提示新帖
			if ("10400".equals(result.result) && result.getList() != null) {
				// An empty count becomes 0. In that case no footer is added and no further page is
				// requested.
				count = StringUtils.isNullOrEmpty(result.count) ? 0 : Integer.parseInt(result.count);
				if (currentPage == 1) {
					list.clear();
					new ShareUtils(mContext).setStringForShare("peerinfo", mApp.getUserInfo_Xfb().userid + "max_tid",
							result.max_tid);
				}
				list.addAll(result.getList());
				adapter.update(list, xfbUserType);
				// The footer is removed first and added back only while more posts remain, so at
				// most one footer is ever attached.
				if (lv_peer.getFooterViewsCount() > 0) {
					lv_peer.removeFooterView(footer);
				}
				if (count > list.size()) {
					lv_peer.addFooterView(footer);
					currentPage++;
				}
			}
			// Also runs after failures and non-success codes, so an empty list always shows the
			// no-data text.
			tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** 17301 可以发言,17300 被禁言(显示原因) */
	private class ForbidSpeechAsy extends AsyncTask<String, Void, QueryScoreResult<PeerInfo>> {
		@Override
		protected QueryScoreResult<PeerInfo> doInBackground(String... params) {
			QueryScoreResult<PeerInfo> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			try {
				result = HttpApi.getQueryScoreResultByPullXml(params[0], map, "info", PeerInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<PeerInfo> result) {
			super.onPostExecute(result);
			// Only code 17300 blocks posting. Every other outcome, including a null result after a
			// network failure, opens SpeechActivity.
			if (result != null && "17300".equals(result.result)) {
				toast(result.message);
			} else {
				startActivityForResultAndAnima(new Intent(mContext, SpeechActivity.class), 1102);
			}
		}
	}
}
