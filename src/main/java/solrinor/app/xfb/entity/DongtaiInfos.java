/*
 * Holds one store news item as text fields.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 店铺动态
 */
public class DongtaiInfos implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dtid, title, content, pics, add_time;
}
