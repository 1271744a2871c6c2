/*
 * Serializable entry with an addtime, a money_action, a money amount and a description. Unlike the
 * other fields, addtime is a CharSequence rather than a String.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class RedBagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public CharSequence addtime;
	public String money_action;
	public String money;
	public String desc;
}
