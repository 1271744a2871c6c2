/*
 * Holds one red packet entry's fields as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 红包
 */
public class HongBaoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String coupon_id, type, type_id, money, cencel_btn;
}
