/*
 * Serializable reply holder with a return result and an error reason, both strings.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class PasswordInfo implements Serializable {
	public String return_result;
	public String error_reason;

}
