/*
 * Serializable reply holder with a result code, a message and a newcount string.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class PeerInfoRed  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String newcount;
}
