/*
 * Holds a Name and an IDNumber pair, both nullable strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Success implements Serializable{
	private static final long serialVersionUID =1L;
	
	public String Name;
	public String IDNumber;

}
