/*
 * Plain holder of projname and orderno, not Serializable.
 */
package solrinor.app.xfb.entity;

public class CustomerDetailfo {

	/**
	 * 补退款详情
	 */

	public String projname;
	public String orderno;

}
