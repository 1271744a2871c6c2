/*
 * Serializable record of one peer topic, all as strings. It holds the topic id, the poster's
 * identity, avatar and project, the content, like and reply counts, whether the signed-in user
 * liked it, the pictures, the post time and xfbUserType.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 
 * @description 同业信息类
 */
public class PeerInfo  implements Serializable{
	/**主题编号*/
	public String tid;
	/**主题发表者userid*/
	public String userid;
	/**主题发表者username*/
	public String username;
	/**主题发表者realname*/
	public String realname;
	
	
	/**发表者头像*/
	public String license_url;
	/**发表者的性别*/
	public String sex;
	/**发表者楼盘编号*/
	public String newcode;
	/**发表者所在公司*/
	public String projname;
	/**主题内容*/
	public String content;
	/**赞数量*/
	public String agree_num;
	/**评论数*/
	public String reply_num;
	/**登录用户是否已赞过*/
	public String my_agreed;
	/**主题配图（格式：小图地址|大图地址，小图地址|大图地址）*/
	public String picurls;
	/**发表时间*/
	public String create_time;
	public String xfbUserType;
	@Override
	public String toString() {
		// Names all fifteen fields with their values. A null field prints as the text null rather
		// than throwing, because string concatenation converts it.
		return "PeerInfo [tid=" + tid + ", userid=" + userid + ", username="
				+ username + ", realname=" + realname + ", license_url="
				+ license_url + ", sex=" + sex + ", newcode=" + newcode
				+ ", projname=" + projname + ", content=" + content
				+ ", agree_num=" + agree_num + ", reply_num=" + reply_num
				+ ", my_agreed=" + my_agreed + ", picurls=" + picurls
				+ ", create_time=" + create_time + "], xfbUserType=" + xfbUserType+"]";
	}
	
	
	
}
