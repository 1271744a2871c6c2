/*
 * Receives share callbacks from the WeChat SDK. onCreate passes the launch intent to
 * IWXAPI.handleIntent, which calls onReq or onResp on this activity. onResp turns the response
 * code into a message, shows it as a toast and closes the screen, setting the static isShared flag
 * on success.
 */
package com.solvivo.solrinor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import solrinor.app.xfb.utils.Utils;
import solrinor.app.xfb.utils.UtilsLog;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	/**
	 * Set to true on ERR_OK and never reset in this class; other code can read it.
	 */
	public static boolean isShared = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UtilsLog.e("msg","WXEntryActivity  onCreate");
	    
	    Intent intent = getIntent();
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are accepted and ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			UtilsLog.e("msg","onResp 发送成功");
			result = "发送成功";
			isShared = true;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UtilsLog.e("msg","onResp 发送取消");
			result = "发送取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送被拒绝";
			break;
		// ERR_COMM, ERR_UNSUPPORT and any unknown code fall through to the default message.
		case BaseResp.ErrCode.ERR_COMM:

		case BaseResp.ErrCode.ERR_UNSUPPORT:

		default:
			result = "出现异常";
			break;
		}
		Utils.toast(this, result);
		finish();
	}
}
