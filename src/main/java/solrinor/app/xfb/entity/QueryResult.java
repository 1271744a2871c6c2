/*
 * Holds a generic response: result codes and messages, paging and counts, batch task figures,
 * guide-page fields, voting sums, and city-switch and signing flags. It also carries a typed list
 * of T.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新房领取客户请求数据
 * 
 * 
 */
public class QueryResult<T> implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	/**
	 * Pairs such as resultCode/ResultCode and totalcount/TotalCount are separate case-sensitive
	 * fields, and each holds only what is assigned to it.
	 */
	public String result, realname, count, resultCode, message,
			page,pagesize, sex, totalcount,allcount,AskCount,TotalCount,ResultCode,shuaCount,shuaRest;
	public String BatchName,OrderedTaskCount,FinishedTaskCount,MarkedNoEffectTaskCount,EffectStartT,EffectEndTime,TotalTaskCount;
	public String outmessage, outcode;

	// 引导页
	public String company, card_url, license_url, id_card_url, enter_invite_code,city,
			template;
	//百度投票
	public String bid_count,success_score_sum,success_money_sum,tel400_sum,isSubmited;
	//城市切换
	public String isCorrentCity;
	//签约
	public String isOnline,isApproved;
	
	/**
	 * The list is shared by reference with callers of getList and setList, and it is null until
	 * set.
	 */
	private ArrayList<T> list;
	
	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
