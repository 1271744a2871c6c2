/*
 * Serializable history row of four Strings, moneyscore and create_time among them, all kept as
 * text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class BidHistoryInfo implements Serializable {
	public String projname;

	public String moneyscore;
	public String create_time;

	public String bid_status_cn;
}
