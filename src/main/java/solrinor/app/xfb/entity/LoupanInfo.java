/*
 * Serializable project record with a name, address, city, ComArea, district and URL, plus the
 * reply's result code and message, all as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 我的楼盘信息
 * 
 *
 */
public class LoupanInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ProjName;
	public String Address;
	public String City;
	public String ComArea;
	public String District;
	public String Url;
	public String result;
	public String message;
}
