/*
 * Serializable customer record of nine Strings; its names differ from CustomerEntity's (sex versus
 * gender, add_time versus addtime), so the two classes do not line up by name.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class CustomerInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String clientid;
	public String realname;
	public String mobile;
	public String sex;
	public String chatusername;
	public String status;
	public String add_time;
	public String update_time;
	public String zygwid;
}
