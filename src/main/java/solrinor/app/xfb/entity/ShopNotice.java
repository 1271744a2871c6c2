/*
 * Holds a result and message status with one notice text and its updatetime.
 */
package solrinor.app.xfb.entity;

import java.io.Serializable;

/**
 * 通知
 */
public class ShopNotice implements Serializable {

	public String result;
	public String message;
	public String notice;
	public String updatetime;

}
