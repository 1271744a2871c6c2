/*
 * Holds paging values, max tid and did, group name, confirmed counts, good and bad tallies, and a
 * typed list of T.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 未读消息(返评打分)请求数据
 * 
 * 
 */
public class QueryNoMsgResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String date, max_tid, max_did,page,pagesize,sid,groupname,confirmed_count_me,
	confirmed_count_total,confirmed_count_yesterday;
	public String result,good,bad,count;

	
	/**
	 * The list is stored and returned by reference without copying, and it is null until set.
	 */
	private ArrayList<T> list;

	
	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
