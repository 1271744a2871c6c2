/*
 * Carries one template record: status, ids, project name, layout, floors and areas, direction,
 * prices, three timestamps, four picture fields, building and unit strings and a sale status with
 * its _cn twin.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 调用模板图片
 * 
 */
public class TemplateInfo implements Serializable{
	private static final long serialVersionUID =1L;
	
	public String result;
	public String message;
	/**
	 * Two distinct identifiers held side by side; neither is derived from the other here.
	 */
	public String _id;
	public String taoid;
	//楼盘名
	public String projname;
	//户型
	public String room;
	public String ting;
	public String wei;
	public String chu;
	/**
	 * Total floors and the unit's floor are separate strings, so a floor-of-total display needs
	 * both.
	 */
	public String totlefloor;
	public String louceng;
	//面积
	public String jianzhumianji;
	public String shiyongmianji;
	public String direction;
	public String username;
	//价格
	public String price_s;
	public String price_t;
	/**
	 * Three time strings are set independently and never computed from one another here.
	 */
	public String updatetime;
	public String insert_time;
	public String create_time;
	public String url;
	
	public String picture_yb;
	public String picture_sj;
	public String picture_hx;
	public String picture_zb;
	public String sale_info;
	
	public String dongname;
	public String preselling;
	public String fanghao;
	public String danyuan;
	public String fydesc;
	
	public String salestatus;
    public String salestatus_cn;

}
