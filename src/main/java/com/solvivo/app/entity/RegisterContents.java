/*
 * Plain holder for a registration reply's return result and error reason.
 */
package com.solvivo.app.entity;

/**
 * 注册返回的类
 * 
 * 
 */
public class RegisterContents {
	public String return_result;
	public String error_reason;
}
