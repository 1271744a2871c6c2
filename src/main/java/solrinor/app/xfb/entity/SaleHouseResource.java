/*
 * Describes one unit for sale: project, building, unit and room identifiers, two price strings
 * each paired with its own type flag, layout counts, media and a start date.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class SaleHouseResource implements Serializable {
	private static final long serialVersionUID = 1L;

	public String newcode;
	public String projname;
	public String danyuan;
	public String fanghao;

	/**
	 * Each price has its own type flag below, so whether a price may change is decided per price.
	 */
	public String price_s;
	// 1表示可以改价(其销售单价上下浮动20%),0表示不可改
	public String price_s_type;
	public String price_t;
	// 1表示可以改价(其销售单价上下浮动20%),0表示不可改
	public String price_t_type;
	/**
	 * Layout is split into three count strings, not one combined value.
	 */
	public String room;
	public String ting;
	public String wei;
	public String loutop;
	public String picurl;
	public String direction;
	public String jianzhumianji;
	public String mybind;
	public String dtbegin;
	public String dongname;
}
