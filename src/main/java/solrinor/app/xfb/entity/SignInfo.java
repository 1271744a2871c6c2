/*
 * Holds result, message, a count and three separate toast strings, all initially null.
 */
package solrinor.app.xfb.entity;

public class SignInfo{
	public  String message;
	public  String result;
	public  String count;
	public  String toast;
	public  String toast1;
	public  String toast2;
}
