/*
 * Serializable record whose projname and newcode fields come in two parallel pairs.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ChatRadarInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String user_tempname;
	public String user_imei;
	public String user_projname; // 楼盘名称
	public String user_newcode;
	public String user_projname2;
	public String user_newcode2;
	public String user_district;
	public String user_price;
	public String user_operastion; 
	/**
	 * Stored as text; parse it before comparing, e.g. "3" to 3.
	 */
	public String level; // 1--5(星)

}
