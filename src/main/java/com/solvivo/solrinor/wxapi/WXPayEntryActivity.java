/*
 * Receives payment callbacks through IWXAPI. onCreate creates the api and passes the launch intent
 * to handleIntent, and onNewIntent does the same for later intents, so onResp runs for each
 * delivered response. onResp acts only on responses of type 5: it opens FinancialListActivity on
 * code 0, toasts on -1, and then closes the screen. PayAsycTask posts the order fields kept in
 * AgentApp and parses the reply into a Pay. When the reply reports code "100", the task fills a
 * PayReq from its JSON postContent and sends it with the same api.
 */
package com.solvivo.solrinor.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solvivo.solrinor.AgentApp;
import com.solvivo.solrinor.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

import solrinor.app.xfb.activity.FinancialListActivity;
import solrinor.app.xfb.manager.XmlParserManager;
import solrinor.app.xfb.net.HttpApi;
import solrinor.app.xfb.pay.Pay;
import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI api;
	AlertDialog.Builder builder;
	Dialog preDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsLog.e(TAG, "WXPayEntryActivity,  onCreate1");
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
		UtilsLog.e(TAG, "WXPayEntryActivity,  onCreate2");
	}

	@Override
	protected void onResume() {
		super.onResume();
		UtilsLog.e(TAG, "WXPayEntryActivity, onResume  ");
	}

	@Override
	protected void onStart() {
		super.onStart();
		UtilsLog.e(TAG, "WXPayEntryActivity, onStart  ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		UtilsLog.e(TAG, "WXPayEntryActivity, onStop  ");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent matches the one being handled; api is already
		// set because onCreate runs before any onNewIntent.
		setIntent(intent);
		api.handleIntent(intent, this);
		UtilsLog.e(TAG, "WXPayEntryActivity, onNewIntent  ");
	}

	@Override
	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
   	    UtilsLog.e(TAG,"onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type are only logged, and the activity stays open.
		if(resp.getType() == 5) {
   	    if(resp.errCode==0){

				Intent intent = new Intent(WXPayEntryActivity.this, FinancialListActivity.class);
				startActivityForAnim(intent);
		}else if(resp.errCode == -1 ){
			Utils.toast(WXPayEntryActivity.this, "微信调用失败，请确定微信正常登陆使用！");
		}
			// Reached for every type-5 response, so codes other than 0 and -1 close the screen
			// without a message.
			finish();
			UtilsLog.e(TAG,"onPayFinish, errCode = " + "finish");	
		}
	}
	
	private final class PayAsycTask extends AsyncTask<String, Void, Pay>{

		@Override
		protected Pay doInBackground(String... params) {
			Pay result=null;
			// params[0] is the address passed to HttpApi.getString and params[1] is a payType,
			// sent only when non-null. Any exception is printed and leaves result null.
			if (params !=null && params[0]!=null) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sAmount", AgentApp.getSelf().getAmount());
					map.put("cCode", "1005");
					map.put("userName",  AgentApp.getSelf().getUserInfo_Xfb().username);
					map.put("userId",  AgentApp.getSelf().getUserInfo_Xfb().userid);
					if (params[1] != null) {
						map.put("payType", params[1]);
					}
					String responseStr = HttpApi.getString(params[0], map);
					result = XmlParserManager.getBean(responseStr, Pay.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; the user cannot dismiss the dialog, and
			// onPostExecute closes it.
			preDialog = Utils.showProcessDialog(WXPayEntryActivity.this, "订单获取中,请稍候...");
			preDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Pay result) {
			if (preDialog != null && preDialog.isShowing()) {
				preDialog.dismiss();
			}
			if (result != null) {
				// Code "100" with a postContent counts as success, and postContent must be a JSON
				// object holding the seven string fields copied into PayReq. A JSON error is only
				// logged, and sendReq still runs with whatever fields were set before it.
				if ("100".equals(result.resultCode) && result.postContent!=null) {
					PayReq payreq=new PayReq();
					try {
							JSONObject json=new JSONObject(result.postContent);
							payreq.appId = json.getString("appId");
							payreq.partnerId =json.getString("partnerId");
							payreq.prepayId = json.getString("prepayId");
							payreq.nonceStr = json.getString("nonceStr");
							payreq.timeStamp = json.getString("timeStamp");
							payreq.packageValue = json.getString("packageValue");
							payreq.sign = json.getString("sign");
								} catch (Exception e) {
									
								    UtilsLog.e("d","wrong");
								}
							api.sendReq(payreq);
				} else {
					Utils.toast(WXPayEntryActivity.this, result.resultMsg);
				}
			} else {
				// A null result means the request or the parsing failed in doInBackground.
				Utils.toast(WXPayEntryActivity.this, "数据获取失败,请稍后再试!");
			}
		}
	}
		private void startActivityForAnim(Intent intent){
	// Uses the same routing as BaseActivity: a parent activity, when present, starts the intent
	// and plays the transition, and a null intent does nothing.
	if(intent!=null){
		Activity activity = getParent();
		if(activity!=null){
	    	activity.startActivity(intent);
	    	activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
}
