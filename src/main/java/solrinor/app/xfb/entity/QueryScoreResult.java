/*
 * Holds score-group paging, counts, good and bad tallies, batch totals and a typed list of T. All
 * counts are stored as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 返评打分组请求数据
 * 
 * 
 */
public class QueryScoreResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String date, max_tid, max_did,page,pagesize,sid,groupname,confirmed_count_me,
	confirmed_count_total,confirmed_count_yesterday,counts,totalcount;
	public String result, outmessage, outcode, count, message, bad, good;
	/**
	 * FinishedBatchCount, UnFinishedBatchCount and TotalBatchCount are independent fields, and
	 * nothing here keeps them consistent with each other.
	 */
	public String  FinishedBatchCount,TotalCount,TotalBatchCount,UnFinishedBatchCount,ResultCode,LastEffectEndTime;

	
	

	/**
	 * The list is returned and replaced by reference and is never copied.
	 */
	private ArrayList<T> list;

	
	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
