/*
 * Row shape of the local Customer table: DBHelper.createTable turns every public field except _id
 * into a TEXT column.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Customer implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Not a column, because the table keys rows by its own _ID; a field added below reaches
	 * existing databases only through addCustomerColum plus a DB_VERSION bump.
	 */
	public String _id;
    public String category;
    public String content;
    public String customerID;
    public String floor;
    public String follow;
    public String input_time;
    public String isback;
    public String last_fllow_time;
    public String name;
    public String phone;
    public String price_max;
    public String price_min;
    public String room;
    public String sex;
    public String str1;
    public String str2;
    public String str3;
    public String str4;
    public String str5;
    public String type;
    public String user_key;
    public String userid;
    public String userstate;
}
