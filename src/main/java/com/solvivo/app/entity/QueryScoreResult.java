/*
 * Serializable, generic paged reply with a result code, message, count, page and page size,
 * max_tid and max_did, a date, and good and bad counts. It also holds a list of T, reached through
 * getList and setList, which is null until set.
 */
package com.solvivo.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询结果
 * 
 * 
 */
public class QueryScoreResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String result;
	/** 消息 */
	public String message;

	/**
	 * 总共条数
	 */
	public String count;
	/**
	 * 总页数
	 */
	public String page;
	public String pagesize;
	public String max_tid;
	public String max_did;
	public String date;
	public String good;
	public String bad;
	private ArrayList<T> list;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
