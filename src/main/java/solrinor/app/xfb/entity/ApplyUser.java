/*
 * Serializable holder of two Strings, Message and Content, with no logic.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ApplyUser  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Message;
	public String Content;

	/**
	 * 0：已由用户主动申请，可以直接使用 1：需跳进后台，等审核通过后再使用 2：已使用过一次，再次使用需要激活
	 */
}
