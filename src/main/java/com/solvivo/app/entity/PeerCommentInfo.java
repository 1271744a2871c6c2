package com.solvivo.app.entity;

/**
 * 
 * @description 同业评论信息类
 */
public class PeerCommentInfo {
	/**主题编号*/
	public String tid;
	/**主题发表者username*/
	public String t_userid;
	/**主题发表者realname*/
	public String t_realname;
	/**主题内容*/
	public String t_content;
	/**回复编号*/
	public String fid;
	/**回复人用户名*/
	public String r_userid;
	/**回复人真实姓名*/
	public String r_realname;
	/**回复人所在公司*/
	public String r_projname;
	/**回复内容*/
	public String r_content;
	/**回复人头像*/
	public String r_license_url;
	/**回复人楼盘编号*/
	public String r_newcode;
	/**回复日期*/
	public String r_create_time;

}
