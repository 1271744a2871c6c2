/*
 * Combines list paging fields such as result, message, page, pagesize, salecount and count with
 * one deal record's fields, so one type serves as envelope and row.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 我的成交列表Entity
 * 
 */
public class TransactionInfo implements Serializable{
	private static final long serialVersionUID =1L;
	public String result;
	public String message;
	public String page;
	public String pagesize;
	public String salecount;
	public String newcode;
	public String projname;
	public String order_no;
	public String deal_date;
	public String qrcode;
	public String client_realname;
	public String room_number;
	public String contract_pic;
	public String client_telephone;
	/**
	 * A string, so testing it means a text comparison, not a boolean check.
	 */
	public String client_confirmed;
	public String contract_number;
	public String deal_price;
	public String count;

}
