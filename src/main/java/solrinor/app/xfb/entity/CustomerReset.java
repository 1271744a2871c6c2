/*
 * Plain holder of the text fields of a customer restored from cloud backup.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 云备份恢复的客户
 */
public class CustomerReset implements Serializable {
	private static final long serialVersionUID = 1L;
	public String clientId, name, sex, mobile, room, hall, toilet, floor, propertyType, minHousePrice, maxHousePrice, cStatus, comments, note, createTime, verifyTime, addUserid, messageID, chatCustommerName;
}
