/*
 * Serializable customer record of seventeen String fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class CustomerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String clientid;
	public String realname;
	public String mobile;
	public String property_type;
	public String purpose;
	public String addtime;
	/**
	 * price, min_price and max_price are three independent Strings; nothing here keeps price
	 * between the other two.
	 */
	public String price;
	public String min_price;
	public String max_price;
	public String content;
	public String remark;
	public String gender;
	public String huxing;
	public String genjin;
	public String status;
	public String updatetime;
	public String im_username;

}
