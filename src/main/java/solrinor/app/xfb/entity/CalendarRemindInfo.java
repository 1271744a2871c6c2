/*
 * Holds one calendar reminder; its public fields become table columns and are filled back by DB's
 * reflective query.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 日历提醒(DBHelper 按公有字段建表 CalendarRemindInfo)
 */
public class CalendarRemindInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * When read through DB, the integer _ID column is stored here as its text.
	 */
	public String _id;
	/** 提醒唯一标识,修改和删除按它查找 */
	public String eventId;
	public String agentid, username, city;
	public String title, content;
	/** yyyy-MM-dd HH:mm */
	public String beginDate, enddate;
	public String type;
	public String customerId, customerName;
	/**
	 * DB's setFieldValue parses this column's text with Integer.valueOf.
	 */
	public int state;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
}
