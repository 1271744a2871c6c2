/*
 * Shows one question with its best answer and a paged list of answers, and lets the user post a
 * new answer. Loading runs through AnswerListAsy: onResume and the error-panel tap reset
 * mCurrentPage to 1 and clear answerInfos, and the footer tap asks for the next page. Its
 * onPostExecute fills the header, appends answers, adds or removes the footer and advances
 * mCurrentPage. Posting runs through sendAnswer, which checks the length and starts SendAnswerAsk;
 * a success code triggers a reload from page 1. A global-layout listener infers whether the
 * keyboard is open, and the flags isResponse, isshow and iskeyboard, shared across these paths,
 * decide which panels stay visible.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.app.activity.adapter.AnswerAdpter;
import com.solvivo.app.entity.AnswerInfo;
import com.solvivo.app.entity.ListBeanResult;
import com.solvivo.app.entity.UnsolvedQuestion;
import com.solvivo.app.entity.UserInfo;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.utils.UtilsLog;
import com.solvivo.app.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回答与答案列表
 */
public class AnswerActivity<T> extends BaseActivity {

	/**
	 * Created on the first non-null load result and bound to the list; later loads only call
	 * update on it.
	 */
	private AnswerAdpter answer_adapter;
	private ListView lv_answer;
	private TextView et_answer_help;
	private LinearLayout ll_answer_help, ll_answer_help_all,
			ll_answer_more_content, ll_answer_all, ll_error, ll_answer,
			img_answer_background;
	private ImageView iv_answer_cancel, iv_answer_ok;
	private EditText et_answer_content;
	private TextView tv_title_answer, tv_answer_time, tv_answer_bestauthor,
			tv_answer_bestcontent, tv_answer_bestdate, tv_answer_bestclass;
	private FrameLayout fr_root;
	private AnswerInfo answerinfo;
	private LayoutInflater mInflater;// 用于加载header和更多view

	/**
	 * 新加view ,获取控件
	 */
	private ImageView iv_answer_header_line;// 分割线
	private LinearLayout rl_ask_question_answer;// 包含问的信息内容的layout
	private View moreView;// 更多按钮footer的view
	private View headView;// header

	private LinearLayout ll_isbest;// 最佳答案布局
	private View header_bar;// 导航栏

	private RelativeLayout rl_show_hide_root;// 监听软键盘弹出与否的layout
	private TextView tv_answer_more_content;// 展开问题

	private TextView tv_more_text;// 获取更多文字提示

	/**
	 * 传递过来的值
	 */
	private String city, username,askname, askdate, userid, title, content, askId;
	/**
	 * Read from the edit text by sendAnswer on the main thread, then sent by SendAnswerAsk from
	 * its background thread.
	 */
	private String send_content;
	/**
	 * Set from the first "Ask" entry of a page-1 load; its Title and Score are added to the post
	 * request when present.
	 */
	UnsolvedQuestion info;// 问题详情
	/**
	 * Answer total from the result bean, compared with pagesize * mCurrentPage to decide whether
	 * the footer stays; it keeps its old value when the bean has no count.
	 */
	private int totalcount;
	/**
	 * Accumulates every loaded page; each reload from page 1 clears it first.
	 */
	ArrayList<AnswerInfo> answerInfos = new ArrayList<AnswerInfo>();
	ArrayList<AnswerInfo> bestinfo = new ArrayList<AnswerInfo>();// 最佳答案
	/**
	 * Page the next list request asks for; it advances only after a non-null result, so after page
	 * 1 loads it holds 2.
	 */
	private int mCurrentPage = 1;// 当前请求页
	private int pagesize = 10;// 每页请求数据
	private int allcount = 0;
	private boolean isHaveBest = false;
	/**
	 * Set by the error-panel retry; while true, each non-null load re-shows the header line,
	 * question block and list that a failure hid.
	 */
	private boolean isshow = false;
	UserInfo userInfo;// 用户数据对象
	/**
	 * Set true after a failed load or a successful post and back to false only by the retry tap;
	 * while true, a load keeps ll_answer_all hidden.
	 */
	private boolean isResponse;// 判断是否请求到了数据
	/**
	 * Set once the answer panel is opened; after that, Back finishes the activity.
	 */
	private boolean iskeyboard = false;// 记录最后是关闭界面还是只是关闭键盘

