package com.solvivo.app.entity;

/**
 * Not Serializable. Paging values and the good and bad totals are strings; parse them before
 * arithmetic.
 */
public class ShopMyAppraiseInfo {
	/** 总的页数 */
	public String count;
	
	/** 每页的数据量 */
	public String pagesize;
	
	/** 当前页面 */
	public String page;
	
	/** 提交评论的人 */
	public String user_id;
	
	/** 评论正文 */
	public String content;
	
	/** 是好评还是中评还是差评 */
	public String is_good;
	
	/** 昵称 */
	public String username;
	
	/** 提交评论的时间  */
	public String addtime ;
	
	/** 店铺下好评总数  */
	public String good ;
	/** 店铺下差评总数  */
	public String bad;
}
