/*
 * Serializable tracking record for a recommended customer, with key, interest, customer, time and
 * status strings.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 接受推荐客户 历史记录信息需要用到的Model
 * 
 * 
 */
public class RecommendedHistoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 客户端的ID */
	public String key;
	/** 跟踪目前配置的状态 */
	public String interest;
	/** 跟踪目前结果 */
	public String customer;
	/** 跟踪时间 */
	public String time;
	/** 是否已经完成跟踪 */
	public String status;

}
