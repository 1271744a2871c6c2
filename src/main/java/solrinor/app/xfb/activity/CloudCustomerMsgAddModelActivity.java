/*
 * Adds a custom SMS template. The user enters a title and content, and the header save button
 * checks that both are non-empty after trimming before starting SaveModelAsy. The task posts the
 * creator's id and name, the title, the content and Type "2" to NetConstants.HTTP_URL_XF plus
 * "401.aspx", then parses the XML reply. A result of "100" toasts success and finishes the
 * activity; otherwise the server message or a fallback text is shown. A TextWatcher on the title
 * trims illegal input as it is typed.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.SmsInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 
 * @Description: 短信中心--添加短信模板
 */
public class CloudCustomerMsgAddModelActivity extends BaseActivity{

	private String Tag = "blj";

	/**
	 * @Fields progressdialog : 进度显示框
	 */
	private Dialog progressdialog;

	/**
	 * @Fields dataAsy : 数据加载异步类
	 */
	private SaveModelAsy dataAsy;

	/**
	 * @Fields ll_error : 加载错误时显示此布局
	 */
	private LinearLayout ll_error;

	/**
	 * @Fields sv_body : 内容布局
	 */
	private ScrollView sv_body;

	/**
	 * @Fields info : 短信详情
	 */
	private SmsInfo info = null;

	/**
	 * @Fields et_msg_content : 短信内容
	 */
	private EditText et_msg_content;

	/**
	 * @Fields et_msg_model_name : 短信模板标题
	 */
	private EditText et_msg_model_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_msg_add_model, 1);
		setTitle("返回", "添加自定义短信模板", "保存");
		initViews();
		registerListner();
	}

	/**
	 * @Description: 注册监听器
	 * @return void
	 */
	private void registerListner() {
		ll_error.setOnClickListener(this);
		
		// 输入框筛选字符
		et_msg_model_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// Only the last character is removed. setText fires afterTextChanged again, so the
				// check repeats on the shorter text, and pasted text with an illegal character is
				// cut from the end until what remains passes validateLegalString or is empty.
				if (!StringUtils.isNullOrEmpty(content) && !StringUtils.validateLegalString(content)) {
					toast("请输入合法字符！");
					et_msg_model_name.setText(content.subSequence(0, content.length() - 1));
				}

			}
		});
	}

	/**
	 * @Description: 初始化控件
	 * @return void
	 */
	private void initViews() {
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		sv_body = (ScrollView) findViewById(R.id.sv_body);
		et_msg_content = (EditText) findViewById(R.id.et_msg_content);
		et_msg_content.setHint("编辑模板内容");
		et_msg_model_name = (EditText) findViewById(R.id.et_msg_model_name);

		// Shows the form body and the header save button that onClick handles.
		sv_body.setVisibility(View.VISIBLE);
		baseLayout.head_right.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the activity is destroyed while a save is still running, so the
		// dialog does not outlive its window.
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
			progressdialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_right:
			// Text is trimmed, so a title of only spaces is rejected. break skips the save but
			// still reaches super.onClick.
			String title = et_msg_model_name.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(title)) {
				toast("请录入自定义模板的标题！");
				break;
			}
			String content = et_msg_content.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(content)) {
				toast("请录入自定义模板内容！");
				break;
			}
			requestData(title, content);
			break;
		}
		super.onClick(v);
	}

	/**
	 * @Description: 请求数据
	 * @param title
	 * @param content
	 */
	private void requestData(String title, String content) {
		// Any earlier task is cancelled before a new one starts, so only the latest save is
		// tracked in dataAsy.
		if (this.dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new SaveModelAsy(title, content);
		dataAsy.execute(new String[] { "401.aspx" });
	}

	/** 模板保存异步类 **/
	class SaveModelAsy extends AsyncTask<String, Void, QueryScoreResult<SmsInfo>> {

		/**
		 * @Fields isCancel : 是否取消
		 */
		private boolean isCancel;

		/**
		 * @Fields content : 短信内容
		 */
		private String content;

		/**
		 * Title and content are captured when the user clicks, so later edits to the fields do not
		 * change this request.
		 */
		public SaveModelAsy(String title, String content) {
			this.content = content;
			this.title = title;
		}

		/**
		 * @Fields title : 短信标题
		 */
		private String title;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = Utils.showProcessDialog(mContext, "数据保存中,请稍候...");
			// The dismiss listener is empty, so closing the dialog does not cancel the save.
			progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected QueryScoreResult<SmsInfo> doInBackground(String... params) {
			// isCancel is checked only here, before the request is sent.
			if (params == null || params[0] == null || isCancel) {
				return null;
			}

			QueryScoreResult<SmsInfo> result = null;
			try {
				String method = NetConstants.HTTP_URL_XF + params[0];
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("CreatedUserID", mApp.getUserInfo_Xfb().userid);
				pairs.put("CreatedUserName", mApp.getUserInfo_Xfb().realname);
				pairs.put("Title", title);
				pairs.put("Content", content);
				// Type is always "2" for templates created on this screen.
				pairs.put("Type", "2");

				NetManager manager = new NetManager();
				String xml = manager.getContentByString(manager.createPostRequest(method, pairs));
				// The reply is parsed as a QueryScoreResult, reading "list" elements into SmsInfo.
				// Any exception leaves result null.
				result = XmlParserManager.getQueryScoreResult(xml, "list", SmsInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<SmsInfo> result) {
			super.onPostExecute(result);
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			// Null means the request failed or threw. Otherwise only "100" counts as success; any
			// other code shows the server message, or "添加失败，请重试" when that message is empty.
			if (result != null) {
				// 正确的返回结果回来了
				if ("100".equals(result.result)) {
					// 成功插入
					toast("保存成功！");
					finish();
				} else {
					// 插入失败
					toast(StringUtils.isNullOrEmpty(result.message) ? "添加失败，请重试" : result.message);
				}
			} else {
				// 未取得结果
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
}
