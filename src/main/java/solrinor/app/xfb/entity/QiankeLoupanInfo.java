/*
 * Holds one listing's title, price, picture, address, time, WAP URL, district and newcode as
 * strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 千客网楼盘实体
 * 
 */
public class QiankeLoupanInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title, price, picAddress, address, datetime, wapurl, district,
			newcode;

}
