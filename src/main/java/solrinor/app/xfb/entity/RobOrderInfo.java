/*
 * Carries one order record for display: agent identity, customer contact, project, discount
 * messages and visit timing, all strings except is_clickable.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class RobOrderInfo implements Serializable{

	/**
	 * The only primitive field, so it reads false whenever nothing assigns it.
	 */
	public boolean is_clickable;
	
	public String current_time;
	
	public String agent_id;
	public String agent_username;
	public String agent_realname;
	public String agent_company;
	public String deli_type;
	public String deliid;
	public String realname;
	public String mobile;
	public String newcode;
	public String projname;
	public String order_time;//成为抢客时间
	public String order_type;
	public String origin;
	public String contact_id;
	public String aim_discount_des;//目标金额描述
	public String deliver_status;
	/**
	 * Three numbered discount slots are kept side by side; any unset slot stays null.
	 */
	public String discount_msg_1;
	public String discount_msg_2;
	public String discount_msg_3;
	public String fangyuaninfo;
	public String huxing_desc;//户型描述
	public String delivered_time;//到访时间

}
