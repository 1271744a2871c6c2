/*
 * Holds a return result and an error reason. Because no serialVersionUID is declared, Java derives
 * one from the class shape.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class PasswordInfo implements Serializable {
	public String return_result, error_reason;

}
