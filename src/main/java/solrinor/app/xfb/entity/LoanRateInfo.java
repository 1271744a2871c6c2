/*
 * Serializable rate option with an id, a calculatename, the commerce and fund rate values, the
 * isshow and defaultshow flags, and a sort value, all as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class LoanRateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String calculatename;

	public String commerceone;

	public String commercefirst;

	public String commerceten;

	public String commercesecond;

	public String fundone;

	public String fundten;

	public String isshow;

	public String defaultshow;

	public String sort;

}
