package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 工作平台 【楼盘动态】抢单信息
 */
public class RobOrderInfo implements Serializable {

	/**楼盘动态中的抢新单中的消息提示框文案*/
	public String discount_msg_1;
	
	/**楼盘动态中的抢单的消息提示框文案*/
	public String discount_msg_2;
	
	/**楼盘动态中的推荐的消息提示框文案*/
	public String discount_msg_3;
	
	/**目标折扣的文案*/
	public String aim_discount_des;
	
	/**deliid*/
	public String deliid;
	
	/** 用户联系电话 **/
	public String mobile;
	/** 用户姓名 **/
	public String realname;
	/** 楼盘编号 **/
	public String newcode;
	/** 楼盘名 **/
	public String projname;
	/**
	 * 推送类型 reg 新的注册用户<br>
	 * new 本地新增订单<br> rg 自己的注册用户，的消费了<br>
	 * req 分批推荐都没人申请，再给所有人推荐<br>
	 * rem 给指定的人推荐<br>
	 * rec 给所有人推荐<br> ft 公司内网电销，带工作时间<br>
	 * col 公司内网电销，不带工作时间<br> avg 云通信，速者得红利的，平均分配  <br>
	 * rgt 老的注册库内网推送 <br>
	 * dot 老的推送逻辑给我们中介的
	 *
	 * <br>
	 * qianitui 中介库 内网推送 <br>
	 * warehouse 查询中介库<br>
	 
	 */
										 
	public String order_type;
	/** 接收订单时间 **/
	public String order_time;
	/** 订单状态--针对抢新订单：“已抢购”、“已分发”、“未分发”【，针对推荐订单：“已分发”、“未分发”】，客户抢购时：“抢单”、“推荐”，系统分发时：“手动”、“自动分发” **/
	public String deliver_status;
	/** 经纪人 id **/
	public String agent_id;
	/** 经纪人用户名 **/
	public String agent_username;
	/** 经纪人真实姓名 **/
	public String agent_realname;
	/** 所属公司 **/
	public String agent_company;

	/** 平台当前时间 **/
	public String current_time;
	
	/**
	 * is_clickable below defaults to false, so an order stays unclickable unless it is set to
	 * true. No serialVersionUID is declared, so any field change alters the computed id.
	 */
	public String delivered_time;
	/*是否可点击，对于多次推新的客户，第一次推新的是可以点击的，其他的都不可点击*/
	public boolean is_clickable;
	/*客户的id*/
	public String contact_id;
}
