/*
 * Holds a listing's detail fields, all as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 房源详情
 */
public class HouseResourceDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cid, mainid, projname, huxing, area, price, score, status, realnames, mobile, chatusername, updatetime;
}
