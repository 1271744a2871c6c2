/*
 * Holds an order's number, id and project name as three strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;

	public String orderno, orderid, projname;
}
