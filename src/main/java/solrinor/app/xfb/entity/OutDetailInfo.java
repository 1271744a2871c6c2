/*
 * Holds a customer profile: name, sex, profession, area, family, motive, intentions, focus and
 * remark. It keeps two status pairs, result/message and ResultCode/ResultMsg, which are separate
 * fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class OutDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, message, biaoshi, UserSolvivoCardID, UserName, Sex,
			Profession, LivingArea, FamilyStruct, PurchaseMotive,
			IntentionHouses, IntentionRank, IntentionTotalPrice, IntentionHouseType,IntentionAcreage,
			AttentionFocus, Remark, ResultCode, ResultMsg;

}
