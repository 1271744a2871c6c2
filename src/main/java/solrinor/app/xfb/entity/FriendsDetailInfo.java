/*
 * Holds one peer-circle post with its author fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 同行圈动态详情
 */
public class FriendsDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid, username, realname, projname, license_url, xfbUserType, content, picurls, create_time, del_button;
}
