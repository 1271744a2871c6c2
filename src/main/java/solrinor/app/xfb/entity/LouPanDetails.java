/*
 * A serializable record of two plain text fields, activecontent and lastupdatetime.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 楼盘动态
 */
public class LouPanDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	public String activecontent, lastupdatetime;
}
