/*
 * Serializable result holder; totalpoints is a String, so it must be parsed before any arithmetic.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Attest implements Serializable {

	private static final long serialVersionUID = 1L;

	public String result;
	public String message;
	public String totalpoints;
}
