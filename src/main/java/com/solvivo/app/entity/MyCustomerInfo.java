/*
 * Serializable customer record with a reply status, the applying agent's details, the customer's
 * contact details and require_ fields, all as strings. It also has a generic list that is reached
 * only through getList and setList.
 */
package com.solvivo.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *我的客户的bean
 * @param <T>
 */
public class MyCustomerInfo<T>  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	/** 申请时间 */
	public String add_time;
	/** 经纪公司 */
	public String agent_company;
	/** id_agent */
	public String agent_id;
	/** 经纪人电话 */
	public String agent_mobile;
	/** 联系人 */
	public String agent_realname;
	/** 账号 */
	public String agent_username;
	/** 反馈 */
	public String trail_count;
	/** 状态 */
	public String status;
	/** 备注 */
	public String contact_type;


	/** 客户联系方式 */
	public String mobile;
	/** 客户姓名 */
	public String realname;
	/** id_contact */
	public String contactid;
	/** 性別 */
	public String gender;

	public String require_projname;
	public String require_price_min;
	public String require_price_max;
	public String require_louceng;
	public String require_huxing;
	public String require_purpose;
	public String require_remark;
	public String require_trail;
	public ArrayList<T> getList() {
		return list;
	}
	public void setList(ArrayList<T> list) {
		this.list = list;
	}
	/**
	 * This is the only private instance field in the class. It stays null until setList is called,
	 * so getList can return null.
	 */
	private ArrayList<T>list;
}
