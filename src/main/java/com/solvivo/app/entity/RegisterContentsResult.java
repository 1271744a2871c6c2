/*
 * Plain registration reply, all as strings. It holds result codes, an error reason, the user's id,
 * name, phone and email, validity flags and a message.
 */
package com.solvivo.app.entity;

public class RegisterContentsResult {
	/** 结果码 */
	public String result;
	public String return_result;
	public String error_reason;
	public String userid;
	public String username;
	public String mobilephone;
	public String email;
	public String ismobilevalid;
	public String isemailvalid;
	public String isvalidtip;
	public String message;

}
