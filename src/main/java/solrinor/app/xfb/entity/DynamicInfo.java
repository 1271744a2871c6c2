/*
 * Holds one property news post as text fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 楼盘动态
 */
public class DynamicInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String blogid, title, new_info, picurls, addtime, updatetime;
}
