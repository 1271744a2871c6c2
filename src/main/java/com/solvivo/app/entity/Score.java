/*
 * Serializable entry holding a score, an action and a createtime, all as strings.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 积分类
 * 
 * 
 */
public class Score implements Serializable {
	public String score;
	public String action;
	public String createtime;

}
