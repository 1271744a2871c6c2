package com.solvivo.app.entity;

/**
 * 
 * @description 同业留言信息
 */
public class PeerMessageInfo {
	/**主题ID**/
	public String tid;
	/**回复人真实姓名**/
	public String reply_username;
	/**回复人所在项目**/
	public String reply_projname;
	/**回复内容**/
	public String reply_content;
	/**回复人头像地址**/
	public String reply_license_url;
	/**回复时间**/
	public String reply_time;
	/**回复类型回复自己的回复时，值为1**/
	public String text1;
	/**回复类型回复自己的留言时，值为1**/
	public String text2;

}
