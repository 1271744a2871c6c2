/*
 * Holds a single sfxs string with a fixed serialVersionUID.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class TianXiaLoan implements Serializable{
	private static final long serialVersionUID =1L;
	
	public String sfxs;

}
