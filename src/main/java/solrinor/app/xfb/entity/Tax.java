/*
 * Holds BigQiShui, YinHua, littleQiShui, GongZheng and Time as strings, so numeric use needs
 * parsing.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class Tax implements Serializable{
	private static final long serialVersionUID =1L;
    public String BigQiShui;
    public String YinHua;
    public String littleQiShui;
    public String GongZheng;
    public String Time;

}
