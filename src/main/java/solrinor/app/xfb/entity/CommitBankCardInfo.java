/*
 * Serializable reply holder of Message, Content and ServerTime Strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class CommitBankCardInfo implements Serializable {

	/**
	 * 提交审核银行卡信息
	 */

	public String Message;

	public String Content;

	public String ServerTime;
}
