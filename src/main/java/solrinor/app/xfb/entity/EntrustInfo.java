/*
 * Holds one commission list entry as text fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 委托列表条目
 */
public class EntrustInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String did, realname, sex, mobile, add_time;
}
