/*
 * Holds one record of contact, project, mobile and hold details, with isinvalid kept as a string,
 * not a boolean.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class RobRecordInfo implements Serializable{
	private static final long serialVersionUID =1L;
	
	public String contactid;
	public String projname;
	public String mobile;
	public String zygw_name;
	public String hold_text;
	public String hold_time;
	public String isinvalid;
	public String message;

}
