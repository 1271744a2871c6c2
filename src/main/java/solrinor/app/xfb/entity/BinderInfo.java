package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * synchronous defaults to false and solrinorId to 0 until set.
 */
public class BinderInfo implements Serializable{
	private static final long serialVersionUID = -1511617368568555319L;
	public String username;
	public String city;
	public boolean synchronous;//是否同步
	public int solrinorId;
	
}
