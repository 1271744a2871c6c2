/*
 * Serializable ranking row holding a rank, a real name and a score, all as strings.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

/**
 * 积分排名的实体类
 * 
 * 
 */
public class ScoreRanking implements Serializable {

	private static final long serialVersionUID = 1L;
	public String rank;
	public String realname;
	public String score;
}
