/*
 * Holds one to-do customer reminder, including the result and message fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 待办客户(提醒)
 */
public class DaibanCustomerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, message, sid, contactid, custname, sex, mobile, projname, status, salestatus, content, msgtime, finished;
}
