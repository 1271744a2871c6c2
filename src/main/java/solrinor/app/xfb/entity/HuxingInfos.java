/*
 * Holds one store floor plan's fields as text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 店铺户型
 */
public class HuxingInfos implements Serializable {
	private static final long serialVersionUID = 1L;
	public String hid, title, room, hall, kitchen, toilet, buildingarea, price_num, url, updatetime;
}
