/*
 * Describes one option by param_room and display text, with num and num_added as two separately
 * held count strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 户型Entity
 * 
 */
public class RoomInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String param_room;
	public String display;
	public String num;
	public String num_added;
	

}
