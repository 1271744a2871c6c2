/*
 * Serializable, generic query reply. It holds paging counters, a result code and message, and many
 * account and statistic fields, all as strings, plus a list of items of type T. Only the list is
 * private; it is reached through getList and setList and stays null until setList runs.
 */
package com.solvivo.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询结果
 * 
 * 
 */
public class QueryResult<T> implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	/** 消息 */
	public String message;
	public String enter_invite_code;
	/**
	 * 总共条数
	 */
	public String count;
	/**
	 * 总页数
	 */
	public String totalcount;

	public String allcount;

	/** 项目关注量 */
	public String bid_count;

	public String page;
	public String pagesize;

	public String resultCode;
	/** 问答 */
	public String AskCount;
	/**
	 * Typed as ArrayList rather than List, so callers must pass that concrete class to setList.
	 */
	private ArrayList<T> list;

	/** 名片地址 */
	public String card_url;

	/** 身份证地址 */
	public String id_card_url;

	/** 是否审核通过 1 通过 2未提交 3提交未通过 */
	public String isApproved;

	/** 积分 */
	public String shuaCount;

	/** 未签到天数 */
	public String shuaRest;

	/** 是否提交认证资料 */
	public String isSubmited;

	/** 总的返佣积分 */
	public String success_score_sum;
	/** 总的返佣金额 */
	public String success_money_sum;
	/** 总的400电话转接次数 */
	public String tel400_sum;
	/** 城市 */
	public String city;

	public String realname;

	/** 用户性别 */
	public String sex;
	/** 公司名字 */
	public String company;

	/** 头像图片地址 */
	public String license_url;
	/** 返回代码 */
	public String result;

	/** 是否是当前城市 */
	public String isCorrentCity;


	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

}
