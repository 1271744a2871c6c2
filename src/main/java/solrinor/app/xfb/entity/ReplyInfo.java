/*
 * Holds one reply's time, project, content, user and dr_id ids, license URL and real name.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ReplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String create_time, projname, content, user_id, dr_id, license_url,realname;
}
