/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): makes the IWXAPI. There is no WeChat
 * client on this device, so the API it makes registers nothing, reports support level 0, hands
 * no request over (nothing is shared, signed in or paid) and finds no WeChat answer in an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Ignores its arguments; unlike the real factory, the API given always acts as if WeChat were
	 * absent.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NoClientApi();
	}

	/** 设备上没有微信客户端时的IWXAPI */
	private static class NoClientApi implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}
	}
}
