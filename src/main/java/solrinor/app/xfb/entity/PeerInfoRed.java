/*
 * Holds a result, a newcount value and a message, all as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class PeerInfoRed implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, newcount, message;
}
