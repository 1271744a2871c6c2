/*
 * Holds one reminder's id, alert time, content, sid, user and contact ids, message time and
 * finished flag.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 提醒实体类
 * 
 * 
 */
public class RemindInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String _id, alert_time, content, sid, userid, contactid,msgtime,finished;
}
