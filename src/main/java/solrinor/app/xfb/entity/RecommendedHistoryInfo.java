/*
 * Holds one history row's key, customer, time, interest and status as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 推荐客历史实体类
 * 
 * 
 */
public class RecommendedHistoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String key, customer, time, interest, status;
}
