/*
 * Plain holder of result and message Strings with no methods.
 */
package solrinor.app.xfb.entity;

public class CustomerDetailStatus {

	/**
	 * 客户
	 */
	private static final long serialVersionUID = 1L;

	public String result;
	public String message;

}
