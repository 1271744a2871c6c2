/*
 * Serializable holder for just a message and a result code.
 */
package com.solvivo.app.entity;

import java.io.Serializable;

public class ResultAndMsg implements Serializable {
	public String message;
	public String result;
}
