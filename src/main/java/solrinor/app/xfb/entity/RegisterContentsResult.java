/*
 * Holds registration response strings: results, messages, user name, email, mobile, validity flags
 * and user id.
 */
package solrinor.app.xfb.entity;

public class RegisterContentsResult {
	public String return_result, username, error_reason, isemailvalid,
			ismobilevalid, isvalidtip, email, mobilephone, userid, result,
			message;
}
