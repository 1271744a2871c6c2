/*
 * Stand-in for the LianLian Pay SDK (solrinor.app.xfb.lianlianpay): hands an order to the bank
 * card payment client and posts its JSON answer (ret_code, ret_msg, result_pay) to the caller's
 * handler with the caller's what. The payment client is not here, so nothing is paid: the answer
 * is always ret_code "9999", not paid.
 */
package solrinor.app.xfb.lianlianpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

	/**
	 * 发起支付；结果随后以msg.what=what、msg.obj=JSON字符串发给handler
	 *
	 * @return 支付请求已接受
	 */
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		// Ignores orderInfo and activity, opens no payment client and queues the fixed answer at
		// once.
		JSONObject answer = new JSONObject();
		try {
			answer.put("ret_code", "9999");
			answer.put("ret_msg", "支付服务不可用，未支付");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage(what, answer.toString());
		msg.sendToTarget();
		return true;
	}
}
