/*
 * Serializable holder for a reply that carries a result code, a message and an invite code.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class InviteCode implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String invite_code;
}
