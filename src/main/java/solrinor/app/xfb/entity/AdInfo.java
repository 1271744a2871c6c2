/*
 * Serializable holder of five String fields for one ad entry, each null until assigned.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String area_name;
	public String  initial;// A-Z 
	public String pic;
	public String title;
	public String link;

}
