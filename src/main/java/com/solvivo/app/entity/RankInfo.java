/*
 * Serializable holder for a result code, a message, newcode and city ranks, and a num value.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 楼盘积分排名信息
 * 
 * 
 */
public class RankInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String newcode_rank;
	public String city_rank;
	public String num;

}
