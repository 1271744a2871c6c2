/*
 * Minimal result and message reply; with no serialVersionUID declared, Java computes one from the
 * class shape.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

public class ResultAndMsg implements Serializable{
	
    public String result;
    public String message;

}
