/*
 * Serializable record of nine String fields; tel400_sum and money are text, so sums need parsing
 * first.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class BidEffectInfo implements Serializable {
	public String user_id;

	public String newcode;
	public String username;
	public String city;
	public String tel400_sum;
	public String money;
	public String realname;
	public String projname;
	public String license_url;
}
