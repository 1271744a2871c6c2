/*
 * Pairs a city with its customer service phone number.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 客服电话(按城市)
 */
public class CustomerServicePhone implements Serializable {
	private static final long serialVersionUID = 1L;
	public String city, phonenum;
}
