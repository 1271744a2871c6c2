/*
 * Carries the same result and message pair plus a backtime string, all unparsed text.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ResultYun implements Serializable{
	
    public String result;
    public String message;
    public String backtime;
    

}
