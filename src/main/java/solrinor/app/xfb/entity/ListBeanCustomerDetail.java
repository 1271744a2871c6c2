/*
 * Holds the customer detail's top-level text fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 客户详情整体数据
 */
public class ListBeanCustomerDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String clientid, realname, gender, mobile, huxing, price_min, price_max, purpose, status, remark, zygwid;
}
