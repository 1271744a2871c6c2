/*
 * Holds the result and message of a listing post.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 发布房源返回结果
 */
public class HousePubish implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result, message;
}
