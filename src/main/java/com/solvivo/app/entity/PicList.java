/*
 * Serializable record of one picture with its layout details, all as strings. It holds the title,
 * address, description, id, the room, hall, kitchen and toilet values, and the building and living
 * areas.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class PicList implements Serializable {
	private static final long serialVersionUID = -5703842318854962745L;
	public String toilet;
	public String room;
	public String buildingarea;
	public String title;
	public String url;
	public String hall;
	public String livingarea;
	public String kitchen;
	public String picdescribe;
	public String picid;
}
