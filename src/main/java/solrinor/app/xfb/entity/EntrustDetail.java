/*
 * Holds a commission request's full details, including result and message.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 委托详情
 */
public class EntrustDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, message, intent_id, realname, sex, mobile, city, region, commerce_circle, intent_projname, property_type, house_pattern, area, total_price, average_price, orientention, customer_source, remark;
}
