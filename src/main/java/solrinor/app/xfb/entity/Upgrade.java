/*
 * Holds update data in two parallel spellings, lower-case ones such as newversion and url and
 * capitalized ones such as NewVersion and Url, so a reader must use whichever set its source
 * filled.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 系统升级Entity
 * 
 */
public class Upgrade implements Serializable{
	private static final long serialVersionUID =1L;
	
	public String newversion;
	public String size;
	public String url;
	public String isupdate;
	public String describe;
	public String AllEnd;
	public String code;
	public String HasNew;
	public String NewVersion;
	public String Size;
	public String IsUpdate;
	public String Description;
	public String Url;

}
