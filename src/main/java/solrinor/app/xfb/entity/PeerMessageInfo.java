/*
 * Holds one reply's tid, time, project, text fields, content, license URL and the replying user's
 * details.
 */
package solrinor.app.xfb.entity;

/**
 * 同行评论(回复)实体类
 * 
 * 
 */
public class PeerMessageInfo {
	public String tid, reply_time, reply_projname, text1, text2, reply_content,
			reply_license_url, reply_userid, reply_username,reply_anonymous;

}
