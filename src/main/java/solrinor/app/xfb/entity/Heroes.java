/*
 * Holds one leaderboard entry's fields, all as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 英雄榜
 */
public class Heroes implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid, realname, projname, license_url, imageUrl, smallhousepic, rank, Paiming, ordercount, chatnum;
}
