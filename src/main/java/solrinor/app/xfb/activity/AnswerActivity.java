/*
 * Shows one question with its best answer and a paged list of other answers, and lets the user
 * post an answer. onResume restarts at page 1 through AnswerListAsy, which fills the list header
 * on the first page and appends each page's answers to answerInfos. Scrolling to the bottom, or
 * tapping the more row, fetches the next page. A global layout listener compares view heights to
 * switch between the help button and the input panel as the keyboard opens and closes.
 * SendAnswerAsk posts the text and on success reloads from page 1, and isloading decides whether
 * leaving returns RESULT_OK or 20.
 */
package solrinor.app.xfb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import solrinor.app.xfb.adapter.AnswerAdpter;
import solrinor.app.xfb.entity.AnswerInfo;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.UnsolvedQuestion;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;

public class AnswerActivity<T> extends BaseActivity {
	private ListView lv_answer;
	private LinearLayout ll_answer_help, ll_error, ll_answer_help_all, ll_answer_all,img_answer_background,ll_isbest;
	private ImageView iv_answer_cancel, iv_answer_ok,iv_answer_header_line;
	private EditText et_answer_content;
	private RelativeLayout rl_show_hide_root;
	private FrameLayout fr_root;
	private View moreView, headView,header_bar;
	private LayoutInflater mInflater;
	private TextView tv_more_text, tv_title_answer,tv_answer_time,tv_answer_bestauthor,tv_answer_bestclass,tv_answer_bestdate,tv_answer_bestcontent,tv_answer_more_content;
	private TextView et_answer_help,tv_xuanshang_detail;
	private LinearLayout ll_xuanshang_detail,ll_answer_more_content;
	private LinearLayout rl_ask_question_answer;
	/**
	 * isReward is overwritten from the intent in onCreate, so the "0" default is replaced there,
	 * by null if the extra is absent; only "1" shows the reward row. send_content holds the text
	 * of the last submit.
	 */
	private String askId,username,userid,ip,city,send_content,content,askname,askdate,title,isReward = "0";
	private AnswerAdpter answer_adapter;//问题回答适配器
	private int statusbarHeight;//状态栏高度
	ArrayList<AnswerInfo> answerInfos = new ArrayList<AnswerInfo>();
	UnsolvedQuestion info;
	ArrayList<AnswerInfo> bestinfo = new ArrayList<AnswerInfo>();
	private AnswerInfo answerinfo;// 问题回答数据实体类
	UserInfo userInfo;// 用户实体类
	/**
	 * mCurrentPage is 1-based and is sent as p, and pagesize 10 is sent as size. totalcount is the
	 * server's answer count, so with 25 answers page 3 is the first where 10 * 3 >= 25.
	 */
	private int mCurrentPage = 1, pagesize = 10,totalcount,allcount;
	/**
	 * isresponse hides the answer bar after a failed load or a successful post. isshow, set by the
	 * retry tap, re-shows the list parts an error hid. iskeyboard makes Back finish at once, and
	 * isloading marks that an answer was posted.
	 */
	private boolean isHaveBest = false,isresponse,isshow = false,iskeyboard = false,isloading = false;
	/**
	 * Paging flag: it becomes false once a response has no Answer list, which stops the scroll
	 * listener from asking for more pages.
	 */
	private Boolean isscrow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_answer, 1);
		UtilsLog.e("=====", "onCreate");
		askname = getIntent().getStringExtra("askname");
		isReward = getIntent().getStringExtra("isReward");
		setTitle("返回", askname + "的提问", " ");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = intToIp(ipAddress);
		}
		System.out.println("ip-----" + ip);
		if (mApp.getUserInfo_Xfb() != null) {
			userInfo = mApp.getUserInfo_Xfb();
		}
		// askId must be set here, before onResume triggers the first AnswerListAsy, which sends it
		// as id.
		askId = getIntent().getStringExtra("askId");
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView must run before registerListener, which attaches listeners to the views it
		// looks up.
		initView();
		// The keyboard starts hidden, and ADJUST_RESIZE shrinks the layout when it opens; that is
		// the height change onGlobalLayoutListener measures.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		registerListener();
		Analytics.showPageView("新房帮app-2.6.1-问答-问题详情页");
	}

	/**
	 * Unpacks the WifiManager address low byte first, so 0x0100A8C0 gives 192.168.0.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 获取状态栏高度
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The visible frame's top is taken as the status bar height, which showToast adds to place
		// its toast. It stays 0 until the first focus change.
		statusbarHeight = rectangle.top;//状态栏高度
	}

	private void registerListener() {

		lv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the more row reacts here; taps on the header and on answer rows are
				// ignored.
				if (v.equals(moreView)) {
					Analytics.trackEvent("新房帮app-2.6.1-问答-问题详情", "点击", "点击查看更多");
					tv_more_text.setText("数据获取中,请稍候...");
					onrefresh();
				}

			}

		});
		lv_answer.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads the next page only when scrolling stops with the last row visible and
					// the previous response had an Answer list. Example: 1 header plus 10 answers
					// gives a count of 11, so last position 10 triggers page 2.
					if (view.getLastVisiblePosition() == view.getCount() - 1&&isscrow) {
						// The page number is raised before the task starts so doInBackground sends
						// the new value.
						mCurrentPage ++;
						new AnswerListAsy().execute("74.aspx");
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}

		});
		ll_answer_help.setOnClickListener(onClicker);
		iv_answer_cancel.setOnClickListener(onClicker);
		iv_answer_ok.setOnClickListener(onClicker);

		et_answer_content.addTextChangedListener(watcher);
		ll_error.setOnClickListener(onClicker);

	}

	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Root height minus this container's height; with ADJUST_RESIZE the open keyboard adds
			// to the gap. Example: root 1920 and container 1100 give 820, above the 220 pixel
			// threshold, so the input panel shows; a gap of 150 counts as closed.
			final int show_hide = rl_show_hide_root.getRootView().getHeight()
					- rl_show_hide_root.getHeight();
			UtilsLog.e("getRootView().getHeight()", rl_show_hide_root.getRootView().getHeight()+"");
			UtilsLog.e("getHeight()", rl_show_hide_root.getHeight()+"");
			if (show_hide > 220) {
				//键盘打开
				ll_answer_help_all.setVisibility(View.VISIBLE);
				et_answer_content.setVisibility(View.VISIBLE);
				et_answer_content.requestFocus();
				ll_answer_help.setVisibility(View.GONE);
				img_answer_background.setVisibility(View.VISIBLE);
				UtilsLog.e("show_hide", show_hide+"");
			} else {
				//键盘已缩回
				UtilsLog.e("show_hide1", show_hide+"");
				ll_answer_help.setVisibility(View.VISIBLE);
				ll_answer_help_all.setVisibility(View.GONE);
				et_answer_content.setVisibility(View.GONE);
				img_answer_background.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// These three run for every key before the back check, so any key press collapses the
			// input panel.
			ll_answer_help_all.setVisibility(View.GONE);
			img_answer_background.setVisibility(View.GONE);
			ll_answer_help.setVisibility(View.VISIBLE);
		// Once the help panel has opened the keyboard, Back finishes right away. It returns
		// RESULT_OK unless an answer was posted, in which case it returns 20.
		if(iskeyboard && keyCode == KeyEvent.KEYCODE_BACK){
					if(!isloading){
						setResult(Activity.RESULT_OK);
					}else{
						setResult(20);
					}
					finish();
					return true;
			}else{
			// Otherwise Back sets RESULT_OK only when nothing was posted and leaves finishing to
			// the default handling; after a post no result is set here.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(!isloading){
					setResult(Activity.RESULT_OK);
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume discards loaded pages and reloads from page 1, so returning to the screen
		// shows fresh data; this also performs the first load of the screen.
		if (answerInfos != null && answerInfos.size() > 0) {
			answerInfos.clear();
		}
		mCurrentPage = 1;
		new AnswerListAsy().execute("74.aspx");
		UtilsLog.e("=====", "onresume");
	}

	private void onrefresh() {

		new AnswerListAsy().execute("74.aspx");

	}

	/**
	 * One fetch of a page of question data. A new instance is made per request because an
	 * AsyncTask executes only once.
	 */
	private class AnswerListAsy extends AsyncTask<String, Void, ListBeanResult<T>> {
		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog cancels the task, so onCancelled runs instead of
			// onPostExecute.
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					AnswerListAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected ListBeanResult<T> doInBackground(String... params) {
			ListBeanResult<T> info = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", askId);
				map.put("p", String.valueOf(mCurrentPage));
				map.put("size", String.valueOf(pagesize));
				// A null user info throws here. The catch turns that, like any network or parse
				// failure, into a null result that onPostExecute shows as the error state.
				map.put("userid", mApp.getUserInfo_Xfb().userid);
				// The tag names pair by index with the prototype objects, and onPostExecute reads
				// the lists back from getMap() under the same three keys.
				String[] result = new String[] { "Ask", "BestAnswer", "Answer" };
				Object[] object = new Object[] { new UnsolvedQuestion(), new AnswerInfo(), new AnswerInfo() };
				info = HttpApi.getTByPullXml(params[0], map, result, object);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(ListBeanResult<T> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The error view is hidden up front and shown again only by the failure branches
			// below.
			ll_error.setVisibility(View.GONE);
			if (result != null) {
				// Header data (question, reward and best answer) is taken only from the first
				// page; later pages only append answers.
				if (mCurrentPage==1) {
					ArrayList<UnsolvedQuestion> askinfos = (ArrayList<UnsolvedQuestion>)result.getMap().get("Ask");
					if (askinfos != null && askinfos.size() > 0) {
						info = askinfos.get(0);
						if (info != null) {
							if("1".equals(isReward)&&!StringUtils.isNullOrEmpty(info.xuanShang)){
								ll_xuanshang_detail.setVisibility(View.VISIBLE);
								tv_xuanshang_detail.setText(info.xuanShang);
							}
							if (!StringUtils.isNullOrEmpty(info.Title)) {
								tv_title_answer.setText(info.Title);
							}
							if(!StringUtils.isNullOrEmpty(info.AskDate)){
								tv_answer_time.setText(StringUtils.getStringForDatenew(info.AskDate));
							}
							if(!StringUtils.isNullOrEmpty(info.Content)){
								ll_answer_more_content.setVisibility(View.VISIBLE);
								tv_answer_more_content.setText(info.Content);
							}
							// An answer count of "0" still shows the answer bar and the list.
							if(!StringUtils.isNullOrEmpty(info.AnswerCount) && "0".equals(info.AnswerCount)){
								ll_answer_all.setVisibility(View.VISIBLE);
								ll_error.setVisibility(View.GONE);
								lv_answer.setVisibility(View.VISIBLE);
							}

						} else {
							// A null first Ask entry shows the error panel, but unlike the empty
							// case below, processing goes on to the best answer and the answers.
							ll_error.setVisibility(View.VISIBLE);
							ll_answer_all.setVisibility(View.GONE);
							iv_answer_header_line.setVisibility(View.GONE);
							rl_ask_question_answer.setVisibility(View.GONE);
							lv_answer.setVisibility(View.GONE);
							ll_error.setClickable(true);
							isresponse = true;
						}
					} else {
						ll_error.setVisibility(View.VISIBLE);
						ll_answer_all.setVisibility(View.GONE);
						iv_answer_header_line.setVisibility(View.GONE);
						rl_ask_question_answer.setVisibility(View.GONE);
						lv_answer.setVisibility(View.GONE);
						ll_error.setClickable(true);
						isresponse = true;
						// With no Ask entry at all the method stops here, leaving the list and
						// adapter as they were.
						return;
					}

					bestinfo = (ArrayList<AnswerInfo>) result.getMap().get("BestAnswer");
					if (bestinfo != null && bestinfo.size() > 0) {
						ll_isbest.setVisibility(View.VISIBLE);
						if (!StringUtils.isNullOrEmpty(bestinfo.get(0).UserName)) {
							tv_answer_bestauthor.setText(bestinfo.get(0).UserName);
						}
						if (!StringUtils.isNullOrEmpty(bestinfo.get(0).Content)) {
							tv_answer_bestcontent.setText(bestinfo.get(0).Content);
						}
						if(!StringUtils.isNullOrEmpty(bestinfo.get(0).Date)){
							tv_answer_bestdate.setText(StringUtils.getStringForDate(bestinfo.get(0).Date));
						}
					}

				}else if(bestinfo == null || bestinfo.size() == 0){
					// On later pages the best-answer block is hidden when the first-page load
					// found none.
					ll_isbest.setVisibility(View.GONE);
				}
				if(!StringUtils.isNullOrEmpty(content)){
					ll_answer_more_content.setVisibility(View.VISIBLE);
					tv_answer_more_content.setText(content);
				}
				ArrayList<AnswerInfo> answerinfos = (ArrayList<AnswerInfo>) result.getMap().get("Answer");
				// Only a missing list stops paging. An empty list keeps isscrow true, so reaching
				// the bottom again asks for the next page.
				if(answerinfos == null){
					isscrow = false;
				} else {
					isscrow = true;
				}
				if (answerinfos != null && answerinfos.size() > 0) {
					answerInfos.addAll(answerinfos);
					ll_error.setVisibility(View.GONE);
					ll_error.setClickable(false);
				}
				    // The answer bar shows by default, and then the flags and IsAnswer below may
				    // hide it; the order matters because the last setVisibility wins.
				    ll_answer_all.setVisibility(View.VISIBLE);
				if(isresponse){
					ll_answer_all.setVisibility(View.GONE);
				}
				if(isshow){
					iv_answer_header_line.setVisibility(View.VISIBLE);
					rl_ask_question_answer.setVisibility(View.VISIBLE);
					lv_answer.setVisibility(View.VISIBLE);
				}
				// IsAnswer "1" hides the answer bar and removes the list margins, the same layout
				// that a successful post sets.
				if(result.getBean() != null && !StringUtils.isNullOrEmpty(result.getBean().IsAnswer) && "1".equals(result.getBean().IsAnswer)){
					ll_answer_all.setVisibility(View.GONE);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lv_answer.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					lv_answer.setLayoutParams(params);
				}

				if (result.getBean() != null && !StringUtils.isNullOrEmpty(result.getBean().AnswerCount)) {
					// totalcount keeps its previous value when the bean or its AnswerCount is
					// missing.
					totalcount = Integer.valueOf(result.getBean().AnswerCount);
				}
				if (mCurrentPage == 1 && pagesize < totalcount) {
					if (lv_answer.getFooterViewsCount() < 1) {

					}
				}
				if (pagesize * mCurrentPage >= totalcount) {
					if (lv_answer.getFooterViewsCount() >= 1) {

					}
				}
				// The adapter is built once, on the first successful load; later loads pass the
				// same answerInfos list to update.
				if (answer_adapter == null) {
					answer_adapter = new AnswerAdpter(mContext, answerInfos,
							isHaveBest,bestinfo);
					lv_answer.setAdapter(answer_adapter);

				} else {
					answer_adapter.update(answerInfos);
				}

			} else {
				// On a null result the list parts are hidden and a tappable error panel is shown.
				// isresponse is set so later loads keep the answer bar hidden until a retry clears
				// it.
				lv_answer.setVisibility(View.GONE);
				ll_answer_all.setVisibility(View.GONE);
				iv_answer_header_line.setVisibility(View.GONE);
				rl_ask_question_answer.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				ll_error.setClickable(true);
				isresponse = true;
				toast("网络连接超时，请稍后再试！");
			}
		}

	}

	private void initView() {
		header_bar = findViewById(R.id.header_bar);
		lv_answer = (ListView) findViewById(R.id.lv_answer);
		et_answer_help = (TextView) findViewById(R.id.tv_answer_help);
		ll_answer_help = (LinearLayout) findViewById(R.id.ll_answer_help);
		ll_answer_help_all = (LinearLayout) findViewById(R.id.ll_answer_help_all);
		iv_answer_cancel = (ImageView) findViewById(R.id.iv_answer_cancel);
		iv_answer_ok = (ImageView) findViewById(R.id.iv_answer_ok);
		et_answer_content = (EditText) findViewById(R.id.et_answer_content);
		ll_answer_all = (LinearLayout) findViewById(R.id.ll_answer_all);
		img_answer_background = (LinearLayout) findViewById(R.id.img_answer_background);
		rl_show_hide_root = (RelativeLayout) findViewById(R.id.rl_show_hide_root);
		moreView = mInflater.inflate(R.layout.xfb_more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		headView = mInflater.inflate(R.layout.xfb_answer_header, null);
		tv_title_answer = (TextView) headView.findViewById(R.id.tv_title_answer);
		ll_xuanshang_detail = (LinearLayout) headView.findViewById(R.id.ll_xuanshang_detail);
		tv_xuanshang_detail = (TextView) headView.findViewById(R.id.tv_xuanshang_detail);
		iv_answer_header_line = (ImageView) headView.findViewById(R.id.iv_answer_header_line);
		rl_ask_question_answer = (LinearLayout) headView.findViewById(R.id.rl_ask_question_answer);
		tv_answer_time = (TextView) headView.findViewById(R.id.tv_answer_time);
		tv_answer_bestauthor = (TextView) headView.findViewById(R.id.tv_answer_bestauthor);
		tv_answer_bestclass = (TextView) headView.findViewById(R.id.tv_answer_bestclass);
		tv_answer_bestdate = (TextView) headView.findViewById(R.id.tv_answer_bestdate);
		tv_answer_bestcontent = (TextView) headView.findViewById(R.id.tv_answer_bestcontent);
		ll_isbest = (LinearLayout) headView.findViewById(R.id.ll_isbest);
		tv_answer_more_content = (TextView) headView.findViewById(R.id.tv_answer_more_content);
		ll_answer_more_content = (LinearLayout) headView.findViewById(R.id.ll_answer_more_content);
		// The header is added before any setAdapter call, which older ListView versions require.
		lv_answer.addHeaderView(headView);
		// Registered once for the activity's life, this listener fires on every layout pass of the
		// container.
		rl_show_hide_root.getViewTreeObserver()
				         .addOnGlobalLayoutListener(onGlobalLayoutListener);

	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any text change, including the single space set when the panel opens, switches the
			// OK button to its active background.
			iv_answer_ok.setBackgroundResource(R.drawable.xfb_btn_answer_ok);

		}

	};

	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_error:

				// Retry clears the answers and notifies the adapter so the old rows vanish before
				// the reload.
				if (answerInfos != null && answerInfos.size() > 0) {
					answerInfos.clear();
					if (answer_adapter != null) {
						answer_adapter.notifyDataSetChanged();
					}
				}
				mCurrentPage = 1;
				new AnswerListAsy().execute("74.aspx");
				// These flags are set after execute but before onPostExecute can run on the main
				// thread, so the reload sees them.
				isresponse = false;
				isshow = true;
				break;
			case R.id.ll_answer_help:
				Analytics.trackEvent("新房帮app-2.6.1-问答-问题详情", "点击", "我来帮他解答");
				ll_answer_help.setVisibility(View.GONE);
				ll_answer_help_all.setVisibility(View.VISIBLE);
				img_answer_background.setVisibility(View.VISIBLE);
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, and the layout listener then reacts to
				// the height change.
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				et_answer_content.requestFocus();
				// A single space is set so the watcher enables the OK button; submitting without
				// editing sends that space as the content.
				et_answer_content.setText(" ");
				// From now on Back finishes the screen directly (see onKeyDown).
				iskeyboard = true;
				break;
			case R.id.iv_answer_cancel:
				// Cancel hides the keyboard and collapses the panel; iskeyboard stays set.
				Utils.hideSoftKeyBroad(mContext, et_answer_content);
				ll_answer_help_all.setVisibility(View.GONE);
				ll_answer_help.setVisibility(View.VISIBLE);
				img_answer_background.setVisibility(View.GONE);
				break;
			case R.id.iv_answer_ok:
				      sendAnswer();
				break;
			default:
				break;
			}
		}

	};

	private class SendAnswerAsk extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {


		Dialog dialog = null;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "答案提交中，请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SendAnswerAsk.this.cancel(true);
				}
			});
		}

		@Override
		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {
			solrinor.app.xfb.entity.Result sendanswer = null;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("askid", askId);
			// answeruserid, title and score are added only when known, while askid, city, content
			// and channelusername are always sent.
			if(userInfo !=null && !StringUtils.isNullOrEmpty(userInfo.userid)){
				map.put("answeruserid", userInfo.userid);
			}

			if(info !=null && !StringUtils.isNullOrEmpty(info.Title)){
				map.put("title", info.Title);
			}

			if(info !=null && !StringUtils.isNullOrEmpty(info.Score)){
				map.put("score", info.Score);
			}
            if(userInfo !=null && !StringUtils.isNullOrEmpty(userInfo.city)){
                map.put("city",userInfo.city);
            }else{
                // Without a user city, a fixed default city is sent.
                map.put("city", "北京");
            }

			map.put("content", send_content);
			map.put("channelusername", "world");

			try {
				// Exceptions from the request are caught, so a network or parse failure reaches
				// onPostExecute as null.
				sendanswer = HttpApi.getBeanByPullXml("76.aspx", map, solrinor.app.xfb.entity.Result.class);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return sendanswer;

		}

		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && !StringUtils.isNullOrEmpty(result.code)) {
				// Code "100" is treated as success here; any other code shows the server's
				// message.
				if (result.code.equals("100")){
					if(answerInfos != null){
						answerInfos.clear();
					}
					// isloading makes later exits return 20 instead of RESULT_OK. The list is
					// cleared and the page reset so the reload starts from a fresh first page, and
					// isresponse keeps the answer bar hidden after it.
					isloading = true;
					showToast("回答成功!");
					et_answer_content.setText(" ");
					mCurrentPage = 1;
					isresponse = true;
					new AnswerListAsy().execute("74.aspx");
					ll_answer_all.setVisibility(View.GONE);
					img_answer_background.setVisibility(View.GONE);
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lv_answer.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					lv_answer.setLayoutParams(params);
				}else {
					toast(result.message);
				}
			} else {
				img_answer_background.setVisibility(View.GONE);
				toast("获取接口失败", 1000);

			}

		}

		@SuppressWarnings("deprecation")
		private void showToast(String toastinfo) {
			Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			// Places the toast below the header: the y offset is header height plus status bar
			// height plus 330 px, so 96 + 72 + 330 = 498 from the top.
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, header_bar.getHeight() + statusbarHeight + 330);
			LinearLayout ll = new LinearLayout(mContext);
			View view = LayoutInflater.from(mContext).inflate(R.layout.xfb_toast_view, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_name_success = (TextView) view.findViewById(R.id.tv_name_success);
			// The message goes in tv_name_success, and tv_name is hidden.
			tv_name.setVisibility(View.GONE);
			tv_name_success.setText(toastinfo);
			ll.addView(view);
			toast.setView(ll);
			toast.show();
		}
	}

	/**
	 * 发送回答请求
	 */
	private void sendAnswer() {
		//判断是否超过500个汉字
		int count = 0;
		send_content = et_answer_content.getText().toString();
		try {
			// If the count throws, count stays 0 and the text is sent anyway.
			count = StringUtils.substring(send_content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		allcount = count;
		// A count above 1000 is refused with a toast; exactly 1000 is still sent.
		if(count > 1000){
			toast("答案最多500个汉字");
		}else{
	     new SendAnswerAsk().execute("76.aspx");
		}

	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// Mode 0 finishes with the same result rule as Back in keyboard mode; other modes do
		// nothing here.
		if (mode == 0) {
			if(!isloading){
				setResult(Activity.RESULT_OK);
			}else{
				setResult(20);
			}
			finish();
		
		}
	}

}
