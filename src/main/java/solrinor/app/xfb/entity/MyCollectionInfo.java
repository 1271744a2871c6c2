/*
 * A serializable record of one collection entry; every field, add_time included, is a raw string.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 我的收藏
 */
public class MyCollectionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cid, type, nickname, collectuserimg, content, add_time;
}
