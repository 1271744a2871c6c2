package com.solvivo.app.entity;

/**
 * Not Serializable, so it cannot go through Java serialization.
 */
public class ShopDetailsInfo {
	/** 消息 */
	public String message;
	
	/** 结果码 */
	public String result;
	
	/** 标题 */
	public String title;
	
	/** 正文 */
	public String content;
	
	/** 图片  */
	public String pics;
	
	/** 时间  */
	public String add_time ;
	
}
