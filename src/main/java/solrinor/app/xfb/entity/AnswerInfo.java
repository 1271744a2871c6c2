package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * Every value, counts and codes included, is a String, so parse before comparing with 0.
 */
public class AnswerInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Id;
	public String UserId; 
	public String Title;
	public String Content;
	public String AgentName;
	public String AgentUrl;
	public String Pic; // 牛人头像
	public String Date;  
	public String UserName;
	public String PhotoUrl;
	public String ComName;
	public String MobileCode; // 手机认证 0 -- 未认证, 非0 -- 已认证
	public String AgentType; // 经纪人身份 0 -- 普通经纪人, 非0 -- 名人经纪人
	public String Cai;  // 采纳数量
	public String Ding; // 赞成数量
	public String Level; // 等级
	public String Icon;  // 行家头像

}
