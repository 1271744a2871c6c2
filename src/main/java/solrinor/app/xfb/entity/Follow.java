/*
 * Holds one customer follow-up note and its time text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 客户跟进记录
 */
public class Follow implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content, addtime, week;
}
