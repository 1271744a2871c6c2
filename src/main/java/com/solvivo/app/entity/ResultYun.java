/*
 * Serializable holder for a result code, a message and a backtime string.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class ResultYun implements Serializable {
	public String result;
	public String message;
	public String backtime;
}
