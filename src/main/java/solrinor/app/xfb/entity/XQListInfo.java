/*
 * Describes one listing entry by section: location and price, shop fields for shangy, esf, zf and
 * zu, community and forum links, project data with coordinates and counts, and traffic text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class XQListInfo implements Serializable {
	/**
	 * A fixed value; keep it unchanged so stored instances still deserialize after fields are
	 * added.
	 */
	private static final long serialVersionUID = -5385728304973925388L;
	public String projname;
	// 地区
	public String district;
	public String comarea;
	public String price;
	public String address;
	public String city;
	public String shangyshopname;
	public String shangyshoplogo;
	public String shangyshopid;
	public String shangyhotLine;
	public String shangymobile;
	public String monthaddRent;
	public String yearadd;
	public String shangyispay;
	// 社区
	public String domain;
	public String mendianname;
	public String mendianlogo;
	public String mendianid;
	// 社区团购
	public String bbs;
	// 二手房
	public String esfshopname;
	public String esfshoplogo;
	public String esfshopid;
	public String esfhotLine;
	public String esfmobile;
	public String esfispay;
	public String priceRent;
	// 租房
	public String zfshopname;
	public String zfshoplogo;
	public String zfshopid;
	// 新房
	public String projcode;
	public String rentnum;
	public String monthadd;
	public String esfnum;
	/**
	 * Coordinates are two separate strings, so a position needs both parsed.
	 */
	public String coordx;
	public String coordy;
	/**
	 * Distinct from esfshoplogo; a value set on one never appears in the other.
	 */
	public String sefshoplogo;
	public String category;
	public String coverimg;
	public String finishdate;
	public String purpose;
	public String iszoom;
	// 交通
	public String traffic_other;

	// 租房
	public String zumobile;
	public String zuispay;
	public String zuhotLine;

}
