/*
 * Row shape of the local CustomerLog table, built by DBHelper.createTable; _id is left out in
 * favour of the table's _ID key.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class CustomerLog implements Serializable{
	private static final long serialVersionUID = 1L;

	public String _id;
	
    public String content;
    public String customerID;
    public String createtime;
    public String fid;
    public String followTime;
    public String userID;
    public String week;

}
