/*
 * Loads a default SMS template for one customer, lets the user edit it or pick another template,
 * and posts the message to the server. onCreate reads the customer from the intent, then
 * requestData runs GetDetailAsy. Only a non-empty template list reveals the body and the header
 * send action, and it stores the first template in info. The send action starts SendMsgAsy, which
 * combines the logged-in user, the customer, info's template id and title and the edited text, and
 * closes the screen on success. Both tasks share progressdialog, which onDestroy also dismisses.
 */
package solrinor.app.xfb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;

import solrinor.app.xfb.entity.MyCustomerInfo;
import solrinor.app.xfb.entity.QueryScoreResult;
import solrinor.app.xfb.entity.SmsInfo;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.net.NetConstants;
import solrinor.app.xfb.net.NetManager;
import solrinor.app.xfb.utils.StringUtils;
import solrinor.app.xfb.utils.Utils;

/**
 * 免费短信
 * 
 * */
public class CloudCustomerSendMsgActivity extends BaseActivity {
	private LinearLayout ll_error = null;
	private ScrollView sv_body = null;
	/**
	 * At most one load task runs at a time, because requestData cancels the previous one before
	 * replacing it.
	 */
	private GetDetailAsy dataAsy = null;
	private SendMsgAsy sendAsy = null;
	private TextView tv_nodata = null;
	/**
	 * Set by a successful load or by a template picked in the list screen. SendMsgAsy reads its
	 * templateid and title, so sending relies on it being set.
	 */
	private SmsInfo info = null;// 查询到的短信信息
	/**
	 * Read from the intent extra "info" in initViews. It supplies the receiver phone and name and
	 * the newcode, aid and mallid parameters of the send request.
	 */
	private MyCustomerInfo myCutomer = null;// 短信发送给谁
	private TextView tv_msg;// 短信标题
	private EditText et_msg_content;// 短信内容
	private Button btn_msg;
	private RelativeLayout rl_msg;
	private Dialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.xfb_cloud_customer_send_msg, 1);
		setTitle("返回", "免费短信", "发送");
		initViews();
		registerListner();
		requestData();
	}

	private void registerListner() {
		ll_error.setOnClickListener(this);
		btn_msg.setOnClickListener(this);
		rl_msg.setOnClickListener(this);
	}

	private void initViews() {
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		sv_body = (ScrollView) findViewById(R.id.sv_body);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		et_msg_content = (EditText) findViewById(R.id.et_msg_content);
		btn_msg = (Button) findViewById(R.id.btn_msg);
		rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		sv_body.setVisibility(View.GONE);// 数据请求前都隐藏
		tv_nodata.setVisibility(View.GONE);// 数据请求前都隐藏
		myCutomer = (MyCustomerInfo) getIntent().getSerializableExtra("info");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressdialog !=null && progressdialog.isShowing()){
			progressdialog.dismiss();
			progressdialog=null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_error:// 数据加载失败,点击重新加载
			requestData();
			break;
		// Empty or whitespace-only text is rejected here, so SendMsgAsy always gets trimmed,
		// non-empty content.
		case R.id.ll_header_right:// 发送短信
			String msg_content = et_msg_content.getText().toString().trim();
			if (StringUtils.isNullOrEmpty(msg_content)) {
				toast("请输入短信内容！");
				break;
			}
			SendMsg(msg_content);
			break;
		case R.id.rl_msg:// 短信模板
			Intent intent = new Intent(this,
					CloudCustomerMsgModellistActivity.class);
			// Request code 101 is matched in onActivityResult.
			startActivityForResultAndAnima(intent, 101);
			break;
		case R.id.btn_msg:// 短信记录
			intent = new Intent(this, CloudCustomerMsgRecordllistActivity.class);
			intent.putExtra("srcphone", mApp.getUserInfo_Xfb().telephone);// 置业顾问手机号
			intent.putExtra("desphone", myCutomer.mobile);// 客户手机号
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
		// Every click is also passed on to BaseActivity after the local handling.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 101. Any other result, such as backing
		// out of the list, leaves the current template and text untouched.
		if (requestCode == 101 && resultCode == 101) {
			if (data != null && data.getSerializableExtra("sel") != null) {
				info = (SmsInfo) data.getSerializableExtra("sel");
				et_msg_content.setText(info.content);
				// Moves the cursor to the end of the inserted text.
				et_msg_content.setSelection(et_msg_content.getText().toString()
						.length());
				tv_msg.setText(info.title);
			}
		}
	}

	/**
	 * 发送数据请求获取页面消息
	 * */
	private void requestData() {
		// Hides the send action until a load succeeds with at least one template, so the action
		// only appears once info has been filled from the server.
		baseLayout.head_right.setVisibility(View.GONE);
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute("407.aspx");
	}

	/**
	 * 发送短信
	 * */
	private void SendMsg(String msg_content) {
		// Cancels a send that is still in flight, so only the newest content is posted.
		if (sendAsy != null) {
			sendAsy.cancel(true);
			sendAsy = null;
		}
		sendAsy = new SendMsgAsy(msg_content);
		sendAsy.execute("404.aspx");
	}

	class GetDetailAsy extends
			AsyncTask<String, Void, QueryScoreResult<SmsInfo>> {
		/**
		 * Checked at the start of doInBackground to skip the request.
		 */
		private boolean isCancel = false;

		/**
		 * Runs instead of onPostExecute when the task is cancelled, so it has to dismiss the
		 * shared dialog itself.
		 */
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
			// Stored in the shared field, so onDestroy and the other task's callbacks dismiss
			// whichever dialog was shown last.
			progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface paramDialogInterface) {
				}
			});
		}

		@Override
		protected QueryScoreResult<SmsInfo> doInBackground(String... params) {
			QueryScoreResult<SmsInfo> result = null;
			// A null result is treated by onPostExecute as a network failure.
			if (params == null || params[0] == null || isCancel) {
				return result;
			}
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("Code", "1");
				// Parses the reply's "template" elements into SmsInfo objects. Any exception
				// leaves result null.
				result = HttpApi.getQueryScoreResultByPullXml(params[0], maps,
						"template", SmsInfo.class);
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
			// Any non-null result hides the retry area, even when the server reports an error.
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				// "100" with templates fills the editor from the first one and shows the send
				// action. "100" with an empty list and "103" both show the no-data text instead.
				if ("100".equals(result.result)) {
					if (result.getList() != null && result.getList().size() > 0) {
						tv_nodata.setVisibility(View.GONE);
						sv_body.setVisibility(View.VISIBLE);
						baseLayout.head_right.setVisibility(View.VISIBLE);
						info = result.getList().get(0);
						et_msg_content.setText(info.content);
						et_msg_content.setSelection(et_msg_content.getText()
								.toString().length());
						tv_msg.setText(info.title);
					} else {
						sv_body.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
				} else if ("103".equals(result.result)) {// 没有数据
					sv_body.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
				} else {
					// Other codes keep the current views and only toast the server message, or a
					// generic retry text when that message is empty.
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message)?"获取失败请重试！":result.message, true);
				}
			} else {
				// A null result means the request did not complete. The retry area is shown, and
				// tapping it calls requestData again.
				ll_error.setVisibility(View.VISIBLE);
				sv_body.setVisibility(View.GONE);
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}

	}

	class SendMsgAsy extends
			AsyncTask<String, Void, QueryScoreResult<SmsInfo>> {
		private boolean isCancel = false;
		private String msg_content;

		public SendMsgAsy(String msg_content) {
			// Captured at click time, so edits made while the request runs are not sent.
			this.msg_content = msg_content;
		}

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
			progressdialog = Utils.showProcessDialog(mContext, "短信发送中,请稍候...");
			progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface paramDialogInterface) {
				}
			});
		}

		@Override
		protected QueryScoreResult<SmsInfo> doInBackground(String... params) {
			QueryScoreResult<SmsInfo> result = null;
			if (params == null || params[0] == null || isCancel) {
				return result;
			}
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("SendUserID", mApp.getUserInfo_Xfb().userid);
				maps.put("SendUserName", mApp.getUserInfo_Xfb().realname);
				maps.put("SendUserPhone", mApp.getUserInfo_Xfb().telephone);
				maps.put("ReceiverPhone", myCutomer.mobile);
				maps.put("ReceiverRealname", myCutomer.realname);
				// The template id and title come from info while the content comes from the
				// editor, so an edited text still carries the template reference.
				maps.put("TemplateID", info.templateid);
				maps.put("Title", info.title);
				maps.put("Content", msg_content);
				maps.put("Newcode", myCutomer.newcode);
				maps.put("AID", myCutomer.aid);
				maps.put("MallID", myCutomer.mallid);
				// The endpoint name is appended to the base address in NetConstants, and the
				// parameters go out as a POST body.
				String sendUri = NetConstants.HTTP_URL_XF + params[0];
				NetManager netManager = new NetManager();
				String sendResult = netManager.getContentByString(netManager.createPostRequest(sendUri, maps));
				// The reply's "list" element is parsed into the same result type as the load. An
				// exception while building or sending leaves result null.
				result = XmlParserManager.getQueryScoreResult(sendResult,
						"list", SmsInfo.class);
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
			if (result != null) {
				// Only "100" counts as sent and closes the screen. Otherwise the text stays in the
				// editor for another try.
				if ("100".equals(result.result)) {
					toast("发送成功！");
					finish();
				} else {
					toast(StringUtils.isNullOrEmpty(result.message)?"发送失败，请重试":result.message);
				}
			} else {
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}

	}

}
