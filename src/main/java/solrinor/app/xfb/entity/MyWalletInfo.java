/*
 * Uses the same string fields as the withdrawal holder: name, ID number, verification flags,
 * pay-password flag and balance, all left unparsed.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 我的钱包信息实体类
 * 
 * 
 */
public class MyWalletInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String UserInfo_Name, UserInfo_IDNumber, UserInfo_VerifyTime;
	public String IsUserIdCardVerified, UserPayPasswordIsSet, userBalance;
}
