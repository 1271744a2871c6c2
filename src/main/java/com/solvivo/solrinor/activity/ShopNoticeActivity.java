/*
 * Lets the user view and edit a shop notice of at most 100 characters. Each time the screen
 * resumes, RequestDataAsy sends a getnotice request for the current user and bound newcode, and
 * fills the text box from the reply. The submit button sends the box text back through
 * SubmitDataAsy as an editnotice request. Both tasks share the dialog field: each shows a progress
 * dialog before its request and dismisses it when done, and dismissing that dialog cancels the
 * task. Failures end in a toast rather than an exception.
 */
package com.solvivo.solrinor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.ShopNotice;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

/**
 * 店铺公告
 */
public class ShopNoticeActivity extends BaseActivity {
	private Button btn_sub;
	private EditText et_content;
	private TextView tv_updateTime;
	/**
	 * Progress dialog of whichever task started last; both tasks assign and dismiss it, so only
	 * the newest dialog is reachable from here.
	 */
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-编辑页-店铺公告页");
		setContentView(R.layout.shop_notice);
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		// Keeps the keyboard hidden on entry and resizes the window content when the keyboard
		// opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		tv_updateTime = (TextView) findViewById(R.id.tv_updateTime);
		btn_sub = (Button) findViewById(R.id.btn_sub);
	}

	private void registerListener() {
		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSub();
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts any overflow down to the first 100 characters, so pasting 120 keeps 100.
				// setText re-enters this watcher, but the new length of 100 fails the test, so it
				// runs only once more.
				if (s.length() > 100) {
					CharSequence charSequence = s.subSequence(0, 100);
					et_content.setText(charSequence);
					et_content.setSelection(charSequence.length());
					Utils.toast(mContext, "不能超过100个字!");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void display() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built in onResume rather than onCreate, so the notice is fetched again each time the
		// screen comes back to the front.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "getnotice");
		map.put("userid", mApp.getUserInfo().userid);
		map.put("newcode", mApp.getUserInfo().bindnewcode);
		new RequestDataAsy().execute(map);
	}

	/**
	 * 提交数据
	 */
	private void onSub() {
		Analytics.trackEvent("新房帮app-2.6.1-编辑页-店铺公告页", "点击", "确认修改");
		String content = et_content.getText().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "editnotice");
		map.put("userid", mApp.getUserInfo().userid);
		map.put("newcode", mApp.getUserInfo().bindnewcode);
		map.put("notice", content);
		new SubmitDataAsy().execute(map);
	}

	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, ShopNotice> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(ShopNotice result) {
			super.onPostExecute(result);
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "1900" is the reply code treated as success for the fetch. An empty notice
				// leaves the box untouched, and any other text replaces its contents.
				if ("1900".equals(result.result)) {
					if ("".equals(result.notice)) {
						tv_updateTime.setVisibility(View.GONE);
					} else {
						et_content.setText(result.notice);
						tv_updateTime.setVisibility(View.GONE);
					}
				} else {
					toast(result.message);
				}
			} else {
				// A null result means doInBackground got no parameters or caught an exception.
				toast("网络连接超时，请稍后再试!");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			// Dismissing the progress dialog cancels this task, so onCancelled runs instead of
			// onPostExecute.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}

			});
		}

		@Override
		protected ShopNotice doInBackground(HashMap<String, String>... params) {
			ShopNotice result = null;
			if ((params != null) && (params[0] != null)) {
				try {
					// Hands the parameter map to HttpApi and gets back a parsed ShopNotice; any
					// exception leaves result null.
					result = HttpApi.getBeanByPullXml(params[0], ShopNotice.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	class SubmitDataAsy extends AsyncTask<HashMap<String, String>, Void, QueryResult> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				// "2000" is the success code for an edit, unlike the "1900" checked by the fetch.
				if ("2000".equals(result.result)) {
					// On success the parent is notified through handlerWindow(100). The cast
					// requires this activity to run inside a MainActivity parent, because
					// getParent() is null for a top-level activity.
					Utils.toast(mContext, "店铺公告修改成功!");
					((MainActivity) getParent()).handlerWindow(100);
				} else {
					Utils.toast(mContext, result.message);
				}
			} else {
				Utils.toast(mContext, "网络连接超时，请稍后再试!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}

			});
		}

		@Override
		protected QueryResult doInBackground(HashMap<String, String>... params) {
			QueryResult result = null;
			if ((params != null) && (params[0] != null)) {
				try {
					result = HttpApi.getBeanByPullXml(params[0], QueryResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
}
