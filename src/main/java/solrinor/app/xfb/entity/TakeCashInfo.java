/*
 * One type covers bank entry fields such as ID, Name, Icon, BankName, BankID and CardNumber and
 * response data such as Message and ServerTime.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 提现银行列表Entity
 * 
 */
public class TakeCashInfo implements Serializable{
	public String ID;
	public String Name;
	public String Icon;
	public String UpdateTime;
	public String Content;
	public String CreateTime;
	public String Message;
	public String BankName;
	public String BankID;
	public String ServerTime;
	public String CardNumber ;

}
