/*
 * Plain holder of seven String fields; unlike most of its neighbours it does not implement
 * Serializable.
 */
package solrinor.app.xfb.entity;

public class ApproveProjname {

	public String result;
	public String message;
	public String ProjName;
	public String ComArea;
	public String District;
	public String City;
	public String Address;

}
