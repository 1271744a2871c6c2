/*
 * Pairs a realname with a createtime string; both stay null until assigned.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class RollPool implements Serializable{

	private static final long serialVersionUID = 1L;
	public String realname;
	public String createtime;


}
