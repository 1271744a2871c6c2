/*
 * Stand-in for the payment provider SDK's order answer (solrinor.app.xfb.pay): the order that the
 * server prepares for a top-up (123.aspx), read by XmlParserManager.getBean from the answer's
 * elements of the same names.
 */
package solrinor.app.xfb.pay;

import java.io.Serializable;

public class Pay implements Serializable {
	private static final long serialVersionUID = 1L;

	/** "100"为下单成功 */
	public String resultCode;
	/** 失败时给用户看的说明 */
	public String resultMsg;
	/** 交给支付渠道的订单内容（支付宝订单串、连连支付订单或微信支付的JSON） */
	public String postContent;
}