	/**
	 * Top of the visible display frame, refreshed on every focus change and used by showToast for
	 * the vertical offset.
	 */
	private int statusbarHeight;// 状态栏高度，用于toast展示位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.answer,1);
		UtilsLog.e("=====", "onCreate");
		askname = getIntent().getStringExtra("askname");
		setTitle("返回", askname + "的提问", " ");
		// Falls back to a fixed city name when no info object exists; the value is sent with each
		// posted answer.
		if (mApp.getInfo() != null) {
			city = mApp.getInfo().getCity();
		} else {
			city = "北京";
		}
		if (mApp.getUserInfo() != null) {
			userInfo = mApp.getUserInfo();
		}

		// Sent as "id" when loading answers and as "askid" when posting one.
		askId = getIntent().getStringExtra("askId");
		// The inflater must exist before initView, which uses it for the header and footer views.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, which the global-layout
		// listener relies on; STATE_ALWAYS_HIDDEN keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs after initView because it attaches listeners to views that initView looks up.
		registerListener();
		// 统计page
		Analytics.showPageView("新房帮app-2.4.0-问答-问题详情页");
	}
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        // frame.top is where the visible area starts below the status bar, so it gives that bar's
        // height.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        statusbarHeight = frame.top; 

    }
	private void registerListener() {
		// The footer is a list row, so its taps arrive here; taps on the header or answer rows do
		// nothing.
		lv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// 点击查看更多效果
				if (v.equals(moreView)) {
					Analytics.trackEvent("新房帮app-2.4.0-问答-问题详情", "点击", "点击查看更多");
					tv_more_text.setText("数据获取中,请稍候...");
					// Does not reset mCurrentPage, so the next page is appended to answerInfos.
					onrefresh();
				}
			}
		});
		ll_answer_help.setOnClickListener(onClicker);
		iv_answer_cancel.setOnClickListener(onClicker);
		iv_answer_ok.setOnClickListener(onClicker);
		et_answer_content.addTextChangedListener(watcher);
		ll_error.setOnClickListener(onClicker);
	}

	/**
	 * 判断回答字数
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The trimmed length goes to a string and back to an int, so this is a plain length
			// test: "  abc " trims to 3, below 5, and gets btn_answer_ok_h.
			if (Integer.parseInt(new StringBuilder(String.valueOf(s.toString()
					.trim().length())).toString()) < 5) {
				iv_answer_ok.setBackgroundResource(R.drawable.btn_answer_ok_h);
			} else {
				iv_answer_ok.setBackgroundResource(R.drawable.btn_answer_ok);
			}
		}
	};

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_answer_help:
				// 统计
				Analytics.trackEvent("新房帮app-2.4.0-问答-问题详情", "点击", "我来帮他解答");
				// Swaps the button for the input panel, shows the grey background and toggles the
				// keyboard open.
				ll_answer_help.setVisibility(View.GONE);// 隐藏回答问题
				ll_answer_help_all.setVisibility(View.VISIBLE);// 显示我要回答
				img_answer_background.setVisibility(View.VISIBLE); // 显示背景
				InputMethodManager inputMethodManager = (InputMethodManager) AnswerActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				et_answer_content.requestFocus();
				// A single space trims to length 0, so the watcher sets btn_answer_ok_h.
				et_answer_content.setText(" ");
				iskeyboard = true;
				break;
			case R.id.iv_answer_cancel:
				// Hides the keyboard and restores the button; the typed text and iskeyboard are
				// left as they were.
				Utils.hideSoftKeyBroad(mContext, et_answer_content);
				ll_answer_help_all.setVisibility(View.GONE);
				ll_answer_help.setVisibility(View.VISIBLE);
				img_answer_background.setVisibility(View.GONE);
				break;
			case R.id.iv_answer_ok:
				sendAnswer();
				break;
			case R.id.ll_error:
				// Retry path: clear old rows, restart from page 1 and reload.
				if (answerInfos != null && answerInfos.size() > 0) {
					answerInfos.clear();
					if (answer_adapter != null)
						answer_adapter.notifyDataSetChanged();
				}
				mCurrentPage = 1;
				new AnswerListAsy().execute("74.aspx");
				// onPostExecute runs later on this same main thread, so both flags are set before
				// the result is applied.
				isResponse = false;
				isshow = true;
				break;
			default:
				break;
			}
		}
	};

	// 点击过回答后按back键直接关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// These three calls run for every key, before the Back test, so any key press
			// collapses the answer panel.
			ll_answer_help_all.setVisibility(View.GONE);
			img_answer_background.setVisibility(View.GONE);
			ll_answer_help.setVisibility(View.VISIBLE);
		// Back finishes directly only once the panel has been opened; otherwise default handling
		// applies.
		if (iskeyboard && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume rebuilds the list from page 1, both on first show and on return from
		// another screen.
		if (answerInfos != null && answerInfos.size() > 0) {
			answerInfos.clear();
		}

		mCurrentPage = 1;
		new AnswerListAsy().execute("74.aspx");
		UtilsLog.e("=====", "onresume");
	}

	/**
	 * Used by the footer tap; mCurrentPage is left at its current value.
	 */
	private void onrefresh() {
		new AnswerListAsy().execute("74.aspx");
	}

	private void initView() {
		header_bar = findViewById(R.id.header_bar);
		lv_answer = (ListView) findViewById(R.id.lv_answer);
		et_answer_help = (TextView) findViewById(R.id.tv_answer_help);
		ll_answer_help = (LinearLayout) findViewById(R.id.ll_answer_help);// 回答问题button
		ll_answer_help_all = (LinearLayout) findViewById(R.id.ll_answer_help_all);// 我要回答
		iv_answer_cancel = (ImageView) findViewById(R.id.iv_answer_cancel);
		iv_answer_ok = (ImageView) findViewById(R.id.iv_answer_ok);
		et_answer_content = (EditText) findViewById(R.id.et_answer_content);
		ll_answer_all = (LinearLayout) findViewById(R.id.ll_answer_all);// 我来回答总布局
		img_answer_background = (LinearLayout) findViewById(R.id.img_answer_background);// 背景的灰色部分
		rl_show_hide_root = (RelativeLayout) findViewById(R.id.rl_show_hide_root); // 监听软键盘显示与否的

		// Inflated once; the same view is added as the footer or removed depending on the answer
		// total.
		moreView = mInflater.inflate(R.layout.more, null); // 点击查看获取更多的view
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);

		ll_answer = (LinearLayout) findViewById(R.id.ll_answer);
		headView = mInflater.inflate(R.layout.answer_header, null); // 获取问题详情的header
		tv_title_answer = (TextView) headView.findViewById(R.id.tv_title_answer);
		iv_answer_header_line = (ImageView) headView
				.findViewById(R.id.iv_answer_header_line);
		rl_ask_question_answer = (LinearLayout) headView
				.findViewById(R.id.rl_ask_question_answer);
		tv_answer_time = (TextView) headView.findViewById(R.id.tv_answer_time);

		// 最佳答案相关
		tv_answer_bestauthor = (TextView) headView
				.findViewById(R.id.tv_answer_bestauthor);
		tv_answer_bestclass = (TextView) headView
				.findViewById(R.id.tv_answer_bestclass);
		tv_answer_bestdate = (TextView) headView
				.findViewById(R.id.tv_answer_bestdate);
		tv_answer_bestcontent = (TextView) headView
				.findViewById(R.id.tv_answer_bestcontent);
		ll_isbest = (LinearLayout) headView.findViewById(R.id.ll_isbest);
		//问题内容加上更多展开布局
		tv_answer_more_content = (TextView) headView.findViewById(R.id.tv_answer_more_content);
		ll_answer_more_content=(LinearLayout) headView.findViewById(R.id.ll_answer_more_content);
		

		// Added before any adapter is set, which older ListView versions require for header views.
		lv_answer.addHeaderView(headView);
		// Runs on every layout pass of the tree, including the resize when the keyboard opens or
		// closes.
		rl_show_hide_root.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	// 填充页面数据
	private void initDate() {
		// Each view is left unchanged when its field is null or empty.
		if (!StringUtils.isNullOrEmpty(title)) {
			tv_title_answer.setText(title);
		}
		if (!StringUtils.isNullOrEmpty(askdate)) {
			tv_answer_time.setText(askdate);
		}

	}

	// 提交回答
	private void sendAnswer() {

		// The raw text is taken without trimming.
		send_content = et_answer_content.getText().toString();
		int count = 0;
		try {
			// If StringUtils.substring throws, count stays 0 and the too-short branch is taken.
			count = StringUtils.substring(send_content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Counts from 10 to 1000 inclusive are posted; anything outside shows a toast and sends
		// nothing.
		if (count < 10) {
			toast("答案不能少于5个字");
		} else if (count > 1000) {
			toast("答案最多500个汉字");
		} else
			new SendAnswerAsk().execute("76.aspx");
	}

	/**
	 * 获取回答列表
	 */
	private class AnswerListAsy extends AsyncTask<String, Void, ListBeanResult<T>> {

		/**
		 * Shown in onPreExecute; if the user dismisses it, the listener cancels the task so
		 * onPostExecute does not run.
		 */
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
			dialog = Utils
					.showProcessDialog(mContext, "数据获取中，请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					AnswerListAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected ListBeanResult<T> doInBackground(String... params) {
			// Any exception, including from a null user info object below, leaves this null, which
			// onPostExecute treats as a network failure.
			ListBeanResult<T> tByPullXml = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("id", askId);
				pairs.put("p", String.valueOf(mCurrentPage));
				pairs.put("size", String.valueOf(pagesize));
				pairs.put("userid", mApp.getUserInfo().userid);
				// Element names are listed in the same order as their target objects; the same
				// names are used as keys into result.getMap() below.
				String[] roots = { "Ask", "BestAnswer", "Answer" };
				Object[] obj = new Object[] { new UnsolvedQuestion(),
						new AnswerInfo(), new AnswerInfo() };
				tByPullXml = HttpApi.getTByPullXml(params[0], pairs, roots, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tByPullXml;
		}

		@Override
		protected void onPostExecute(ListBeanResult<T> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Hidden first; each failure branch below shows it again.
			ll_error.setVisibility(View.GONE);// 隐藏加载失败提示
			if (result != null) {
				// The question header and best answer are read only on page 1; later pages only
				// append answers.
				if (mCurrentPage == 1) {
					ArrayList<UnsolvedQuestion> askinfos = (ArrayList<UnsolvedQuestion>) result
							.getMap().get("Ask");
					// No question returned: show the retry panel, hide the rest and return before
					// paging, so mCurrentPage stays 1.
					if (askinfos == null || askinfos.size() <= 0) {
						ll_error.setVisibility(View.VISIBLE);
						ll_answer_all.setVisibility(View.GONE);
						iv_answer_header_line.setVisibility(View.GONE);// gone控制灰色分割线的可见性
						rl_ask_question_answer.setVisibility(View.GONE);// 控制头部布局的可见性
						lv_answer.setVisibility(View.GONE);
						ll_error.setClickable(true);// 可点击状态
						isResponse = true;
						
						return;
					}
					info = askinfos.get(0);
					// A null first entry also shows the retry panel, but unlike the empty case the
					// method carries on.
					if (info != null) {
						if (!StringUtils.isNullOrEmpty(info.Title)) {
							tv_title_answer.setText(info.Title);
						}
						if (!StringUtils.isNullOrEmpty(info.AskDate)) {
							tv_answer_time.setText(StringUtils
									.getStringDate(info.AskDate));
						}
						if (!StringUtils.isNullOrEmpty(info.Content)) {
							ll_answer_more_content.setVisibility(View.VISIBLE);
							tv_answer_more_content.setText(info.Content);
						}
						if (!StringUtils.isNullOrEmpty(info.AnswerCount)) {
							// When the count is exactly "0", the answer panel and list are made
							// visible.
							if("0".equals(info.AnswerCount)) {
							ll_answer_all.setVisibility(View.VISIBLE);
							ll_error.setVisibility(View.GONE);
							lv_answer.setVisibility(View.VISIBLE);
							}
						}
					}
					else{
						ll_error.setVisibility(View.VISIBLE);// 数据获取失败提示
						ll_answer_all.setVisibility(View.GONE);
						iv_answer_header_line.setVisibility(View.GONE);// gone控制灰色分割线的可见性
						rl_ask_question_answer.setVisibility(View.GONE);// 控制头部布局的可见性
						lv_answer.setVisibility(View.GONE);
						ll_error.setClickable(true);// 可点击状态
						isResponse = true;
					}
					// Replaces bestinfo with this page's list, which may be null; the adapter
					// receives it only when first created.
					bestinfo = (ArrayList<AnswerInfo>) result.getMap().get(
							"BestAnswer");// 最佳答案
					if (bestinfo != null && bestinfo.size() > 0) {
						ll_isbest.setVisibility(View.VISIBLE);
						if (!StringUtils.isNullOrEmpty(bestinfo.get(0).UserName)) {
							tv_answer_bestauthor.setText(bestinfo.get(0).UserName);
						}
						if (!StringUtils.isNullOrEmpty(bestinfo.get(0).Content)) {
							tv_answer_bestcontent.setText(bestinfo.get(0).Content);
						}
						if (!StringUtils.isNullOrEmpty(bestinfo.get(0).Date)) {
							tv_answer_bestdate.setText(StringUtils
									.getStringForDate(bestinfo.get(0).Date));
						}
					}
				} else {
					// On later pages the best-answer block is hidden when page 1 loaded none.
					if (bestinfo != null && bestinfo.size() != 0) {
					} else {
						ll_isbest.setVisibility(View.GONE);
					}
				}
				if (!StringUtils.isNullOrEmpty(content)) {
					ll_answer_more_content.setVisibility(View.VISIBLE);
					tv_answer_more_content.setText(content);
				}
				ArrayList<AnswerInfo> infos = (ArrayList<AnswerInfo>) result
						.getMap().get("Answer");
				if (infos != null && infos.size() > 0) {
					answerInfos.addAll(infos);
					ll_error.setVisibility(View.GONE);
					ll_error.setClickable(false);
				}
				// Shown on every non-null load unless isResponse is set, as it is after a failure
				// or a successful post.
				ll_answer_all.setVisibility(View.VISIBLE);
				if (isResponse) {
					ll_answer_all.setVisibility(View.GONE);
				}
				if (isshow) {
					iv_answer_header_line.setVisibility(View.VISIBLE);
					rl_ask_question_answer.setVisibility(View.VISIBLE);
					lv_answer.setVisibility(View.VISIBLE);
				}

				// IsAnswer "1" hides the answer panel and clears the list margins so the list
				// fills that space.
				if (result.getBean() != null
						&& !StringUtils.isNullOrEmpty(result.getBean().IsAnswer)) {
					if ("1".equals(result.getBean().IsAnswer)) {
						ll_answer_all.setVisibility(View.GONE);
						ViewGroup.MarginLayoutParams lParams = ((ViewGroup.MarginLayoutParams) lv_answer
								.getLayoutParams());
						lParams.setMargins(0, 0, 0, 0);
						lv_answer.setLayoutParams(lParams);
					}
				}
				if (result.getBean() != null
						&& !StringUtils.isNullOrEmpty(result.getBean().AnswerCount)) {
					totalcount = Integer.valueOf(result.getBean().AnswerCount);
				}

				// With pagesize 10 and totalcount 25, page 1 adds the footer since 10 < 25; on the
				// page-2 load 20 >= 25 fails so it stays; on page 3, 30 >= 25 removes it. The
				// footer count stops a second add.
				if (mCurrentPage == 1 && pagesize < totalcount
						&& lv_answer.getFooterViewsCount() < 1) {
					if (moreView != null)
						lv_answer.addFooterView(moreView);
				} else if ((pagesize * mCurrentPage) >= totalcount
						&& lv_answer.getFooterViewsCount() > 0) {
					lv_answer.removeFooterView(moreView);
				}

				// The adapter holds the answerInfos list from creation; later loads pass the grown
				// list to update.
				if (answer_adapter == null) {
					answer_adapter = new AnswerAdpter(mContext, answerInfos,
							isHaveBest, bestinfo);
					lv_answer.setAdapter(answer_adapter);
				} else {
					answer_adapter.update(answerInfos);
				}
				// Advanced only on a non-null result, so a failed footer request retries the same
				// page.
				mCurrentPage++;
			} else {
				// Null result: hide every content view, show the clickable retry panel and toast a
				// timeout message.
				lv_answer.setVisibility(View.GONE);
				ll_answer_all.setVisibility(View.GONE);// 我要回答
				iv_answer_header_line.setVisibility(View.GONE);// gone控制灰色分割线的可见性
				rl_ask_question_answer.setVisibility(View.GONE);// 控制头部布局的可见性
				ll_error.setVisibility(View.VISIBLE);
				ll_error.setClickable(true);
				isResponse = true;
				toast("网络连接超时，请稍后再试！");
			}
			// Runs on every outcome, restoring the footer text that the footer tap changed.
			tv_more_text.setText("点击查看更多");
		}
	}

	/**
	 * 回答提问
	 */
	private class SendAnswerAsk extends AsyncTask<String, Void, com.solvivo.app.entity.Result> {
		/**
		 * Same dialog pattern as the list task: dismissing it cancels the post.
		 */
		Dialog dialog = null;

		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(
					mContext, "答案提交中，请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SendAnswerAsk.this.cancel(true);
				}
			});
		}

		@Override
		protected com.solvivo.app.entity.Result doInBackground(String... params) {
			// Optional fields are added only when present; askid, city and content are always
			// sent.
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("askid", askId);// 问题标识 数字:int
			if (userInfo != null && !StringUtils.isNullOrEmpty(userInfo.userid)) {
				pairs.put("answeruserid", userInfo.userid);// 操作人的用户ID 数字:int
			}
			if (info != null && !StringUtils.isNullOrEmpty(info.Title)) {
				pairs.put("title", info.Title);// 提问的主题 字符串:100
			}
			if (info != null && !StringUtils.isNullOrEmpty(info.Score)) {
				pairs.put("score", info.Score);// 本问题被赋予的积分 数字:int
			}
			pairs.put("city", city);// 操作所在城市中文 字符串:50
			// send_content was set on the main thread before execute was called.
			pairs.put("content", send_content);// 回答的内容 字符串:无限制
			pairs.put("channelusername", "world");// 操作频道用户名 字符串:100
			pairs.put("ip", "127.0.0.1");// 操作所在IP 字符串:50
			com.solvivo.app.entity.Result tByPullXml = null;
			try {
				tByPullXml = HttpApi.getBeanByPullXml(
						"76.aspx", pairs, com.solvivo.app.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tByPullXml;
		}

		@Override
		protected void onPostExecute(com.solvivo.app.entity.Result result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && !StringUtils.isNullOrEmpty(result.code)) {
				// Code "100" means success: clear the list, reload from page 1 and hide the
				// panels; isResponse is set so the reload keeps the answer panel hidden.
				if (result.code.equals("100")) {
					if (answerInfos != null)
						answerInfos.clear();
					// A single space resets the watcher to btn_answer_ok_h for the next answer.
					et_answer_content.setText(" ");
					showToast("回答成功!");
					mCurrentPage = 1;
					isResponse = true;
					new AnswerListAsy().execute("74.aspx");
					ll_answer_all.setVisibility(View.GONE);
					img_answer_background.setVisibility(View.GONE);

					ViewGroup.MarginLayoutParams lParams = ((ViewGroup.MarginLayoutParams) lv_answer
							.getLayoutParams());
					lParams.setMargins(0, 0, 0, 0);
					lv_answer.setLayoutParams(lParams);

				} else {
					// Any other code shows the server's message text.
					toast(result.message);
				}
			} else {
				// A null result or one without a code only hides the background and shows a short
				// toast.
				img_answer_background.setVisibility(View.GONE);
				toast("获取接口失败", 1000);
			}
		}
		/**
		 * Shows the text in a custom toast view placed below the title bar: with a header of 96 px
		 * and a status bar of 48 px, y = 96 + 48 + 193 = 337.
		 */
		private void showToast(String toastinfo){
			// The empty text is unused because setView below replaces the toast's content.
			Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);  
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, header_bar.getHeight() + statusbarHeight + 193); //根据title_bar而定的
            LinearLayout ll = new LinearLayout(mContext);  
            View view = LayoutInflater.from(mContext).inflate(R.layout.toast_view, null);
            TextView tv_name =(TextView)view.findViewById(R.id.tv_name);
            TextView tv_name_success =(TextView)view.findViewById(R.id.tv_name_success);
            // Only tv_name_success shows text; tv_name is hidden.
            tv_name.setVisibility(View.GONE);
            tv_name_success.setText(toastinfo);
            ll.addView(view);  
            toast.setView(ll);  
            toast.show();  
		}
	}

	/**
	 * 监听软键盘
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			// With ADJUST_RESIZE the layout shrinks while the root keeps its height: root 1920 and
			// layout 1100 give 820, above 220, read as keyboard open.
			final int show_hide = rl_show_hide_root.getRootView().getHeight()
					- rl_show_hide_root.getHeight();
			UtilsLog.e("getRootView().getHeight()",
					new StringBuilder(String.valueOf(rl_show_hide_root
							.getRootView().getHeight())).toString());
			UtilsLog.e("getHeight()", new StringBuilder(String.valueOf(rl_show_hide_root
					.getHeight())).toString());
			// A difference over 220 px counts as keyboard open; the panel and edit text are shown
			// and focused.
			if (show_hide > 220) {
				ll_answer_help_all.setVisibility(View.VISIBLE);// view显示
				et_answer_content.setVisibility(View.VISIBLE);
				et_answer_content.requestFocus();
				ll_answer_help.setVisibility(View.GONE); // view隐藏
				img_answer_background.setVisibility(View.VISIBLE);
				UtilsLog.e("show_hide",
						new StringBuilder(String.valueOf(show_hide)).toString());
			} else {
				UtilsLog.e("show_hide1",
						new StringBuilder(String.valueOf(show_hide)).toString());
				// Keyboard closed by any means collapses the panel and also hides the edit text.
				ll_answer_help.setVisibility(View.VISIBLE);
				ll_answer_help_all.setVisibility(View.GONE);
				et_answer_content.setVisibility(View.GONE);
				img_answer_background.setVisibility(View.GONE);
			}

		}
	};
}
