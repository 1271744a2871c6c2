/*
 * Serializable holder of just result and message, with no declared serialVersionUID.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class BaseEntity  implements  Serializable{
	public String result;
	public String message;

}
