/*
 * Carries only an outmessage and outcode string pair, with no other data.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class OnsaleProjSet implements Serializable {
	private static final long serialVersionUID = 1L;
	public String outmessage, outcode;
}
