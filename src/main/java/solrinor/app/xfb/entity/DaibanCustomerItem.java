/*
 * One entry in the to-do customer list, all stored as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 待办客户列表条目
 */
public class DaibanCustomerItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id, contactid, realname, projname, content, status, trail_status, alert_time;
}
