/*
 * Holds one picture's id, URL, description, room, hall, toilet and kitchen values, areas and
 * title, all as strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 图片列表信息实体类
 * 
 * 
 */
public class PicList implements Serializable {
	private static final long serialVersionUID = -5703842318854962745L;
	public String picid, url, picdescribe, room, hall, toilet, buildingarea,
			livingarea, title, kitchen;
}
