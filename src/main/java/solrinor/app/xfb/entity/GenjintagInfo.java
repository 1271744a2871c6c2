/*
 * Holds one follow-up tag: a key, a title and an icon resource id.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 跟进小标签
 */
public class GenjintagInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String st_key, st_title;
	/** 标签图标资源 id */
	public int st_imagid;
}
