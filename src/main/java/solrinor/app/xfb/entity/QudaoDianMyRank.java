/*
 * Holds one seller's name and place, with a count, time span and percentage for each of RenGou,
 * QianYue and DaoFang. It also holds the difference for each of those spans and percentages, and a
 * percentage of sellers defeated.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class QudaoDianMyRank implements Serializable {
	private static final long serialVersionUID = 1L;

	public String SellerName;

	public String SellerPlace;

	public String RenGouCount;

	public String RenGouTimeSpan;

	public String RenGouPercentage;

	public String QianYueCount;

	public String QianYueTimeSpan;

	public String QianYuePercentage;

	public String DaoFangCount;

	public String DaoFangTimeSpan;

	public String DaoFangPercentage;

	/**
	 * Every value here, including this percentage, is text, so it must be parsed before any
	 * arithmetic.
	 */
	public String DefeatSellerPercentage;

	/**
	 * Each Difference field pairs with the same-named percentage or span field above. This class
	 * does not define what each difference is measured against.
	 */
	public String RenGouPercentageDifference;

	public String RenGouTimeSpanDifference;

	public String QianYuePercentageDifference;

	public String QianYueTimeSpanDifference;

	public String DaoFangPercentageDifference;

	public String DaoFangTimeSpanDifference;
}
