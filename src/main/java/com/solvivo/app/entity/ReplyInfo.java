/*
 * Serializable record of one reply: its dr_id, creation time and content, and the replier's user
 * id, real name, project and license image address.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class ReplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dr_id;
	public String create_time;
	public String  content;
	public String projname;
	public String license_url;
	public String user_id;
	public String realname;
}
