/*
 * Describes one message item by ids, title, content, type and send date, linked to a template.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 短信提醒Entity
 * 
 */
public class SmsInfo implements Serializable{
	private static final long serialVersionUID =1L;
	
	public String aid;
	public String newcode;
	public String mallid;
	public String title;
	public String content;
	public String type;
	public String senddate;
	/**
	 * The template is identified by name, id and type together.
	 */
	public String templatename;
	public String templateid;
	public String templatetype;

}
