/*
 * Holds a result, a message, a num value, and city and newcode ranks as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 排名实体
 * 
 */
public class RankInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, message, num, city_rank, newcode_rank;
}
