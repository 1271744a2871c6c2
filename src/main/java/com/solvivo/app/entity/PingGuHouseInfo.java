/*
 * Serializable record of one house, all as strings. It holds the city, project, address, price,
 * room and hall, areas, floor and many other attributes.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class PingGuHouseInfo implements Serializable {
	public String _id;
	public String city;
	public String projname;
	public String currentproj;
	public String Price;
	public String Date;
	public String imgUrl;
	public String room;
	public String hall;
	public String mright;
	public String area0;
	public String area1;
	public String floor;
	public String forward;
	public String landscape;
	public String facilities;
	public String havelift;
	public String more;
	public String purpose;
	public String parking;
	public String swatchprice;
	public String projectAddress;
	public String fmoney;
	public String totalPric;
	public String newcode;
	/** "同楼栋挂牌房源数量" */
	public String sameProjectNum = "0";
	public String buildarea;
	/** 同楼栋同价格挂牌房源数量 */
	public String samePriceNum = "0";
	/** 采光 */
	public String daylighting;
	/** 访问时间 */
	public String ftime;
	/**房屋建造年份和估价时间*/
	public String buildDate;
}
