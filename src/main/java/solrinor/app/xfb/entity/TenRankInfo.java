/*
 * Holds one ranking row: seller identity and place, then count, percentage, time span and
 * difference strings for each of RenGou, QianYue and DaoFang, plus DefeatSellerPercentage.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class TenRankInfo implements Serializable{

	public String HeadPic;
	public String SellerName;
	public String SellerPlace;
	public String City;
	public String RenGouPercentage;
	public String RenGouTimeSpan;
	public String QianYuePercentage;
	public String QianYueTimeSpan;
	public String DaoFangPercentage;
	public String DaoFangTimeSpan;
	/**
	 * Difference values are stored as text beside each base value and are not computed from them
	 * in this class.
	 */
	public String QianYuePercentageDifference;
	public String QianYueTimeSpanDifference;
	public String RenGouPercentageDifference;
	public String RenGouTimeSpanDifference;
	public String DaoFangPercentageDifference;
	public String DaoFangTimeSpanDifference;
	public String RenGouCount;
	public String DaoFangCount;
	public String QianYueCount;
	public String DefeatSellerPercentage;
	/**
	 * City has the only getter and setter, so java.beans introspection reports City alone; every
	 * other field is read directly.
	 */
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	
	
}
