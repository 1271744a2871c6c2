/*
 * Serializable header for list replies, all as strings. It holds a result code and message,
 * totals, forum, reply, agree and picture counts, a title, a backtime, the answer state, a master
 * id and a forum logo address.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String totalcount;
	public String forum_count;
	public String totalMastercount;
	public String title;
	public String reply_count;
	public String agree_count;
	public String pic_count;
	public String backtime;
	// 是否已回答
	public String IsAnswer;
	public String masterId;
	// 已回答数量
	public String AnswerCount;
	public String forumLogoUrl;

}
