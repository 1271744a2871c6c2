/*
 * Serializable record of six String fields with capitalized names, each null until a caller sets
 * it.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class AnCahangInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ProjName;
	public String AID;
    public String Email;
    public String RealName;
    public String UserID;
    public String NewCode;

}
