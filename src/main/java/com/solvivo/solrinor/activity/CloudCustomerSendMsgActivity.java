/*
 * Lets the user send a free SMS to the customer passed in the "info" intent extra. Opening the
 * screen loads the template list, puts the first template in the editor and only then shows the
 * header send button. Picking a template from the model list, which must return request and result
 * code 101, replaces the editor text. Sending posts the edited text together with the selected
 * template's id and title plus user and customer fields, and closes the screen on code "100". Both
 * tasks share the progressdialog field and the selected template in info.
 */
package com.solvivo.solrinor.activity;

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

import com.solvivo.app.entity.MyCustomerInfo;
import com.solvivo.app.entity.QueryScoreResult;
import com.solvivo.app.entity.SmsInfo;
import com.solvivo.app.manager.XmlParserManager;
import com.solvivo.app.net.HttpApi;
import com.solvivo.app.net.NetConstants;
import com.solvivo.app.net.NetManager;
import com.solvivo.app.utils.ShareUtils;
import com.solvivo.app.utils.StringUtils;
import com.solvivo.app.utils.Utils;
import com.solvivo.solrinor.BaseActivity;
import com.solvivo.solrinor.R;

import java.util.HashMap;
import java.util.Map;

public class CloudCustomerSendMsgActivity extends BaseActivity{
	
	private LinearLayout ll_error = null;	
	private ScrollView sv_body = null;
	private Button btn_msg;
	private TextView tv_msg;
	private EditText et_msg_content;
	private RelativeLayout rl_msg;
	
	/**
	 * One task of each kind is kept so that starting a new one can cancel the previous one first.
	 */
	private GetDetailAsy dataAsy = null;
	private SendMsgAsy sendAsy = null;
	private TextView tv_nodata = null;
	private Dialog progressdialog;
	/**
	 * Holds the selected template, set from the first loaded item or from the picked one;
	 * SendMsgAsy reads its templateid and title, but the content sent comes from the edit box, so
	 * user edits are kept.
	 */
	private SmsInfo info = null;
	
