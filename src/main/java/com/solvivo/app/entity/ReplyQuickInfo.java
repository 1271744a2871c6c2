/*
 * Serializable quick-reply entry holding its id, last edit time and content.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 快捷回复
 * 
 * 
 */
public class ReplyQuickInfo  implements Serializable{
	private static final long serialVersionUID = -5703842318854962745L;
	public String replyid;
	public String edittime;
	public String content;

}
