/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the app's link to the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Real IWXAPI also has isWXAppInstalled, openWXApp, sendResp and unregisterApp.
 */
public interface IWXAPI {
	/** 向微信注册应用，成功返回true */
	public boolean registerApp(String appId);

	/** 已安装微信支持的API版本，未安装为0 */
	public int getWXAppSupportAPI();

	/** 把请求（分享、登录、支付）交给微信，交出返回true；结果经入口Activity的onResp返回 */
	public boolean sendReq(BaseReq req);

	/** 解析微信打开入口Activity时带来的请求或结果，交给handler；没有则返回false */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
