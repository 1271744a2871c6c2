/*
 * Carries a user's name, ID number, verification time, ID-card and pay-password flags, and
 * balance, all as unparsed strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 提现信息实体类
 * 
 * 
 */
public class MyMoneyTiXianInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String UserInfo_Name, UserInfo_IDNumber, UserInfo_VerifyTime;
	public String IsUserIdCardVerified, UserPayPasswordIsSet, userBalance;
}
