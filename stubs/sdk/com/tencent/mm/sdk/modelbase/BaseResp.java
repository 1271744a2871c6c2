/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase): WeChat's answer to a request, with
 * its error code.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/**
	 * Lacks the real ERR_SENT_FAILED (-3), errStr and transaction.
	 */
	public static class ErrCode {
		public static final int ERR_OK = 0;
		/** 一般错误（微信调用失败） */
		public static final int ERR_COMM = -1;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
		public static final int ERR_UNSUPPORT = -5;
	}

	public int errCode;

	/** 对应请求的类型，支付为5 */
	public abstract int getType();
}
