/*
 * Shows a paged list of posts for the topic text passed in the "from" extra, and lets the user
 * comment on a post or open SpeechActivity. GetPeerData fetches pages from "202.aspx" using the
 * shared currentPage, count and list fields, and scroll callbacks from the list view decide when
 * to fetch the next page. A comment starts when the adapter calls back with a position and tid,
 * which showComment stores. SendCommentAsy then posts the text and increments that item's reply
 * count locally. onActivityResult copies counts changed by child screens into the list and passes
 * them on to this screen's caller.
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.view.PullToRefreshListView;

public class PeerTopicActivity extends BaseActivity implements PullToRefreshListView.UpDate {
	private FrameLayout fl_peer_pop_bg;
	private EditText et_comment_content;
	private ImageView iv_comment_ok,iv_comment_cancel;
	private RelativeLayout rl_peerTopic_all;
	private View footer;
	private FrameLayout rl_bg;
	private ImageView iv_error;
	private TextView tv_nodata;
	private PullToRefreshListView pullToRefreshListViews;
	private GetPeerData getPeerData = null;
	List<PeerInfo> list = new ArrayList<PeerInfo>();
	private PeerAdapter adapter = null;
	private int currentPage = 1;
	private int pageSize=5;
	private boolean touchstate = false;
	private boolean isComment=false;
	private boolean isPop=false;
	private boolean isFirstIn=true;
	public boolean isLoading;
	private int count;
	private boolean isRefresh;
	private String from;
	private int xfbUserType;
	public String sendCotent;
	private String mposition,mtid;
	private boolean isSend=false;
	private LinearLayout ll_comment_circle_all;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("PeerTopicActivity()");
		// Without a login the activity opens LoginActivity and finishes at once, so none of the
		// views or the adapter are set up on that path.
		if (! mApp.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
			UtilsLog.e("msg", "finish");
		} else {
			from =getIntent().getStringExtra("from");
			setView(R.layout.xfb_activity_peertopic, 1);
			setTitle("返回", from, "参与话题");
			initView();
			registListener();
			// ADJUST_RESIZE makes the content view shrink when the keyboard opens, which is the
			// height change that onGlobalLayoutListener measures to show or hide the comment box.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(!StringUtils.isNullOrEmpty(from)){
			from =getIntent().getStringExtra("from");
		}
		// The title is shortened for long topics: an 11-character "from" such as "#abcdefghi#"
		// keeps its first 7 characters and becomes "#abcdef...#", with line breaks removed.
		if(from.length()>8){
			String subfrom = from.substring(0, 7);
			setTitle("返回", (subfrom+"...#").replace("\n", ""), "参与话题");
		}else{
			setTitle("返回", from.replace("\n", ""), "参与话题");
		}
		// The adapter callback is installed on every resume. The three-argument
		// callback_peerComment and changeToDown do nothing; the two-argument callback_peerComment
		// stores the item position and tid that SendCommentAsy later uses, then opens the comment
		// box.
		adapter.setCallback_acitivty(new Callback_activity() {
			
			@Override
			public void callback_peerComment(String position, String tid,
					String newcode) {
			}
			
			@Override
			public void changeToDown(int postion, boolean ascrollState) {
				
			}
			
			public void callback_peerComment(String position,String tid){
				mposition=position;
				mtid=tid;
				showComment();
			}

		});
		ll_comment_circle_all.setVisibility(View.GONE);
		fl_peer_pop_bg.setVisibility(View.GONE);
		// The list is reloaded from page 1 only on first entry or after a child screen returned
		// "send" with result code 10; otherwise the loaded items are kept.
		if (isSend || isFirstIn) {
			if (getPeerData != null)
				getPeerData.cancel(true);
			currentPage = 1;
			getPeerData = new GetPeerData();
			getPeerData.execute("202.aspx");
		}
		
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_comment_cancel:
			isComment=false;
			Utils.hideSoftKeyBroad(mContext, et_comment_content);
			fl_peer_pop_bg.setVisibility(View.GONE);
			ll_comment_circle_all.setVisibility(View.GONE);
			break;
		case R.id.iv_comment_ok:
			// A comment is sent only when the text is non-empty; otherwise tapping OK does
			// nothing.
			if (!StringUtils.isNullOrEmpty(et_comment_content.getText().toString())) {
				sendComment();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// xfbUserType stays 0 when the user info has no type, and it is passed to the adapter on
		// creation and on every update.
		if(!StringUtils.isNullOrEmpty(mApp.getUserInfo_Xfb().xfbUserType)){
			xfbUserType = Integer.parseInt(mApp.getUserInfo_Xfb().xfbUserType.trim());
		}
		fl_peer_pop_bg = (FrameLayout) findViewById(R.id.fl_peer_pop_bg);
		et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		iv_comment_ok = (ImageView) findViewById(R.id.iv_comment_ok);
		iv_comment_cancel = (ImageView) findViewById(R.id.iv_comment_cancel);
		rl_peerTopic_all = (RelativeLayout) findViewById(R.id.rl_peerTopic_all);
		// The footer is inflated once and is added to or removed from the list by GetPeerData,
		// depending on whether more pages remain.
		footer=LayoutInflater.from(this).inflate(R.layout.xfb_footer, null);
		rl_bg = (FrameLayout) findViewById(R.id.rl_bg);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		pullToRefreshListViews = (PullToRefreshListView) findViewById(R.id.pullToRefreshListViews);
		ll_comment_circle_all = (LinearLayout) findViewById(R.id.ll_comment_circle_all);
		// The adapter is created once and shares the list object with this activity until a page-1
		// load replaces the list field.
		if(adapter==null){
			adapter = new PeerAdapter(this, list,xfbUserType,1000,mApp.getUserInfo_Xfb().userid);
		}
		pullToRefreshListViews.setAdapter(adapter);
	}

	/**
	 * 给控件添加监听事件
	 */
	private void registListener() {
		iv_comment_ok.setOnClickListener(this);
		iv_comment_cancel.setOnClickListener(this);
		pullToRefreshListViews.setUpDate(this);
		rl_peerTopic_all.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		pullToRefreshListViews.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isFirstIn is set here, but reloadData clears it and isSend after starting the
				// task, so a pull-to-refresh does not cause a second load on the next resume.
				isFirstIn = true;
				currentPage = 1;
				isRefresh = true;
				
				reloadData();
			}
		});
	}

	// 根据软键盘是否弹出显示或隐藏评论框
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Height difference example: a root height of 1920 and a view height of 1100 give 820,
			// which is above 220, so the comment box is shown; a difference at or below 220 hides
			// it, and the dim background stays visible only while isPop is true.
			final int rootViewHeight = rl_peerTopic_all.getRootView().getHeight();
			final int viewHeight = rl_peerTopic_all.getHeight();
			final int heightDiff = rootViewHeight - viewHeight;
			UtilsLog.e("heightDiff", heightDiff+"");
			
			if(heightDiff>220){
				ll_comment_circle_all.setVisibility(View.VISIBLE);
				et_comment_content.setVisibility(View.VISIBLE);
				fl_peer_pop_bg.setVisibility(View.VISIBLE);
				et_comment_content.requestFocus();
				
			}else{
				if(!isPop){
					fl_peer_pop_bg.setVisibility(View.GONE);
				}
				ll_comment_circle_all.setVisibility(View.GONE);
				et_comment_content.setVisibility(View.GONE);
			}
		}
	};

	public void showComment(){
		isComment=true;
		fl_peer_pop_bg.setVisibility(View.VISIBLE);
		ll_comment_circle_all.setVisibility(View.VISIBLE);
		et_comment_content.requestFocus();
		et_comment_content.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Toggling the soft input opens the keyboard, and the resulting layout change makes
		// onGlobalLayoutListener keep the comment box visible.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 重新加载数据
	 */
	private void reloadData() {
		// Any load still running is cancelled so that only the newest task writes into list and
		// currentPage.
		if (getPeerData != null) {
			getPeerData.cancel(true);
		}
		getPeerData = new GetPeerData();
		getPeerData.execute("202.aspx");
		isFirstIn = false;
		isSend = false;
	}
	
	@Override
	protected void handleHeaderEvent(int eventID) {
		super.handleHeaderEvent(eventID);
		// Header event 1 asks "348.aspx" whether the user may post before SpeechActivity is
		// opened.
		if(eventID==1){
			new ForbidSpeechAsy().execute("348.aspx");
		}
	}
	
	private void sendComment() {
		sendCotent = et_comment_content.getText().toString();
		try{
			StringUtils.substring(sendCotent);
		}catch(Exception e){
			e.printStackTrace();
		}
		// The request reads sendCotent and mtid from the activity fields, so they must be set
		// before execute: here and by the adapter callback.
		new SendCommentAsy().execute("204.aspx");
	
	}
	
	private class SendCommentAsy extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {

		Dialog dialog = null;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			HashMap<String,String> map = new HashMap<String, String>();
			solrinor.app.xfb.entity.Result result = null;
			map.put("userid", mApp.getUserInfo_Xfb().userid);
			map.put("content", sendCotent);
			map.put("tid", mtid);
			try {
				result = HttpApi.getBeanByPullXml("204.aspx", map, solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog= Utils.showProcessDialog(mContext, "评论提交中，请稍候...");
			// Dismissing the progress dialog cancels the request, and onCancelled then closes the
			// dialog if it is still showing.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					SendCommentAsy.this.cancel(true);
				}
			});
		}
		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			if(result!=null && !StringUtils.isNullOrEmpty(result.result)){
				// On "10600" the reply count of the commented item is raised by one in memory, for
				// example "3" becomes "4". mposition is parsed as the index into list, so it must
				// still point at the same item.
				if(result.result.equals("10600")){
					et_comment_content.setText(" ");
					toast("评论成功!");

					int num = Integer.valueOf(list.get(Integer.valueOf(mposition)).reply_num)+1;
					list.get(Integer.valueOf(mposition)).reply_num = num+"";
					adapter.update(list,xfbUserType);

				} else{
					// Any other code shows the server message, and a null result, from a network
					// or parse failure, shows a generic failure toast.
					toast(result.message);
				}
			}else{
				toast("获取接口失败", 1000);
			}
		}
		
	}
	
	@Override
	public void upDateRefresh() {
		// The next page is fetched only when the list is scrolled to its end, no load is running,
		// and the last response advanced currentPage past 1. Together with count being larger than
		// the loaded item count, these mean more items remain.
		if(touchstate&&!isLoading&&currentPage!=1 && count > list.size()){
			if(getPeerData != null)
				getPeerData.cancel(true);
			isFirstIn=true;
			getPeerData = new GetPeerData();
			getPeerData.execute("202.aspx");
		}
	
	}
	
	
	@Override
	public void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		touchstate=false;
		// The end-of-list test is true when the last visible row reaches the total: first 10 plus
		// 5 visible is at least a total of 15.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			touchstate = true;
		}
	}

	private class GetPeerData extends AsyncTask<String, Void, QueryScoreResult<PeerInfo>>{
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Page loads started by scrolling to the end (touchstate true) run without the
			// progress dialog; the others show it.
			if (!touchstate) {
				dialog=Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
			// isLoading stays true until onPostExecute, which blocks upDateRefresh from starting
			// overlapping page loads.
			isLoading = true;
			
		}
		@Override
		protected QueryScoreResult<PeerInfo> doInBackground(String... params) {
			QueryScoreResult<PeerInfo> queryScoreResultByPullXml=null;
			try {
				if (isCancelled() || isFinishing())
					return null;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				map.put("page", currentPage + "");
				map.put("pagesize", pageSize + "");
				// The first and last characters of "from" are stripped for the search keywords, so
				// "#abc#" sends "abc"; strings of two characters or fewer send no keyword.
				if(from.length()>2){
					map.put("search_keywords", from.substring(1, from.length()-1));
				}
				queryScoreResultByPullXml = HttpApi.getQueryScoreResultByPullXml(params[0], map, "one", PeerInfo.class);
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return queryScoreResultByPullXml;
			
		}
		
		@Override
		protected void onPostExecute(QueryScoreResult<PeerInfo> result) {
			super.onPostExecute(result);
			pullToRefreshListViews.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
			iv_error.setVisibility(View.GONE);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Result "000" shows the no-data text, ends the refresh and returns early, leaving
				// currentPage and the footer unchanged.
				if ("000".equals(result.result)) {
					tv_nodata.setVisibility(View.VISIBLE);
					pullToRefreshListViews.onRefreshComplete();
					isLoading = false;
					isRefresh = false;
					return;
				} else {
					isFirstIn = false;
					if (!StringUtils.isNullOrEmpty(result.result) && "10400".equals(result.result) && !StringUtils.isNullOrEmpty(result.count)) {
						String max_tid = result.max_tid;
						count= Integer.parseInt(result.count);
						ShareUtils share = new ShareUtils(mContext);
						// The max_tid from the response is saved in shared preferences under a key
						// built from the user id.
						share.setStringForShare("peerinfo", mApp.getUserInfo_Xfb().userid+"max_tid", max_tid);
						if (result.getList()!=null && result.getList().size() > 0) {
							pullToRefreshListViews.setVisibility(View.VISIBLE);
							System.out.println(result.getList().get(0).toString());
							// Page 1 replaces the list field with the response list; later pages
							// append to it, and the adapter is then given the current list.
							if (currentPage == 1) {
								list.clear();
								list = result.getList();
							} else {
								list.addAll(result.getList());
								System.out.println("第300行");
							}
							adapter.update(list,xfbUserType);
							// The footer is removed before the more-data check so that it is added
							// back only when another page exists.
							if(pullToRefreshListViews.getFooterViewsCount()>0){
								pullToRefreshListViews.removeFooterView(footer);
							}
							// 还有未加载的数据时显示加载更多
							if (count > list.size() && count>pageSize*currentPage) {
								pullToRefreshListViews.addFooterView(footer);
								currentPage = currentPage + 1;
							}
						}else{
							if(currentPage==1){
								tv_nodata.setText("暂无数据！");
								pullToRefreshListViews.setVisibility(View.GONE);
								tv_nodata.setVisibility(View.VISIBLE);
								iv_error.setVisibility(View.GONE);
							}
						}
					}
				}
			}else{
				// A failed page-1 load keeps any items already shown and shows the no-data view
				// only when the list is empty; a failed later page shows a timeout toast.
				if (currentPage == 1) {
					if(list.size()>0){
						adapter.update(list,xfbUserType);
					}else{
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("暂无数据！");
						pullToRefreshListViews.setVisibility(View.GONE);
					}
				} else {
					toast("网络连接超时，请稍后再试!");
					pullToRefreshListViews.setVisibility(View.VISIBLE);
				}
			}
			pullToRefreshListViews.onRefreshComplete();
			isLoading = false;
			isRefresh=false;
			rl_peerTopic_all.postInvalidateDelayed(100);
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 with "send" only sets flags, and onResume then reloads page 1.
		if (resultCode == 10 && !StringUtils.isNullOrEmpty(data.getStringExtra("send")) && "send".equals(data.getStringExtra("send"))) {
			isFirstIn = true;
			isSend = true;
			System.out.println("resultCode == 10");
			System.out.println("isFirstIn:" + isFirstIn);
			System.out.println("isSend:" + isSend);
		}
		if(resultCode == 11){
			if (!StringUtils.isNullOrEmpty(data.getStringExtra("send2")) && "send2".equals(data.getStringExtra("send2")) && !StringUtils.isNullOrEmpty(data.getStringExtra("position")) && !StringUtils.isNullOrEmpty(data.getStringExtra("agree_num"))) {
				// "position" indexes into list, so it must refer to the same list the child screen
				// was opened from.
				int pos = Integer.parseInt(data.getStringExtra("position"));
				String agree_num = data.getStringExtra("agree_num");
				list.get(pos).agree_num = agree_num;
				
				Intent intent = new Intent();
				intent.putExtra("send2", "send2");
				intent.putExtra("position", pos);
				intent.putExtra("agree_num",agree_num);
				setResult(11, intent);
				
				if(!StringUtils.isNullOrEmpty(data.getStringExtra("isRed")) && "y".equals(data.getStringExtra("isRed"))){
					list.get(pos).my_agreed="1";
					Intent intent2 = new Intent();
					intent2.putExtra("send2", "send2");
					intent2.putExtra("isRed", "y");
					// This second setResult replaces the earlier one, so when "isRed" is "y" the
					// caller receives only "send2" and "isRed", not position or agree_num.
					setResult(11, intent2);
				}
				adapter.notifyDataSetChanged();
			}
			// A "send3" result copies the child's reply_num into the item and reports position and
			// "isRed" back to the caller with code 11.
			if(!StringUtils.isNullOrEmpty(data.getStringExtra("send3")) && "send3".equals(data.getStringExtra("send3")) && !StringUtils.isNullOrEmpty(data.getStringExtra("position")) && !StringUtils.isNullOrEmpty(data.getStringExtra("reply_num"))){
				int pos = Integer.parseInt(data.getStringExtra("position"));
				String reply_num = data.getStringExtra("reply_num");
				list.get(pos).reply_num = reply_num;
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("send3", "send3");
				intent.putExtra("position", pos);
				intent.putExtra("isRed", "y");
				setResult(11, intent);
			}
			
		}
	}
	
	private class ForbidSpeechAsy extends AsyncTask<String, Void, QueryScoreResult<PeerInfo>> {

		@Override
		protected QueryScoreResult<PeerInfo> doInBackground(String... params) {
			QueryScoreResult<PeerInfo> queryScoreResultByPullXml = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				queryScoreResultByPullXml = HttpApi.getQueryScoreResultByPullXml(params[0], map, "info", PeerInfo.class);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryScoreResultByPullXml;
		}
		@Override
		protected void onPostExecute(QueryScoreResult<PeerInfo> result) {
			super.onPostExecute(result);
			
			if(result!=null){
				// "17301", or a null result from a failed request, opens SpeechActivity with
				// request code 1102 and the topic text; "17300" shows the server message instead,
				// and other codes do nothing.
				if("17301".equals(result.result)){
					Intent intent_speech=new Intent(mContext, SpeechActivity.class);
					intent_speech.putExtra("intent_speech", from);
					startActivityForResultAndAnima(intent_speech, 1102);
		        }else if("17300".equals(result.result)){
		        	Utils.showToast(mContext,result.message);
		        }
			}else{
				Intent intent_speech=new Intent(mContext, SpeechActivity.class);
				intent_speech.putExtra("intent_speech", from);
				startActivityForResultAndAnima(intent_speech, 1102);
			}
		}
	}
	
}
