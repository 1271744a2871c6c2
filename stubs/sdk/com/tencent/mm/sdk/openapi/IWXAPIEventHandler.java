/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): hears the requests and answers that
 * WeChat hands to the app's entry activities.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
