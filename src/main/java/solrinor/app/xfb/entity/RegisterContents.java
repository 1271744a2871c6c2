/*
 * Holds a return result, an error reason and a user id; the class is not Serializable.
 */
package solrinor.app.xfb.entity;

public class RegisterContents {
	public String return_result, error_reason, userid;

}
