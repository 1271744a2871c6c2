/*
 * Groups one comment's tid and fid with its t_-prefixed and r_-prefixed string fields.
 */
package solrinor.app.xfb.entity;

/**
 * 同行评论请求数据实体类
 * 
 * 
 */
public class PeerCommentInfo {
	public String tid, fid, t_content, r_content, r_newcode, r_projname,  r_create_time,t_userid,r_userid,
			r_realname ,r_anonymous,t_anonymous,t_realname,r_license_url;
}
