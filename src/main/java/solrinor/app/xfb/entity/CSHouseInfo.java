package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * Serializable unit record of twenty-one String fields plus two boolean flags.
 */
public class CSHouseInfo  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String danyuan;
	public String louceng;
	public String fanghao;
	public String direction;
	public String dongname;
	public String price_s;
	public String chu;
	public String wei;
	public String jianzhumianji;
	public String shiyongmianji;
	public String updatetime;
	public String create_time;
	public String room;
	public String ting;
	public String taoid;
	public String preselling;
	public String salestatus;
	public String salestatus_cn;
	public String fydesc;
	public String totlefloor;
	public String url;
	
	/**
	 * Both flags are primitives that start false and, unlike the String fields, can never be null;
	 * they travel with the object when it is serialized.
	 */
	public boolean isChecked = false;
	public boolean isClick = false;

}
