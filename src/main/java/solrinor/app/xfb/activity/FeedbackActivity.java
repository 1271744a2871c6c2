/*
 * Shows a feedback form and, when a user is logged in, posts the entered text together with a
 * contact value, profile fields and device details to the server. onCreate lays out the screen,
 * then initViews binds the views and click handlers, then registerListener adds the watcher on the
 * contact field. The header's right icon runs dealFeed, which validates the text, builds a string
 * map and hands it to FeedbackAsy. FeedbackAsy shows a progress dialog, sends the map through
 * HttpApi.getBeanByPullXml off the main thread, and turns the returned result code into a toast,
 * closing the screen for some codes. The phone label and phone icon open the dialer.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import solrinor.app.xfb.entity.QueryResult;
import solrinor.app.xfb.entity.UserInfo;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;
import solrinor.app.xfb.utils.analytics.Analytics;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {
	/**
	 * Feedback text and contact value are read into content and emailorphone only when dealFeed
	 * runs.
	 */
	private EditText et_feedback;
	private EditText et_emailorphone;
	private ImageView iv_header_left;
	private ImageView iv_header_right;
	private TextView tv_telephone;
	private ImageView iv_phone;
	private String content;
	private String emailorphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.showPageView("新房帮app-2.6.1-意见反馈页");
		setContentView(R.layout.feedback);
		initViews();
		registerListener();
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// Mode 0 is the header back action.
		if (mode == 0) {
			Analytics.trackEvent("新房帮app-2.6.1-意见反馈页", "点击", "返回");
			finish();
		}
	}

	private void registerListener() {
		et_emailorphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the contact field sets its font size to 17sp, whatever the new text
				// is.
				et_emailorphone.setTextSize(17f);
			}
		});
	}

	private void initViews() {
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_emailorphone = (EditText) findViewById(R.id.et_emailorphone);
		iv_header_left = (ImageView) findViewById(R.id.iv_header_left);
		iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);

		// Unlike handleHeaderEvent, this back icon finishes without sending an analytics event.
		iv_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		iv_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-意见反馈页", "点击", "保存");
				dealFeed();
			}
		});

		tv_telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("新房帮app-2.6.1-意见反馈页", "点击", "客服电话");
				Intent callIntent = new Intent();
				// Drops the first five characters of the label and dials the rest. Label text
				// shorter than five characters throws StringIndexOutOfBoundsException.
				String phongNum1 = tv_telephone.getText().toString().substring(5);// 客服电话
				UtilsLog.e("phone", phongNum1);
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed and the user still has to press call.
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phongNum1));
				// 启动
				startActivity(phoneIntent);
			}
		});
		iv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent();
				String phongNum1 = "4001234567";// 客服电话
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phongNum1));
				// 启动
				startActivity(phoneIntent);
			}
		});
	}

	/**
	 * Validates the feedback text and sends it together with the entered contact, the user's
	 * profile and device details.
	 */
	private void dealFeed() {
		// Both fields are read on every submit, so edits made after a failed attempt are picked
		// up.
		content = et_feedback.getText().toString();
		emailorphone = et_emailorphone.getText().toString();

		if (StringUtils.isNullOrEmpty(content)) {
			toast("请输入反馈内容！");
		} else if (content.length() > 1000) {
			toast("內容不能多于500字！");
		} else {
			// 客户反馈数据
			HashMap<String, String> map = new HashMap<String, String>();
			UserInfo u = mApp.getUserInfo();
			// Without a logged-in user, nothing is sent and no message is shown.
			if (u != null) {
				// 意见反馈页面 1040 写死
				map.put("page", "1040");

				map.put("city", u.city);
				map.put("username", u.username);
				map.put("email", emailorphone.contains("@") ? emailorphone : u.email);
				map.put("tel", !StringUtils.isNullOrEmpty(emailorphone) && !emailorphone.contains("@") ? emailorphone : u.telephone);
				map.put("comment", content);
				map.put("backurl", "");
				// 基本信息
				map.put("mobilemodel", Build.MODEL);
				map.put("mobilesystem", Build.VERSION.RELEASE);
				PackageInfo packageInfo;
				try {
					// If the package cannot be looked up, "1.0.0" is reported as the app version
					// instead.
					packageInfo = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
					map.put("mobileversion", packageInfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					map.put("mobileversion", "1.0.0");
					e.printStackTrace();
				}
				map.put("mobileproduct", "android_xfb");
				// The network type comes from Utils.getApnType for the current context.
				map.put("mobilenetwork", Utils.getApnType(mContext));
				map.put("messagename", "feeback");
				new FeedbackAsy().execute(map);

			}
		}
	}

	/**
	 * Runs one submission: onPreExecute shows the dialog on the main thread, doInBackground does
	 * the request, and onPostExecute dismisses the dialog before reporting.
	 */
	class FeedbackAsy extends AsyncTask<HashMap<String, String>, Void, QueryResult> {
		/**
		 * Holds the progress dialog from onPreExecute so onPostExecute can dismiss it.
		 */
		Dialog dialog = null;

		@Override
		protected void onPostExecute(QueryResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Result codes: "100" success and "002" duplicate close the screen, "003" also closes
			// it, and "000" keeps it open for a retry. Any other code shows nothing and keeps the
			// screen open. A null result is reported as a timeout.
			if (result != null && result.result != null) {
				if("100".equals(result.result)){
					Utils.toast(mContext, "提交成功,示例网非常感谢您的反馈!");
					finish();
				}else if("000".equals(result.result)){
					Utils.toast(mContext, "提交失败,请您重试!");
				}else if("002".equals(result.result)){
					Utils.toast(mContext, "相同内容不能重复提交!");
					finish();
				}else if("003".equals(result.result)){
					Utils.toast(mContext, "您提交得太频繁啦,请坐下来喝杯茶休息会!");
					finish();
				}
			}else{
				Utils.toast(mContext, "网络连接超时，请稍后再试!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在提交...");
		}

		@Override
		protected QueryResult doInBackground(HashMap<String, String>... params) {
			QueryResult result = null;
			// A null map returns null, which is reported as a timeout.
			if (params[0] == null)
				return result;
			try {
				// Any exception from the request or parsing is printed and swallowed, leaving
				// result null, so the user sees the timeout toast.
				result = HttpApi.getBeanByPullXml(params[0], QueryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	}
}