	/**
	 * Supplies the receiver's mobile, realname, newcode, aid and mallid for sending, and the
	 * mobile for the record list.
	 */
	private MyCustomerInfo myCutomer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cloud_customer_send_msg, 1);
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
		// Both stay hidden until GetDetailAsy decides whether the body or the no-data text is
		// shown.
		sv_body.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.GONE);
		
		myCutomer = (MyCustomerInfo) getIntent().getSerializableExtra("info");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressdialog != null && progressdialog.isShowing()){
			progressdialog.dismiss();
			progressdialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_error:
			requestData();
			break;
		// The header's right view acts as the send button; trimmed empty text only shows a toast
		// and nothing is sent.
		case R.id.ll_header_right:
			String msg_content = et_msg_content.getText().toString().trim();
			if(StringUtils.isNullOrEmpty(msg_content)){
				toast("请输入短信内容！");
				break;
			}
			SendMsg(msg_content);
			break;
		case R.id.rl_msg:
			Intent intent = new Intent(CloudCustomerSendMsgActivity.this,CloudCustomerMsgModellistActivity.class);
			// Request code 101 is matched in onActivityResult, which also requires result code
			// 101.
			startActivityForResultAndAnima(intent, 101);
			
			break;
		case R.id.btn_msg:
			Intent intent2 = new Intent(this,CloudCustomerMsgRecordllistActivity.class);
			// Passes the logged-in user's phone and the customer's mobile to the record list
			// screen.
			intent2.putExtra("srcphone", mApp.getUserInfo().telephone);
			intent2.putExtra("desphone", myCutomer.mobile);
			startActivityForAnima(intent2);
			break;
		default:
			break;
		}
		// Called after the switch so the base class still handles its own views, such as the other
		// header buttons.
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other codes, for example when the picker is left without a choice, keep the current
		// template and text.
		if(requestCode == 101 && resultCode == 101){
			if(data != null && data.getSerializableExtra("sel") != null){
				info = (SmsInfo) data.getSerializableExtra("sel");
				et_msg_content.setText(info.content);
				// Moves the cursor to the end of the new text.
				et_msg_content.setSelection(et_msg_content.getText().toString().length());
				tv_msg.setText(info.title);
			}
		}
	}

	private void requestData() {
		// The send button is hidden here and shown again only when a load returns at least one
		// template, so info is set before a send can start.
		baseLayout.head_right.setVisibility(View.GONE);
		// Cancels an earlier load, so a retry from the error layout does not leave two tasks
		// updating the same views.
		if (dataAsy != null) {
			dataAsy.cancel(true);
			dataAsy = null;
		}
		dataAsy = new GetDetailAsy();
		dataAsy.execute("407.aspx");
	}
	
	private void SendMsg(String msg_content) {
		if (sendAsy != null) {
			sendAsy.cancel(true);
			sendAsy = null;
		}
		sendAsy = new SendMsgAsy(msg_content);
		sendAsy.execute("404.aspx");
	}
	
	/**
	 * Loads templates with Code=1. A "100" result with items fills the editor, while "100" with no
	 * items or "103" shows the no-data text. Any other code toasts the server message or a
	 * default. A null result, caused by an exception or by cancellation before the request, shows
	 * the tappable error layout.
	 */
	class GetDetailAsy extends AsyncTask<String, Void, QueryScoreResult<SmsInfo>> {
		private boolean isCancel;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressdialog != null && progressdialog.isShowing()){
				progressdialog.dismiss();
			}
			// isCancel is checked only at the start of doInBackground, so it skips the request
			// only when the task is cancelled before it runs.
			this.cancel(true);
			isCancel = true;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = Utils.showProcessDialog(mContext, "数据获取中,请稍候...");
			progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			});
		}
		
		@Override
		protected QueryScoreResult<SmsInfo> doInBackground(String... params) {
			QueryScoreResult<SmsInfo> result = null;
			if (params != null && params[0] != null && !isCancel) {
				try {
					Map<String, String> mParam = new HashMap<String, String>();
					mParam.put("Code", "1");						
					// "template" names the elements parsed into SmsInfo items.
					result = HttpApi.getQueryScoreResultByPullXml(params[0], mParam,"template", SmsInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<SmsInfo> result) {
			super.onPostExecute(result);
			if(progressdialog != null && progressdialog.isShowing()){
				progressdialog.dismiss();
			}
			if (result != null) {
				ll_error.setVisibility(View.GONE);
				if ("100".equals(result.result)) {
					if(result.getList()!= null && result.getList().size() > 0){
						tv_nodata.setVisibility(View.GONE);
						sv_body.setVisibility(View.VISIBLE);
						baseLayout.head_right.setVisibility(View.VISIBLE);
						
						// The first template is the default shown on entry.
						info  = result.getList().get(0);
						et_msg_content.setText(info.content);
						et_msg_content.setSelection(et_msg_content.getText().toString().length());
						tv_msg.setText(info.title);
					}else{
						sv_body.setVisibility(View.GONE);	
						tv_nodata.setVisibility(View.VISIBLE);
					}
					
				}else if("103".equals(result.result)){
					sv_body.setVisibility(View.GONE);	
					tv_nodata.setVisibility(View.VISIBLE);
				}else {
					Utils.toast(mContext, StringUtils.isNullOrEmpty(result.message)?"获取失败请重试！":result.message, true);
				}
			} else {
				ll_error.setVisibility(View.VISIBLE);
				sv_body.setVisibility(View.GONE);
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
	
	/**
	 * Sends one message; the content is captured when the button is pressed, so later edits do not
	 * change a send already running.
	 */
	class SendMsgAsy extends AsyncTask<String, Void, QueryScoreResult<SmsInfo>> {
		private String msg_content;
		private boolean isCancel;
		
		public SendMsgAsy(String msg_content){
			this.msg_content = msg_content;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(progressdialog != null && progressdialog.isShowing()){
				progressdialog.dismiss();
			}
			this.cancel(true);
			isCancel = true;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressdialog = Utils.showProcessDialog(mContext, "短信发送中,请稍候...");
			progressdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			});
		}
		
		@Override
		protected QueryScoreResult<SmsInfo> doInBackground(String... params) {
			QueryScoreResult<SmsInfo> result = null;
			if (params != null && params[0] != null && !isCancel) {
				try {
					Map<String, String> mParam = new HashMap<String, String>();
					mParam.put("SendUserID",mApp.getUserInfo().userid); 
					mParam.put("SendUserName",mApp.getUserInfo().realname); 
					mParam.put("SendUserPhone",mApp.getUserInfo().telephone); 
					mParam.put("ReceiverPhone", myCutomer.mobile); 
					mParam.put("ReceiverRealname", myCutomer.realname); 
					// Relies on info being set, which the hidden send button guarantees until a
					// template has loaded.
					mParam.put("TemplateID", info.templateid);
					mParam.put("Title", info.title);
					mParam.put("Content", msg_content);
					mParam.put("Newcode", myCutomer.newcode); 
					mParam.put("AID", myCutomer.aid);
					mParam.put("MallID", myCutomer.mallid);
					// The test flag in shared preferences picks the base URL. It writes the static
					// NetConstants.HTTP_URL_XF, so any other code that reads that field sees the
					// same choice.
					boolean isShareTest = new ShareUtils(mApp).getBooleanForShare("testUrl", "isShareTest");
					if(isShareTest){
						NetConstants.HTTP_URL_XF = "http://api.test.example/";
					}else{
						NetConstants.HTTP_URL_XF = "https://api.example/app/";
					}
					// For example, the base URL plus "404.aspx".
					String method = NetConstants.HTTP_URL_XF+params[0];
					NetManager manager = new NetManager();
					String request = manager.createPostRequest(method, mParam);
					String json = manager.getContentByString(request);
					// The response is parsed with the "list" tag, unlike the load, which uses
					// "template".
					result = XmlParserManager.getQueryScoreResult(json, "list", SmsInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryScoreResult<SmsInfo> result) {
			super.onPostExecute(result);
			if(progressdialog != null && progressdialog.isShowing()){
				progressdialog.dismiss();
			}
			if (result != null) {
				if ("100".equals(result.result)) {	
					toast("发送成功！");
					// Only success closes the screen; a failure keeps the text so the user can
					// send again.
					finish();
				}else {
					toast(StringUtils.isNullOrEmpty(result.message)?"发送失败，请重试":result.message);
				}
			} else {
				// A null result comes from any exception in doInBackground, but it is always
				// reported as a network problem.
				Utils.toast(mContext, "尚未连接网络，请确认网络连接!", true);
			}
		}
	}
}
