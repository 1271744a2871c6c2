/*
 * Holds result and message plus separate failureids and successids strings.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class UpdatePassword implements Serializable {
	
	public String result;
	public String message;
    public String failureids;
    public String successids;

}
