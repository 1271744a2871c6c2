/*
 * Serializable stored card record with an _id, username, content, project name and insert time,
 * all as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 名片
 * 
 * 
 */
public class LicenseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String _id;
	public String username;
	public String content;
	public String projname;
	public String insert_time;
}
