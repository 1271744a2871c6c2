package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * Serializable holder of city, zoom, X and Y, all kept as Strings.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	public String city;
	public String zoom;
	public String X;
	public String Y;

}
