package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * Serializable client record; price_min and price_max are separate Strings, so any range check
 * needs both parsed.
 */
public class ClientInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cid;
	public String realname;
	public String mobile;
	public String price_min;
	public String price_max;
	public String huxing;
	public String sex;
	public String remark;

}
