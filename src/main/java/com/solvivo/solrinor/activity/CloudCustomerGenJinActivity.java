/*
 * Screen for recording one follow-up note on a customer and sending it to the server. onCreate
 * reads the customer from the launching intent, fills in the name and salutation, and keeps a live
 * character counter on the note field. Tapping the header's right-hand item checks that the note
 * is not empty, stores it in genjin, and then starts SaveDetailAsy with that text. The task shows
 * a progress dialog, posts the user id, the customer's contactid and the note, and closes the
 * screen only when the reply code is "13600". The info field is shared by setup and the background
 * task, so the task relies on onCreate having returned with info set.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.app.view.SolvivoDialog;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 客户跟进
 * 
 */
public class CloudCustomerGenJinActivity extends BaseActivity{
	private EditText et_cloud_genjin;
	private int statusbarHeight = 0;
	/**
	 * The six state buttons form one single-choice group styled by chageBtnState; none of them is
	 * looked up in initView.
	 */
	private Button btn_cloud_genjin_mortgage, btn_cloud_genjin_payall, btn_cloud_genjin_maxsure,btn_cloud_genjin_minsure, btn_cloud_genjin_comein, btn_cloud_genjin_callin;
	/**
	 * Text of the state button last chosen in chageBtnState; it stays at its previous value when
	 * the selection is cleared with -1.
	 */
	private String currentBtn="";
	private TextView tv_cloud_genjin_msg_num,tv_customer_name,tv_customer_sex;
	private LinearLayout ll_header_right;
	private MyCustomerInfo info;
	/**
	 * Note text captured by isValid just before a save; onClick hands it to the task, so it must
	 * be read after isValid runs.
	 */
	private String genjin = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cloud_customer_genjin, 1);
		setTitle("返回", "客户跟进", "保存");
		initData();
		// finish() in initData only schedules the close and does not stop onCreate, so this early
		// return keeps initView and setData from running with no customer.
		if (info == null) {
			return;
		}
		initView();
		registerListener();
		// The keyboard stays hidden when the screen opens, and the window resizes rather than pans
		// when the keyboard is shown.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setData(info);

	}

	/**
	 * Reads the customer passed under the "info" extra; if it is absent or reading it throws, a
	 * toast is shown and the page is asked to finish.
	 */
	private void initData() {
		try {
			info = (MyCustomerInfo) getIntent().getSerializableExtra("info");
			if (info == null) {
				toast("请求失败请重试！");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast("请求失败请重试！");
			finish();
		}
	}

	/**
	 * Shows "暂无" when the customer has no real name. Gender "1" (after trimming) maps to "先生", any
	 * other non-empty value to "女士", and an empty value leaves the field blank. The counter starts
	 * at "0/100".
	 */
	private void setData(MyCustomerInfo info) {
		if (StringUtils.isNullOrEmpty(info.realname)) {
			tv_customer_name.setText("暂无");
		} else {
			tv_customer_name.setText(info.realname);
		}
		if (StringUtils.isNullOrEmpty(info.gender)) {
			tv_customer_sex.setText("");
		} else if ("1".equals(info.gender.trim())) {
			tv_customer_sex.setText("先生");
		} else {
			tv_customer_sex.setText("女士");
		}
		tv_cloud_genjin_msg_num.setText("0/100");
	}

	private void registerListener() {
		// Only the save item in the header is routed to this activity's onClick from here; the
		// other header views are wired up by BaseActivity, if at all.
		ll_header_right.setOnClickListener(this);
		et_cloud_genjin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the trimmed length, so "  ab " displays "2/100". Empty text
				// resets it to "0/100" instead of computing a length.
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					tv_cloud_genjin_msg_num.setText(s.toString().trim().length() + "/100");
				} else {
					tv_cloud_genjin_msg_num.setText("0/100");
				}
			}
		});
	}

	private void initView() {
		et_cloud_genjin = (EditText) findViewById(R.id.et_cloud_genjin);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);
		tv_cloud_genjin_msg_num = (TextView) findViewById(R.id.tv_cloud_genjin_msg_num);
		ll_header_right = (LinearLayout) findViewById(R.id.ll_header_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_header_right:
			// isValid has to run first because it is what copies the field's text into genjin, and
			// the new task reads that value when it is built.
			if (isValid()) {
				// The endpoint name goes in as the first execute parameter, so doInBackground
				// reads it as params[0].
				new SaveDetailAsy(genjin).execute("244.aspx");
			}
			break;

		default:
			break;
		}
		// Every click, including the save item, is also passed on to BaseActivity afterwards.
		super.onClick(v);
	}

	/**
	 * Gives the button with the matching id the selected background and white text, and the other
	 * five the plain background and grey text. Passing -1 (or any id outside the group) skips the
	 * text lookup and falls into the default branch, which resets all six to the plain style. Any
	 * other id that is not -1 must belong to a Button, because findViewById's result is cast to
	 * Button.
	 */
	private void chageBtnState(int selectid) {
		if (selectid != -1) {
			final Button view = (Button) findViewById(selectid);
			currentBtn = view.getText().toString();
		}
		switch (selectid) {
		case R.id.btn_cloud_genjin_mortgage:
			btn_cloud_genjin_mortgage.setBackgroundResource(R.drawable.cloud_genjin_state_selected);
			btn_cloud_genjin_mortgage.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_genjin_payall.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_payall.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_maxsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_maxsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_minsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_minsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_comein.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_callin.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_genjin_payall:
			btn_cloud_genjin_mortgage.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_mortgage.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_payall.setBackgroundResource(R.drawable.cloud_genjin_state_selected);
			btn_cloud_genjin_payall.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_genjin_maxsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_maxsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_minsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_minsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_comein.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_callin.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_genjin_maxsure:
			btn_cloud_genjin_mortgage.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_mortgage.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_payall.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_payall.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_maxsure.setBackgroundResource(R.drawable.cloud_genjin_state_selected);
			btn_cloud_genjin_maxsure.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_genjin_minsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_minsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_comein.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_callin.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_genjin_minsure:
			btn_cloud_genjin_mortgage.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_mortgage.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_payall.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_payall.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_maxsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_maxsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_minsure.setBackgroundResource(R.drawable.cloud_genjin_state_selected);
			btn_cloud_genjin_minsure.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_genjin_comein.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_callin.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_genjin_comein:
			btn_cloud_genjin_mortgage.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_mortgage.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_payall.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_payall.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_maxsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_maxsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_minsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_minsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_comein.setBackgroundResource(R.drawable.cloud_genjin_state_selected);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(R.color.white));
			btn_cloud_genjin_callin.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		case R.id.btn_cloud_genjin_callin:
			btn_cloud_genjin_mortgage.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_mortgage.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_payall.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_payall.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_maxsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_maxsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_minsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_minsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_comein.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_callin.setBackgroundResource(R.drawable.cloud_genjin_state_selected);
			btn_cloud_genjin_callin.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			btn_cloud_genjin_mortgage.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_mortgage.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_payall.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_payall.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_maxsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_maxsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_minsure.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_minsure.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_comein.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_comein.setTextColor(getResources().getColor(R.color.gray_text));
			btn_cloud_genjin_callin.setBackgroundResource(R.drawable.cloud_genjin_state);
			btn_cloud_genjin_callin.setTextColor(getResources().getColor(R.color.gray_text));
			break;
		}
	}

	/* 校验数据输入合法化 */
	private boolean isValid() {
		// Only a null or empty note is rejected; the untrimmed text is what gets stored and sent.
		boolean istrue = true;
		genjin = et_cloud_genjin.getText().toString();
		if (StringUtils.isNullOrEmpty(genjin)) {
			toast("请输入跟进内容！");
			istrue = false;
		}
		return istrue;
	}

	/**
	 * 获取状态栏高度
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the top of the visible part of the window, which is where the status bar
		// ends; the value is worked out again on every focus change.
		statusbarHeight = frame.top;
		if (statusbarHeight == 0) {
			// Falls back to 48 when the window has not been laid out yet and reports a top of 0.
			statusbarHeight = 48;
		}
	}

	/**
	 * 判断特殊字符
	 */
	public boolean stringFilter(String str) {
		// A character class made up of ASCII punctuation and its full-width Chinese forms; because
		// it is a class, a single match anywhere in the string is enough.
		String regEx = "[`@#$%^&*()+=|{}':;',\\[\\].<>/@#￥%……&*（）——+|{}【】‘；：”“’]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// Returns true when at least one listed character occurs, so "a@b" gives true and "abc"
		// gives false; an empty string gives false.
		return m.find();
	}
	/**
	 * 确认对话框，确定后关闭页面
	 */
	private void simpleDialog(String str) {
		// The positive button dismisses the dialog and closes the page, while the negative button
		// only dismisses it.
		new SolvivoDialog.Builder(mContext).setTitle("提示").setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 直接保存资料
	 */
	class SaveDetailAsy extends AsyncTask<String, Void, QueryScoreResult> {
		/**
		 * Progress dialog created in onPreExecute; both onCancelled and onPostExecute dismiss it.
		 */
		private Dialog dialog;
		/**
		 * Set in onCancelled; doInBackground checks it only once, before it builds the request.
		 */
		private boolean isCancel;
		/**
		 * The note is copied at construction, so later edits to the text field or to the
		 * activity's genjin do not change the request being sent.
		 */
		private String genjin;

		public SaveDetailAsy(String genjin) {
			super();
			this.genjin = genjin;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismissing here also fires the dismiss listener, which calls cancel again; AsyncTask
			// ignores a cancel on a task that is already cancelled.
			dialog.dismiss();
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// If the progress dialog is closed in any way, for example from the back key, the task
			// is cancelled; AsyncTask then calls onCancelled instead of onPostExecute.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SaveDetailAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected QueryScoreResult doInBackground(String... params) {
			QueryScoreResult result = null;

			// A missing endpoint name or a cancel flag that is already set returns null before any
			// network work starts.
			if (params == null || params[0] == null) {
				return null;
			} else if (isCancel) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().userid);
				// Reads info from the enclosing activity, which onCreate guarantees is non-null
				// before a save can be triggered.
				map.put("contactid", CloudCustomerGenJinActivity.this.info.contactid);
				map.put("desc_text", genjin);

				// Posts the three fields to the endpoint and parses the XML reply into a
				// QueryScoreResult; any exception falls through to the null return below.
				result = HttpApi.getBeanByPullXml(params[0], map, QueryScoreResult.class);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(QueryScoreResult result) {
			super.onPostExecute(result);
			// The dialog may already be gone if it was dismissed, so it is checked before being
			// dismissed here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// Only the code "13600" counts as success and closes the screen; any other code
				// keeps the screen open and shows the server's message.
				if (result.result.equals("13600")) {
					Utils.toast(mContext, "添加跟进成功！", true);
					finish();
				} else {
					Utils.toast(mContext, result.message, true);
				}

			} else {
				// A null result covers every failure that doInBackground swallows, such as a
				// parsing exception or a missing parameter, so this network message is shown for
				// all of them.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}

		}

	}
}
