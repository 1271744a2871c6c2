/*
 * Plain holder for a reply's result code, message and contact id.
 */
package com.solvivo.app.entity;

/**
 * 项目名称
 * 
 */
public class Projname {
	public String result;
	public String message;
	public String contactid;
}
