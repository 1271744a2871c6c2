/*
 * Serializable record of one room option, with its param_room, a num value, and the display and
 * num_added flags, all as strings.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 意向楼盘的实体类
 * 
 * 
 */
public class RoomInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String param_room;
	public String num;
	// 是否展示
	public String display;
	// 数量是否增加
	public String num_added;
}
