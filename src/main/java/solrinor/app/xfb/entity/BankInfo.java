/*
 * Serializable holder of result, message and four further String fields, none of them validated
 * here.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class BankInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String createTime;
	public String realName;
	public String bankCard;
	public String bankName;

}
