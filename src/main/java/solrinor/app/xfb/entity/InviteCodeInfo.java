/*
 * Serializable reply holding a result code, an invite code and a message, all as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 邀请码对象
 * 
 * 
 */
public class InviteCodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String invite_code;
	public String message;
}
