/*
 * Plain record filled from one cursor row. It holds the user's project names, district, price,
 * operastion and imei, a level, add, send and answer times, and the if_send and if_answer flags.
 */
package com.solvivo.app.entity;

/**接收推荐客户cursor对应的Class*/
public class RecommendedCustomerInfo {
	public String id;
	public String user_projname;
	public String user_projname2;
	public String user_district;
	public String user_price;
	public String user_operastion;
	public String user_imei;
	public String level;
	public String add_time;
	public String send_time;
	public String answer_time;
	public String if_send;
	public String if_answer;
	public String user_tempname;
}
