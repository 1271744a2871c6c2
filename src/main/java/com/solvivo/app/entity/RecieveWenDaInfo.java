/*
 * Serializable record of one pushed question-and-answer item, all as strings. It holds the item's
 * id, the asking user's name and id, the title, city, time, project newcode and the user key.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/***
 * 统计点击的推送问答信息
 * 
 */
public class RecieveWenDaInfo implements Serializable {
	private static final long serialVersionUID = -5385728304973925388L;

	/** 要统计的问答ID * */
	public String askid;
	/** 用户UserKey * */
	public String user_key;
	/** 用户名 **/
	public String askusername;
	/** 大用户ID **/
	public String askuserid;
	/** 问答名称 **/
	public String asktitle;
	/** 问答所属城市 **/
	public String askcity;
	/** 问答时间 **/
	public String asktime;
	/** 问答楼盘编号 **/
	public String newcode;
}
