/*
 * Shows one question with its best and ordinary answers, and lets the user post an answer to it.
 * GetDetailAsk runs on every onResume and on a tap of the error view, then fills the question
 * fields and shows the answer-list link if any answers came back. SendAnswerAsk is started from
 * the header's right button or the answer button once sendAswer accepts the text. It reads
 * askinfo, userInfo and city, which onCreate and the detail load set earlier. Both tasks share the
 * dialog field: dismissing the dialog cancels whichever task opened it.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrinor.app.xfb.entity.AnswerInfo;
import solrinor.app.xfb.entity.ListBeanResult;
import solrinor.app.xfb.entity.UnsolvedQuestion;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.ShareUtils;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import solrinor.app.xfb.view.ImageTextView;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import solrinor.app.xfb.chatManager.tools.Tools;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import solrinor.app.xfb.activity.AnswerActivity;

/**
 * 问答详情页
 */
@SuppressWarnings("rawtypes")
public class AskDetailActivity<T> extends BaseActivity {
	/** 提问详情页面 **/
	private RelativeLayout rl_askdetail;
	private ImageTextView tv_title_answer;// 标题
	/** 异常加载页面 **/
	private LinearLayout ll_error;
	private Button btn_answer;
	private String askID, from;// 问题id
	private LinearLayout ll_answer, ll_answer_more_content;
	private FrameLayout fr_root;
	private TextView  tv_answer_list, tv_answer_author, tv_answer_time, tv_nodata;
	private TextView tv_answer_more_content;
	/**
	 * Starts as an empty object rather than null, so the click handler and SendAnswerAsk can read
	 * its fields before any detail has loaded.
	 */
	private UnsolvedQuestion askinfo = new UnsolvedQuestion();// 提问信息
	private ArrayList<AnswerInfo> bestInfos = new ArrayList<AnswerInfo>();// 最佳信息
	private ArrayList<AnswerInfo> answerInfos = new ArrayList<AnswerInfo>();// 回答信息
	private String city = null;
	/**
	 * Read from the edit box on the UI thread before SendAnswerAsk starts, so the background
	 * thread posts this copy and does not touch the view.
	 */
	private String send_content;
	/**
	 * Holds whichever progress dialog was opened last; the back key, the header's left button and
	 * both tasks' completion and cancel paths dismiss it.
	 */
	Dialog dialog = null;
	/**
	 * Used by HandlerRequest_XF to build the query string and the POST request.
	 */
	NetManager manager = new NetManager();
	UserInfo userInfo;
	private EditText et_answer;// 回复内容编辑框
	private String askUserName;
	private ImageView iv_answer_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.4.0-问答详情页");
		// City falls back to a fixed default when the app has no info object, so the answer
		// request always carries a city value; userInfo may stay null.
		if (mApp.getInfo() != null) {// 城市
			city = mApp.getInfo().getCity();
		}else{
			city = "北京";
		}
		if (mApp.getUserInfo() != null) {// 个人信息
			userInfo = mApp.getUserInfo();
		}
		// Resizes the layout for the keyboard and keeps the keyboard hidden on entry, so the
		// question is fully visible until the user taps the answer box.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setView(R.layout.ask_detail, LAYOUT_TYPE_HEADER);

		
		askUserName = getIntent().getStringExtra("askusername");
		setTitle("返回", askUserName + "的提问", "回答");
		askID = getIntent().getStringExtra("askId");
		initView();
		registerListener();
	}

	private void registerListener() {
		ll_error.setOnClickListener(onClicker);
		tv_answer_list.setOnClickListener(onClicker);
		btn_answer.setOnClickListener(onClicker);
	}

	/**
	 * Checks the answer length and starts the submit task only if it fits; otherwise it only shows
	 * a toast.
	 */
	private void sendAswer() {
		int count = 0;//提交提问内容字数
		send_content = et_answer.getText().toString();// 回复内容
		try {
			// If the encoding fails, count stays 0 and the text is treated as too short.
			count = StringUtils.substring(send_content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The value returned by StringUtils.substring must lie between 10 and 1000 inclusive. For
		// example, 9 shows the too-short toast, 1001 shows the too-long toast, and 10 or 1000 go
		// to the server.
		if(count<10)
		{
			toast("回答不能少于5个汉字，回答越详细被设为最佳答案的机会越大，积分越多哦。"); 	 
		}
		else if(count>1000)
		{
			toast("答案最多500个汉字");
		}
		else new SendAnswerAsk().execute("76.aspx");
	}

	private void initView() {
		tv_answer_more_content = (TextView) findViewById(R.id.tv_answer_more_content);
		tv_answer_author = (TextView) findViewById(R.id.tv_answer_author);
		tv_answer_time = (TextView) findViewById(R.id.tv_answer_time);
		
		tv_title_answer=(ImageTextView) findViewById(R.id.tv_title_answer);
		et_answer = (EditText) findViewById(R.id.et_answer);
		btn_answer = (Button) findViewById(R.id.btn_answer);
		tv_answer_list = (TextView) findViewById(R.id.tv_answer_list);
		ll_answer_more_content = (LinearLayout) findViewById(R.id.ll_answer_more_content);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_answer = (LinearLayout) findViewById(R.id.ll_answer);
		fr_root = (FrameLayout) findViewById(R.id.fr_root);
		iv_answer_list = (ImageView) findViewById(R.id.iv_answer_list);
		rl_askdetail = (RelativeLayout) findViewById(R.id.rl_askdetail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the detail each time the page comes to the front, so returning from the answer
		// list or any other screen shows fresh data.
		new GetDetailAsk().execute("74.aspx");
	}

	/**
	 * 请求网络获取xml返回的对象
	 */
	public <T> T getBeanByPullXml(String action,Map<String, String> params, Class<T> clazz) throws Exception {
		NetManager manager = null;
		try {
			manager = new NetManager();
			String xml = getString(action,params);
			if (xml == null)
				return null;
			return XmlParserManager.getBean(xml, clazz);

		} finally {
			manager.close();
		}
	}

	/**
	 * 获得XML
	 */
	public String getString(String action,
			Map<String, String> params) throws Exception {
		NetManager manager = new NetManager();
		return manager.getContentByString(HandlerRequest_XF(action, params));
	}

	/**
	 * Builds the request for action; an empty action gives null.
	 */
	public InputStream HandlerRequest_XF(String action,
			Map<String, String> map) {
		if (StringUtils.isNullOrEmpty(action)) {
			return null;
		}
		ShareUtils share = new ShareUtils(AgentApp.getSelf());
		// The base address depends on a shared-preference flag and is written into the static
		// NetConstants.HTTP_URL_XF, so the choice made here persists after this call.
		boolean isShareTest = share.getBooleanForShare("testUrl", "isShareTest");
		if (isShareTest) {
			NetConstants.HTTP_URL_XF = "http://api.test.example/";
		} else {
			NetConstants.HTTP_URL_XF = "http://api.wap.example/";
		}
		String requrl = NetConstants.HTTP_URL_XF + action;
		UtilsLog.e("method", requrl);
		// The parameters are appended to the URL as a query string and also passed to
		// createPostRequest with the same map.
		if (map != null) {
			final String paramUrl = manager.buildUrl(map);
			requrl += paramUrl;
		}
		return manager.createPostRequest(requrl, map);
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		Analytics.trackEvent("新房帮app-2.4.0-", "点击", "回答");
		if (mode == HEAD_LEFT) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			finish();
		} else if (mode == HEAD_RIGHT) {
			sendAswer();
		}
	}

	/**
	 * Loads page 1 with up to 4 answers and switches the page between detail view and error view.
	 */
	@SuppressWarnings("unused")
	private class GetDetailAsk extends
			AsyncTask<String, Void, ListBeanResult<T>> {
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
			dialog = Utils.showProcessDialog(mContext, "数据获取中，请稍侯...");
			// Dismissing the dialog cancels the task. onPostExecute also dismisses it, but by then
			// the task has finished and AsyncTask ignores a cancel.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetDetailAsk.this.cancel(true);
				}
			});
		}

		protected ListBeanResult<T> doInBackground(String... params) {
			try {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("id", askID);
				maps.put("p", "1");
				maps.put("size", "4");
				// Each root node name is paired by index with the bean type that its elements are
				// parsed into. The result map is keyed by these same names, which onPostExecute
				// reads back.
				String[] rootNodes = new String[] { "Ask", "BestAnswer",
						"Answer" };// 根节点
				Object[] beans = new Object[] { new UnsolvedQuestion(), new AnswerInfo(), new AnswerInfo() };// 根节点对应的javabean
				return HttpApi.getTByPullXml(params[0],maps,rootNodes,beans);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ListBeanResult<T> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Hides the error view, the answer area and the list link first, so each branch below
			// only has to turn on what it needs.
			rl_askdetail.setVisibility(View.VISIBLE);
			ll_error.setVisibility(View.GONE);
			ll_answer.setVisibility(View.GONE);
			tv_answer_list.setVisibility(View.GONE);
			iv_answer_list.setVisibility(View.GONE);
			if (result != null ) {
				fr_root.setVisibility(View.VISIBLE);
				ll_answer.setVisibility(View.VISIBLE);
				ArrayList<UnsolvedQuestion> askInfos = (ArrayList<UnsolvedQuestion>) result
						.getMap().get("Ask");
				// A response with no Ask entry counts as a failure even when answers are present.
				if (askInfos != null && askInfos.size() > 0) {
					askinfo = askInfos.get(0);
					if (askinfo != null) {
						UtilsLog.e("=====", askinfo.AskUserID);
							if (!StringUtils.isNullOrEmpty(askinfo.Title)) {
								tv_title_answer.setText(askinfo.Title);
								tv_title_answer.setLayoutParams(2);
								tv_title_answer.setBitmapForID(R.drawable.ask);
								
							}
							
							if (!StringUtils.isNullOrEmpty(askinfo.AskDate)) {
								// Slashes become dashes before formatting, so the date string has
								// the form Tools.getDateTime reads.
								String date = askinfo.AskDate.replace("/","-");
								tv_answer_author.setText(Tools.getDateTime(date));
							}
							if(!StringUtils.isNullOrEmpty(askinfo.Content)){
								ll_answer_more_content.setVisibility(View.VISIBLE);
								tv_answer_more_content.setText(askinfo.Content);
							}
					}
					bestInfos = (ArrayList<AnswerInfo>) result.getMap().get(
							"BestAnswer");
					// The list link appears if either the best-answer list or the ordinary answer
					// list is non-empty; it stays hidden only when both are null or empty.
					if (bestInfos != null && bestInfos.size() > 0) {
						tv_answer_list.setVisibility(View.VISIBLE);
						iv_answer_list.setVisibility(View.VISIBLE);
					}
					answerInfos = (ArrayList<AnswerInfo>) result.getMap().get(
							"Answer");
					if (answerInfos != null && answerInfos.size() > 0) {
						tv_answer_list.setVisibility(View.VISIBLE);
						iv_answer_list.setVisibility(View.VISIBLE);
					}
				} else {
						// Here the content frame is GONE, while a null result leaves it INVISIBLE.
						// Either way the user can tap the error view to retry.
						ll_error.setVisibility(View.VISIBLE);
						fr_root.setVisibility(View.GONE);
						ll_answer.setVisibility(View.GONE);
						toast("网络连接超时，请稍后再试！");
				}
			} else {
				ll_error.setVisibility(View.VISIBLE);
				fr_root.setVisibility(View.INVISIBLE);
				ll_answer.setVisibility(View.GONE);
				toast("网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * Routes taps on the error view (retry the load), the answer-list link and the answer button.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_error:
				new GetDetailAsk().execute("74.aspx");
				break;
			case R.id.tv_answer_list:
				// Passes the loaded question fields on so the list page can show the question
				// without fetching it again.
				Intent intent = new Intent(mContext, AnswerActivity.class);
				intent.putExtra("askId", askID);
				intent.putExtra("title", askinfo.Title);
				intent.putExtra("askname", askinfo.AskUserName);
				intent.putExtra("askdate", askinfo.AskDate);
				intent.putExtra("content", askinfo.Content);
				startActivityForAnima(intent);
				break;
			case R.id.btn_answer:
				Analytics.trackEvent("新房帮app-2.4.0-","点击","回答");
				sendAswer();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posts the answer and finishes the page only when the server replies with code 100.
	 */
	private class SendAnswerAsk extends AsyncTask<String, Void, solrinor.app.xfb.entity.Result> {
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
			dialog = Utils.showProcessDialog(mContext, "答案提交中，请稍侯...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SendAnswerAsk.this.cancel(true);
				}
			});
		}

		protected solrinor.app.xfb.entity.Result doInBackground(String... params) {

			try {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("askid", askID);
				// The answering user's id is sent only when a user with a non-empty id is logged
				// in; otherwise that parameter is left out.
				if (userInfo != null&& !StringUtils.isNullOrEmpty(userInfo.userid)) {
					maps.put("answeruserid", userInfo.userid);
				}
				maps.put("title", askinfo.Title);
				maps.put("score", askinfo.Score);
				maps.put("city", city);
				maps.put("content", send_content);
				maps.put("channelusername", "world");
				maps.put("ip", "127.0.0.1");
				// The result is parsed from the XML into a Result bean, and any exception becomes
				// null.
				return getBeanByPullXml("76.aspx", maps,solrinor.app.xfb.entity.Result.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(solrinor.app.xfb.entity.Result result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result or empty code shows the no-network toast. Codes 101 to 108 show the
			// server's message. Any other code shows nothing and leaves the page open.
			if (result != null && !StringUtils.isNullOrEmpty(result.code)) {
				if (result.code.equals("100")) {
					// Clearing the box before finishing keeps the posted text from showing again
					// if the page is reused.
					et_answer.setText("");
					toast("回答成功！");
					finish();
				} else if (result.code.equals("103")) {
					toast(result.message);
				} else if (result.code.equals("101")) {
					toast(result.message);
				} else if (result.code.equals("102")) {
					toast(result.message);
				} else if (result.code.equals("104")) {
					toast(result.message);
				} else if (result.code.equals("105")) {
					toast(result.message);
				} else if (result.code.equals("106")) {
					toast(result.message);
				} else if (result.code.equals("107")) {
					toast(result.message);
				} else if (result.code.equals("108")) {
					toast(result.message);
				}
			} else {
				toast("尚未连接网络，请确认网络连接!", 1000);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
