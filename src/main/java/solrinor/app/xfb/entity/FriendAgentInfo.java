/*
 * Holds a friend agent's profile fields as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 好友经纪人信息
 */
public class FriendAgentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id, username, realname, sex, city, newcode, projname, license_url, addtime;
}
