package com.solvivo.app.entity;

/**
 * Not Serializable, unlike most entities here, so it cannot go through Java serialization.
 */
public class MyShopDynamicInfo {
	/** 标题 */
	public String title;
	/** 正文 */
	public String content;
	/** 图片  */
	public String pics;
	/** 动态id */
	public String dtid;
	/** 时间  */
	public String add_time ;
	
}
