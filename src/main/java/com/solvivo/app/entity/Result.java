/*
 * Serializable catch-all reply with a result code and message plus many fields for sign-in, user,
 * project, 400 number, rating and counts, each a string left null unless filled. Code and code are
 * two separate fields, because Java field names are case-sensitive.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class Result  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String message;
	public String result;
	public String signdate;
	public String signdate_type;
	public String license_url;
	public String addscore;
	public String continue_days;
	public String allowdate;
	public String city;
	public String username;
	public String realname;
	public String qrimg;
	public String projname;
	public String district;
	public String newcode;
	public String token;

	public String blogid;
	public String picid;
	public String hint1;
	public String hint2;

	// 获取400号码的城市
	public String tel400_prefix;
	public String tel400;

	// 楼盘的综合评分
	public String Code;

	// 楼盘 真实度评分
	public String zhenshi_score;
	// 楼盘的专业度评分
	public String zhuanye_score;
	// 楼盘的满意指数评分
	public String manyi_score;

	// 问答频道的楼盘信息图标图标标识
	public String kaidian;
	// 问答评论（喜欢）信息判断标识
	public String code;

	// 楼盘专家回答问题的评论
	public String comment_count;

	// 楼盘专家回答问题的通过评论得到的好评
	public String comment_good_per;
	/** 是我的楼盘 */
	public String confirm_sales;
	/**
	 * 楼盘的配置
	 */
	public String configvalue;

	/** 户型 */
	public String huxing_count;
	/** 动态 */
	public String dongtai_count;

}
