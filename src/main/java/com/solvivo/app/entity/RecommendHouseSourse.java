/*
 * Serializable list item with the strings lurl, lprice, limage, lroom, lname and larea, plus a
 * type string.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 为经纪人推荐列表中的数据结构
 * 
 * 
 */
public class RecommendHouseSourse implements Serializable {

	public String lurl;
	public String lprice;
	public String limage;
	public String lroom;
	public String lname;
	public String larea;
	public String type;

}
