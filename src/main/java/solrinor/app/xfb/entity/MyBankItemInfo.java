/*
 * A serializable record of one bank card entry, with every field a plain string.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 我的银行卡
 */
public class MyBankItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID, BankID, BankName, CardNumber, Name, Icon;
}
