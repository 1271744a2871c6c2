/*
 * Holds one abandoned customer's fields as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 放弃客户
 */
public class GiveUpCustomerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, message, realname, phone, projname, createtime;
}
